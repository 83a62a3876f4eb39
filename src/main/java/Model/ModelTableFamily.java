/*
 * Holds one family row as TableFamilyDao.list_all reads it, with the same field order as its
 * SELECT; the fields are package-private and have no getters.
 */
package Model;

/**
 * One row of the family table.
 */
public class ModelTableFamily {
	int _id;
	String name;
	String relation;
	int sex;
	int switch_flag;
	int del;

	public ModelTableFamily(int _id, String name, String relation, int sex, int switch_flag, int del) {
		this._id = _id;
		this.name = name;
		this.relation = relation;
		this.sex = sex;
		this.switch_flag = switch_flag;
		this.del = del;
	}
}

package Model;

/**
 * One row of the hospital table.
 */
public class ModelTableHospital {
	int _id;
	String name;
	String address;
	String tel;

	public ModelTableHospital(int _id, String name, String address, String tel) {
		this._id = _id;
		this.name = name;
		this.address = address;
		this.tel = tel;
	}
}

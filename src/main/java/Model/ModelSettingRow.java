/*
 * Mutable pair of an int id and one display string; the constructor sets both, and the setters
 * replace either later without any checks.
 */
package Model;

public class ModelSettingRow {
	int _id = 0;
	String text1 = null;

	public ModelSettingRow(int _id, String text1) {
		this._id = _id;
		this.text1 = text1;
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}


}

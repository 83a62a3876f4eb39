package Model;

/**
 * Row model with an id and two texts, used by the family and hospital lists and the family edit screen.
 */
public class ModelSettingFamilyList {
	int _id;
	String text1;
	String text2;

	public ModelSettingFamilyList(int _id, String text1, String text2) {
		this._id = _id;
		this.text1 = text1;
		this.text2 = text2;
	}

	public int getId() {
		return _id;
	}

	public String getText1() {
		return text1;
	}

	public String getText2() {
		return text2;
	}
}

package Model;

/**
 * Row model for a settings row with a text and a value.
 */
public class ModelSettingTextRow {
	int _id;
	String text1;
	String text2;

	public ModelSettingTextRow(int _id, String text1, String text2) {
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

/*
 * Mutable settings row holding an id, one display string and a selected flag; the constructor
 * takes all three, and each field has a plain getter and setter that store values without
 * validation.
 */
package Model;

public class ModelSettingTextEtc {
	int _id = 0;
	String text1 = null;
	boolean selected = false;

	public ModelSettingTextEtc(int _id, String text1,boolean selected) {
		this._id = _id;
		this.text1 = text1;
		this.selected = selected;
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}


}

package Model;

/**
 * Row model for the family switch lists: a member with its relation and whether it is switched on.
 */
public class ModelFamilySwitch {
	int _id;
	String text1;
	String text2;
	boolean selected;

	public ModelFamilySwitch(int _id, String text1, String text2, boolean selected) {
		this._id = _id;
		this.text1 = text1;
		this.text2 = text2;
		this.selected = selected;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

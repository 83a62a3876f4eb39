/*
 * Mutable row holder for the schedule alarm list: an id, two display strings and a selected flag,
 * all set by the constructor and changed only through plain setters.
 */
package Model;

public class ModelScheduleAlarm {
	int _id = 0;
	String text1 = null;
	String text2 = null;
	/**
	 * The alarm adapter's toggle listener writes the button's checked state back here through
	 * setSelected.
	 */
	boolean selected = false;

	public ModelScheduleAlarm(int _id, String text1,String text2, boolean selected) {
		this._id = _id;
		this.text1 = text1;
		this.text2 = text2;
		this.selected = selected;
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

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

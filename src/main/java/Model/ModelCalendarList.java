package Model;

/**
 * Row model for the calendar's day list: a record or an appointment (recordMode false). An id of -1 marks the row shown when the day has none.
 */
public class ModelCalendarList {
	int _id;
	boolean recordMode;
	String text1;
	String text2;
	String text3;

	public ModelCalendarList(int _id, boolean recordMode, String text1, String text2, String text3) {
		this._id = _id;
		this.recordMode = recordMode;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
	}

	public int getId() {
		return _id;
	}

	public boolean isRecordMode() {
		return recordMode;
	}

	public String getText1() {
		return text1;
	}

	public String getText2() {
		return text2;
	}

	public String getText3() {
		return text3;
	}
}

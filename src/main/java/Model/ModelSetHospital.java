package Model;

/**
 * Row model for the hospital edit screen: a label, its value and the screen's mode.
 */
public class ModelSetHospital {
	int _id;
	String text1;
	String text2;
	int mode;

	public ModelSetHospital(int _id, String text1, String text2, int mode) {
		this._id = _id;
		this.text1 = text1;
		this.text2 = text2;
		this.mode = mode;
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

	public int getMode() {
		return mode;
	}
}

package Model;

/**
 * One fare of a visit record (a row of the transfer table). trans_id 1 is the record's own fare
 * and -1 the "add a fare" row; neither is stored in the transfer table.
 */
public class ModelTransData {
	int _id;
	int record_id;
	int fare = -1;
	int trans = -1;
	String start = "";
	String finish = "";
	String image = "";

	public ModelTransData(int _id, int record_id) {
		this._id = _id;
		this.record_id = record_id;
	}

	public ModelTransData(int _id, int record_id, int fare, int trans, String start, String finish, String image) {
		this._id = _id;
		this.record_id = record_id;
		this.fare = fare;
		this.trans = trans;
		this.start = start;
		this.finish = finish;
		this.image = image;
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	public int getFare() {
		return fare;
	}

	public int getTrans() {
		return trans;
	}

	public String getStart() {
		return start;
	}

	public String getFinish() {
		return finish;
	}

	public String getImage() {
		return image;
	}
}

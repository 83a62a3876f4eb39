/*
 * Serializable record row that holds an id, a date packed as yyyyMMdd from year, month and day, a
 * display time, and family and hospital strings, plus the raw parts kept for toString.
 */
package core;

import java.io.Serializable;

/**
 * レコードテーブル
 *
 */
public class RecordTbl implements Serializable{

	/** バージョンID */
	private static final long serialVersionUID = 1L;

	//  Fields
	private int _id;//ID
	private long date;//日付（yyyyMMdd）
	private String time;//時刻
	private String family;//Family選択
	private String hospital;//Hospital選択
	//for Debug
	private int date_y;//yy
	private int date_m;//mm
	private int date_d;//dd
	private int time_h;//時刻h
	private int time_m;//時刻m

	//toString override
	public String toString() {
		// Uses the raw parts rather than date or time; a null family or hospital prints as null.
		String data = String.format("[%d, %d, %d, %d, %d, %d, %s, %s]",
									_id, date_y, date_m, date_d, time_h, time_m, family, hospital);
		return data;
	}

	//constructor
	public RecordTbl(int _id, int date_y, int date_m, int date_d){
		this._id = _id;
		this.date_y = date_y;
		this.date_m = date_m;
		this.date_d = date_d;
		// The date is year times 10000 plus month times 100 plus day, so month 3 and day 5 add
		// 305. This constructor leaves time, family and hospital null.
		date = date_y * 10000 + date_m * 100 + date_d;
	}

	//constructor
	public RecordTbl(int _id, int date_y, int date_m, int date_d, int time_h, int time_m, String family, String hospital){
		this._id = _id;
		this.date_y = date_y;
		this.date_m = date_m;
		this.date_d = date_d;
		this.time_h = time_h;
		this.time_m = time_m;
		date = date_y * 10000 + date_m * 100 + date_d;
		// The time is not zero-padded, so 9 h and 5 m become "9 : 5".
		time = time_h + " : " + time_m;
		this.family = family;
		this.hospital = hospital;

	}

	//get_Id
	public int get_id(){
		return this._id;
	}

	//getDate
	public long getDate() {
		return date;
	}

	//getTime
	public String getTime() {
		return time;
	}

	//getFamily
	public String getFamily() {
		return family;
	}

	//getHospital
	public String getHospital() {
		return hospital;
	}

}

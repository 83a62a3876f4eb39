/*
 * Mutable record of one visit entry: family name, visit date and time kept as separate int parts,
 * hospital, expense and the amount covered, fare with its transport mode and route, two image path
 * strings, a memo, a deletion flag and iryouhi_kubun. Each getter and setter reads or stores one
 * field unchanged. Nothing here checks ranges or ties the date and time parts together.
 */
package Model;

public class ModelTableRecord {

	// フィールド
	int _id = 0;
	String family = "";
	/**
	 * The date and time parts have no initializer and default to 0, so a record whose setters were
	 * never called reads as year 0, month 0, day 0, 0:00.
	 */
	int date_y; // 年
	int date_m; // 月
	int date_d; // 日
	int time_h; // 時間
	int time_m; // 分
	String hospital = "";
	/**
	 * expense and fill are independent ints; nothing here keeps fill at or below expense or
	 * derives a remaining amount from them.
	 */
	int expense = 0;
	int fill = 0;
	String image_expense = "";
	/**
	 * Every other String field starts as an empty string, but memo starts as null, so readers must
	 * handle null for memo until setMemo is called.
	 */
	String memo = null;
	int fare = 0;
	String trans = "";
	String root_start = "";
	String root_finish = "";
	String image_fare = "";
	/**
	 * flag has no initializer and so starts at 0; which value marks a deleted record is decided by
	 * the code that sets it.
	 */
	int flag; //削除フラグ
	String iryouhi_kubun = "";


	// ゲッター、セッター
	// _id
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	// 家族の名前
	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	// 年
	public int getDate_y() {
		return date_y;
	}

	public void setDate_y(int date_y) {
		this.date_y = date_y;
	}

	// 月
	public int getDate_m() {
		return date_m;
	}

	public void setDate_m(int date_m) {
		this.date_m = date_m;
	}

	// 日
	public int getDate_d() {
		return date_d;
	}

	public void setDate_d(int date_d) {
		this.date_d = date_d;
	}

	// 時
	public int getTime_h() {
		return time_h;
	}

	public void setTime_h(int time_h) {
		this.time_h = time_h;
	}

	// 分
	public int getTime_m() {
		return time_m;
	}

	public void setTime_m(int time_m) {
		this.time_m = time_m;
	}

	// 病院名
	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	// 医療費
	public int getExpense() {
		return expense;
	}

	public void setExpense(int expense) {
		this.expense = expense;
	}

	// 医療費の補てん額
	public int getFill() {
		return fill;
	}

	public void setFill(int fill) {
		this.fill = fill;
	}

	// 医療費の画像のパス
	public String getImage_expense() {
		return image_expense;
	}

	public void setImage_expense(String image_expense) {
		this.image_expense = image_expense;
	}

	// 医療費のメモ
	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	// 交通費
	public int getFare() {
		return fare;
	}

	public void setFare(int fare) {
		this.fare = fare;
	}

	// 交通手段
	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}

	// 出発地
	public String getRoot_start() {
		return root_start;
	}

	public void setRoot_start(String root_start) {
		this.root_start = root_start;
	}

	// 目的地
	public String getRoot_finish() {
		return root_finish;
	}

	public void setRoot_finish(String root_finish) {
		this.root_finish = root_finish;
	}

	// 交通費がある場合の画像パス
	public String getImage_fare() {
		return image_fare;
	}

	public void setImage_fare(String image_fare) {
		this.image_fare = image_fare;
	}

	// 削除フラグ
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	//医療証の番号
	public String getIryouhi_kubun() {
		return iryouhi_kubun;
	}
	public void setIryouhi_kubun(String iryouhi_kubun) {
		this.iryouhi_kubun = iryouhi_kubun;
	}
}

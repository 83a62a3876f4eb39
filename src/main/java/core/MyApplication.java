/*
 * Supplies the fixed answers the base application class asks for: empty strings for IDs and the
 * referrer, -1 for week values, debug mode off, and the analytics XML resource. onCreateLogic
 * creates AppData, which CalendarUtil reads for weekday names.
 */
package core;

import com.fenvelin.library.core.PRAbstractMultiDexApplication;

import jp.lornelio.tsuin_note.R;

/** アプリケーションレイヤ */
public class MyApplication extends PRAbstractMultiDexApplication{


	@Override
	public String getAmoadSID() {
		return "";
	}

	@Override
	public String getAppName() {
		return "tsuin_note";
	}

	@Override
	public int getCommonTrackerInfo() {
		return R.xml.analytics_common;
	}

	@Override
	public String getMtBurnMediaID() {
		return "";
	}

	@Override
	public String getMtBurnSpotID() {
		return "";
	}

	@Override
	public int getPregnancyWeek() {
		return -1;
	}

	@Override
	public String getReferrer() {
		return "";
	}

	@Override
	public int getWeekFromBirthday() {
		return -1;
	}


	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public void onCreateLogic() {
		AppData.create(this);
	}


}

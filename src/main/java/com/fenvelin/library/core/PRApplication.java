package com.fenvelin.library.core;

/**
 * What the library asks of the application that uses it. PRAbstractApplication and
 * PRAbstractMultiDexApplication call these while they start.
 */
public interface PRApplication {

    String getAppName();

    String getAppNameForAd();

    String getAmoadSID();

    String getMtBurnMediaID();

    String getMtBurnSpotID();

    /** Tracker configuration resource given to Google Analytics. */
    int getCommonTrackerInfo();

    int getPregnancyWeek();

    String getReferrer();

    int getWeekFromBirthday();

    boolean isDebugMode();

    /** The application's own start-up code, run after the library's. */
    void onCreateLogic();
}

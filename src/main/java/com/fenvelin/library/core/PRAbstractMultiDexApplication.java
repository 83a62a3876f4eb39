/*
 * Same startup sequence as the plain application base, for apps that need multidex. It opens the
 * system database and seeds defaults once. It then fills keys 6 and 7 when a media ID is
 * available, creates the analytics singleton and finally calls onCreateLogic.
 */
package com.fenvelin.library.core;

import androidx.multidex.MultiDexApplication;

import java.util.UUID;

public abstract class PRAbstractMultiDexApplication extends MultiDexApplication implements PRApplication {

    /**
     * Final, so the seeding and analytics order cannot be skipped. Subclass work goes in
     * onCreateLogic.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        PRSystemDatabase.createInstance(this.getApplicationContext());
        // Seeding runs only while key 0 reads empty. The random UUID written there then makes this
        // block skip on later launches.
        if (PRSystemDatabase.getInstance().selectSystem(0L).equals("")) {
            PRSystemDatabase.getInstance().insertSystem(0L, UUID.randomUUID().toString());
            PRSystemDatabase.getInstance().insertSystem(1L, this.getAppName());
            PRSystemDatabase.getInstance().insertSystem(2L, this.getAmoadSID());
            // Key 3 stores the seeding time as epoch milliseconds in decimal text.
            PRSystemDatabase.getInstance().insertSystem(3L, String.valueOf(System.currentTimeMillis()));
            PRSystemDatabase.getInstance().insertSystem(4L, String.valueOf(0L));
            PRSystemDatabase.getInstance().insertSystem(5L, String.valueOf(false));
            PRSystemDatabase.getInstance().insertSystem(2000L, String.valueOf(0L));
            PRSystemDatabase.getInstance().insertSystem(3000L, String.valueOf(0L));
        }

        // Independent of first-run seeding. Keys 6 and 7 are written once a non-empty media ID
        // exists and key 6 is still empty, and are never overwritten afterwards.
        if (!this.getMtBurnMediaID().equals("") && PRSystemDatabase.getInstance().selectSystem(6L).equals("")) {
            PRSystemDatabase.getInstance().insertSystem(6L, this.getMtBurnMediaID());
            PRSystemDatabase.getInstance().insertSystem(7L, this.getMtBurnSpotID());
        }

        // Must follow database creation, since category logging reads key 8 from the database.
        PRAnalytics.createInstance(this.getApplicationContext(), this.getCommonTrackerInfo(),this.getPregnancyWeek(),this.getReferrer(),this.getWeekFromBirthday());
        PRAnalytics.setDebugMode(this.isDebugMode());

        this.onCreateLogic();
    }

    @Override
    public String getAppNameForAd() {
        //必要なければ上書きしなくていい
        return getAppName();
    }
}

/*
 * Prepares app-wide state when the process starts, then hands off to the subclass. It opens the
 * system database, writes a set of default entries the first time, and stores the media and spot
 * IDs once they become available. It then builds the analytics singleton from values the subclass
 * supplies. The database must exist before analytics, because category events read key 8 from it.
 */
package com.fenvelin.library.core;

import android.app.Application;

import java.util.UUID;

public abstract class PRAbstractApplication extends Application implements PRApplication {

    /**
     * Final, so subclasses put their startup work in onCreateLogic, which runs last, once the
     * database and analytics already exist.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        PRSystemDatabase.createInstance(this.getApplicationContext());
        // An empty key 0 counts as not yet seeded, so this block runs only while key 0 is empty
        // and writes keys 0 to 5, 2000 and 3000.
        if (PRSystemDatabase.getInstance().selectSystem(0L).equals("")) {
            PRSystemDatabase.getInstance().insertSystem(0L, UUID.randomUUID().toString());
            PRSystemDatabase.getInstance().insertSystem(1L, this.getAppName());
            PRSystemDatabase.getInstance().insertSystem(2L, this.getAmoadSID());
            // Key 3 holds the seeding time as epoch milliseconds written in decimal.
            PRSystemDatabase.getInstance().insertSystem(3L, String.valueOf(System.currentTimeMillis()));
            PRSystemDatabase.getInstance().insertSystem(4L, String.valueOf(0L));
            PRSystemDatabase.getInstance().insertSystem(5L, String.valueOf(false));
            PRSystemDatabase.getInstance().insertSystem(2000L, String.valueOf(0L));
            PRSystemDatabase.getInstance().insertSystem(3000L, String.valueOf(0L));
        }

        // Checked apart from first-run seeding, so an install seeded while the media ID was empty
        // still gets keys 6 and 7 later. A non-empty key 6 is never overwritten.
        if (!this.getMtBurnMediaID().equals("") && PRSystemDatabase.getInstance().selectSystem(6L).equals("")) {
            PRSystemDatabase.getInstance().insertSystem(6L, this.getMtBurnMediaID());
            PRSystemDatabase.getInstance().insertSystem(7L, this.getMtBurnSpotID());
        }

        // Rebuilt on each onCreate, which replaces any earlier singleton.
        PRAnalytics.createInstance(this.getApplicationContext(), this.getCommonTrackerInfo(),
                this.getPregnancyWeek(),this.getReferrer(),this.getWeekFromBirthday());
        PRAnalytics.setDebugMode(this.isDebugMode());
        this.onCreateLogic();
    }

    @Override
    public String getAppNameForAd() {
        //必要なければ上書きしなくていい
        return getAppName();
    }

}

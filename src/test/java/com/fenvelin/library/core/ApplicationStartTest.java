/*
 * Checks the system table that application start fills, through PRSystemDatabase. Robolectric has
 * already run MyApplication.onCreate before each test, so the seeded rows exist on entry. One test
 * checks that a second start keeps the stored id. The other checks that writes on a second thread
 * and reads on the test thread run together without error.
 */
package com.fenvelin.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import core.AppData;
import core.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void seedsTheSystemDatabaseOnce() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        String uuid = db.selectSystem(0L);
        assertFalse(uuid.isEmpty());
        assertEquals("tsuin_note", db.selectSystem(1L));
        assertEquals("0", db.selectSystem(3000L));
        assertNotNull(PRAnalytics.getInstance());
        assertEquals("日", AppData.get().getWeek()[0]);

        // A second start leaves key 0 unchanged, so seeding does not overwrite an existing id.
        app.onCreate();
        assertEquals(uuid, PRSystemDatabase.getInstance().selectSystem(0L));
    }

    @Test
    public void systemTableTakesAWriterAndAReaderAtOnce() throws Exception {
        PRSystemDatabase db = PRSystemDatabase.getInstance();
        // A throw on the writer thread would not fail the test by itself, so it is kept here and
        // checked after join.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread writer = new Thread(() -> {
            try {
                for (int i = 0; i < 300; i++) {
                    db.insertSystem(10000L + i, "v" + i);
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        writer.start();
        for (int i = 0; i < 300; i++) {
            db.selectSystem(1L);
        }
        writer.join();
        assertNull(failure.get());
        // The last write used key 10000 + 299 = 10299 with value v299.
        assertEquals("v299", db.selectSystem(10299L));
    }
}

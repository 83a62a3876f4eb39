/*
 * Checks TransDataDAO against the app database: which transfer rows saveTransDataExcludeId1 keeps,
 * the order they are read back in, and counting and deleting by record id. setUp resets the shared
 * helper so the table starts empty.
 */
package core;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;


import Model.ModelTransData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransDataDAOTest {

    private TransDataDAO dao;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        SQLiteDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        dao = new TransDataDAO(db);
    }

    @Test
    public void savesOnlyTheExtraFaresAndReadsThemBackInOrder() {
        // Rows with id 1 or -1 are not stored, so record 5 keeps ids 2 and 3 and record 6 keeps id
        // 2.
        dao.saveTransDataExcludeId1(Arrays.asList(
                new ModelTransData(1, 5, 100, 0, "A", "B", ""),
                new ModelTransData(3, 5, 300, 2, "C", "D", "/p.jpg"),
                new ModelTransData(2, 5, 200, 1, "E", "F", ""),
                new ModelTransData(-1, 5),
                new ModelTransData(2, 6, 999, 1, "", "", "")));
        List<ModelTransData> list = dao.getTransDataExcludeId1(5);
        assertEquals(2, list.size());
        // Rows come back sorted by id, 2 before 3, though 3 was saved first.
        assertEquals(2, list.get(0).getId());
        assertEquals(200, list.get(0).getFare());
        ModelTransData third = list.get(1);
        assertEquals(Arrays.asList(3, 5, 300, 2, "C", "D", "/p.jpg"), Arrays.asList(third.getId(), third.getRecord_id(),
                third.getFare(), third.getTrans(), third.getStart(), third.getFinish(), third.getImage()));
        assertEquals(2, dao.countTransData(5));

        // Deleting by record id 5 removes only that record's rows and leaves record 6's row.
        dao.deleteTransDataFromRecordId(5);
        assertEquals(0, dao.countTransData(5));
        assertEquals(1, dao.countTransData(6));
    }
}

package core;

import java.lang.reflect.Field;

/** Robolectric keeps static fields between tests: each test starts without the shared database and paths. */
public class Singletons {

    public static void reset() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
        // FileProvider keeps each authority's folders, which change with every test.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}

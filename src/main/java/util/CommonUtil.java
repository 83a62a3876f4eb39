/*
 * File helpers: one resolves a writable "files" folder inside the app cache directory, the other
 * copies a file's bytes to another file.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtil {

    public static String getCacheDirPath(Context context) {
        File file = context.getCacheDir();

        // The cache directory itself must be writable before the subfolder is considered.
        if (file.canWrite()) {
            file = new File(file.getPath() + "/files");
        } else {
            file = null;
        }

        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }

            // The result of mkdirs is ignored; this second writability check decides the outcome
            // instead.
            if (file.canWrite()) {
                return file.getPath();
            }
        }
        // Callers get an empty string, not null, when either check fails.
        return "";
    }


    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; the 1024-byte buffer limits each write to at
                // most that many bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output first and still close the input if
                // opening dst throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

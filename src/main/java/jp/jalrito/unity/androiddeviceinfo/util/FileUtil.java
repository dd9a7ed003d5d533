/*
 * Finds, reads and writes the identifier file as UTF-8 text. getSavePath builds the path under the
 * app's files folders, writeFile creates any missing folders and replaces the whole file, and
 * readFile returns the file's contents.
 */
package jp.jalrito.unity.androiddeviceinfo.util;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    private static final String FILE_NAME = "identifier";

    /**
     * The identifier file in subFolder of the app's files folder, or of its external files folder
     * when isExternalDir is set. Needs UnityPlayer.currentActivity.
     */
    public static String getSavePath(String subFolder, boolean isExternalDir) {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        File dir = isExternalDir ? ctx.getExternalFilesDir(null) : ctx.getFilesDir();
        // For example, subFolder "ids" on internal storage gives <filesDir>/ids/identifier.
        return new File(new File(dir, subFolder), FILE_NAME).getPath();
    }

    public static String readFile(String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            // The buffer is sized from the file's length when it is opened. The loop stops once
            // the buffer is full or read returns 0 or -1, so any bytes added later are not read.
            byte[] data = new byte[(int) new File(filePath).length()];
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
            // Decodes only the bytes actually read, so a short read does not add zero bytes to the
            // text.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes data to filePath, creating its folders.
     */
    public static void writeFile(String data, String filePath) throws IOException {
        File file = new File(filePath);
        File dir = file.getParentFile();
        // Checks isDirectory first, so an existing folder is fine; a failed mkdirs throws before
        // any file is opened.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // FileOutputStream truncates the file, so the new data replaces the old contents entirely.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}

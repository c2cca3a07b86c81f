/*
 * Tests whether a directory is writable by creating it if needed, then writing and deleting a
 * small probe file, logging both paths through FileLogger.
 */
package app.device.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class SdCardChecker {
    public static final String TAG = FileLogger.class.getSimpleName();
    public static boolean canWriteDir(String downloadDirPath) {
        File downloadDir = new File(downloadDirPath);
        FileLogger.log(downloadDir.getAbsolutePath());
        if (!downloadDir.isDirectory()) {
            if (!downloadDir.mkdirs()) {
                return false;
            }
        }
        File probe = new File(downloadDirPath, "eu.txt");
        FileLogger.log(probe.getAbsolutePath());
        try {
            // A leftover probe from an earlier run is removed first, because createNewFile returns
            // false when the file already exists.
            if (probe.exists()) {
                probe.delete();
            }
            if (probe.createNewFile()) {
                OutputStream outputStream = new FileOutputStream(probe);
                byte[] data = "abcdefghi!@#$%^".getBytes();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                // Returning true requires the create, the write and the delete to succeed; any
                // exception gives false.
                if (probe.delete()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}

package app.device.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class SdCardChecker {
    public static final String TAG = FileLogger.class.getSimpleName();
    /**
     * Reports whether a probe file can be created, written and deleted in the directory, creating
     * the directory first if needed. Any exception, or an undeletable probe, gives false.
     */
    public static boolean canWriteDir(String downloadDirPath) {
        File downloadManager = new File(downloadDirPath);
        FileLogger.log(downloadManager.getAbsolutePath());
        if (!downloadManager.isDirectory()) {
            if (!downloadManager.mkdirs()) {
                return false;
            }
        }
        File t = new File(downloadDirPath, "eu.txt");
        FileLogger.log(t.getAbsolutePath());
        try {
            // A probe left by an interrupted run is removed first so createNewFile can succeed.
            if (t.exists()) {
                t.delete();
            }
            if (t.createNewFile()) {
                OutputStream outputStream = new FileOutputStream(t);
                byte[] data = "abcdefghi!@#$%^".getBytes();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                if (t.delete()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}

/*
 * Loads native libraries for apps installed as updates to a system app, which copy them out of
 * their own APK. For each requested name, a file missing from a private app directory is extracted
 * from the APK's lib folder, then each requested library is loaded from that directory by absolute
 * path in array order. For other apps, loadLibraries returns without loading anything.
 */
package app.device.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.device.core.base.exception.NoSoFileException;

public final class NativeLibLoader {

    // Only updated system apps copy their libraries out of the APK themselves.
    public static boolean needsLibCopy(Context context) {
        int flags = context.getApplicationInfo().flags;
        return (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Existing files are reused as they are; only absent ones are extracted. An extraction that
     * finds no entry throws NoSoFileException before any library is loaded.
     */
    public static void loadLibraries(Context context, String[] libraries) throws Throwable {
        if (needsLibCopy(context)) {
            File targetDir = context.getDir("jniLibs", Context.MODE_PRIVATE);
            for (String library : libraries) {
                File file = new File(targetDir.getAbsolutePath()
                        + File.separator + library);
                if (!file.exists()) {
                    extractLib(getApkPath(context), library, targetDir.getAbsolutePath()
                            + File.separator + library);
                }
            }
            loadLibsFromDir(targetDir.getAbsolutePath()+File.separator, libraries);
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static void loadLibsFromDir(String dir, String[] libs) {
        try {
            for (String lib : libs) {
                System.load(dir + lib);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * An empty path on failure makes every ZipFile open in extractLib fail, which ends in
     * NoSoFileException.
     */
    public static String getApkPath(Context context) {
        String apkPath = "";
        try {
            apkPath = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0).sourceDir;
        } catch (Throwable e) {
        }
        return apkPath;
    }

    public static void extractLib(String apkPath, String soName, String targetPath) {
        // ABI folders are tried in this order and the first with an openable entry wins, so
        // armeabi is chosen over arm64-v8a when the APK holds both.
        final String[] abi = { "armeabi", "armeabi-v7a", "arm64-v8a", "x86", "mips" };
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        int len;
        byte[] buffer = new byte[1024];
        for (int i = 0; i < abi.length; i++) {
            try {
                String filePathInApk = "lib" + File.separator + abi[i]
                        + File.separator + soName;
                ZipFile zipFile = new ZipFile(apkPath);
                ZipEntry zipEntry = zipFile.getEntry(filePathInApk);
                is = zipFile.getInputStream(zipEntry);
                if (is != null) {
                    break;
                }
            } catch (Exception e) {
                is = null;
            }
        }
        if (is == null) {
            throw new NoSoFileException("no available so files");
        }
        File file = new File(targetPath);
        // Copy errors are swallowed. A partial file is deleted, so the next loadLibraries call
        // extracts it again.
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
            bis = new BufferedInputStream(is, 1024);
            while((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (Throwable e) {
            file.delete();
        } finally {
            StreamCloser.closeQuietly(is, bis, bos);
        }
    }
}

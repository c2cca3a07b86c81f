/*
 * Computes MD5 digests as 32-character lowercase hex from a UTF-8 String, a file, or a byte array,
 * through one lazily created instance. Errors are logged or printed and not thrown: on failure the
 * String form returns null, while the file and byte forms return an empty string.
 */
package com.dalsaria.edeviceid;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public final class AresMD5Util {

    private static final String TAG = AresMD5Util.class.getSimpleName();

    private AresMD5Util() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created once, under
     * the JVM's thread-safe class initialization.
     */
    public static AresMD5Util getInstance() {
        return AresMD5Util.Holder.instance;
    }

    public String md5(String string) {
        String strMD5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            byte[] b = md.digest();
            int i;
            StringBuilder buf = new StringBuilder("");
            for (int offset = 0; offset < b.length; offset++) {
                // Converts the signed byte to the range 0 to 255, e.g. -16 + 256 = 240, written
                // "f0". Values below 16 get a leading '0', so each byte always yields two
                // characters.
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }

                if (i < 16) {
                    buf.append('0');
                }
                buf.append(Integer.toHexString(i));
            }
            strMD5 = buf.toString();
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return strMD5;
    }

    public String md5(File file) {
        String value = "";
        RandomAccessFile in = null;
        try {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                if (file == null) {
                    return "";
                } else if (!file.exists()) {
                    return "";
                } else {
                    in = new RandomAccessFile(file, "r");
                    // Reads the file in 10 MiB chunks; this buffer is allocated anew on every
                    // call.
                    byte[] buf = new byte[1024 * 1024 * 10];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        md5.update(buf, 0, len);
                    }
                    // BigInteger with signum 1 treats the digest as positive, but toString(16)
                    // drops leading zeros. A digest starting 0x00 0x3f yields 30 characters, which
                    // the loop pads back to 32.
                    value = new BigInteger(1, md5.digest()).toString(16);
                    while (value.length() < 32) {
                        value = "0" + value;
                    }
                    // Returning from inside the try still runs the finally block, which closes the
                    // file.
                    return value;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }
        // Reached only after a Throwable was caught during hashing.
        return "";
    }

    public String md5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String value = "";
            // A null array throws here and is caught, giving "".
            md.update(bytes, 0, bytes.length);
            value = new BigInteger(1, md.digest()).toString(16);
            while (value.length() < 32) {
                value = "0" + value;
            }
            return value;
        } catch (Throwable throwable) {
            LogUtil.e(TAG, throwable.getMessage());
        }
        return "";
    }

    private static class Holder {
        private static AresMD5Util instance = new AresMD5Util();
    }

}

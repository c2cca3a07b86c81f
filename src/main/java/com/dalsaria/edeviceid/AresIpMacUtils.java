package com.dalsaria.edeviceid;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public final class AresIpMacUtils {

    private static final String TAG = AresIpMacUtils.class.getSimpleName();

    private AresIpMacUtils() {
    }

    private static boolean isIPv4Address(String ip) {
        boolean isIPv4 = false;
        if (!TextUtils.isEmpty(ip)) {
            // split takes a regex, so the dot must be escaped to match a literal '.'.
            String[] ipPieces = ip.split("\\.");
            if (ipPieces.length == 4) {
                isIPv4 = true;
                for (int i = 0; i < ipPieces.length; i++) {
                    try {
                        int ipPiece = Integer.parseInt(ipPieces[i]);
                        if (!(ipPiece >= 0 && ipPiece <= 255)) {
                            isIPv4 = false;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        isIPv4 = false;
                        break;
                    }
                }
            }
        }
        return isIPv4;
    }

    private static String getLocalIpAddress() {
        // The fallback is itself valid IPv4 text, so the caller still goes on to look it up.
        String ipString = "0.0.0.0";
        try {
            // Returns the first match in the order the interfaces and addresses are listed, then
            // stops scanning.
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress inetAddress : inetAddresses) {
                    if (!inetAddress.isLoopbackAddress()
                            && isIPv4Address(inetAddress.getHostAddress())) {
                        ipString = inetAddress.getHostAddress();
                        return ipString;
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
        return ipString;
    }

    public static String getLocalMacAddressFromIp() {
        String mac = "";
        try {
            String ip = getLocalIpAddress();
            if (isIPv4Address(ip)) {
                InetAddress ipAddress = InetAddress.getByName(ip);
                if (ipAddress != null) {
                    // ne or macBytes can be null when no interface or hardware address exists; the
                    // surrounding catch of Throwable turns that case into the empty result.
                    NetworkInterface ne = NetworkInterface.getByInetAddress(ipAddress);
                    byte[] macBytes = ne.getHardwareAddress();
                    // byte2mac needs a non-empty array, since it calls substring(1) on the result.
                    if (macBytes.length > 0) {
                        mac = byte2mac(macBytes);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mac;
    }

    private static String byte2mac(byte[] mac) {
        StringBuffer localStringBuffer = null;
        if (mac != null) {
            int i = mac.length;
            localStringBuffer = new StringBuffer(i);
            for (int j = 0; j < i; ++j) {
                try {
                    // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" and not
                    // "ffffffff". One-digit values are padded, so 0x0A becomes "0a".
                    String macStr = Integer.toHexString(mac[j] & 0xFF);
                    if (macStr.length() == 1) {
                        localStringBuffer = localStringBuffer.append("0").append(macStr);
                    } else {
                        localStringBuffer = localStringBuffer.append(macStr);
                    }
                } catch (Throwable localThrowable) {
                    LogUtil.e(TAG, localThrowable.getMessage());
                    break;
                }
            }
            // insert a ':' before every hex pair, then drop the leading one
            StringBuffer localStringBufferTemp = new StringBuffer(localStringBuffer);
            // Worked example: "0abc01" gets a ':' at position 0, giving ":0abc01". The buffer
            // grows as it goes, so positions 3 and 6 then give ":0a:bc:01", and substring(1)
            // yields "0a:bc:01".
            for (int pos = 0; pos < localStringBufferTemp.length(); pos++) {
                if (pos % 3 == 0) {
                    localStringBufferTemp.insert(pos, ':');
                }
            }
            return localStringBufferTemp.toString().substring(1);
        }
        return "";
    }

}

/*
 * Local network helpers behind a lazily created singleton: one probes whether a local TCP port
 * accepts connections, the other returns a non-loopback IPv4 address.
 */
package com.ixsavo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class Utils {

    private static Utils singleton;

    public static synchronized Utils getSingleton() {
        if (singleton == null) {
            singleton = new Utils();
        }
        return singleton;
    }

    /**
     * true when something listens on this port of the local host
     */
    public boolean isLocalPortInUse(int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName("127.0.0.1");
        try {
            // A completed connection means something is listening; a refusal or any other
            // IOException is read as the port being free.
            Socket socket = new Socket(address, port);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * the IPv4 address of this device in the LAN, null when there is none
     */
    public String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The first non-loopback four-byte address in interface enumeration order is returned.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // A four-byte raw address is IPv4; IPv6 addresses have sixteen bytes and are
                    // skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // Errors while listing interfaces fall through to a null result.
            e.printStackTrace();
        }
        return null;
    }
}

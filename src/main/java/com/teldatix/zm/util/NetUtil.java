package com.teldatix.zm.util;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * Network helpers.
 */
public class NetUtil {

    /**
     * The suite of the chat and conference TLS sockets, the one ChatConfClient enables.
     */
    public static final String[] CHAT_CIPHER_SUITES = {"SSL_DH_anon_WITH_RC4_128_MD5"};

    /**
     * True when both a TCP and a UDP socket can be bound to the port.
     */
    public static boolean isPortAvailable(int port) {
        try {
            new ServerSocket(port).close();
            new DatagramSocket(port).close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * True when ip is one of this machine's addresses.
     */
    public static boolean localHost(String ip) {
        try {
            return NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null;
        } catch (IOException ex) {
            Constants.log.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * The JDK disables RC4 and anonymous suites by default, and with them CHAT_CIPHER_SUITES.
     * This takes both off the disabled list; it must run before the first TLS socket is made.
     */
    public static void allowChatCipherSuite() {
        String key = "jdk.tls.disabledAlgorithms";
        List<String> disabled = new ArrayList<String>();
        for (String algorithm : Security.getProperty(key).split(",")) {
            if (!algorithm.trim().matches("RC4|anon")) {
                disabled.add(algorithm);
            }
        }
        Security.setProperty(key, String.join(",", disabled));
    }
}

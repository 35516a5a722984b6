// Stand-in for the EBG framework's (kd.ebg.egf) network helpers: this machine's address and the MAC address of the
// interface that holds it ("XX-XX-XX-XX-XX-XX"; empty where the interface has none, as loopback).
package kd.ebg.egf.common.utils.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NetUtil {

    public static InetAddress getLocalhost() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static String getMacAddress(InetAddress address) {
        try {
            NetworkInterface nic = NetworkInterface.getByInetAddress(address);
            byte[] mac = nic == null ? null : nic.getHardwareAddress();
            StringBuilder text = new StringBuilder();
            for (int i = 0; mac != null && i < mac.length; i++) {
                text.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
            }
            return text.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}

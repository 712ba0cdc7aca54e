/*
 * Reads this machine's hardware addresses as upper-case hex pairs joined by dashes, then joins the
 * addresses with commas; retainMac splits that same form to test whether a stored list shares any
 * address with the current one.
 */
package cn.com.torlario.license;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MacUtil {

    private static final String SEPARATOR = ",";

    /** This machine's MAC addresses, joined by commas; null when it has none. */
    public static String getMacAddress() {
        // The LinkedHashSet drops an address repeated on several interfaces and keeps discovery
        // order; bytes 0x0A and 0xFF format as "0A-FF".
        Set<String> macs = new LinkedHashSet<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
                }
                macs.add(sb.toString());
            }
        } catch (SocketException e) {
            // After a socket error, any addresses already collected are still returned.
            e.printStackTrace();
        }
        return macs.isEmpty() ? null : String.join(SEPARATOR, macs);
    }

    /** True when the stored addresses and the current ones have one in common. */
    public static boolean retainMac(String current, String stored) {
        if (stored == null) return false;
        // current must not be null; with current "A,B" and stored "B,C" the set keeps {B}, so the
        // result is true.
        Set<String> macs = new LinkedHashSet<String>(Arrays.asList(current.split(SEPARATOR)));
        macs.retainAll(Arrays.asList(stored.split(SEPARATOR)));
        return !macs.isEmpty();
    }
}

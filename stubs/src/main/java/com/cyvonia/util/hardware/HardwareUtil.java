// Replacement for the maker's com.cyvonia.util.hardware library, written from this project's calls.
package com.cyvonia.util.hardware;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/** Machine code: SHA-1 hex of the flag and the sorted hardware addresses of the non-loopback interfaces. */
public class HardwareUtil {
    public static String getMachineCode(String flag) throws Exception {
        ArrayList<String> macs = new ArrayList<>();
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en != null && en.hasMoreElements()) {
            NetworkInterface ni = en.nextElement();
            byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) continue;
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) sb.append(String.format("%02X", b & 0xff));
            if (!macs.contains(sb.toString())) macs.add(sb.toString());
        }
        if (macs.isEmpty()) throw new IllegalStateException("no hardware address found");
        Collections.sort(macs);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(String.valueOf(flag).getBytes(StandardCharsets.UTF_8));
        for (String m : macs) sha.update(m.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha.digest()) hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }
}

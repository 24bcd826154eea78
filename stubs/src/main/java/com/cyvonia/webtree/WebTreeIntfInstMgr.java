// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.util.UUID;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Keeps node providers in the HTTP session under generated names. */
public class WebTreeIntfInstMgr {
    private static final String PREFIX = "webtreeintf_";

    /** Stores the provider in the session and returns its new unique name. */
    public static String registerWebTreeIntf(WebTreeImp intf, HttpServletRequest request) {
        String name = PREFIX + UUID.randomUUID().toString().replace("-", "");
        request.getSession(true).setAttribute(name, intf);
        return name;
    }

    /** Provider registered under name in this request's session, or null. */
    public static WebTreeImp getWebTreeIntf(String name, HttpServletRequest request) {
        HttpSession s = request.getSession(false);
        if (s == null || name == null || !name.startsWith(PREFIX)) return null;
        Object o = s.getAttribute(name);
        return o instanceof WebTreeImp ? (WebTreeImp) o : null;
    }
}

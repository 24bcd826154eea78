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

    /**
     * JSON array of the children of nodeId from the provider registered under intfName (for a node-request page:
     * request parameters "intf" and "nodeId"); null if no such provider.
     */
    public static String getNodesJson(HttpServletRequest request, String intfName, String nodeId, int maxNodes) {
        WebTreeImp intf = getWebTreeIntf(intfName, request);
        if (intf == null) return null;
        TreeNodeList list = intf.getNodes(nodeId == null ? "" : nodeId, maxNodes, new WebTreeInfo(intfName, null));
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (i > 0) sb.append(',');
            list.get(i).toJson(sb);
        }
        return sb.append(']').toString();
    }
}

// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.io.Serializable;

/** Node provider of a web tree; kept in the session. */
public abstract class WebTreeImp implements Serializable {
    public WebTreeImp() { }

    /** Children of nodeId ("" = the top level), at most maxNodes; may return null for none. */
    public abstract TreeNodeList getNodes(String nodeId, int maxNodes, WebTreeInfo info);
}

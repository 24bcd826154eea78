// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.io.Serializable;

/** Context of a node request: the registered provider name and the tree (page object) name. */
public class WebTreeInfo implements Serializable {
    private final String intfName;
    private final String treeName;

    public WebTreeInfo(String intfName, String treeName) {
        this.intfName = intfName;
        this.treeName = treeName;
    }

    public String getIntfName() { return intfName; }
    public String getTreeName() { return treeName; }
}

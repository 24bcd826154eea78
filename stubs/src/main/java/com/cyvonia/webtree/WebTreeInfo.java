// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.io.Serializable;

/** Context of a node request: the registered provider name. */
public class WebTreeInfo implements Serializable {
    private final String intfName;

    public WebTreeInfo(String intfName) {
        this.intfName = intfName;
    }
}

// Replacement for the maker's com.cyvonia.util.tree library, written from this project's calls.
package com.cyvonia.util.tree;

/** Gives the tree builders the code and parent code of an item. */
public interface ObjectVistor {
    String getCode(Object item);

    String getParentCode(Object item);
}

// Replacement for the maker's com.cyvonia.util.tree library, written from this project's calls.
package com.cyvonia.util.tree;

import java.util.Iterator;

/** Builds a tree of items; the returned root's children are the top-level nodes. */
public interface TreeBuilder {
    @SuppressWarnings("rawtypes")
    TreeNode build(Iterator items) throws TreeException;
}

// Replacement for the maker's com.cyvonia.util.tree library, written from this project's calls.
package com.cyvonia.util.tree;

import java.util.ArrayList;

/** Node of a built tree: the original item and its children in input order. */
public class TreeNode {
    private final Object item;
    private final ArrayList<TreeNode> children = new ArrayList<>();

    public TreeNode(Object item) { this.item = item; }

    public Object getItem() { return item; }
    public int size() { return children.size(); }
    public TreeNode get(int i) { return children.get(i); }

    public void add(TreeNode child) { children.add(child); }
}

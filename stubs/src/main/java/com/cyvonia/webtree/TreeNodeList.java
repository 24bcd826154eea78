// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.io.Serializable;
import java.util.ArrayList;

/** Nodes returned by a provider for one parent, in order. */
public class TreeNodeList implements Serializable {
    private final ArrayList<TreeNode> nodes;

    public TreeNodeList(int capacity) { nodes = new ArrayList<>(Math.max(0, Math.min(capacity, 1024))); }

    public void addNode(TreeNode node) { nodes.add(node); }
    public int size() { return nodes.size(); }
    public TreeNode get(int i) { return nodes.get(i); }
}

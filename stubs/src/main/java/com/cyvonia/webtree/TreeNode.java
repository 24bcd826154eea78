// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/** Node handed to the page: id, name, whether it can be expanded, string attributes, initial check mark. */
public class TreeNode implements Serializable {
    private final String id;
    private final String name;
    private final boolean hasChildren;
    private final Hashtable<?, ?> attributes;
    private final boolean checked;
    private String hint;
    private String nodeIconPath;
    private String openNodePath;
    private String selectedNodePath;
    private String leafNodePath;

    @SuppressWarnings("rawtypes")
    public TreeNode(String id, String name, boolean hasChildren, Hashtable attributes, boolean checked) {
        this.id = id;
        this.name = name;
        this.hasChildren = hasChildren;
        this.attributes = attributes;
        this.checked = checked;
    }

    public String getId() { return id; }
    public boolean hasChildren() { return hasChildren; }
    public void setHint(String hint) { this.hint = hint; }
    public void setNodeIconPath(String p) { nodeIconPath = p; }
    public void setOpenNodePath(String p) { openNodePath = p; }
    public void setSelectedNodePath(String p) { selectedNodePath = p; }
    public void setLeafNodePath(String p) { leafNodePath = p; }

    /** JSON object of this node (without children). */
    void toJson(StringBuilder sb) {
        sb.append("{\"id\":");
        WebTree.jsonString(sb, id);
        sb.append(",\"name\":");
        WebTree.jsonString(sb, name);
        sb.append(",\"container\":").append(hasChildren).append(",\"checked\":").append(checked);
        sb.append(",\"hint\":");
        WebTree.jsonString(sb, hint);
        sb.append(",\"icon\":");
        WebTree.jsonString(sb, nodeIconPath);
        sb.append(",\"openIcon\":");
        WebTree.jsonString(sb, openNodePath);
        sb.append(",\"selIcon\":");
        WebTree.jsonString(sb, selectedNodePath);
        sb.append(",\"leafIcon\":");
        WebTree.jsonString(sb, leafNodePath);
        sb.append(",\"attrs\":{");
        if (attributes != null) {
            boolean first = true;
            for (Map.Entry<?, ?> e : attributes.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                WebTree.jsonString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                WebTree.jsonString(sb, String.valueOf(e.getValue()));
            }
        }
        sb.append("}}");
    }
}

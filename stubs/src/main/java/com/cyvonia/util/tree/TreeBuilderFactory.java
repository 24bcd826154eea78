// Replacement for the maker's com.cyvonia.util.tree library, written from this project's calls.
package com.cyvonia.util.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/** Tree builders by parent code or by a code structure such as "2;2;3". */
public class TreeBuilderFactory {
    /**
     * Parent of an item = the item whose code equals its parent code (ignoring case); no, empty or unknown parent
     * code makes it top level.
     */
    public static TreeBuilder createParentTreeBuilder(ObjectVistor v) {
        return items -> {
            ArrayList<TreeNode> nodes = collect(items);
            HashMap<String, TreeNode> byCode = new HashMap<>();
            for (TreeNode n : nodes) {
                String code = v.getCode(n.getItem());
                if (code != null) byCode.putIfAbsent(code.toUpperCase(Locale.ROOT), n);
            }
            TreeNode root = new TreeNode(null);
            for (TreeNode n : nodes) {
                String pc = v.getParentCode(n.getItem());
                TreeNode p = pc == null || pc.isEmpty() ? null : byCode.get(pc.toUpperCase(Locale.ROOT));
                (p == null || p == n ? root : p).add(n);
            }
            return root;
        };
    }

    /**
     * Layer lengths separated by ';' or ',' ("2;2;3" gives codes of length 2, 4, 7). Codes of the first length are
     * top level; a longer code hangs under the item whose code is its first (previous layer length) chars. Items
     * whose code fits no layer or whose parent is missing are left out.
     */
    public static TreeBuilder createStructTreeBuilder(ObjectVistor v, String struct) throws TreeException {
        if (struct == null || struct.trim().isEmpty()) throw new TreeException("empty code structure");
        String[] parts = struct.trim().split("\\s*[;,]\\s*");
        int[] len = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                int n = Integer.parseInt(parts[i]);
                if (n <= 0) throw new TreeException("bad code structure: " + struct);
                len[i] = n + (i > 0 ? len[i - 1] : 0);
            }
        } catch (NumberFormatException e) {
            throw new TreeException("bad code structure: " + struct, e);
        }
        return items -> {
            ArrayList<TreeNode> nodes = collect(items);
            HashMap<String, TreeNode> byCode = new HashMap<>();
            for (TreeNode n : nodes) {
                String code = v.getCode(n.getItem());
                if (code != null) byCode.putIfAbsent(code, n);
            }
            TreeNode root = new TreeNode(null);
            for (TreeNode n : nodes) {
                String code = v.getCode(n.getItem());
                int layer = -1;
                for (int i = 0; code != null && i < len.length; i++) if (len[i] == code.length()) layer = i;
                if (layer == 0) root.add(n);
                else if (layer > 0) {
                    TreeNode p = byCode.get(code.substring(0, len[layer - 1]));
                    if (p != null) p.add(n);
                }
            }
            return root;
        };
    }

    @SuppressWarnings("rawtypes")
    private static ArrayList<TreeNode> collect(Iterator items) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        while (items.hasNext()) nodes.add(new TreeNode(items.next()));
        return nodes;
    }
}

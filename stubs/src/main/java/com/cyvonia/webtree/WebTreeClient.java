// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * Writes a tree into a JSP page: a small JS tree class (once per request) and the page-global object named like
 * the tree, rendered into the div of that id. All nodes are embedded from the registered provider at once (up to
 * MAX_NODES nodes and MAX_DEPTH levels); nothing is fetched later.
 */
public class WebTreeClient {
    private static final int MAX_NODES = 5000;
    private static final int MAX_DEPTH = 32;
    private static final String LIB_FLAG = WebTreeClient.class.getName() + ".lib";

    private final JspWriter out;
    private final HttpServletRequest request;

    public WebTreeClient(JspWriter out, HttpServletRequest request, HttpServletResponse response) {
        this.out = out;
        this.request = request;
    }

    public void createTree(WebTree tree) {
        WebTreeImp intf = WebTreeIntfInstMgr.getWebTreeIntf(tree.getIntfName(), request);
        StringBuilder sb = new StringBuilder("<script type=\"text/javascript\">\n");
        if (request.getAttribute(LIB_FLAG) == null) {
            request.setAttribute(LIB_FLAG, Boolean.TRUE);
            sb.append(JS);
        }
        sb.append("var ").append(tree.getName()).append(" = new EzWebTree(");
        WebTree.jsonString(sb, tree.getName());
        sb.append(',');
        WebTree.jsonString(sb, tree.getImagePath());
        sb.append(",{");
        boolean first = true;
        for (Map.Entry<String, String> e : tree.getEvents().entrySet()) {
            if (!first) sb.append(',');
            first = false;
            WebTree.jsonString(sb, e.getKey());
            sb.append(':');
            WebTree.jsonString(sb, e.getValue());
        }
        sb.append("},").append(tree.isShowCheckbox()).append(',');
        WebTree.jsonString(sb, tree.getIntfName());
        sb.append(',');
        int[] budget = { MAX_NODES };
        appendNodes(sb, intf, new WebTreeInfo(tree.getIntfName()), "", 0, budget, new HashSet<>());
        sb.append(");\n</script>\n");
        try {
            out.print(sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** JSON array of the children of nodeId, containers carrying their embedded "children". */
    private void appendNodes(StringBuilder sb, WebTreeImp intf, WebTreeInfo info, String nodeId, int depth,
            int[] budget, HashSet<String> path) {
        TreeNodeList list = intf == null ? null : intf.getNodes(nodeId, budget[0], info);
        sb.append('[');
        for (int i = 0; list != null && i < list.size() && budget[0] > 0; i++) {
            TreeNode n = list.get(i);
            budget[0]--;
            if (i > 0) sb.append(',');
            n.toJson(sb);
            if (n.hasChildren() && depth < MAX_DEPTH && budget[0] > 0 && n.getId() != null && path.add(n.getId())) {
                sb.setLength(sb.length() - 1);
                sb.append(",\"children\":");
                appendNodes(sb, intf, info, n.getId(), depth + 1, budget, path);
                sb.append('}');
                path.remove(n.getId());
            }
        }
        sb.append(']');
    }

    private static final String JS = """
        function EzWebTreeNode(tree, parent, d) {
          this.tree = tree; this.parent = parent; this.d = d; this.kids = [];
          this.state = d.checked || (parent && parent.state == 3) ? 3 : 1;
          this.open = false;
        }
        EzWebTreeNode.prototype.getNodeId = function() { return this.d.id; };
        EzWebTreeNode.prototype.getNodeName = function() { return this.d.name; };
        EzWebTreeNode.prototype.getAttribute = function(k) { return this.d.attrs[k]; };
        function EzWebTree(name, imgPath, events, checkbox, intf, roots) {
          this.name = name; this.imgPath = imgPath; this.events = events; this.checkbox = checkbox;
          this.intf = intf; this.nodes = {}; this.roots = []; this.selected = null;
          this.box = document.createElement("ul");
          this.box.style.listStyle = "none"; this.box.style.margin = "0"; this.box.style.paddingLeft = "4px";
          var div = document.getElementById(name);
          if (div) div.appendChild(this.box);
          this.addNodes(null, roots, this.box);
        }
        EzWebTree.prototype.fire = function(ev, arg) {
          var f = this.events[ev] && window[this.events[ev]];
          if (typeof f == "function") { f(arg); return true; }
          return false;
        };
        EzWebTree.prototype.addNodes = function(parent, list, ul) {
          for (var i = 0; list && i < list.length; i++) {
            var n = new EzWebTreeNode(this, parent, list[i]);
            this.nodes[n.d.id] = n;
            (parent ? parent.kids : this.roots).push(n);
            this.render(n, ul);
            if (n.d.children) this.addNodes(n, n.d.children, n.ul);
          }
        };
        EzWebTree.prototype.render = function(n, ul) {
          var t = this, li = document.createElement("li"), sw = document.createElement("span");
          li.style.whiteSpace = "nowrap";
          sw.style.cursor = "pointer"; sw.style.display = "inline-block"; sw.style.width = "12px";
          sw.appendChild(document.createTextNode(n.d.container ? "+" : " "));
          sw.onclick = function() { t.toggle(n); };
          li.appendChild(sw); n.sw = sw;
          if (this.checkbox) {
            var cb = document.createElement("input"); cb.type = "checkbox";
            cb.onclick = function() { t.checkClick(n); };
            li.appendChild(cb); n.cb = cb; this.showState(n);
          }
          var icon = n.d.container ? n.d.icon : (n.d.leafIcon || n.d.icon);
          if (icon) { n.img = document.createElement("img"); n.img.src = icon; li.appendChild(n.img); }
          var tx = document.createElement("span");
          tx.style.cursor = "pointer"; tx.style.paddingLeft = "2px";
          if (n.d.hint) tx.title = n.d.hint;
          tx.appendChild(document.createTextNode(n.d.name == null ? "" : n.d.name));
          tx.onclick = function() { t.select(n); };
          li.appendChild(tx); n.tx = tx;
          n.ul = document.createElement("ul");
          n.ul.style.listStyle = "none"; n.ul.style.margin = "0"; n.ul.style.paddingLeft = "16px"; n.ul.style.display = "none";
          li.appendChild(n.ul); ul.appendChild(li);
        };
        EzWebTree.prototype.toggle = function(n) {
          if (!n.d.container) return;
          n.open = !n.open;
          n.ul.style.display = n.open ? "" : "none";
          n.sw.firstChild.nodeValue = n.open ? "-" : "+";
          if (n.img && n.d.openIcon) n.img.src = n.open ? n.d.openIcon : n.d.icon;
        };
        EzWebTree.prototype.select = function(n) {
          if (this.selected) {
            this.selected.tx.style.backgroundColor = "";
            if (this.selected.img && this.selected.d.selIcon) this.selected.img.src = this.selected.d.icon;
          }
          this.selected = n; n.tx.style.backgroundColor = "#c8e0f8";
          if (n.img && n.d.selIcon) n.img.src = n.d.selIcon;
          this.fire("onClick", n);
        };
        EzWebTree.prototype.checkClick = function(n) {
          if (!this.fire("onCheckboxClick", n)) {
            this.setCheckState(n.d.id, n.state == 3 ? 1 : 3);
            this.selectAllChildren(n);
          }
          this.showState(n);
        };
        EzWebTree.prototype.showState = function(n) {
          if (n.cb) { n.cb.checked = n.state == 3; n.cb.indeterminate = n.state == 2; }
        };
        EzWebTree.prototype.getIsContainer = function(id) { var n = this.nodes[id]; return !!(n && n.d.container); };
        EzWebTree.prototype.getCheckStateByNode = function(id) { var n = this.nodes[id]; return n ? n.state : 1; };
        EzWebTree.prototype.setCheckState = function(id, s) {
          var n = this.nodes[id];
          if (!n) return;
          n.state = s; this.showState(n);
          for (var p = n.parent; p; p = p.parent) {
            var c3 = 0, c1 = 0;
            for (var i = 0; i < p.kids.length; i++) { if (p.kids[i].state == 3) c3++; else if (p.kids[i].state == 1) c1++; }
            p.state = c3 == p.kids.length ? 3 : c1 == p.kids.length ? 1 : 2;
            this.showState(p);
          }
        };
        EzWebTree.prototype.selectAllChildren = function(n) {
          for (var i = 0; i < n.kids.length; i++) {
            n.kids[i].state = n.state; this.showState(n.kids[i]); this.selectAllChildren(n.kids[i]);
          }
        };
        EzWebTree.prototype.getCheckedNodeIds = function(mode) {
          var ids = [];
          for (var id in this.nodes) if (this.nodes[id].state == 3 || (mode == 1 && this.nodes[id].state == 2)) ids.push(id);
          this.fire("onGetCheckedComplete", ids);
          return ids;
        };
        """;
}

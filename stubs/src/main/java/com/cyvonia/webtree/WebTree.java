// Replacement for the maker's com.cyvonia.webtree library, written from this project's calls.
package com.cyvonia.webtree;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description of a tree on a page: name (id of its div and name of the page-global JS object), image folder,
 * registered provider name, check boxes and event handlers (onClick, onCheckboxClick, onGetCheckedComplete: names of
 * global JS functions).
 */
public class WebTree {
    private final String name;
    private final String imagePath;
    private final String intfName;
    private boolean showCheckbox;
    private final LinkedHashMap<String, String> events = new LinkedHashMap<>();

    public WebTree(String name, String imagePath, String intfName) {
        this.name = name;
        this.imagePath = imagePath;
        this.intfName = intfName;
    }

    public String getName() { return name; }
    public String getImagePath() { return imagePath; }
    public String getIntfName() { return intfName; }
    public boolean isShowCheckbox() { return showCheckbox; }
    public void setShowCheckbox(boolean b) { showCheckbox = b; }

    public void attachEvent(String event, String function) { events.put(event, function); }
    public Map<String, String> getEvents() { return events; }

    /** Appends s as a JSON/JS string literal safe inside an HTML script element (null -> null). */
    static void jsonString(StringBuilder sb, String s) {
        if (s == null) {
            sb.append("null");
            return;
        }
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == 0x2028 || c == 0x2029)
                sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}

// Replacement for the maker's com.cyvonia.xml library, written from this project's calls.
package com.cyvonia.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayDeque;

/** Streaming XML writer: declaration, nested elements, attributes on the element just opened, escaped text. */
public class XMLWriter {
    private final Writer out;
    private final ArrayDeque<String> open = new ArrayDeque<>();
    private boolean tagOpen;

    public XMLWriter(OutputStream stream, String encoding) throws XMLException {
        try {
            out = new OutputStreamWriter(stream, encoding);
            out.write("<?xml version=\"1.0\" encoding=\"" + escape(encoding, true) + "\"?>\n");
        } catch (UnsupportedEncodingException e) {
            throw new XMLException(e);
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    private void closeStartTag() throws IOException {
        if (tagOpen) {
            out.write(">\n");
            tagOpen = false;
        }
    }

    private void indent() throws IOException {
        for (int i = 0; i < open.size(); i++) out.write("  ");
    }

    public void beginNode(String name) throws XMLException {
        try {
            closeStartTag();
            indent();
            out.write("<" + name);
            open.push(name);
            tagOpen = true;
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    /** Adds an attribute to the element opened last (before any child or text). */
    public void setAttribute(String name, String value) throws XMLException {
        if (!tagOpen) throw new XMLException("no open start tag for attribute " + name);
        try {
            out.write(" " + name + "=\"" + escape(value == null ? "" : value, true) + "\"");
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    /** Complete child element with escaped text (null -> empty). */
    public void writeNode(String name, String text) throws XMLException {
        try {
            closeStartTag();
            indent();
            out.write("<" + name + ">" + escape(text == null ? "" : text, false) + "</" + name + ">\n");
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    /** Closes the innermost open element. */
    public void endNode() throws XMLException {
        if (open.isEmpty()) throw new XMLException("no open element");
        try {
            String name = open.pop();
            if (tagOpen) {
                out.write("/>\n");
                tagOpen = false;
            } else {
                indent();
                out.write("</" + name + ">\n");
            }
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    /** Flushes what was written; nothing is closed. */
    public void flush() throws XMLException {
        try {
            out.flush();
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    private static String escape(String s, boolean attr) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append(attr ? "&quot;" : "\""); break;
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append(attr ? "&#10;" : "\n"); break;
                case '\t': sb.append(attr ? "&#9;" : "\t"); break;
                default: sb.append(c < 0x20 ? ' ' : c);
            }
        }
        return sb.toString();
    }
}

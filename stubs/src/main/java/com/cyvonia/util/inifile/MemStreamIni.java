// Replacement for the maker's com.cyvonia.util.inifile library, written from this project's calls.
package com.cyvonia.util.inifile;

/** Ini kept in memory; filled by the write methods or loadFromStream. */
public class MemStreamIni extends BufferIni {
    public MemStreamIni() { }
}

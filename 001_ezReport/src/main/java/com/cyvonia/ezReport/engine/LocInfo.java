/*
 * Holds a row offset and a column offset, both starting at zero.
 */
package com.cyvonia.ezReport.engine;

public class LocInfo
{
    public int rowOffset;
    public int colOffset;

    public LocInfo()
    {
    	rowOffset = 0;
    	colOffset = 0;
    }    
}

/*
 * Plain holder for license fields, with toString listing each field as "  name=value" on its own
 * CRLF-terminated line after a "License:" header.
 */
package com.cyvonia.ezReport.engine;

public class License {
    /**
     * verType defaults to 0, which matches neither of these two constants.
     */
    public static final int VERSION_FORMAL      = 1;
    public static final int VERSION_EVALUATION  = 2;
    
    public String serialNumber      = "";
    public String licScopes         = "";
    public String userName          = "";
    public String companyName       = "";
    public int    verType           = 0;
    public String verNumber         = "";
    public String verDescription    = "";
    public String functions         = "";
    public int    userCount         = 0;
    public int    connectionCount   = 0;
    public String expiresDate       = "";
    public String creationDate      = "";
    /**
     * Kept as a string rather than a boolean, with the default text "true".
     */
    public String checkMachineCode  = "true";

    /**
     * Example: with the defaults, the userCount line reads "  userCount=0".
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("License:"+"\r\n");
        sb.append("  serialNumber="+serialNumber+"\r\n");
        sb.append("  licScopes="+licScopes+"\r\n");
        sb.append("  userName="+userName+"\r\n");
        sb.append("  companyName="+companyName+"\r\n");
        sb.append("  verType="+verType+"\r\n");
        sb.append("  verNumber="+verNumber+"\r\n");
        sb.append("  verDescription="+verDescription+"\r\n");
        sb.append("  functions="+functions+"\r\n");
        sb.append("  userCount="+userCount+"\r\n");
        sb.append("  connectionCount="+connectionCount+"\r\n");
        sb.append("  expiresDate="+expiresDate+"\r\n");
        sb.append("  creationDate="+creationDate+"\r\n");
        sb.append("  checkMachineCode="+checkMachineCode+"\r\n");
        return  sb.toString();
    }
}

/*
 * Prepares report data for printing by applying this CellConvertor to a clone of a GridData.
 * Hyperlink cells (type 9) become string cells (type 1) holding their first link entry. For image
 * cells (type 6), the referenced image is downloaded and stored as bytes with an extension.
 * getRealLink resolves relative references against the servlet request, encodeURL escapes the
 * address, getImageByte reads the response, and getExtensionByContentType picks the extension.
 * convert returns true only when it changed the cell.
 */
package com.cyvonia.ezReport.output;

import com.cyvonia.grid.CellConvertor;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * 此类用来转换要输出的GridData数据至打印输出的GridData数据，
 * 支持以下打印优化机制。<br>
 * 1,转化图片为二进制图片数据，以支持打印。<br>
 * 2,把超链接单元格转化为字符单元格。<br>
 * </p>
 */
public class PrintDataConvertor implements CellConvertor {
    /**
     * May be null, in which case image references are fetched as given, without resolving against
     * the server.
     */
    private HttpServletRequest request;

    public  PrintDataConvertor(HttpServletRequest request){
        this.request = request;
    }
    public boolean convert(GridData gd, GridCell cell) {
        switch (cell.getDataType()){
            //超链接
            case 9:
                // A hyperlink without link information is left unchanged and reported as not
                // converted.
                if(cell.getLinkInformation() == null || cell.getLinkInformation().length==0)
                    return false;
                cell.setString(cell.getLinkInformation()[0]);
                cell.setDataType(1);
                return true;
            //图片
            case 6:{
                if(cell.getImageReference() == null)
                    return false;
                try {
                    // A download failure is printed, the cell keeps its image reference, and false
                    // is returned.
                    ImageData pd = getImageByte(cell);
                    if(pd==null)
                        return false;
                    cell.setImageData(pd.data,pd.extension);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            default:
                return false;
        }
    }
    public static GridData MakePrintData(GridData data,PrintDataConvertor pdc){
        // Conversion runs on the object returned by data.clone(), not on the object passed in.
        GridData copy = (GridData)data.clone();
        copy.convertData(pdc);
        return copy;
    }
    public static GridData MakePrintData(GridData data,HttpServletRequest request){
        return MakePrintData(data,new PrintDataConvertor(request));
    }

    protected ImageData getImageByte(GridCell cell) throws IOException
    {
        URL url = new URL(encodeURL(getRealLink(cell.getImageReference()),"UTF-8"));

        URLConnection uc = url.openConnection();

        InputStream netIs = uc.getInputStream();
        try
        {

            String extension = getExtensionByContentType(uc.getContentType());
            ByteArrayOutputStream fileByteArrOutStream = new ByteArrayOutputStream();
            try
            {
                int iCnt = 0;
                byte acBuf[] = new byte[8192];

                // Reads in 8192-byte chunks until end of stream; the finally blocks close both
                // streams even if reading fails.
                while ((iCnt = netIs.read(acBuf)) != -1)
                    fileByteArrOutStream.write(acBuf, 0, iCnt);

                return new ImageData(extension,fileByteArrOutStream.toByteArray());
            }
            finally
            {
                fileByteArrOutStream.close();
            }
        }
        finally
        {
            netIs.close();
        }
    }
    protected String encodeURL(String url,String encoding) throws UnsupportedEncodingException
    {
        StringBuffer result=new StringBuffer();
        for(int i=0;i<url.length();i++)
        {
            char c=url.charAt(i);
            // Spaces become %20 and characters above 255 are percent-encoded in the given
            // encoding; all other characters pass through unchanged.
            if(c==' ')
                result.append("%20");
            else if(c>255)
                result.append(URLEncoder.encode(new String(new char[]{c}),encoding));
            else
                result.append(c);
        }
        return result.toString();
    }
    private String getRealLink(String reference)
    {
        if(request == null)
            return reference;
        // Absolute http or https references are kept as they are, matched case-insensitively; a
        // leading slash is dropped so that only one slash follows the context path.
        if(reference.toLowerCase().startsWith("http:") || reference.toLowerCase().startsWith("https:"))
            return reference;

        if(reference.startsWith("/"))
            reference = reference.substring(1);

        return new StringBuffer().append(request.getScheme()).append("://").append(request.getServerName()).
                append(":").append(request.getServerPort()).
                append(request.getContextPath()).append("/").
                append(reference).toString();
    }
    private String getExtensionByContentType(String contentType)
    {
        if(contentType==null)
            return "";

        // Parameters after ';' are discarded, e.g. "image/png; charset=x" gives "png";
        // application/x-bmp and application/x-jpe map to bmp and jpg, and anything else gives an
        // empty extension.
        String type = contentType.split(";")[0];

        if(type.startsWith("application/"))
        {
            String subType = type.substring("application/".length());
            if(subType.equals("x-bmp"))
                return "bmp";
            if(subType.equals("x-jpe"))
                return "jpg";
        } else if(type.startsWith("image/"))
            return type.substring("image/".length());

        return "";
    }
    /**
     * An inner non-static class, so each instance is tied to a PrintDataConvertor; it carries the
     * downloaded bytes and extension into GridCell.setImageData.
     */
    public class ImageData
    {
        public ImageData()
        {
        }

        public ImageData(String extension,byte[] data)
        {
            this.extension = extension;
            this.data = data;
        }
        public String extension;
        public byte[] data;
    }
}

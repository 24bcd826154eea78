/*
 * Validates a license string held in static state. The hex text is turned into bytes and
 * DES-decrypted into name=value lines, and the known fields are copied into a License. The
 * remaining text is hashed with SHA-1 and compared against an RSA signature checked with an
 * embedded public key. Callers first store the license with setLicenseStr or setLicenseBytes and
 * then call validateLicense, or call validateLicense(String), which does both; since charsetName
 * and licenseStr are static, all callers in the process share them. An expiry date, when present,
 * is checked last.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.JqLib;
import com.cyvonia.util.crypto.DESUtil;
import com.cyvonia.util.crypto.EncryptException;
import com.cyvonia.util.crypto.RSAUtil;
import com.cyvonia.util.hardware.HardwareUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

// 输入参数编码约定: 字符串参数一律为GBK编码
// 建议使用setCharsetName将字符串默认编码方式设为GBK
public class LicenseManager
{
    /**
     * Charset used by decodeString and encodeString; it also decides which bytes are fed to SHA-1,
     * so it must match the encoding of the signed text.
     */
    private static String charsetName = "GBK";
    /**
     * Last license text stored by setLicenseStr or setLicenseBytes; validateLicense() reads it,
     * and an empty value makes validation fail with a LicenseException.
     */
    private static String licenseStr = "";
    /**
     * Hex modulus of the RSA public key; together with the exponent below it builds the key that
     * decrypts the signature line.
     */
    private static final String publicKeyModulus171 = "00930AD1801678E8D76902F5E7384168C59EE4E497C66B57EFF57C9A9790C9AD4223312734CCC7803781C3449CD430D0C45CF353E7B8FDB1AE194EEAE19D7C352505D803EAD9DD2CAFBACF06DB70D0B2671344736B210032FAA69DBB034F9E95685AB9155B556A7E2C7AFD781893FF1D0F8498A2360BBD5FEB5FD6F94D98C84F37";
    private static final String publicKeyExponent171 = "010001";

    /**
     * Key text passed through DESUtil.transKey to decrypt the license body.
     */
    private static final String DES_KEY = "0000000000000000";
        
    /**
     * Flag passed to HardwareUtil.getMachineCode when the machine code is computed.
     */
    private static final String EZREPORT_SOFTFLAG = "ezReport";
    
    /**
     * Private constructor; the class is used only through its static members.
     */
    private LicenseManager()
    { 
    }        
    
    /**
     * Null or empty names are ignored, so the current charset stays in place.
     */
    public static void setCharsetName(String newCharsetName)
    {
    	if(newCharsetName != null && newCharsetName.length() > 0)
    		charsetName = newCharsetName;
    }
    
    /**
     * Returns null for null input and uses the platform default when no charset is set; an unknown
     * charset name surfaces as a LicenseException rather than UnsupportedEncodingException.
     */
    public static String decodeString(byte[] bytes) throws LicenseException 
    {
    	if(bytes == null)
    		return null;
		if(charsetName == null || charsetName.length() == 0)
			return new String(bytes);	
		try
		{
			return new String(bytes, charsetName);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new LicenseException(e);
		}
    }	

    /**
     * Mirror of decodeString; the bytes returned here are what SHA-1 is computed over in
     * str2License.
     */
    public static byte[] encodeString(String str) throws LicenseException
    {
    	if(str == null)
    		return null;
		if(charsetName == null || charsetName.length() == 0)
			return str.getBytes();	
		try
		{
			return str.getBytes(charsetName);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new LicenseException(e);
		}
    }
    
    /**
     * Only stores the text; nothing is checked until validateLicense is called.
     */
    public static void setLicenseStr(String licName)
    {
        licenseStr = licName;
    }

    /**
     * Decodes with the current charset, so call setCharsetName first if the license file is not
     * GBK text.
     */
    public static void setLicenseBytes(byte[] licBytes) throws LicenseException
    {
        licenseStr = decodeString(licBytes);
    }

    public static License validateLicense() throws LicenseException
    {
        return str2License(licenseStr);
    }
    
    /**
     * Overwrites the shared license text before validating, so a later validateLicense() call
     * checks this same license again.
     */
    public static License validateLicense(String licName) throws LicenseException
    {
        setLicenseStr(licName);
        return validateLicense();
    }    
    
    /**
     * Any failure from the hardware lookup is wrapped as LicenseException; str2License calls this
     * only for licenses bound to the machine.
     */
    public static String getMachineCode() throws LicenseException
    {
        try
        {
            return HardwareUtil.getMachineCode(EZREPORT_SOFTFLAG);
        }
        catch(Exception e)
        {
            throw new LicenseException(e);
        }
    }
    
    /**
     * Throws LicenseException for null or empty input, for a signature mismatch and for a past
     * expiry date; otherwise returns the filled License. Lines are split on "\n" and a trailing
     * "\r" is removed, so LF and CRLF files give the same result, and StringTokenizer skips empty
     * lines. Every line except signature=... is re-added to validInfo with "\r\n" in its original
     * order, because that rebuilt text is what gets hashed.
     */
    private static License str2License(String licenseResult) throws LicenseException
    {
    	if(licenseResult == null || licenseResult.equals(""))
    		throw new LicenseException("不存在license授权信息！");
    	
        License lic = new License();

        // The stored license is hex text; it becomes bytes again before DES decryption.
        byte[] bytes = JqLib.hexStringToBytes(licenseResult);

        String licenseInfo = DESUtil.decrypt(DESUtil.transKey(DES_KEY), bytes);

        String validInfo = "";
        String signInfo = "";
        // 分析license信息
        StringTokenizer st = new StringTokenizer(licenseInfo, "\n");

        while (st.hasMoreTokens())
        {
            String entry = st.nextToken();

            if (entry != null && entry.length() > 0 &&
                entry.charAt(entry.length() - 1) == '\r')
            {
                entry = entry.substring(0, entry.length() - 1);
            }

            if (entry == null)
            {
                continue;
            }

            // The split is at the first '=', so a value may itself contain '=': for "userName=a=b"
            // the name is userName and the value is "a=b".
            int pos = entry.indexOf("=");

            // Lines without '=' are not stored in the License but still count toward the hashed
            // text.
            if (pos < 0)
            {
                validInfo += entry + "\r\n";
            }
            else
            {
                String name = entry.substring(0, pos);
                String value = entry.substring(pos + 1);

                // 签名信息为 signature=XXX
                if (name.equalsIgnoreCase("signature"))
                {
                    // The signature is kept out of validInfo, since it is the value checked
                    // against the hash of everything else.
                    signInfo = value;
                }
                else
                {
                    // Every other line, known key or not, is hashed; names below are matched
                    // ignoring case, and unknown names are only hashed, never stored.
                    validInfo += entry + "\r\n";
                    if (name.equalsIgnoreCase("serialNumber"))
                    {
                        lic.serialNumber = value;
                    }
                    else
                    {
                        if (name.equalsIgnoreCase("licScopes"))
                        {
                            lic.licScopes = value;
                        }
                        else
                        {
                            if (name.equalsIgnoreCase("userName"))
                            {
                                lic.userName = value;
                            }
                            else
                            {
                                if (name.equalsIgnoreCase("companyName"))
                                {
                                    lic.companyName = value;
                                }
                                else
                                {
                                    if (name.equalsIgnoreCase("verType"))
                                    {
                                        try
                                        {
                                            // A non-numeric verType is ignored and the field keeps
                                            // its previous value.
                                            lic.verType = Integer.valueOf(value);
                                        }
                                        catch (Exception e)
                                        {
                                        }                                          
                                    }
                                    else
                                    {
                                        if (name.equalsIgnoreCase("verNumber"))
                                        {
                                            lic.verNumber = value;
                                        }
                                        else
                                        {
                                            if (name.equalsIgnoreCase("verDescription"))
                                            {
                                                lic.verDescription = value;
                                            }
                                            else
                                            {
                                                if (name.equalsIgnoreCase("functions"))
                                                {
                                                    lic.functions = value;
                                                }
                                                else
                                                {
                                                    if (name.equalsIgnoreCase("userCount"))
                                                    {
                                                      try
                                                      {
                                                        // As with verType, a value that fails to parse
                                                        // leaves userCount unchanged; connectionCount below
                                                        // is handled the same way.
                                                        lic.userCount = Integer.valueOf(value);
                                                      }
                                                      catch (Exception e)
                                                      {
                                                      }
                                                    }
                                                    else if (name.equalsIgnoreCase(
          										  "connectionCount"))
                                                    {
                                                    	try
                                                    	{
                                                    		lic.connectionCount = Integer.valueOf(value);
                                                      }
                                                      catch (Exception e)
                                                      {
                                                      }
                                                    }
                                                    else
                                                    {
                                                        if (name.equalsIgnoreCase(
                                                                "expiresDate"))
                                                        {
                                                          // Kept as text; it is parsed only in the expiry
                                                          // check after the signature is verified.
                                                          lic.expiresDate = value;
                                                        }
                                                        else
                                                        {
                                                            if (name.equalsIgnoreCase(
                                                                    "creationDate"))
                                                            {
                                                              lic.creationDate = value;
                                                            }
                                                            else
                                                            {
                                                              if (name.equalsIgnoreCase(
                                                            		  "checkMachineCode"))
                                                              {
                                                                lic.checkMachineCode = value;
                                                              }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // verType 1 binds the license to this machine unless checkMachineCode=false
        if(lic.verType == 1 && !lic.checkMachineCode.equalsIgnoreCase("false"))
        	validInfo += "MachineCode=" + LicenseManager.getMachineCode() + "\r\n";
    	else
    		validInfo += "MachineCode=" + "\r\n";
        
        byte[] infoBuf;
        MessageDigest md;

        // sha hash
        try
        {
            // SHA-1 is a required algorithm in standard Java runtimes; the catch only converts the
            // checked exception.
            md = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new LicenseException(e);
        }

        // 计算SHA1
        infoBuf = encodeString(validInfo);
        md.update(infoBuf);
        // infobuf 为要比较的sha1值
        infoBuf = md.digest();

        // dest1 is the digest of the rebuilt text; dest2 below comes from decrypting the signature
        // with the public key.
        String dest1 = JqLib.bytesToHexString(infoBuf);

        //rsa  publicKey
        byte[] keyBytes1 = JqLib.hexStringToBytes(publicKeyModulus171);
        byte[] keyBytes2 = JqLib.hexStringToBytes(publicKeyExponent171);

        byte[] sign = null;
        try
        {
        	// Public-key decryption of the signature yields the digest that was signed; errors
        	// from RSAUtil become LicenseException.
        	byte[] signData = JqLib.hexStringToBytes(signInfo);
        	sign = RSAUtil.decrypt(RSAUtil.generateRSAPublicKey(keyBytes1, keyBytes2), signData);
        }
        catch(EncryptException e)
        {
        	throw new LicenseException(e);
        }

        // 得到解密的sha1
        String dest2 = JqLib.bytesToHexString(sign);

        // 验证SHA1是否一致
        if (!dest1.equals(dest2))
        {
        	// Any difference in the rebuilt lines, the machine code or the charset from what was
        	// signed ends here.
        	throw new LicenseException("license授权信息不正确！");
        }
        
        // An empty expiresDate means no expiry. Otherwise a negative day span from today to that
        // date fails, so the expiry day itself still passes with a span of 0.
        if(!lic.expiresDate.equals(""))
		{
			GregorianCalendar newCal = new GregorianCalendar();
			GregorianCalendar licCal = new GregorianCalendar();
			
			safeStrToDate(licCal, lic.expiresDate);
			
			int span = minusDate(licCal, newCal);
			
			if(span < 0)
				throw new LicenseException("license授权已经过期！");
		}

        return lic;
    }
    
    /**
     * Parses with the default locale's date format in lenient mode, so the accepted text depends
     * on the JVM locale; a parse exception is discarded and licCal is left unchanged.
     */
    private static void safeStrToDate(Calendar licCal, String str)
	{
		try
		{
			DateFormat df = DateFormat.getDateInstance();
			df.setLenient(true);
			licCal.setTime(df.parse(str));
		}
		catch(Exception e)
		{						
		}
	}
	
	/**
	 * Counts the days of each date from 1 January of the earlier of the two years and returns
	 * date1's count minus date2's; str2License reads a negative result as date1 lying before
	 * date2. For two dates in one year neither loop adds anything, so 10 March minus 1 March gives
	 * 69 - 60 = 9.
	 */
	private static int minusDate(Calendar date1, Calendar date2)
	{
		int d1 = 0;
		int d2 = 0;

		int firstY = date1.get(Calendar.YEAR);
		int secondY = date2.get(Calendar.YEAR);

		int lowY = Math.min(firstY, secondY);

		// Adds the actual length of each full year from the earlier year up to the year before
		// date1; nothing is added when date1 is in the earlier year.
		for (int i = lowY; i <= firstY - 1; i++)
		{
			
			Calendar c1 = new GregorianCalendar();
			c1.set(i, Calendar.JANUARY, 1);

			d1 += c1.getActualMaximum(Calendar.DAY_OF_YEAR);
		}

		for (int i = lowY; i <= secondY - 1; i++)
		{
			Calendar c2 = new GregorianCalendar();
			c2.set(i, Calendar.JANUARY, 1);
			d2 += c2.getMaximum(Calendar.DAY_OF_YEAR);
		}

		int result = d1 + date1.get(Calendar.DAY_OF_YEAR) -
					 (d2 + date2.get(Calendar.DAY_OF_YEAR));

		return result;
	}
	
	/**
	 * Manual check: reads a license file fully into memory in 1024-byte chunks, validates it with
	 * the current charset and prints the resulting License.
	 */
	public static void main(String args[]) throws Exception
	{
		File f = new File("d:\\sample.license");
		FileInputStream fis = new FileInputStream(f);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];		
		int readBytes = 0;
		while((readBytes = fis.read(bytes)) != -1)
		{
			baos.write(bytes, 0, readBytes);
			bytes = new byte[1024];
		}
		fis.close();
		bytes = baos.toByteArray();

		LicenseManager.setLicenseBytes(bytes);
		License lic = LicenseManager.validateLicense();
		System.out.println(lic.toString());
	}
}

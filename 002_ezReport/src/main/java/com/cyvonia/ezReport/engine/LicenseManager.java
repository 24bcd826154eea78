/*
 * Verifies the process-wide license and caches the result. A license string is hex text. It is
 * turned into bytes, decrypted with DES and split into name=value lines. All lines except the
 * signature are rebuilt into a text, a MachineCode line is appended, and the text is hashed with
 * SHA-1. The hash is compared with the signature after RSA public-key decryption, and then the
 * expiry date is checked. All state is static. setLicenseStr stores a new string and drops the
 * cached License. validateLicense returns the cache, but verifies again on every 256th call.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.util.JqLib;
import com.cyvonia.util.StringUtils;
import com.cyvonia.util.crypto.DESUtil;
import com.cyvonia.util.crypto.EncryptException;
import com.cyvonia.util.crypto.RSAUtil;
import com.cyvonia.util.hardware.HardwareUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * 管理license授权信息
 * <ul>
 * <li>License是通过验证的授权信息。它是一个License类的实例，
 * 由String或byte[]类型的licenseStr转换而来</li>
 * <li>licenseStr是License字符串或字节数组</li>
 * </ul> */
public final class LicenseManager {

	//公钥信息，模数和指数都使用十六进制字符串表示
	private static final String publicKeyModulus =
		"00930AD1801678E8D76902F5E7384168C59EE4E497C66B57EFF57C9A9790C9" +
		"AD4223312734CCC7803781C3449CD430D0C45CF353E7B8FDB1AE194EEAE19D" +
		"7C352505D803EAD9DD2CAFBACF06DB70D0B2671344736B210032FAA69DBB03" +
		"4F9E95685AB9155B556A7E2C7AFD781893FF1D0F8498A2360BBD5FEB5FD6F9" +
		"4D98C84F37";	// 模数，1024位，公开的
	private static final String publicKeyExponent = "010001";                  // 公开指数，公开的
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	/**
	 * Passed to HardwareUtil.getMachineCode, so the machine code is computed for this flag.
	 */
	private static final String EZREPORT_SOFTFLAG = "ezReport";

	//设置当前使用的license信息
	private static String licenseStr;
	/**
	 * Null means the next validateLicense parses and verifies again.
	 */
	private static License licenseObj;

	//当 licenseCnt = 0 时才检查license，大大提高效率
	private static int licenseCnt = 0;
	/**
	 * Gives 255 cached returns between full verifications.
	 */
	private static final int LICENSE_FREQUENCY = 256; //检查license的频率

	//字符串转换的字符集合名称，为空时使用系统默认字符集
	private static String charsetName = "GBK";

	/**
	 * 构造方法（隐藏）
	 */
	private LicenseManager() {
	}

	/**
	 * 设置字符转换集合名称
	 * @param anameValue 字符集合名称，传入null或空字符串时保持原设置不变
	 */
	public static void setCharsetName(String anameValue) {
		if (anameValue != null && anameValue.length() > 0) {
			charsetName = anameValue;
		}
	}

	/**
	 * 将字节数组转换成字符串
	 * @param av 字节数组
	 * @throws LicenseException 异常
	 * @return 字符串
	 */
	public static String decodeString(byte[] av) throws LicenseException {
		if (av == null) return null;
		// A null or empty charset falls back to the platform default.
		if (charsetName == null || charsetName.length() == 0) {
			return new String(av);
		} else {
			try {
				return new String(av, charsetName);
			} catch (UnsupportedEncodingException e) {
				throw new LicenseException(e);
			}
		}
	}

	/**
	 * 将字符串转换成字节数组
	 * @param av 字符串
	 * @throws LicenseException 异常
	 * @return 字节数组
	 */
	public static byte[] encodeString(String av) throws LicenseException {
		if (av == null) return null;
		if (charsetName == null || charsetName.length() == 0) {
			return av.getBytes();
		} else {
			try {
				return av.getBytes(charsetName);
			} catch (UnsupportedEncodingException e) {
				throw new LicenseException(e);
			}
		}
	}

	/**
	 * 设置license字符串
	 * @param av license字符串
	 */
	public static void setLicenseStr(String av) {
		// Only a changed string drops the cache; setting the same text keeps the verified object
		// and the call counter.
		if (!StringUtils.equals(licenseStr, av)) {
			licenseStr = av;
			licenseObj = null;
		}
	}

	/**
	 * 设置license字节数组
	 * @param av license字节数组
	 * @throws LicenseException 异常
	 */
	public static void setLicenseBytes(byte[] av) throws LicenseException {
		String v = decodeString(av);
		setLicenseStr(v);
	}

	/**
	 * 验证当前的license字符串是否正确。
	 * 一般来说，在运行报表设计器和服务器之前，
	 * 应该通过本类的此方法验证用户是否有合法的license授权
	 * @throws LicenseException 异常
	 * @return License授权信息
	 */
	public static License validateLicense() throws LicenseException {
		// The cache is used only when both the string and a verified object exist.
		if (licenseObj != null && licenseStr != null) {

			// The counter wraps modulo 256; when it goes from 255 to 0, the cache is cleared and a
			// full check runs.
			licenseCnt = (licenseCnt + 1) % LICENSE_FREQUENCY;

			if (licenseCnt != 0) return licenseObj;
			else licenseObj = null;
		}

		// If verification throws, licenseObj stays null, so the next call tries again; a null
		// string throws.
		licenseObj = str2License(licenseStr);
		return licenseObj;
	}

	/**
	 * 验证当前的license字符串是否正确。
	 * @param aLicenseStr license字符串
	 * @throws LicenseException 异常
	 * @return License授权信息
	 */
	public static License validateLicense(String aLicenseStr) throws LicenseException {
		setLicenseStr(aLicenseStr);
		return validateLicense();
	}

	/**
	 * 验证当前的license字节数组是否正确。
	 * @param aLicenseBytes license字节数组
	 * @throws LicenseException 异常
	 * @return License授权信息
	 */
	public static License validateLicense(byte[] aLicenseBytes) throws LicenseException {
		setLicenseBytes(aLicenseBytes);
		return validateLicense();
	}

	/**
	 * 测试License，不改变当前系统的license信息
	 * @param aLicenseStr license字符串
	 * @throws LicenseException 异常
	 * @return License授权信息
	 */
	public static License testLicense(String aLicenseStr) throws LicenseException {
		// Reads charsetName but leaves the stored string, cache and counter untouched.
		return str2License(aLicenseStr);
	}

	/**
	 * 测试License，不改变当前系统的license信息
	 * @param aLicenseBytes license字节数组
	 * @throws LicenseException 异常
	 * @return License授权信息
	 */
	public static License testLicense(byte[] aLicenseBytes) throws LicenseException {
		return str2License(decodeString(aLicenseBytes));
	}

	/**
	 * 从软硬件配置生成一个机器码，机器码可以唯一代表这个软硬件对应的配置信息
	 * @throws LicenseException 异常
	 * @return String
	 */
	public static String getMachineCode() throws LicenseException {
		try {
			return HardwareUtil.getMachineCode(EZREPORT_SOFTFLAG);
		} catch (Exception e) {
			throw new LicenseException(e);
		}
	}

	/**
	 * 将str转换为license类实例，失败时抛异常
	 * @param aLicenseStr license字符串
	 * @throws LicenseException 异常
	 * @return License
	 */
	private static License str2License(String aLicenseStr) throws LicenseException {
		if (aLicenseStr == null || aLicenseStr.equals("")) {
			throw new LicenseException("不存在license授权信息！");
		}

		License license = new License();
		String name, value, line;
		String licStr = "";
		String signature = "";
		int iPos;

		byte[] licBytes;
		String licText;
		try {
			// Malformed hex or a decryption IllegalArgumentException is rethrown as
			// LicenseException.
			licBytes = JqLib.hexStringToBytes(aLicenseStr);
			licText = DESUtil.decrypt(DESUtil.transKey(DES_KEY), licBytes);
		} catch (IllegalArgumentException e) {
			throw new LicenseException("license授权信息不正确！", e);
		}

		// StringTokenizer skips empty tokens, so blank lines disappear from the signed text.
		StringTokenizer token = new StringTokenizer(licText, "\n");
		while (token.hasMoreTokens()) {
			line = token.nextToken();
			// Strips a trailing CR, so CRLF and LF files parse the same way.
			if (line != null && line.length() > 0 && line.charAt(line.length() - 1) == '\r') {
				line = line.substring(0, line.length() - 1);
			};
			if (line == null) continue;
			// Splits at the first '=', so a value may itself contain '='. Lines without '=' still
			// join the signed text.
			iPos = line.indexOf("=");
			if (iPos >= 0) {
				name = line.substring(0, iPos);
				value = line.substring(iPos + 1);
			} else {
				licStr += line + "\r\n";
				continue;
			}
			// The signature line is matched without regard to case and is kept out of the digested
			// text.
			if (name.equalsIgnoreCase("signature")) {
				signature = value;
				continue;
			}
			//将其它项目作为签名字符串
			licStr += line + "\r\n";
			if (name.equalsIgnoreCase("serialNumber")) {
				license.serialNumber = value;
			} else if (name.equalsIgnoreCase("licScopes")) {
				license.licScopes = value;
			} else if (name.equalsIgnoreCase("userName")) {
				license.userName = value;
			} else if (name.equalsIgnoreCase("companyName")) {
				license.companyName = value;
			} else if (name.equalsIgnoreCase("verType")) {
				// A non-numeric value leaves the default 0 without error.
				try {license.verType = Integer.valueOf(value);} catch (Exception e) {};
			} else if (name.equalsIgnoreCase("verNumber")) {
				license.verNumber = value;
			} else if (name.equalsIgnoreCase("verDescription")) {
				license.verDescription = value;
			} else if (name.equalsIgnoreCase("functions")) {
				license.functions = value;
			} else if (name.equalsIgnoreCase("userCount")) {
				try {license.userCount = Integer.valueOf(value);} catch (Exception e) {};
			} else if (name.equalsIgnoreCase("connectionCount")) {
				try {license.connectionCount = Integer.valueOf(value);} catch (Exception e) {};
			} else if (name.equalsIgnoreCase("expiresDate")) {
				license.expiresDate = value;
			} else if (name.equalsIgnoreCase("creationDate")) {
				license.creationDate = value;
			} else if (name.equalsIgnoreCase("checkMachineCode")) {
				license.checkMachineCode = value;
			}
		}

		//检查硬件是否正确
		if (license.verType == License.VERSION_FORMAL && !license.checkMachineCode.equalsIgnoreCase("false"))
			licStr += "MachineCode=" + getMachineCode() + "\r\n";
		else
			licStr += "MachineCode=\r\n";

		//计算license除签名以外的文本的sha消息摘要
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseException(e);
		}
		// Encodes with charsetName, so the digest of non-ASCII text depends on that setting.
		sha.update(encodeString(licStr));
		String abstractStr = JqLib.bytesToHexString(sha.digest());

		licBytes = JqLib.hexStringToBytes(signature);
		byte[] abstractBytes = null;
		try {
			//用公钥解密，获得签名
			abstractBytes = RSAUtil.decrypt(RSAUtil.generateRSAPublicKey(
				JqLib.hexStringToBytes(publicKeyModulus),
				JqLib.hexStringToBytes(publicKeyExponent)), licBytes);
		} catch (EncryptException e) {
			throw new LicenseException(e);
		}

		//判断签名是否正确
		if (!abstractStr.equals(JqLib.bytesToHexString(abstractBytes))) {
			throw new LicenseException("license授权信息不正确！");
		}

		// An empty expiresDate means the license does not expire.
		if (!license.expiresDate.equals("")) {
			GregorianCalendar dtnow = new GregorianCalendar();
			GregorianCalendar dtexp = new GregorianCalendar();

			// If the text does not parse, dtexp keeps the current time, the difference is 0 and
			// the check passes.
			safeStrToDate(dtexp, license.expiresDate);
			// Fails only when the expiry day is before today; the expiry day itself still passes.
			if (minusDate(dtexp, dtnow) < 0) {
				throw new LicenseException("license授权已经过期！");
			}
		}

		return license;
	}

	/**
	 * 安全地将字符串转换成日期，转换失败时保持原值
	 * @param aExp 将结果输出
	 * @param aDate 日期字符串
	 */
	private static void safeStrToDate(Calendar aExp, String aDate) {
		try {
			// Uses the default locale's date style in lenient mode, so the accepted text depends
			// on the JVM locale.
			DateFormat DateFormat0 = DateFormat.getDateInstance();
			DateFormat0.setLenient(true);
			aExp.setTime(DateFormat0.parse(aDate));
		} catch (Exception e) {
		}
	}


	/**
	 * 计算日期差，返回d1 - d2之间的天数(跨年需要更多的计算)
	 * @param d1 日期1
	 * @param d2 日期2
	 * @return 返回差
	 */
	private static int minusDate(Calendar d1, Calendar d2) {
		//以d1、d2中较早年份的1月1日为起点，只判断d1和d2
		//相对这个起点的天数
		int iDays1 = 0;
		// Counts each date's days from 1 January of the earlier of the two years. For example,
		// with d2 on day 365 of year Y and d1 on day 2 of year Y+1 (Y having 365 days), the result
		// is 365 + 2 - 0 - 365 = 2.
		int iDays2 = 0;
		int nYear1 = d1.get(Calendar.YEAR);
		int nYear2 = d2.get(Calendar.YEAR);
		int n3 = Math.min(nYear1, nYear2);

		//计算在起点日期与d1所在年之间，经过了多少天
		for (int i = n3; i <= nYear1 - 1; i++) {
			Calendar cd = new GregorianCalendar();
			cd.set(i, 0, 1);
			// getActualMaximum gives 365 or 366 days for year i.
			iDays1 += cd.getActualMaximum(Calendar.DAY_OF_YEAR);
		}

		//计算起点日期与d2之间经过了多少天
		for (int i = n3; i <= nYear2 - 1; i++) {
			Calendar cd = new GregorianCalendar();
			cd.set(i, 0, 1);
			iDays2 += cd.getMaximum(Calendar.DAY_OF_YEAR);
		}

		//d1与d2相差的天数就是起点日期到d1、起点日期到d2经过天数之差
		return iDays1 + d1.get(Calendar.DAY_OF_YEAR) - iDays2 - d2.get(Calendar.DAY_OF_YEAR);
	}

}

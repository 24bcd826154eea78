/*
 * Holds the fields parsed from a verified license, with defaults that stay in place when a field
 * is absent; the package-private constructor lets only engine-package code such as LicenseManager
 * create instances.
 */
package com.cyvonia.ezReport.engine;

/**
 * license授权信息
 */
public final class License {

	/** 许可的版本类型：正式版 */
	public static final int VERSION_FORMAL = 1;
	/** 许可的版本类型：试用版 */
	public static final int VERSION_EVALUATION = 2;
	
	/** 序列号 */
	public String serialNumber = "";
	/** 允许使用的模块范围 */
	public String licScopes = "";
	/** 使用证书的用户名称 */
	public String userName = "";
	/** 使用证书的单位名称 */
	public String companyName = "";
	/** 许可的版本类型.参考VERSION_XXX */
	public int verType = 0;
	/** 许可的版本号 */
	public String verNumber = "";
	/** 许可的版本描述 */
	public String verDescription = "";
	/** 详细可以使用模块的功能，同时还包括版本名称，功能级别等内容 */
	public String functions = "";
	/** 最大用户数量（同时在线的用户数）*/
	public int userCount = 0;
	/** 最大数据库连接数量 */
	public int connectionCount = 0;
	/** 证书到期日期 */
	public String expiresDate = "";
	/** 证书发放日期 */
	public String creationDate = "";
	/** 是否检查硬件 */
	public String checkMachineCode = "true";

	/** 输出测试信息 */
	public String toString() {
		// Writes every field as a "name=value" line ending in CRLF, under a header line.
		StringBuffer tmp = new StringBuffer();
		tmp.append("License:\r\n");
		tmp.append("  serialNumber=" + serialNumber + "\r\n");
		tmp.append("  licScopes=" + licScopes + "\r\n");
		tmp.append("  userName=" + userName + "\r\n");
		tmp.append("  companyName=" + companyName + "\r\n");
		tmp.append("  verType=" + verType + "\r\n");
		tmp.append("  verNumber=" + verNumber + "\r\n");
		tmp.append("  verDescription=" + verDescription + "\r\n");
		tmp.append("  functions=" + functions + "\r\n");
		tmp.append("  userCount=" + userCount + "\r\n");
		tmp.append("  connectionCount=" + connectionCount + "\r\n");
		tmp.append("  expiresDate=" + expiresDate + "\r\n");
		tmp.append("  creationDate=" + creationDate + "\r\n");
		tmp.append("  checkMachineCode=" + checkMachineCode + "\r\n");
		return tmp.toString();
	}

	/**
	 * Package-private, so outside code receives instances only from LicenseManager.
	 */
	License() {
	}

}

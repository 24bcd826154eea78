/*
 * Generates report grids from a Report design, gated by a license held in shared static state. The
 * loadLicense and loadLicenseString overloads store the license text in licenseData and validate
 * it. checkLicense revalidates that text at the start of every generation, so a successful load
 * must come before generateData or generateInputData. Both generate methods route through
 * runGenerate, which drives a ReportFrame through a fixed sequence of steps. main is a
 * command-line driver: it loads a license, registers JDBC data sources from base64-encoded
 * arguments, loads the design file, and writes the resulting grid (or runs a check) to an output
 * file.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataSourceRegister;
import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.io.FileInputStream;

import sun.misc.BASE64Decoder;

/**
 * 表格生成类
 * 提供对报表传输信息的加载，根据报表的设计和传输信息进行报表表格的生成。
 */
public final class ReportGenerator {
	/**
	 * Private constructor; every member is static, so the class is never instantiated.
	 */
	private ReportGenerator() {
	}

	/**License数据，调用loadLicense后才有数值，否则为null*/
	private static String licenseData = null;

	/**
	 * 变量说明：读取授权文件数据,并检查授权的有效性
	 * @param licenseFileName String 授权文件
	 * @return boolean true：授权文件有效 false：授权文件无效
	 * @throws EngineException 读取授权文件错误，或授权文件数据无效
	 */
	public static boolean loadLicense(String licenseFileName) throws
			EngineException {
		// A null or empty name returns false without touching licenseData, so any license loaded
		// earlier stays in effect.
		if (licenseFileName == null || licenseFileName.length() == 0) {
			return false;
		}
		byte[] data = null;
		try {
			FileInputStream fs = new FileInputStream(licenseFileName);
			// Reads the file into a buffer sized from available(), then hands the bytes to
			// loadLicense(byte[]) for decoding.
			data = new byte[fs.available()];
			fs.read(data);
		}
		catch (Exception x) {
			// A read failure clears the stored license, so later generation calls fail in
			// checkLicense rather than using an older license.
			licenseData = null;
			throw new EngineException("授权文件验证失败！", x);
		}
		return loadLicense(data);
	}

	/**
	 * 变量说明：设置授权文件数据,并检查授权的有效性
	 * @param licenseFileName String 授权文件
	 * @param strEncopding 编码类型
	 * @return boolean true：授权文件有效 false：授权文件无效
	 * @throws EngineException 读取授权文件错误，或授权文件数据无效
	 */
	public static boolean loadLicense(String licenseFileName,
									  String strEncopding) throws EngineException {
		// Sets the charset on LicenseManager before delegating, so it is in place when the bytes
		// are decoded.
		LicenseManager.setCharsetName(strEncopding);
		return loadLicense(licenseFileName);
	}

	/**
	 * 变量说明：设置授权信息字节数组,并检查授权的有效性
	 * @param data byte[]
	 * @return boolean true：授权文件有效 false：授权文件无效
	 * @throws EngineException 授权文件数据无效
	 */
	public static boolean loadLicense(byte[] data) throws EngineException {
		try {
			// The decoded string is stored before validation, so it stays set even when validation
			// yields no license and false is returned; only a LicenseException clears it.
			licenseData = LicenseManager.decodeString(data);
			License lic = LicenseManager.validateLicense(licenseData);
			// The license counts as valid only when a License object comes back and its verType is
			// nonzero.
			return lic != null && lic.verType != 0;
		}
		catch (LicenseException x) {
			licenseData = null;
			throw new EngineException("授权数据验证失败！", x);
		}
	}

	/**
	 * 变量说明：设置授权信息字节数组,并检查授权的有效性
	 * @param data byte[]
	 * @param strEncoding String 编码格式
	 * @return boolean true：授权文件有效 false：授权文件无效
	 * @throws EngineException 授权文件数据无效
	 * @see #loadLicense(byte[])
	 */
	public static boolean loadLicense(byte[] data, String strEncoding) throws
			EngineException {
		LicenseManager.setCharsetName(strEncoding);
		return loadLicense(data);
	}

	/**
	 * 变量说明：设置授权文件编码字符串,并检查授权的有效性
	 * @param licenseData String
	 * @return boolean
	 * @throws EngineException 授权文件数据无效
	 * @see #loadLicense(byte[])
	 */
	public static boolean loadLicenseString(String licenseData) throws
			EngineException {
		try {
			// Stores the string exactly as given, with no byte decoding, then validates it the
			// same way as the byte form.
			ReportGenerator.licenseData = licenseData;
			License lic = LicenseManager.validateLicense(ReportGenerator.
					licenseData);
			return lic != null && lic.verType != 0;
		}
		catch (LicenseException x) {
			ReportGenerator.licenseData = null;
			throw new EngineException("授权数据验证失败！", x);
		}
	}

	/**
	 * 变量说明：设置授权文件数据,并检查授权的有效性
	 * @param licenseData String
	 * @param strEncoding String
	 * @return boolean
	 * @throws EngineException 授权文件数据无效
	 * @see #loadLicenseString(String)
	 */
	public static boolean loadLicenseString(String licenseData,
											String strEncoding) throws
			EngineException {
		LicenseManager.setCharsetName(strEncoding);
		return loadLicenseString(licenseData);
	}

	/**
	 * 变量说明：检查授权的有效性，License数据通过loadLicense()等方法设置
	 * @return int 授权类型
	 * @throws EngineException 授权文件无效,无法运行本产品
	 */
	public static int checkLicense() throws EngineException {
		// l starts at 0, so a null License and a verType of 0 both end in the exception below.
		int l = 0;
		try {
			License lic = LicenseManager.validateLicense(licenseData);
			if (lic != null) {
				l = lic.verType;
			}
		}
		catch (LicenseException x) {
			throw new EngineException(x);
		}
		if (l == 0) {
			throw new EngineException("授权信息无效，或者已超出有效期"); //未初始化的license返回0
		}

		// The license type is returned to runGenerate, which uses it to pick a flag for
		// generateResult.
		return l;
	}

	/**
	 * 变量说明：生成报表表格数据对象
	 * @param rpt Report 表格设计对象
	 * @return GridData 报表表格数据对象
	 * @throws Exception
	 */
	public static GridData generateData(Report rpt) throws Exception {
		// No ReportInputInfo is passed, so runGenerate skips input-info collection, and the
		// DataCenter it passes on stays null.
		ResultGridData grid =new ResultGridData(null);//结果表格
		runGenerate(rpt, grid,null, false);
		return grid.getGridData();
	}
	
	/**
	 * 变量说明：生成报表的输入信息对象 
	 * @param rpt Report 表格设计对象
	 * @return ReportInputInfo 表格生成所需要的输入信息对象 
	 * @throws Exception
	 */
	public static ReportInputInfo generateInputData(Report rpt) throws Exception {		
		// Defaults sourceTextOnly to false, so formula information is not built.
		return generateInputData(rpt, false);
	}
	
	/**
	 * 变量说明：生成报表的输入信息对象 
	 * @param rpt Report 表格设计对象
	 * @param sourceTextOnly boolean true：同时构建计算公式信息；false：不构建
	 * @return ReportInputInfo 表格生成所需要的输入信息对象 
	 * @throws Exception
	 */
	public static ReportInputInfo generateInputData(Report rpt,
						boolean sourceTextOnly) throws Exception {
		ReportInputInfo info = new ReportInputInfo();
		// Passes info's own result grid, so the generated table ends up in info.getResultGrid().
		runGenerate(rpt, info.getResultGrid(),info, sourceTextOnly);
		return info;
	}

	/**
	 * Runs the frame steps in a fixed order: license check, beforeGenerate, buildReport, optional
	 * input collection, generateResult, optional formula build, afterGenerate. The frame is
	 * destroyed even when a step throws.
	 */
	private static void runGenerate(Report report, ResultGridData grid,ReportInputInfo info,
							 boolean sourceTextOnly) throws Exception {
		// The license is checked before a frame is built; an invalid license throws
		// EngineException and nothing is generated.
		int licType = checkLicense(); //检查授权许可
		DataCenter dc = null;
		ReportFrame ef = new ReportFrame(report);
		try {
			ef.beforeGenerate(); //初始化

			ef.buildReport(grid);//构建输入表格
			// Input collection runs only when info is given. It must follow buildReport, because
			// it uses the frame's DataCenter and data environment.
			if(info!=null){
				dc=ef.getDataCenter();
				//设置语法扩展对象DataCenter，ReportInputInfo可使用DataCenter对表达式、语法树信息进行管理
				info.setDataCenter(ef.getDataCenter());
				//初始化报表输入环境，初始化Parameters等信息
				info.initialize(report, ef.getDataEnv());
				//收集语法信息
				ef.collectInputInfo(info);
			}
			
			// The last argument is true only when the license type is 2. dc is still null here on
			// the generateData path.
			ef.generateResult(grid,dc, licType == 2); //生成表格，该步骤产生最后表格
			// The formula manager is copied into info only when info exists, so with generateData
			// the built formulas are discarded with the frame.
			if(sourceTextOnly){
				//收集计算公式信息，该信息可从ReportInputInfo中获取
				ef.buildCalculateFormulas(); 
				if(info!=null){
					info.calcFmlManager=ef.calcFmlManager;
				}
			}
			ef.afterGenerate(grid.getGridData()); //反初始化
		}
		finally {
			// Runs on both success and failure, so frame resources are released even when a
			// generation step throws.
			ef.destroy(); //释放资源
		}
	}

	/**
	 * Prints seven JVM system properties to standard output, one per line.
	 */
	static void printOutEnvarioment() {
		System.out.println(System.getProperty("java.version"));
		System.out.println(System.getProperty("java.home"));
		System.out.println(System.getProperty("java.vm.version"));
		System.out.println(System.getProperty("java.vm.name"));
		System.out.println(System.getProperty("java.class.path"));
		System.out.println(System.getProperty("java.library.path"));
		System.out.println(System.getProperty("java.ext.dirs"));
	}


	/**
	 * Arguments: license file, design file, optional output file. From the fourth argument on,
	 * each is a -p/-P parameter string, a test marker, or a base64-encoded data-source definition.
	 */
	public static void main(String[] args) {
		try {
			// Fewer than two arguments prints usage and exits with status 1.
			if ((args == null) || (args.length < 2)) {
				System.out.println("command line arguments needed!");
				System.out.println("First argument: license file name");
				System.out.println("Second argument: report define file name");
				System.out.println("Third argument: output data file name");
				System.out.println("Other arguments: base64 encoded Data Sources");
				System.exit(1);
				return;
			}

			// A license that loads but is not valid is turned into an exception, which the outer
			// catch turns into exit status -1.
			if (!loadLicense(args[0])) {
				throw new EngineException("授权信息无效，或者已超出有效期");
			}

			String reportFile = args[1]; //设计文件全路径名
			String dataFile = (args.length > 2) ? args[2] : null;
			// Default output name: "sales.rpt" becomes "sales.data". When replaceFirst changes
			// nothing, as with "sales.txt", ".data" is appended, giving "sales.txt.data".
			if ((dataFile == null) || (dataFile.length() == 0)) {
				dataFile = reportFile.replaceFirst(".rpt$", ".data");
				if (dataFile.equals(reportFile)) {
					dataFile = reportFile + ".data";
				}
			}

			boolean testCreateInput = false;
			boolean testCheck=false;
			String params = null;
			BASE64Decoder decoder = new BASE64Decoder();
			// A test marker ends the scan with break, so any arguments after it are ignored. A
			// later -p argument replaces an earlier one.
			for (int i = 3; i < args.length; i++) {
				String dataSourceDefine = args[i];

				if (dataSourceDefine != null) {
					if (dataSourceDefine.startsWith("-p") ||
						dataSourceDefine.startsWith("-P")) {
						params = dataSourceDefine.substring(2);
						continue;
					}
					if ("TestGenerateInput".equals(dataSourceDefine)) { //测试输入信息的采集和保存
						testCreateInput = true;
						break;
					}
					if ("TestRunCheck".equals(dataSourceDefine)) { //测试检查公式的正确性
						testCheck = true;
						break;
					}
					try {
						StringList sl = new StringList();
						sl.setText(new String(decoder.decodeBuffer(dataSourceDefine)));
						if (sl.size() >= 6) {
							String strPort=null;
							if (sl.size()>=7) {
								strPort=(String)sl.get(6);  //第7个参数：数据库连接端口
								if (StringUtils.isEmpty(strPort)) {
									strPort=null;
								}
								
							}
							// Kind "0" builds an Oracle thin URL. With host h, no port and
							// database s, it gives jdbc:oracle:thin:@h:1521:s, using the default
							// port.
							if ("0".equals(sl.get(1))) {
								Class.forName("oracle.jdbc.driver.OracleDriver");
								if (strPort==null) {
									strPort="1521";
								}
								
								DataSourceRegister.registerDataSource((String) sl.get(0),
										"jdbc:oracle:thin:@" +
										(String) sl.get(2) + ":" +
										strPort + ":" +
										(String) sl.get(3) +
										"",
										(String) sl.get(4),
										(String) sl.get(5), true);
							}
							else if ("1".equals(sl.get(1))) {
								// Both SQL Server driver class names are loaded. If either class
								// is missing, Class.forName throws and the catch below exits with
								// -1.
								Class.forName(
										"com.microsoft.jdbc.sqlserver.SQLServerDriver");
								Class.forName(
										"com.microsoft.sqlserver.jdbc.SQLServerDriver");
								String strHost=(String) sl.get(2);
								// An instance suffix is dropped from the host, so "srv\inst"
								// becomes "srv", and the URL uses the port instead.
								if (strHost!=null&&strHost.indexOf('\\')!=-1) {
									strHost=strHost.substring(0,strHost.indexOf('\\'));
								}
								if (strPort==null) {
									strPort="1433";
								}
								DataSourceRegister.registerDataSource((String) sl.get(0),
										"jdbc:microsoft:sqlserver://" +
										strHost + ":" +
										strPort + ";DatabaseName=" +
										(String) sl.get(3),
										(String) sl.get(4),
										(String) sl.get(5), true);
							}
							else if ("2".equals(sl.get(1))) {
								Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
								DataSourceRegister.registerDataSource((String) sl.get(0),
										"jdbc:Db2:" + (String) sl.get(3),
										(String) sl.get(4),
										(String) sl.get(5), true);
							}
						}
					}
					catch (Exception ex) {
						// Any failure in one definition, including a bad base64 string, exits the
						// process with -1.
						ex.printStackTrace();
						System.exit(-1);
					}
				} //dataSourceDefine != null
			}

			Report rd=new Report();
			rd.loadFromFile(reportFile); //从设计文件全名中获取设计内容
			if (params != null) {
				// Parameter values are applied after the design is loaded, so they override the
				// values stored in the file.
				rd.getParameters().decodeParameterValues(params);
			}
			// The check marker takes precedence over the input marker; with neither marker, the
			// plain grid is written to dataFile.
			if(testCheck){
				TestRunCheck(rd,dataFile);
			}else if (testCreateInput) { //测试中采用的创建方案
				TestGenerateInput(rd,dataFile);
			}else{
				TestGenerateData(rd,dataFile);
			}

			// Explicit exit with status 0 once the chosen action completes.
			System.exit(0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit( -1);
		}
	}

	/**
	 * Serializes the grid into a memory stream, writes it to the file, then empties the stream
	 * with setSize(0).
	 */
	private static void TestGenerateData(Report rd, String dataFile) throws Exception {
		GridData grid=generateData(rd);
		MemStream ms = new MemStream();

		grid.saveToStream(ms);
		ms.saveToFile(dataFile);
		ms.setSize(0);
	}

	/**
	 * Same output as TestGenerateData, but produced through generateInputData, so input-info
	 * collection also runs.
	 */
	private static void TestGenerateInput(Report rd, String dataFile) throws Exception {
		ReportInputInfo info=generateInputData( rd);
		GridData grid=info.getResultGrid().getGridData();
		MemStream ms = new MemStream();
		grid.saveToStream(ms);
		ms.saveToFile(dataFile);
		ms.setSize(0);
	}

	/**
	 * Receives the output file name from main as the check file.
	 */
	private static void TestRunCheck(Report rd,String checkFile)throws Exception{
		ReportChecker.testCheck(rd,checkFile);
	}
	
}

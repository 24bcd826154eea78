/*
 * Static entry point of the report engine: it loads and checks license data, then drives a
 * ReportFrame through its generate steps to fill a ResultGridData, optionally also building input
 * information and calculation formulas. Every generation path goes through runGenerate, which
 * calls checkLicense first, so a license must have been loaded through a loadLicense variant
 * before any data is produced. resetParamValues sets report parameters from their defaults,
 * evaluating defaults that start with "=" as formulas. main is a command-line test driver that
 * loads a license, registers data sources from Base64 arguments, loads a report file and writes
 * the generated grid data to a file.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataSourceRegister;
import com.cyvonia.ezReport.data.impl.NullDataEnv;
import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Parameters;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.util.MemStream;
import com.cyvonia.util.StringList;
import com.cyvonia.util.StringUtils;

import java.io.FileInputStream;
import java.util.Date;

import java.util.Base64;

public final class ReportGenerator {
  /**
   * Only static members are used; the private constructor keeps the class from being instantiated.
   */
  private ReportGenerator() {
  }

  /**
   * 装入授权信息
   * @param fileName String
   * @return boolean
   */
  public static boolean loadLicense(String fileName) throws EngineException {
    // A null or empty name returns false without touching LicenseManager; any failure opening or
    // reading the file is wrapped in EngineException.
    if (fileName == null || fileName.length() == 0) {
      return false;
    }
    else {
      byte[] buf = null;
      try {
        FileInputStream stream = new FileInputStream(fileName);
        // The buffer is sized by available() and handed as raw bytes to loadLicense(byte[]), which
        // does the decoding and validation.
        buf = new byte[stream.available()];
        stream.read(buf);
      }
      catch (Exception e) {
        throw new EngineException("授权文件验证失败！", e);
      }
      return loadLicense(buf);
    }
  }

  /**
   * Sets the charset on LicenseManager before delegating to the single-argument overload.
   */
  public static boolean loadLicense(String fileName, String charsetName) throws EngineException {
    LicenseManager.setCharsetName(charsetName);
    return loadLicense(fileName);
  }

  /**
   * 装入授权信息
   * @param data byte[]
   * @return boolean
   */
  public static boolean loadLicense(byte[] data) throws EngineException {
    try {
      // The bytes are decoded to a string first, then validated; a non-null license with a
      // non-zero verType counts as success, while a validation failure is rethrown as
      // EngineException rather than returned as false.
      License license = LicenseManager.validateLicense(
          LicenseManager.decodeString(data));
      return license != null && license.verType != 0;
    }
    catch (LicenseException e) {
      throw new EngineException("授权数据验证失败！", e);
    }
  }

  public static boolean loadLicense(byte[] data, String charsetName) throws EngineException {
    LicenseManager.setCharsetName(charsetName);
    return loadLicense(data);
  }

  /**
   * Same check as the byte[] variant but without the decoding step, for license text already held
   * as a string.
   */
  public static boolean loadLicenseString(String strLicense) throws EngineException {
    try {
      License license=LicenseManager.validateLicense(strLicense);
      return license != null && license.verType != 0;
    }
    catch (LicenseException e) {
      throw new EngineException("授权数据验证失败！", e);
    }
  }

  public static boolean loadLicenseString(String strLicense, String charsetName) throws EngineException {
    LicenseManager.setCharsetName(charsetName);
    return loadLicenseString(strLicense);
  }

  /**
   * Validates the currently loaded license and returns its verType; it never returns 0, because
   * both a null license and verType 0 end in an EngineException.
   */
  public static int checkLicense() throws EngineException {
    int verType = 0;
    try {
      License license = LicenseManager.validateLicense();
      if (license != null) {
        verType = license.verType;
      }
    }
    catch (LicenseException e) {
      throw new EngineException(e);
    }
    if (verType == 0) {
      throw new EngineException("授权信息无效，或者已超出有效期");
    }
    return verType;
  }

  /**
   * 根据报表定义对象生成GridData数据
   * @param report Report 报表定义对象
   * @return GridData 生成的GridData数据
   */
  public static GridData generateData(Report report) throws Exception {
    return generateData(report, null);
  }

  /**
   * 根据报表定义对象生成GridData数据
   * @param report Report 报表定义对象
   * @param dataEnv DataEnv 在服务器端可能需要用户使用的DataEnv
   * @return GridData 生成的GridData数据
   */
  public static GridData generateData(Report report, DataEnv dataEnv) throws Exception {
    // No ReportInputInfo is passed, so runGenerate skips input collection and hands a null
    // DataCenter to generateResult; only the filled grid is returned.
    final ResultGridData resultData = new ResultGridData(null);
    runGenerate(report, resultData, null, false, dataEnv);
    return resultData.getGridData();
  }

  public static ReportInputInfo generateInputData(Report report) throws Exception {
    return generateInputData(report, false);
  }

  public static ReportInputInfo generateInputData(Report report,
                                                  boolean calculateFormulas) throws
      Exception {
    // The ResultGridData belongs to the ReportInputInfo, so the grid filled here is read back
    // through inputInfo.getResultGrid(); no DataEnv is supplied.
    ReportInputInfo inputInfo = new ReportInputInfo();
    runGenerate(report, inputInfo.getResultGrid(), inputInfo, calculateFormulas, null);
    return inputInfo;
  }

  private static void runGenerate(final Report report, final ResultGridData resultData,
                                  final ReportInputInfo inputInfo,
                                  final boolean calculateFormulas, DataEnv dataEnv) throws Exception {

    // The license is checked before any ReportFrame exists, so an invalid license throws without
    // creating or destroying a frame; the verType is reused in generateResult below.
    int verType = checkLicense();

    DataCenter dataCenter = null;
    ReportFrame frame = new ReportFrame(report, dataEnv);
    // The frame steps run in a fixed order: beforeGenerate, buildReport, optional input
    // collection, generateResult, optional formula building, afterGenerate; destroy runs in
    // finally even when a step throws.
    try {
      frame.beforeGenerate();
      frame.buildReport(resultData);
      if (inputInfo != null) {
        // The DataCenter is read only after buildReport, and it reaches generateResult only in
        // input mode; otherwise generateResult receives null.
        dataCenter = frame.getDataCenter();
        inputInfo.setDataCenter(frame.getDataCenter());
        inputInfo.initialize(report, frame.getDataEnv());
        frame.collectInputInfo(inputInfo);
      }
      // The boolean argument is true only when the license verType equals 2.
      frame.generateResult(resultData, dataCenter, verType == 2);
      if (calculateFormulas) {
        frame.buildCalculateFormulas();
        if (inputInfo != null) {
          // The formula manager is copied out before finally destroys the frame, so callers can
          // still use it after generation.
          inputInfo.calcFmlManager = frame.calcFmlManager;
        }
      }
      frame.afterGenerate(resultData.getGridData());
    }
    finally {
      frame.destroy();
    }
  }

  /**
   * Prints JVM and path system properties to standard output, one per line; a property the running
   * JVM does not define prints as null.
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

  public static void resetParamValues(Report report) throws Exception {
    FmlProcessor processor = new FmlProcessor();
    // Formulas here are evaluated with NullDataEnv instead of a real data environment and with a
    // fresh FmlVarMngr.
    processor.initialize(NullDataEnv.getInstance(), report, new FmlVarMngr());
    Object obj = null;
    Parameters parameters = report.getParameters();
    Parameter parameter = null;
    // Parameters whose default is null keep their current value, and so does a parameter whose
    // data type matches none of the listed cases.
    for (int j = 0; j < parameters.size(); j++) {
      parameter = parameters.get(j);
      if (!parameter.defaultIsNull()) {
        // A default starting with "=" is a formula: the text after "=" is evaluated and the result
        // formatted back into a string value, so codes 3 and 5 share format code 3 and codes 6 and
        // 5001 share format code 6.
        if (parameter.getDefaultValue().startsWith("=")) {
          obj = processor.evaluate(parameter.getDefaultValue().substring(1));
          switch (parameter.getDataType()) {
            case 1:
              parameter.setValue(DataLib.formatValue(obj, 1, "", 0, false));
              break;
            case 2:
              // The formula result is cast to Date, so a type-2 formula that yields another type
              // throws ClassCastException.
              parameter.setDate((Date) obj);
              break;
            case 3:
            case 5:
              parameter.setValue(DataLib.formatValue(obj, 3, "", 0, false));
              break;
            case 6:
            case 5001:
              parameter.setValue(DataLib.formatValue(obj, 6, "", 0, false));
              break;
          }
        }
        else {
          // Literal defaults go through the typed default getters instead, so here codes 3 and 5
          // are set separately as double and int.
          switch (parameter.getDataType()) {
            case 1:
              parameter.setBoolean(parameter.getDefaultBoolean());
              break;
            case 2:
              parameter.setDate(parameter.getDefaultDate());
              break;
            case 3:
              parameter.setDouble(parameter.getDefaultDouble());
              break;
            case 5:
              parameter.setInt(parameter.getDefaultInt());
              break;
            case 6:
            case 5001:
              parameter.setValue(parameter.getDefaultValue());
              break;
          }
        }
      }
    }
  }

  /**
   * 从命令行运行生成报表并且计算表样表式的测试过程
   * @param args String[]
   */
  public static void main(String[] args) {

    try {
      // At least the license file and report file are required; otherwise usage is printed and the
      // JVM exits with status 1.
      if (args == null || args.length < 2) {
        System.out.println("command line arguments needed!");
        System.out.println("First argument: license file name");
        System.out.println("Second argument: report define file name");
        System.out.println("Third argument: output data file name");
        System.out.println("Other arguments: base64 encoded Data Sources");
        System.exit(1);
        return;
      }

      if (!loadLicense(args[0])) {
        throw new EngineException("授权信息无效，或者已超出有效期");
      }

      String rptFileName = args[1];
      String dataFileName = args.length > 2 ? args[2] : null;
      // Without an output name the report name is reused: "sales.rpt" becomes "sales.data" through
      // the regex, and a name the regex leaves unchanged, such as "sales.xml", gets ".data"
      // appended, giving "sales.xml.data".
      if (dataFileName == null || dataFileName.length() == 0) {
        dataFileName = rptFileName.replaceFirst(".rpt$", ".data");
        if (dataFileName.equals(rptFileName)) {
          dataFileName = rptFileName + ".data";
        }
      }
      boolean testGenerateInput = false;
      boolean testRunCheck = false;
      String valueString = null;

      Report report = null;
      Base64.Decoder decoder = Base64.getMimeDecoder();
      // Extra arguments start at index 3; a "-p" or "-P" prefix carries parameter values, a later
      // one replacing an earlier one, and the words TestGenerateInput or TestRunCheck set their
      // flag by assignment inside the condition and stop the loop, so any arguments after them are
      // ignored.
      for (int j = 3; j < args.length; j++) {
        String arg = args[j];
        if (arg == null) {
          continue;
        }
        else if (arg.startsWith("-p") || arg.startsWith("-P")) {
          valueString = arg.substring(2);
          continue;
        }
        else if (testGenerateInput = "TestGenerateInput".equals(arg)) {
          break;
        }
        else if (testRunCheck = "TestRunCheck".equals(arg)) {
          break;
        }
        try {
          StringList stringList = new StringList();
          // Any other argument is MIME Base64 text decoded with the platform default charset into
          // a StringList; fewer than six entries skips it. Entry 0 is the registered name, entry 1
          // the type code, entries 2 and 3 feed the URL, entries 4 and 5 are the next two
          // registerDataSource arguments, and a non-empty entry 6 overrides the port.
          stringList.setText(new String(decoder.decode(arg)));
          if (stringList.size() < 6) {
            continue;
          }
          String portNumber = null;
          if (stringList.size() >= 7) {
            portNumber=stringList.get(6);
            if(StringUtils.isEmpty(portNumber)){
              portNumber=null;
            }
          }
          // Type code 2 builds a jdbc:oracle:thin URL from host, port and entry 3 joined by
          // colons, e.g. host db1, no port entry and entry 3 ORCL give
          // jdbc:oracle:thin:@db1:1521:ORCL.
          if ("2".equals(stringList.get(1))) {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            if (portNumber == null) {
              portNumber = "1521";
            }
            DataSourceRegister.registerDataSource(stringList.get(0),
                                                  new StringBuffer().append(
                "jdbc:oracle:thin:@").append(stringList.get(2))
                                                  .append(":")
                                                  .append(portNumber)
                                                  .append(":")
                                                  .append(stringList.get(3))
                                                  .append("").toString(),
                                                  stringList.get(4),
                                                  stringList.get(5), true);
          }
          else if ("1".equals(stringList.get(1)) || "4".equals(stringList.get(1))) {
              Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
              Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
              String ip = stringList.get(2);
            // Everything from the first backslash on is dropped from the host, so "db1\inst"
            // becomes "db1" before the port, 1433 by default, is appended.
            if(ip!=null&&ip.indexOf('\\')!=-1){
              ip=ip.substring(0,ip.indexOf('\\'));
            }
              if (portNumber == null) {
                portNumber = "1433";
              }
              DataSourceRegister.registerDataSource(stringList.get(0),
                  new StringBuffer().append("jdbc:microsoft:sqlserver://")
                                                  .append(ip)
                                                  .append(":")
                                                  .append(portNumber)
                                                  .append(";DatabaseName=")
                                                  .append(stringList.get(3))
                                                  .toString(),
                                                  stringList.get(4),
                                                  stringList.get(5), true);
          }
          else if ("3".equals(stringList.get(1)) || "5".equals(stringList.get(1))) {
              // Codes 3 and 5 use only entry 3 in the URL; the host and port entries are not read.
              // Type codes not matched by any branch register nothing.
              Class.forName("COM.ibm.db2.jdbc.net.DB2Driver");
              DataSourceRegister.registerDataSource(stringList.get(0),
                                                  new StringBuffer().append(
                  "jdbc:db2:").append(stringList.get(3)).toString(),
                                                  stringList.get(4),
                                                  stringList.get(5), true);
          }
        }
        catch (Exception e) {
          // A failing driver load or registration prints the trace and ends the JVM with status -1
          // instead of moving on to the next argument.
          e.printStackTrace();
          System.exit( -1);
        }
      }

      // The report is loaded only after all data sources are registered, and parameter values are
      // decoded after loading so they apply to the loaded parameters.
      report = new Report();
      report.loadFromFile(rptFileName);

      if (valueString != null) {
        report.getParameters().decodeParameterValues(valueString);
      }

      // At most one flag can be true, since the loop stops at the first mode word; with neither
      // set, plain grid data is generated.
      if (testRunCheck) {
        TestRunCheck(report, dataFileName);
      }
      else if (testGenerateInput) {
        TestGenerateInput(report, dataFileName);
      }
      else {
        TestGenerateData(report, dataFileName);
      }

      System.exit(0);
    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit( -1);
    }
  }

  private static void TestGenerateData(Report report, String dataFileName) throws
      Exception {
    // The grid is serialized into a memory stream, written to the output file, and the stream size
    // is then reset to 0.
    GridData gridData = generateData(report);
    MemStream memStream = new MemStream();
    gridData.saveToStream(memStream);
    memStream.saveToFile(dataFileName);
    memStream.setSize(0);
  }

  private static void TestGenerateInput(Report report, String dataFileName) throws
      Exception {
    // Uses generateInputData without formula calculation and saves only its result grid, in the
    // same format as TestGenerateData.
    ReportInputInfo inputInfo = generateInputData(report);
    GridData gridData = inputInfo.getResultGrid().getGridData();
    MemStream memStream = new MemStream();
    gridData.saveToStream(memStream);
    memStream.saveToFile(dataFileName);
    memStream.setSize(0);
  }

  private static void TestRunCheck(Report report, String dataFileName) throws
      Exception {
    ReportChecker.testCheck(report, dataFileName);
  }
}

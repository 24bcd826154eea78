package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.data.impl.DataEnvImpl;
import com.cyvonia.ezReport.data.impl.PoolConnection;
import com.cyvonia.ezReport.data.impl.ResultSetInputDataSet;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.GridData;
import com.cyvonia.sql.InputDataSet;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Test helper: runs a report the way ReportGenerator.runGenerate does after checkLicense(), over a
 * JDBC URL whose connections the test hands in, made as allocConnection makes them.
 */
public final class FrameRunner {
  private FrameRunner() {
  }

  /** An initialized data environment whose data sets read from url. */
  public static DataEnv dataEnv(Report report, final String url) throws DataException {
    DataEnvImpl env = new DataEnvImpl() {
      protected InputDataSet createDBDataSet(DataSetDef def) throws DataException {
        try {
          return new ResultSetInputDataSet(new PoolConnection(DriverManager.getConnection(url)), report, def);
        } catch (SQLException e) {
          throw new DataException(e);
        }
      }
    };
    env.initialize(report);
    return env;
  }

  /** The steps of runGenerate after the licence check, for a plain (non-input) generation. */
  public static GridData generate(Report report, DataEnv env) throws Exception {
    ResultGridData result = new ResultGridData(null);
    ReportFrame frame = new ReportFrame(report, env);
    try {
      frame.beforeGenerate();
      frame.buildReport(result);
      frame.generateResult(result, null, false);
      frame.afterGenerate(result.getGridData());
    } finally {
      frame.destroy();
    }
    return result.getGridData();
  }

  public static GridData generate(Report report, String url) throws Exception {
    return generate(report, dataEnv(report, url));
  }
}

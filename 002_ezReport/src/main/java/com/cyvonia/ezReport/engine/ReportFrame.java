/*
 * Turns a Report definition into a frame of engine cells and uses them to fill a ResultGridData.
 * buildReport must run first: it copies the template grid, substitutes report variables, and
 * creates the data environment and formula processor manager. It then creates Statistic and
 * Classify cells, links parents and children, parses formulas and condition styles, validates
 * them, and sorts the cells into execution order. generateData then runs every cell over each data
 * source a SourceOptimizer picks, and fillResultData expands Classify cells into the grid. Check
 * and calculate formulas are built separately and run in groups that share column and row scopes.
 */
package com.cyvonia.ezReport.engine;

import com.cyvonia.ezReport.data.DataEnv;
import com.cyvonia.ezReport.data.DataEnvFactory;
import com.cyvonia.ezReport.data.DataException;
import com.cyvonia.ezReport.input.DataCenter;
import com.cyvonia.ezReport.input.DatasetBuffer;
import com.cyvonia.ezReport.input.InputException;
import com.cyvonia.ezReport.input.RecordBuffer;
import com.cyvonia.ezReport.input.ReportInputInfo;
import com.cyvonia.ezReport.input.ResultGridData;
import com.cyvonia.ezReport.report.Cell;
import com.cyvonia.ezReport.report.CellConditionStyles;
import com.cyvonia.ezReport.report.CellRange;
import com.cyvonia.ezReport.report.ConditionStyle;
import com.cyvonia.ezReport.report.ConditionStyleGroup;
import com.cyvonia.ezReport.report.DataSetDef;
import com.cyvonia.ezReport.report.EventScript;
import com.cyvonia.ezReport.report.Parameter;
import com.cyvonia.ezReport.report.Report;
import com.cyvonia.grid.CellField;
import com.cyvonia.grid.GridCell;
import com.cyvonia.grid.GridData;
import com.cyvonia.script.Script;
import com.cyvonia.script.ScriptException;
import com.cyvonia.script.ScriptManager;
import com.cyvonia.sql.InputDataSet;
import com.cyvonia.util.IntList;
import com.cyvonia.util.IntValue;
import com.cyvonia.util.JqLib;
import com.cyvonia.util.ObjectMatrix;
import com.cyvonia.util.SortList;
import com.cyvonia.util.StrValue;
import com.cyvonia.util.StringList;

import java.util.ArrayList;
import java.util.List;

/**
 * destroy nulls cellList and cellMatrix, so it must be the last call made on an instance.
 */
public class ReportFrame {
   private Report report;
   private DataEnv dataEnv;
   private FmlProcessorManager fmlProcManager;
   /**
    * Holds every engine cell, including the ".stat" companion of each Classify and any ".script"
    * companions; null until buildReport, and in execution order once sortCellsByExecOrder has run.
    */
   private ArrayList cellList = null;
   /**
    * Sized to the result grid; holds only the primary Statistic or Classify at its defining
    * position, because companion cells are added to cellList but never placed here.
    */
   private ObjectMatrix cellMatrix = new ObjectMatrix();
   private StringList cellCalcFormulas = new StringList();
   private static final boolean debug = true;
   
   public ReportFrame(Report report) {
      this(report, null);
   }
   
   /**
    * A null dataEnv is created later by createDataEnv; condition styles are taken from the report
    * here and are used by createCells and buildConditionalStyles.
    */
   public ReportFrame(Report report, DataEnv dataEnv) {
      this.report = report;
      this.cellConditionStyles = report.getCellCondStyles();
      this.dataEnv = dataEnv;
   }
   
   public int getColCount() {
      return this.cellMatrix.getColCount();
   }

   public int getRowCount() {
      return this.cellMatrix.getRowCount();
   }

   /**
    * Returns null both outside the matrix bounds (for example col -1 or col == getColCount()) and
    * at positions that have no engine cell.
    */
   public CellBase getCell(int col, int row) {
      if ((col >= 0) && (col < this.cellMatrix.getColCount()) && (row >= 0) && (row < this.cellMatrix.getRowCount()))
         return (CellBase)this.cellMatrix.get(col, row);
      else
         return null;
   }

   public Report getReport() {
      return this.report;
   }
   
   /**
    * Creates and initializes an environment only when none exists; an environment passed to the
    * constructor is used as given, without an initialize call here.
    */
   private void createDataEnv() throws DataException {
       if (this.dataEnv == null) {
          this.dataEnv = DataEnvFactory.createDataEnv();
          this.dataEnv.initialize(this.report);
       }
   }
   
   public DataEnv getDataEnv() throws DataException {
       createDataEnv();
       return this.dataEnv;
   }
   
   private DataCenter dataCenter = null;
   private CellConditionStyles cellConditionStyles;
   
   /**
    * Built once and reused; getDataEnv may create the data environment as a side effect.
    */
   public DataCenter getDataCenter() throws DataException, InputException {
       if (this.dataCenter == null) {
          this.dataCenter = new DataCenter();
          this.dataCenter.initialize(this.report, this.getDataEnv());
       }
       return this.dataCenter;
   }
   
   /**
    * The order of steps matters: parents are found through the cellMatrix that createCells fills,
    * children are built from those parents, parsing needs the manager assigned in parseCells, and
    * the sort reads readItems and parentItems, so it comes last.
    */
   public void buildReport(ResultGridData resultGridData) throws Exception {
      // Later steps write cleared cells, replaced variables and output kinds into this grid
      // object.
      resultGridData.setGridData(this.report.getGrid().makeCopy());
      // Also rewrites the Report's own cell expressions in place, so later uses of the same Report
      // see the substituted text.
      ReportFrame.replaceReportVarribles(this.report, resultGridData);
      this.createDataEnv();
      this.fmlProcManager = new FmlProcessorManager(this.report);
      this.fmlProcManager.initialize(this.dataEnv, this);
      this.createCells(this.report, resultGridData);
      this.buildCellsParents(resultGridData);
      this.buildCellsChildren();
      this.parseCells(this.fmlProcManager);
      this.parseCalcFormulas(this.fmlProcManager);
      this.buildConditionalStyles(this.fmlProcManager);
      this.checkFormulaScope();
      this.checkForParallelChildren();
      this.sortCellsByExecOrder(this.cellList);
   }
   
   /**
    * Builds one engine cell per report cell of a known type and fills cellMatrix and cellList; the
    * final loop marks grid positions that have no engine cell.
    */
   private void createCells(Report report, ResultGridData gridData) {
      int i;

      this.cellList = new ArrayList(report.getCells().size() + 10);
      this.cellMatrix.reset(gridData.getColCount(), gridData.getRowCount());

      for (i = 0; i < report.getCells().size(); ++i) {
         Cell cell = report.getCells().get(i);

         // Clears the template text in every position of the cell's expanded field; for example,
         // left=2, right=3, top=bottom=5 clears (2,5) and (3,5).
         CellField field = gridData.expandCell(cell.getCol(), cell.getRow());
         for (int tempCol = field.left; tempCol <= field.right; ++tempCol)
            for (int tempRow = field.top; tempRow <= field.bottom; ++tempRow)
               gridData.setCellData(tempCol, tempRow, null);

         CellBase createdCell = null;
         // Type 0 becomes a Statistic, and types 1 and 2 become a Classify; any other type yields
         // null, so that cell gets no matrix entry and no list entry.
         switch (cell.getCellType()) {
         case 0:
            createdCell = new Statistic(cell);
            break;
         case 1:
         case 2:
            createdCell = new Classify(cell);
         }
         if (createdCell != null) {
            this.cellMatrix.set(cell.getCol(), cell.getRow(), createdCell);
            this.cellList.add(createdCell);

            // A measure parameter scales the cell only when it names an existing non-null
            // parameter of data type 3 (double) or 5 (int, widened to Double); other types leave
            // the rate unset.
            String measurePara = cell.getMeasurePara();
            if ((measurePara != null) && (measurePara.length() > 0)) {
               Parameter parameter = report.getParameters().find(measurePara);
               if ((parameter != null) && (!parameter.isNull())) {
                  switch (parameter.getDataType()) {
                  case 3:
                     double dValue = parameter.getDouble();
                     createdCell.setMeasureRate(new Double(dValue));
                     break;
                  case 5:
                     int iValue = parameter.getInt();
                     createdCell.setMeasureRate(new Double(iValue));
                  }
               }
            }

            GridCell gridCell = gridData.getCell(cell.getCol(), cell.getRow());

            // A Classify gets a companion Statistic that shares its measure rate and condition
            // style; it goes into cellList right after the Classify but stays out of cellMatrix.
            if (createdCell instanceof Classify) {
               Statistic statCell = new Statistic(cell);
               statCell.setName(statCell.getName() + ".stat");
               statCell.setMeasureRate(createdCell.getMeasureRate());
               this.cellList.add(statCell);
               ((Classify)createdCell).correspondingStatistic = statCell;
               ConditionStyleGroup styleGroup = this.cellConditionStyles.findStyleGroup(cell.getCol(), cell
                     .getRow());
               statCell.setConditionStyle(styleGroup);
               // The decimal count comes from the grid cell's data flag, cast to byte, and is set
               // only when the grid data type is 2 or 3.
               if ((gridCell.getDataType() == 2) || (gridCell.getDataType() == 3))
                  statCell.setDecimal((byte)gridCell.getDataFlag());
            } else {
               ConditionStyleGroup styleGroup = this.cellConditionStyles.findStyleGroup(cell.getCol(), cell
                     .getRow());
               ((CellValue)createdCell).setConditionStyle(styleGroup);
               if ((gridCell.getDataType() == 2) || (gridCell.getDataType() == 3))
                  createdCell.setDecimal((byte)gridCell.getDataFlag());
            }
            // A non-empty cell script adds a ".script" companion to cellList that is linked
            // through cellScriptObject; like the stat companion, it is not in cellMatrix.
            if (!JqLib.isEmpty(cell.getCellScript())) {
               CellScript cellScript = new CellScript(cell);
               cellScript.setName(cellScript.getName() + ".script");
               this.cellList.add(cellScript);
               if ((gridCell.getDataType() == 2) || (gridCell.getDataType() == 3))
                  cellScript.setDecimal((byte)gridCell.getDataFlag());
               createdCell.cellScriptObject = cellScript;
            }
         }
      }
      // Row 0 and column 0 are skipped; positions with output kind 0 that hold no engine cell are
      // switched to output kind 2.
      for (int col = 1; col < gridData.getColCount(); ++col)
         for (i = 1; i < gridData.getRowCount(); ++i) {
            GridCell gridCell = gridData.getCell(col, i);
            if ((gridCell.getOutputKind() == 0) && (getCell(col, i) == null)) {
               gridCell.setOutputKind(2);
               gridData.setCell(col, i, gridCell);
            }
         }
   }
   
   /**
    * Every cell receives the manager in a separate pass before any cell is parsed.
    */
   protected void parseCells(FmlProcessorManager fmlProcessorManager) throws Exception {
      int i;
      for (i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).fmlProcessorManager = fmlProcessorManager;
      for (i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).parseCell();
   }

   protected void parseCalcFormulas(FmlProcessorManager manager) throws Exception {
   }
   
   /**
    * For each Classify, every matrix cell inside its range gets that Classify as a parent, and the
    * Classify must itself lie in its range, otherwise its stat companion gets no parent and an
    * error is thrown.
    */
   private void buildCellsParents(ResultGridData gridData) throws EngineException {
      for (int i = 0; i < this.cellList.size(); ++i) {
         CellBase cell = (CellBase)this.cellList.get(i);

         if (cell.isClassify()) {
            CellField classifyField = gridData.expandCell(cell.getCol(), cell.getRow());

            boolean selfFound = false;
            for (int col = cell.getRange().left; col <= cell.getRange().right; ++col) {
               for (int row = cell.getRange().top; row <= cell.getRange().bottom; ++row) {
                  CellBase curCell = (CellBase)this.cellMatrix.get(col, row);
                  if (curCell == cell) {
                     selfFound = true;
                     ((Classify)curCell).correspondingStatistic.addParent(cell);
                  } else if (curCell != null) {
                     // A column-list Classify cannot merge when another cell shares the rows of
                     // its own expanded field; a row-list Classify cannot merge when another cell
                     // shares its columns.
                     if ((cell.isColList()) && (row >= classifyField.top) && (row <= classifyField.bottom))
                        ((Classify)cell).setCanMerge(false);
                     if ((cell.isRowList()) && (col >= classifyField.left) && (col <= classifyField.right))
                        ((Classify)cell).setCanMerge(false);
                     // If curCell is already a parent of this Classify, the two ranges contain
                     // each other, and the message reports that floating areas cannot contain each
                     // other.
                     if (cell.parentItems.indexOf(curCell) >= 0)
                        throw new EngineException("浮动区域不能相互包含：" + cell.getName() + "-" + curCell.getName());
                     curCell.addParent(cell);
                  }
                  // Script companions of cells in the range, including the Classify's own, get the
                  // Classify as a parent too.
                  if ((curCell != null) && (curCell.cellScriptObject != null))
                     curCell.cellScriptObject.addParent(cell);
               }
            }
            if (!selfFound)
               throw new EngineException("浮动区域没有包含分类指标：" + cell.getName());
         }
      }
      // Sorting waits until all parents are added, because one cell can be reached from several
      // Classify ranges.
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).sortParents();
   }

   private void buildCellsChildren() throws EngineException {
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).buildChildren();
   }
   
   /**
    * Compiles each condition-style formula with one processor, which is released in finally even
    * when compilation throws.
    */
   private void buildConditionalStyles(FmlProcessorManager fmlProcessorManager) throws FmlException {
      FmlProcessor fmlProcessor = fmlProcessorManager.allocProcessor("样式条件");
      fmlProcessor.setCurrentValue(null, 3);
      try {
         for (int i = 0; i < this.cellConditionStyles.getStyleGroupCount(); ++i) {
            ConditionStyleGroup styleGroup = this.cellConditionStyles.getStyleGroup(i);
            for (int j = 0; j < styleGroup.size(); ++j) {
               ConditionStyle condStyle = styleGroup.getStyle(j);
               if (condStyle.getFormula() != null) {
                  condStyle.niporlan = fmlProcessor.buildCondition(condStyle.getFormula());
                  // A non-null data source name after building means the formula reached a
                  // dataset; the message says conditions may reference only report parameters and
                  // in-report cells.
                  if (fmlProcessor.getDataSourceName() != null)
                     throw new FmlException("单元格样式条件【" + condStyle.getFormula() + "】错误，只能引用报表参数和表内单元格");
                  if (condStyle.niporlan != null) {
                     // The read items are copied into a list owned by the style, so they stay
                     // available after the processor is released.
                     condStyle.readItems = new ArrayList(fmlProcessor.getReadItems().size());
                     condStyle.readItems.addAll(fmlProcessor.getReadItems());
                  }
               }
            }
         }
      } finally {
         fmlProcessorManager.releaseProcessor(fmlProcessor);
      }
   }
   
   private void checkFormulaScope() throws EngineException {
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).checkFormulaScope();
   }
   
   /**
    * Top-level column-list cells are checked together with false, top-level row-list cells with
    * true, and then each Classify checks its own children.
    */
   private void checkForParallelChildren() throws EngineException {
      ArrayList classifyCells = new ArrayList();

      for (int i = 0; i < this.cellList.size(); ++i) {
         CellBase classifyCell = (CellBase)this.cellList.get(i);
         if ((classifyCell.isColList()) && (classifyCell.parentItems.size() == 0))
            classifyCells.add(classifyCell);
      }
      Classify.checkForParallelChildren(classifyCells, false);
      classifyCells.clear();

      for (int i = 0; i < this.cellList.size(); ++i) {
         CellBase classifyCell = (CellBase)this.cellList.get(i);
         if ((classifyCell.isRowList()) && (classifyCell.parentItems.size() == 0))
            classifyCells.add(classifyCell);
      }
      Classify.checkForParallelChildren(classifyCells, true);
      for (int i = 0; i < this.cellList.size(); ++i) {
         CellBase classifyCell = (CellBase)this.cellList.get(i);
         if (classifyCell.isClassify())
            ((Classify)classifyCell).checkForParallelChildren();
      }
   }
   
   /**
    * Needs buildReport first, because it reads cellList; the two entries of getFieldInfo and the
    * binding key are recorded at the cell's grid position.
    */
   public void collectInputInfo(ReportInputInfo inputInfo) throws Exception {
      inputInfo.getDataCenter().initialize(this.report, this.dataEnv);

      for (int i = 0; i < this.cellList.size(); ++i) {
         CellBase curCell = (CellBase)this.cellList.get(i);
         if (curCell instanceof Statistic) {
            String[] fieldInfo = ((Statistic)curCell).getFieldInfo();
            if (fieldInfo != null) {
               inputInfo.setCellField(curCell.getCol(), curCell.getRow(), fieldInfo[0], fieldInfo[1]);
               inputInfo.setBindingKey(curCell.getCol(), curCell.getRow(), ((Statistic)curCell)
                     .getBindingKey(inputInfo.getDataCenter()));
            }
         }
      }
   }
   
   /**
    * Uses no DataCenter, so no dataset is loaded into one and no current record key is set during
    * generation.
    */
   public void generateResult(ResultGridData resultGridData, boolean viewMode) throws Exception {
      this.generateResult(resultGridData, null, viewMode);
   }
   
   /**
    * Set when view mode hits the record cap in generateData; cleared only by clearDataContents and
    * read by appendEvaluationInfo.
    */
   private boolean evaluationLose = false;

   public void generateResult(ResultGridData resultGridData, DataCenter dataCenter, boolean viewMode)
         throws Exception {
      generateData(dataCenter, viewMode);
      showResultData(resultGridData, viewMode);
   }

   /**
    * The notice row is added only in view mode, after the data is filled; setGridExtData runs
    * last.
    */
   public void showResultData(ResultGridData resultGridData, boolean viewMode) throws Exception {
      fillResultData(resultGridData);
      if (viewMode)
         appendEvaluationInfo(resultGridData);
      resultGridData.setGridExtData();
   }
   
   /**
    * When true, generateData reads records from this frame's data center buffers instead of
    * querying the DataEnv.
    */
   private boolean loadFromDataCenter = false;

   public boolean isLoadFromDataCenter() {
      return this.loadFromDataCenter;
   }

   public void setLoadFromDataCenter(boolean loadFromDataCenter) {
      this.loadFromDataCenter = loadFromDataCenter;
   }
   /**
    * Each pass asks every cell which source it still needs, runs all cells over the source the
    * optimizer picks, and stops when no cell reports one; cells must stop requesting a source
    * after afterExecute, or the loop never ends.
    */
   protected void generateData(DataCenter dataCenter, boolean viewMode) throws Exception {
      SourceOptimizer sourceOptimizer = new SourceOptimizer();
      while (true) {
         sourceOptimizer.reset();
         for (int i = 0; i < this.cellList.size(); ++i)
            ((CellBase)this.cellList.get(i)).queryExecInfo(sourceOptimizer);

         if (!sourceOptimizer.hasSource())
            break;
         String dataSource = sourceOptimizer.getOptimizedSource();
         for (int i = 0; i < this.cellList.size(); ++i)
            ((CellBase)this.cellList.get(i)).setExecInfo(dataSource);

         int row = 0;
         for (int i = 0; i < this.cellList.size(); ++i) {
              ((CellBase)this.cellList.get(i)).beforeExecute();
         }
         // An empty source name means no records to read, so each cell executes once, with row 1.
         if ((dataSource == null) || (dataSource.length() == 0)) {
            row = 1;

            for (int i = 0; i < this.cellList.size(); ++i) {
               ((CellBase)this.cellList.get(i)).execute(row);
            }

         } else if (this.loadFromDataCenter) {
            // The row passed to cells is the buffer index plus one, and deleted records still take
            // an index; if record 1 is deleted, rows 1 and 3 run.
            DatasetBuffer buffer = this.dataCenter.findDataset(dataSource);
            for (int i = 0; i < buffer.size(); ++i) {
               RecordBuffer curRecord = buffer.getRecord(i);
               if (curRecord.getIsDeleted()) continue; // deleted input rows are not shown or checked

               if (dataCenter != null)
                  this.fmlProcManager.setCurrentKey(curRecord.getOldKey());
               // In view mode the scan stops at index 1000, which also counts deleted records, so
               // at most 1000 records execute.
               if (viewMode && i >= 1000) {
                  this.evaluationLose = true;
                  break;
               }
               buffer.setCurrentRecord(i);
               for (int j = 0; j < this.cellList.size(); ++j)
                  ((CellBase)this.cellList.get(j)).execute(i + 1);
            }
            // Clears the buffer's current record once the scan ends.
            buffer.setCurrentRecord(null);
         } else {
            // The DataCenter, when given, first receives the dataset's data, and each record's key
            // is set on the manager before the cells execute.
            DataSetDef dataset = this.report.getDataSetDefs().find(dataSource);
            InputDataSet curDataSet = this.dataEnv.getDataSet(dataSource);
            try {
               if (dataCenter != null)
                  dataCenter.loadDatasetData(dataset, curDataSet);

               row = 0;
               curDataSet.first();
               while (curDataSet.next()) {
                  if (dataCenter != null) {
                     this.fmlProcManager.setCurrentKey(dataCenter.extractRecordKey(dataSource, curDataSet));
                  }
                  ++row;
                  // In view mode only rows 1 to 999 execute; the remaining records are still read
                  // but only set the flag.
                  if ((!viewMode) || (row < 1000)) {
                     for (int j = 0; j < this.cellList.size(); ++j)
                        ((CellBase)this.cellList.get(j)).execute(row);
                  }else {
                     this.evaluationLose = true;
                  }
               }
            } finally {
               // The dataset is closed even when a cell's execute throws.
               curDataSet.close();
            }
         }
         for (int i = 0; i < this.cellList.size(); ++i)
            ((CellBase)this.cellList.get(i)).afterExecute();
      }
      // Runs once, after the last pass.
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).checkIfFinished();
   }
   
   /**
    * Starts with identity old row and column numbers, then inserts each top-level Classify's
    * expansion and shifts the other cells before showing data from top-level cells.
    */
   protected void fillResultData(ResultGridData resultGridData) throws FmlException {
      int i;
      for (i = 0; i < resultGridData.getColCount(); ++i)
         resultGridData.setOldColNum(i, i);
      for (i = 0; i < resultGridData.getRowCount(); ++i)
         resultGridData.setOldRowNum(i, i);

      IntValue colInsertPos = new IntValue();
      IntValue rowInsertPos = new IntValue();

      for (i = 0; i < this.cellList.size(); ++i) {
         CellBase cell = (CellBase)this.cellList.get(i);
         if (!cell.isClassify())
            ((Statistic)cell).initLocInfo();
      }
      for (i = 0; i < this.cellList.size(); ++i) {
         CellBase cell = (CellBase)this.cellList.get(i);
         if ((cell.isClassify()) && (cell.parentItems.size() == 0)) {
            ((Classify)cell).initLocInfo();
            ((Classify)cell).insertToGridData(resultGridData, colInsertPos, rowInsertPos);
            // Cells after the range are shifted; for example, a range with right=4 that inserted 3
            // columns gives notifyColInsert(5, 3).
            notifyColInsert(cell.getRange().right + 1, colInsertPos.value);
            notifyRowInsert(cell.getRange().bottom + 1, rowInsertPos.value);
            // The delta is how far the Classify itself moved because of earlier insertions, so the
            // range is located in its current grid position.
            mergeFixedCells(resultGridData, cell.getRange(), cell.newColNum - cell.getCol(), cell
                  .newRowNum
                  - cell.getRow(), colInsertPos.value, rowInsertPos.value);
         }
      }
      for (i = 0; i < this.cellList.size(); ++i) {
         CellBase cell = (CellBase)this.cellList.get(i);
         if (cell.parentItems.size() == 0)
            cell.showResultData(resultGridData);
      }
   }
   
   /**
    * Widens merged header areas above the range (or left of it, for rows) to cover inserted
    * columns or rows; a merge is handled only from its top row (or left column), so it is widened
    * once.
    */
   private void mergeFixedCells(ResultGridData resultGridData, CellRange range, int deltaCol, int deltaRow,
         int colInsertCount, int rowInsertCount) {
      // For example, range 2..3, no shift, 2 columns inserted: a header merged over 2..3 becomes
      // 2..5, and one merged over 2..4 ends inside the inserted block, so it is extended to 5.
      if (colInsertCount > 0)
         for (int tempRow = 1; tempRow < range.top; ++tempRow) {
            CellField mergeField = resultGridData.expandCell(deltaCol + range.left, tempRow);
            if (mergeField.top >= tempRow)
               if (mergeField.right == deltaCol + range.right) {
                  resultGridData.mergeCells(mergeField.left, mergeField.top, mergeField.right
                        + colInsertCount, mergeField.bottom);
               } else if ((mergeField.right > deltaCol + range.right)
                     && (mergeField.right < deltaCol + range.right + colInsertCount))
                  resultGridData.mergeCells(mergeField.left, mergeField.top, deltaCol + range.right
                        + colInsertCount, mergeField.bottom);
         }
      if (rowInsertCount > 0)
         for (int tempCol = 1; tempCol < range.left; ++tempCol) {
            CellField mergeField = resultGridData.expandCell(tempCol, deltaRow + range.top);
            if (mergeField.left >= tempCol)
               if (mergeField.bottom == deltaRow + range.bottom) {
                  resultGridData.mergeCells(mergeField.left, mergeField.top, mergeField.right, mergeField.bottom
                        + rowInsertCount);
               } else if ((mergeField.bottom > deltaRow + range.bottom)
                     && (mergeField.bottom < deltaRow + range.bottom + rowInsertCount))
                  resultGridData.mergeCells(mergeField.left, mergeField.top, mergeField.right, deltaRow
                        + range.bottom + rowInsertCount);
         }
   }
   
   /**
    * Every cell in cellList is notified, companions included.
    */
   private void notifyColInsert(int startCol, int colCount) {
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).notifyColInsert(startCol, colCount);
   }

   /**
    * Every cell in cellList is notified of inserted rows, companions included.
    */
   private void notifyRowInsert(int startRow, int rowCount) {
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).notifyRowInsert(startRow, rowCount);
   }
   /**
    * Resets the view-mode cap flag together with each cell's data contents.
    */
   public void clearDataContents() {
      this.evaluationLose = false;
      for (int i = 0; i < this.cellList.size(); ++i)
         ((CellBase)this.cellList.get(i)).clearDataContents();
   }
   /**
    * Adds one row below the data; for example, with 20 rows the count becomes 21 and the notice
    * goes in row 20, merged across columns 1 to colCount-1.
    */
   protected void appendEvaluationInfo(ResultGridData resultGridData) {
      String info = "";
      // The suffix is added only when the record cap was hit, and says the result may be incorrect
      // because of a data volume limit.
      if (this.evaluationLose)
         info = "，由于该版本存在数据量限制，本表结果可能不正确！";
      int row = resultGridData.getRowCount();
      resultGridData.setRowCount(row + 1);
      // The scroll bottom row is set to the old row count when it is unset (0 or less) or lies
      // beyond it.
      if ((resultGridData.getGridData().getScrollBottomRow() <= 0)
            || (resultGridData.getGridData().getScrollBottomRow() > row))
         resultGridData.getGridData().setScrollBottomRow(row);
      resultGridData.mergeCells(1, row, resultGridData.getColCount() - 1, row);

      GridCell gridCell = resultGridData.getCell(1, row);
      gridCell.setHorzAlign(3);
      resultGridData.setCell(1, row, gridCell);
      resultGridData.setCellData(1, row, "示例企业报表组件（试用版）" + info);
   }
   
   /**
    * The data environment is uninitialized even when it came from the constructor; an exception
    * from the manager's destroy is printed and skips that step.
    */
   public void destroy() {
      if (this.cellList != null) {
         this.cellList.clear();
         this.cellList = null;
      }
      this.cellMatrix.clear();
      this.cellMatrix = null;

      this.cellCalcFormulas.clear();
      this.cellCalcFormulas = null;
      try {
         if (this.fmlProcManager != null) {
            this.fmlProcManager.destroy();
            this.fmlProcManager = null;
         }
         if (this.dataEnv != null) {
            this.dataEnv.unInitialize();
            this.dataEnv = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Reorders cells so each one follows the cells it reads, its parents, and the cells whose sum
    * reference it reads. MOVED marks a cell that was pushed, REFED_EXCHANGE a cell placed earlier
    * because it is referenced, and FINISHED a settled position. flagList.move keeps the flags
    * aligned with the cells.
    */
   private void sortCellsByExecOrder(ArrayList cellList) throws EngineException {
      final int FLAG_MOVED = 1;
      final int FLAG_REFED_EXCHANGE = 2;
      final int FLAG_FINISHED = 4;

      IntList flagList = new IntList();
      flagList.setSize(cellList.size());

      for (int p1 = 0; p1 < cellList.size(); ++p1) {
         int p2;
         // p2 is the first unsettled position, found by scanning from the start.
         for (p2 = 0; (flagList.get(p2) & FLAG_FINISHED) != 0; ++p2);
         CellBase cell1 = (CellBase)cellList.get(p2);

         if ((cell1.readItems.size() > 0) || (cell1.parentItems.size() > 0))
            for (int p3 = p2 + 1; p3 < cellList.size(); ++p3) {
               CellBase cell2 = (CellBase)cellList.get(p3);
               if ((cell1.readItems.indexOf(cell2) >= 0) || (cell1.parentItems.indexOf(cell2) >= 0)
                     || (cell1.readItems.indexOf(cell2.getSumReference()) >= 0)) {
                  // With [A,B] where A reads B, B moves to index 0 and p2 advances to follow A,
                  // giving [B,A]; if B also read A, the next round finds A already MOVED while B
                  // is REFED_EXCHANGE, and a cycle error is thrown.
                  if ((flagList.get(p3) & FLAG_MOVED) == 0) {
                     flagList.set(p3, flagList.get(p3) | FLAG_REFED_EXCHANGE);
                     flagList.set(p2, flagList.get(p2) | FLAG_MOVED);
                     JqLib.listMove(cellList, p3, p2);
                     flagList.move(p3, p2);
                     ++p2;
                  } else if ((flagList.get(p2) & FLAG_REFED_EXCHANGE) != 0) {
                     throw new EngineException("单元格公式循环引用：" + cell1.getName() + "-" + cell2.getName());
                  } else {
                     // When the referenced cell was already moved, cell1 is moved behind it and
                     // the scan continues from its new position.
                     flagList.set(p3, flagList.get(p3) | FLAG_REFED_EXCHANGE);
                     flagList.set(p2, flagList.get(p2) | FLAG_MOVED);
                     JqLib.listMove(cellList, p2, p3);
                     flagList.move(p2, p3);
                     p2 = p3;
                  }
               }
            }
         flagList.set(p2, flagList.get(p2) | FLAG_FINISHED);
      }
   }
   
   /**
    * A temporary manager with no environment and no frame is used only for text substitution;
    * replaceVarValues returns true when it changed the text and leaves the result in text.
    */
   private static void replaceReportVarribles(Report report, ResultGridData resultGridData) throws FmlException {
      FmlProcessorManager manager = new FmlProcessorManager(report);
      manager.initialize(null, null);
      StrValue text = new StrValue();

      for (int i = 0; i < report.getCells().size(); ++i) {
         Cell cell = report.getCells().get(i);
         if (manager.replaceVarValues(cell.getCondition(), text))
            cell.setCondition(text.value);
         if (manager.replaceVarValues(cell.getExpression(), text))
            cell.setExpression(text.value);
         if (manager.replaceVarValues(cell.getListExpression(), text))
            cell.setListExpression(text.value);
         if (manager.replaceVarValues(cell.getOrderExpression(), text))
            cell.setOrderExpression(text.value);
      }
      // Every grid position is scanned, including row 0 and column 0.
      for (int col = 0; col < resultGridData.getColCount(); ++col)
         for (int row = 0; row < resultGridData.getRowCount(); ++row)
            if (manager.replaceVarValues(resultGridData.getCellData(col, row), text))
               resultGridData.setCellData(col, row, text.value);
   }
   
   /**
    * Needs buildReport for fmlProcManager; replaces any earlier check and error managers.
    */
   public void buildCheckFormulas() throws FmlException {
      this.checkFmlManager = new FmlManager();
      this.checkErrorManager = new FmlErrorManager();

      FmlProcessor fmlProcessor = this.fmlProcManager.allocProcessor("Check");
      try {
         for (int i = 0; i < this.report.getCheckFormulas().size(); ++i)
            fmlProcessor.buildCheckFormula(this.report.getCheckFormulas().get(i));
      } finally {
         this.fmlProcManager.releaseProcessor(fmlProcessor);
      }
   }
   
   /**
    * Groups pending formulas by identical column and row scopes: flag 1 marks an item pending, and
    * 0 marks one already taken into a group. For example, scopes [X,Y,X] run as group {0,2}, then
    * {1}.
    */
   public void runCheckFormulas() throws FmlException {
     ArrayList fmlList = new ArrayList();
      final int NO_USED = 0;

      this.checkFmlManager.resetFmlFlags(1);
      for (int i = 0; i < this.checkFmlManager.size(); ++i)
         if (this.checkFmlManager.getFmlFlag(i) != NO_USED) {
            fmlList.clear();
            FmlItem fmlItem = this.checkFmlManager.get(i);
            fmlList.add(fmlItem);
            for (int j = i + 1; j < this.checkFmlManager.size(); ++j) {
               FmlItem itemcheck = this.checkFmlManager.get(j);
               if ((CellBase.scopeSame(itemcheck.colScope, fmlItem.colScope))
                     && (CellBase.scopeSame(itemcheck.rowScope, fmlItem.rowScope))) {
                  fmlList.add(itemcheck);
                  this.checkFmlManager.setFmlFlag(j, NO_USED);
               }
            }
            doRunCheckFormulas(fmlList, fmlItem.colScope, fmlItem.rowScope);
         }
   }
   
   /**
    * Iterates over the identities of the last Classify in each scope, and an empty scope gives one
    * pass with identity 0. For example, 3 row values and 2 column values give 6 locations, and an
    * error at the second row and first column gets the key "1,0".
    */
   private void doRunCheckFormulas(List fmlList, List colScope, List rowScope) throws FmlException {
      FmlProcessor fmlProcessor = this.fmlProcManager.allocProcessor("Check");
      try {
         SortList colValues = null;
         if (colScope.size() > 0)
            colValues = ((Classify)colScope.get(colScope.size() - 1)).getOrderIdentyList();
         SortList rowValues = null;
         if (rowScope.size() > 0) {
            rowValues = ((Classify)rowScope.get(rowScope.size() - 1)).getOrderIdentyList();
         }
         this.fmlProcManager.locationLogger = new CellLocationLogger();

         try {
            int rowCount = rowValues == null ? 1 : rowValues.size();
            int colCount;
            for (int m = 0; m < rowCount; ++m) {
               int rowValue = rowValues == null ? 0 : rowValues.getIdenty(m);

               colCount = colValues == null ? 1 : colValues.size();
               for (int n = 0; n < colCount; ++n) {
                  int colValue = colValues == null ? 0 : colValues.getIdenty(n);
                  fmlProcessor.setValueLocation(colScope, rowScope, colValue, rowValue);

                  for (int k = 0; k < fmlList.size(); ++k) {
                     FmlItem fmlItem = (FmlItem)fmlList.get(k);
                     // The logger is reset per formula, so an error lists only the cells that
                     // formula read, with duplicates removed.
                     this.fmlProcManager.locationLogger.reset();
                     FmlErrorItem checkError = fmlProcessor.runCheckFormula(fmlItem);
                     if (checkError != null) {
                        checkError.setKeyInfo(Integer.toString(m) + "," + Integer.toString(n));
                        this.fmlProcManager.locationLogger.removeDuplication();
                        checkError.setErrorCells(this.fmlProcManager.locationLogger.getColNums(),
                              this.fmlProcManager.locationLogger.getRowNums());
                        this.checkErrorManager.recordErrorItem(checkError);
                     }
                  }
               }
            }
         } finally {
            // The logger is cleared even when a formula throws.
            this.fmlProcManager.locationLogger = null;
         }
      } finally {
         this.fmlProcManager.releaseProcessor(fmlProcessor);
      }
   }
   
   /**
    * Null until buildCheckFormulas runs.
    */
   public FmlManager checkFmlManager = null;
   public FmlErrorManager checkErrorManager = null;
   
   /**
    * Null until buildCalculateFormulas runs.
    */
   public FmlManager calcFmlManager = null;

   /**
    * Formulas are sorted after all of them are built, so run order follows that sort rather than
    * definition order.
    */
   public void buildCalculateFormulas() throws FmlException {
      FmlProcessor fmlProcessor = this.fmlProcManager.allocProcessor("Calculate");
      try {
         this.calcFmlManager = new FmlManager();

         for (int i = 0; i < this.report.getCalcFormulas().size(); ++i)
            fmlProcessor.buildCalculateFormula(this.report.getCalcFormulas().get(i));
         this.calcFmlManager.sort();
      } finally {
         this.fmlProcManager.releaseProcessor(fmlProcessor);
      }
   }
   
   /**
    * Uses the same scope grouping as runCheckFormulas, with each group run in the sorted position
    * of its first member.
    */
   public void runCalculateFormulas() throws FmlException {
      ArrayList fmlList = new ArrayList();
      final int NO_USED = 0;

      this.calcFmlManager.resetFmlFlags(1);
      for (int i = 0; i < this.calcFmlManager.size(); ++i)
         if (this.calcFmlManager.getFmlFlag(i) != NO_USED) {
            fmlList.clear();
            FmlItem fmlItem = this.calcFmlManager.get(i);
            fmlList.add(fmlItem);
            for (int j = i + 1; j < this.calcFmlManager.size(); ++j) {
               FmlItem itemCalc = this.calcFmlManager.get(j);
               if ((CellBase.scopeSame(itemCalc.colScope, fmlItem.colScope))
                     && (CellBase.scopeSame(itemCalc.rowScope, fmlItem.rowScope))) {
                  fmlList.add(itemCalc);
                  this.calcFmlManager.setFmlFlag(j, NO_USED);
               }
            }
            doRunCalculateFormulas(fmlList, fmlItem.colScope, fmlItem.rowScope);
         }
   }
   
   /**
    * Walks the same row-by-column locations as doRunCheckFormulas, running each formula in the
    * group at every location, without collecting errors.
    */
   private void doRunCalculateFormulas(List fmlList, List colScope, List rowScope) throws FmlException {
      FmlProcessor fmlProcessor = this.fmlProcManager.allocProcessor("Calculate");
      try {
         SortList colValues = null;
         if (colScope.size() > 0)
            colValues = ((Classify)colScope.get(colScope.size() - 1)).getOrderIdentyList();
         SortList rowValues = null;
         if (rowScope.size() > 0)
            rowValues = ((Classify)rowScope.get(rowScope.size() - 1)).getOrderIdentyList();

         int rowCount = rowValues == null ? 1 : rowValues.size();
         int colCount;
         for (int m = 0; m < rowCount; ++m) {
            int rowValue = rowValues == null ? 0 : rowValues.getIdenty(m);

            colCount = colValues == null ? 1 : colValues.size();
            for (int n = 0; n < colCount; ++n) {
               int colValue = colValues == null ? 0 : colValues.getIdenty(n);
               fmlProcessor.setValueLocation(colScope, rowScope, colValue, rowValue);

               for (int k = 0; k < fmlList.size(); ++k) {
                  FmlItem fmlItem = (FmlItem)fmlList.get(k);
                  fmlProcessor.runCalculateFormula(fmlItem);
               }
            }
         }
      } finally {
         this.fmlProcManager.releaseProcessor(fmlProcessor);
      }
   }
   
   /**
    * For a valid row above 0, returns the columns that have a matrix cell in that row; row 0
    * collects the column of every cell in cellList above 0, and any other row gives an empty list.
    */
   public IntList getDataCols(int row) {
      IntList cols = new IntList();

      if ((row > 0) && (row < this.cellMatrix.getRowCount())) {
         for (int col = 1; col < this.cellMatrix.getColCount(); ++col) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(col, row);
            if (cellBase != null)
               cols.sortAdd(col);
         }
      } else if (row == 0)
         for (int i = 0; i < this.cellList.size(); ++i) {
            CellBase cellBase = (CellBase)this.cellList.get(i);
            if (cellBase.getCol() > 0)
               cols.sortAdd(cellBase.getCol());
         }
      return cols;
   }
   
   /**
    * Walks backward, so removals do not shift entries not yet visited; an invalid row leaves the
    * list unchanged.
    */
   public void excludeDataCols(int row, IntList cols) {
      if ((row > 0) && (row < this.cellMatrix.getRowCount()))
         for (int i = cols.size() - 1; i >= 0; --i) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(cols.get(i), row);
            if (cellBase == null) {
               cols.remove(i);
               if (cols.isEmpty())
                  return;
            }
         }
   }

   /**
    * A column survives only if every listed row has a cell there.
    */
   public void excludeDataCols(IntList rows, IntList cols) {
      for (int j = 0; j < rows.size(); ++j) {
         int row = rows.get(j);
         for (int i = cols.size() - 1; i >= 0; --i) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(cols.get(i), row);
            if (cellBase == null) {
               cols.remove(i);
               if (cols.isEmpty())
                  return;
            }
         }
      }
   }

   /**
    * For a valid column above 0, returns the rows that have a matrix cell in that column; column 0
    * collects the row of every cell in cellList above 0, and any other column gives an empty list.
    */
   public IntList getDataRows(int col) {
      IntList rows = new IntList();

      if ((col > 0) && (col < this.cellMatrix.getColCount())) {
         for (int row = 1; row < this.cellMatrix.getRowCount(); ++row) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(col, row);
            if (cellBase != null)
               rows.sortAdd(row);
         }
      } else if (col == 0)
         for (int i = 0; i < this.cellList.size(); ++i) {
            CellBase cellBase = (CellBase)this.cellList.get(i);
            if (cellBase.getRow() > 0)
               rows.sortAdd(cellBase.getRow());
         }
      return rows;
   }
   
   /**
    * Removes rows whose position in this column has no cell, walking backward; an invalid column
    * leaves the list unchanged.
    */
   public void excludeDataRows(int col, IntList rows) {
      if ((col > 0) && (col < this.cellMatrix.getColCount()))
         for (int i = rows.size() - 1; i >= 0; --i) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(col, rows.get(i));
            if (cellBase == null) {
               rows.remove(i);
               if (rows.isEmpty())
                  return;
            }
         }
   }
   
   /**
    * A row survives only if every listed column has a cell there.
    */
   public void excludeDataRows(IntList cols, IntList rows) {
      for (int j = 0; j < cols.size(); ++j) {
         int col = cols.get(j);
         for (int i = rows.size() - 1; i >= 0; --i) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(col, rows.get(i));
            if (cellBase == null) {
               rows.remove(i);
               if (rows.isEmpty())
                  return;
            }
         }
      }
   }
   
   /**
    * Narrows to columns and rows where every pair holds a cell; cells at (1,1), (2,1) and (1,2)
    * give columns {1} and rows {1,2}, because column 2 lacks row 2.
    */
   public void getJoinDataColRows(IntList cols, IntList rows) {
      cols.removeAll();
      rows.removeAll();

      for (int col = 1; col < this.cellMatrix.getColCount(); ++col)
         for (int row = 1; row < this.cellMatrix.getRowCount(); ++row) {
            CellBase cellBase = (CellBase)this.cellMatrix.get(col, row);
            if (cellBase != null) {
               cols.sortAdd(col);
               rows.sortAdd(row);
            }
         }
      excludeDataCols(rows, cols);
      excludeDataRows(cols, rows);
   }
   
   /**
    * Runs the report's "beforeGenerate" event script as JavaScript, with the report bound to
    * "report"; script errors are printed and a missing function is ignored, so generation is never
    * stopped.
    */
   public void beforeGenerate() {
      try {
         EventScript eventScript = this.report.getEventScripts().getByName("beforeGenerate");
         if (eventScript == null)
            return;
         Script script = ScriptManager.getScript("js");
         script.put("report", this.report);
         Object[] args = new Object[0];
         script.compile(eventScript.getScript(), "EventScript:" + eventScript.getName());
         script.call("beforeGenerate", args);
      } catch (ScriptException e1) {
         e1.printStackTrace();
      } catch (NoSuchMethodException e2) {
      }
   }
   
   /**
    * Like beforeGenerate, but passes the grid data as the only argument to the script's
    * afterGenerate function.
    */
   public void afterGenerate(GridData gridData) {
      try {
         EventScript eventScript = this.report.getEventScripts().getByName("afterGenerate");
         if (eventScript == null)
            return;
         Script script = ScriptManager.getScript("js");
         script.put("report", this.report);
         Object[] args = new Object[1];
         args[0] = gridData;
         script.compile(eventScript.getScript(), "EventScript:" + eventScript.getName());
         script.call("afterGenerate", args);
      } catch (ScriptException e1) {
         e1.printStackTrace();
      } catch (NoSuchMethodException e2) {
      }
   }
   
}

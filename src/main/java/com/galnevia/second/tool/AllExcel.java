/*
 * Runs a SQL query, copies the selected fields of each row into string maps, and writes an .xls
 * file into download/excelTemp with jxl, either as a plain table or with a JFreeChart image
 * rendered from the same rows. dumpExcel picks the output from chartType: "1" gives a table only;
 * "2", "3" and "6" give a pie, bar or stacked bar image only; "4" and "5" give a pie or bar image
 * beside the table; the literal string "null" gives a line chart. Each chart method first renders
 * the chart to a randomly named image in the same folder. It then builds the workbook through the
 * eight-argument CreateExcel, which reads that image back, and deletes the image in its finally
 * block. dumpExcel replies with the file name and path, and download later streams a file from
 * that folder back as an attachment.
 */
package com.galnevia.second.tool;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Border;
import jxl.write.BorderLineStyle;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Holds no fields, so every method works only from its arguments, GlobalVariable.realRootPath and
 * the files it writes, and calls from different requests share nothing but the excelTemp folder.
 */
public class AllExcel extends Action {

    /**
     * 导出Excel
     *
     * @param request      req
     * @param response     res
     * @param sql          sql
     * @param chartType    图表类型
     * @param title        标题
     * @param tableHead    表头
     * @param sqlField     字段名称
     * @param isMerge      是否合并
     * @param userByfields 图的字段
     * @param needmenu     图的系列名称
     * @param colWidth     图宽（列数）
     * @param iHeight      图高（行数）
     * @param ctl_w        单独配置图形 图宽
     * @param ctl_h        单独配置图形 图高
     * @param args         sql中?占位的参数值
     */
    public void dumpExcel(HttpServletRequest request, HttpServletResponse response, String sql, String chartType, String title, String[] tableHead,
                          String[] sqlField, String[] isMerge, String[] userByfields, String[] needmenu, Integer colWidth, Integer iHeight, Integer ctl_w, Integer ctl_h, Object... args) {
        // Binds args to the ? placeholders of sql, copies each row into a map keyed by sqlField,
        // writes the workbook chosen by chartType and replies with "excelName,downLOCFile". Every
        // exception ends in the catch at the bottom, where it is only printed, and that includes
        // the RuntimeException the table and chart writers throw. On failure nothing is written to
        // the response here, so the caller gets no file name back.
        try {
            System.out.println("-----开始导出excel------");
            Date newsDate = new Date();
            // With the second-resolution stamp, exports of one title in different seconds get
            // different names, while two in the same second target the same file.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = formatter.format(newsDate);
            String realPath = GlobalVariable.realRootPath;
            // Both the .xls and the temporary chart image go into this one folder under the web
            // root, and download serves files only from it.
            String fielname = realPath + "download/excelTemp/";
            // Creates the folder and any missing parents before a file is opened in it; if
            // creation fails, the FileOutputStream below throws FileNotFoundException.
            isChartPathExist(fielname);
            String excelName = title + date + ".xls";// 要生成的excel文件名称
            String downLOCFile = fielname + excelName;// 要生成的excel文件地址
            // The canonical target must lie under excelTemp. A title such as "../x" resolves to
            // download/x plus the stamp, fails the check and ends the export before the query runs
            // or any file is opened.
            if (!isInsideFolder(fielname, new File(downLOCFile))) {
                throw new FileNotFoundException(downLOCFile);
            }
            String[] fileInfo = {excelName, downLOCFile};
            // The random name keeps concurrent chart exports from sharing one image file; the
            // image lives only until the chart method deletes it.
            String imgPath = fielname + UUID.randomUUID() + ".png";
            List<Map<String, String>> list = new ArrayList<>();
            DBManager dbManager = new DBManager();
            dbManager.newConnection();
            // Each row is cast to Hashtable and each field value to String, so the columns named
            // in sqlField must come back as strings. A field the row lacks, or a blank one, is
            // stored as "" by getStringValue, which matters for the merge comparisons and the
            // numeric parsing later.
            Vector m = dbManager.executeQueryVector3LowerCase(sql.toString(), args);
            // With no rows the list stays empty: the table then holds only its header row, and a
            // chart gets a dataset with no categories.
            if (m.size() > 0 || !m.isEmpty()) {
                for (int i = 0; i < m.size(); i++) {
                    Hashtable tempData = (Hashtable) m.get(i);
                    Map<String, String> map = new HashMap<>();
                    for (int j = 0; j < sqlField.length; j++) {
                        map.put(sqlField[j], getStringValue((String) tempData.get(sqlField[j])));
                    }
                    list.add(map);
                }
            }
            // Creating the stream already truncates or creates the file. A chartType matching no
            // branch therefore still leaves an empty file, whose name is reported below. Only the
            // table-only branch writes through this stream, which is closed after the branches.
            // The chart branches open downLOCFile again themselves.
            FileOutputStream fos = new FileOutputStream(downLOCFile);
            try {
                // The table-only writer also closes fos itself, so the close in the finally block
                // does nothing more, as a second close of a FileOutputStream has no effect.
                if ("1".equals(chartType)) {
                    CreateExcel(fos, list, tableHead, sqlField, isMerge);// Excel表格导出
                }
                if ("null".equals(chartType)) {
                    CreatLineExcel(imgPath, downLOCFile, list, title, tableHead, sqlField, isMerge, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 折线图表格导出
                }
                // Types "5" and "4" pass tableHead, sqlField and isMerge, so the bar or pie image
                // sits beside the data table. Types "2", "3" and "6" pass nulls instead, and their
                // sheet holds only the image and the date cell.
                if ("5".equals(chartType)) {
                    CreatBarExcel(imgPath, downLOCFile, list, title, tableHead, sqlField, isMerge, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 柱状图表格导出
                }
                if ("4".equals(chartType)) {
                    CreatePieExcel(imgPath, downLOCFile, list, title, tableHead, sqlField, isMerge, userByfields, colWidth, iHeight, ctl_w, ctl_h);// 饼图合并表格导出
                }
                if ("2".equals(chartType)) {
                    CreatePieExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, colWidth, iHeight, ctl_w, ctl_h);// 饼图表格导出
                }
                if ("null".equals(chartType)) {
                    CreatLineExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 折线图表格导出
                }
                if ("3".equals(chartType)) {
                    CreatBarExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 柱状图表格导出
                }
                if ("6".equals(chartType)) {
                    CreatStackedBarExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 合并柱状图表格导出
                }
            } finally {
                fos.close();
            }

            response.setContentType("appliction/json;charset=utf-8");
            // The reply joins the file name and its absolute path with a comma; that path lies
            // inside excelTemp, so download accepts it as filePath.
            response.getWriter().write(excelName + "," + downLOCFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the varargs overload, except that the caller supplies the date part of the file
     * name and the SQL runs without placeholder arguments, so any values must already be part of
     * sql. Because date is caller text, the isInsideFolder check covers it as well as title.
     */
    public void dumpExcel(HttpServletRequest request, HttpServletResponse response, String sql, String chartType, String date, String title, String[] tableHead,
                          String[] sqlField, String[] isMerge, String[] userByfields, String[] needmenu, Integer colWidth, Integer iHeight, Integer ctl_w, Integer ctl_h) {
        try {
            System.out.println("-----开始导出excel------");
            String realPath = GlobalVariable.realRootPath;
            String fielname = realPath + "download/excelTemp/";
            isChartPathExist(fielname);
            String excelName = title + date + ".xls";// 要生成的excel文件名称
            String downLOCFile = fielname + excelName;// 要生成的excel文件地址
            if (!isInsideFolder(fielname, new File(downLOCFile))) {
                throw new FileNotFoundException(downLOCFile);
            }
            String[] fileInfo = {excelName, downLOCFile};
            String imgPath = fielname + UUID.randomUUID() + ".png";
            List<Map<String, String>> list = new ArrayList<>();
            DBManager dbManager = new DBManager();
            dbManager.newConnection();
            Vector m = dbManager.executeQueryVector3LowerCase(sql.toString());
            if (m.size() > 0 || !m.isEmpty()) {
                for (int i = 0; i < m.size(); i++) {
                    Hashtable tempData = (Hashtable) m.get(i);
                    Map<String, String> map = new HashMap<>();
                    for (int j = 0; j < sqlField.length; j++) {
                        map.put(sqlField[j], getStringValue((String) tempData.get(sqlField[j])));
                    }
                    list.add(map);
                }
            }
            FileOutputStream fos = new FileOutputStream(downLOCFile);
            try {
                if ("1".equals(chartType)) {
                    CreateExcel(fos, list, tableHead, sqlField, isMerge);// Excel表格导出
                }
                if ("null".equals(chartType)) {
                    CreatLineExcel(imgPath, downLOCFile, list, title, tableHead, sqlField, isMerge, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 折线图表格导出
                }
                if ("5".equals(chartType)) {
                    CreatBarExcel(imgPath, downLOCFile, list, title, tableHead, sqlField, isMerge, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 柱状图表格导出
                }
                if ("4".equals(chartType)) {
                    CreatePieExcel(imgPath, downLOCFile, list, title, tableHead, sqlField, isMerge, userByfields, colWidth, iHeight, ctl_w, ctl_h);// 饼图合并表格导出
                }
                if ("2".equals(chartType)) {
                    CreatePieExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, colWidth, iHeight, ctl_w, ctl_h);// 饼图表格导出
                }
                if ("null".equals(chartType)) {
                    CreatLineExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 折线图表格导出
                }
                if ("3".equals(chartType)) {
                    CreatBarExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 柱状图表格导出
                }
                if ("6".equals(chartType)) {
                    CreatStackedBarExcel(imgPath, downLOCFile, list, title, null, null, null, userByfields, needmenu, colWidth, iHeight, ctl_w, ctl_h);// 合并柱状图表格导出
                }
            } finally {
                fos.close();
            }

            response.setContentType("appliction/json;charset=utf-8");
            response.getWriter().write(excelName + "," + downLOCFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建Excel
     *
     * @param os
     * @param list     数据
     * @param tableHead   表头
     * @param sqlField  字段
     * @param isMerge  是否合并
     */
    public void CreateExcel(OutputStream os, List<Map<String, String>> list, String[] tableHead, String[] sqlField, String[] isMerge) {
        // Writes a one-sheet workbook with tableHead in row 0 and each sqlField column below it,
        // both starting at column 0, so tableHead[i] titles sqlField[i]. isMerge needs an entry
        // for every sqlField. Any failure is rethrown as RuntimeException, and os is closed in
        // every case, so the caller cannot write to it afterwards.
        try {
            //1.创建一个Excel文件
            WritableWorkbook workbook = Workbook.createWorkbook(os);
            //2.添加一页
            WritableSheet sheet = workbook.createSheet("第一页", 0);
            //3.合并单元格
            sheet.mergeCells(0, 0, 0, 0);
            WritableCellFormat format = new WritableCellFormat();
            format.setAlignment(Alignment.CENTRE);//左右居中
            format.setVerticalAlignment(VerticalAlignment.CENTRE);//上下居中
            for (int i = 0; i < tableHead.length; i++) {
                //表头
                sheet.addCell(new Label(i, 0, tableHead[i]));
                // Column width is twice the header length with a floor of 20: an 8-character
                // header gets 20 and a 15-character header gets 30.
                if (tableHead[i].length() * 2 < 20) {
                    sheet.setColumnView(i, 20);
                } else {
                    sheet.setColumnView(i, tableHead[i].length() * 2);
                }
            }
            // tempstr holds the value of the run being tracked in the current column, and k counts
            // the rows that repeat it after its first; both are reset for each column.
            String tempstr = "";
            int k = 0;
            for (int i = 0; i < sqlField.length; i++) {//主体内容(竖着读)
                //循环写入对应的数据
                for (int j = 0; j < list.size(); j++) {
                    //Label 参数 列、行、内容
                    String value = list.get(j).get(sqlField[i]);
                    // Data index j goes to sheet row j + 1 because row 0 holds the header.
                    Label label = new Label(i, j + 1, value);
                    label.setCellFormat(format);
                    sheet.addCell(label);
                    if (isMerge[i].equals("1")) {//是否合并行（0：不合并；1：合并）
                        // Values are compared with equals, so a merged field must never hold null;
                        // rows built by dumpExcel hold "" instead.
                        if (j > 0 && value.equals(tempstr)) {
                            k++;
                            // A run that reaches the last row is merged here, since no later
                            // differing value will close it: for A, B, B the last B has k = 1 and
                            // merges sheet rows 2 to 3.
                            if (j == list.size() - 1) {
                                sheet.mergeCells(i, 1 + j - k, i, 1 + j);
                                k = 0;
                            }
                        } else {
                            tempstr = value;
                            // A new value closes the previous run, which covers sheet rows j - k
                            // to j. For A, A, B the B at j = 2 has k = 1 and merges rows 1 to 2,
                            // the two A cells; with k = 0 the range is a single cell.
                            sheet.mergeCells(i, j - k, i, j);
                            k = 0;
                        }
                    }
                }
                tempstr = "";
                k = 0;
            }
            //7.写入数据并关闭文件
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 折线图Excel
     *
     * @param imgPath       图片路径
     * @param downLOCFile   excel路径
     * @param list          数据
     * @param fileName      图表名字
     * @param tableHead    表头
     * @param sqlField     数据库字段
     * @param isMerge      是否合并
     * @param userByfields 图的字段
     * @param needmenu     图的数组
     * @param colWidth     图宽
     * @param iHeight      图高
     * @param ctl_w        单独设置图宽
     * @param ctl_h        单独设置图高
     */
    public void CreatLineExcel(String imgPath, String downLOCFile, List<Map<String, String>> list, String fileName, String[] tableHead,
                               String[] sqlField, String[] isMerge, String[] userByfields, String[] needmenu, Integer colWidth, Integer iHeight, Integer ctl_w, Integer ctl_h) {
        // Builds a line chart from makeLineAndShapeChart, renders it to imgPath at ctl_w by ctl_h
        // pixels, then writes the workbook to downLOCFile with the image spanning colWidth columns
        // and iHeight rows. ctl_w, ctl_h, colWidth and iHeight are unboxed, so none may be null.
        // I/O and jxl failures are rethrown as RuntimeException, while a path that cannot be
        // opened is only printed and the method returns without a workbook.
        JFreeChart barchart = ChartFactory.createLineChart(fileName, "", "", makeLineAndShapeChart(list, userByfields, needmenu), PlotOrientation.VERTICAL, true, true, false);
        barchart.setTextAntiAlias(false);
        // The 20-point bold font serves both the title and the legend items.
        Font font1 = new Font("隶书", Font.BOLD, 20);
        TextTitle textTitle = new TextTitle(fileName);
        textTitle.setFont(font1);
        barchart.setTitle(textTitle);
        Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
        // 设置图例字体
        barchart.getLegend().setItemFont(font1);
        CategoryPlot plot = (CategoryPlot) barchart.getPlot();
        // 隐藏网格竖线
        plot.setDomainGridlinesVisible(false);
        // 设置网格横线颜色
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.black);
        plot.setDomainGridlinePaint(Color.black);
        // 设置图表区域背景色
        plot.setBackgroundPaint(Color.WHITE);
        // 获取x 坐标轴
        CategoryAxis domainAxis = plot.getDomainAxis();// 获得横轴区域
        domainAxis.setLabelFont(labelFont);
        domainAxis.setTickLabelFont(labelFont);
        // Zero margins put the first and last categories on the axis ends, so the line spans the
        // full plot width.
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.00);

        // The range axis starts at zero and places ticks only on whole numbers.
        NumberAxis vn = (NumberAxis) plot.getRangeAxis();
        vn.setLowerBound(0);
        vn.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // 可以控制坐标轴的旋转的角度
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);// 设置横轴显示标签的角度,45度

        // createLineChart installs a LineAndShapeRenderer, which this cast relies on; only the
        // first three series get a colour here.
        LineAndShapeRenderer lineandshaperenderer = (LineAndShapeRenderer) plot.getRenderer();
        lineandshaperenderer.setSeriesPaint(0, new Color(204, 255, 204));
        lineandshaperenderer.setSeriesPaint(1, new Color(128, 0, 128));
        lineandshaperenderer.setSeriesPaint(2, Color.orange);
        lineandshaperenderer.setBaseShapesVisible(true); // series 点（即数据点）可见
        lineandshaperenderer.setBaseLinesVisible(true); // series 线可见
        OutputStream fos_jpg = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(downLOCFile);
            fos_jpg = new FileOutputStream(imgPath);
            try {
                /**
                 * 可以使JFreeChart生成对应的图片的格式 此处使用的是jpeg
                 */
                ChartUtilities.writeChartAsJPEG(fos_jpg, barchart, ctl_w, ctl_h);

                /**
                 * 生成Excel并插入图表
                 */
                CreateExcel(fos, imgPath, list, tableHead, sqlField, isMerge, colWidth, iHeight);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (RowsExceededException e) {
                throw new RuntimeException(e);
            } catch (WriteException e) {
                throw new RuntimeException(e);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos_jpg != null) {
                try {
                    fos_jpg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Once CreateExcel has returned, workbook.write() has put the image into the .xls. The
            // image file in excelTemp is then no longer needed, and it is removed on failure too.
            deleteImage(imgPath);
        }

    }

    /**
     * 柱状图Excel
     *
     * @param imgPath       图表路径
     * @param downLOCFile   excel路径
     * @param list          数据
     * @param fileName      文件名
     * @param tableHead     表头
     * @param sqlField      数据库字段
     * @param isMerge       是否合并
     * @param userByfields  图字段
     * @param needmenu      图内容
     * @param colWidth      图宽
     * @param iHeight       图高
     * @param ctl_w         单独设置图宽
     * @param ctl_h         单独设置图高
     */
    public void CreatBarExcel(String imgPath, String downLOCFile, List<Map<String, String>> list, String fileName, String[] tableHead, String[] sqlField,
                              String[] isMerge, String[] userByfields, String[] needmenu, Integer colWidth, Integer iHeight, Integer ctl_w, Integer ctl_h) {
        // Same render-then-embed flow as CreatLineExcel, with a vertical bar chart drawn by a new
        // BarRenderer in place of the one createBarChart installed. Series 0 to 19 get fixed
        // colours, and further series get none from this method.
        JFreeChart barchart = ChartFactory.createBarChart(fileName, "", "", makeLineAndShapeChart(list, userByfields, needmenu), PlotOrientation.VERTICAL, true, true, false);
        barchart.setTextAntiAlias(false);
        Font font1 = new Font("隶书", Font.BOLD, 20);
        barchart.getLegend().setItemFont(font1);
        TextTitle textTitle = new TextTitle(fileName);
        textTitle.setFont(font1);
        barchart.setTitle(textTitle);
        Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
        // 获取图表区域对象
        CategoryPlot plot = (CategoryPlot) barchart.getPlot();
        // 隐藏网格竖线
        plot.setDomainGridlinesVisible(false);
        // 设置网格横线颜色
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.black);
        // 设置图表区域背景色
        plot.setBackgroundPaint(Color.WHITE);
        // 获取x 坐标轴
        CategoryAxis domainAxis = plot.getDomainAxis();// 获得横轴区域
        domainAxis.setLabelFont(labelFont);
        domainAxis.setTickLabelFont(labelFont);
        domainAxis.setLowerMargin(0.0);

        // A fresh renderer drops every setting of the factory's renderer, so all series colours
        // and label settings are made on this one before setRenderer.
        BarRenderer barRenderer = new BarRenderer();
        // 设置系列颜色
        barRenderer.setSeriesPaint(0, Color.decode("#45D2F0"));
        barRenderer.setSeriesPaint(1, Color.decode("#AF16F3"));
        barRenderer.setSeriesPaint(2, Color.decode("#F1A54E"));
        barRenderer.setSeriesPaint(3, Color.decode("#F01F9B"));
        barRenderer.setSeriesPaint(4, Color.decode("#4B9BA0"));
        barRenderer.setSeriesPaint(5, Color.decode("#CB8D42"));
        barRenderer.setSeriesPaint(6, Color.decode("#1619CA"));
        barRenderer.setSeriesPaint(7, Color.decode("#EA7B72"));
        barRenderer.setSeriesPaint(8, Color.decode("#12CE94"));
        barRenderer.setSeriesPaint(9, Color.decode("#437327"));
        barRenderer.setSeriesPaint(10, Color.decode("#A2E246"));
        barRenderer.setSeriesPaint(11, Color.decode("#899E63"));
        barRenderer.setSeriesPaint(12, Color.decode("#7C65F3"));
        barRenderer.setSeriesPaint(13, Color.decode("#359817"));
        barRenderer.setSeriesPaint(14, Color.decode("#C0150B"));
        barRenderer.setSeriesPaint(15, Color.decode("#833109"));
        barRenderer.setSeriesPaint(16, Color.decode("#AF7917"));
        barRenderer.setSeriesPaint(17, Color.decode("#AAC40B"));
        barRenderer.setSeriesPaint(18, Color.decode("#A16B9C"));
        barRenderer.setSeriesPaint(19, Color.decode("#313D3D"));
        barRenderer.setBarPainter(new StandardBarPainter());
        barRenderer.setItemMargin(0.1);// 同一系列的柱形的间隔
        // 设置在柱形顶部显示值
        barRenderer.setIncludeBaseInRange(true);
        barRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        barRenderer.setBaseItemLabelsVisible(true); // 显示在同一系列的柱形
        plot.setRenderer(barRenderer);

        domainAxis.setUpperMargin(0.00);

        NumberAxis vn = (NumberAxis) plot.getRangeAxis();
        vn.setLowerBound(0);
        vn.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // 可以控制坐标轴的旋转的角度
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);// 设置横轴显示标签的角度,45度
        OutputStream fos_jpg = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(downLOCFile);
            fos_jpg = new FileOutputStream(imgPath);
            try {
                /**
                 * 可以使JFreeChart生成对应的图片的格式 此处使用的是jpeg
                 */
                ChartUtilities.writeChartAsJPEG(fos_jpg, barchart, ctl_w, ctl_h);

                /**
                 * 生成Excel并插入图表
                 */
                CreateExcel(fos, imgPath, list, tableHead, sqlField, isMerge, colWidth, iHeight);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (RowsExceededException e) {
                throw new RuntimeException(e);
            } catch (WriteException e) {
                throw new RuntimeException(e);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos_jpg != null) {
                try {
                    fos_jpg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            deleteImage(imgPath);
        }

    }

    /**
     * 合并柱状图Excel
     *
     * @param imgPath       图表路径
     * @param downLOCFile   excel路径
     * @param list          数据
     * @param fileName      图表标题
     * @param tableHead     表头名称
     * @param sqlField      数据库字段
     * @param isMerge       是否合并
     * @param userByfields  图字段
     * @param needmenu      图内容
     * @param colWidth      图宽
     * @param iHeight       图高
     * @param ctl_w         单独设置图宽
     * @param ctl_h         单独设置图高
     */
    public void CreatStackedBarExcel(String imgPath, String downLOCFile, List<Map<String, String>> list, String fileName, String[] tableHead, String[] sqlField,
                                     String[] isMerge, String[] userByfields, String[] needmenu, Integer colWidth, Integer iHeight, Integer ctl_w, Integer ctl_h) {
        // Same flow as CreatBarExcel, but the series of each category are stacked into one bar, so
        // its height is the sum of the series values: values 2 and 3 for one category give a bar
        // reaching 5.
        JFreeChart barchart = ChartFactory.createStackedBarChart(fileName, "", "", makeLineAndShapeChart(list, userByfields, needmenu),
                PlotOrientation.VERTICAL, true, true, false);
        barchart.setTextAntiAlias(false);
        Font font1 = new Font("隶书", Font.BOLD, 20);
        barchart.getLegend().setItemFont(font1);
        TextTitle textTitle = new TextTitle(fileName);
        textTitle.setFont(font1);
        barchart.setTitle(textTitle);
        Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
        // 获取图表区域对象
        CategoryPlot plot = (CategoryPlot) barchart.getPlot();
        // StackedBarRenderer replaces the factory's renderer, and the range axis then spans the
        // stacked totals rather than single values.
        StackedBarRenderer barRenderer = new StackedBarRenderer();
        // 设置系列颜色
        barRenderer.setSeriesPaint(0, Color.decode("#45D2F0"));
        barRenderer.setSeriesPaint(1, Color.decode("#AF16F3"));
        barRenderer.setSeriesPaint(2, Color.decode("#F1A54E"));
        barRenderer.setSeriesPaint(3, Color.decode("#F01F9B"));
        barRenderer.setSeriesPaint(4, Color.decode("#4B9BA0"));
        barRenderer.setSeriesPaint(5, Color.decode("#CB8D42"));
        barRenderer.setSeriesPaint(6, Color.decode("#1619CA"));
        barRenderer.setSeriesPaint(7, Color.decode("#EA7B72"));
        barRenderer.setSeriesPaint(8, Color.decode("#12CE94"));
        barRenderer.setSeriesPaint(9, Color.decode("#437327"));
        barRenderer.setSeriesPaint(10, Color.decode("#A2E246"));
        barRenderer.setSeriesPaint(11, Color.decode("#899E63"));
        barRenderer.setSeriesPaint(12, Color.decode("#7C65F3"));
        barRenderer.setSeriesPaint(13, Color.decode("#359817"));
        barRenderer.setSeriesPaint(14, Color.decode("#C0150B"));
        barRenderer.setSeriesPaint(15, Color.decode("#833109"));
        barRenderer.setSeriesPaint(16, Color.decode("#AF7917"));
        barRenderer.setSeriesPaint(17, Color.decode("#AAC40B"));
        barRenderer.setSeriesPaint(18, Color.decode("#A16B9C"));
        barRenderer.setSeriesPaint(19, Color.decode("#313D3D"));
        barRenderer.setBarPainter(new StandardBarPainter());
        barRenderer.setItemMargin(0.1);// 同一系列的柱形的间隔
        // 设置在柱形顶部显示值
        barRenderer.setIncludeBaseInRange(true);

        barRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        barRenderer.setBaseItemLabelsVisible(true); // 显示在同一系列的柱形
        plot.setRenderer(barRenderer);
        plot.setDomainGridlinesVisible(false);
        // 设置网格横线颜色
        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.black);
        // 设置图表区域背景色
        plot.setBackgroundPaint(Color.WHITE);
        // 获取x 坐标轴
        CategoryAxis domainAxis = plot.getDomainAxis();// 获得横轴区域
        domainAxis.setLabelFont(labelFont);
        domainAxis.setTickLabelFont(labelFont);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.00);

        NumberAxis vn = (NumberAxis) plot.getRangeAxis();
        vn.setLowerBound(0);
        vn.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // 可以控制坐标轴的旋转的角度
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);// 设置横轴显示标签的角度,45度
        OutputStream fos_jpg = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(downLOCFile);
            fos_jpg = new FileOutputStream(imgPath);
            try {
                /**
                 * 可以使JFreeChart生成对应的图片的格式 此处使用的是jpeg
                 */
                ChartUtilities.writeChartAsJPEG(fos_jpg, barchart, ctl_w, ctl_h);

                /**
                 * 生成Excel并插入图表
                 */
                CreateExcel(fos, imgPath, list, tableHead, sqlField, isMerge, colWidth, iHeight);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (RowsExceededException e) {
                throw new RuntimeException(e);
            } catch (WriteException e) {
                throw new RuntimeException(e);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos_jpg != null) {
                try {
                    fos_jpg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            deleteImage(imgPath);
        }

    }

    /**
     * 饼状图Excel
     *
     * @param imgPath       图片路径
     * @param downLOCFile   excel路径
     * @param list          数据
     * @param fileName      文件名
     * @param tableHead     表头
     * @param sqlField      数据库字段
     * @param isMerge       是否合并
     * @param userByfields  图字段
     * @param colWidth      图宽
     * @param iHeight       图高
     * @param ctl_w         单独设置图宽
     * @param ctl_h         单独设置图高
     */
    public void CreatePieExcel(String imgPath, String downLOCFile, List<Map<String, String>> list, String fileName, String[] tableHead, String[] sqlField,
                               String[] isMerge, String[] userByfields, Integer colWidth, Integer iHeight, Integer ctl_w, Integer ctl_h) {
        // Builds a pie from the first two userByfields and embeds it the same way as the other
        // chart methods; it takes no needmenu because a pie has a single series. The factory's
        // fixed title is replaced by fileName in the setTitle call that follows.
        JFreeChart chart = ChartFactory.createPieChart("统计图", getDataset(list, userByfields), true, false, false);
        chart.setTitle(new TextTitle(fileName, new Font("宋体", Font.BOLD, 22)));
        chart.getLegend(0).setItemFont(new Font("宋体", Font.BOLD, 16));
        PiePlot plot = (PiePlot) chart.getPlot();
        plot.setLabelFont(new Font("宋体", Font.ITALIC, 10));
        plot.setBackgroundPaint(Color.WHITE);
        plot.setSectionPaint(0, Color.decode("#45D2F0"));
        plot.setSectionPaint(1, Color.decode("#AF16F3"));
        plot.setSectionPaint(2, Color.decode("#F1A54E"));
        plot.setSectionPaint(3, Color.decode("#F01F9B"));
        plot.setSectionPaint(4, Color.decode("#4B9BA0"));
        plot.setSectionPaint(5, Color.decode("#CB8D42"));
        plot.setSectionPaint(6, Color.decode("#1619CA"));
        plot.setSectionPaint(7, Color.decode("#EA7B72"));
        plot.setSectionPaint(8, Color.decode("#12CE94"));
        plot.setSectionPaint(9, Color.decode("#437327"));
        plot.setSectionPaint(9, Color.decode("#A2E246"));
        plot.setSectionPaint(9, Color.decode("#899E63"));
        plot.setSectionPaint(9, Color.decode("#7C65F3"));
        plot.setSectionPaint(9, Color.decode("#359817"));
        plot.setSectionPaint(9, Color.decode("#C0150B"));
        plot.setSectionPaint(9, Color.decode("#833109"));
        plot.setSectionPaint(9, Color.decode("#AF7917"));
        plot.setSectionPaint(9, Color.decode("#AAC40B"));
        plot.setSectionPaint(9, Color.decode("#A16B9C"));
        plot.setSectionPaint(9, Color.decode("#313D3D"));
        // Each label shows the key and its share of the total: a slice of 25 in a total of 200
        // reads "Jan:12.50%".
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}:{2}", NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));
        OutputStream fos_jpg = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(downLOCFile);
            fos_jpg = new FileOutputStream(imgPath);
            try {
                /**
                 * 可以使JFreeChart生成对应的图片的格式 此处使用的是jpeg
                 */
                ChartUtilities.writeChartAsJPEG(fos_jpg, chart, ctl_w, ctl_h);

                /**
                 * 生成Excel并插入图表
                 */
                CreateExcel(fos, imgPath, list, tableHead, sqlField, isMerge, colWidth, iHeight);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (RowsExceededException e) {
                throw new RuntimeException(e);
            } catch (WriteException e) {
                throw new RuntimeException(e);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos_jpg != null) {
                try {
                    fos_jpg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            deleteImage(imgPath);
        }
    }

    /**
     * 表格合并
     *
     * @param os
     * @param imgPath      图片路径
     * @param list         数据
     * @param tableHead    表头
     * @param sqlField     数据库字段
     * @param isMerge      是否合并
     * @param moveColumn   偏移量
     * @param addPictuHigh 增加图片高度
     * @throws IOException
     * @throws RowsExceededException
     * @throws WriteException
     */
    public void CreateExcel(OutputStream os, String imgPath, List list, String[] tableHead, String[] sqlField, String[] isMerge, Integer moveColumn, Integer addPictuHigh) throws IOException, RowsExceededException, WriteException {
        // Writes one sheet with the chart image anchored at column 0, row 0, spanning moveColumn
        // columns and addPictuHigh rows, and the optional table starting at column moveColumn + 1.
        // The header and body are written only when their arrays are non-null, so the chart-only
        // types yield just the image and the date. os is not closed here; the chart methods close
        // it after return, and exceptions reach them unchanged.
        WritableWorkbook workbook = Workbook.createWorkbook(os);
        //2.添加一页
        WritableSheet sheet = workbook.createSheet("第一页", 0);
        //3.合并单元格
        sheet.mergeCells(0, 0, 4, 0);
        WritableFont font2 = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);//表头
        WritableCellFormat format = new WritableCellFormat(font2);
        format.setBackground(Colour.GRAY_25);
        format.setAlignment(Alignment.CENTRE);//左右居中
        format.setVerticalAlignment(VerticalAlignment.CENTRE);//上下居中
        // Header cells get bold text, grey fill and a thick border, while body cells get a thin
        // border.
        format.setBorder(Border.ALL, BorderLineStyle.THICK, jxl.format.Colour.BLACK);// 边框样式和边框颜色
        if (tableHead != null) {
            for (int i = 0; i < tableHead.length; i++) {
                // With moveColumn 8 the image covers columns 0 to 7, column 8 stays empty as a
                // gap, and the first header lands in column 9.
                Label label = new Label(moveColumn + 1 + i, 0, tableHead[i]);
                label.setCellFormat(format);
                sheet.addCell(label);
                if (tableHead[i].length() * 2 < 20) {
                    sheet.setColumnView(moveColumn + 1 + i, 20);
                } else {
                    sheet.setColumnView(moveColumn + 1 + i, tableHead[i].length() * 2);
                }
            }
        }
        WritableCellFormat format2 = new WritableCellFormat();//正文
        format2.setAlignment(Alignment.CENTRE);//左右居中
        format2.setBorder(Border.ALL, BorderLineStyle.THIN, jxl.format.Colour.BLACK);// 细边框
        format2.setVerticalAlignment(VerticalAlignment.CENTRE);//上下居中
        String tempstr = "";
        int k = 0;
        if (sqlField != null && isMerge != null) {
            for (int i = 0; i < sqlField.length; i++) {
                //循环写入对应的数据
                for (int j = 0; j < list.size(); j++) {
                    //Label 参数 列、行、内容
                    String value = (String) ((Map) list.get(j)).get(sqlField[i]);
                    Label label = new Label(i + moveColumn + 1, j + 1, value);
                    label.setCellFormat(format2);
                    sheet.addCell(label);
                    if (isMerge[i].equals("1")) {
                        if (j > 0 && value.equals(tempstr)) {
                            k++;
                            if (j == list.size() - 1) {
                                sheet.mergeCells(i + moveColumn + 1, 1 + j - k, i + moveColumn + 1, 1 + j);
                                k = 0;
                            }
                        } else {
                            tempstr = value;
                            sheet.mergeCells(i + moveColumn + 1, j - k, i + moveColumn + 1, j);
                            k = 0;
                        }
                    }
                }
                tempstr = "";
                k = 0;
            }
        }
        // 在首列第11行写入当前日期
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        WritableCellFormat format1 = new WritableCellFormat(DateFormats.FORMAT1);
        // The date cell lies inside the image's area whenever addPictuHigh is above 10.
        sheet.addCell(new DateTime(0, 10, currentDate, format1));

        // The chart file must exist while this sheet is built and written; the image's width and
        // height are counted in columns and rows, not pixels.
        sheet.addImage(new WritableImage(0, 0, moveColumn, addPictuHigh, new File(imgPath)));// 在左上角插入图表图片
        //7.写入数据并关闭文件
        workbook.write();
        workbook.close();
    }

    /**
     * 创建图形数据集合
     *
     * @param datamap
     * @param userByfields
     * @param needmenu
     * @return
     */
    public org.jfree.data.category.CategoryDataset makeLineAndShapeChart(List<Map<String, String>> datamap, String[] userByfields, String[] needmenu) {
        // Turns rows into a category dataset: userByfields[0] names the field used as category
        // label, and each further field is one series named from needmenu. With userByfields
        // {"month", "a", "b"} and rows {Jan, 1, 2} and {Feb, 3, 4}, data becomes {{1, 3}, {2, 4}},
        // rowKeys needmenu[0] and needmenu[1], and columnKeys {Jan, Feb}. userByfields needs at
        // least one entry, as an empty array gives a negative array size.
        double[][] data = new double[userByfields.length - 1][datamap.size()];//一行数据
        String[] rowKeys = null;
        String[] columnKeys = new String[datamap.size()];//原数据的数据条数
        if (userByfields.length >= 0) {
            rowKeys = new String[userByfields.length - 1];
            for (int i = 0; i < rowKeys.length; i++) {
                if (needmenu != null) {
                    // When given, needmenu needs at least userByfields.length - 1 names, one per
                    // series.
                    rowKeys[i] = needmenu[i];
                }
                for (int j = 0; j < datamap.size(); j++) {
                    Map<String, String> idataMap = datamap.get(j);
                    // The category labels are filled inside the series loop, so with a single
                    // userByfields entry there are no series and the labels stay null.
                    columnKeys[j] = idataMap.get(userByfields[0]);
                    // Every series value goes through parseDouble, so a blank field, stored as "",
                    // throws NumberFormatException and stops the export.
                    data[i][j] = Double.parseDouble(idataMap.get(userByfields[i + 1]));
                }
            }
        }
        return getBarData(data, rowKeys, columnKeys);
    }

    /**
     * 拆分数据集
     *
     * @param data
     * @param rowKeys
     * @param columnKeys
     * @return
     */
    public CategoryDataset getBarData(double[][] data, String[] rowKeys, String[] columnKeys) {
        // Series i takes data[i], and data[i][j] is its value at category columnKeys[j]; rowKeys
        // and each data row must match in length.
        return DatasetUtilities.createCategoryDataset(rowKeys, columnKeys, data);
    }

    /**
     * 创建饼状图集合
     *
     * @param datamap
     * @param userByfields
     * @return
     */
    private DefaultPieDataset getDataset(List<Map<String, String>> datamap, String[] userByfields) {
        // userByfields[0] gives each slice's key and userByfields[1] its value, and any further
        // fields are ignored. Setting an existing key replaces its value, so rows sharing a
        // category keep only the last row's value. A blank value throws NumberFormatException.
        DefaultPieDataset dataset = new DefaultPieDataset();
        for (int j = 0; j < datamap.size(); j++) {
            Map<String, String> idataMap = datamap.get(j);
            dataset.setValue(idataMap.get(userByfields[0]), Double.parseDouble(idataMap.get(userByfields[1])));
        }
        return dataset;
    }

    /**
     * 导出 filePath:要导出的路径 fileName:显示的相对的文件名
     *
     * @param filePath
     * @param fileName
     */
    public ActionForward download(String filePath, String fileName, HttpServletRequest request, HttpServletResponse response) {
        // Streams filePath to the response as an attachment named fileName, but only for files
        // inside excelTemp; any other path, like any error, is printed and the response is left as
        // it stands. Returning null leaves Struts with no forward, so the file bytes are the whole
        // reply.
        try {
            request.setCharacterEncoding("iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        InputStream fin = null;
        BufferedInputStream bis = null;
        OutputStream out = null;
        BufferedOutputStream bos = null;
        String path = filePath;
        try {
            File file = new File(path);
            // Same canonical check as in dumpExcel, so the path from dumpExcel's reply passes and
            // paths resolving outside the folder do not.
            if (!isInsideFolder(GlobalVariable.realRootPath + "download/excelTemp/", file)) {
                throw new FileNotFoundException(path);
            }
            fin = new FileInputStream(file);
            bis = new BufferedInputStream(fin);
            out = response.getOutputStream();
            bos = new BufferedOutputStream(out);
            // 拼凑将要导出的excel的文件名称
            // 中文也可以处理
            fileName = URLEncoder.encode(fileName, "UTF-8"); // 进行utf-8编码
            fileName = new String(fileName.getBytes("UTF-8"), "GBK");
            // reset clears any status and headers set earlier, so the download headers below are
            // the only ones sent.
            response.reset();
            // 设置下载的头信息
            response.setCharacterEncoding("utf-8");
            response.setContentType("application/-excel");
            response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
            // Copies in 8 KB blocks until read returns -1, and bos.flush pushes out the last
            // partial block before the streams close.
            int bytesRead = 0;
            final int buffersize = 8192;
            byte[] buffer = new byte[buffersize];

            while ((bytesRead = bis.read(buffer, 0, buffersize)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
            fin.close();
            bis.close();
            out.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fin is closed here as well, so the file is released even when the copy throws
            // midway.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        System.gc();
        return null;
    }

    /**
     * 删除已生成的图表
     *
     * @param imgPath
     */
    public void deleteImage(String imgPath) {
        // Removes the temporary chart once it is in the workbook. A missing file is skipped, and a
        // failed delete is only reported on the console, so the export goes on either way.
        try {
            File ofile = new File(imgPath);
            if (ofile.exists()) {
                if (ofile.delete()) {
                    System.out.print("删除成功！");
                } else {
                    System.out.print("删除失败！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断图表存储路径是否存在
     *
     * @param fileUrl
     */
    private void isChartPathExist(String fileUrl) {
        // mkdirs also creates missing parent folders, and an existing folder is left as it is.
        File file = new File(fileUrl);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 判断文件是否位于指定目录下
     *
     * @param folder
     * @param file
     * @return
     * @throws IOException
     */
    private boolean isInsideFolder(String folder, File file) throws IOException {
        // Both paths are made canonical first, which resolves "." and ".." segments and symbolic
        // links. The appended separator stops a sibling with a longer name from matching: with
        // folder /r/excelTemp, /r/excelTemp2/a.xls is rejected, and so is the folder itself. Any
        // IOException from canonicalisation reaches the callers' catch blocks.
        String base = new File(folder).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 数据库字段处理--字符串
     *
     * @param value
     * @return
     */
    public String getStringValue(String value) {
        // Maps null, empty and whitespace-only text to "", and returns any other value unchanged,
        // surrounding spaces included.
        return StringUtils.isBlank(value) ? "" : value;
    }

    /**
     * 数据库字段处理--整数型
     *
     * @param value
     * @return
     */
    public int getIntValue(String value) {
        // Blank text counts as 0; any other text must be a plain integer, or parseInt throws
        // NumberFormatException: "12" gives 12, while " 12" throws.
        return Integer.parseInt(StringUtils.isBlank(value) ? "0" : value);
    }
}

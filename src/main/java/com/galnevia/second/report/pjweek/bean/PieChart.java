/*
 * Turns a list of name/hour rows into a pie chart and outputs it in one of three ways: a JPEG
 * written beside a base path, a JPEG at an exact path, or a PNG saved for an HTTP session together
 * with an HTML image map. getPieDataset builds the data and createJFreeChart styles it, and every
 * output method calls them in that order. createJFreeChart also installs a chart theme globally on
 * ChartFactory, so the theme applies to any chart that ChartFactory creates afterwards.
 */
package com.galnevia.second.report.pjweek.bean;

import java.awt.Color;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * 饼状图
 */
public class PieChart {

    public static void print(String base, Vector data) throws IOException {
        // The file name is formed by appending "jfreechart.jpg" to base, so base must end with a
        // path separator if the image belongs inside a folder. The image is 400x300 at full JPEG
        // quality.
        try (FileOutputStream fos_jpg = new FileOutputStream(base + "jfreechart.jpg")) {
            ChartUtilities.writeChartAsJPEG(fos_jpg, 1.00f, createJFreeChart(getPieDataset(data)), 400, 300, null);
        }
    }

    /**
     * 生成饼状图所需数据集
     *
     * @return PieDataset
     * @throws UnsupportedEncodingException
     */
    public static PieDataset getPieDataset(Vector data) throws UnsupportedEncodingException {
        DefaultPieDataset dataset = new DefaultPieDataset();
        if (null != data && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                // Each element must be a Hashtable with "hour" and "paraname" keys. If an element
                // has another type, the ClassCastException occurs outside the try block and ends
                // the whole method.
                Hashtable dtData = (Hashtable) data.get(i);
                try {
                    // A missing key, a null value or a non-numeric hour throws here, and the catch
                    // skips only that row. A row with the same paraname as an earlier row replaces
                    // that row's value: rows ("A", 2) then ("A", 3) give one section A with value
                    // 3.
                    Double doubleHour = Double.parseDouble(dtData.get("hour").toString());
                    dataset.setValue(dtData.get("paraname").toString(), doubleHour);
                } catch (Exception e) {
                    e.printStackTrace();
                    //若图表数据有问题，则有数据的正常显示
                }
            }
        }
        // For null or empty input the dataset is empty, and the plot then shows its no-data
        // message.
        return dataset;
    }

    public static JFreeChart createJFreeChart(PieDataset dataset) {
        // 应用自己的主题
        StandardChartTheme standardChartTheme = new StandardChartTheme("CN");
        // 设置字体
        standardChartTheme.setRegularFont(new Font("宋书", Font.PLAIN, 15));
        // 设置主题
        ChartFactory.setChartTheme(standardChartTheme);
        JFreeChart chart = ChartFactory.createPieChart("", dataset, true, false, false);
        // 设置大标题内容
        TextTitle textTitle = new TextTitle("活动类型分析", new Font("宋体", Font.BOLD, 20));
        chart.setTitle(textTitle);
        PiePlot pieplot = (PiePlot) chart.getPlot();// 获得 piePlot 对象
        // 没有数据的时候显示的内容
        pieplot.setNoDataMessage("No data available");

        try {
            //饼图要是有空白的时候，背景一定要是空白
            pieplot.setBackgroundPaint(Color.WHITE);//背景白色
            // Fixed paints cover section indexes 0 to 19 in dataset order. Sections from index 20
            // onward use the plot's default paints.
            pieplot.setSectionPaint(0, Color.decode("#45D2F0"));
            pieplot.setSectionPaint(1, Color.decode("#AF16F3"));
            pieplot.setSectionPaint(2, Color.decode("#F1A54E"));
            pieplot.setSectionPaint(3, Color.decode("#F01F9B"));
            pieplot.setSectionPaint(4, Color.decode("#4B9BA0"));
            pieplot.setSectionPaint(5, Color.decode("#CB8D42"));
            pieplot.setSectionPaint(6, Color.decode("#1619CA"));
            pieplot.setSectionPaint(7, Color.decode("#EA7B72"));
            pieplot.setSectionPaint(8, Color.decode("#12CE94"));
            pieplot.setSectionPaint(9, Color.decode("#437327"));
            pieplot.setSectionPaint(10, Color.decode("#A2E246"));
            pieplot.setSectionPaint(11, Color.decode("#899E63"));
            pieplot.setSectionPaint(12, Color.decode("#7C65F3"));
            pieplot.setSectionPaint(13, Color.decode("#359817"));
            pieplot.setSectionPaint(14, Color.decode("#C0150B"));
            pieplot.setSectionPaint(15, Color.decode("#833109"));
            pieplot.setSectionPaint(16, Color.decode("#AF7917"));
            pieplot.setSectionPaint(17, Color.decode("#AAC40B"));
            pieplot.setSectionPaint(18, Color.decode("#A16B9C"));
            pieplot.setSectionPaint(19, Color.decode("#313D3D"));

            // 分区显示样式
            pieplot.setLabelGenerator(new StandardPieSectionLabelGenerator(
                    "{0}({1}):{2}",
                    NumberFormat.getNumberInstance(),
                    new DecimalFormat("0.00%")// 圆饼图区百分比格式
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chart;
    }

    /**
     * 获得饼状图
     *
     * @param session
     * @param out     : 需要一个打印输出对象
     * @return
     */
    public static String getPieImgURL(HttpSession session, PrintWriter out, Vector data) {
        String filename = "";
        PieDataset ds = null;
        // 获得饼图图形需要的数据集 个数消息
        try {
            ds = getPieDataset(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 以数据集为参数画出饼图
        JFreeChart pieChart = createJFreeChart(ds);

        // This paints the area around the plot white as well, matching the plot background set in
        // createJFreeChart.
        pieChart.setBackgroundPaint(Color.WHITE);

        ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
        try {
            // 保存为会话临时图片，返回文件名
            filename = ServletUtilities.saveChartAsPNG(pieChart, 500, 400, info, session);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 用printwrite 生成image的map名
        try {
            ChartUtilities.writeImageMap(out, filename, info, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * 图片生成，存到指定文件夹，方便导出时，直接加载图片文件
     */
    public static String creatPiePicture(String base, Vector data) {
        String filename = "";
        PieDataset ds = null;
        // 获得饼图图形需要的数据集 个数消息
        try {
            ds = getPieDataset(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 以数据集为参数画出饼图
        JFreeChart pieChart = createJFreeChart(ds);

        // base is used as the complete output path here, unlike print. It is returned even when
        // writing fails.
        try (FileOutputStream fos = new FileOutputStream(base)) {
            ChartUtilities.writeChartAsJPEG(fos, pieChart, 500, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base;
    }
}

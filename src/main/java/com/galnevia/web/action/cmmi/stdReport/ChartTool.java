/*
 * Renders a chart from rows of JSON data with JFreeChart and writes it as a PNG file under the web
 * root. genChart reads the layout, chart type, the label and value field names and the file name
 * from the request. It wraps the given JSON text into an array and dispatches to a pie, bar,
 * column or line builder. Each builder copies one label and one number per row into a dataset,
 * styles fonts, axes and renderer, and hands the chart to genChartImage, which writes a 500 by 200
 * image. The shared static title replaces the title each builder passes in.
 */
package com.galnevia.web.action.cmmi.stdReport;

import com.galnevia.business.utils.GlobalVariable;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**   
 *     
 * @ClassName:  ChartTool   
 * @Description:图形工具类
 *  
 */
public class ChartTool {
	/**
	 * Pixel size of every image written by genChartImage.
	 */
	static final int image_width = 500;
	static final int image_height = 200;

	// 标题
	static String title = "";
	static Color imageBgColor = Color.lightGray;		// 图片背景色设置,饼状图无效

	/**
	 * 生成图表
	 * 
	 * @param json
	 *            数据对象解析为json的字符串
	 * 
	 */
	public void genChart(HttpServletRequest request,String json) {
		// A singleGrid layout wants no chart, so nothing is drawn or written.
		if("singleGrid".equals(request.getParameter("layout"))){
			return ;
		}
		String name = request.getParameter("xAxis");		// 定义饼图上的方块的说明
		String value = request.getParameter("yAxis");	// 说明的值
		String charType =  request.getParameter("chartType");	// 图表类型
		// Backslashes become forward slashes before the request's chartName is appended directly,
		// with no separator added between them.
		String rootPath = GlobalVariable.realRootPath.replaceAll("\\\\", "/");
		String chartName = rootPath+request.getParameter("chartName");
		// Only a path ending in .png (any letter case) whose canonical form lies inside the root
		// is written. Anything else returns without drawing.
		if (!isUnderRoot(rootPath, chartName) || !chartName.toLowerCase().endsWith(".png")) {
			return ;
		}
		
		// The caller passes row objects without brackets. For example, {a:'x',v:1},{a:'y',v:2}
		// becomes {root:[{a:'x',v:1},{a:'y',v:2}]}, so one JSONArray holds every row.
		String jsonFormat = "{root:["+json+"]}";
		// 把json字符串解析为JSONArray对象
		JSONArray jsonarr=JSONObject.fromObject(jsonFormat).getJSONArray("root");
		// chartType is matched case-insensitively, and an unmatched type draws nothing. barchart
		// gives horizontal bars and columnchart vertical ones.
		if( charType.toLowerCase().equals("piechart")){		// 饼图
			genPieChart(name,value,jsonarr,chartName);
		}else if( charType.toLowerCase().equals("barchart")){		// 条形图
			genBarChart(name,value,jsonarr,chartName);
		}else if( charType.toLowerCase().equals("columnchart")){		// 柱状图
			genColumnChart(name,value,jsonarr,chartName);
		}else if( charType.toLowerCase().equals("linechart")){		// 折线图
			genLineChart(name,value,jsonarr,chartName);
		}
		
	}
	/**
	 * 判断文件路径是否位于根目录之下
	 * @param root	根目录
	 * @param path	文件路径
	 */
	private static boolean isUnderRoot(String root, String path) {
		try {
			String rootPath = new File(root).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as /web2 from passing as lying under
			// /web. The root path itself also fails, since its canonical form lacks that
			// separator.
			String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/***
	 * 生成饼图
	 * @param name	列名
	 * @param value	值列名
	 * @param jsonarr	数据集
	 * @param chartName	图片文件名
	 */
	private boolean  genPieChart(String name,String value,JSONArray jsonarr,String chartName){
		// Both arrays are sized to the row count. Every row needs both fields, or
		// getString/getDouble throw a JSONException that propagates out of genChart.
		double[] data = new double[jsonarr.size()];
		String[] pieName = new String[jsonarr.size()];
		int i = 0;
		// 循环放入数据
		for (Iterator it = jsonarr.iterator(); it.hasNext();) {
			JSONObject obj = (JSONObject) it.next();
			pieName[i] = obj.getString(name); // 从json字符串中获取对应名称的值
			data[i] = obj.getDouble(value); // 从json字符串中获取对应值，这个值就是特定字段的值
			i++;
		}
		return createPieChar(getDataPieSetByUtil(data, pieName), "饼状图",chartName);
	}
	/***
	 * 生成柱状
	 * @param name	列名
	 * @param value	值列名
	 * @param jsonarr	数据集
	 * @param chartName	图片文件名
	 */
	private boolean  genColumnChart(String name,String value,JSONArray jsonarr,String chartName){
		// One row with an empty key holds all values, one column per JSON row, so the chart has
		// exactly one series.
		double[][] data = new double[1][jsonarr.size()];
		String[] rowKey = {""};	//行
		String[] columnKey = new String[jsonarr.size()];	//列
		initComponents(name, value, jsonarr, columnKey, data);
		// createColumnChart passes VERTICAL, while genBarChart passes null, which createBarChart
		// turns into HORIZONTAL.
		return createColumnChart(getDefaultData(data,rowKey, columnKey), "", "", "柱状图", chartName);
	}
	/***
	 * 生成条形图
	 * @param name	列名
	 * @param value	值列名
	 * @param jsonarr	数据集
	 * @param chartName	图片文件名
	 */
	private boolean  genBarChart(String name,String value,JSONArray jsonarr,String chartName){
		double[][] data = new double[1][jsonarr.size()];
		String[] rowKey = {""};	//行
		String[] columnKey = new String[jsonarr.size()];	//列
		initComponents(name, value, jsonarr, columnKey, data);
		return createBarChart(getDefaultData(data,rowKey, columnKey), "", "", "柱状图", chartName,null);
	}
	/***
	 * 生成折线图
	 * @param name	列名
	 * @param value	值列名
	 * @param jsonarr	数据集
	 * @param chartName	图片文件名
	 */
	private boolean  genLineChart(String name,String value,JSONArray jsonarr,String chartName){
		double[][] data = new double[1][jsonarr.size()];
		String[] rowKey = {""};	//行
		String[] columnKey = new String[jsonarr.size()];	//列
		initComponents(name, value, jsonarr, columnKey, data);
		// With a single row key, createLineChart hides the legend.
		return createLineChart("折线图"," "," ",getDefaultData(data,rowKey, columnKey),chartName);	
	}
	/**
	 * 初始化数据
	 * @param name	列名
	 * @param value	值列名
	 * @param jsonarr	数据集
	 * @param columnKey	列名数组
	 * @param data	 值
	 */
	private void initComponents(String name,String value,JSONArray jsonarr,String[] columnKey,double[][] data) {
		// Fills columnKey and data[0] in array order, so both need at least jsonarr.size() slots,
		// which each caller allocates.
		int i = 0;
		// 循环放入数据
		for (Iterator it = jsonarr.iterator(); it.hasNext();) {
			JSONObject obj = (JSONObject) it.next();
			columnKey[i] = obj.getString(name); // 从json字符串中获取对应名称的值
			data[0][i] = obj.getDouble(value); // 从json字符串中获取对应值，这个值就是特定字段的值
			i++;
		}
	
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone check that net.sf.json parses unquoted keys and single-quoted values; it
		// prints the two parsed values.
		String jsonStr = "{wlt:'wlt1',zs:'zs1'}";
		try {
			JSONObject obj = JSONObject.fromObject(jsonStr);
			System.out.println(obj.get("wlt"));
			System.out.println(obj.get("zs"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 生成折线图
	 */
	public void makeLineChart(){
		// Writes fixed sample data to line.png, which resolves against the process working
		// directory rather than the web root.
		createLineChart("折线图"," "," ",getLineData(),"line.png");		// 折线图
	}

	/**
	 * 测试折线图的数据
	 */
	private CategoryDataset getLineData() {
		double[][] data = new double[][] { { 672, 766, 223, 540, 126 } };
		String[] rowKeys = { "苹果" };
		String[] columnKeys = { "北京", "上海", "广州", "成都", "深圳" };
		return getDefaultData(data,rowKeys, columnKeys);
	}
	/**
	 * 生成柱状图数据
	 */
	private void genClomunChart() {
		createColumnChart(genCloumnData(), "", "", "柱状图", "bar1.png"); // 生成纵向柱状

	}
	/**
	 * 生成条状图数据
	 */
	private void genbarChart() {
		createBarChart(genCloumnData(), "", "", "条状图", "bar.png",null); // 生成横向条状
	}
	
	private CategoryDataset genCloumnData() {
		// Nine sample values in one series, matching the nine column keys.
		double[][] data = new double[][] { { 672, 766, 223, 540, 126, 540, 126, 540, 126} };
		String[] rowKeys = { "苹果" };
		String[] columnKeys = {"北京", "上海", "广州", "成都", "深圳","成都1", "深圳2", "成都3", "深圳4" };

		return getDefaultData(data,rowKeys, columnKeys);
	}
	/**
	 * 生成一个饼图
	 */
	private void makePieChart() {
		// Six values paired by index with six names, as getDataPieSetByUtil requires equal
		// lengths.
		double[] data = new double[] { 9, 91, 9, 91,9, 91 };
		String[] pieName = new String[] { "失败率", "成功率", "失败率1","成功率2", "失败率3", "成功率4" };
		PieDataset pieDataSet = getDataPieSetByUtil(data, pieName);
		createPieChar(pieDataSet, "饼状图", "pie2.png");
	}

	/**
	 * 获取CategoryDataset数据
	 * 
	 * @param data
	 * @param rowKeys
	 * @param columnKeys
	 * @return
	 */
	private CategoryDataset getDefaultData(double[][] data, String[] rowKeys,
			String[] columnKeys) {
		// data is indexed [row][column], so it must be rowKeys.length by columnKeys.length.
		return DatasetUtilities.createCategoryDataset(rowKeys, columnKeys, data);
	}


	/**
	 * 获取饼状图数据
	 * 
	 * @param data
	 * @param pieName
	 * @return
	 */
	private PieDataset getDataPieSetByUtil(double[] data, String[] pieName) {
		// Missing or mismatched arrays yield null rather than a partial dataset.
		if (data == null || pieName == null || data.length != pieName.length)
			return null;
		DefaultPieDataset dataset = new DefaultPieDataset();
		for (int i = 0; i < data.length; i++) {
			// A repeated name replaces the earlier value in DefaultPieDataset, so duplicate labels
			// collapse into one slice.
			dataset.setValue(pieName[i], data[i]);
		}
		return dataset;
	}

	private boolean createColumnChart(CategoryDataset dataset, String xname,
			String yname, String title, String filename) {
		// A column chart is the bar chart drawn vertically.
		return createBarChart(dataset, xname, yname, title, filename,PlotOrientation.VERTICAL );
	}

	/**
	 * 生成柱状图
	 * 
	 * @param dataset
	 * @param xname
	 * @param yname
	 * @param title
	 * @param filename
	 * @param pl	方向,为空时使用PlotOrientation.HORIZONTAL
	 */
	private boolean createBarChart(CategoryDataset dataset, String xname,
			String yname, String title, String filename, PlotOrientation pl) {		//PlotOrientation.VERTICAL 是柱状图
		// A null orientation means horizontal bars, which is the genBarChart case.
		if(pl==null){
			pl = PlotOrientation.HORIZONTAL;		// HORIZONTAL 是横向的条状图
		}

		// 创建图表类
		JFreeChart chart = ChartFactory.createBarChart(title,"", "", dataset, 
				pl, true, false, false);
		
		// The legend is requested and then hidden rather than omitted, because setFontCode calls
		// getLegend(), which would return null without one.
		chart.getLegend().setVisible(false);		// 去掉图例
		

		CategoryPlot plot = chart.getCategoryPlot();
		
		setFontCode(chart);
		setRangeAxis(plot);
		// Overrides the title argument with the shared static title.
		chart.setTitle(ChartTool.title);
		plot.setDomainAxis(getDomainAxis(plot));
		// A new BarRenderer replaces the factory's renderer and supplies the series colours and
		// on-bar value labels.
		plot.setRenderer(getBartRender());
		plot.setForegroundAlpha(1.0f);

		return genChartImage(filename, chart);
	}

	/**
	 * 设置表图中的字体编码
	 * @param chart	chart对象
	 */
	private void setFontCode(JFreeChart chart) {
		// 获取图表区域对象
		chart.getPlot();
		//设置图例显示字体
		chart.getLegend().setItemFont(new Font("宋体", Font.BOLD, 12));
	}
	
	/**
	 * 生成统计图片
	 * @param filename	存放图片路径文件名称
	 * @param chart	JFreeChart 对象
	 * @return	boolean 
	 */
	private boolean genChartImage(String filename, JFreeChart chart) {

		// 输出成图片
		FileOutputStream fos_jpg = null;
		// Stays true only if the file opened and the PNG was written without an exception.
		boolean isWin = true;
		try {
			fos_jpg = new FileOutputStream(filename);

			// 柱状图的显示,最后四个字段是进行显示设置的
			ChartUtilities.writeChartAsPNG(fos_jpg, chart, image_width,
					image_height, true, 10);
		} catch (Exception e) {
			isWin = false;
			e.printStackTrace();
		} finally {
			try {
				fos_jpg.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isWin;
	}

	/**
	 * 设置Y轴数据的显示方式
	 * @param plot	CategoryPlot
	 */
	private void setRangeAxis(CategoryPlot plot) {
		// The cast holds because the bar chart factory creates a NumberAxis. Values show with two
		// decimals, so 672 appears as 672.00.
		NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
		numberAxis.setNumberFormatOverride(new DecimalFormat("#0.00"));
		
		// 设置显示区域的一些样式
		ValueAxis valueAxis = plot.getRangeAxis();
		// Zero margins make the axis end exactly at the data bounds, so the longest bar reaches
		// the plot edge.
		valueAxis.setUpperMargin(0.0);
		valueAxis.setLowerMargin(0.0);
		plot.setRangeAxis(valueAxis);

	}

	/**
	 * 设置行列显示的一些样式数据
	 * @param plot	CategoryPlot
	 * @return	CategoryAxis
	 */
	private CategoryAxis getDomainAxis(CategoryPlot plot) {

		CategoryAxis categoryAxis = plot.getDomainAxis(); // 获取横坐标
		categoryAxis
				.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		Font labelFont = new Font("宋体", Font.BOLD, 12); // 轴数值
		categoryAxis.setLabelFont(labelFont);

		categoryAxis.setTickLabelFont(labelFont);// 设置坐标轴标尺值字体
		// A ratio of 1.0 lets a category label take the full category width.
		categoryAxis.setMaximumCategoryLabelWidthRatio(1.0f);// 横轴上的

		return categoryAxis;
	}

	/**
	 * 设置单行单列的样式
	 * @return	BarRenderer
	 */
	private BarRenderer getBartRender() {
		BarRenderer renderer = new BarRenderer();// 获取柱状
		// Bar width is capped at 8% of the available space, and the 30-unit minimum length keeps
		// small values visible.
		renderer.setMaximumBarWidth(.08);// 设置柱的最大宽度
		renderer.setMinimumBarLength(30);// 设置柱的最小高度
		renderer.setBaseOutlinePaint(Color.BLACK);// 设置柱的边框颜色
		renderer.setDrawBarOutline(true);// 设置是否显示柱边框
		// The JSON-driven charts have one series, so only the series 0 colour shows in them.
		renderer.setSeriesPaint(0, new Color(204, 255, 255));
		renderer.setSeriesPaint(1, new Color(153, 204, 255));
		renderer.setSeriesPaint(2, new Color(51, 204, 204));

		renderer.setItemMargin(0.5); // 同一类别,比如同一时间,不同的项目之间的间隔
		// 显示数据内容
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		// Each bar carries its value as a label.
		renderer.setBaseItemLabelsVisible(true);
		return renderer;
	}
	
	/**
	 * 生成饼状图主方法
	 * @param dataset	PieDataset
	 * @param title	标题
	 * @param filename	在服务器上保存的文件名
	 * @return	boolean
	 */
	private boolean  createPieChar(PieDataset dataset, String title,String filename) {
		// 1.创建图表类
		JFreeChart chart = ChartFactory.createPieChart(title, dataset, true,
				true, false);
		chart.setTextAntiAlias(false);
		chart.setBackgroundPaint(Color.white);

		chart.setTitle(ChartTool.title); 					// 设置标题

		PiePlot plot = (PiePlot) chart.getPlot(); 			// 获取设置类的对象

		plot.setBaseSectionOutlinePaint(Color.BLACK); 		// 设置每区域边框颜色
		plot.setBaseSectionPaint(Color.BLACK); 				// 设置每一块的底色

		plot.setNoDataMessage("无对应的数据，请重新查询。"); 	// 设置没有数据时候的显示
		plot.setNoDataMessagePaint(Color.red);

		// 设置每一块对应的显示数据
		
		// 带比例的饼状图
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}={1}({2})", NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));		
		
		plot.setLabelFont(new Font("宋体", Font.PLAIN, 12));					// 设置坐标轴标尺值字体

		/*************************************************************
		* 设置图例上的显示
		*************************************************************
		*/ 
		setPiechartLegend(plot, chart);
		plot.setForegroundAlpha(1.0f); 			// 设置图片的透明度(0--1.0之间)
		plot.setCircular(true); 				// 设置图片为圆
		// 设置开始角度
		plot.setStartAngle(90);

		return genChartImage(filename, chart);
	}

	/**
	 * 设置饼状图的图例的一些样式
	 * @param plot	PiePlot
	 * @param chart	JFreeChart
	 */
	private void setPiechartLegend(PiePlot plot, JFreeChart chart) {
		// 显示图例
		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}={1}({2})"));
		// 设置图例的显示字体
		chart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
		// Zero insets remove the legend frame.
		chart.getLegend().setBorder(0, 0, 0, 0);
	}

	/**
	 * 判断目录是否存在,不存在则创建
	 * @param path	路径
	 */
	private void isChartPathExist(String path) {

		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories.
			file.mkdirs();
		}
	}

	/**
	 * 设置折线图坐标显示
	 * @param plot	CategoryPlot
	 */
	private void setLinePlot(CategoryPlot plot) {
		// 网格线分割区域
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinesVisible(true);
		// 设置网格线的颜色
		plot.setRangeGridlinePaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.WHITE);
		
		plot.setBackgroundPaint(Color.lightGray);			// 背景色
	}

	/**
	 * 创建折线图
	
	 */
	private boolean  createLineChart(String title, String xname,String yname, CategoryDataset data,String filename) {
		// 1.创建图表类
		JFreeChart mychart = ChartFactory.createLineChart(title, xname, yname,	// 标题、X轴、Y轴
				data, PlotOrientation.VERTICAL, true, true, false);

		// A single series needs no legend to tell lines apart. getLegend is non-null here because
		// the factory was asked for a legend.
		if( data.getRowKeys().size()==1 ){			// 只有一条线时不显示图例
			mychart.getLegend().setVisible(false);		// 去掉图例
		}
		
		mychart.setTextAntiAlias(false);
		mychart.setBackgroundPaint(Color.WHITE);

		mychart.setTitle(ChartTool.title);					// 设置报表标题

		// Fonts and border are still set on a hidden legend, which stays valid since the legend
		// object exists.
		mychart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
		mychart.getLegend().setBorder(0, 0, 0, 0);					// 去掉图例边框
		// 设置图例显示字体
		Font labelFont = new Font("宋体", Font.PLAIN, 12); 		// 轴数值 ,定义字体
		mychart.setBackgroundPaint(Color.WHITE);

		CategoryPlot plot = (CategoryPlot) mychart.getPlot(); 	// 绘制图形的类

		setLinePlot(plot);

		CategoryAxis domainAxis = plot.getDomainAxis(); 		// 获取横坐标
		domainAxis.setLabelFont(labelFont);						// 设置横坐标字体
		domainAxis.setTickLabelFont(labelFont);					// 设置坐标轴标尺值字体
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		
		
		domainAxis.setLowerMargin(0.0);
		domainAxis.setUpperMargin(0.0);

		
		NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis(); 	// Y轴
		// Integer tick units keep axis steps whole, and including zero anchors the axis at the
		// origin.
		numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());		// 刻度只使用整数
		numberAxis.setAutoRangeIncludesZero(true);	// 自动范围包含零
		
		
		 // 设置显示区域的一些样式
        ValueAxis valueAxis = plot.getRangeAxis();
        // Zero margins end the value axis exactly at the data bounds.
        valueAxis.setUpperMargin(0.0);
        valueAxis.setLowerMargin(0.0);
        plot.setRangeAxis(valueAxis);
        
		// The factory's line renderer is reused, and turning on shapes marks each data point.
		LineAndShapeRenderer lasp = (LineAndShapeRenderer) plot.getRenderer();
		lasp.setBaseShapesVisible(true);
		lasp.setBaseLinesVisible(true);

		return genChartImage(filename, mychart);
	}
}

/*
 * Renders JFreeChart pie, column, bar and line charts to PNG files. The gen* methods copy one key
 * field and one numeric field from each JSONObject of a JSONArray into arrays and wrap them in a
 * dataset. They then pass the dataset to a create* method, which styles fonts, axes, renderer and
 * legend before genChartImage writes the image. The static size, title and plot colour are shared
 * by every instance, and each create method replaces its passed-in title with the empty static
 * title. The make* and gen* methods that take no arguments draw fixed sample data to files in the
 * working directory.
 */
package com.galnevia.report.tools;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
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
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.VerticalAlignment;

/**
 * 图表工具类
 * 
 */

@SuppressWarnings( { "unused" })
public class ChartTool {
	// Every generated image uses these values; genChartImage passes them as the pixel width and
	// height.
	static int image_width = 500;
	static int image_height = 200;
	// Applied after each chart is built, so this value overrides the name passed to every create
	// method.
	static String title = "";
	// Used only as the line chart's plot background, through setLinePlot.
	static Color plotBgColor = Color.lightGray;//图表绘制区域背景色

	/**
	 * 获取ajax显示的图片地址
	 * @param request
	 * @param real_chart_param
	 */
	public void genChart(HttpServletRequest request,String real_chart_param){
		
	}
	/**
	 * 生成饼状图
	 * @param keyType
	 * @param valType
	 * @param array
	 * @param fullPathName
	 */
	private boolean genPieChart(String keyType,String valType,JSONArray array,String fullPathName){
		// Both arrays get one slot per JSON element, and each element needs both keyType and
		// valType; json-lib's getString and getDouble throw JSONException when a key is missing.
		double[] datas = new double[array.size()];
		String[] kies = new String[array.size()];
			int i=0;
			for (Iterator iter = array.iterator();iter.hasNext();)
			{
				JSONObject job = (JSONObject)iter.next();
				kies[i] = job.getString(keyType);
				datas[i] = job.getDouble(valType);
				i++;
			}
			// getDataPieSetByUtil returns null only on mismatched lengths, and that cannot happen
			// here because both arrays have array.size() entries.
			PieDataset datapieset = getDataPieSetByUtil(datas,kies);
			// The result is false if writing the PNG failed.
			boolean result =createPieChar(datapieset,"饼状图",fullPathName);
			return result;
	}
	
	/**
	 * 生成柱状图
	 * @param keyType
	 * @param valType
	 * @param slable
	 * @param array
	 * @param fullPathName
	 */
	private boolean genColumnChart(String keyType,String valType,String slable,JSONArray array,String fullPathName){
		// There is a single series row, so _datas[0][i] holds the value for category keys[i];
		// initComponents fills both.
		double[][] _datas = new double[1][array.size()];
		String[] series = {slable};
		String[] keys = new String[array.size()];
		initComponents(keyType,valType,array, keys, _datas);
		// The VERTICAL orientation set inside createColumnChart gives upright columns.
		boolean result =createColumnChart(getDefaultData(_datas,series,keys),"","","柱状图",fullPathName);
		return result;
	}
	
	/**
	 * 生成条状图
	 * @param keyType
	 * @param valType
	 * @param slable
	 * @param array
	 * @param fullPathName
	 */
	private boolean genBarChart(String keyType,String valType,String slable,JSONArray array,String fullPathName){
		double[][] _datas = new double[1][array.size()];
		String[] series = {slable};
		String[] keys = new String[array.size()];
		initComponents(keyType,valType,array, keys, _datas);
		// Passing a null orientation makes createBarChart fall back to HORIZONTAL, so the bars run
		// sideways.
		boolean result =createBarChart(getDefaultData(_datas,series,keys),"","","柱状图",fullPathName,null);	
		return result;
	}
	
	/**
	 * 生成折线图
	 * @param keyType
	 * @param valType
	 * @param slable
	 * @param array
	 * @param fullPathName
	 */
	private boolean genLineChart(String keyType,String valType,String slable,JSONArray array,String fullPathName){
		double[][] _datas = new double[1][array.size()];
		String[] series = {slable};
		String[] keys = new String[array.size()];
		initComponents(keyType,valType,array, keys, _datas);
		return createLineChart("折线图"," "," ",getDefaultData(_datas,series,keys),fullPathName);
	}
	
	/* 组装数据 */
	private void initComponents(String keyType,String valType,JSONArray array,String[] keys,double[][] _datas){
		// Fills keys and row 0 of _datas in array order, so both must already have array.size()
		// slots.
		int i = 0;
		for (Iterator iter = array.iterator();iter.hasNext();)
		{
			JSONObject job = (JSONObject)iter.next();
			keys[i] = job.getString(keyType);
			_datas[0][i] = job.getDouble(valType);
			i++;
		}
	}
	public static void main(String args[]){
		String jsonStr = "{wlt:'wlt1',zs:'zs1'}";
		try{
			JSONObject job =  JSONObject.fromObject(jsonStr);
			System.out.println(job.get("wlt"));
			System.out.println(job.get("zs"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 画折线图数据
	 *
	 */
	public void makeLineChart() {
		// The relative file name resolves against the process working directory.
		createLineChart("折线图"," "," ",getLineData(),"line.png");
	}
	
	//获取折线图数据
	private CategoryDataset getLineData() {
		// One series of five values, matched by position to the five city keys.
		double[][] _datas = {{672,766,223,540,126}};
		String[] series = {"苹果"};
		String[] keys = {"北京","上海","广州","成都","深圳"};
		return getDefaultData(_datas,series,keys);
	}

	/**
	 * 柱状图类似的执行方法
	 *
	 */
	private void genClomunChart() {
		createColumnChart(genCloumnData(),"","","柱状图","bar1.png");
	}
	
	private void genbarChart(){
		createBarChart(genCloumnData(),"","","条状图","bar.png",null);
	}

	//获取柱状图的数据
	private CategoryDataset genCloumnData() {
		double[][] _datas = {{672,766,223,540,126,540,126,540,126}};
		String[] series = {"苹果"};
		String[] keys = {"北京","上海","广州","成都","深圳","成都1","深圳2","成都3","深圳4"};
		return getDefaultData(_datas,series,keys);
	}
	
	/**
	 * 饼状图
	 *
	 */
	private void makePieChart() {
		double[] datas = {9,91,9,91,9,91};
		String[] kies = {"失败率","成功率","失败率1","成功率2","失败率3","成功率4"};
		PieDataset datapieset = getDataPieSetByUtil(datas,kies);
		createPieChar(datapieset,"饼状图","pie2.png");
	}
	
	/*
	 * 获取默认数据
	 */
	private CategoryDataset getDefaultData(double[][] datas/*数据*/, String[] series/*字符串标识*/, String[] keys/*列标识（x坐标）*/) {
		// Builds the dataset so that datas[r][c] is stored under series[r] and keys[c]; datas must
		// therefore have series.length rows and keys.length columns.
		return DatasetUtilities.createCategoryDataset(series, keys, datas);
	}

	/*
	 * 获取饼状图的数据
	 * @params 数据源
	 * @params 标识
	 */
	private PieDataset getDataPieSetByUtil(double[] datas,String[] kies) {
		PieDataset dataset = null;
		// Null or mismatched inputs give a null dataset rather than a partial one.
		if(datas==null||kies==null||datas.length!=kies.length)
			return dataset;
		DefaultPieDataset piedataset = new DefaultPieDataset();
		for(int i=0;i<datas.length;i++){
			// DefaultPieDataset uses keys as map keys, so a repeated key overwrites the earlier
			// value instead of adding a new slice.
			piedataset.setValue(kies[i], datas[i]);
		}
		return piedataset;
	}

	/**
	 * 创建一个柱状图
	 *
	 */
	private boolean createColumnChart(CategoryDataset categoryDataset,
			String xName,String yName,String name,String fullPathName) {
		// Runs the same pipeline as the bar chart, with the orientation forced to vertical.
		return createBarChart(categoryDataset,xName,yName,name,fullPathName,PlotOrientation.VERTICAL);
	}
	
	/**
	 * 创建一个条状图
	 *
	 */
	private boolean createBarChart(CategoryDataset categoryDataset,
			String xName,String yName,String name, String fullPathName,
			PlotOrientation poturation){
		
		// A null orientation defaults to horizontal bars.
		if(poturation==null)
			poturation=PlotOrientation.HORIZONTAL;
		// The legend is on, and tooltips and URLs are off. The legend must exist because
		// setFontCode and setLegendPosition call getLegend.
		JFreeChart chart=ChartFactory.createBarChart(name,//图表标题
				"",//坐标轴标签
				"",//范畴轴标签
				categoryDataset,//数据集合
				poturation,//绘制图表的方向
				true,
				false,
				false);
		CategoryPlot plot=chart.getCategoryPlot();
		setFontCode(chart);
		
		setRangeAxis(plot);
		chart.setTitle(title);
		
		// getDomainAxis edits and returns the plot's own axis, so this call only registers the
		// same axis again.
		plot.setDomainAxis(getDomainAxis(plot));
		
		// Replaces the default renderer, so colours, bar width and value labels all come from
		// getBartRender.
		plot.setRenderer(getBartRender());
		plot.setForegroundAlpha(1.0f);//透明度
		setLegendPosition(chart);//图例位置
		return genChartImage(fullPathName,chart);
	}
	
	private void setFontCode(JFreeChart chart){
		chart.getPlot();
		
		//设置图例的字体
		chart.getLegend().setItemFont(new Font("宋体",Font.BOLD, 12));
	}
	/**
	 * 生成图表数据
	 *
	 */
	private boolean genChartImage(String fullPathName,JFreeChart chart) {
		FileOutputStream fos_png = null;
		try {
			// Overwrites any existing file at this path. The parent directory must already exist;
			// otherwise the stream fails and the method returns false.
			fos_png = new FileOutputStream(fullPathName);
			ChartUtilities.writeChartAsPNG(fos_png,chart,image_width,image_height,true,10);
			// Returns true only when the write completes; any exception is printed and leads to
			// the false return after the finally block.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				// Closes the stream on both paths. An error on close is printed and does not
				// change the result.
				fos_png.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 设置y数据轴
	 * @params CategoryPlot
	 */
	private void setRangeAxis(CategoryPlot plot){
		NumberAxis numberaxis=(NumberAxis)plot.getRangeAxis();
		// Tick labels always show two decimals; for example, 540 is shown as 540.00.
		DecimalFormat decimalformat=new DecimalFormat("#0.00");
		numberaxis.setNumberFormatOverride(decimalformat);//数字显示格式
		
		ValueAxis acais = plot.getRangeAxis();
		// Zero margins let the tallest bar reach the edge of the plot.
		acais.setUpperMargin(0);
		acais.setLowerMargin(0);
		plot.setRangeAxis(acais);
	}
	
	/**
	 * 获取x轴上的文字
	 * @params CategoryPlot
	 * @return CategoryAxis
	 */
	private CategoryAxis getDomainAxis(CategoryPlot plot){
		CategoryAxis domainaxis=plot.getDomainAxis();
		domainaxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		Font font = new Font("宋体", Font.BOLD, 12);
		domainaxis.setLabelFont(font);
		domainaxis.setTickLabelFont(font);
		// A ratio of 1 lets each category label use the full category width.
		domainaxis.setMaximumCategoryLabelWidthRatio(1);
		return domainaxis;
	}
	
	/**
	 * 柱状图渲染器
	 * @return BarRenderer
	 */
	private BarRenderer getBartRender(){
		BarRenderer renderer=new BarRenderer();
		// Caps bars at 8% of the available space and draws each bar at least 30 units long, so
		// small values stay visible.
		renderer.setMaximumBarWidth(0.08);
		renderer.setMinimumBarLength(30);
		renderer.setBaseOutlinePaint(Color.black);//边框颜色黑色包住柱
		renderer.setDrawBarOutline(true);//设置柱形边框有效
		
		// Explicit colours are set only for series 0 to 2.
		renderer.setSeriesPaint(0, new Color(204, 255, 255));//指定数据柱颜色
		renderer.setSeriesPaint(1, new Color(153, 204, 255));
		renderer.setSeriesPaint(2, new Color(51, 204, 204));
		
		// An item margin of 0.5 leaves half the category width as gaps between bars of the same
		// category.
		renderer.setItemMargin(0.5);//设置柱状图的间距
		
		//可以显示出数字了
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		// Together with the label generator above, this prints each bar's value on the bar.
		renderer.setBaseItemLabelsVisible(true);
		return renderer;
	}
	
	
	/**
	 * 生成饼图
	 * @param datapieset 绘图的数据
	 * @param name　图标题
	 * @param fullpathName
	 */
	private boolean createPieChar(PieDataset dataset,String name,String fullpathName){
		// The legend and tooltips are on and URLs are off; setDefConfig then replaces the title
		// with the static one.
		JFreeChart chart=ChartFactory.createPieChart(name,//图形标题
				dataset,//数据集合
				true,//是否显示子标题(图例)
				true,//是否生成工具
				false);//是否生成URL链接
		chart.setTextAntiAlias(false);
		setDefConfig(chart);//预设一些默认值
		
		PiePlot plot=(PiePlot)chart.getPlot();
		//设置图体区内区段的轮廓颜色
		plot.setBaseSectionOutlinePaint(Color.BLACK);//区段轮廓黑
		plot.setBaseSectionPaint(Color.BLACK);//区段填充黑
			//如果没有数据则显示的是：无数据
		plot.setNoDataMessage("无对应的数据，请重新查询。");
		// The red message appears when the dataset is null or empty, for example when
		// getDataPieSetByUtil returned null.
		plot.setNoDataMessagePaint(Color.red);
		
		// Labels read name=value(percent). With the sample data summing to 300, the slice 成功率
		// shows 成功率=91(30.33%).
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
				"{0}={1}({2})", NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")
				));
		plot.setLabelFont(new Font("宋体",Font.PLAIN,12));
		//设置图例上的显示
		setPiechartLegend(plot,chart);
		plot.setForegroundAlpha(1.0f);//前景透明度
		plot.setCircular(true);//是否圆形
		// A start angle of 90 places the first slice at the twelve o'clock position.
		plot.setStartAngle(90);
		setLegendPosition(chart);
		
		return genChartImage(fullpathName,chart);
	}
	
	private void setDefConfig(JFreeChart chart){
		chart.setBackgroundPaint(Color.white);
		chart.setTitle(title);
	}
	
	private void setPiechartLegend(PiePlot plot,JFreeChart chart){
		// The legend uses the same name=value(percent) format as the slice labels.
		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}={1}({2})"
				, NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));
		chart.getLegend().setItemFont(new Font("宋体", Font.PLAIN, 12));
	}
	
	/**
	 * 设置图例的位置（右上，无边框）
	 * @param chart
	 */
	private void setLegendPosition(JFreeChart chart){
		LegendTitle legend = chart.getLegend();
		// Zero border widths on all four sides remove the legend frame.
		legend.setBorder(0,0,0,0);
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setVerticalAlignment(VerticalAlignment.TOP);
	}
	
	// Creates the directory and any missing parents; an existing path is left as it is.
	private void isChartPathExist(String chartpath){
		File file = new File(chartpath);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	private void setLinePlot(CategoryPlot plot){
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.WHITE);
		plot.setBackgroundPaint(plotBgColor);
	}
	// The x and y names become the axis labels; the title argument is later replaced by the static
	// title.
	private boolean createLineChart(String title,String xName,String yName,CategoryDataset dataset,String fullpathName){
		JFreeChart chart = ChartFactory.createLineChart(title,//图形标题
				xName,
				yName,
				dataset,//数据集合
				PlotOrientation.VERTICAL,//绘制图表的方向
				true,//设置显示图例
				true,
				false);
		
		chart.setTextAntiAlias(false);
		// ChartTool.title refers to the static field, not to the parameter with the same name.
		chart.setTitle(ChartTool.title);
		chart.getLegend().setItemFont(new Font("宋体",Font.PLAIN,12));
		chart.getLegend().setBorder(0,0,0,0);
		Font font = new Font("宋体", Font.PLAIN, 12);
		
		chart.setBackgroundPaint(Color.WHITE);
		CategoryPlot plot = (CategoryPlot)chart.getPlot();
		setLinePlot(plot);
		
		CategoryAxis acais = plot.getDomainAxis();
		acais.setLabelFont(font);
		acais.setTickLabelFont(font);//设置x轴的坐标属性
		acais.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		// Zero domain margins make the line start and end at the edges of the plot.
		acais.setLowerMargin(0);
		acais.setUpperMargin(0);
		
		// y轴设定 显示整数
		NumberAxis nais = (NumberAxis)plot.getRangeAxis();
		// Integer tick units prevent fractional ticks such as 0.5 on the y axis.
		nais.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		nais.setAutoRangeIncludesZero(true);//自动包含０
		
		// This is the same axis object as nais; its zero margins fit the range tightly to the
		// data.
		ValueAxis vais = plot.getRangeAxis();
		vais.setUpperMargin(0);
		vais.setLowerMargin(0);
		
		plot.setRangeAxis(vais);
		// createLineChart installs a LineAndShapeRenderer, which is why this cast holds.
		LineAndShapeRenderer lineandshaperenderer = 
			(LineAndShapeRenderer) plot.getRenderer();
		
		// Draws a marker at each data point as well as the connecting lines.
		lineandshaperenderer.setBaseShapesVisible(true);
		lineandshaperenderer.setBaseLinesVisible(true);
		setLegendPosition(chart);
		return genChartImage(fullpathName,chart);
	}
	
}

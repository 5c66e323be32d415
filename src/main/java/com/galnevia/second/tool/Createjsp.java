/*
 * Generates the JSP source for one configured report from three tables. CDM_REPORTTOOL holds one
 * row per rptid with the name, file stem, type, SQL and axes. CDM_REPORTCOL holds the columns,
 * split by zuanqu into main (0) and drill-down (1), and CDM_REPORTPER holds the filter parameters;
 * both lists are ordered by sequence. Each create method opens its own DBManager connection,
 * writes one page as text into the caller's FileWriter, and closes the connection in finally, but
 * never flushes or closes the writer. The pages find each other by rptfilename plus a suffix
 * (Handle, Sub, Zuanqu, DumpExcel), so all of them should be generated from the same rptid.
 */
package com.galnevia.second.tool;

import com.galnevia.business.utils.DBManager;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Has no fields, so one instance can generate any number of pages in any order. The methods are
 * tied together by naming: every filter row yields fields called valuename, valuename+"type" and
 * valuename+"2". The forms, the JavaScript query strings and the generated request.getParameter
 * calls must all use those names, so a renamed field has to be renamed in every method that writes
 * it.
 */
public class Createjsp{
	/**
	 * 创建Grid数据列表展现页面
	 */
	public FileWriter createListjsp(FileWriter fileWriter,Integer rptid){
		// Writes the main report page: an Ext page that configures a grid of the main columns, an
		// optional chart and a Report bound to <stem>Handle.jsp. It also writes functions for the
		// filter dialog, the Excel export and, on chart-only types, the drill-down. The writer
		// passed in is returned; failures are printed and may leave a partly written page.
		DBManager dbm=new DBManager();
		try {
			dbm.newConnection();
			// rptid is concatenated into the query text. A key missing from the returned table
			// makes the first toString() below throw NullPointerException, which the last catch
			// swallows before anything has been written.
			Hashtable reporttoolinfo = dbm.executeQueryHashtableLowerCase("select * from CDM_REPORTTOOL where rptid ="+ rptid);
			String rptname = reporttoolinfo.get("rptname").toString();
			String rptfilename = reporttoolinfo.get("rptfilename").toString();
			// rpttype drives every branch below: 1 is grid only; 2 a pie chart alone; 3 and 6 a
			// column chart alone, with 6 also getting a regular stack type; 4 a pie chart with
			// grid; 5 a column chart with grid.
			Integer rpttype = Integer.parseInt(reporttoolinfo.get("rpttype").toString());
			String datasql = reporttoolinfo.get("datasql").toString().replaceAll("\r\n", "");
			String configsql = reporttoolinfo.get("configsql").toString().replaceAll("\r\n", "");
			String prompt = reporttoolinfo.get("prompt").toString();
			String xaxis = reporttoolinfo.get("xaxis").toString();
			String yaxis = reporttoolinfo.get("yaxis").toString();
			// Main columns (zuanqu = 0) become the report grid, and drill-down columns (zuanqu =
			// 1) the grid opened by itemClick. The sequence ordering fixes the column order on the
			// page and the filter order in every generated URL.
			String colsql="select * from CDM_REPORTCOL where zuanqu = 0 and rptid ="+ rptid +" order by sequence";
			String zuanqucolsql="select * from CDM_REPORTCOL where zuanqu = 1 and rptid ="+ rptid +" order by sequence";
			String persql="select * from CDM_REPORTPER where rptid ="+ rptid +" order by sequence";
			Vector colsvec = dbm.executeQueryVector3LowerCase(colsql);
			Vector persvec = dbm.executeQueryVector3LowerCase(persql);
			Vector zuanqucolsvec = dbm.executeQueryVector3LowerCase(zuanqucolsql);
			fileWriter.write("<%@ page contentType=\"text/html; charset=GBK\" %>\r\n");
			fileWriter.write("<html>\r\n" );
			fileWriter.write("<head>\r\n" );
			fileWriter.write("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n");
			fileWriter.write("<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">\r\n");
			fileWriter.write("<title>"+rptname+"</title>\r\n");
			// The include pulls in the jquery and ext bundles ahead of the page's own scripts,
			// which rely on Ext.onReady and jQuery being present.
			fileWriter.write("<jsp:include flush=\"true\" page=\"/include.jsp?file=jquery,ext\"></jsp:include>\r\n");
			fileWriter.write("<link href=\"/project/css/style.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/js/jquery-1.3.2.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/report.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/report/stdreport/ext-group.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/rptsub.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/ybpGridList.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/toinfo.js\"></script>\r\n");
			fileWriter.write("</head>\r\n" );
			fileWriter.write("<script language=\"javascript\" >\r\n" );
			// report, gridConfig and gridList are page globals. The functions written after
			// Ext.onReady (refrashReport, showsifter, itemClick) reach the Report and the
			// drill-down grid only through them.
			fileWriter.write("var report;\r\n" );
			fileWriter.write("var gridConfig;\r\n" );
			fileWriter.write("var gridList;\r\n" );
			fileWriter.write("Ext.onReady(function(){\r\n" );
			fileWriter.write("\tgridConfig = {\r\n" );
			fileWriter.write("\tremoteSort: false,\r\n" );
			// The main grid shows 10 rows per page and sorts on the client (remoteSort false),
			// unlike the drill-down grid written in itemClick, which sets remoteSort true.
			fileWriter.write("\tpageSize: 10,width:'100%',\r\n" );
			//设置表格列(行)自动扩展至填满表格
			for (int j = 0; j < colsvec.size(); j++) {
				Hashtable row = (Hashtable) colsvec.get(j);
				// Because of the break, only the first main column with iwidth 0 becomes
				// autoExpandColumn. For example, widths 120, 0, 0 expand the second column; with
				// no zero width the property is left out entirely.
				if(Integer.valueOf(Integer.parseInt(row.get("iwidth").toString()))==0){
					fileWriter.write("\tautoExpandColumn: '"+row.get("valuename").toString()+"',\r\n" );
					break;
				}
			}
			fileWriter.write("\tcolumn:[\r\n" );
			//遍历报表列管理表循环写入表格列信息
			for (int j = 0; j < colsvec.size(); j++) {
				Hashtable row = (Hashtable) colsvec.get(j);
				// Every main-column row must carry a numeric iwidth and sformat, and present
				// displayname, valuename, smethod and iobjid. A non-numeric or missing value
				// throws, ends generation in the middle of the column array and leaves an
				// unfinished page.
				Integer iwidth = Integer.parseInt(row.get("iwidth").toString());
				String displayname = row.get("displayname").toString();
				String valuename = row.get("valuename").toString();
				Integer sformat = Integer.parseInt(row.get("sformat").toString());
				String smethod = row.get("smethod").toString();
				String iobjid = row.get("iobjid").toString();
				String type = "string";
				// sformat picks the column type: 2 gives date, 3 datetime and 4 double; 1, 5 and
				// any unlisted code keep the default string.
				switch(sformat){
					case 1 : type="string";break;
					case 2 : type="date";break;
					case 3 : type="datetime";break;
					case 4 : type="double";break;
					case 5 : type="string";break;
				}
				// A zero iwidth leaves width out, so the column takes its size from the grid; any
				// other value is written as a bare number. displayname and valuename go inside
				// single quotes unchanged, so they must not contain a quote.
				if(iwidth==0)
				fileWriter.write("\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"'");
				else
				fileWriter.write("\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"',width:"+iwidth);
				// A non-empty smethod other than "0" turns the cell into a link. smethod is
				// written unquoted as the first toInfo argument, so it must be a valid JavaScript
				// expression such as a number; the other four arguments are passed as quoted
				// strings.
				if(!"".equals(smethod)&&!"0".equals(smethod)&&null != smethod){//向表格列写入渲染方法
					String iobjname="";
					if(!StringUtils.isBlank(iobjid)) {
						// The display name is read from entity_info only when iobjid is not blank.
						// getStringValue maps a null or blank result to an empty string, which is
						// then embedded as is.
						iobjname = getStringValue(dbm.executeQueryString("select displayname from entity_info where entityid = '"+iobjid+"'"));
					}
					fileWriter.write(",renderer:function(value,metadata,record,rowIndex){ ");
					// Each \\' in the Java literal is emitted as \', which inside the generated
					// single-quoted string becomes a plain quote. With smethod 3, a cell showing X
					// renders an anchor calling toInfo(3,'<iobjid>','<iobjname>','<itemid>','X').
					// Because of record.get('itemid'), each data row needs an itemid field.
					fileWriter.write(" return '<a href=\"javascript:toInfo("+smethod+",\\'"+iobjid+"\\',\\'"+iobjname+"\\',\\''+record.get('itemid')+'\\',\\''+record.get('"+valuename+"')+'\\')\">'+record.get('"+valuename+"')+'</a>'; }");
				}
				// Only the last column closes without a comma, so the array literal stays
				// well-formed; an empty main-column list yields an empty array.
				if(j==colsvec.size()-1){
					fileWriter.write("}\r\n");
				}else{
					fileWriter.write("},\r\n");
				}
			}	
			fileWriter.write("\t\t],\r\n" );
			fileWriter.write("\tgridType:'listGrid',\r\n" );
			fileWriter.write("\tautoLoad:false\r\n" );
			fileWriter.write("\t};\r\n" );
			//如果报表不是列表报表，则创建圆饼或柱状图等图表
			if(rpttype!=1){
				// chartConfig is declared only for non-grid types, and the branches below fill it
				// for types 2 to 6.
				fileWriter.write("\tvar chartConfig={\r\n" );
				//圆饼报表
				if(rpttype==2||rpttype==4){
					// Pie types 2 and 4 pass xaxis and yaxis straight through as single field
					// names, without a legend lookup.
					fileWriter.write("\t\tchartType:'pieChart',\t\r\n" );
					fileWriter.write("\t\txAxis:'"+xaxis+"',\r\n" );
					fileWriter.write("\t\tyAxis:'"+yaxis+"'\r\n" );
					fileWriter.write("\t}\r\n" );
				}
				//柱状报表
				if(rpttype==3||rpttype==5||rpttype==6){
					if(yaxis.contains(",")){//Y轴字段为多字段,即报表是重叠柱状图
						//循环Y轴中的字段，获取每个字段在报表列管理中的描述作为标签名
						String[] yaxisarr = yaxis.split(",");
						// For yaxis "a,b" this writes yAxis:['a','b'] and legend:['<displayname of
						// a>','<displayname of b>']. Each legend is its own CDM_REPORTCOL lookup
						// by valuename and rptid, and substring trims the trailing comma of each
						// list.
						String legendList="";
						String yaxisList="";
						for (int i = 0; i < yaxisarr.length; i++) {
							String y1axis = yaxisarr[i];
							yaxisList += "'"+y1axis+"',";
							String legend = "'"+ dbm.executeQueryString("select displayname from CDM_REPORTCOL where valuename ='"+y1axis+"' and rptid ='"+rptid+"'").trim()+"',";
							legendList += legend;
						}
						fileWriter.write("\t\tchartType:'groupColumnChart',\t\r\n" );
						fileWriter.write("\t\txAxis:'"+xaxis+"',\r\n" );
						fileWriter.write("\t\tyAxis:["+yaxisList.substring(0, yaxisList.length()-1)+"],\r\n" );
						fileWriter.write("\t\tlegend:["+legendList.substring(0, legendList.length()-1)+"]\r\n" );
						fileWriter.write("\t}\r\n" );
					}else{//Y轴字段为单字段
						// A single Y field gives a columnChart whose yAxis and legend are plain
						// strings rather than arrays; the legend is that field's display name from
						// CDM_REPORTCOL.
						fileWriter.write("\t\tchartType:'columnChart',\t\r\n" );
						fileWriter.write("\t\txAxis:'"+xaxis+"',\r\n" );
						String[] yaxisarr = yaxis.split(",");
						fileWriter.write("\t\tyAxis:'"+yaxis+"',\r\n" );
						String legend = dbm.executeQueryString("select displayname from CDM_REPORTCOL where valuename ='"+yaxis+"' and rptid ='"+rptid+"'").trim();
						fileWriter.write("\t\tlegend:'"+legend+"'\r\n" );
						fileWriter.write("\t}\r\n" );
					}
				}
			}
			//创建报表配置对象
			fileWriter.write("\tvar reportConfig={\r\n" );
			//如果产生的是列表报表，报表布局方式为单列表，否则按报表类型设置为单图表或图表加表格
			if(rpttype==1){
				// Type 1 is singleGrid and types 2, 3 and 6 are singleChart. Type 4, type 5 and
				// any code outside 1 to 6 fall through to chartAndGrid.
				fileWriter.write("\t    \tlayout:'singleGrid',\r\n" );
			}else if(rpttype==2||rpttype==3||rpttype==6){
				fileWriter.write("\t    \tlayout:'singleChart',\r\n" );
			}else{
				fileWriter.write("\t    \tlayout:'chartAndGrid',\r\n" );
			}
			fileWriter.write("\t    \tchartPosition:'left',\r\n" );
			fileWriter.write("\t    \treportdiv:'reportdiv',\r\n" );
			//如果为列表报表或左右图表加表格报表，则把表格对象传入报表配置对象
			if(rpttype==1||rpttype==4||rpttype==5){
				// Chart-only types 2, 3 and 6 get no gridConfig; their tabular data appears only
				// in the drill-down grid built in itemClick.
				fileWriter.write("\t    \tgridConfig:gridConfig,\r\n" );	
			}
			//如果不是列表报表则把图表配置对象传入报表配置对象
			if(rpttype!=1){
				fileWriter.write("\t    \tchartConfig:chartConfig,\r\n" );
			}
			//显示筛选按钮,并设置筛选器页面
			fileWriter.write("\t    \tshowSifter:{show:true,func:showsifter},\r\n" );
			//设置报表数据处理页面
			fileWriter.write("    \t\taction:'/project/second/report/"+rptfilename+"Handle.jsp',\r\n" );
			// The action written just above points at the page generated by createHandlejsp for
			// the same stem, so the Report's data requests reach that JSON handler. defaultParas
			// is a fixed literal shared by every report.
			fileWriter.write("\t\tdefaultParas:{themethod:'defaultProjectPhaseReport'}\r\n" );
			fileWriter.write("\t};\r\n" );
			//实例化报表对象
			fileWriter.write("\treport=new Report(reportConfig);\r\n" );
			// The type 6 stack setting is written after the Report is constructed and before
			// doLayout is called.
			if(rpttype==6){
				fileWriter.write("\tVPChartcfg.barChartcfg.stackType='regular';\r\n" );
			}
			//布局报表
			fileWriter.write("\treport.doLayout();\r\n" );
			fileWriter.write("});\r\n" );
			//定义标题栏按钮响应方法
			fileWriter.write("function initBt(resObj){\r\n");
			// Title-bar buttons arrive by buttonID: dumpbt runs the Excel export, delbt closes the
			// top window and showsifterbt opens the filter dialog; any other id does nothing.
			fileWriter.write("\tswitch(resObj.buttonID){\r\n");
			fileWriter.write("\t\tcase 'dumpbt':dump();break;\r\n");
			fileWriter.write("\t\tcase 'delbt':window.top.close();break;\r\n");
			fileWriter.write("\t\tcase 'showsifterbt':showsifter();break;\r\n");			
			fileWriter.write("\t}\r\n");
			fileWriter.write("}\r\n");
			//刷新报表
			fileWriter.write("function refrashReport(){\r\n");
			// collectParameters on the generated filter page also calls refrashReport by name, so
			// this function name must stay in step with createSubjsp.
			fileWriter.write("\treport.reloadReport();\r\n");			
			fileWriter.write("}\r\n");		
			//打开查询窗口
			fileWriter.write("function showsifter(){\r\n");
			fileWriter.write("\t  var x=590;\r\n");
			fileWriter.write("\t  var y=350;\r\n");
			// Opens <stem>Sub.jsp, written by createSubjsp, through Common.showModalWin with x 590
			// and y 350, passing this window so the dialog can reach reportParameters. The report
			// reloads only when the callback receives a truthy result.
			fileWriter.write("\t  Common.showModalWin(\""+rptfilename+"Sub.jsp\",window,x,y, function(res){\r\n");
			fileWriter.write("\t\t  if(res)report.reloadReport();\r\n");
			fileWriter.write("\t  });\r\n");
			fileWriter.write("}\r\n");
			//导出为Excel方法
			fileWriter.write("function dump(){\r\n");
			fileWriter.write("\t$.ajax({\r\n");
			// The URL literal is left open here. Each filter appends its pairs, reopening the
			// literal with +' from the second filter on; with no filters a lone quote closes it.
			// One text filter named nm yields
			// url:'/project/second/report/<stem>DumpExcel.jsp?method=dumpExcel&nmtype='+reportParameters.nmtype+'&nm='+reportParameters.nm,
			fileWriter.write("  \t\turl:'/project/second/report/"+rptfilename+"DumpExcel.jsp?method=dumpExcel");
			//把各筛选条件拼接到导出地址的参数中
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				// itype must be numeric on every filter row. A parse failure here stops generation
				// in the middle of the open URL string, leaving the script incomplete.
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				if(i!=0){
					fileWriter.write("+'");
				}
				// Text filters (1) send the operator and the value. Date and number ranges (2, 6)
				// also send the upper bound valuename2. All other itypes, pickers and -1 included,
				// send only the value, which matches what the DumpExcel page reads.
				if(itype==1){
					fileWriter.write("&"+valuename+"type='+reportParameters."+valuename+"type");
					fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
				}else if (itype==2||itype==6){
					fileWriter.write("&"+valuename+"type='+reportParameters."+valuename+"type");
					fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
					fileWriter.write("+'&"+valuename+"2='+reportParameters."+valuename+"2");
				}else{
					fileWriter.write("&"+valuename+"='+reportParameters."+valuename);
				}	
			}
			if(persvec.size()==0){
				fileWriter.write("'");
			}
			fileWriter.write(",\r\n");
			fileWriter.write("  \t\tsuccess:function(data){\r\n");
			// A non-empty response is sent back unchanged as the data parameter of a download
			// request, which the DumpExcel page splits on commas. An empty response shows the
			// load-failure message instead.
			fileWriter.write("  \t\tif(\"\"!=data){\r\n");
			fileWriter.write("  \t\t\tvar obj = document.getElementById(\"downloadFrame\");\r\n");
			// Pointing the hidden downloadFrame at the download URL starts the file transfer
			// without navigating away from the report page.
			fileWriter.write("\t\t\tobj.src=\"/project/second/report/"+rptfilename+"DumpExcel.jsp?method=download&data=\"+data;\r\n");
			fileWriter.write("  \t\t}else{\r\n");
			fileWriter.write("  \t\t\tCommon.showMessage(\"加载失败\");\r\n");
			fileWriter.write("  \t\t}}\r\n");
			fileWriter.write("  \t});\r\n");
			fileWriter.write(" }\r\n");
			if(rpttype==2||rpttype==3||rpttype==6){//如果报表是圆饼报表或柱状报表（包括重叠柱状、条状、堆积条状等），则添加图表数据点的单击事件
				// Only chart-only types get itemClick. A click reveals the hidden gridList div
				// and, on the first click only, builds one GridList from the drill-down columns;
				// gridList stays set afterwards. Every click then reloads that grid from
				// <stem>Zuanqu.jsp.
				fileWriter.write("function itemClick(item) {\r\n" );
				fileWriter.write("\tdocument.getElementById(\"gridList\").style.display=\"inline\";\r\n" );
				fileWriter.write("\tif(gridList==null){\r\n" );
				fileWriter.write("\t\tvar gridData = {\r\n" );
				fileWriter.write("\t\turl:''");
				fileWriter.write(",\r\n" );
				// The url is empty because each click passes its own URL to load. This grid sorts
				// on the server and takes the full height of the gridList div.
				fileWriter.write("\t\t\tremoteSort: true,renderTo:'gridList',height: '100%',pageSize: 10,width:'100%',\r\n" );
				fileWriter.write("\t\t\tcolumn:[\r\n" );
				// Drill-down columns follow the same width, format and link rules as the main
				// columns above, including the per-column entity_info lookup for link targets.
				for (int j = 0; j < zuanqucolsvec.size(); j++) {
					Hashtable row = (Hashtable) zuanqucolsvec.get(j);
					Integer iwidth = Integer.parseInt(row.get("iwidth").toString());
					String displayname = row.get("displayname").toString();
					String valuename = row.get("valuename").toString();
					Integer sformat = Integer.parseInt(row.get("sformat").toString());
					String smethod = row.get("smethod").toString();
					String iobjid = row.get("iobjid").toString();
					String type = "string";
					switch(sformat){
						case 1 : type="string";break;
						case 2 : type="date";break;
						case 3 : type="datetime";break;
						case 4 : type="double";break;
						case 5 : type="string";break;
					}
					if(iwidth==0)
					fileWriter.write("\t\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"'");
					else
					fileWriter.write("\t\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"',width:"+iwidth);
					if(!"".equals(smethod)&&!"0".equals(smethod)&&null != smethod){
						String iobjname="";
						if(!StringUtils.isBlank(iobjid)) {
							iobjname = getStringValue(dbm.executeQueryString("select displayname from entity_info where entityid = '"+iobjid+"'"));
						}
						fileWriter.write(",renderer:function(value,metadata,record,rowIndex){ ");
						fileWriter.write(" return '<a href=\"javascript:toInfo("+smethod+",\\'"+iobjid+"\\',\\'"+iobjname+"\\',\\''+record.get('itemid')+'\\',\\''+record.get('"+valuename+"')+'\\')\">'+record.get('"+valuename+"')+'</a>'; }");
					}
					if(j==zuanqucolsvec.size()-1){
						fileWriter.write("\t}\r\n");
					}else{
						fileWriter.write("\t},\r\n");
					}
				}	
				fileWriter.write("\t\t\t]\r\n" );
				fileWriter.write("\t\t}\r\n" );
				fileWriter.write("\t\tgridList = new GridList(gridData);\r\n" );
				fileWriter.write("\t}\r\n" );
				// A pie item (type 2) sends its title as param. Column items send their category
				// as param and their series title as param2, which the Zuanqu page substitutes for
				// $param$ and $param2$.
				if(rpttype==2){
				fileWriter.write("\tgridList.load('/project/second/report/"+rptfilename+"Zuanqu.jsp?param='+item.dataItem.title");
				}else{
				fileWriter.write("\tgridList.load('/project/second/report/"+rptfilename+"Zuanqu.jsp?param='+item.item.category+'&param2='+item.item.graph.title");
				}
				// The load URL literal is already closed after the item values, so every filter
				// pair starts with +'. The parameter names match those the Zuanqu page reads from
				// the request.
				for (int i = 0; i < persvec.size(); i++) {
					Hashtable row = (Hashtable) persvec.get(i);
					Integer itype = Integer.parseInt(row.get("itype").toString());
					String valuename = row.get("valuename").toString();
					if(itype==1){
						fileWriter.write("+'&"+valuename+"type='+reportParameters."+valuename+"type");
						fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
					}else if (itype==2||itype==6){
						fileWriter.write("+'&"+valuename+"type='+reportParameters."+valuename+"type");
						fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
						fileWriter.write("+'&"+valuename+"2='+reportParameters."+valuename+"2");
					}else{
						fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
					}
				}	
				fileWriter.write(");\r\n" );
				fileWriter.write("}\r\n" );
			}
			fileWriter.write("</script>\r\n" );
			fileWriter.write("<body >\r\n" );		
			//写入一个名为reportdiv的层，用以显示报表
			if(rpttype==2||rpttype==3||rpttype==6){
			// Chart-only types give the chart 90% height and add the hidden gridList div that
			// itemClick reveals; the other types fill the page with reportdiv alone.
			fileWriter.write("<div id=\"reportdiv\" style=\"height:90%;\"></div>\r\n" );
			fileWriter.write("<div id=\"gridList\" style=\"display:none;\"></div>\r\n" );
			}else{
			fileWriter.write("<div id=\"reportdiv\" style=\"height:100%;\"></div>\r\n" );
			}
			// downloadFrame is the hidden target that dump() points at once the export response
			// arrives.
			fileWriter.write("<iframe id=\"downloadFrame\" style=\"display:none\"></iframe>\r\n" );
			fileWriter.write("</body>\r\n" );
			fileWriter.write("</html>\r\n" );		
			System.gc();
		} catch (IOException e) {
			// Exceptions are only printed. The caller gets the writer back with whatever was
			// written so far and no sign that the page is incomplete.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			     // The connection opened at the start is released whether or not generation
			     // succeeded.
			     if(dbm!=null)
			    		dbm.closeConnection();
		     }
		return fileWriter;
	}
	/**
	 * 创建条件查询页
	 */
	public void createSubjsp(FileWriter fileWriter,Integer rptid){
		// Writes <stem>Sub.jsp, the dialog opened by showsifter: one table of inputs per filter
		// row, in sequence order. It also writes collectParameters, which copies the inputs into
		// the opener's reportParameters and asks the opener to reload. Nothing is returned;
		// failures are only printed.
		DBManager dbm=new DBManager();
		try {
			dbm.newConnection();
			Hashtable reporttoolinfo = dbm.executeQueryHashtableLowerCase("select * from CDM_REPORTTOOL where rptid ="+ rptid);
			String rptname = reporttoolinfo.get("rptname").toString();
			String rptfilename = reporttoolinfo.get("rptfilename").toString();
			Integer rpttype = Integer.parseInt(reporttoolinfo.get("rpttype").toString());
			String datasql = reporttoolinfo.get("datasql").toString().replaceAll("\r\n", "");
			String configsql = reporttoolinfo.get("configsql").toString().replaceAll("\r\n", "");
			String prompt = reporttoolinfo.get("prompt").toString();
			String xaxis = reporttoolinfo.get("xaxis").toString();
			String yaxis = reporttoolinfo.get("yaxis").toString();
			String colsql="select * from CDM_REPORTCOL where zuanqu = 0 and rptid ="+ rptid +" order by sequence";
			String persql="select * from CDM_REPORTPER where rptid ="+ rptid +" order by sequence";
			Vector colsvec = dbm.executeQueryVector3LowerCase(colsql);
			Vector persvec = dbm.executeQueryVector3LowerCase(persql);
			fileWriter.write("<%@ page contentType=\"text/html; charset=GBK\" %>\r\n");
			fileWriter.write("<html><head>\r\n" );
			fileWriter.write("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n");
			fileWriter.write("<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">\r\n");
			fileWriter.write("<title>"+rptname+"筛选器</title>\r\n");			
			// Unlike the main page, this include adds the toolBar bundle to jquery and ext.
			fileWriter.write("<jsp:include flush=\"true\" page=\"/include.jsp?file=jquery,ext,toolBar\"></jsp:include>\r\n");
			fileWriter.write("<link href=\"/project/css/style.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"../js/jquery-1.3.2.js\"></script>\r\n");
			fileWriter.write("<script language=\"javascript\" src=\"/project/js/siftButton.js\"></script>\r\n" );
			fileWriter.write("<script src=\"/project/vframe/js/common.js\"></script>\r\n");
			fileWriter.write("<script src=\"/project/vframe/js/search.js\"></script>\r\n");
			fileWriter.write("<script src=\"/project/second/rpttool/rptsub.js\"></script>\r\n");
			fileWriter.write("<script language=\"javascript\" >\r\n" );
			fileWriter.write("Ext.onReady(function(){\r\n" );
			fileWriter.write("\t\taddSifterBts();\r\n" );
			// On load, doChange runs once for each text, date or number filter (itype 1, 2, 6)
			// with its type select and itype, so the inputs start in the state the select implies.
			// The select is found as document.forms[0].<valuename>type, so the form written below
			// must be the page's first.
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				if(itype==1||itype==2||itype==6){
					fileWriter.write("\t\tdoChange(document.forms[0]."+valuename+"type,"+itype+");\r\n" );
				}
			}
			fileWriter.write("});\r\n" );
			fileWriter.write("function collectParameters(){\r\n" );
			// The opener is taken from window.opener or, when the page runs as a modal dialog,
			// from dialogArguments. Either way reportParameters is the opener's own object, so the
			// values set here are what its next reload, export and drill-down URLs read.
			fileWriter.write("\twindow.opener=window.opener==undefined?window.dialogArguments:window.opener;\r\n" );
			fileWriter.write("\tvar reportParameters=window.opener.reportParameters;\r\n" );
			// The first pass resets every para-name on the form to an empty string, so a value the
			// user cleared, or a box now unchecked, does not keep its previous setting.
			fileWriter.write("\tjQuery('.reportparameter').each(function(){\r\n" );
			fileWriter.write("\t\teval('reportParameters.'+jQuery(this).attr('para-name')+'=\"\";');\r\n" );
			fileWriter.write("\t});\r\n" );
			// In the second pass, unchecked checkboxes and radios are skipped, and values that
			// share a para-name are joined by commas in document order. For example, checked zylbw
			// boxes 1 and 2 give reportParameters.zylbw = "1,2". The assignments are built as text
			// for eval, so para-name must be a valid JavaScript property name and values must not
			// contain a double quote.
			fileWriter.write("\tjQuery('.reportparameter').each(function(){\r\n" );
			fileWriter.write("\t\tif(jQuery(this).attr('type')=='checkbox'||jQuery(this).attr('type')=='radio'){\r\n" );
			fileWriter.write("\t\t\tif(!jQuery(this).is(':checked'))\r\n" );
			fileWriter.write("\t\t\t\treturn;\r\n" );
			fileWriter.write("\t\t}\r\n" );
			fileWriter.write("\t\tif(eval('reportParameters.'+jQuery(this).attr('para-name'))!='')\r\n" );
			fileWriter.write("\t\t\teval('reportParameters.'+jQuery(this).attr('para-name')+'+=\",'+jQuery(this).val()+'\"');\r\n" );
			fileWriter.write("\t\telse\r\n" );
			fileWriter.write("\t\t\teval('reportParameters.'+jQuery(this).attr('para-name')+'=\"'+jQuery(this).val()+'\"');\r\n" );
			fileWriter.write("\t});\r\n" );
			// The opener's refrashReport reloads the report with the new values before this window
			// closes itself.
			fileWriter.write("\twindow.opener.refrashReport();\r\n" );
			fileWriter.write("\twindow.close();\r\n" );
			fileWriter.write("}\r\n" );
			fileWriter.write("</SCRIPT>\r\n" );
			fileWriter.write("</head>\r\n" );
			fileWriter.write("<body bgcolor=\"#f5f5f5\" >\r\n" );	
			fileWriter.write("<div id=\"sifttoolbar\"></div>\r\n" );
			fileWriter.write("<div   style=\"position:static;z-index:1;\" >\r\n" );
			// Every control carries class reportparameter and a para-name, and collectParameters
			// reads only elements with that class, keyed by para-name. This form must stay the
			// first on the page for the onload doChange calls.
			fileWriter.write("<form>\r\n" );
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				// Each itype writes its own control table; a row whose itype is neither -1 nor 1
				// to 6 writes nothing here.
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String displayname = row.get("displayname").toString();
				String valuename = row.get("valuename").toString();
				// Text filter: the type select's values 1 to 4 are the codes the generated
				// handlers turn into equals, contains, starts-with and ends-with matches. The
				// empty first option adds no condition.
				if(itype==1){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=\"100px\">&nbsp;"+displayname+"</TD>\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");	
				fileWriter.write("<td width=\"80px\" bgColor=#d2d5dd >\r\n");
				fileWriter.write("\t<select name=\""+valuename+"type\" id=\""+valuename+"type\" type=\"text\" class=\"real-input input reportparameter\" style=\"width:80px\" onChange=\"doChange(this,1)\" para-name=\""+valuename+"type\">\r\n");
				fileWriter.write("\t\t<option value=\"\">任意</option>\r\n");
				fileWriter.write("\t\t<option value=\"1\">等于</option>\r\n");
				fileWriter.write("\t\t<option value=\"2\">包含</option>\r\n");
				fileWriter.write("\t\t<option value=\"3\">以...开始</option>\r\n");
				fileWriter.write("\t\t<option value=\"4\">以...结束</option>\r\n");
				fileWriter.write("\t</select>\r\n");
				fileWriter.write("</td>\r\n");	
				// The text input's id and name are written as valuename without quotes, so
				// valuename must be a single token without spaces.
				fileWriter.write("<TD id=\""+valuename+"td\" style=\"WIDTH: 385px\"><INPUT  style=\"WIDTH: 100%\" type=\"text\" id="+valuename+" name="+valuename+" para-name=\""+valuename+"\" class=\"input reportparameter real-input\" ></TD>\r\n");
				fileWriter.write("<td width=\"*\"></td>\r\n");
				fileWriter.write("<TD width=17></TD>\r\n");
				fileWriter.write("</tr>\r\n");
				fileWriter.write("</table>\r\n" );
				} 
				if(itype==2){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=\"100px\">&nbsp;"+displayname+"</TD>\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");	
				fileWriter.write("<td width=\"80px\" bgColor=#d2d5dd >\r\n");

				// Date filter: the select values are the SQL operators themselves, which the
				// handlers compare with "between" or check with isOperator before use. The two
				// read-only fields, valuename and valuename2, are filled through showCalendar.
				fileWriter.write("\t<select name=\""+valuename+"type\" class=\"real-input input reportparameter\" style=\"width:80px\" onChange=\"doChange(this,2)\" para-name=\""+valuename+"type\">\r\n");
				fileWriter.write("\t\t<option value=\"\">任意</option>\r\n");
				fileWriter.write("\t\t<option value=\"<\">早于</option>\r\n");
				fileWriter.write("\t\t<option value=\">\">晚于</option>\r\n");
				fileWriter.write("\t\t<option value=\"=\">等于</option>\r\n");
				fileWriter.write("\t\t<option value=\"<>\">不等于</option>\r\n");
				fileWriter.write("\t\t<option value=\"between\">介于</option>\r\n");
				fileWriter.write("\t</select>\r\n");
				fileWriter.write("</td>\r\n");	
				fileWriter.write("<TD  align=\"left\">\r\n");
				fileWriter.write("<TABLE border=0 cellSpacing=0 cellPadding=0 width=\"100%\" >\r\n");
				fileWriter.write("<TBODY><TR>\r\n");
				fileWriter.write("<td width=\"1\"></td>\r\n");
				fileWriter.write("<TD id="+valuename+"td  width=\"185\" nowrap><INPUT style=\"width:168\" class=\"real-input input  reportparameter\" readOnly name="+valuename+" id="+valuename+"  para-name=\""+valuename+"\" value=''><IMG onclick=\"showCalendar("+valuename+","+ valuename+","+valuename+"2,'"+displayname+"的开始时间不能小于结束时间');\" src=\"/project/images/icon/icon50.gif\" width=16 height=16></TD>\r\n" );
				fileWriter.write("<TD id="+valuename+"td2 width=\"205\" nowrap>&nbsp-&nbsp<INPUT style=\"width:168\" class=\"real-input input  reportparameter\" readOnly name="+valuename+"2 id="+valuename+"2  para-name=\""+valuename+"2\" value=''><IMG onclick=\"showCalendar("+valuename+"2,"+ valuename+","+valuename+"2,'"+displayname+"的开始时间不能小于结束时间');\" src=\"/project/images/icon/icon50.gif\" width=16 height=16></TD>\r\n" );
				fileWriter.write("<td width=\"100%\"></td>\r\n");
				fileWriter.write("</TR></TBODY></TABLE></TD>\r\n" );
				fileWriter.write("<TD width=5></TD>\r\n");
				fileWriter.write("</tr>\r\n");
				fileWriter.write("</table>\r\n" );
				}
				// Picker filters pair a read-only visible field, valuename plus Name, with a
				// hidden field named valuename. The handlers' in (...) condition reads only the
				// hidden one, as a comma-separated list. itype 3 calls toSearchDept, 4
				// toSearchProject and 5 toSearchUser.
				if(itype==3){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;"+displayname+"</TD>\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD><TABLE border=0 cellSpacing=0 cellPadding=0 width=\"100%\"><TBODY><TR>\r\n");
				fileWriter.write("<TD><INPUT style=\"WIDTH: 100%\" id="+valuename+"Name class=\"input reportparameter real-input\" readOnly name="+valuename+"Name para-name=\""+valuename+"Name\" onpropertychange=\"changeSubState(this)\">\r\n");
				fileWriter.write("<INPUT id="+valuename+" class=\"input reportparameter\" type=hidden name="+valuename+" para-name=\""+valuename+"\"></TD>\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD width=16><IMG onclick=toSearchDept(\""+valuename+"\"); src=\"/project/images/icon/icon59.gif\" width=16 height=16>\r\n");
				fileWriter.write("</TD></TR></TBODY></TABLE></TD>\r\n" );
				fileWriter.write("<TD width=17></TD></tr></table>\r\n");
				}
				if(itype==4){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write(" <tr bgcolor=\"f5f5f5\" >\r\n" );
				fileWriter.write("<TD width=1></TD>\r\n" );
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;"+displayname+"</TD>\r\n" );
				fileWriter.write("<TD width=1></TD>\r\n" );	  
				fileWriter.write("<TD><INPUT style=\"WIDTH: 100%\" id="+valuename+"Name name="+valuename+"Name class=\"input reportparameter real-input\" readOnly para-name=\""+valuename+"Name\"> \r\n");
				fileWriter.write("<INPUT id="+valuename+" class=\"input reportparameter\" type=hidden name="+valuename+" para-name=\""+valuename+"\">\r\n");
				fileWriter.write("</TD>\r\n" );
				fileWriter.write("<TD width=16><IMG onclick=toSearchProject(\""+valuename+"\"); src=\"/project/images/icon/icon59.gif\" width=16 height=16></TD>\r\n");
				fileWriter.write("<TD width=17></TD>\r\n" );
				fileWriter.write("</tr>\r\n");
				fileWriter.write("</table>\r\n" );
				}
				if(itype==5){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write(" <tr bgcolor=\"f5f5f5\" >\r\n" );
				fileWriter.write("<TD width=1></TD>\r\n" );
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;"+displayname+"</TD>\r\n" );
				fileWriter.write("<TD width=1></TD>\r\n" );	  
				fileWriter.write("<TD><INPUT style=\"WIDTH: 100%\" id="+valuename+"Name name="+valuename+"Name class=\"input reportparameter real-input\" readOnly para-name=\""+valuename+"name\"> \r\n");
				fileWriter.write("<INPUT id="+valuename+" class=\"input reportparameter\" type=hidden name="+valuename+" para-name=\""+valuename+"\">\r\n");
				fileWriter.write("</TD>\r\n" );
				fileWriter.write("<TD width=16><IMG onclick=toSearchUser(\""+valuename+"\"); src=\"/project/images/icon/icon59.gif\" width=16 height=16></TD>\r\n");
				fileWriter.write("<TD width=17></TD></tr></table>\r\n" );
				}
				if(itype==6){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=\"100px\">&nbsp;"+displayname+"</TD>\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");	
				fileWriter.write("<td width=\"80px\" bgColor=#d2d5dd >\r\n");
				fileWriter.write("\t<select name=\""+valuename+"type\" type=\"text\" class=\"real-input input reportparameter\" style=\"width:80px\" onChange=\"doChange(this,2)\" para-name=\""+valuename+"type\">\r\n");
				fileWriter.write("\t\t<option value=\"\">任意</option>\r\n");
				fileWriter.write("\t\t<option value=\"<\">小于</option>\r\n");
				fileWriter.write("\t\t<option value=\">\">大于</option>\r\n");
				fileWriter.write("\t\t<option value=\"=\">等于</option>\r\n");
				fileWriter.write("\t\t<option value=\"<>\">不等于</option>\r\n");
				fileWriter.write("\t\t<option value=\"between\">介于</option>\r\n");
				fileWriter.write("\t</select>\r\n");
				fileWriter.write("</td>\r\n");				
				fileWriter.write("<TD  align=\"left\">\r\n");
				fileWriter.write("<TABLE border=0 cellSpacing=0 cellPadding=0 width=\"100%\" ><TR>\r\n");
				fileWriter.write("<td width=\"1\"></td>\r\n");
				fileWriter.write("<TD id="+valuename+"td  width=\"185\" nowrap>\r\n");
				// Number filter: it offers the same operators as the date filter, but uses plain
				// text inputs marked usage="float", and the handlers bind the values without
				// to_date.
				fileWriter.write("<INPUT style=\"WIDTH: 185\" type=\"text\" id="+valuename+" name="+valuename+" para-name=\""+valuename+"\" class=\"input reportparameter real-input\" usage=\"float\"></TD>\r\n");
				fileWriter.write("<TD id="+valuename+"td2 width=\"205\" nowrap>&nbsp-\r\n");
				fileWriter.write("<INPUT style=\"WIDTH: 185\" type=\"text\" id="+valuename+"2 name="+valuename+"2 para-name=\""+valuename+"2\" class=\"input reportparameter real-input\" usage=\"float\"></TD>\r\n");
				fileWriter.write("<td width=\"100%\"></td>\r\n");
				fileWriter.write("</TR></TABLE></TD>\r\n" );
				fileWriter.write("<TD width=5></TD>\r\n");
				fileWriter.write("</tr>\r\n");
				fileWriter.write("</table>\r\n" );
				}
				// itype -1 ignores the row's valuename and displayname and writes a fixed pair of
				// checkboxes sharing para-name zylbw, with values 1 and 2. collectParameters joins
				// them with a comma when both are checked.
				if(itype==-1){
				fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
				fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");
				fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;资源类型</TD>\r\n");
				fileWriter.write("<TD width=1></TD>\r\n");	
				fileWriter.write("<TD>\r\n");	
				fileWriter.write("<INPUT class=\"real-input reportparameter\" value=1 type=checkbox para-name=\"zylbw\">正式员工&nbsp;\r\n");
				fileWriter.write("<INPUT class=\"real-input reportparameter\" value=2 type=checkbox para-name=\"zylbw\">实习生&nbsp;\r\n");
				fileWriter.write("</TD>\r\n");	
				fileWriter.write("<TD width=5></TD>\r\n");
				fileWriter.write("</tr>\r\n");
				}
			}
			fileWriter.write("</form></div></body>\r\n" );
			fileWriter.write("</html>\r\n" );
			System.gc();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			     if(dbm!=null)
			    	 dbm.closeConnection();
		}
	}

	
	/**
	 * Writes <stem>Handle.jsp, the data source named in the main page's action. The generated
	 * scriptlet applies the request's filters to datasql as bind parameters, counts the result and
	 * answers with JSON rows holding the main columns. Only type 1 reports are paged.
	 */
	public void createHandlejsp(FileWriter fileWriter,Integer rptid){
		DBManager dbm=new DBManager();
		try {
			dbm.newConnection();
			Hashtable reporttoolinfo = dbm.executeQueryHashtableLowerCase("select * from CDM_REPORTTOOL where rptid ="+ rptid);
			Integer rpttype = Integer.parseInt(reporttoolinfo.get("rpttype").toString());
			// Only CR LF pairs are stripped, because datasql is pasted into a single-line Java
			// string literal in the generated page. The SQL must therefore contain no bare line
			// feed, double quote or backslash, since any of these would end or change that
			// literal.
			String datasql = reporttoolinfo.get("datasql").toString().replaceAll("\r\n", "");
			String colsql="select * from CDM_REPORTCOL where zuanqu = 0 and rptid ="+ rptid +" order by sequence";
			String persql="select * from CDM_REPORTPER where rptid ="+ rptid +" order by sequence";
			Vector colsvec = dbm.executeQueryVector3LowerCase(colsql);
			Vector persvec = dbm.executeQueryVector3LowerCase(persql);
			fileWriter.write("<%@ page language=\"java\" pageEncoding=\"GBK\"%>\r\n");
			fileWriter.write("<%@ page import=\"java.util.*\" %>\r\n"); 
			fileWriter.write("<%@ page import=\"org.apache.commons.lang.StringUtils\" %>\r\n"); 
			fileWriter.write("<%@ page import=\"com.galnevia.business.utils.DBManager\" %>\r\n"); 
			// Everything up to the closing %> is Java that runs on each request to the generated
			// page, with its own DBManager opened and closed there; none of it runs during
			// generation.
			fileWriter.write("<%\r\n"); 
			fileWriter.write("response.setHeader(\"Pragma\",\"No-cache\"); \r\n"); 
			fileWriter.write("response.setHeader(\"Cache-Control\",\"no-cache\"); \r\n"); 
			fileWriter.write("response.setDateHeader(\"Expires\", 0);\r\n"); 
			fileWriter.write("DBManager dbm = new DBManager();\r\n"); 
			fileWriter.write("String json;\r\n"); 
			fileWriter.write("try {\r\n"); 
			fileWriter.write("\tdbm.newConnection();\r\n"); 
			fileWriter.write("\tint start = getIntValue(request.getParameter(\"start\"));\r\n"); 
			fileWriter.write("\tint limit = getIntValue(request.getParameter(\"limit\"));\r\n"); 
			// pagesize is a 1-based page number: start 20 with limit 10 gives 3. A missing or zero
			// limit leaves it at 1, and a non-numeric start or limit throws inside the generated
			// try.
			fileWriter.write("\tint pagesize =1;\r\n"); 
			fileWriter.write("\tif(limit!=0){\r\n"); 
			fileWriter.write("\t\tpagesize = start/limit+1;\r\n"); 
			fileWriter.write("\t}\r\n");
			fileWriter.write("\tString sql = \""+datasql+" \";\r\n");
			fileWriter.write("\tString sqlWhere =\"\";\r\n");
			// sqlWhere and args grow together: every ? appended to the text is matched by exactly
			// one args entry in the same order, which is what lets them be bound by position
			// later.
			fileWriter.write("\tList args = new ArrayList();\r\n");
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				// Text filter, skipped when the value is blank: operator code 1 gives = ?, 2 gives
				// like %v%, 3 gives like v% and 4 gives like %v. For example, code 3 with value ab
				// binds "ab%". A blank or other code adds nothing, and a non-numeric code throws
				// into the generated catch.
				if(itype==1){
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");	
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif(getIntValue("+valuename+"type)==1){\r\n");
					// Fragments for itypes 1, 3, 4 and 5 begin with "and", and those for 2 and 6
					// with " and". So $where$ must follow an existing condition and a space in
					// datasql, as in "where 1=1 $where$".
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" = ?\"; args.add("+valuename+");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==2){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add(\"%\"+"+valuename+"+\"%\");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==3){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add("+valuename+"+\"%\");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==4){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add(\"%\"+"+valuename+");\r\n");
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");			
				}
				// Date filter, guarded by a non-blank start value: between binds both values
				// through to_date(?,'yyyy-MM-dd'). One of the four operators admitted by
				// isOperator is written into the SQL text and binds one value. The empty option or
				// any other text adds nothing.
				if(itype==2){
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");	
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");
					fileWriter.write("\tString "+valuename+"2 = getStringValue(request.getParameter(\""+valuename+"2\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif (\"between\".equals("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" between to_date(?,'yyyy-MM-dd') and to_date(?,'yyyy-MM-dd')\"; args.add("+valuename+"); args.add("+valuename+"2);\r\n");
					fileWriter.write("\t\t}else if (isOperator("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" \"+ "+valuename+"type+\" to_date(?,'yyyy-MM-dd')\"; args.add("+valuename+");\r\n");
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");	
				}
				// Pickers send comma-separated ids: "12,15,20" produces in (?,?,?) through
				// StringUtils.repeat and binds the three strings in order.
				if(itype==3||itype==4||itype==5){
					fileWriter.write("\tif (StringUtils.isNotBlank(getStringValue(request.getParameter(\""+valuename+"\")))) {\r\n");
					fileWriter.write("\t\tString[] "+valuename+"s = request.getParameter(\""+valuename+"\").split(\",\");\r\n");
					fileWriter.write("\t\tsqlWhere = sqlWhere + \"and "+valuename+" in (\" + StringUtils.repeat(\"?\", \",\", "+valuename+"s.length) + \")\"; args.addAll(Arrays.asList("+valuename+"s));\r\n");
					fileWriter.write("\t}\r\n");		
				}
				// Number filter: the same rules as the date filter, but binding raw values without
				// to_date; between 5 and 10, for example, binds "5" and "10".
				if(itype==6){
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");	
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");
					fileWriter.write("\tString "+valuename+"2 = getStringValue(request.getParameter(\""+valuename+"2\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif (\"between\".equals("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" between ? and ?\"; args.add("+valuename+"); args.add("+valuename+"2);\r\n");
					fileWriter.write("\t\t}else if (isOperator("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" \"+ "+valuename+"type+\" ?\"; args.add("+valuename+");\r\n");	
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");	
				}
			}
			// With no $where$ placeholder the filters are dropped and args is cleared, so the bind
			// list matches a query that contains none of the filter placeholders.
			fileWriter.write("\tif(sql.contains(\"$where$\")){\r\n");
			fileWriter.write("\t\tsql = sql.replace(\"$where$\",sqlWhere);\r\n");
			fileWriter.write("\t}else{\r\n");
			fileWriter.write("\t\targs.clear();\r\n");
			fileWriter.write("\t}\r\n");
			// The count wraps the final SQL as a subquery with the same args, so totalProperty
			// reflects the applied filters.
			fileWriter.write("\tint datasize = dbm.executeQueryInt(\"select count(*) from (\"+sql+\")\", args.toArray());\r\n"); 
			// Only type 1 fetches a single page, through executeQueryVector4LowerCase with the
			// page number and limit. Chart types load the whole result and overwrite the total
			// with a fixed 9.
			if(rpttype==1){
				fileWriter.write("\tVector vector = dbm.executeQueryVector4LowerCase(sql,pagesize,limit,args.toArray());\r\n");
			}else{
				fileWriter.write("\tdatasize = 9;\r\n");
				fileWriter.write("\tVector vector = dbm.executeQueryVector3LowerCase(sql, args.toArray());\r\n");
			}
			fileWriter.write("\tString liststr = \"\";\r\n"); 
			// Each row becomes an object literal with one key per main column, in sequence order;
			// columns name and age give {name:'Ann',age:'3'}, for example. Every value is cast to
			// String, and blank or missing ones become empty strings.
			fileWriter.write("\tif (vector.size()>0||!vector.isEmpty()) {\r\n"); 
			fileWriter.write("\t\tfor (int j = 0; j < vector.size(); j++) {\r\n"); 
			fileWriter.write("\t\t\tHashtable ht = (Hashtable) vector.get(j);\r\n"); 
			fileWriter.write("\t\t\tMap<String, String> map = new HashMap<String, String>();\r\n"); 
			fileWriter.write("\t\t\tliststr = liststr + \"{\" \r\n"); 
			for (int i = 0; i < colsvec.size(); i++) {
				String valuename = ((Hashtable)colsvec.get(i)).get("valuename").toString();
				// The first key has no separator; each later key starts with ', which also closes
				// the previous value's quote.
				if (i==0){
					fileWriter.write("\t\t\t\t\t\t\t\t+ \""+valuename+":'\" + getStringValue((String) ht.get(\""+valuename+"\"))\r\n");
				}else{
					fileWriter.write("\t\t\t\t\t\t\t\t+ \"'," +valuename+":'\" + getStringValue((String) ht.get(\""+valuename+"\"))\r\n");
				}
			}
			fileWriter.write("\t\t\t\t\t\t\t\t+ \"'},\";\r\n"); 
			fileWriter.write("\t\t}\r\n"); 
			fileWriter.write("\t}\r\n"); 
			// The comma after the last object is cut, so the root array is well-formed for any row
			// count; with no rows it stays empty.
			fileWriter.write("\tif(liststr.length()>0){\r\n"); 
			fileWriter.write("\t\tliststr = liststr.substring(0, liststr.length() - 1);\r\n"); 
			fileWriter.write("\t}\r\n"); 
			fileWriter.write("\tresponse.setContentType(\"application/json;charset=utf-8\");\r\n"); 
			// A successful answer looks like
			// {'successProperty':true,'totalProperty':'42',root:[...]}, with the count written as
			// a quoted string.
			fileWriter.write("\tjson = \"{'successProperty':true,'totalProperty':'\" + datasize + \"',root:[\";\r\n"); 
			fileWriter.write("\tjson = json + liststr;\r\n"); 
			fileWriter.write("\tjson = json + \"]}\";\r\n"); 
			fileWriter.write("\tresponse.getWriter().write(json);\r\n");
			// Any failure inside the generated page, such as an SQL error or a bad start value, is
			// answered with a success:false object. The page's own connection is closed in its
			// finally.
			fileWriter.write("} catch (Exception e) {\r\n"); 
			fileWriter.write("\tjson = \"{success:false,errMessage:'异常！'\" + e.getMessage() + \"}\";\r\n"); 
			fileWriter.write("\tresponse.getWriter().write(json);\r\n"); 
			fileWriter.write("\te.printStackTrace();\r\n"); 
			fileWriter.write("} finally {\r\n"); 
			fileWriter.write("\tif (dbm != null) {\r\n"); 
			fileWriter.write("\t\tdbm.closeConnection();\r\n"); 
			fileWriter.write("\t}\r\n"); 
			fileWriter.write("}\r\n"); 
			fileWriter.write("%>\r\n"); 
			// The declaration block gives the generated page its helpers. getStringValue maps null
			// or blank to an empty string, getIntValue maps blank to 0, and isOperator admits only
			// <, >, = and <>, the only operator texts ever copied into the SQL.
			fileWriter.write("<%!\r\n");
			fileWriter.write("public String getStringValue(String sv) { return StringUtils.isBlank(sv)?\"\":sv;}\r\n");
			fileWriter.write("public int getIntValue(String sv) { return Integer.parseInt(StringUtils.isBlank(sv)?\"0\":sv);}\r\n");
			fileWriter.write("public boolean isOperator(String op) { return Arrays.asList(new String[] {\"<\", \">\", \"=\", \"<>\"}).contains(op);}\r\n");
			fileWriter.write("%>\r\n");
			System.gc();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			     if(dbm!=null)
			    	 dbm.closeConnection();
		}
	}
	/**
	 * Writes <stem>Zuanqu.jsp, the drill-down source loaded by itemClick. It matches the Handle
	 * page except that it runs configsql with the clicked chart item substituted in first, returns
	 * the drill-down columns (zuanqu = 1), and is always paged.
	 */
	public void createZuanqujsp(FileWriter fileWriter,Integer rptid){
		DBManager dbm=new DBManager();
		try {
			dbm.newConnection();
			Hashtable reporttoolinfo = dbm.executeQueryHashtableLowerCase("select * from CDM_REPORTTOOL where rptid ="+ rptid);
			Integer rpttype = Integer.parseInt(reporttoolinfo.get("rpttype").toString());
			// configsql is embedded the same way as datasql in the Handle page, so the same rule
			// holds: no bare line feed, double quote or backslash.
			String configsql = reporttoolinfo.get("configsql").toString().replaceAll("\r\n", "");
			String colsql="select * from CDM_REPORTCOL where zuanqu = 1 and rptid ="+ rptid +" order by sequence";
			String persql="select * from CDM_REPORTPER where rptid ="+ rptid +" order by sequence";
			Vector colsvec = dbm.executeQueryVector3LowerCase(colsql);
			Vector persvec = dbm.executeQueryVector3LowerCase(persql);
			fileWriter.write("<%@ page language=\"java\" pageEncoding=\"GBK\"%>\r\n");
			fileWriter.write("<%@ page import=\"java.util.*\" %>\r\n"); 
			fileWriter.write("<%@ page import=\"org.apache.commons.lang.StringUtils\" %>\r\n"); 
			fileWriter.write("<%@ page import=\"com.galnevia.business.utils.DBManager\" %>\r\n"); 
			fileWriter.write("<%\r\n"); 
			fileWriter.write("response.setHeader(\"Pragma\",\"No-cache\"); \r\n"); 
			fileWriter.write("response.setHeader(\"Cache-Control\",\"no-cache\"); \r\n"); 
			fileWriter.write("response.setDateHeader(\"Expires\", 0);\r\n"); 
			fileWriter.write("DBManager dbm = new DBManager();\r\n"); 
			fileWriter.write("String json;\r\n"); 
			fileWriter.write("try {\r\n"); 
			fileWriter.write("\tdbm.newConnection();\r\n"); 
			fileWriter.write("\tint start = getIntValue(request.getParameter(\"start\"));\r\n"); 
			fileWriter.write("\tint limit = getIntValue(request.getParameter(\"limit\"));\r\n"); 
			fileWriter.write("\tint pagesize =1;\r\n"); 
			fileWriter.write("\tif(limit!=0){\r\n"); 
			fileWriter.write("\t\tpagesize = start/limit+1;\r\n"); 
			fileWriter.write("\t}\r\n");
			fileWriter.write("\tString sql = \""+configsql+" \";\r\n");

			// $param$ and $param2$ are replaced with the raw request text rather than bound, and
			// an absent parameter becomes an empty string. configsql must therefore supply any
			// quotes itself, e.g. "where dept = '$param$'". Replacing $param$ first leaves
			// $param2$ intact, since "$param2$" does not contain "$param$".
			fileWriter.write("\tString param =getStringValue(request.getParameter(\"param\"));\r\n");
			fileWriter.write("\tif(sql.contains(\"$param$\")){\r\n");
			fileWriter.write("\t\tsql = sql.replace(\"$param$\",param);\r\n");
			fileWriter.write("\t}\r\n");
			fileWriter.write("\tString param2 =getStringValue(request.getParameter(\"param2\"));\r\n");
			fileWriter.write("\tif(sql.contains(\"$param2$\")){\r\n");
			fileWriter.write("\t\tsql = sql.replace(\"$param2$\",param2);\r\n");
			fileWriter.write("\t}\r\n");
			
			// After the substitution, filters are built and applied through $where$ exactly as in
			// the Handle page.
			fileWriter.write("\tString sqlWhere =\"\";\r\n");
			fileWriter.write("\tList args = new ArrayList();\r\n");
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				if(itype==1){
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");	
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif(getIntValue("+valuename+"type)==1){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" = ?\"; args.add("+valuename+");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==2){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add(\"%\"+"+valuename+"+\"%\");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==3){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add("+valuename+"+\"%\");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==4){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add(\"%\"+"+valuename+");\r\n");
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");			
				}
				if(itype==2){
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");	
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");
					fileWriter.write("\tString "+valuename+"2 = getStringValue(request.getParameter(\""+valuename+"2\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif (\"between\".equals("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" between to_date(?,'yyyy-MM-dd') and to_date(?,'yyyy-MM-dd')\"; args.add("+valuename+"); args.add("+valuename+"2);\r\n");
					fileWriter.write("\t\t}else if (isOperator("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" \"+ "+valuename+"type+\" to_date(?,'yyyy-MM-dd')\"; args.add("+valuename+");\r\n");
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");	
				}
				if(itype==3||itype==4||itype==5){
					fileWriter.write("\tif (StringUtils.isNotBlank(getStringValue(request.getParameter(\""+valuename+"\")))) {\r\n");
					fileWriter.write("\t\tString[] "+valuename+"s = request.getParameter(\""+valuename+"\").split(\",\");\r\n");
					fileWriter.write("\t\tsqlWhere = sqlWhere + \"and "+valuename+" in (\" + StringUtils.repeat(\"?\", \",\", "+valuename+"s.length) + \")\"; args.addAll(Arrays.asList("+valuename+"s));\r\n");
					fileWriter.write("\t}\r\n");		
				}
				if(itype==6){
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");	
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");
					fileWriter.write("\tString "+valuename+"2 = getStringValue(request.getParameter(\""+valuename+"2\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif (\"between\".equals("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" between ? and ?\"; args.add("+valuename+"); args.add("+valuename+"2);\r\n");
					fileWriter.write("\t\t}else if (isOperator("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" \"+ "+valuename+"type+\" ?\"; args.add("+valuename+");\r\n");	
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");	
				}
			}
			fileWriter.write("\tif(sql.contains(\"$where$\")){\r\n");
			fileWriter.write("\t\tsql = sql.replace(\"$where$\",sqlWhere);\r\n");
			fileWriter.write("\t}else{\r\n");
			fileWriter.write("\t\targs.clear();\r\n");
			fileWriter.write("\t}\r\n");
			fileWriter.write("\tint datasize = dbm.executeQueryInt(\"select count(*) from (\"+sql+\")\", args.toArray());\r\n"); 
			// There is no type check here: the drill-down result is always fetched one page at a
			// time with the page number and limit.
			fileWriter.write("\tVector vector = dbm.executeQueryVector4LowerCase(sql,pagesize,limit,args.toArray());\r\n");
			fileWriter.write("\tString liststr = \"\";\r\n"); 
			fileWriter.write("\tif (vector.size()>0||!vector.isEmpty()) {\r\n"); 
			fileWriter.write("\t\tfor (int j = 0; j < vector.size(); j++) {\r\n"); 
			fileWriter.write("\t\t\tHashtable ht = (Hashtable) vector.get(j);\r\n"); 
			fileWriter.write("\t\t\tMap<String, String> map = new HashMap<String, String>();\r\n"); 
			fileWriter.write("\t\t\tliststr = liststr + \"{\" \r\n"); 
			// Row objects use the drill-down columns, so their keys match the column ids of the
			// grid created in itemClick.
			for (int i = 0; i < colsvec.size(); i++) {
				String valuename = ((Hashtable)colsvec.get(i)).get("valuename").toString();
				if (i==0){
					fileWriter.write("\t\t\t\t\t\t\t\t+ \""+valuename+":'\" + getStringValue((String) ht.get(\""+valuename+"\"))\r\n");
				}else{
					fileWriter.write("\t\t\t\t\t\t\t\t+ \"'," +valuename+":'\"+ getStringValue((String) ht.get(\""+valuename+"\"))\r\n");
				}
			}
			fileWriter.write("\t\t\t\t\t\t\t\t+ \"'},\";\r\n"); 
			fileWriter.write("\t\t}\r\n"); 
			fileWriter.write("\t}\r\n"); 
			fileWriter.write("\tif(liststr.length()>0){\r\n"); 
			fileWriter.write("\t\tliststr = liststr.substring(0, liststr.length() - 1);\r\n"); 
			fileWriter.write("\t}\r\n"); 
			fileWriter.write("\tresponse.setContentType(\"application/json;charset=utf-8\");\r\n"); 
			fileWriter.write("\tjson = \"{'successProperty':true,'totalProperty':'\" + datasize + \"',root:[\";\r\n"); 
			fileWriter.write("\tjson = json + liststr;\r\n"); 
			fileWriter.write("\tjson = json + \"]}\";\r\n"); 
			fileWriter.write("\tresponse.getWriter().write(json);\r\n");
			fileWriter.write("} catch (Exception e) {\r\n"); 
			fileWriter.write("\tjson = \"{success:false,errMessage:'异常！'\" + e.getMessage() + \"}\";\r\n"); 
			fileWriter.write("\tresponse.getWriter().write(json);\r\n"); 
			fileWriter.write("\te.printStackTrace();\r\n"); 
			fileWriter.write("} finally {\r\n"); 
			fileWriter.write("\tif (dbm != null) {\r\n"); 
			fileWriter.write("\t\tdbm.closeConnection();\r\n"); 
			fileWriter.write("\t}\r\n"); 
			fileWriter.write("}\r\n"); 
			fileWriter.write("%>\r\n"); 
			fileWriter.write("<%!\r\n");
			fileWriter.write("public String getStringValue(String sv) { return StringUtils.isBlank(sv)?\"\":sv;}\r\n");
			fileWriter.write("public int getIntValue(String sv) { return Integer.parseInt(StringUtils.isBlank(sv)?\"0\":sv);}\r\n");
			fileWriter.write("public boolean isOperator(String op) { return Arrays.asList(new String[] {\"<\", \">\", \"=\", \"<>\"}).contains(op);}\r\n");
			fileWriter.write("%>\r\n");
			System.gc();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			     if(dbm!=null)
			    	 dbm.closeConnection();
		}
	}
	
	/**
	 * 创建Grid数据列表展现页面
	 */
	public FileWriter createYbpListjsp(FileWriter fileWriter,Integer rptid){
		// Writes a variant of the main page with the same grid, chart and report configuration as
		// createListjsp. For chart-only types it also embeds the filter form and a SiftToolBar in
		// the page. A chart-item click there hides a hint panel and shows a fixed-height
		// drill-down grid. Returns the writer it was given.
		DBManager dbm=new DBManager();
		try {
			dbm.newConnection();
			Hashtable reporttoolinfo = dbm.executeQueryHashtableLowerCase("select * from CDM_REPORTTOOL where rptid ="+ rptid);
			String rptname = reporttoolinfo.get("rptname").toString();
			String rptfilename = reporttoolinfo.get("rptfilename").toString();
			Integer rpttype = Integer.parseInt(reporttoolinfo.get("rpttype").toString());
			String datasql = reporttoolinfo.get("datasql").toString().replaceAll("\r\n", "");
			String configsql = reporttoolinfo.get("configsql").toString().replaceAll("\r\n", "");
			String prompt = reporttoolinfo.get("prompt").toString();
			String xaxis = reporttoolinfo.get("xaxis").toString();
			String yaxis = reporttoolinfo.get("yaxis").toString();
			String colsql="select * from CDM_REPORTCOL where zuanqu = 0 and rptid ="+ rptid +" order by sequence";
			String zuanqucolsql="select * from CDM_REPORTCOL where zuanqu = 1 and rptid ="+ rptid +" order by sequence";
			String persql="select * from CDM_REPORTPER where rptid ="+ rptid +" order by sequence";
			Vector colsvec = dbm.executeQueryVector3LowerCase(colsql);
			Vector persvec = dbm.executeQueryVector3LowerCase(persql);
			Vector zuanqucolsvec = dbm.executeQueryVector3LowerCase(zuanqucolsql);
			fileWriter.write("<%@ page contentType=\"text/html; charset=GBK\" %>\r\n");
			fileWriter.write("<html>\r\n" );
			fileWriter.write("<head>\r\n" );
			fileWriter.write("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n");
			fileWriter.write("<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">\r\n");
			fileWriter.write("<title>"+rptname+"</title>\r\n");
			fileWriter.write("<jsp:include flush=\"true\" page=\"/include.jsp?file=jquery,ext\"></jsp:include>\r\n");
			fileWriter.write("<link href=\"/project/css/style.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/js/jquery-1.3.2.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/report.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/rptsub.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/ybp.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/ybpGridList.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/rpttool/toinfo.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/js/siftButton.js\"></script>\r\n" );
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/vframe/js/common.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/vframe/js/search.js\"></script>\r\n");
			fileWriter.write("<script type=\"text/javascript\" src=\"/project/second/report/stdreport/ext-group.js\"></script>\r\n");
			fileWriter.write("</head>\r\n" );
			fileWriter.write("<script language=\"javascript\" >\r\n" );
			fileWriter.write("var report;\r\n" );
			fileWriter.write("var gridConfig;\r\n" );
			fileWriter.write("var gridList;\r\n" );
			fileWriter.write("Ext.onReady(function(){\r\n" );
			// SiftToolBar is set up in the sifttoolbar div with the handler name clickBtn and
			// given two buttons, viewBtn and ybpcancelBtn, before the filter selects are
			// initialised.
			fileWriter.write("\tSiftToolBar.init('sifttoolbar','clickBtn');\r\n");
			fileWriter.write("\tvar genBtn = {id: 'viewBtn',text:'<font size=\"2\">确定</font>',iconCls:'btn_icon_007'};\r\n" );
			fileWriter.write("\tvar ybpcancelBtn = {id: 'ybpcancelBtn',text:'<font size=\"2\">取消</font>',iconCls:'btn_icon_020'};\r\n" );
			fileWriter.write("\tSiftToolBar.add(genBtn);\r\n" );
			fileWriter.write("\tSiftToolBar.add(ybpcancelBtn);\r\n" );
			fileWriter.write("\tSiftToolBar.doLayout();\r\n" );
			// These doChange calls address document.forms[0], but the body writes a form only for
			// the chart-only types 2, 3 and 6.
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				if(itype==1||itype==2||itype==6){
					fileWriter.write("\t\tdoChange(document.forms[0]."+valuename+"type,"+itype+");\r\n" );
				}
			}
			// From here through doLayout, a separate copy of createListjsp's code writes the
			// configuration, so a change made in one method does not reach the other.
			fileWriter.write("\tgridConfig = {\r\n" );
			fileWriter.write("\tremoteSort: false,\r\n" );
			fileWriter.write("\tpageSize: 10,width:'100%',\r\n" );
			//设置表格列(行)自动扩展至填满表格
			for (int j = 0; j < colsvec.size(); j++) {
				Hashtable row = (Hashtable) colsvec.get(j);
				if(Integer.valueOf(Integer.parseInt(row.get("iwidth").toString()))==0){
					fileWriter.write("\tautoExpandColumn: '"+row.get("valuename").toString()+"',\r\n" );
					break;
				}
			}
			fileWriter.write("\tcolumn:[\r\n" );
			//遍历报表列管理表循环写入表格列信息
			for (int j = 0; j < colsvec.size(); j++) {
				Hashtable row = (Hashtable) colsvec.get(j);
				Integer iwidth = Integer.parseInt(row.get("iwidth").toString());
				String displayname = row.get("displayname").toString();
				String valuename = row.get("valuename").toString();
				Integer sformat = Integer.parseInt(row.get("sformat").toString());
				String smethod = row.get("smethod").toString();
				String iobjid = row.get("iobjid").toString();
				String type = "string";
				switch(sformat){
					case 1 : type="string";break;
					case 2 : type="date";break;
					case 3 : type="datetime";break;
					case 4 : type="double";break;
					case 5 : type="string";break;
				}
				if(iwidth==0)
				fileWriter.write("\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"'");
				else
				fileWriter.write("\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"',width:"+iwidth);
				if(!"".equals(smethod)&&!"0".equals(smethod)&&null != smethod){//向表格列写入渲染方法
					String iobjname="";
					if(!StringUtils.isBlank(iobjid)) {
						iobjname = getStringValue(dbm.executeQueryString("select displayname from entity_info where entityid = '"+iobjid+"'"));
					}
					fileWriter.write(",renderer:function(value,metadata,record,rowIndex){ ");
					fileWriter.write(" return '<a href=\"javascript:toInfo("+smethod+",\\'"+iobjid+"\\',\\'"+iobjname+"\\',\\''+record.get('itemid')+'\\',\\''+record.get('"+valuename+"')+'\\')\">'+record.get('"+valuename+"')+'</a>'; }");
				}
				if(j==colsvec.size()-1){
					fileWriter.write("}\r\n");
				}else{
					fileWriter.write("},\r\n");
				}
			}	
			fileWriter.write("\t\t],\r\n" );
			fileWriter.write("\tgridType:'listGrid',\r\n" );
			fileWriter.write("\tautoLoad:false\r\n" );
			fileWriter.write("\t};\r\n" );
			//如果报表不是列表报表，则创建圆饼或柱状图等图表
			if(rpttype!=1){
				fileWriter.write("\tvar chartConfig={\r\n" );
				//圆饼报表
				if(rpttype==2||rpttype==4){
					fileWriter.write("\t\tchartType:'pieChart',\t\r\n" );
					fileWriter.write("\t\txAxis:'"+xaxis+"',\r\n" );
					fileWriter.write("\t\tyAxis:'"+yaxis+"'\r\n" );
					fileWriter.write("\t}\r\n" );
				}
				//柱状报表
				if(rpttype==3||rpttype==5||rpttype==6){
					if(yaxis.contains(",")){//Y轴字段为多字段,即报表是重叠柱状图
						//循环Y轴中的字段，获取每个字段在报表列管理中的描述作为标签名
						String[] yaxisarr = yaxis.split(",");
						String legendList="";
						String yaxisList="";
						for (int i = 0; i < yaxisarr.length; i++) {
							String y1axis = yaxisarr[i];
							yaxisList += "'"+y1axis+"',";
							String legend = "'"+ dbm.executeQueryString("select displayname from CDM_REPORTCOL where valuename ='"+y1axis+"' and rptid ='"+rptid+"'").trim()+"',";
							legendList += legend;
						}
						fileWriter.write("\t\tchartType:'groupColumnChart',\t\r\n" );
						fileWriter.write("\t\txAxis:'"+xaxis+"',\r\n" );
						fileWriter.write("\t\tyAxis:["+yaxisList.substring(0, yaxisList.length()-1)+"],\r\n" );
						fileWriter.write("\t\tlegend:["+legendList.substring(0, legendList.length()-1)+"]\r\n" );
						fileWriter.write("\t}\r\n" );
					}else{//Y轴字段为单字段
						fileWriter.write("\t\tchartType:'columnChart',\t\r\n" );
						fileWriter.write("\t\txAxis:'"+xaxis+"',\r\n" );
						String[] yaxisarr = yaxis.split(",");
						fileWriter.write("\t\tyAxis:'"+yaxis+"',\r\n" );
						String legend = dbm.executeQueryString("select displayname from CDM_REPORTCOL where valuename ='"+yaxis+"' and rptid ='"+rptid+"'").trim();
						fileWriter.write("\t\tlegend:'"+legend+"'\r\n" );
						fileWriter.write("\t}\r\n" );
					}
				}
			}
			//创建报表配置对象
			fileWriter.write("\tvar reportConfig={\r\n" );
			//如果产生的是列表报表，报表布局方式为单列表，否则按报表类型设置为单图表或图表加表格
			if(rpttype==1){
				fileWriter.write("\t    \tlayout:'singleGrid',\r\n" );
			}else if(rpttype==2||rpttype==3||rpttype==6){
				fileWriter.write("\t    \tlayout:'singleChart',\r\n" );
			}else{
				fileWriter.write("\t    \tlayout:'chartAndGrid',\r\n" );
			}
			fileWriter.write("\t    \tchartPosition:'left',\r\n" );
			fileWriter.write("\t    \treportdiv:'reportdiv',\r\n" );
			//如果为列表报表或左右图表加表格报表，则把表格对象传入报表配置对象
			if(rpttype==1||rpttype==4||rpttype==5){
				fileWriter.write("\t    \tgridConfig:gridConfig,\r\n" );	
			}
			//如果不是列表报表则把图表配置对象传入报表配置对象
			if(rpttype!=1){
				// After chartConfig, the sifter button is bound straight to refrashReport instead
				// of showsifter, and the action URL carries extra literal query text after
				// Handle.jsp.
				fileWriter.write("\t    \tchartConfig:chartConfig,\r\n" );
			}
			//显示筛选按钮,筛选后刷新报表
			fileWriter.write("\t    \tshowSifter:{show:true,func:refrashReport},\r\n" );
			//设置报表数据处理页面
			fileWriter.write("    \t\taction:'/project/second/report/"+rptfilename+"Handle.jsp?1=2&collectParameters(0)',\r\n" );
			fileWriter.write("\t\tdefaultParas:{themethod:'defaultProjectPhaseReport'}\r\n" );
			fileWriter.write("\t};\r\n" );
			//实例化报表对象
			fileWriter.write("\treport=new Report(reportConfig);\r\n" );
			if(rpttype==6){
				fileWriter.write("\tVPChartcfg.barChartcfg.stackType='regular';\r\n" );
			}
			//布局报表
			fileWriter.write("\treport.doLayout();\r\n" );
			fileWriter.write("\t//collectParameters();\r\n" );
			fileWriter.write("});\r\n" );
			//定义标题栏按钮响应方法
			fileWriter.write("function initBt(resObj){\r\n");
			fileWriter.write("\tswitch(resObj.buttonID){\r\n");
			fileWriter.write("\t\tcase 'dumpbt':dump();break;\r\n");
			fileWriter.write("\t\tcase 'delbt':window.top.close();break;\r\n");
			fileWriter.write("\t\tcase 'showsifterbt':showsifter();break;\r\n");			
			fileWriter.write("\t}\r\n");
			fileWriter.write("}\r\n");
			//刷新报表
			fileWriter.write("function refrashReport(){\r\n");
			fileWriter.write("\treport.reloadReport();\r\n");			
			fileWriter.write("}\r\n");		
			//打开查询窗口
			fileWriter.write("function showsifter(){\r\n");
			fileWriter.write("\t  var x=590;\r\n");
			fileWriter.write("\t  var y=350;\r\n");
			fileWriter.write("\t  Common.showModalWin(\""+rptfilename+"Sub.jsp\",window,x,y, function(res){\r\n");
			fileWriter.write("\t\t  if(res)report.reloadReport();\r\n");
			fileWriter.write("\t  });\r\n");
			fileWriter.write("}\r\n");
			//导出为Excel方法
			fileWriter.write("function dump(){\r\n");
			fileWriter.write("\t$.ajax({\r\n");
			fileWriter.write("  \t\turl:'/project/second/report/"+rptfilename+"DumpExcel.jsp?method=dumpExcel");
			//把各筛选条件拼接到导出地址的参数中
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				if(i!=0){
					fileWriter.write("+'");
				}
				if(itype==1){
					fileWriter.write("&"+valuename+"type='+reportParameters."+valuename+"type");
					fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
				}else if (itype==2||itype==6){
					fileWriter.write("&"+valuename+"type='+reportParameters."+valuename+"type");
					fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
					fileWriter.write("+'&"+valuename+"2='+reportParameters."+valuename+"2");
				}else{
					fileWriter.write("&"+valuename+"='+reportParameters."+valuename);
				}	
			}
			if(persvec.size()==0){
				fileWriter.write("'");
			}
			fileWriter.write(",\r\n");
			fileWriter.write("  \t\tsuccess:function(data){\r\n");
			fileWriter.write("  \t\tif(\"\"!=data){\r\n");
			fileWriter.write("  \t\t\tvar obj = document.getElementById(\"downloadFrame\");\r\n");
			fileWriter.write("\t\t\tobj.src=\"/project/second/report/"+rptfilename+"DumpExcel.jsp?method=download&data=\"+data;\r\n");
			fileWriter.write("  \t\t}else{\r\n");
			fileWriter.write("  \t\t\tCommon.showMessage(\"加载失败\");\r\n");
			fileWriter.write("  \t\t}}\r\n");
			fileWriter.write("  \t});\r\n");
			fileWriter.write(" }\r\n");
			if(rpttype==2||rpttype==3||rpttype==6){//如果报表是圆饼报表或柱状报表（包括重叠柱状、条状、堆积条状等），则添加图表数据点的单击事件
				fileWriter.write("function itemClick(item) {\r\n" );
				//显示明细表格,隐藏提示信息
				fileWriter.write("\tdocument.getElementById(\"gridList\").style.display=\"inline\";\r\n" );
				// Compared with createListjsp, a click also hides the reportdivDetail hint, calls
				// parent.setPanelHeight(590) and gives gridList a horizontal scrollbar. The page
				// therefore expects a parent window that defines setPanelHeight.
				fileWriter.write("\tdocument.getElementById(\"reportdivDetail\").style.display=\"none\";\r\n" );
				fileWriter.write("\tparent.setPanelHeight(590);\r\n" );
				fileWriter.write("\tjQuery('#gridList').css('overflow-x','scroll');\r\n" );
				fileWriter.write("\tif(gridList==null){\r\n" );
				fileWriter.write("\t\tvar gridData = {\r\n" );
				fileWriter.write("\t\turl:''");
				fileWriter.write(",\r\n" );
				// Here the drill-down grid has a fixed height of 300 rather than filling its div.
				fileWriter.write("\t\t\tremoteSort: true,renderTo:'gridList',height: '300',pageSize: 10,width:'100%',\r\n" );
				fileWriter.write("\t\t\tcolumn:[\r\n" );
				for (int j = 0; j < zuanqucolsvec.size(); j++) {
					Hashtable row = (Hashtable) zuanqucolsvec.get(j);
					Integer iwidth = Integer.parseInt(row.get("iwidth").toString());
					String displayname = row.get("displayname").toString();
					String valuename = row.get("valuename").toString();
					Integer sformat = Integer.parseInt(row.get("sformat").toString());
					String smethod = row.get("smethod").toString();
					String iobjid = row.get("iobjid").toString();
					String type = "string";
					switch(sformat){
						case 1 : type="string";break;
						case 2 : type="date";break;
						case 3 : type="datetime";break;
						case 4 : type="double";break;
						case 5 : type="string";break;
					}
					if(iwidth==0)
					fileWriter.write("\t\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"'");
					else
					fileWriter.write("\t\t\t{header:'"+displayname+"', id:'"+valuename+"',type:'"+type+"',width:"+iwidth);
					if(!"".equals(smethod)&&!"0".equals(smethod)&&null != smethod){
						String iobjname="";
						if(!StringUtils.isBlank(iobjid)) {
							iobjname = getStringValue(dbm.executeQueryString("select displayname from entity_info where entityid = '"+iobjid+"'"));
						}
						fileWriter.write(",renderer:function(value,metadata,record,rowIndex){ ");
						fileWriter.write(" return '<a href=\"javascript:toInfo("+smethod+",\\'"+iobjid+"\\',\\'"+iobjname+"\\',\\''+record.get('itemid')+'\\',\\''+record.get('"+valuename+"')+'\\')\">'+record.get('"+valuename+"')+'</a>'; }");
					}
					if(j==zuanqucolsvec.size()-1){
						fileWriter.write("\t}\r\n");
					}else{
						fileWriter.write("\t},\r\n");
					}
				}	
				fileWriter.write("\t\t\t]\r\n" );
				fileWriter.write("\t\t}\r\n" );
				fileWriter.write("\t\tgridList = new GridList(gridData);\r\n" );
				fileWriter.write("\t}\r\n" );
				if(rpttype==2){
				fileWriter.write("\tgridList.load('/project/second/report/"+rptfilename+"Zuanqu.jsp?param='+item.dataItem.title");
				}else{
				fileWriter.write("\tgridList.load('/project/second/report/"+rptfilename+"Zuanqu.jsp?param='+item.item.category+'&param2='+item.item.graph.title");
				}
				for (int i = 0; i < persvec.size(); i++) {
					Hashtable row = (Hashtable) persvec.get(i);
					Integer itype = Integer.parseInt(row.get("itype").toString());
					String valuename = row.get("valuename").toString();
					if(itype==1){
						fileWriter.write("+'&"+valuename+"type='+reportParameters."+valuename+"type");
						fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
					}else if (itype==2||itype==6){
						fileWriter.write("+'&"+valuename+"type='+reportParameters."+valuename+"type");
						fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
						fileWriter.write("+'&"+valuename+"2='+reportParameters."+valuename+"2");
					}else{
						fileWriter.write("+'&"+valuename+"='+reportParameters."+valuename);
					}
				}	
				fileWriter.write(");\r\n" );
				fileWriter.write("}\r\n" );
			}
			fileWriter.write("</script>\r\n" );
			fileWriter.write("<body >\r\n" );		
			if(rpttype==2||rpttype==3||rpttype==6){//图表
				//添加筛选用工具条,默认隐藏
				fileWriter.write("<div id=\"filteDiv\" style=\"position: absolute; background-color: #f5f5f5;display:none;\">\r\n" );
				// Chart-only types get the hidden, absolutely positioned filteDiv, which holds the
				// toolbar and the filter form. The controls written below mirror createSubjsp one
				// for one, so their field names match what the Handle, Zuanqu and DumpExcel pages
				// read.
				fileWriter.write("<div id=\"sifttoolbar\" ></div>\r\n" );
				fileWriter.write("<form action=\"\" method=\"POST\">\r\n" );
				//填充筛选控件
				for (int i = 0; i < persvec.size(); i++) {
					Hashtable row = (Hashtable) persvec.get(i);
					Integer itype = Integer.parseInt(row.get("itype").toString());
					String displayname = row.get("displayname").toString();
					String valuename = row.get("valuename").toString();
					if(itype==1){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=\"100px\">&nbsp;"+displayname+"</TD>\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");	
					fileWriter.write("<td width=\"80px\" bgColor=#d2d5dd >\r\n");
					fileWriter.write("\t<select name=\""+valuename+"type\" id=\""+valuename+"type\" type=\"text\" class=\"real-input input reportparameter\" style=\"width:80px\" onChange=\"doChange(this,1)\" para-name=\""+valuename+"type\">\r\n");
					fileWriter.write("\t\t<option value=\"\">任意</option>\r\n");
					fileWriter.write("\t\t<option value=\"1\">等于</option>\r\n");
					fileWriter.write("\t\t<option value=\"2\">包含</option>\r\n");
					fileWriter.write("\t\t<option value=\"3\">以...开始</option>\r\n");
					fileWriter.write("\t\t<option value=\"4\">以...结束</option>\r\n");
					fileWriter.write("\t</select>\r\n");
					fileWriter.write("</td>\r\n");	
					fileWriter.write("<TD id=\""+valuename+"td\" style=\"WIDTH: 385px\"><INPUT  style=\"WIDTH: 100%\" type=\"text\" id="+valuename+" name="+valuename+" para-name=\""+valuename+"\" class=\"input reportparameter real-input\" ></TD>\r\n");
					fileWriter.write("<td width=\"*\"></td>\r\n");
					fileWriter.write("<TD width=17></TD>\r\n");
					fileWriter.write("</tr>\r\n");
					fileWriter.write("</table>\r\n" );
					} 
					if(itype==2){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=\"100px\">&nbsp;"+displayname+"</TD>\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");	
					fileWriter.write("<td width=\"80px\" bgColor=#d2d5dd >\r\n");

					fileWriter.write("\t<select name=\""+valuename+"type\" class=\"real-input input reportparameter\" style=\"width:80px\" onChange=\"doChange(this,2)\" para-name=\""+valuename+"type\">\r\n");
					fileWriter.write("\t\t<option value=\"\">任意</option>\r\n");
					fileWriter.write("\t\t<option value=\"<\">早于</option>\r\n");
					fileWriter.write("\t\t<option value=\">\">晚于</option>\r\n");
					fileWriter.write("\t\t<option value=\"=\">等于</option>\r\n");
					fileWriter.write("\t\t<option value=\"<>\">不等于</option>\r\n");
					fileWriter.write("\t\t<option value=\"between\">介于</option>\r\n");
					fileWriter.write("\t</select>\r\n");
					fileWriter.write("</td>\r\n");	
					fileWriter.write("<TD  align=\"left\">\r\n");
					fileWriter.write("<TABLE border=0 cellSpacing=0 cellPadding=0 width=\"100%\" >\r\n");
					fileWriter.write("<TBODY><TR>\r\n");
					fileWriter.write("<td width=\"1\"></td>\r\n");
					fileWriter.write("<TD id="+valuename+"td  width=\"185\" nowrap><INPUT style=\"width:168\" class=\"real-input input  reportparameter\" readOnly name="+valuename+" id="+valuename+"  para-name=\""+valuename+"\" value=''><IMG onclick=\"showCalendar("+valuename+","+ valuename+","+valuename+"2,'"+displayname+"的开始时间不能小于结束时间');\" src=\"/project/images/icon/icon50.gif\" width=16 height=16></TD>\r\n" );
					fileWriter.write("<TD id="+valuename+"td2 width=\"205\" nowrap>&nbsp-&nbsp<INPUT style=\"width:168\" class=\"real-input input  reportparameter\" readOnly name="+valuename+"2 id="+valuename+"2  para-name=\""+valuename+"2\" value=''><IMG onclick=\"showCalendar("+valuename+"2,"+ valuename+","+valuename+"2,'"+displayname+"的开始时间不能小于结束时间');\" src=\"/project/images/icon/icon50.gif\" width=16 height=16></TD>\r\n" );
					fileWriter.write("<td width=\"100%\"></td>\r\n");
					fileWriter.write("</TR></TBODY></TABLE></TD>\r\n" );
					fileWriter.write("<TD width=5></TD>\r\n");
					fileWriter.write("</tr>\r\n");
					fileWriter.write("</table>\r\n" );
					}
					if(itype==3){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;"+displayname+"</TD>\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD><TABLE border=0 cellSpacing=0 cellPadding=0 width=\"100%\"><TBODY><TR>\r\n");
					fileWriter.write("<TD><INPUT style=\"WIDTH: 100%\" id="+valuename+"Name class=\"input reportparameter real-input\" readOnly name="+valuename+"Name para-name=\""+valuename+"Name\" onpropertychange=\"changeSubState(this)\">\r\n");
					fileWriter.write("<INPUT id="+valuename+" class=\"input reportparameter\" type=hidden name="+valuename+" para-name=\""+valuename+"\"></TD>\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD width=16><IMG onclick=toSearchDept(\""+valuename+"\"); src=\"/project/images/icon/icon59.gif\" width=16 height=16>\r\n");
					fileWriter.write("</TD></TR></TBODY></TABLE></TD>\r\n" );
					fileWriter.write("<TD width=17></TD></tr></table>\r\n");
					}
					if(itype==4){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write(" <tr bgcolor=\"f5f5f5\" >\r\n" );
					fileWriter.write("<TD width=1></TD>\r\n" );
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;"+displayname+"</TD>\r\n" );
					fileWriter.write("<TD width=1></TD>\r\n" );	  
					fileWriter.write("<TD><INPUT style=\"WIDTH: 100%\" id="+valuename+"Name name="+valuename+"Name class=\"input reportparameter real-input\" readOnly para-name=\""+valuename+"Name\"> \r\n");
					fileWriter.write("<INPUT id="+valuename+" class=\"input reportparameter\" type=hidden name="+valuename+" para-name=\""+valuename+"\">\r\n");
					fileWriter.write("</TD>\r\n" );
					fileWriter.write("<TD width=16><IMG onclick=toSearchProject(\""+valuename+"\"); src=\"/project/images/icon/icon59.gif\" width=16 height=16></TD>\r\n");
					fileWriter.write("<TD width=17></TD>\r\n" );
					fileWriter.write("</tr>\r\n");
					fileWriter.write("</table>\r\n" );
					}
					if(itype==5){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write(" <tr bgcolor=\"f5f5f5\" >\r\n" );
					fileWriter.write("<TD width=1></TD>\r\n" );
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;"+displayname+"</TD>\r\n" );
					fileWriter.write("<TD width=1></TD>\r\n" );	  
					fileWriter.write("<TD><INPUT style=\"WIDTH: 100%\" id="+valuename+"Name name="+valuename+"Name class=\"input reportparameter real-input\" readOnly para-name=\""+valuename+"name\"> \r\n");
					fileWriter.write("<INPUT id="+valuename+" class=\"input reportparameter\" type=hidden name="+valuename+" para-name=\""+valuename+"\">\r\n");
					fileWriter.write("</TD>\r\n" );
					fileWriter.write("<TD width=16><IMG onclick=toSearchUser(\""+valuename+"\"); src=\"/project/images/icon/icon59.gif\" width=16 height=16></TD>\r\n");
					fileWriter.write("<TD width=17></TD></tr></table>\r\n" );
					}
					if(itype==6){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=\"100px\">&nbsp;"+displayname+"</TD>\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");	
					fileWriter.write("<td width=\"80px\" bgColor=#d2d5dd >\r\n");
					fileWriter.write("\t<select name=\""+valuename+"type\" type=\"text\" class=\"real-input input reportparameter\" style=\"width:80px\" onChange=\"doChange(this,2)\" para-name=\""+valuename+"type\">\r\n");
					fileWriter.write("\t\t<option value=\"\">任意</option>\r\n");
					fileWriter.write("\t\t<option value=\"<\">小于</option>\r\n");
					fileWriter.write("\t\t<option value=\">\">大于</option>\r\n");
					fileWriter.write("\t\t<option value=\"=\">等于</option>\r\n");
					fileWriter.write("\t\t<option value=\"<>\">不等于</option>\r\n");
					fileWriter.write("\t\t<option value=\"between\">介于</option>\r\n");
					fileWriter.write("\t</select>\r\n");
					fileWriter.write("</td>\r\n");				
					fileWriter.write("<TD  align=\"left\">\r\n");
					fileWriter.write("<TABLE border=0 cellSpacing=0 cellPadding=0 width=\"100%\" ><TR>\r\n");
					fileWriter.write("<td width=\"1\"></td>\r\n");
					fileWriter.write("<TD id="+valuename+"td  width=\"185\" nowrap>\r\n");
					fileWriter.write("<INPUT style=\"WIDTH: 185\" type=\"text\" id="+valuename+" name="+valuename+" para-name=\""+valuename+"\" class=\"input reportparameter real-input\" usage=\"float\"></TD>\r\n");
					fileWriter.write("<TD id="+valuename+"td2 width=\"205\" nowrap>&nbsp-\r\n");
					fileWriter.write("<INPUT style=\"WIDTH: 185\" type=\"text\" id="+valuename+"2 name="+valuename+"2 para-name=\""+valuename+"2\" class=\"input reportparameter real-input\" usage=\"float\"></TD>\r\n");
					fileWriter.write("<td width=\"100%\"></td>\r\n");
					fileWriter.write("</TR></TABLE></TD>\r\n" );
					fileWriter.write("<TD width=5></TD>\r\n");
					fileWriter.write("</tr>\r\n");
					fileWriter.write("</table>\r\n" );
					}
					if(itype==-1){
					fileWriter.write("<table width=\"100%\"  border=\"0\" align=\"center\" cellpadding=\"1\" cellspacing=\"1\">\r\n" );
					fileWriter.write("<tr bgcolor=\"f5f5f5\" >\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");
					fileWriter.write("<TD class=real-lable bgColor=#d2d5dd width=180>&nbsp;资源类型</TD>\r\n");
					fileWriter.write("<TD width=1></TD>\r\n");	
					fileWriter.write("<TD>\r\n");	
					fileWriter.write("<INPUT class=\"real-input reportparameter\" value=1 type=checkbox para-name=\"zylbw\">正式员工&nbsp;\r\n");
					fileWriter.write("<INPUT class=\"real-input reportparameter\" value=2 type=checkbox para-name=\"zylbw\">实习生&nbsp;\r\n");
					fileWriter.write("</TD>\r\n");	
					fileWriter.write("<TD width=5></TD>\r\n");
					fileWriter.write("</tr>\r\n");
					}
				}
				fileWriter.write("</form></div>\r\n" );
				//显示图表
				fileWriter.write("<div id=\"reportdiv\" style=\"height:305px;\"></div>\r\n" );
				//添加用于显示图表数据点详情的面板。
				fileWriter.write("<div id=\"reportdivDetail\" style=\"line-height:15px; border-top: 1px solid #d0d0d0; text-align:center; padding-top:9px;\">点击不同的区域可以显示相应的数据分析</div>\r\n" );
				// Below the 305-pixel chart area sit the hint panel, which itemClick hides, and
				// the hidden drill-down grid.
				fileWriter.write("<div id=\"gridList\" style=\"display:none; border-top: 1px solid #d0d0d0;\"></div>\r\n" );
			}else{
			// Other types fill the page with reportdiv alone and write no filter form, so the
			// onload doChange calls find no form.
			fileWriter.write("<div id=\"reportdiv\" style=\"height:100%;\"></div>\r\n" );
			}
			fileWriter.write("<iframe id=\"downloadFrame\" style=\"display:none\"></iframe>\r\n" );
			fileWriter.write("</body>\r\n" );
			fileWriter.write("</html>\r\n" );		
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			     if(dbm!=null)
			    		dbm.closeConnection();
		     }
		return fileWriter;
	}
	
	/**
	 * Writes <stem>DumpExcel.jsp, which serves two requests. method=dumpExcel reruns datasql with
	 * the current filters and hands it to AllExcel.dumpExcel, along with headers, column names,
	 * merger values, axes and legends. method=download passes the two comma-separated parts of
	 * data to AllExcel.download. Returns the writer it was given.
	 */
	public FileWriter createDumpExceljsp(FileWriter fileWriter,Integer rptid){
		DBManager dbm=new DBManager();
		try {
			dbm.newConnection();
			Hashtable reporttoolinfo = dbm.executeQueryHashtableLowerCase("select * from CDM_REPORTTOOL where rptid ="+ rptid);
			String rptname = reporttoolinfo.get("rptname").toString();
			String rptfilename = reporttoolinfo.get("rptfilename").toString();
			Integer rpttype = Integer.parseInt(reporttoolinfo.get("rpttype").toString());
			String datasql = reporttoolinfo.get("datasql").toString().replaceAll("\r\n", "");
			String configsql = reporttoolinfo.get("configsql").toString().replaceAll("\r\n", "");
			String prompt = reporttoolinfo.get("prompt").toString();
			String xaxis = reporttoolinfo.get("xaxis").toString();
			String yaxis = reporttoolinfo.get("yaxis").toString();
			// Blank sizes become 0 through getIntValue and then keep the generated defaults of 600
			// and 500. Non-numeric text throws NumberFormatException and stops generation before
			// anything is written.
			Integer excelwidth = getIntValue(reporttoolinfo.get("excelwidth").toString());
			Integer excelheight = getIntValue(reporttoolinfo.get("excelheight").toString());
			String colsql="select * from CDM_REPORTCOL where zuanqu = 0 and rptid ="+ rptid +" order by sequence";
			String persql="select * from CDM_REPORTPER where rptid ="+ rptid +" order by sequence";
			Vector colsvec = dbm.executeQueryVector3LowerCase(colsql);
			Vector persvec = dbm.executeQueryVector3LowerCase(persql);
			fileWriter.write("<%@ page language=\"java\" pageEncoding=\"GBK\"%>\r\n");
			fileWriter.write("<%@ page import=\"java.util.*\" %>\r\n");
			fileWriter.write("<%@ page import=\"com.galnevia.second.tool.AllExcel\" %>\r\n");
			fileWriter.write("<%@ page import=\"org.apache.commons.lang.StringUtils\" %>\r\n"); 
			fileWriter.write("<%@ page import=\"com.galnevia.business.utils.DBManager\" %>\r\n"); 
			fileWriter.write("<%\r\n"); 
			fileWriter.write("\tresponse.setHeader(\"Pragma\",\"No-cache\"); \r\n"); 
			fileWriter.write("\tresponse.setHeader(\"Cache-Control\",\"no-cache\"); \r\n"); 
			fileWriter.write("\tresponse.setDateHeader(\"Expires\", 0);\r\n"); 
			fileWriter.write("\tAllExcel allExcel = new AllExcel();\r\n");
			// flag selects the action; a request with any other method value runs neither branch,
			// though it still builds the query.
			fileWriter.write("\tString flag = request.getParameter(\"method\");\r\n");
			fileWriter.write("\tString data = request.getParameter(\"data\");\r\n");
			// heads, param and parame are sized to the number of main columns. They are filled
			// below, index for index in sequence order, with displayname, valuename and merger.
			fileWriter.write("\tString[] heads = new String["+colsvec.size()+"];\r\n");
			fileWriter.write("\tString[] param =  new String["+colsvec.size()+"];\r\n");
			fileWriter.write("\tString[] parame =  new String["+colsvec.size()+"];\r\n");
			fileWriter.write("\tString fileName=\"\";\r\n");
			fileWriter.write("\tString excelType= \"\";\r\n");
			fileWriter.write("\tint excelwidth = 600;\r\n");
			fileWriter.write("\tint excelheight = 500;\r\n");
			fileWriter.write("\tString sql = \""+datasql+" \";\r\n"); 
			fileWriter.write("\tString sqlWhere =\"\";\r\n"); 
			fileWriter.write("\tList args = new ArrayList();\r\n");
			for (int i = 0; i < persvec.size(); i++) {
				Hashtable row = (Hashtable) persvec.get(i);
				Integer itype = Integer.parseInt(row.get("itype").toString());
				String valuename = row.get("valuename").toString();
				if(itype==1){
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");	
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+")) {\r\n");
					fileWriter.write("\t\tif(getIntValue("+valuename+"type)==1){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" = ?\"; args.add("+valuename+");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==2){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add(\"%\"+"+valuename+"+\"%\");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==3){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add("+valuename+"+\"%\");\r\n");
					fileWriter.write("\t\t}else if(getIntValue("+valuename+"type)==4){\r\n");
					fileWriter.write("\t\t\tsqlWhere = sqlWhere + \"and "+valuename+" like ?\"; args.add(\"%\"+"+valuename+");\r\n");
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");			
				}
				if(itype==2){
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");	
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");
					fileWriter.write("\tString "+valuename+"2 = getStringValue(request.getParameter(\""+valuename+"2\"));\r\n");
					// Unlike the Handle page, date and number filters here are guarded by a
					// non-blank operator rather than a non-blank value. A chosen operator
					// therefore still adds its condition when the value is empty, binding an empty
					// string.
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+"type)) {\r\n");
					fileWriter.write("\t\tif (\"between\".equals("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" between to_date(?,'yyyy-MM-dd') and to_date(?,'yyyy-MM-dd')\"; args.add("+valuename+"); args.add("+valuename+"2);\r\n");
					fileWriter.write("\t\t}else if (isOperator("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" \"+ "+valuename+"type+\" to_date(?,'yyyy-MM-dd')\"; args.add("+valuename+");\r\n");
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");	
				}
				if(itype==3||itype==4||itype==5){
					fileWriter.write("\tif (StringUtils.isNotBlank(getStringValue(request.getParameter(\""+valuename+"\")))) {\r\n");
					fileWriter.write("\t\tString[] "+valuename+"s = request.getParameter(\""+valuename+"\").split(\",\");\r\n");
					fileWriter.write("\t\tsqlWhere = sqlWhere + \"and "+valuename+" in (\" + StringUtils.repeat(\"?\", \",\", "+valuename+"s.length) + \")\"; args.addAll(Arrays.asList("+valuename+"s));\r\n");
					fileWriter.write("\t}\r\n");		
				}
				if(itype==6){
					fileWriter.write("\tString "+valuename+"type = getStringValue(request.getParameter(\""+valuename+"type\"));\r\n");	
					fileWriter.write("\tString "+valuename+" = getStringValue(request.getParameter(\""+valuename+"\"));\r\n");
					fileWriter.write("\tString "+valuename+"2 = getStringValue(request.getParameter(\""+valuename+"2\"));\r\n");
					fileWriter.write("\tif (StringUtils.isNotBlank("+valuename+"type)) {\r\n");
					fileWriter.write("\t\tif (\"between\".equals("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" between ? and ?\"; args.add("+valuename+"); args.add("+valuename+"2);\r\n");
					fileWriter.write("\t\t}else if (isOperator("+valuename+"type)) {\r\n");
					fileWriter.write("\t\t\tsqlWhere+= \" and "+valuename+" \"+ "+valuename+"type+\" ?\"; args.add("+valuename+");\r\n");	
					fileWriter.write("\t\t}\r\n");
					fileWriter.write("\t}\r\n");	
				}
			}
			// The $where$ substitution and the clearing of args work as in the Handle page.
			fileWriter.write("\tif(sql.contains(\"$where$\")){\r\n");
			fileWriter.write("\t\tsql = sql.replace(\"$where$\",sqlWhere);\r\n");
			fileWriter.write("\t}else{\r\n");
			fileWriter.write("\t\targs.clear();\r\n");
			fileWriter.write("\t}\r\n");
			for (int i = 0; i < colsvec.size(); i++) {
				Hashtable row = (Hashtable) colsvec.get(i);
				Integer iwidth = Integer.parseInt(row.get("iwidth").toString());
				String displayname = row.get("displayname").toString();
				String valuename = row.get("valuename").toString();
				Integer sformat = Integer.parseInt(row.get("sformat").toString());
				String smethod = row.get("smethod").toString();
				String iobjid = row.get("iobjid").toString();
				// Every main-column row must also carry a merger value, which is written into
				// parame as a quoted string.
				String merger = row.get("merger").toString();
				fileWriter.write("\theads["+i+"]=\""+displayname+"\";\r\n");
				fileWriter.write("\tparam["+i+"]=\""+valuename+"\";\r\n");
				fileWriter.write("\tparame["+i+"]=\""+merger+"\";\r\n");
			}
			// With xaxis m and yaxis "a,b" the page gets xy = {"m","a","b"} and legend =
			// {"<displayname of a>","<displayname of b>"}. A single Y field gives a two-element xy
			// and one legend; a blank yaxis passes null for both.
			if(StringUtils.isNotBlank(yaxis)){
				if(!yaxis.contains(",")){//Y轴字段为单字段
					fileWriter.write("\tString[] xy = {\""+xaxis+"\",\""+yaxis+"\"};\r\n");
					String legend = dbm.executeQueryString("select displayname from CDM_REPORTCOL where valuename ='"+yaxis+"' and rptid ='"+rptid+"'").trim();
					fileWriter.write("\tString[] legend = {\""+legend+"\"};\r\n");
				}else{//Y轴字段为多字段,即报表是重叠柱状图
					//循环Y轴中的字段，获取每个字段在报表列管理中的描述作为标签名
					String[] yaxisarr = yaxis.split(",");
					String xyList="";
					String legendList="";
					for (int i = 0; i < yaxisarr.length; i++) {
						String y1axis = yaxisarr[i];
						xyList += "\""+y1axis+"\",";
						String legend = "\""+ dbm.executeQueryString("select displayname from CDM_REPORTCOL where valuename ='"+y1axis+"' and rptid ='"+rptid+"'").trim()+"\",";
						legendList += legend;
					}
					fileWriter.write("\tString[] xy = {\""+xaxis+"\","+xyList.substring(0, xyList.length()-1)+"};\r\n");
					fileWriter.write("\tString[] legend = {"+legendList.substring(0, legendList.length()-1)+"};\r\n");
				}
			}else{
				fileWriter.write("\tString[] xy = null;\r\n");
				fileWriter.write("\tString[] legend = null;\r\n");
			}
			fileWriter.write("\tfileName =\""+rptname+"\";\r\n");
			// The numeric report type is written as text, for example excelType ="5".
			fileWriter.write("\texcelType =\""+rpttype+"\";\r\n");
			// Overrides are written only for nonzero configured sizes, so a 0 keeps 600 by 500.
			if(excelwidth!=0)
				fileWriter.write("\texcelwidth ="+excelwidth+";\r\n");
			if(excelheight!=0)
				fileWriter.write("\texcelheight ="+excelheight+";\r\n");
			fileWriter.write("\tif(\"dumpExcel\".equals(flag)){\r\n");
			fileWriter.write("\t\tallExcel.dumpExcel(request, response, sql,excelType,fileName, heads, param, parame, xy,legend,8,28,excelwidth,excelheight,args.toArray());\r\n");
			fileWriter.write("\t}\r\n");
			fileWriter.write("\tif(\"download\".equals(flag)){\r\n");
			// data is split on commas and its second part is passed first, so the dumpExcel
			// response that the main page forwards must hold at least two comma-separated parts. A
			// missing data parameter throws NullPointerException.
			fileWriter.write("\t\tallExcel.download(data.split(\",\")[1],data.split(\",\")[0],request,response);\r\n");
			fileWriter.write("\t}\r\n");
			// Clearing out and pushing a new body writer keeps the template text after the
			// scriptlet, such as the line breaks around the declaration block, out of the
			// response.
			fileWriter.write("\tout.clear(); \r\n");   
			fileWriter.write("\tout=pageContext.pushBody(); \r\n");
			fileWriter.write("%>\r\n");
			fileWriter.write("<%!\r\n");
			fileWriter.write("public String getStringValue(String sv) { return StringUtils.isBlank(sv)?\"\":sv;}\r\n");
			fileWriter.write("public int getIntValue(String sv) { return Integer.parseInt(StringUtils.isBlank(sv)?\"0\":sv);}\r\n");
			fileWriter.write("public boolean isOperator(String op) { return Arrays.asList(new String[] {\"<\", \">\", \"=\", \"<>\"}).contains(op);}\r\n");
			fileWriter.write("%>\r\n");
			System.gc();	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			     if(dbm!=null)
			    		dbm.closeConnection();
		     }
		return fileWriter;
	}
	
	/**
	 * Returns an empty string for null, empty or whitespace-only input, and the input unchanged
	 * otherwise. It is used for the entity display names looked up for link columns.
	 */
	public String getStringValue(String sv) {
		return StringUtils.isBlank(sv)?"":sv;
	}
	/**
	 * Treats null or blank as 0; other text goes straight to Integer.parseInt, which does not
	 * trim. So " 5" throws NumberFormatException while "5" gives 5.
	 */
	public int getIntValue(String sv) {
		return Integer.parseInt(StringUtils.isBlank(sv)?"0":sv);
	}
}

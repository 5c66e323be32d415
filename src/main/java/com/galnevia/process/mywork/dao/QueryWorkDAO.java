/*
 * Builds the XML text of a tree table that lists tasks grouped under their projects, for the user
 * given by requestPerson. A static template holds the table header, with placeholders for column
 * titles. getTaskListXML fills those placeholders, parses the text into a JDOM document, runs one
 * of two SQL queries chosen by effortFlag, and appends a NodeType and a RowData element for each
 * project and each task. It then serializes the document and fills the tree column title last. The
 * other methods are helpers: getTheUserid looks up a task's assignees, toIdList checks the
 * excluded-id list, and buildTimeInclude adds a date-overlap filter.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.XMLUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 查询工作任务，生成树表XML
 */

public class QueryWorkDAO {
	private ILogger log = LoggerManager.getInstance().create(QueryWorkDAO.class.getName());

	private DBManager dbm;
	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000), used to step 30 days back or forward from
	 * now.
	 */
	private long onedaylong = 86400000L;

	/**
	 * Built once at class load and only read afterwards, through toString, so every call starts
	 * from the same text. The __HTJE__ placeholder is left in the template and is replaced only
	 * after the document is serialized.
	 */
	static StringBuffer xmlTemplate;

	static {
		xmlTemplate = new StringBuffer();

		xmlTemplate.append( "<?xml version=\"1.0\" encoding=\"gb2312\"?>" );
		xmlTemplate.append( "<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""  );
		xmlTemplate.append( " xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\"" );
		xmlTemplate.append(" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">" );

		xmlTemplate.append("<Title>" );
		xmlTemplate.append("<TableCol>"  );
		xmlTemplate.append("<col id=\"ck\" width=\"5%\" type=\"boolean\">" );
		xmlTemplate.append("__xuanze__");
		xmlTemplate.append("</col></TableCol>" );
		xmlTemplate.append(  "<TreeCol><col id=\"HTJE\" width=\"95%\">__HTJE__</col></TreeCol>" );
		xmlTemplate.append( "<TableCol>"  );
		xmlTemplate.append("<col id=\"t0\" width=\"0%\">" );
		xmlTemplate.append("__miaoshu__");
		xmlTemplate.append("</col>" );
		xmlTemplate.append("<col id=\"t1\" width=\"0%\">"  );
		xmlTemplate.append("__jihuakaishi__");
		xmlTemplate.append("</col>"  );
		xmlTemplate.append("<col id=\"t2\" width=\"0%\">" );
		xmlTemplate.append("__jihuajieshu__");
		xmlTemplate.append("</col>"  );

		xmlTemplate.append( "</TableCol></Title>");
		xmlTemplate.append("<NodeTypes>" );
		xmlTemplate.append("</NodeTypes><TableData>" );
		xmlTemplate.append( "</TableData></TreeTable>"  );
	}

	public QueryWorkDAO( DBManager dbm ) {
		this.dbm = dbm;
	}

	public String getTaskListXML( int effortFlag, int searchType, String teskIdList, String parameter, int requestPerson, String requestProjectId ) throws Exception {
		String en = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
		Date date = new Date();
		XMLUtils xmlUtils = new XMLUtils();
		Document document = null;
		try {
			String xml = xmlTemplate.toString();
			// replaceAll reads the message as a regex replacement, so a "$" or "\" in a configured
			// message is taken as a group reference rather than as literal text.
			xml = xml.replaceAll("__xuanze__", SystemConfig.getMsg( "xuanze" ) );
			xml = xml.replaceAll("__miaoshu__", SystemConfig.getMsg( "miaoshu" ) );
			xml = xml.replaceAll("__jihuakaishi__", SystemConfig.getMsg( "jihuakaishi" ) );
			xml = xml.replaceAll("__jihuajieshu__", SystemConfig.getMsg( "jihuajieshu" ) );

			document = xmlUtils.createDocument( xml );
		} catch( Exception ex ) {
			log.error( "[初始化基础的xml文本出错]", ex.fillInStackTrace() );
			throw ex;
		}
		// Both containers come from the template empty; every NodeType and RowData below is
		// appended to them in row order.
		Element rootElement = document.getRootElement();
		Element nodeTypesElement = rootElement.getChild("NodeTypes" );
		Element tableDataElement = rootElement.getChild("TableData" );
		String sql = "";
		// With flag 1, the query takes tasks of projects where timesheetmode is 2 or 4 and
		// isopitem is 0. For projects with effortmode 2, a task is kept only if the user is
		// assigned to it. For other projects, it is kept only if it is not the parent of a
		// non-deleted task with timesheetflag 0, has timesheetflag 0, has no related subproject,
		// and belongs to a project the user is assigned to.
		if ( effortFlag == 1){
			sql = "select distinct(tb.taskid), pb.projectname, pb.projectid, tb.taskname,pb.effortmode,tb.completepercent";
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append(" from  tk_baseinfo tb, pj_baseinfo pb " );
			sqlBuffer.append(" where tb.ctlstat=0 and (pb.timesheetmode=2 or pb.timesheetmode=4) and pb.isopitem=0" );
			sqlBuffer.append(" and ( (pb.effortmode=2 and tb.taskid in (select ta.taskid from tk_assignment ta where ta.userid=" +  requestPerson + "))");
			sqlBuffer.append(" or (pb.effortmode!=2 and tb.taskid not in (select tkb1.parenttaskid from tk_baseinfo tkb1 where tkb1.delflag=0 and tkb1.parenttaskid is not null and tkb1.timesheetflag=0) "
					+ "and tb.timesheetflag=0  and nvl(tb.relatesubprojectid,0)=0 "
							+ "and tb.taskid in (select taskid from tk_baseinfo where projectid in ("
							+ "select distinct pa1.projectid from pj_assignment pa1 where pa1.userid=" +  requestPerson + ")" +
									") )" +
										" )");
			// Search types: 1 runs from the first day of the previous week to the last day of the
			// next week, 2 covers the last 30 days up to today, and 3 covers today to 30 days
			// ahead. 4 keeps tasks with completepercent below 1, 5 keeps those at 1 or more, and
			// any other value adds no filter.
			if ( searchType == 1 )
				this.buildTimeInclude("tb.PLANSTARTDATE", "tb.PLANENDDATE", sqlBuffer, dateFormat.format( DateUtil2.getFirstDayOfPrevWeek( date )), dateFormat.format( DateUtil2.getLastDayOfNextWeek( date )));
			else if ( searchType == 2 )
				this.buildTimeInclude("tb.PLANSTARTDATE", "tb.PLANENDDATE", sqlBuffer, dateFormat.format( new Date( date.getTime() - ( ( onedaylong * 30L ) ))), dateFormat.format( date ));
			else if ( searchType == 3 ){
				String str = dateFormat.format( new Date( date.getTime() + ( onedaylong * 30L ) ));
				this.buildTimeInclude("tb.PLANSTARTDATE", "tb.PLANENDDATE", sqlBuffer, dateFormat.format( date ), str);
			}else if ( searchType == 4 ){
			    sqlBuffer.append(" and tb.completepercent < 1");
			}else if ( searchType == 5 ){
			    sqlBuffer.append(" and tb.completepercent >= 1");
			}
			sqlBuffer.append(" and tb.PROJECTID=pb.projectid " );

			// A project filter is added only when the id is all digits, so a blank or non-numeric
			// value lists every matching project.
			if ( requestProjectId.matches( "[0-9]+" ))
				sqlBuffer.append(" and pb.projectid=" + requestProjectId );
			// toIdList throws IllegalArgumentException unless every comma-separated part is an
			// integer. An empty teskIdList splits into one empty part and also throws, so at least
			// one id must be passed.
			sqlBuffer.append(" and tb.taskid not in (").append( toIdList( teskIdList ) ).append(") " );
			// Sorting by project id puts each project's tasks next to each other, which the loop
			// relies on to emit one header row per project.
			sqlBuffer.append(" order by pb.projectid,tb.taskid");
			Vector vector = null;
			int j = 0;
			try{
				// sql holds only the select list and sqlBuffer the rest of the statement, so the
				// two are joined here.
				vector = this.dbm.executeQueryVector3( sql +  sqlBuffer.toString());
			}catch( SQLException ex ){
				this.log.error( ex.getMessage(),ex.fillInStackTrace());
				throw ex;
			}catch( Exception ex ){
				this.log.error( ex.getMessage(),ex.fillInStackTrace());
				throw ex;
			}
			try{
				for ( int i = 0; i < vector.size(); ++i ){
					Hashtable hashtable = ( Hashtable )vector.get( i );
					String str7 = ( String )hashtable.get( "PROJECTID" );
					String str8 = ( String )hashtable.get( "PROJECTNAME" );
					String str9 = ( String )hashtable.get( "TASKID" );
					String str10 = ( String )hashtable.get( "TASKNAME" );

					// Runs one extra query per task row. The first assignee, or "0" when there is
					// none, becomes part of the task's node ids.
					List userIdList = this.getTheUserid( str9 );
					String str11 = userIdList.size() > 0 ? ( String )userIdList.get( 0 ) : "0";
					// j holds the last project id that got a header. When the id changes, a
					// level-0 NodeType and a row with nodeid "PJ_" plus the project id are added,
					// with empty t1 and t2 cells.
					if ( Integer.parseInt( str7 ) != j){
						nodeTypesElement.addContent(new Element( "NodeType" ).setAttribute("id", str7 ).addContent(new Element( "Level").setText("0")));
						tableDataElement.addContent(
							new Element( "RowData" ).addContent( new Element( "name").setText ( str8 ) )
													.addContent( new Element( "NodeData" )
														.setAttribute("nodeid", "PJ_" + str7 )
														.setAttribute("nodetypeid", str7 )
														.setAttribute("image", "09") )
								.addContent( new Element( "CellData" )
										.addContent(new Element( "Cell" ).setAttribute ("colid", "t1" ))
										.addContent(new Element( "Cell" ).setAttribute ("colid", "t2" ))));
						j = Integer.parseInt(str7);
					}
					// Task ids join project, task and assignee. For example, project 12, task 305
					// and first assignee 7 give the NodeType id "12_305_7" and the nodeid
					// "T_12_305_7".
					nodeTypesElement.addContent(new Element( "NodeType" ).setAttribute("id", str7 + "_" + str9 + "_"  + str11 ).addContent(new Element( "Level" ).setText("1" )));
					// The match is by string, so requestPerson 7 must appear as "7" among the
					// USERID values. A matching task gets image "40" and continue skips the row
					// below. Other tasks get image "29" and a name padded with trailing spaces.
					if (userIdList.contains( Integer.toString( requestPerson )) ) {
						tableDataElement.addContent(
						new Element( "RowData" ).addContent( new Element( "name")
															.setText( str10 ))
												.addContent( new Element( "NodeData" )
															.setAttribute ("nodeid", "T_" + str7 + "_" + str9 + "_" + str11)
															.setAttribute ("nodetypeid", str7 + "_" + str9 + "_" +  str11).setAttribute("image", "40"))
												.addContent( new Element( "CellData" )
										.addContent( new Element( "Cell")
												.setAttribute( "colid", "ck" )
												.setAttribute ("type", "boolean" )
													.setText( "0" ) )
										.addContent( new Element( "Cell" )
											.setAttribute ("colid", "t1" ) )
										.addContent( new Element( "Cell" )
												.setAttribute ("colid", "t2" ))));
						continue;
					}
					tableDataElement.addContent( new Element( "RowData" )
												.addContent( new Element( "name" )
												.setText( str10 + "                                                                                          "  ))
												.addContent( new Element( "NodeData" )
														.setAttribute ("nodeid", "T_" + str7 + "_" + str9 + "_" + str11)
														.setAttribute ("nodetypeid", str7 + "_" + str9 + "_" + str11)
															.setAttribute ("image", "29"))
														.addContent( new Element( "CellData" )
										.addContent( new Element( "Cell")
												.setAttribute( "colid", "ck" )
												.setAttribute ("type", "boolean" )
													.setText( "0" ) )
										.addContent(
											new Element( "Cell" ).setAttribute("colid", "t1" ) )
										.addContent(
												new Element( "Cell" )
													.setAttribute( "colid", "t2" ) ) ) );
				}
				en = xmlUtils.getString(document);
			}catch( Exception ex ){
				this.log.error( "[XML处理出错]", ex.fillInStackTrace());
				throw ex;
			}
		}else if (    effortFlag == 3 ){
			// With flag 3, the query takes non-deleted tasks of non-deleted projects with isopitem
			// 2, minus the excluded ids. searchType and requestProjectId are not used, and no
			// assignee lookup is made.
			sql = "select pb.projectid, pb.projectname,"
					+ "tb.taskid, tb.taskname,pb.effortmode,tb.completepercent";
		    StringBuffer sqlBuffer = new StringBuffer(sql);
		    sqlBuffer.append(" from  tk_baseinfo tb, pj_baseinfo pb " );
		    sqlBuffer.append(" where pb.isopitem=2 and pb.delflag=0");
		    sqlBuffer.append(" and tb.PROJECTID=pb.projectid");
		    sqlBuffer.append(" and tb.delflag=0 and tb.taskid not in (").append( toIdList( teskIdList ) ).append(") " );
		    sqlBuffer.append(" order by pb.projectid,tb.taskid");

			Vector vector1 = null;

			int k = 0;
			try
			{
				vector1 = this.dbm.executeQueryVector3(sqlBuffer.toString());
			}
			catch (SQLException sqlex)
			{
				this.log.error( sqlex.getMessage(), sqlex.fillInStackTrace());
				throw sqlex;
			}
			catch (Exception ex)
			{
				this.log.error(ex.getMessage(),ex.fillInStackTrace());
				throw ex;
			}
			try{
				for ( int i = 0; i < vector1.size(); ++i){
					Hashtable hashtable = ( Hashtable) vector1.get( i );
					String str7 = ( String )hashtable.get( "PROJECTID");
					String str8 = ( String )hashtable.get( "PROJECTNAME");
					String str9 = ( String )hashtable.get( "TASKID");
					String str10 = ( String )hashtable.get( "TASKNAME");
					// Same grouping as the flag-1 branch: k holds the last project id that got a
					// header row.
					if ( Integer.parseInt(str7) != k ){
						nodeTypesElement.addContent(
								new Element( "NodeType").
								setAttribute( "id", str7 )
								.addContent( new Element( "Level" )
											.setText( "0" ) ) );
						tableDataElement
												.addContent(
									new Element( "RowData" )
													.addContent( new Element( "name" )
													.setText(str8))
														.addContent( new Element( "NodeData" )
															.setAttribute( "nodeid", "PJ_" + str7 )
															.setAttribute("nodetypeid", str7 )
															.setAttribute("image", "09" ) )
															.addContent(
									new Element( "CellData" )
										.addContent(
									new Element( "Cell" )
													.setAttribute( "colid", "t1" ) )
												.addContent(
									new Element( "Cell" )
													.setAttribute( "colid", "t2" ) ) ) );
						k = Integer.parseInt(str7);

					}
					// Here the requesting user's id takes the place of the first assignee in the
					// node ids, for example "12_305_7" for user 7.
					nodeTypesElement.addContent(
								new Element( "NodeType" )
									.setAttribute("id", str7 + "_" + str9 + "_" + requestPerson )
									.addContent(
										new Element( "Level")
											.setText( "1" ) ) );
					tableDataElement.addContent(
						new Element( "RowData" )
										.addContent(
								new Element( "name" )
										.setText( str10 ) )
											.addContent(
								new Element( "NodeData" )
										.setAttribute("nodeid", "T_" + str7 + "_" + str9 + "_" + requestPerson )
												.setAttribute ("nodetypeid", str7 + "_" + str9 + "_" +  requestPerson )
													.setAttribute ("image","29") )
													.addContent(
									new Element( "CellData" )
										.addContent(
									new Element( "Cell" )
											.setAttribute( "colid", "ck" )
												.setAttribute( "type", "boolean" )
													.setText( "0" ) )
														.addContent(
															new Element( "Cell" )
																.setAttribute( "colid", "t1" ) )
																	.addContent(
															new Element( "Cell" )
																.setAttribute( "colid", "t2" )) ));
				}
				en = xmlUtils.getString( document );
			}catch ( Exception ex ){
				this.log.error( "[XML处理出错]", ex.fillInStackTrace());
				throw ex;
			}
		}

		// The tree column title is chosen by flag: the "gonggonghuodong" message for 3 and the
		// "chaxunjieguo" message otherwise.
		if( effortFlag == 3 )
			en = en.replaceAll( "__HTJE__", SystemConfig.getMsg( "gonggonghuodong" ));
		else
			en = en.replaceAll( "__HTJE__", SystemConfig.getMsg( "chaxunjieguo" ));

		return en;
	}

	/**
	 * Returns the task's USERID values as strings, in the order the query returns them, or an
	 * empty list when the task has no assignment.
	 */
	private List getTheUserid( String taskId ) throws SQLException,Exception{
		List  userIdList = new ArrayList();
		String sql = "select userid from tk_assignment ta where ta.taskid=" + taskId;

		List result = this.dbm.executeQueryVector3( sql );
		for ( int i = 0; i < result.size(); ++i){
			Map map = (  Map )result.get( i );
			userIdList.add( ( String )map.get( "USERID" ));
		}

		return userIdList;
	}

	/**
	 * Trims each part and keeps it only if it is an optional minus sign followed by digits, then
	 * rejoins the parts with commas. For example, " 3, -1 ,12" gives "3,-1,12", while "3,,4"
	 * throws because the middle part is empty.
	 */
	private static String toIdList( String ids ){
		String[] parts = ids.split( "," );
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0; i < parts.length; ++i ){
			String part = parts[i].trim();
			if ( !part.matches( "-?[0-9]+" ) )
				throw new IllegalArgumentException( "Invalid id list: " + ids );
			if ( buffer.length() > 0 )
				buffer.append( "," );
			buffer.append( part );
		}
		return buffer.toString();
	}

	/**
	 * Matches tasks whose planned span overlaps [from, to]: the start falls inside, the end falls
	 * inside, or the span covers the whole range. Both bounds are inclusive; the start is cut to
	 * its day, as the plan keeps its time of day. A row with a null date fails the comparisons
	 * that use it.
	 */
	private void buildTimeInclude( String planstartdate, String planenddate, StringBuffer sqlBuffer, String from, String to ){
		// The parameter is replaced by this date-only expression, which is reused in all three
		// clauses below. The end column is compared as stored.
		planstartdate = "to_date(to_char(" + planstartdate + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		sqlBuffer.append(" and ( (" + planstartdate + " >= to_date('" + from + "','yyyy-MM-dd') and " + planstartdate + " <= to_date('" + to + "','yyyy-MM-dd'))");
		sqlBuffer.append(" or (" + planenddate + " >= to_date('" + from + "','yyyy-MM-dd') and " + planenddate + " <= to_date('" + to + "','yyyy-MM-dd'))");
		sqlBuffer.append(" or (" + planenddate + " >= to_date('" + to + "','yyyy-MM-dd') and " + planstartdate + " <= to_date('" + from + "','yyyy-MM-dd') )" + " )");
	}

}

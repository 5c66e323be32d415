/*
 * Reads and writes a project's resource plan: named assignments (pj_assignment rows with ismatch
 * 1, one user each) and virtual requirements (pj_requirement rows asking for a headcount of a
 * resource type, filled by pj_assignment rows with ismatch 0). The listing methods turn rows into
 * ProjectResRequestVO entries, each holding its ProjectResAssignmentVO list, with named entries
 * first and virtual ones after. Writes build SQL text, passing remarks and characteristic text
 * through escapeLiteral and id lists through toIdList, and send multi-statement changes through
 * DBManager.executeBatch. The paged listing stores its totals in instance fields, so getPageTotal
 * and getRowTotal reflect the last paged getResList call on the same object.
 */
package com.galnevia.process.resource.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.resource.vo.ResConstants;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TeamVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 功能描述：项目资源的增删改查。
 */
public class ProjectResourceDAO {
	//总页数、总行数
	private int pageTotal ;
	private int rowTotla ;
	/**
	 * Both totals are int fields that stay 0 until a paged getResList call runs setPageTotal, and
	 * afterwards they hold that call's values.
	 */
	public int getPageTotal() {
		return pageTotal;
	}
	public int getRowTotal() {
		return rowTotla;
	}
	/**
	 * Stores the row count and rounds the page count up: 25 rows at 10 per page give 2 pages with
	 * 5 rows left over, so 3 pages; 20 rows give exactly 2. pageSize must be non-zero, because a
	 * zero makes the modulo throw ArithmeticException.
	 */
	private void  setPageTotal(int rowTotal,int pageSize) {
		this.rowTotla = rowTotal ;
		if (rowTotal % pageSize == 0) {
			this.pageTotal = rowTotal / pageSize ;
		} else {
			this.pageTotal = rowTotal / pageSize + 1 ;
		}
	}

	/**
	 *日志。
	 */
	private ILogger log = LoggerManager.getInstance().create( ProjectResourceDAO.class.getName() );
	/**
	 * The connection helper behind every query here; it is also passed to ResteamMgrDAO,
	 * UIDGenerator and SystemMsgManager, so their work goes through the same DBManager.
	 */
	private DBManager dbm;

	public ProjectResourceDAO( DBManager dbm )
	{
		this.dbm = dbm;
	}

	/**
	 * 根据用户ID获取用户的小组信息
	 * @param user_id 用户ID
	 * @return TeamVO
	 */
	private static String escapeLiteral( String value )
	{
		// Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. String.valueOf turns a null argument into the four letters null, and
		// those letters are then stored as text.
		return String.valueOf( value ).replaceAll( "'", "''" );
	}

	private static String toIdList( String ids )
		throws SQLException
	{
		StringBuffer sb = new StringBuffer();
		// Splits on commas, drops blank pieces and rebuilds the list from parsed longs, so " 3,
		// 5,,7 " becomes "3,5,7". A piece that is not a whole number, such as 7a, aborts with
		// SQLException before any SQL is run. A null argument becomes the text null and fails the
		// same way.
		String[] parts = String.valueOf( ids ).split( "," );
		for( int i = 0; i < parts.length; i++ )
		{
			String part = parts[i].trim();
			if( part.length() == 0 )
			{
				continue;
			}
			long id;
			try
			{
				id = Long.parseLong( part );
			}
			catch ( NumberFormatException e )
			{
				throw new SQLException( "Invalid assignment id: " + part );
			}
			if( sb.length() > 0 )
			{
				sb.append( "," );
			}
			sb.append( id );
		}
		// When no piece is non-blank, the result is an empty string.
		return sb.toString();
	}

	/**
	 * Returns the team of the user's membership that is current today: today's date lies between
	 * userstart and userend, or userend is empty and userstart has passed. With several matches
	 * the last row wins. With none, the TeamVO is returned as constructed.
	 */
	private TeamVO getUserTeamInfo( int user_id )
		throws SQLException
	{
		TeamVO team = new TeamVO();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select A.teamid, A.teamname from res_team  A, res_teammember  B" );
		sbSql.append( " where B.userid = " + user_id );
		sbSql.append( " and (");
		sbSql.append( " (trunc(sysdate) between B.userstart and B.userend)");
		sbSql.append( " or (sysdate >= B.userstart and (B.userend = '' or B.userend is NULL))");
		sbSql.append( ")" );
		sbSql.append( " and A.teamid = B.teamid" );
		log.debug( sbSql );

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			while( rs.next() )
			{
				team.setTeamID( rs.getInt( 1 ) );
				team.setTeamName( rs.getString( 2 ) );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			// Closing in finally releases the result set on both the normal path and the rethrow
			// path; every read in this class follows the same pattern.
			if( rs != null ) rs.close();
		}

		return team;
	}

	/**
	 * 获取项目的实名资源需求列表。
	 * @param projectid 项目ID
	 * @return ArrayList 资源需求列表
	 */
	private ArrayList getNamedResList(long projectid )
		throws SQLException
	{
		// Each named assignment is returned as its own request entry with count 1 that wraps
		// exactly one assignment entry, so callers can handle named and virtual resources through
		// the same ProjectResRequestVO shape.
		ArrayList reqlist = new ArrayList();
		StringBuffer sbSql = new StringBuffer();

		sbSql.append( "select A.assignmentid, A.assignmentpercent, A.forecaststartdate, A.forecastenddate, " );
		sbSql.append( "A.planstartdate, A.planenddate, A.approvalstatus, B.username, B.userid, A.remark, " );
		sbSql.append( "A.modifystartdate, A.modifyenddate, A.modifypercent, A.actualstartdate, A.actualenddate, B.employeecode" );
		sbSql.append( " from pj_assignment  A, org_userinfo  B" );
		sbSql.append( " where A.projectid = " + projectid );
		// ismatch 1 marks assignments made directly to a user. Assignments that fill virtual
		// requirements carry ismatch 0 and are read by getVirtualResAssignList.
		sbSql.append( " and A.ismatch = 1" );
		sbSql.append( " and B.userid = A.userid" );
		log.debug(sbSql);

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			while( rs.next() )
			{
				ProjectResRequestVO resReqVO = new ProjectResRequestVO();
				resReqVO.reqid = rs.getLong("assignmentid");
				resReqVO.ismatch = 1;
				resReqVO.count = 1;
				resReqVO.percent = rs.getDouble("assignmentpercent");
				resReqVO.forecaststartdate = rs.getDate("forecaststartdate");
				resReqVO.forecastenddate = rs.getDate("forecastenddate");
				// The same approvalstatus code is kept as a raw number in the assignment entry's
				// assignstatus, and as display text in status on both entries.
				resReqVO.status = ResConstants.getAssignStatusString(rs.getInt("approvalstatus"));
				resReqVO.userid = rs.getInt("userid");
				resReqVO.name = rs.getString("username");
				resReqVO.remark = rs.getString("remark"); //备注

				//实名资源清单
				ProjectResAssignmentVO resAssignVO = new ProjectResAssignmentVO();
				resAssignVO.assignmentid = resReqVO.reqid;
				resAssignVO.count = 1;
				resAssignVO.percent = resReqVO.percent;
				resAssignVO.planstartdate = rs.getDate("planstartdate");
				resAssignVO.planenddate = rs.getDate("planenddate");
				resAssignVO.name = resReqVO.name;
				resAssignVO.userid = resReqVO.userid;
				resAssignVO.assignstatus = rs.getInt("approvalstatus");
				resAssignVO.status = resReqVO.status;
				resAssignVO.remark = resReqVO.remark;
				resAssignVO.modifystartdate = rs.getDate("modifystartdate");
				resAssignVO.modifyenddate = rs.getDate("modifyenddate");
				resAssignVO.modifypercent = rs.getDouble("modifypercent");
				resAssignVO.forecaststartdate = resReqVO.forecaststartdate;
				resAssignVO.forecastenddate = resReqVO.forecastenddate;
				resAssignVO.actualstartdate = rs.getDate("actualstartdate");
				resAssignVO.actualenddate = rs.getDate("actualenddate");
				resAssignVO.employeecode = rs.getString("employeecode");

				resReqVO.reslist.add(resAssignVO);
				reqlist.add( resReqVO );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}
		//获取实名资源所属小组
		ArrayList reslist = null;
		ProjectResRequestVO reqVO = null;
		// Team names are filled in a second pass after the result set is closed, with one
		// getUserTeamInfo query per assignment. The name is the user's team that is current today,
		// unlike virtual assignments, which take the team joined through the assignment's own
		// teamid.
		for( int i = 0; i < reqlist.size(); i++ )
		{
			reqVO = ( ProjectResRequestVO )reqlist.get( i );
			reslist = reqVO.reslist;
			for( int j = 0; j < reslist.size(); j++ )
			{
				ProjectResAssignmentVO assignVO = ( ProjectResAssignmentVO )reslist.get( j );
				assignVO.resname = getUserTeamInfo( assignVO.userid ).getTeamName();
			}
		}
		return reqlist;
	}
	/**
	 * 获取项目的实名资源需求列表（分页）。
	 * @param projectid 项目ID
	 * @param sortCol 排序列
	 * @param sortOrder 排序方向
	 * @param currPage 当前页
	 * @param pageSize 每页行数
	 * @return ArrayList 资源需求列表
	 */
	private ArrayList getNamedResList(long projectid,String sortCol, String sortOrder,int currPage, int pageSize)
		throws Exception
	{
		// Returns the same rows as the unpaged overload, fetched one page at a time. The rows come
		// from DBManager keyed by upper-case column names, and dates are parsed back from
		// yyyy-MM-dd text.
		ArrayList reqlist = new ArrayList();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select A.assignmentid, A.assignmentpercent, A.forecaststartdate, A.forecastenddate, " );
		sbSql.append( "A.planstartdate, A.planenddate, A.approvalstatus, B.username, B.userid, A.remark, " );
		sbSql.append( "A.modifystartdate, A.modifyenddate, A.modifypercent, A.actualstartdate, A.actualenddate, B.employeecode" );
		sbSql.append( " from pj_assignment  A, org_userinfo  B" );
		sbSql.append( " where A.projectid = " + projectid );
		sbSql.append( " and A.ismatch = 1" );
		sbSql.append( " and B.userid = A.userid" );

		StringBuffer sbSql1 = new StringBuffer("");
		sbSql1.append("select *");
		// Wrapping the query as subquery wi lets the sort use bare column names such as username.
		// It also lets the count query reuse the same text before any order by is appended.
		sbSql1.append(" from (").append(sbSql.toString()).append(") wi where 1=1");
		StringBuffer totalSql=new StringBuffer();
		totalSql.append("select count(*) as rowTotal from (");
		totalSql.append(sbSql1.toString());
		totalSql.append(")");
		// sortCol is concatenated into the SQL, so it must be a bare word or table.word, and
		// sortOrder must be asc or desc. Anything else falls back to ordering by username, then
		// by assignment, so the assignments of one name keep one order on every page.
		if ( sortCol!=null && sortCol.trim().matches("\\w+(\\.\\w+)?") && sortOrder!=null
				&& ( sortOrder.trim().equalsIgnoreCase("asc") || sortOrder.trim().equalsIgnoreCase("desc") ) ) {
			sbSql1.append(" order by " + sortCol.trim() + " " + sortOrder.trim());
		}
		else {
			sbSql1.append(" order by username, assignmentid");
		}

		log.debug(sbSql1);

		try
		{
			// executeQueryVector4 receives the sorted query together with currPage and pageSize,
			// and the code reads each returned element as one row Hashtable.
			Vector rs = dbm.executeQueryVector4(sbSql1.toString(),currPage,pageSize);

			Iterator iter = rs.iterator();
			while (iter.hasNext()){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Hashtable ht = (Hashtable)iter.next();
				ProjectResRequestVO resReqVO = new ProjectResRequestVO();
				// Keys are upper-cased to match how the rows are keyed. Each value is turned to
				// text with toString and then parsed into its numeric or date type.
				resReqVO.reqid = Long.valueOf(ht.get("assignmentid".toUpperCase()).toString()).longValue();
				resReqVO.ismatch = 1;
				resReqVO.count = 1;
				resReqVO.percent = Double.valueOf(ht.get("assignmentpercent".toUpperCase()).toString()).doubleValue();
				resReqVO.forecaststartdate = DateUtil2.parseDateFormat(ht.get("forecaststartdate".toUpperCase()).toString(), "yyyy-MM-dd");
				resReqVO.forecastenddate = DateUtil2.parseDateFormat(ht.get("forecastenddate".toUpperCase()).toString(), "yyyy-MM-dd");
				resReqVO.status = ResConstants.getAssignStatusString(Integer.parseInt(ht.get("approvalstatus".toUpperCase()).toString()));
				resReqVO.userid = Integer.parseInt(ht.get("userid".toUpperCase()).toString());
				resReqVO.name = ht.get("username".toUpperCase()).toString();
				resReqVO.remark = ht.get("remark".toUpperCase()).toString(); //备注

				//实名资源清单
				ProjectResAssignmentVO resAssignVO = new ProjectResAssignmentVO();
				resAssignVO.assignmentid = resReqVO.reqid;
				resAssignVO.count = 1;
				resAssignVO.percent = resReqVO.percent;
				resAssignVO.planstartdate = DateUtil2.parseDateFormat(ht.get("planstartdate".toUpperCase()).toString(), "yyyy-MM-dd");
				resAssignVO.planenddate = DateUtil2.parseDateFormat(ht.get("planenddate".toUpperCase()).toString(), "yyyy-MM-dd");

				resAssignVO.name = resReqVO.name;
				resAssignVO.userid = resReqVO.userid;
				resAssignVO.assignstatus = Integer.parseInt( ht.get("approvalstatus".toUpperCase()).toString());
				resAssignVO.status = resReqVO.status;
				resAssignVO.remark = resReqVO.remark;

				resAssignVO.modifystartdate = DateUtil2.parseDateFormat(ht.get("modifystartdate".toUpperCase()).toString(), "yyyy-MM-dd");
				resAssignVO.modifyenddate = DateUtil2.parseDateFormat(ht.get("modifyenddate".toUpperCase()).toString(), "yyyy-MM-dd");
				resAssignVO.modifypercent = Double.valueOf(ht.get("modifypercent".toUpperCase()).toString()).doubleValue();
				resAssignVO.forecaststartdate = resReqVO.forecaststartdate;
				resAssignVO.forecastenddate = resReqVO.forecastenddate;

				resAssignVO.actualstartdate = DateUtil2.parseDateFormat(ht.get("actualstartdate".toUpperCase()).toString(), "yyyy-MM-dd");
				resAssignVO.actualenddate = DateUtil2.parseDateFormat(ht.get("actualenddate".toUpperCase()).toString(), "yyyy-MM-dd") ;
				resAssignVO.employeecode = ht.get("employeecode".toUpperCase()).toString();

				resReqVO.reslist.add(resAssignVO);
				reqlist.add( resReqVO );
			}
			// The count covers every matching row, not just this page. setPageTotal stores it for
			// getPageTotal and getRowTotal only after the page itself has been read.
			int rowTotal = dbm.executeQueryInt(totalSql.toString());

			setPageTotal(rowTotal,pageSize);

		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		//获取实名资源所属小组
		ArrayList reslist = null;
		ProjectResRequestVO reqVO = null;
		// As in the unpaged overload, team names are looked up per assignment once the page list
		// is built.
		for( int i = 0; i < reqlist.size(); i++ )
		{
			reqVO = ( ProjectResRequestVO )reqlist.get( i );
			reslist = reqVO.reslist;
			for( int j = 0; j < reslist.size(); j++ )
			{
				ProjectResAssignmentVO assignVO = ( ProjectResAssignmentVO )reslist.get( j );
				assignVO.resname = getUserTeamInfo( assignVO.userid ).getTeamName();
			}
		}
		return reqlist;
	}



	/**
	 * 获取项目的虚拟资源需求列表。
	 * @param projectid 项目ID
	 * @return ArrayList 资源需求列表
	 */
	private ArrayList getVirtualResReqList(long projectid )
		throws SQLException
	{
		// Each requirement becomes a request entry with ismatch 0, count set to the requested
		// headcount and name set to the resource type's name; getVirtualResList then adds its
		// assignments.
		ArrayList reqlist = new ArrayList();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select A.requirementid, A.headcount, A.assignmentpercent, A.forecaststartdate, A.forecastenddate, A.matchstatus, " );
		sbSql.append( "B.name, A.remark" );
		sbSql.append( " from pj_requirement  A, cfg_resourcetype  B" );
		sbSql.append( " where A.projectid = " + projectid );
		// The inner join drops any requirement whose resourcetypeid has no cfg_resourcetype row.
		sbSql.append( " and B.resourcetypeid = A.resourcetypeid" );
		log.debug(sbSql);

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );

			while( rs.next() )
			{
				ProjectResRequestVO resReqVO = new ProjectResRequestVO();

				resReqVO.reqid = rs.getLong( 1 );
				resReqVO.ismatch = 0;
				resReqVO.count = rs.getInt( 2 );
				resReqVO.percent = rs.getDouble( 3 );
				resReqVO.forecaststartdate = rs.getDate( 4 );
				resReqVO.forecastenddate = rs.getDate( 5 );
				// matchstatus is turned into text by mapReqStatus rather than by ResConstants,
				// because it records how far the requirement is filled, not an approval state.
				resReqVO.status = mapReqStatus( rs.getInt( 6 ) );
				resReqVO.name = rs.getString( 7 );
				resReqVO.remark = rs.getString( 8 );

				reqlist.add( resReqVO );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return reqlist;
	}

	/**
	 * 获取虚拟资源的已分配资源清单
	 * @param projectid 项目ID
	 * @param reqid 资源需求ID
	 * @param filterByTeam 按小组过滤
	 *  true - 只返回指定小组的分配
	 * 	false - 返回除状态4以外的所有分配
	 * @param teamid 小组ID
	 * @return ArrayList 已分配资源清单范围
	 */
	private ArrayList getVirtualResAssignList(long projectid, long reqid, boolean filterByTeam, int teamid )
		throws SQLException
	{
		// The team name comes from the team stored on the assignment row through the res_team
		// join, so an assignment without a matching team row is left out of the list.
		ArrayList assignlist = new ArrayList();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select A.assignmentid, A.assignmentpercent, A.planstartdate, A.planenddate, A.approvalstatus, B.username, " );
		sbSql.append( "C.teamname, B.userid, A.remark, A.modifystartdate, A.modifyenddate, A.modifypercent, " );
		sbSql.append( "A.forecaststartdate, A.forecastenddate, A.actualstartdate, A.actualenddate, B.employeecode");
		sbSql.append( " from pj_assignment  A, org_userinfo  B, res_team  C");
		sbSql.append( " where A.projectid = " + projectid );
		sbSql.append( " and A.ismatch = 0");
		sbSql.append( " and A.requirementid = " + reqid );
		// With the filter on, the chosen team's rows are returned in every status, including 4.
		// With it off, every team's rows except status 4 are returned, and teamid is ignored.
		if( filterByTeam )
		{
			//按小组过滤
			sbSql.append( " and A.teamid = " + teamid );
		}
		else
		{
			sbSql.append( " and A.approvalstatus <> 4" );
		}
		sbSql.append( " and B.userid = A.userid");
		sbSql.append( " and C.teamid = A.teamid");

		log.debug(sbSql);

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );

			while( rs.next() )
			{
				ProjectResAssignmentVO resAssignVO = new ProjectResAssignmentVO();

				resAssignVO.assignmentid = rs.getLong( 1 );
				resAssignVO.count = 1;
				resAssignVO.percent = rs.getDouble( 2 );
				resAssignVO.planstartdate = rs.getDate( 3 );
				resAssignVO.planenddate = rs.getDate( 4 );
				resAssignVO.assignstatus = rs.getInt( 5 );
				resAssignVO.status = ResConstants.getAssignStatusString( rs.getInt( 5 ) );
				resAssignVO.name = rs.getString( 6 );
				resAssignVO.resname = rs.getString( 7 );
				resAssignVO.userid = rs.getInt( 8 );
				resAssignVO.remark = rs.getString( 9 );
				resAssignVO.modifystartdate = rs.getDate( 10 );
				resAssignVO.modifyenddate = rs.getDate( 11 );
				resAssignVO.modifypercent = rs.getDouble( 12 );
				resAssignVO.forecaststartdate = rs.getDate( 13 );
				resAssignVO.forecastenddate = rs.getDate( 14 );
				resAssignVO.actualstartdate = rs.getDate( 15 );
				resAssignVO.actualenddate = rs.getDate( 16 );

				resAssignVO.employeecode = rs.getString( 17 );
				assignlist.add( resAssignVO );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return assignlist;
	}

	/**
	 * 获取虚拟资源列表。
	 * @param projectid 项目ID
	 * @param filterByTeam 按小组过滤
	 * @param teamid 小组ID
	 * @return ArrayList 虚拟资源列表
	 */
	private ArrayList getVirtualResList(long projectid, boolean filterByTeam, int teamid )
		throws SQLException
	{
		// Runs one assignment query per requirement, so a project with N requirements costs N+1
		// queries. The filter arguments are passed unchanged to each of those queries.
		ArrayList reqlist = new ArrayList();

		reqlist = getVirtualResReqList( projectid );
		ProjectResRequestVO reqVO = null;
		for( int i = 0; i < reqlist.size(); i++ )
		{
			reqVO = ( ProjectResRequestVO )reqlist.get( i );
			reqVO.reslist.addAll( getVirtualResAssignList( projectid, reqVO.reqid, filterByTeam, teamid ) );
		}

		return reqlist;
	}

	/**
	 * 获取项目的资源清单。
	 * @param projectid 项目ID
	 * @return ArrayList 资源清单列表
	 */

	public ArrayList getResList( long projectid )
		throws SQLException
	{
		// Passes the filter as off with teamid -1. The -1 is never used, because the team
		// condition is only added when filtering is on.
		return getResList( projectid, false, -1 );
	}
	//重载，作用是分页
	public ArrayList getResList( long projectid,String sortCol, String sortOrder,int currPage, int pageSize )
		throws Exception
	{
		// Same as the overload above, but the named part is sorted and paged, and the page totals
		// are recorded.
		return getResList( projectid, false, -1,sortCol, sortOrder,currPage, pageSize);
	}

	/**
	 * 获取项目的资源清单。
	 * @param projectid 项目ID
	 * @param filterByTeam 按小组过滤
	 * @param teamid 小组ID
	 * @return ArrayList 资源清单列表
	 */
	public ArrayList getResList( long projectid, boolean filterByTeam, int teamid,String sortCol, String sortOrder,int currPage, int pageSize )
		throws Exception
	{
		// Only the named part is paged and sorted. Every virtual requirement with its assignments
		// is appended after the page, so each page carries the full virtual list, and the stored
		// totals count named rows only.
		ArrayList reslist = getNamedResList( projectid,sortCol, sortOrder, currPage, pageSize);
		reslist.addAll( getVirtualResList( projectid, filterByTeam, teamid ) );

		return reslist;
	}

	/**
	 * 获取项目的实名资源清单。
	 * @param projectid 项目ID
	 * @return ArrayList 返回实名资源清单列表
	 */

	public ArrayList getPjResList( long projectid )
		throws SQLException
	{
		// Returns named assignments only, unpaged, with each user's current team name filled in.
		ArrayList reslist = getNamedResList( projectid );

		return reslist;
	}
	/**
	 * 获取项目的资源清单。
	 * @param projectid 项目ID
	 * @param filterByTeam 按小组过滤
	 * @param teamid 小组ID
	 * @return ArrayList 资源清单列表
	 */

	public ArrayList getResList( long projectid, boolean filterByTeam, int teamid )
		throws SQLException
	{
		// Named entries come first and virtual requirements with their assignments follow, in the
		// same order as the paged overload.
		ArrayList reslist = getNamedResList( projectid );
		reslist.addAll( getVirtualResList( projectid, filterByTeam, teamid ) );

		return reslist;
	}

	/**
	 * 资源需求状态映射。
	 * @param status 资源需求状态
	 * @return String 资源需求状态字符串
	 */
	private String mapReqStatus( int status )
	{
		// Codes 0, 1 and 2 map to their labels; any other code leaves the empty string.
		String statusName = "";

		switch( status )
		{
		case 0:
			statusName = "未分配";
			break;
		case 1:
			statusName = "部分满足";
			break;
		case 2:
			statusName = "满足";
		}

		return statusName;
	}

	/**
	 * 获取项目资源需求提交状态。
	 * @param projectid 项目ID
	 * @return boolean true/false 提交/未提交
	 */
	public boolean getSubmitStatus( long projectid )
		throws SQLException
	{
		// Stays false when the project has no row with delflag 0, and becomes true if any such row
		// has resourcesubstatus 1.
		boolean resourcereqstatus = false;

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select resourcesubstatus from pj_baseinfo where projectid = " + projectid );
		sbSql.append( " and delflag = 0" );
		log.debug(sbSql);

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			while( rs.next() )
			{
				if( rs.getInt( 1 ) == 1 )
				{
					resourcereqstatus = true;
				}
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return resourcereqstatus;
	}

	/**
	 * 更新资源需求状态。
	 * @param projectid 项目ID
	 * @param submit true/false 提交/未提交
	 * @return boolean
	 */
	public boolean uptSubmitStatus( long projectid, boolean submit )
		throws Exception
	{
		List sqlList = new ArrayList();
		int resourcesubstatus = 0;

		// Submitting only sets the flag. Withdrawing also removes the project's res_teamqueue
		// entries, queued ahead of the flag update so that both statements go to executeBatch
		// together.
		if( submit )
		{
			resourcesubstatus = 1;
		}
		else
		{
			resourcesubstatus = 0;
			StringBuffer sbsqla = new StringBuffer();
			sbsqla.append( "delete from res_teamqueue where projectid = " + projectid );
			log.debug(sbsqla);
			sqlList.add(sbsqla.toString());

		}

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "update pj_baseinfo set resourcesubstatus = " + resourcesubstatus );
		sbSql.append( " where projectid = " + projectid );
		sbSql.append( " and delflag = 0" );

		log.debug(sbSql);
		if (!submit)  sqlList.add(sbSql.toString()); 
		
		try
		{
			if(submit) dbm.update( sbSql.toString() );
			else dbm.executeBatch(sqlList);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		// Returns true whenever no exception is thrown, even if no project row with delflag 0
		// matched.
		return true;
	}

	/**
	 * 获取当前的资源模式。
	 * @return int
	 */
	public int getResourceMode()
	{
		// Reads the SystemPara parameter set. When it holds several SystemInfo entries, the last
		// one's resourcemode wins, and an empty list yields mode 0. A non-numeric resourcemode
		// throws NumberFormatException.
		SystemPara para = ( SystemPara )ParameterManager.getInstance().getPara( "SystemPara" );
		List list = para.getAllValue();
		int mode = 0;
		for( int i = 0; i < list.size(); i++ )
		{
			SystemInfo sys = ( SystemInfo )list.get( i );
			mode = Integer.valueOf( sys.resourcemode ).intValue();
		}
		return mode;
	}

	/**
	 * 新增实名资源请求记录
	 * @param operator 操作人ID
	 * @param projectid 项目ID
	 * @param reqlist 资源需求列表
	 * @return boolean
	 */
	public boolean addNamedResReq(int operator, long projectid, List reqlist )
		throws Exception
	{
		// Builds every statement for all requests first and sends them in one executeBatch call.
		// For each request, the first element of reslist is taken as the user id and written
		// straight into the SQL.
		List sqlList=new ArrayList();
		int i = 0;
		ProjectResRequestVO resReqVO = null;
		StringBuffer sbSql = new StringBuffer();
		Date nowDate = Calendar.getInstance().getTime();
		// cfg_system.xmzysq decides whether each assigned user also gets a project-access row. It
		// is read once for the whole call.
		int xmzysq = dbm.executeQueryInt("select xmzysq from cfg_system");
		for( i = 0; i < reqlist.size(); i++ )
		{
			resReqVO = ( ProjectResRequestVO )reqlist.get( i );
			//生成唯一ID
			UIDGenerator uid = new UIDGenerator();
			sbSql = new StringBuffer();
			sbSql.append( "insert into pj_assignment(assignmentid, projectid, planstartdate, planenddate, assignmentpercent, remark, modifydate, modifyperson, submitstatus, approvalstatus, userid, forecaststartdate, forecastenddate, ismatch)" );
			// A new id is drawn through UIDGenerator under pj_assignmentid for each request while
			// the statements are being built, before the batch runs.
			sbSql.append( " values(" + uid.getNewID( dbm, "pj_assignmentid" ) );
			sbSql.append( " ," + projectid );
			// The forecast dates are written both to the plan columns here and to the forecast
			// columns below, so a new named assignment starts with its plan equal to its forecast.
			sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resReqVO.forecaststartdate, true)) + "" );
			sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resReqVO.forecastenddate, true)) + "" );
			// The percent goes in as a quoted literal and the remark goes through escapeLiteral.
			// submitstatus is fixed at 1 and ismatch at 1.
			sbSql.append( " ,'" + resReqVO.percent + "'" );
			sbSql.append( ", '" + escapeLiteral( resReqVO.remark ) + "'" );
			sbSql.append( " , " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
			sbSql.append( " ," + operator );
			sbSql.append( " ,1" );
			// Resource mode 0 writes approvalstatus 1 and any other mode writes 2; status 2 is one
			// of the states verifyResAssign accepts for approval or rejection.
			if( getResourceMode() == 0 )
				sbSql.append( " ,1" );
			else sbSql.append( " ,2" );
			sbSql.append( " ," + resReqVO.reslist.get( 0 ) );
			sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resReqVO.forecaststartdate, true)) + "" );
			sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resReqVO.forecastenddate, true)) + "" );
			sbSql.append( " ,1" );
			sbSql.append( ")" );
			log.debug( sbSql );
			// When xmzysq is 1, any existing role 6, access type 2 row for this user and project
			// is deleted before a fresh one is inserted, so repeated requests leave a single row.
			if(xmzysq == 1){
				StringBuffer sbdsql = new StringBuffer();
				sbdsql.append( "delete from pj_projectaccess where roleid = " );
				sbdsql.append(6).append(" and accesstype = 2");
				sbdsql.append(" and projectid = ").append(projectid);
				sbdsql.append(" and userid = ").append(resReqVO.reslist.get(0));
				sqlList.add( sbdsql.toString() );
				StringBuffer sbisql = new StringBuffer();
				sbisql.append("insert into pj_projectaccess(roleid,accesstype,modifyperson,modifydate,projectid,userid) values(");
				sbisql.append(6).append(",").append(2).append(",");
				sbisql.append(operator).append(",").append(DateUtil.convertDate(DateUtil2.toString(nowDate, true)));
				sbisql.append(",").append(projectid).append(",").append(resReqVO.reslist.get(0));
				sbisql.append(")");
				sqlList.add( sbisql.toString() );
			}

			// In mode 0 the assignment takes effect at once. The project is marked as submitted,
			// and a type 53 system message carrying the project name and any forecast dates is
			// queued for the user in the same batch.
			if( getResourceMode() == 0 )
			{
				sqlList.add( sbSql.toString() );
				//设置项目资源需求提交成功
				sbSql = new StringBuffer();
				sbSql.append( "update pj_baseinfo " );
				sbSql.append( " set resourcesubstatus = 1" );
				sbSql.append( " where projectid = " + projectid );
				log.debug( sbSql );
				sqlList.add( sbSql.toString() );
				if( getResourceMode() == 0 )
				{
					//设置系统当前消息
					Hashtable keys = new Hashtable();
					// The project-name lookup runs right away rather than in the batch, and it
					// only fills the message text.
					keys.put("资源分配到的项目/日常运作",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectid+"'"));
					if(resReqVO.forecaststartdate!=null){
						keys.put("分配开始日期",resReqVO.forecaststartdate.toLocaleString());}
					if(resReqVO.forecastenddate!=null){
						keys.put("分配结束日期",resReqVO.forecastenddate.toLocaleString());}
					sqlList.addAll(new SystemMsgManager().addSystemMsg(dbm,operator,"资源分配",
					53,Integer.parseInt(resReqVO.reslist.get(0).toString()),projectid,0,0,String.valueOf(resReqVO.reslist.get(0)),keys));

				}


			}
			else
			{
				// In other modes the user's isselfmanage flag is read first. Only users with flag
				// 1 get a type 52 message in the batch, and the project's submitted flag is not
				// touched.
				int isselfmanage = dbm.executeQueryInt("select isselfmanage from org_userinfo where userid='"+resReqVO.reslist.get( 0 )+"'");
				sqlList.add( sbSql.toString() );
				if(isselfmanage==1){//如果是自主管理的人员
					//设置系统当前消息
					Hashtable keys = new Hashtable();
					keys.put("申请资源的项目/日常运作",dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectid+"'"));
					if(resReqVO.forecaststartdate!=null){
						keys.put("预测开始日期",resReqVO.forecaststartdate.toLocaleString());}
					if(resReqVO.forecastenddate!=null){
						keys.put("预测结束日期",resReqVO.forecastenddate.toLocaleString());}
					sqlList.addAll(new SystemMsgManager().addSystemMsg(dbm,operator,"资源分配",
					52,Integer.parseInt(resReqVO.reslist.get(0).toString()),projectid,0,0,String.valueOf(resReqVO.reslist.get(0)),keys));
				}

			}
		}

		try
		{
			// All queued statements run together. A failure is logged and rethrown, so the method
			// returns true only when nothing is thrown.
			if(sqlList.size()>0) dbm.executeBatch(sqlList);
			else dbm.insert(sbSql.toString());
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		return true;
	}

	/**
	 * 增加虚拟资源需求
	 * @param operator 操作人ID
	 * @param projectid 项目ID
	 * @param resreqVO 项目资源需求对象
	 * @param teamcharclist 资源技能列表
	 * @return boolean
	 */
	public boolean addVirtualResReq(int operator, long projectid, ProjectResRequestVO resreqVO, ArrayList teamcharclist )
		throws Exception
	{
		// The requirement id is generated before any SQL is built, so the requirement insert and
		// each characteristic insert can share it within one batch.
		List sqlList=new ArrayList();
		Date nowDate = Calendar.getInstance().getTime();
		UIDGenerator uid = new UIDGenerator();
		long requirementid = uid.getNewID( dbm, "pj_requirementid");

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "insert into pj_requirement(requirementid, projectid, headcount, planstartdate, planenddate, assignmentpercent, remark, modifydate, modifyperson, matchstatus, resourcetypeid, forecaststartdate, forecastenddate)" );
		sbSql.append( " values(" + requirementid );
		sbSql.append( " ," + projectid );
		// headcount comes from count, and the resource type id comes from userid, the same field
		// getVirtualResReqInfo fills from resourcetypeid. The forecast dates fill both the plan
		// and forecast columns, and the match status starts at 0.
		sbSql.append( " ," + resreqVO.count );
		sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resreqVO.forecaststartdate, true)) + "" );
		sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resreqVO.forecastenddate, true)) + "" );
		sbSql.append( " ,'" + resreqVO.percent + "'" );
		sbSql.append( ", '" + escapeLiteral( resreqVO.remark ) + "'" );
		//时间
		sbSql.append( " , " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
		//修改人
		sbSql.append( " ," + operator );
		//匹配状态
		sbSql.append( " ,0" );
		//资源类型ID
		sbSql.append( " ," + resreqVO.userid );
		sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resreqVO.forecaststartdate, true)) + "" );
		sbSql.append( " ," + DateUtil.convertDate(DateUtil2.toString(resreqVO.forecastenddate, true)) + "" );
		sbSql.append( ")" );

		log.debug( sbSql );
		sqlList.add( sbSql.toString() );

		TeamCharacVO charac = null;
		// Each TeamCharacVO becomes one pj_requirecharac row keyed by the new requirement id. Its
		// text value, value id and remark are escaped and quoted, while the characteristic id and
		// integer value go in unquoted.
		for( int i = 0; i < teamcharclist.size(); i++ )
		{
			charac = ( TeamCharacVO )teamcharclist.get( i );

			sbSql = new StringBuffer();
			sbSql.append( "insert into pj_requirecharac(requirementid, characid, stringvalue, intvalue, datetimevalue, characvalueid, modifydate, modifyperson, remark)" );
			sbSql.append( " values(" );
			sbSql.append( requirementid );
			sbSql.append( " ," + charac.getCharacID() );
			sbSql.append( " ,'" + escapeLiteral( charac.getStringValue() ) + "'" );
			sbSql.append( " ," + charac.getIntValue() );
			sbSql.append( " ," + DateUtil.convertDate( charac.getDateTimeValue() ) + "" );
			sbSql.append( " ,'" + escapeLiteral( String.valueOf( charac.getCharacValueID() ) ) + "'" );
			//时间
			sbSql.append( " , " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
			//修改人
			sbSql.append( " ," + operator );
			sbSql.append( " ,'" + escapeLiteral( charac.getRemark() ) + "'" );
			sbSql.append( ")" );

			log.debug( sbSql );
			sqlList.add( sbSql.toString() );
		}

		try
		{
			dbm.executeBatch(sqlList);

		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		return true;
	}

	/**
	 * 删除项目的实名资源。
	 * @param assignmentid 分配ID
	 * @return boolean
	 */
	public boolean delNamedRes( long assignmentid )
		throws SQLException
	{
		// The delete only happens when the assignment has no actual start or end date, its user
		// holds no task in the same project, and the user has no phase access in that project.
		// Otherwise no row changes and the method still returns true.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "delete from pj_assignment a" );
		sbSql.append( " where a.assignmentid = " + assignmentid );
		//实际开工/完工日期不存在
		sbSql.append( " and (a.actualstartdate = '' or a.actualstartdate is NULL)" );
		sbSql.append( " and (a.actualenddate = '' or a.actualenddate is NULL)" );
		//未分配给任务
		sbSql.append(" and not exists(");
		sbSql.append("select b.taskid from tk_assignment b where b.projectid=a.projectid and b.userid=a.userid");
		sbSql.append(")");
		//未分配给项目阶段
		sbSql.append(" and not exists(");
        // Phase access is tied to the project through pj_phase and pj_baseinfo, and the condition
        // on e.projectid keeps only phases of this assignment's project.
        sbSql.append("select c.id from pj_phase_access c ");
        sbSql.append("left join pj_phase d on c.id = d.phaseid ");
        sbSql.append("left join pj_baseinfo e on d.projectid = e.projectid ");
        sbSql.append("where c.userid = a.userid and e.projectid = a.projectid ");
		sbSql.append(")");
		log.debug( sbSql );

		try
		{
			dbm.delete( sbSql.toString() );
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		return true;
	}


	/**
	 * 批量删除项目的实名资源。
	 * @param assignmentid 分配ID列表
	 * @return boolean
	 */
	public boolean delNamedRes( String assignmentid )
		throws SQLException
	{
		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "delete from pj_assignment a" );
		// The id list is rebuilt by toIdList, so malformed input throws SQLException before the
		// delete runs. Each listed row is removed only if it meets the same conditions as in the
		// single-id overload.
		sbSql.append( " where a.assignmentid in (" + toIdList( assignmentid ) + ")");
		//实际开工/完工日期不存在
		sbSql.append( " and (a.actualstartdate = '' or a.actualstartdate is NULL)" );
		sbSql.append( " and (a.actualenddate = '' or a.actualenddate is NULL)" );
		//未分配给任务
		sbSql.append(" and not exists(");
		sbSql.append("select b.taskid from tk_assignment b where b.projectid=a.projectid and b.userid=a.userid");
		sbSql.append(")");
		//未分配给项目阶段
		sbSql.append(" and not exists(");
        sbSql.append("select c.id from pj_phase_access c ");
        sbSql.append("left join pj_phase d on c.id = d.phaseid ");
        sbSql.append("left join pj_baseinfo e on d.projectid = e.projectid ");
        sbSql.append("where c.userid = a.userid and e.projectid = a.projectid ");
		sbSql.append(")");
		log.debug( sbSql );

		try
		{
			dbm.delete( sbSql.toString() );
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		return true;
	}

	/*
	 * 获取虚拟资源的分配数量
	 * @param requirementid 需求ID
	 * @return int 数量
	 */
	public int getVirtualResAssignNum( long requirementid )
		throws SQLException
	{
		int resassignnum = 0;

		StringBuffer sbSql = new StringBuffer();
		// Counts the requirement's assignments in every approval state; rows with a null userid
		// are not counted by count(userid).
		sbSql.append( "select count(userid) from pj_assignment" );
		sbSql.append( " where requirementid = " + requirementid );
		log.debug( sbSql );

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			if( rs.next() )
			{
				resassignnum = rs.getInt( 1 );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return resassignnum;
	}

	/**
	 * 删除项目的虚拟资源。
	 * @param requirementid 需求ID
	 * @return boolean true/false 删除成功/已有分配无法删除
	 */
	public boolean delVirtualRes( long requirementid )
		throws Exception
	{
		//检查本需求下是否有已分配的实名资源
		if( getVirtualResAssignNum( requirementid ) > 0 )
		{
			// Any assignment, in whatever state, blocks the delete, and false tells the caller
			// that nothing was removed.
			return false;
		}

		List sqlList = new ArrayList();
		StringBuffer sbSql = new StringBuffer();

		sbSql.append( "delete from pj_requirement" );
		sbSql.append( " where requirementid = " + requirementid );
		log.debug( sbSql );

		// The requirement row and its characteristic rows are sent together in one executeBatch
		// call.
		sqlList.add( sbSql.toString() );

		sbSql = new StringBuffer();
		sbSql.append( "delete from pj_requirecharac" );
		sbSql.append( " where requirementid = " + requirementid );
		log.debug( sbSql );

		sqlList.add( sbSql.toString() );

		try
		{
			dbm.executeBatch(sqlList);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		return true;
	}

	/**
	 * 获取项目实名资源的分配信息。
	 * @param assignmentid 分配ID
	 * @return ProjectResAssignmentVO
	 */
	public ProjectResAssignmentVO getNamedResInfo( long assignmentid )
		throws SQLException
	{
		// When no row matches, the VO is returned as constructed, but the team lookup still runs
		// afterwards with whatever userid the VO holds. assignstatus and employeecode are not read
		// here, and a null remark becomes an empty string.
		ProjectResAssignmentVO resAssignVO = new ProjectResAssignmentVO();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select A.assignmentid, A.assignmentpercent, A.planstartdate, A.planenddate, A.approvalstatus, B.username, " );
		sbSql.append( "B.userid, A.remark, A.modifystartdate, A.modifyenddate, A.modifypercent, " );
		sbSql.append( "A.forecaststartdate, A.forecastenddate, A.actualstartdate, A.actualenddate" );
		sbSql.append( " from pj_assignment  A, org_userinfo  B" );
		sbSql.append( " where A.assignmentid = " + assignmentid );
		sbSql.append( " and B.userid = A.userid" );
		log.debug( sbSql );

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			if( rs.next() )
			{
				resAssignVO.assignmentid = rs.getLong( 1 );
				resAssignVO.count = 1;
				resAssignVO.percent = rs.getDouble( 2 );
				resAssignVO.planstartdate = rs.getDate( 3 );
				resAssignVO.planenddate = rs.getDate( 4 );
				resAssignVO.status = ResConstants.getAssignStatusString( rs.getInt( 5 ) );
				resAssignVO.name = rs.getString( 6 );
				resAssignVO.userid = rs.getInt( 7 );
				resAssignVO.remark = rs.getString( 8 ) == null ? "" : rs.getString( 8 );
				resAssignVO.modifystartdate = rs.getDate( 9 );
				resAssignVO.modifyenddate = rs.getDate( 10 );
				resAssignVO.modifypercent = rs.getDouble( 11 );
				resAssignVO.forecaststartdate = rs.getDate( 12 );
				resAssignVO.forecastenddate = rs.getDate( 13 );
				resAssignVO.actualstartdate = rs.getDate( 14 );
				resAssignVO.actualenddate = rs.getDate( 15 );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		resAssignVO.resname = getUserTeamInfo( resAssignVO.userid ).getTeamName();

		return resAssignVO;
	}

	/**
	 * 获取项目虚拟资源的分配信息。
	 * @param requirementid 需求ID
	 * @return ProjectResRequestVO
	 */
	public ProjectResRequestVO getVirtualResReqInfo( long requirementid )
		throws SQLException
	{
		// userid is filled from resourcetypeid, so the VO carries the resource type in the same
		// field addVirtualResReq reads. The assignment list is not loaded, and when no row matches
		// the VO is returned as constructed.
		ProjectResRequestVO reqVO = new ProjectResRequestVO();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select A.requirementid, A.headcount, A.assignmentpercent, A.forecaststartdate, A.forecastenddate, A.matchstatus, " );
		sbSql.append( "B.name, A.remark, A.resourcetypeid" );
		sbSql.append( " from pj_requirement  A, cfg_resourcetype  B" );
		sbSql.append( " where A.requirementid = " + requirementid );
		sbSql.append( " and B.resourcetypeid = A.resourcetypeid" );
		log.debug( sbSql );

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			if( rs.next() )
			{
				reqVO.reqid = rs.getLong( 1 );
				reqVO.ismatch = 0;
				reqVO.count = rs.getInt( 2 );
				reqVO.percent = rs.getDouble( 3 );
				reqVO.forecaststartdate = rs.getDate( 4 );
				reqVO.forecastenddate = rs.getDate( 5 );
				reqVO.status = mapReqStatus( rs.getInt( 6 ) );
				reqVO.name = rs.getString( 7 );
				reqVO.remark = rs.getString( 8 ) == null ? "" : rs.getString( 8 );
				reqVO.userid = rs.getInt( "resourcetypeid" );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return reqVO;
	}

	/**
	 * 获取资源总需求量。
	 * @param projectid 项目ID
	 * @return int 资源总需求量
	 */
	public int getResReqNum( long projectid )
		throws SQLException
	{
		// Total demand is the summed headcount of the project's virtual requirements plus one per
		// named assignment: requirements for 2 and 3 people plus 4 named users give 9. With no
		// requirements the sum is SQL NULL, which getInt reads as 0.
		int resreqnum = 0;

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "select sum(headcount) from pj_requirement" );
		sbSql.append( " where projectid = " + projectid );
		log.debug( sbSql );

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			if( rs.next() )
			{
				resreqnum += rs.getInt( 1 );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		sbSql = new StringBuffer();
		sbSql.append( "select count(userid) from pj_assignment" );
		sbSql.append( " where projectid = " + projectid );
		sbSql.append( " and ismatch = 1" );
		log.debug( sbSql );

		rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			if( rs.next() )
			{
				resreqnum += rs.getInt( 1 );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return resreqnum;
	}

	/**
	 * 获取资源总通过的数量。
	 * @param projectid 项目ID
	 * @return int 资源总通过的数量
	 */
	public int getResReqVerifiedNum( long projectid )
		throws SQLException
	{
		int resreqnum = 0;

		StringBuffer sbSql = new StringBuffer();
		// Counts every assignment of the project at approvalstatus 1, named and virtual alike;
		// verifyResAssign sets this status on approval.
		sbSql.append( "select count(userid) from pj_assignment" );
		sbSql.append( " where projectid = " + projectid );
		sbSql.append( " and approvalstatus = 1" );
		log.debug( sbSql );

		ResultSet rs = null;
		try
		{
			rs = dbm.read( sbSql.toString() );
			if( rs.next() )
			{
				resreqnum += rs.getInt( 1 );
			}
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		finally
		{
			if( rs != null ) rs.close();
		}

		return resreqnum;
	}

	/**
	 * 更新资源实际开工日期。
	 * @param operator 操作人ID
	 * @param assignmentid 分配ID
	 * @param begin 开始时间
	 * @param end 结束时间
	 * @return boolean
	 */
	public boolean uptResActualDate( int operator, long assignmentid, String begin, String end )
		throws Exception
	{
		Date nowDate = Calendar.getInstance().getTime();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "update pj_assignment set" );

		// An empty string clears the date, and any other text goes to DateUtil.convertDate. A null
		// argument throws NullPointerException from equals.
		if( begin.equals( "" ) )
		{
			sbSql.append( " actualstartdate = null" );
		}
		else
		{
			sbSql.append( " actualstartdate = " + DateUtil.convertDate( begin ) + "" );
		}
		if( end.equals( "" ) )
		{
			sbSql.append( " , actualenddate = null" );
		}
		else
		{
			sbSql.append( " , actualenddate = " + DateUtil.convertDate( end ) + "" );
		}

		sbSql.append( " , modifydate = " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
		sbSql.append( " , modifyperson = " + operator );

		sbSql.append( " where assignmentid = " + assignmentid );
		// Only assignments at approvalstatus 1 are updated. For any other assignment no row
		// changes, and true is still returned.
		sbSql.append( " and approvalstatus = 1" );
		log.debug( sbSql );

		try
		{
			dbm.update( sbSql.toString() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		return true;
	}

	/**
	 * 更新项目实名资源的需求信息。
	 * @param operator 操作人ID
	 * @param assignmentid 分配ID
	 * @param forecaststartdate 预测开始时间
	 * @param forecastenddate 预测结束时间
	 * @param percent 百分比
	 * @param remark 备注
	 * @return boolean
	 */
	public boolean uptNamedResReq(int operator, long assignmentid,
									Date forecaststartdate, Date forecastenddate, double percent, String remark )
		throws Exception
	{
		Date nowDate = Calendar.getInstance().getTime();

		StringBuffer sbSql = new StringBuffer();
		sbSql.append( "update pj_assignment set" );
		// The new forecast dates also overwrite the plan dates, so an edit resets the plan to the
		// forecast.
		sbSql.append( " forecaststartdate = " + DateUtil.convertDate(DateUtil2.toString(forecaststartdate, true)) + "" );
		sbSql.append( " , forecastenddate = " + DateUtil.convertDate(DateUtil2.toString(forecastenddate, true)) + "" );
		sbSql.append( " , planstartdate = " + DateUtil.convertDate(DateUtil2.toString(forecaststartdate, true)) + "" );
		sbSql.append( " , planenddate = " + DateUtil.convertDate(DateUtil2.toString(forecastenddate, true)) + "" );
		sbSql.append( " , assignmentpercent = " + percent );
		sbSql.append( " , remark = '" + escapeLiteral( remark ) + "'" );
		// Outside resource mode 0, an edit sends the assignment back to status 2 for approval; in
		// mode 0 its status is kept.
		if (getResourceMode() != 0)
			sbSql.append( " , approvalstatus = 2");
		sbSql.append( " , modifydate = " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
		sbSql.append( " , modifyperson = " + operator );
		sbSql.append( " where assignmentid = " + assignmentid );
		// Rows in statuses other than 1, 2 or 3 are left untouched, and true is still returned.
		sbSql.append( " and (approvalstatus = 1 or approvalstatus = 2 or approvalstatus = 3)" );

		log.debug( sbSql );

		try
		{
			dbm.update( sbSql.toString() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		return true;
	}

	/**
	 * 更新虚拟资源需求。
	 * @param operator 操作人ID
	 * @param requirementid 需求ID
	 * @param forecaststartdate 预测开始时间
	 * @param forecastenddate 预测结束时间
	 * @param count 资源数量
	 * @param percent 百分比
	 * @param remark 备注
	 * @param teamcharclist 资源技能列表
	 * @return boolean
	 */
	public boolean uptVirtualResReq(int operator, long requirementid,
									 Date forecaststartdate, Date forecastenddate, int count, double percent, String remark, ArrayList teamcharclist )
		throws Exception
	{
		Date nowDate = Calendar.getInstance().getTime();
		List sqlList=new ArrayList();

		StringBuffer sbSql = new StringBuffer();
		// Updates the requirement and then replaces its characteristic rows as a whole: the delete
		// is queued before the inserts, so the stored set ends up equal to teamcharclist.
		sbSql.append( "update pj_requirement set" );
		sbSql.append( " forecaststartdate = " + DateUtil.convertDate(DateUtil2.toString(forecaststartdate, true)) + "" );
		sbSql.append( " , forecastenddate = " + DateUtil.convertDate(DateUtil2.toString(forecastenddate, true)) + "" );
		sbSql.append( " , headcount = " + count );
		sbSql.append( " , assignmentpercent = " + percent );
		sbSql.append( " , remark = '" + escapeLiteral( remark ) + "'" );
		sbSql.append( " , modifydate = " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
		sbSql.append( " , modifyperson = " + operator );
		sbSql.append( " where requirementid = " + requirementid );
		log.debug( sbSql );
		sqlList.add( sbSql.toString() );
		StringBuffer sbSqla = new StringBuffer();

		// Every list passes this size test, so an empty list deletes all characteristics and
		// inserts none.
		if(teamcharclist.size()>=0){
			sbSqla.append( "delete from pj_requirecharac where requirementid = " + requirementid );
			log.debug( sbSqla );
			sqlList.add( sbSqla.toString() );
		}
		//将资源职责-资源技能表插入

		TeamCharacVO characVO = null;
		for( int i = 0; i < teamcharclist.size(); i++ )
		{
			characVO = ( TeamCharacVO )teamcharclist.get( i );

			sbSqla = new StringBuffer();
			sbSqla.append( "insert into pj_requirecharac(requirementid, characid, stringvalue, intvalue, datetimevalue, characvalueid, modifydate, modifyperson, remark)" );
			sbSqla.append( " values(" );
			sbSqla.append( requirementid );
			sbSqla.append( " ," + characVO.getCharacID() );
			sbSqla.append( " ,'" + escapeLiteral( characVO.getStringValue() ) + "'" );
			sbSqla.append( " ," + characVO.getIntValue() );
			sbSqla.append( " ," + DateUtil.convertDate( characVO.getDateTimeValue() ) + "" );
			sbSqla.append( " ,'" + escapeLiteral( String.valueOf( characVO.getCharacValueID() ) ) + "'" );
			//时间
			sbSqla.append( " , " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
			//修改人
			sbSqla.append( " ," + operator );
			sbSqla.append( " ,'" + escapeLiteral( characVO.getRemark() ) + "'" );
			sbSqla.append( ")" );
			log.debug( sbSqla );
			sqlList.add(sbSqla.toString());
		}
		try
		{
			dbm.executeBatch(sqlList);
		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}
		return true;
	}

	/**
	 * 资源分配审核通过/驳回(修改)。
	 * @param operator 操作人ID
	 * @param assignmentid 分配ID
	 * @param approve 审批意见
	 *        true/false 通过/驳回
	 * @param rejectreason 驳回原因
	 * @return boolean true/false 成功/当前状态不允许审批
	 */
	public boolean verifyResAssign(int operator, long assignmentid, boolean approve, String rejectreason )
		throws Exception
	{
		//获取资源当前状态
		ResteamMgrDAO dao = new ResteamMgrDAO( dbm );
		// The current status is read through ResteamMgrDAO and decides the action. Approving 2, 3,
		// 5 or 6 sets 1, and approving 7 or 8 means cancellation, marked -1. Rejecting 2, 5 or 7
		// sets 3, 6 or 8. Any other combination returns false and writes nothing.
		int stat = dao.getResAssignStat( assignmentid );
		int assignstatus = 0;

		if( approve )
		{
			switch( stat )
			{
			case 2:
			case 3:
			case 5:
			case 6:
				assignstatus = 1;
				break;
			case 7:
			case 8:
				assignstatus = -1;
				break;
			default:
				return false;
			}
		}
		else
		{
			switch( stat )
			{
			case 2:
				assignstatus = 3;
				break;
			case 5:
				assignstatus = 6;
				break;
			case 7:
				assignstatus = 8;
				break;
			default:
				return false;
			}
		}

		Date nowDate = Calendar.getInstance().getTime();
		StringBuffer sbSql = new StringBuffer();
		List sqlList = new ArrayList();

		if( assignstatus == -1 )
		{
			// The subquery finds the cancelled assignment's requirement, so the count covers all
			// of its assignments, including the one about to be deleted. With no row found, count,
			// headcount and requirementid all stay 0.
			sbSql.append( "select count(A.userid), B.headcount, B.requirementid from pj_assignment  A, pj_requirement  B" );
			sbSql.append( " where A.requirementid = " );
			sbSql.append( "(" );
			sbSql.append( "select requirementid from pj_assignment where assignmentid = " + assignmentid );
			sbSql.append( ")" );
			sbSql.append( " and B.requirementid = A.requirementid" );
			sbSql.append( " group by B.headcount, B.requirementid" );
			log.debug( sbSql );

			int count = 0;
			int headcount = 0;
			long requirementid = 0;
			ResultSet rs = null;

			try
			{
				rs = dbm.read( sbSql.toString() );
				if( rs.next() )
				{
					count = rs.getInt( 1 );
					headcount = rs.getInt( 2 );
					requirementid = rs.getLong( 3 );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				log.fatal( e.getMessage() );
				throw e;
			}
			finally
			{
				if( rs != null ) rs.close();
			}
			//根据已有的分配资源的量确定本需求的匹配状态：满足、部分满足
			int matchstatus = 0;
			// Because the count still includes the cancelled row, headcount + 1 means the
			// remaining rows fill the headcount. With headcount 3, a count of 4 leaves 3 and gives
			// 2 (met), a count of 2 leaves 1 and gives 1 (partly met), and a count of 1 leaves
			// none and gives 0.
			if( count >= headcount + 1 )
			{
				matchstatus = 2;
			}
			else if( count > 1 )
			{
				matchstatus = 1;
			}

			//删除分配
			sbSql = new StringBuffer();
			sbSql.append( "delete from pj_assignment a" );
			sbSql.append( " where a.assignmentid = " + assignmentid );
			// Matching the status read earlier keeps the delete from acting on a row whose status
			// has changed since then. The task and phase checks are the same as in delNamedRes.
			sbSql.append( " and a.approvalstatus = " + stat );
			//未分配给任务
			sbSql.append(" and not exists(");
			sbSql.append("select b.taskid from tk_assignment b where b.projectid=a.projectid and b.userid=a.userid");
			sbSql.append(")" );
			//未分配给项目阶段
			sbSql.append(" and not exists(");
	        sbSql.append("select c.id from pj_phase_access c ");
	        sbSql.append("left join pj_phase d on c.id = d.phaseid ");
	        sbSql.append("left join pj_baseinfo e on d.projectid = e.projectid ");
	        sbSql.append("where c.userid = a.userid and e.projectid = a.projectid ");
			sbSql.append(")" );


			log.debug( sbSql );
			sqlList.add( sbSql.toString() );

			//更新资源匹配状态
			sbSql = new StringBuffer();
			sbSql.append( "update pj_requirement set" );
			sbSql.append( " matchstatus = " + matchstatus );
			sbSql.append( " where requirementid = " + requirementid );
			// The not-exists guard applies the new match status only if the delete queued before
			// it actually removed the assignment.
			sbSql.append( " and not exists(select assignmentid from pj_assignment where assignmentid = " + assignmentid + ")" );
			log.debug( sbSql );
			sqlList.add( sbSql.toString() );
		}
		else //不是取消资源处理
		{
			//更新资源状态
			sbSql = new StringBuffer();
			sbSql.append( "update pj_assignment set " );
			// The new status, the operator and rejectreason as the remark are written on approval
			// and rejection alike.
			sbSql.append( " approvalstatus = " + assignstatus );
			sbSql.append( " , modifydate = " + DateUtil.convertDate(DateUtil2.toString(nowDate, true)) + "" );
			sbSql.append( " , modifyperson = " + operator );
			sbSql.append( " , remark = '" + escapeLiteral( rejectreason ) + "'" );
			//如果是审核通过修改申请，实际把待修改阶段时间和比例复制给计划使用阶段时间和比例
			if( approve )
			{
				// Approving a change request (status 5 or 6) copies the requested modify dates
				// and percent into the plan dates and percent.
				if( stat == 5 || stat == 6 )
				{
					// Copying column to column inside the same update means the plan takes the
					// values stored on the row, not values passed in by the caller.
					sbSql.append( " , planstartdate = modifystartdate" );
					sbSql.append( " , planenddate = modifyenddate" );
					sbSql.append( " , assignmentpercent = modifypercent" );
				}
			}
			sbSql.append( " where assignmentid = " + assignmentid );

			log.debug( sbSql );
		}

		try
		{
			if( assignstatus == -1 )
			{
				dbm.executeBatch(sqlList);
			}
			else
			{
				dbm.update( sbSql.toString() );
			}

			// After an approval, the project name, plan dates and user are read back, and a type
			// 53 message is built and sent in a separate batch after the status update.
			if( assignstatus == 1 )
			{
				Hashtable keys = new Hashtable();
				Vector vec = dbm.executeQueryVector3("select a.projectid,a.projectname,b.planstartdate,b.planenddate,b.userid from pj_baseinfo a,pj_assignment b " +
													 "where a.projectid=b.projectid and  b.assignmentid='"+assignmentid+"'");
				Iterator iter = vec.iterator();
				String uid=""; String pjid="";
				while(iter.hasNext()){
					Hashtable h = (Hashtable)iter.next();
					keys.put("资源分配到的项目/日常运作",(String)h.get("PROJECTNAME"));
					if(h.get("PLANSTARTDATE")!=null){
						keys.put("分配开始日期",(String)h.get("PLANSTARTDATE"));}
					if(h.get("PLANENDDATE")!=null){
						keys.put("分配结束日期",(String)h.get("PLANENDDATE"));}
					// Values are cast to String as returned by executeQueryVector3. If several
					// rows come back, the last one supplies the user and the project.
					uid=(String)h.get("USERID");
					pjid=(String)h.get("PROJECTID");
				}
				List tempsql = new SystemMsgManager().addSystemMsg(dbm,operator,"资源分配",
						53,Long.parseLong(uid),Long.parseLong(pjid),0,0,String.valueOf(uid),keys);
				dbm.executeBatch(tempsql);
			}



		}
		catch ( SQLException e )
		{
			e.printStackTrace();
			log.fatal( e.getMessage() );
			throw e;
		}

		return true;
	}
}

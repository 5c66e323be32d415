/*
 * Reads, lists, creates, updates, soft-deletes and annotates bug rows in dmd_bug, and for the
 * owner, assignee and remark operations also problem rows in pj_problem, by building SQL text and
 * running it through the DBManager handed to the constructor. The list queries read DMD_BUG_VIEW,
 * drop statuses whose workflow flag is 2 or keep only those, limit rows by owner, assignee and the
 * bug ids returned by AccessChecker, and turn each row into a BugVO through getVOFromMap. The
 * paged getBugList stores pageTotal and rowTotal on the instance, so getPageTotal and getRowTotal
 * report the last such call. insertBug, insertRemark, changeAssignuser and changeOwner each write
 * a workprocess_rec history row, and saving or reassigning a bug ends in addMsg. Text passes
 * through escapeLiteral, comma-separated ids through toIdList and the sort clause through
 * checkOrderField before it is joined into SQL.
 */
package com.galnevia.process.wbs.bug.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.wbs.bug.vo.BugVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BugDAO
{	
	private static ILogger log=LoggerManager.getInstance().create(BugDAO.class.getName());
	/**
	 * Connection wrapper owned by the caller; insertBug turns its auto-commit off and back on, and
	 * every other method runs statements on it as they come.
	 */
	private DBManager dbm;	
	private DateUtil dateUtil;
	/**
	 * Page and row totals are per-instance state written only by setPageTotal, so one BugDAO
	 * shared by two paged queries reports whichever finished last; both are zero until the first
	 * paged call.
	 */
	private int pageTotal;
	private int rowTotal;	
    /**
     * Object type code, as text, to the table it lives in; changeAssignuser and changeOwner look
     * up Integer.toString(objtype), and a type with no entry yields null, which string
     * concatenation writes into the SQL as the text null.
     */
    static Map type2table = new HashMap();
    /**
     * Column holding the current handler for each object type, so changeAssignuser updates
     * assignuserid on dmd_bug but principalid on pj_problem.
     */
    static Map type2assignuserid = new HashMap();
    /**
     * Primary-key column used in the where clause of the owner and assignee updates.
     */
    static Map type2key = new HashMap();
	static{
        type2table.put("90","dmd_bug");
        type2table.put("91","pj_problem");
        
        type2assignuserid.put("90","assignuserid");
        type2assignuserid.put("91","principalid");
        
        type2key.put("90","bugid");
        type2key.put("91","problemid");
    }
	/**
	 * Keeps the given DBManager without opening or closing it; DateUtil is created here for the
	 * date conversions in queries and row mapping.
	 */
	public BugDAO(DBManager dbm)
	{
		dateUtil=new DateUtil();
		this.dbm=dbm;
	}
	
	/**
	 * Page count from the most recent paged getBugList call on this instance.
	 */
	public int getPageTotal()
	{
		return pageTotal;
	}

	/**
	 * Unpaged matching row count from the most recent paged getBugList call, including the export
	 * case.
	 */
	public int getRowTotal()
	{
		return rowTotal;
	}
	
	/**
	 * pageTotal comes from CommonUtilFunction.getPageTotal for the given count and page size,
	 * while rowTotal keeps the raw count so callers can show both.
	 */
	private void setPageTotal(int rowCount,int pageSize)
	{
		pageTotal=CommonUtilFunction.getPageTotal(rowCount,pageSize);
		rowTotal=rowCount;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil; null stays null, and appending it to a StringBuffer or String writes
	 * the four letters null.
	 */
	private static String escapeLiteral(Object value)
	{
		return value==null?null:value.toString().replace("'","''");
	}
	
	/**
	 * Splits on commas, trims each piece and re-emits it as a parsed long, so " 3, 5" becomes
	 * "3,5"; any piece that is not a whole number, including an empty one between two commas,
	 * throws NumberFormatException. String.split drops trailing empty pieces, so "3,5," gives
	 * "3,5", but an empty input leaves one empty piece and throws.
	 */
	private static String toIdList(String ids)
	{
		String[] parts = ids.split(",");
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<parts.length;i++){
			if(i>0){sb.append(",");}
			sb.append(Long.parseLong(parts[i].trim()));
		}
		return sb.toString();
	}
	
	/**
	 * Accepts only letters, digits, underscores, dots, commas and whitespace, so "crtdate desc,
	 * bugid" passes and anything with quotes, semicolons or parentheses throws
	 * IllegalArgumentException, as does null.
	 */
	private static String checkOrderField(String orderField)
	{
		if(orderField==null||!orderField.matches("[A-Za-z0-9_.,\\s]+")){
			throw new IllegalArgumentException("Invalid order field: "+orderField);
		}
		return orderField;
	}
	
	/**
	 * Builds a message about the bug for its assignee from the current dmd_bug row, sent by the
	 * user who saved or handed on the bug (bugVO's modifyperson). Rows with delflag other than 0
	 * give empty lookups.
	 */
	public void addMsg(BugVO bugVO) throws Exception{
		// Each call builds its own message manager; the message rows it returns are run at the end
		// as one batch.
		SystemMsgManager smsg=new SystemMsgManager();
		try {
			Hashtable objHt = new  Hashtable();
			// Project name is found through the bug's projectid; the distinct subquery must return
			// at most one value for the outer query to run.
			String pn = dbm.executeQueryString("select projectname from pj_baseinfo where projectid=(select distinct projectid from dmd_bug where bugid="+bugVO.getBugid()+" and delflag=0)");
			// A missing or empty project name is stored as a single space.
			if(pn==null||pn.equals("")){pn = " ";}
			objHt.put("归属业务对象",pn);
			objHt.put("缺陷",dbm.executeQueryString("select name from dmd_bug where bugid="+bugVO.getBugid()+" and delflag=0"));
			
			WorkFlowDAO wfdao = new WorkFlowDAO();
	        // Type and status lists for workflow object "90" turn the bug's numeric type and
	        // status into display names; if no entry matches, that key is simply absent from
	        // objHt.
	        ArrayList typelist = wfdao.getTypelist(dbm,"90");
			// A missing or deleted bug row makes this lookup return whatever executeQueryInt gives
			// for no rows, which then matches no class id or a class with that id.
			int ptypid = dbm.executeQueryInt("select bugtype from dmd_bug where bugid="+bugVO.getBugid()+" and delflag=0");
			for(int i=0;i<typelist.size();i++)
			{
				TypeVO tvo = (TypeVO)typelist.get(i);
				if(ptypid==tvo.getClassid())
				{objHt.put("缺陷类别",tvo.getClassname());}
			}	
			
			//状态
	        ArrayList statuslist = wfdao.getStatuslist(dbm,"90");
			int pstat = dbm.executeQueryInt("select status from dmd_bug where bugid="+bugVO.getBugid()+" and delflag=0");
			for(int i=0;i<statuslist.size();i++)
			{
				StatusVO staVO = (StatusVO)statuslist.get(i);
				if(pstat==staVO.getStatid())
				{objHt.put("缺陷状态",staVO.getStatname());}
			}	
			
			// The sender is the acting user and the recipient is the assignee id read as text.
			List list = smsg.addSystemMsg(dbm,bugVO.getModifyperson(),"缺陷",202,bugVO.getBugid(),dbm.executeQueryInt("select projectid from dmd_bug where bugid="+bugVO.getBugid()+" and delflag=0"),0L,0L,dbm.executeQueryString("select assignuserid from dmd_bug where bugid="+bugVO.getBugid()+" and delflag=0"),objHt);
			// The message rows are run as one batch on the same connection, after the bug data
			// itself has been written by the caller.
			dbm.executeBatch(list);
		} catch (Exception e) {
				
			e.printStackTrace();
			log.error("addTriger() [message]:"+e.getMessage()+" [String]:"+e.toString());
			// Only the message text is passed on; the original exception type and cause are logged
			// above but not attached.
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns one page of bugs for user owneid. listType picks the base filter, parentMap carries
	 * the search fields for listType 6 and 8, and orderField becomes the order by clause. The row
	 * count and page totals are stored on the instance before the page query runs, so they are set
	 * even if fetching the page fails.
	 */
	public List getBugList(int listType,int owneid, Map parentMap,int currentPage,int pageSize,String orderField) throws Exception
	{		
		WorkFlowDAO wfdao = new WorkFlowDAO();
		// The leading -100 keeps the status list non-empty, so "not in (-100)" is still valid SQL
		// when no status has flag 2; with statuses 5 and 6 flagged the list becomes "-100,5,6".
		String uses = "-100";//此处指望自己的用户id决不会出现-100
		List statuslist = wfdao.getStatuslist(this.dbm,"90");
		for(int i=0;i<statuslist.size();i++)		
		{	//当刚查询出来的状态是完成或取消时，插入其ID
				StatusVO staVO = (StatusVO)statuslist.get(i);
				if(staVO.getFlag()==2){
					uses +=","+staVO.getStatid();
				}
		}	
		String s="";	
		//查询考虑数据权限
		String access_cond="",total_cond="";
		AccessChecker checker = AccessChecker.getInstance();
		checker.setDBM(this.dbm);
		ArrayList accessType=new ArrayList();
		accessType.add("120203");
		// The checker returns the ids of bugs this user may reach through the single access type
		// in accessType; they are joined into a comma list, for example "12,40,41".
		ArrayList access_cons=checker.getAccessObjectCollection(owneid,"bug",accessType);		
		for(int index=0;index<access_cons.size();index++)
		{
			if(access_cond.equals(""))
			{
				access_cond=access_cons.get(index).toString();
			}
			else{access_cond+=","+access_cons.get(index).toString();}
		}
		// Falling back to "0" keeps the id list passed to convertInStatement from being empty when
		// the user has no extra access.
		if(access_cond.equals(""))
		{access_cond = "0";//对象id均大于1
		}
		// convertInStatement turns the comma list into a bugid condition that the branches below
		// join with or.
		String access_cond_sql = new SQLUtils().convertInStatement("bugid", access_cond);
		// 0 is open bugs the user owns, is assigned or can reach; 1 and 2 are open bugs owned by
		// or assigned to the user; 3 is open unassigned bugs (assignuserid 0) owned or reachable;
		// 4 is the same reach as 0 but only flag-2 statuses; 6 and 8 search every status. Any
		// other value leaves s empty, so every bug with delflag 0 is returned.
		if(listType==0){
			//与个人相关的所有缺陷
			s=" and status not in ("+uses+") and (owner="+owneid+" or assignuserid="+owneid+" or "+access_cond_sql+")";
		}
		else if (listType==1){//我识别缺陷
			s=" and status not in ("+uses+") and owner="+owneid;
		}else if (listType==2){//指派给我处理缺陷
			s=" and status not in ("+uses+") and assignuserid="+owneid;
		}else if (listType==3){//未指派缺陷
			s=" and status not in ("+uses+") and (assignuserid=0 and ("+access_cond_sql+" or owner="+owneid+"))";	
		}else if (listType==4){//关闭缺陷
			s=" and status in ("+uses+") and (owner="+owneid+" or assignuserid="+owneid+" or "+access_cond_sql+")";	
		}
		else if (listType==6||listType==8){//缺陷查询
			s=" and (owner="+owneid+" or assignuserid="+owneid+" or "+access_cond_sql+")";//只能查询和关系到当前用户的缺陷	
			String bugcode = parentMap.get("bugcode")==null?"":parentMap.get("bugcode").toString();//查询条件
				// An empty bugcode adds no condition, as product, version and module skip empty text.
				if(!bugcode.equals("")){
					s += " and bugcode like '%"+escapeLiteral(bugcode)+"%'";//缺陷编号
				}
				
				// Only a null bugName is skipped; an empty string still adds name like '%%', which
				// keeps only rows whose name is not null.
				if(parentMap.get("bugName")!=null){//缺陷名称
					s += " and name like '%"+escapeLiteral(parentMap.get("bugName"))+"%'";
				}
				if(parentMap.get("product")!=null&&!parentMap.get("product").equals("")){//缺陷所属产品
					s += " and product like '%"+escapeLiteral(parentMap.get("product"))+"%'";
				}
				if(parentMap.get("version")!=null&&!parentMap.get("version").equals("")){//缺陷开发版本
					s += " and version like '%"+escapeLiteral(parentMap.get("version"))+"%'";
				}
				if(parentMap.get("module")!=null&&!parentMap.get("module").equals("")){//缺陷所属模块
					s += " and module like '%"+escapeLiteral(parentMap.get("module"))+"%'";
				}
				
				//缺陷类型
				String typ = parentMap.get("bugtype")==null?"":parentMap.get("bugtype").toString();
				// A comma list of type ids is normalised by toIdList, so "1, 3" gives "bugtype in
				// (1,3)"; non-numeric input throws before any query runs. Status, severity and
				// priority below follow the same pattern.
				if(!typ.equals("")){
					s += " and bugtype in ("+toIdList(typ)+")";
				}
				
				//状态
				typ = parentMap.get("status")==null?"":parentMap.get("status").toString();
				if(!typ.equals("")){
					s += " and status in ("+toIdList(typ)+")";
				}
				
				//严重级别
				typ = parentMap.get("severity")==null?"":parentMap.get("severity").toString();
				if(!typ.equals("")){
					s += " and severity in ("+toIdList(typ)+")";
				}
				
				//优先级
				typ = parentMap.get("priority")==null?"":parentMap.get("priority").toString();
				if(!typ.equals("")){
					s += " and priority in ("+toIdList(typ)+")";
				}
				
				//识别者
				typ = parentMap.get("identifyPersonName")==null?"":parentMap.get("identifyPersonName").toString();
				if(!typ.equals("")){
					s += " and crtuserName like '%"+escapeLiteral(typ)+"%'";
				}
				
				//指派者
				typ = parentMap.get("assignuserName")==null?"":parentMap.get("assignuserName").toString();
				if(!typ.equals("")){
					s += " and assignuserName like '%"+escapeLiteral(typ)+"%'";
				}
				
				//处理者
				typ = parentMap.get("modifyPersonName")==null?"":parentMap.get("modifyPersonName").toString();
				if(!typ.equals("")){
					s += " and modifyPersonName like '%"+escapeLiteral(typ)+"%'";
				}
				
				//所有者
				typ = parentMap.get("ownerName")==null?"":parentMap.get("ownerName").toString();
				if(!typ.equals("")){
					s += " and ownerName like '%"+escapeLiteral(typ)+"%'";
				}
				
				//所属部门
				typ = parentMap.get("departmentName")==null?"":parentMap.get("departmentName").toString();
				if(!typ.equals("")){
					s += " and departName like '%"+escapeLiteral(typ)+"%'";
				}
				
				//所属项目
				typ = parentMap.get("projectName")==null?"":parentMap.get("projectName").toString();
				if(!typ.equals("")){
					s += " and projectName like '%"+escapeLiteral(typ)+"%'";
				}
				
				int typi=0;
				// fileflag 1 keeps bugs with attachments (filetype above 0), 2 keeps those
				// without, and any other number adds nothing; text that is not a number throws
				// NumberFormatException.
				typi=Integer.parseInt(parentMap.get("fileflag")==null?"0":parentMap.get("fileflag").toString());//附件
		        if (typi==1){
		        	s += " and filetype >0 ";
		        }else if(typi==2){
		        	s += " and filetype =0 ";
		        }
				
				//识别日期
				String typ1 = parentMap.get("identifyDate")==null?"":parentMap.get("identifyDate").toString();
				String date3 = parentMap.get("date3")==null?"":parentMap.get("date3").toString();
				String date4 = parentMap.get("date4")==null?"":parentMap.get("date4").toString();
				//以前
				if(typ1.equals("1")){
					s += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//以后
				else if(typ1.equals("2")){
					s += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//当天
				else if(typ1.equals("3")){
					s += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段
				else if(typ1.equals("4")){
					s += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
					s += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date4)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段结束
				
				//修改日期
				typ1 = parentMap.get("modifyDate")==null?"":parentMap.get("modifyDate").toString();
				date3 = parentMap.get("date5")==null?"":parentMap.get("date5").toString();
				date4 = parentMap.get("date6")==null?"":parentMap.get("date6").toString();
				//以前
				if(typ1.equals("1")){
					s += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//以后
				else if(typ1.equals("2")){
					s += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//当天
				else if(typ1.equals("3")){
					s += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段
				else if(typ1.equals("4")){
					s += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
					s += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date4)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段结束
				
				//最早开始日期
				typ1 = parentMap.get("reqstartdate")==null?"":parentMap.get("reqstartdate").toString();
				date3 = parentMap.get("date9")==null?"":parentMap.get("date9").toString();
				date4 = parentMap.get("date10")==null?"":parentMap.get("date10").toString();
				//以前
				if(typ1.equals("1")){
					s += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//以后
				else if(typ1.equals("2")){
					s += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//当天
				else if(typ1.equals("3")){
					s += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段
				else if(typ1.equals("4")){
					s += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
					s += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date4)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段结束
				
				//最早结束日期
				typ1 = parentMap.get("reqenddate")==null?"":parentMap.get("reqenddate").toString();
				date3 = parentMap.get("date11")==null?"":parentMap.get("date11").toString();
				date4 = parentMap.get("date12")==null?"":parentMap.get("date12").toString();
				//以前
				if(typ1.equals("1")){
					s += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//以后
				else if(typ1.equals("2")){
					s += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				//当天
				else if(typ1.equals("3")){
					s += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段
				else if(typ1.equals("4")){
					s += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
					s += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+dateUtil.convertDate(date4)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}//时间段结束
				
				
				// characList must be an ArrayList and isCharac a String, or these casts throw
				// ClassCastException.
				ArrayList CharacList = (ArrayList)parentMap.get("characList");
				String characType = (String)parentMap.get("isCharac");
				
				//添加对象特征的查询信息
				if(characType!=null&&CharacList!=null&&!CharacList.isEmpty()&&!characType.equals("")){
		  			String characSql = ObjectCharac.getSearchCharacSql("bugid","dmd_bug","BUG",CharacList);		  			
		  			s += characSql.toString();
				}
		}
		
		// The count uses the same where text as the page query, so rowTotal matches the rows the
		// pages cover.
		int rowCount = CommonUtilFunction.getRowCountOfTable(dbm,"DMD_BUG_VIEW"," where delflag=0 "+s);//查询一共多少条数据
		// listType 8 fetches every matching row as one page (below), so its page total counts that one page.
		setPageTotal(rowCount,listType==8&&rowCount>0?rowCount:pageSize);//一共多少页
		// A page number past the last page is clamped to pageTotal.
		int pageno=currentPage>this.pageTotal?this.pageTotal:currentPage;//真正查询的页序号
		// Export (listType 8) fetches every matching row as one page. rowTotal is still the full
		// count.
		if(listType==8){
			pageSize=rowCount;//导出时要求导出所有缺陷
		}
		List bugList = new ArrayList();//缺陷列表
		StringBuffer sqlsb=new StringBuffer();
		// The sort text is checked before it is joined, so an unexpected orderField throws
		// IllegalArgumentException before the page query runs.
		sqlsb.append( "SELECT * FROM DMD_BUG_VIEW where delflag=0 " )
			  .append( s)
			  .append(" order by "+checkOrderField(orderField));
		try
		{		
			// executeQueryVector4 takes the full query plus page number and page size and returns
			// one Hashtable per row.
			Vector bugVec = dbm.executeQueryVector4(sqlsb.toString(),pageno,pageSize);
			Iterator it=bugVec.iterator();
			while(it.hasNext())
			{
				Hashtable ht=(Hashtable)it.next();
				BugVO BugVO = getVOFromMap(ht);
				bugList.add(BugVO);
			}
		}
		catch(Exception e)
		{
			// The failing SQL is logged in full before only the message is rethrown.
			log.info("Erroe occur while getBugList:sql String is:"+sqlsb.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
			}
		return bugList;
				
	}
		
	/**
	 * Unpaged list of open bugs, newest first: flag 2 returns all bugs, any other flag only those
	 * created by ownerid. Closed statuses come from workflow object "119", and pageTotal and
	 * rowTotal are left untouched.
	 */
	public ArrayList getBugList(int ownerid,int flag) throws Exception
	{		
		ArrayList bugList = new ArrayList();
		
		WorkFlowDAO wfdao = new WorkFlowDAO();
		String uses = "-100";
		List statuslist = wfdao.getStatuslist(this.dbm,"119");
		for(int i=0;i<statuslist.size();i++)
		{	
				StatusVO staVO = (StatusVO)statuslist.get(i);
				if(staVO.getFlag()==2){
					uses +=","+staVO.getStatid();
				}
		}	//应该过滤关闭状态
		// The same -100 sentinel as the paged query keeps the not in list valid when no status has
		// flag 2.
		String stat = " and status not in ("+uses+")";
		String s="";

		if(flag==2){//项目缺陷
			s="";
		}
		else{//个人缺陷
			s=" and crtuserid="+ownerid;
		}
		StringBuffer sqlsb=new StringBuffer();
		sqlsb.append(  "SELECT *" )
			  .append( " FROM dmd_bug_view where delflag=0" +s+stat)
			  .append(" order by  crtdate desc");
		try
		{		
			Vector bugVec = dbm.executeQueryVector3(sqlsb.toString());
			Iterator it=bugVec.iterator();
			while(it.hasNext())
			{
				Hashtable ht=(Hashtable)it.next();
				bugList.add(getVOFromMap(ht));
			}
		}
		catch(Exception e)
		{
			log.info("Erroe occur while getBugList:sql String is:"+sqlsb.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());        
		}
		return bugList;
				
	}
	
	/**
	 * Maps one view row to a BugVO; the row's keys are upper-case column names, hence the
	 * toUpperCase lookups. Every column read with toString() must be present and non-null or a
	 * NullPointerException is thrown, while the columns cast to String may be null. The creation
	 * and modification dates are re-formatted to yyyy-MM-dd, and a date string that cannot be
	 * parsed throws ParseException.
	 */
	private BugVO getVOFromMap(Hashtable ht)
	throws ParseException
	{
		BugVO vo=new BugVO();
		vo.setBugid(CommonUtilFunction.parseInt(ht.get("bugid".toUpperCase()).toString()));
		vo.setBugcode(ht.get("bugcode".toUpperCase()).toString());
		vo.setName(ht.get("NAME").toString());
		vo.setBugtype(CommonUtilFunction.parseInt(ht.get("BUGTYPE").toString()));
		vo.setStatus(CommonUtilFunction.parseInt(ht.get("STATUS").toString()));
		vo.setCrtuserid(CommonUtilFunction.parseInt(ht.get("crtuserid".toUpperCase()).toString()));
		vo.setCrtuserName(ht.get("crtuserName".toUpperCase()).toString());
		vo.setProjectid(CommonUtilFunction.parseInt(ht.get("PROJECTID").toString()));
		vo.setProjectName(ht.get("PROJECTNAME").toString());
		vo.setDepartid(CommonUtilFunction.parseInt(ht.get("DEPARTID").toString()));
		vo.setDepartName(ht.get("DEPARTNAME").toString());
		vo.setOwner(CommonUtilFunction.parseInt(ht.get("owner".toUpperCase()).toString()));
		vo.setOwnerName(ht.get("OWNERNAME").toString());
		vo.setAssignuserid(CommonUtilFunction.parseInt(ht.get("assignuserID".toUpperCase()).toString()));
		vo.setAssignuserName(ht.get("ASSIGNUSERNAME").toString());
		vo.setDescription((String)ht.get("DESCRIPTION"));
		vo.setRemark((String)ht.get("REMARK"));
		//开发产品、版本、模块
		vo.setProduct((String)ht.get("PRODUCT"));
		vo.setVersion((String)ht.get("VERSION"));
		vo.setModule((String)ht.get("MODULE"));
		
		
		String crtdate = ht.get("crtdate".toUpperCase()).toString();
		vo.setCrtdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(crtdate)));
		String modifydate = ht.get("modifydate".toUpperCase()).toString();
		vo.setModifydate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(modifydate)));
		
		vo.setModifyperson(CommonUtilFunction.parseInt(ht.get("modifyperson".toUpperCase()).toString()));
		vo.setModifypersonName(ht.get("modifypersonName".toUpperCase()).toString());
		vo.setSeverity(CommonUtilFunction.parseInt((String)ht.get("SEVERITY")));
		vo.setPriority(CommonUtilFunction.parseInt((String)ht.get("PRIORITY")));
		
		vo.setReqstartdate(ht.get("reqstartdate".toUpperCase()).toString());
		vo.setReqenddate(ht.get("reqenddate".toUpperCase()).toString());
		vo.setPlanstartdate(ht.get("planstartdate".toUpperCase()).toString());
		vo.setPlanenddate(ht.get("planenddate".toUpperCase()).toString());
		vo.setPlanworktime(CommonUtilFunction.parseDouble(ht.get("planworktime".toUpperCase()).toString()));
		vo.setCompletepercent(CommonUtilFunction.parseDouble((String)ht.get("COMPLETEPERCENT")));
		vo.setActualstartdate(ht.get("actualstartdate".toUpperCase()).toString());
		vo.setActualenddate(ht.get("actualenddate".toUpperCase()).toString());
		vo.setActualworktime(CommonUtilFunction.parseDouble(ht.get("actualworktime".toUpperCase()).toString()));
		vo.setActualcost(CommonUtilFunction.parseDouble((String)ht.get("ACTUALCOST")));
		
		// Any FILETYPE other than the text "0" counts as having attachments, so "3" becomes 1; a
		// null FILETYPE throws.
		vo.setFiletype(ht.get("FILETYPE").equals("0")?0:1);//文档中是否有附件
		vo.setTransCount(CommonUtilFunction.parseInt((String)ht.get("TRANSCOUNT")));//变更次数
		
		return vo;
	}	
			
	/**
	 * Saves a bug in one transaction and returns its id. A bugid of 0 on bugVO means insert, using
	 * the bugid argument as the new id; otherwise the row is updated. buid is a workflow
	 * transition id that must parse as an int: it is stored as statid of the history row, and
	 * above 4 it also decides the new status. ids and files are passed on to
	 * ObjFileDAO.updateObjfilenew.
	 */
	public int insertBug(BugVO bugVO,String[] ids,List files,String buid,String bugid)throws Exception
	{		
		long bug_ID=0;
		StringBuffer sqlsb=new StringBuffer();
				
        try
        {
        	// Auto-commit is off from here until the commit or rollback below, so the duplicate
        	// check, the bug row, the history row and the file links succeed or fail together.
        	dbm.setAutoCommit(false);
        	
			//检查缺陷编号是否重复
			String tmpCode=dbm.executeQueryString("select bugcode from dmd_bug where delflag=0 and bugcode='"+escapeLiteral(bugVO.getBugcode())+"' " +
			"and bugid!="+bugVO.getBugid());
			
			// The code check skips the bug's own id, so saving an existing bug with its unchanged
			// code passes, while a new bug (id 0) clashes with any live bug holding that code.
			if(tmpCode!=null&&!tmpCode.equals("")){
				throw new Exception("编号出现重复，请确认该变更编号是否唯一");
			}
			
        	if (bugVO.getBugid()==0)
        	{
        		
				new UIDGenerator();				
				// The new id is taken from the bugid argument, so it must be numeric text or
				// NumberFormatException rolls the transaction back.
				bug_ID = Integer.parseInt(bugid);
				bugVO.setBugid((int)bug_ID);
                       		
				// New rows start with delflag 0 so the list queries see them; the remark is not a
				// dmd_bug column and is written to workprocess_rec instead.
				sqlsb.append("insert into dmd_bug(bugid,projectid,departid,bugcode,name,description,bugtype,status,owner,assignuserid,severity,priority,crtuserid,crtdate,reqstartdate,reqenddate,reqworktime,planstartdate,planenddate,planworktime,actualstartdate,actualenddate,actualworktime,completepercent,actualcost,modifyperson,modifydate,delflag,product,version,module")
				.append(") values(").append(bug_ID).append(",").append(bugVO.getProjectid()).append(",")			  
                  .append(bugVO.getDepartid()).append(",").append("'").append(escapeLiteral(bugVO.getBugcode())).append("'").append(",")
                  .append("'").append(escapeLiteral(bugVO.getName())).append("'").append(",").append("'").append(escapeLiteral(bugVO.getDescription()))
                  .append("'").append(",").append(bugVO.getBugtype()).append(",").append(bugVO.getStatus()).append(",").append(bugVO.getOwner()) .append(",").append(bugVO.getAssignuserid())
                  
                  .append(",").append(bugVO.getSeverity()).append(",").append(bugVO.getPriority()).append(",")                  
                  .append(bugVO.getCrtuserid()).append(",").append(dateUtil.convertDate(bugVO.getCrtdate()))
                  .append(",").append(dateUtil.convertDate(bugVO.getReqstartdate())).append(",").append(dateUtil.convertDate(bugVO.getReqenddate()))
                  .append(",").append(bugVO.getReqworktime()).append(",").append(dateUtil.convertDate(bugVO.getPlanstartdate()))
                  .append(",").append(dateUtil.convertDate(bugVO.getPlanenddate())).append(",").append(bugVO.getPlanworktime())
                  .append(",").append(dateUtil.convertDate(bugVO.getActualstartdate())).append(",").append(dateUtil.convertDate(bugVO.getActualenddate()))
                  .append(",").append(bugVO.getActualworktime()).append(",").append(bugVO.getCompletepercent())                  
                  .append(",").append(bugVO.getActualcost())
                  
                  .append(",").append(bugVO.getModifyperson()).append(",").append(dateUtil.convertDate(bugVO.getModifydate())).append(",0"
                   )
                   .append(",'").append(escapeLiteral(bugVO.getProduct())).append("','").append(escapeLiteral(bugVO.getVersion())).append("','").append(escapeLiteral(bugVO.getModule()))
                  .append("')");
				StringBuffer sb = new StringBuffer();//自动生成一条备注记录
				
				// The history row stores the assignee as userid and the modifying user's name as
				// opuser, looked up by id; its statid is buid.
				sb.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
				.append("90,"+bugVO.getBugid()+","+Integer.parseInt(buid)).append(","+bugVO.getAssignuserid() )
				.append(",'"+escapeLiteral(bugVO.getRemark())+"'").append(","+dateUtil.convertDate(bugVO.getModifydate())).
				append(",'"+escapeLiteral(dbm.executeQueryString("select username from org_userinfo where userID="+bugVO.getModifyperson()))+"'").append(",'新建','',0,0)");
				// This history insert runs before the dmd_bug insert at the update call below,
				// inside the same transaction.
				dbm.insert(sb.toString());

			}
			else{
				 // The update rewrites every editable column from bugVO; owner, bugcode, crtuserid
				 // and crtdate are left as stored.
				 sqlsb.append("update  dmd_bug set ")			   
			   .append(" modifyperson=")
			   .append(bugVO.getModifyperson()).append(",Modifydate=").append(dateUtil.convertDate(bugVO.getModifydate()))
			   
				.append(",product=").append("'").append(escapeLiteral(bugVO.getProduct())).append("'")
			   .append(",version=").append("'").append(escapeLiteral(bugVO.getVersion())).append("'")
			   .append(",module=").append("'").append(escapeLiteral(bugVO.getModule())).append("'")
				
			   .append(",severity=").append(bugVO.getSeverity()).append(",priority=").append(bugVO.getPriority())
			   	.append(",completepercent=").append(bugVO.getCompletepercent()).append(",planworktime=").append(bugVO.getPlanworktime()).append(",actualworktime=")
			   	.append(bugVO.getActualworktime()).append(",actualcost=").append(bugVO.getActualcost())
			   	
			   	.append(",projectid=").append(bugVO.getProjectid()).append(",reqstartdate=").append(dateUtil.convertDate(bugVO.getReqstartdate()))
			   	.append(",reqENDdate=").append(dateUtil.convertDate(bugVO.getReqenddate())).append(",planstartdate=").append(dateUtil.convertDate(bugVO.getPlanstartdate()))
			   	.append(",planenddate=").append(dateUtil.convertDate(bugVO.getPlanenddate())).append(",Actualstartdate=")
			   	.append(dateUtil.convertDate(bugVO.getActualstartdate()))
			   	.append(",Actualenddate=")			   	
			   	.append(dateUtil.convertDate(bugVO.getActualenddate()))			   	
			   	
			   	.append(",name=").append("'").append(escapeLiteral(bugVO.getName())).append("'")
			   	.append(",description='").append(escapeLiteral(bugVO.getDescription())).append("'")   
			   	.append(",departid=").append(bugVO.getDepartid()).append(Integer.parseInt(buid)>4?"":",status="+bugVO.getStatus())
			   	;
			   	
				// With buid above 4 the transition also reassigns the bug and takes its new status
				// from the transition's arrivestatid, and a history row named after the transition
				// is added; for example buid "7" sets status to the arrivestatid of variid 7. With
				// buid 4 or below, bugVO's own status is written, the assignee is kept and no
				// history row is added.
				if(Integer.parseInt(buid)>4 ){	//回退不记录
				sqlsb.append(",assignuserid=").append(bugVO.getAssignuserid());
				int arStatus=dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=90 and variid="+buid);
				sqlsb.append(",status=").append(arStatus);//状态要更改成选中的状态
				String buname = dbm.executeQueryString("select variname from workprocess_vari where variid="+buid);				
				StringBuffer sb = new StringBuffer();//自动生成一条备注记录
				sb.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
				.append("90,"+bugVO.getBugid()+","+buid).append(","+bugVO.getAssignuserid() )
				.append(",'"+escapeLiteral(bugVO.getRemark())+"'").append(","+dateUtil.convertDate(bugVO.getModifydate())).
				append(",'"+escapeLiteral(dbm.executeQueryString("select username from org_userinfo where userID="+bugVO.getModifyperson()))+"'")
				.append(",'"+escapeLiteral(buname)+"','',0,0)");
				dbm.insert(sb.toString());	
				}
				// The where clause is appended only after the optional assignee and status parts
				// so the column list stays in one piece.
				sqlsb.append( " where " ).append(" bugid=").append(bugVO.getBugid());
			}
			
			// Runs the insert or update text built above, whichever branch was taken.
			dbm.update(sqlsb.toString());
			
			
			//更新缺陷关联的文档
			ObjFileDAO.updateObjfilenew(dbm,Integer.toString(bugVO.getProjectid()),Integer.toString(bugVO.getBugid()),"90",ids,files,bugVO.getModifydate());			
			dbm.commit();
			dbm.setAutoCommit(true);
			// The message is sent only after the commit; if addMsg throws, the catch below rolls
			// back, but the committed bug data stays and the caller still receives the exception.
			if(bugVO.getAssignuserid()>0)
				addMsg(bugVO);
		}
		catch(Exception e)
        {
			// Any failure before the commit undoes the code check, history and bug writes together
			// and restores auto-commit before rethrowing.
			dbm.rollback();
			dbm.setAutoCommit(true);
			log.info("Erroe occur while insertBug:sql String is:"+sqlsb.toString()+" and Exception info is:"+e.toString());            
			throw new Exception(e.getMessage());
        } 
		
			return bugVO.getBugid();
	}

		
	/**
	 * Soft-deletes the listed bugs by setting delflag to 1 and stamping the modifier and date, so
	 * every delflag=0 query stops seeing them. bugids must be a non-empty comma list of numbers
	 * and crtuserID a number, or the call throws before any SQL runs. It returns true on success
	 * and otherwise throws, never returning false.
	 */
	public boolean delBug(String bugids, String crtuserID, String crtuserDATE,int objType)throws Exception
	{ 		
		StringBuffer sql1=new StringBuffer();

			sql1.append("update dmd_bug set delflag=1")
			.append(",modifyperson=").append(Long.parseLong(crtuserID.trim())).append(",modifydate=").append(dateUtil.convertDate(crtuserDATE))
			.append("  where  bugid in (").append(toIdList(bugids)+")");
	
			try
	        { 	        			
				dbm.delete(sql1.toString());				
				return true;
			}
			catch(Exception e)
	        {
				log.info("Erroe occur while delBug:sql String is:"+sql1.toString()+" and Exception info is:"+e.toString());            
				throw new Exception(e.getMessage());
	        }      

		
	}	
	//缺陷基本信息取得
	public BugVO getBaseBugVO(String id,String objtype) throws Exception
	{
		BugVO bugVO = new BugVO();
		Map vmap = null;
		// "90" reads dmd_bug and "91" reads pj_problem, each aliasing its own columns to CODE,
		// NAME and TYPE so the mapping below serves both; any other objtype leaves vmap null and
		// only the object type is set.
		if(objtype.equals("90")){
			vmap = dbm.executeQueryHashtable("select (select projectname from pj_baseinfo where projectid=pp.projectid) projectname,pp.projectid,bugcode code,name,bugtype type,status,pp.reqstartdate,pp.reqenddate from dmd_bug pp where bugid="+Integer.parseInt(id));
		}else if(objtype.equals("91")){
			vmap = dbm.executeQueryHashtable("select (select projectname from pj_baseinfo where projectid=pp.projectid) projectname,pp.projectid,problemcode code,problemname name,probletype type,status,pp.reqstartdate,pp.reqenddate from pj_problem pp where problemid="+Integer.parseInt(id));
		}
		// An id with no row returns a BugVO carrying only objtype; a found row must have numeric
		// TYPE, STATUS and PROJECTID text or Integer.parseInt throws.
		if(vmap!=null&&vmap.size()>0){
			bugVO.setBugcode((String)vmap.get("CODE"));
			bugVO.setName((String)vmap.get("NAME"));
			bugVO.setBugtype(Integer.parseInt((String)vmap.get("TYPE")));
			bugVO.setStatus(Integer.parseInt((String)vmap.get("STATUS")));
			bugVO.setBugid(Integer.parseInt(id));
			bugVO.setReqstartdate((String)vmap.get("REQSTARTDATE"));
			bugVO.setReqenddate((String)vmap.get("REQENDDATE"));
			bugVO.setProjectid(Integer.parseInt((String)vmap.get("PROJECTID")));
			bugVO.setProjectName((String)vmap.get("PROJECTNAME"));
		}
		bugVO.setObjtype(Integer.parseInt(objtype));
		return bugVO;
	}
	
	/**
	 * Loads one bug for display or editing. A null or "0" bugId returns a blank BugVO whose owner
	 * is owner1 and its username, ready for a new bug. The query has no delflag filter, so a
	 * soft-deleted bug still loads, and an id with no row returns an empty BugVO. buid null means
	 * read-only viewing and buid set means editing.
	 */
	public BugVO getBugVO(String bugId,String owner1,String buid) throws Exception
	{

		BugVO vo = new BugVO();
		if(bugId!=null&&!bugId.equals("0")){
		StringBuffer sqlsb=new StringBuffer();
		// Names come from correlated subqueries rather than the view; the mapping below matches
		// getVOFromMap except that filetype and transCount are not set.
		sqlsb.append( "SELECT dmd_bug.*" )			
		.append( ",( select PROJECTNAME from PJ_BASEINFO where projectid=dmd_bug.projectid) PROJECTName")
		.append( ",( select DEPARTmentNAME from DPT_DEPARTMENT where DEPARTMENTid=dmd_bug.DEPARtid) DEPARTName")			
		.append( ",( select username from org_userinfo where userid=dmd_bug.crtuserid) crtuserName")
		.append( ",( select username from org_userinfo where userid=dmd_bug.modifyperson) modifypersonName")
		.append( ",( select username from org_userinfo where userid=dmd_bug.OWNER) ownerName")
		.append( ",( select username from org_userinfo where userid=dmd_bug.assignuserID) assignuserName")
		.append(  " FROM dmd_bug where bugid="+Integer.parseInt(bugId));
		try
		{ 
			Vector bugVec = dbm.executeQueryVector3(sqlsb.toString());
			Iterator it=bugVec.iterator();
			if(it.hasNext())
			{
				Hashtable ht=(Hashtable)it.next();
				vo.setBugid(CommonUtilFunction.parseInt(ht.get("bugid".toUpperCase()).toString()));
				vo.setBugcode(ht.get("bugcode".toUpperCase()).toString());
				vo.setName(ht.get("NAME").toString());
				vo.setBugtype(CommonUtilFunction.parseInt(ht.get("BUGTYPE").toString()));
				vo.setStatus(CommonUtilFunction.parseInt(ht.get("STATUS").toString()));
				vo.setCrtuserid(CommonUtilFunction.parseInt(ht.get("crtuserid".toUpperCase()).toString()));
				vo.setCrtuserName(ht.get("crtuserName".toUpperCase()).toString());
				vo.setProjectid(CommonUtilFunction.parseInt(ht.get("PROJECTID").toString()));
				vo.setProjectName(ht.get("PROJECTNAME").toString());
				vo.setDepartid(CommonUtilFunction.parseInt(ht.get("DEPARTID").toString()));
				vo.setDepartName(ht.get("DEPARTNAME").toString());
				vo.setOwner(CommonUtilFunction.parseInt(ht.get("owner".toUpperCase()).toString()));
				vo.setOwnerName(ht.get("OWNERNAME").toString());
				vo.setAssignuserid(CommonUtilFunction.parseInt(ht.get("assignuserID".toUpperCase()).toString()));
				vo.setAssignuserName(ht.get("ASSIGNUSERNAME").toString());
				vo.setDescription((String)ht.get("DESCRIPTION"));
				vo.setRemark((String)ht.get("REMARK"));
				//开发产品、版本、模块
				vo.setProduct((String)ht.get("PRODUCT"));
				vo.setVersion((String)ht.get("VERSION"));
				vo.setModule((String)ht.get("MODULE"));
				
				String crtdate = ht.get("crtdate".toUpperCase()).toString();
				vo.setCrtdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(crtdate)));
				String modifydate = ht.get("modifydate".toUpperCase()).toString();
				vo.setModifydate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(modifydate)));
				
				vo.setModifyperson(CommonUtilFunction.parseInt(ht.get("modifyperson".toUpperCase()).toString()));
				vo.setModifypersonName(ht.get("modifypersonName".toUpperCase()).toString());
				vo.setSeverity(CommonUtilFunction.parseInt((String)ht.get("SEVERITY")));
				vo.setPriority(CommonUtilFunction.parseInt((String)ht.get("PRIORITY")));
				
				vo.setReqstartdate(ht.get("reqstartdate".toUpperCase()).toString());
				vo.setReqenddate(ht.get("reqenddate".toUpperCase()).toString());
				vo.setPlanstartdate(ht.get("planstartdate".toUpperCase()).toString());
				vo.setPlanenddate(ht.get("planenddate".toUpperCase()).toString());
				vo.setPlanworktime(CommonUtilFunction.parseDouble(ht.get("planworktime".toUpperCase()).toString()));
				vo.setCompletepercent(CommonUtilFunction.parseDouble((String)ht.get("COMPLETEPERCENT")));
				vo.setActualstartdate(ht.get("actualstartdate".toUpperCase()).toString());
				vo.setActualenddate(ht.get("actualenddate".toUpperCase()).toString());
				vo.setActualworktime(CommonUtilFunction.parseDouble(ht.get("actualworktime".toUpperCase()).toString()));
				vo.setActualcost(CommonUtilFunction.parseDouble((String)ht.get("ACTUALCOST")));				

				// When viewing, the remark becomes the bug's whole history from workprocess_rec,
				// newest first.
				if(buid==null){//buid == null 查看
					String sql = "";
					sql = "select opdate,opuser,opname,remark from workprocess_rec where objectid=90 and instanceid="+vo.getBugid()+" order by opdate desc";
						Vector vx= new Vector();
						vx=dbm.executeQueryVector3(sql);						
						Iterator ite=vx.iterator();
						String rmk="";
						while(ite.hasNext())
						{
							Hashtable ht1=(Hashtable)ite.next();
							
							// Each entry is a header line with time, user and operation, a dashed
							// divider and then the remark text; a null opdate, opuser, opname or
							// remark column throws here.
							rmk += "时间: "+ht1.get("opdate".toUpperCase()).toString();
							rmk += "  用户:"+ht1.get("opuser".toUpperCase()).toString();
							rmk += " 操作:"+ht1.get("opname".toUpperCase()).toString()+"\n";
							rmk += "---------------------------------------------------------\n";
							rmk +=ht1.get("remark".toUpperCase()).toString()+"\n";
							
						}
						vo.setRemark(rmk);
				}else{//修改
					// When editing, the remark starts empty so the form takes a new note, and a
					// transition above 4 records the status it will arrive at.
					vo.setRemark("");
					if(Integer.parseInt(buid)>4){
						vo.setArriveStart(dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=90 and variid="+buid));
					}
					
				}
			}	
		}
		catch(Exception e)
		{
			log.info("Erroe occur while getBugVO:sql String is:"+sqlsb.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}
		}else{
			// owner1 must be numeric text for the blank-bug case or Integer.parseInt throws.
			vo.setOwner(Integer.parseInt(owner1));
			vo.setOwnerName(dbm.executeQueryString("select username from org_userinfo where userid="+Integer.parseInt(owner1)));
		}
		
		return vo;
	}

	/**
	 * 添加备注信息
	 */
	public void insertRemark(BugVO vo) throws Exception,java.sql.SQLException,ParseException{

		// For a positive id, snap runs before the history insert and audit after it; object type
		// 91 is passed to AuditManager as 3, and every other type passes unchanged.
		AuditManager logMgr = new AuditManager(dbm);
		if(vo.getBugid()>0){
			logMgr.snap(vo.getObjtype()==91?3:vo.getObjtype(),vo.getBugid());
		}
		StringBuffer sqlsb=new StringBuffer();

		// The note is stored as a history row with statid 4, the assignee as userid and the
		// modifying user's name as opuser.
		sqlsb.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
		.append(vo.getObjtype()+","+vo.getBugid()+","+4).append(","+vo.getAssignuserid() )
		.append(",'"+escapeLiteral(vo.getRemark())+"'").append(","+dateUtil.convertDate(vo.getModifydate())).
		append(",'"+escapeLiteral(dbm.executeQueryString("select username from org_userinfo where userID="+vo.getModifyperson()))+"'")
		.append(",'添加备注','',0,0)");
		dbm.insert(sqlsb.toString());

		if(vo.getBugid()>0){
			// The id goes through string concatenation to become a long for audit; the
			// modification date must parse or ParseException is thrown after the note is already
			// inserted.
			logMgr.audit(vo.getObjtype()==91?3:vo.getObjtype(),Long.parseLong(vo.getBugid()+""),dateUtil.convertStringToDate(vo.getModifydate()),vo.getModifyperson());
		}

	}
	

	/**
	 * Hands a bug or problem to bugvo's assignee: the handler column update and a history row with
	 * statid 1 run as one batch, bracketed by snap and audit for a positive id. Only object type
	 * 90 then sends the assignee a message through addMsg.
	 */
	public void changeAssignuser(BugVO bugvo) throws Exception,java.sql.SQLException,ParseException{ 
		AuditManager logMgr = new AuditManager(dbm);
		if(bugvo.getBugid()>0){
			logMgr.snap(bugvo.getObjtype()==91?3:bugvo.getObjtype(),bugvo.getBugid());
		}
		List list = new ArrayList();
		// Table, handler column and key come from the type maps, so type 91 updates principalid on
		// pj_problem.
		list.add("update "+type2table.get(Integer.toString(bugvo.getObjtype()))+" set "+type2assignuserid.get(Integer.toString(bugvo.getObjtype()))+"="+bugvo.getAssignuserid()+" where "+type2key.get(Integer.toString(bugvo.getObjtype()))+"="+bugvo.getBugid());

		StringBuffer sb = new StringBuffer();
		sb.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
		.append(bugvo.getObjtype()+","+bugvo.getBugid()+ ","+1 ).append(","+bugvo.getAssignuserid() )
		.append(",'"+escapeLiteral(bugvo.getRemark())+"'").append(","+dateUtil.convertDate(bugvo.getModifydate())).
		append(",'"+escapeLiteral(dbm.executeQueryString("select username from org_userinfo where userID="+bugvo.getModifyperson()))+"'")
		.append(",'更改处理人','',0,0)");
		list.add(sb.toString());

		dbm.executeBatch(list);

		if(bugvo.getBugid()>0){
			logMgr.audit(bugvo.getObjtype()==91?3:bugvo.getObjtype(),Long.parseLong(bugvo.getBugid()+""),dateUtil.convertStringToDate(bugvo.getModifydate()),bugvo.getModifyperson());
		}
		if(bugvo.getObjtype()==90){
			addMsg(bugvo);
		}
	}
	/**
	 * Sets a new owner with the same snap, batch and audit steps as changeAssignuser, writing a
	 * history row with statid 3; no message is sent.
	 */
	public void changeOwner(BugVO bugvo) throws Exception,java.sql.SQLException,ParseException{
		AuditManager logMgr = new AuditManager(dbm);
		if(bugvo.getBugid()>0){
			logMgr.snap(bugvo.getObjtype()==91?3:bugvo.getObjtype(),bugvo.getBugid());
		}

		List list = new ArrayList();
		list.add("update "+type2table.get(Integer.toString(bugvo.getObjtype()))+" set owner="+bugvo.getOwner()+" where "+type2key.get(Integer.toString(bugvo.getObjtype()))+"="+bugvo.getBugid());
		
		StringBuffer sb = new StringBuffer();
		// The history row's userid column receives the assignee id from bugvo, not the new owner.
		sb.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
		.append(bugvo.getObjtype()+","+bugvo.getBugid()+ ","+3 ).append(","+bugvo.getAssignuserid() )
		.append(",'"+escapeLiteral(bugvo.getRemark())+"'").append(","+dateUtil.convertDate(bugvo.getModifydate())).
		append(",'"+escapeLiteral(dbm.executeQueryString("select username from org_userinfo where userID="+bugvo.getModifyperson()))+"'")
		.append(",'更改所有者','',0,0)");
		list.add(sb.toString());

		dbm.executeBatch(list);

		if(bugvo.getBugid()>0){
			logMgr.audit(bugvo.getObjtype()==91?3:bugvo.getObjtype(),Long.parseLong(bugvo.getBugid()+""),dateUtil.convertStringToDate(bugvo.getModifydate()),bugvo.getModifyperson());
		}		

	}

}

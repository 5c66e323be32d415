package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.mywork.vo.PjassignmentlVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;


	/**
	 * 查询上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param userID 登录用户id
	 * @return 视图名称
	 * @throws Exception
	*/
	public String getLastViewFilter(int entityId,int userID) throws Exception{
		String result="";
		String sqls = "select a.lastview from "
			+ "entity_userlastview a,entity_view b where a.entityid="+entityId+" and a.userid="+userID+" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";

		try{
				
			result=dbm.executeQueryString(sqls);
			
			// Only a null result falls back to "listview"; an empty string is returned as is. The
			// fallback also clears the user's other stored views for this entity, keeping a
			// "listview" row if one exists.
			if(result==null){
				result="listview";
				dbm.delete("delete from entity_userlastview where entityid="+entityId+" and lastview!='listview' and userid = " + userID);
			}
		}catch(Exception e){
			log.info("Erroe occur while getViewFilter:sql String is:"+sqls+" and "+"Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}				
		return result;
	}
	/**
	 * 更新上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param viewName 视图名称
	 * @param userID 登录用户id
	 * @return 空字符串
	 * @throws Exception
	*/
	public String updateLastViewFilter(int entityId,String viewName,int userID) throws Exception{
		String result="";
		// 单引号转义
		String sql = "update entity_userlastview set lastview = '"+String.valueOf(viewName).replace("'", "''")+"' where entityid="+entityId+" and userid = "+userID;
		
		try{
				
			dbm.update(sql);
			
		}catch(Exception e){
			log.info("Erroe occur while updateLastViewFilter "+"SQL1 is:"+sql+" and "+"Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}			
		
		// Always returns an empty string.
		return result;
	}
	/**
	 * 判断是否存在上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param userID 登录用户id
	 * @return true:存在上次访问的vloc索引 false:不存在上次访问的vloc索引
	 * @throws Exception
	*/
	public boolean isHaveLastViewFilter(int entityId,int userID) throws Exception{
		boolean isHaveLast=false;
		String sql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="+entityId +" and a.userid = "+userID+" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";
		String sql2 = "delete from entity_userlastview where entityid = "+entityId+" and userid="+userID;
		
		try{
				
			String sql1Result = dbm.executeQueryString(sql);
			
			// True only for a non-blank view that still exists in entity_view. Otherwise every row
			// for this entity and user is removed, so the pair is left with no stored view.
			if(sql1Result!=null && sql1Result.trim().length()!=0){
				isHaveLast = true;
			}else{
				dbm.delete(sql2);
			}
			
		}catch(Exception e){
			log.info("Erroe occur while isHaveLastViewFilter "+"SQL1 is:"+sql+" and "+"Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}			
		return isHaveLast;
	}
	/**
	 * 插入上次访问的vloc索引
	 * @param entityId 实体ID
	 * @param viewName 视图名称
	 * @param userID 登录用户id
	 * @throws Exception
	*/
	public void insertLastViewFilter(int entityId,String viewName,int userID) throws Exception{

		// 单引号转义
		String sql = "insert into entity_userLastView (entityid,userid,lastview) values ("
				+ entityId + "," + userID + ",'" + String.valueOf(viewName).replace("'", "''") + "')";

		try {

			dbm.insert(sql);

		} catch (Exception e) {
			log.info("Erroe occur while insertLastViewFilter " + "SQL1 is:"
					+ sql + " and " + "Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 取操作信息
	 * 
	 * @param vo
	 * @return
	 */
	public String remarkStr(WorkItemRemarkVO vo){
		// Each entry ends with a newline after the remark text.
		StringBuffer sb = new StringBuffer();
		sb.append("时间: " + vo.getOpDate());
		sb.append(" 用户: " + vo.getOpUserName());
		sb.append(" 操作: " + vo.getOpName());
		sb.append("\n---------------------------------------------------------");
		sb.append("\n" + vo.getRemark() + "\n");
		return sb.toString();
	}
	
	
	/**
	 * 取项目的日志信息
	 * 
	 * @param dbm
	 * @param entityId
	 * @param claimId
	 * @return
	 * @throws Exception
	 */
	public List getRemark(DBManager dbm, int entityId, int claimId) throws Exception {

		List list = new ArrayList();
		try {
			String recTableName = EntityUtils.getTableName(entityId) + "_rec";
			StringBuilder recsqlBuffer = new StringBuilder();
			recsqlBuffer
				.append("select c.ITEMID,"
								+ "c.REMARK,"
								+ "c.OPDATE,"
								+ "nvl(c.OPUSER,0),"
								+ "nvl(u.username, '未知用户') OPUSERNAME,"
								+ "c.OPNAME,"
								+ "c.OPRESULT "
								+ "from ")
				.append(recTableName).append(" c")
				.append(" left join org_userinfo u on u.userid = c.OPUSER")
				.append(" where itemid=").append(claimId).append(" order by c.OPDATE");


			Vector resutVector =dbm.executeQueryVector3(recsqlBuffer.toString());
			// A null result gives an empty list; empty rows are skipped, and a non-numeric ITEMID
			// throws.
			if (resutVector == null)
				return list;

			for (int i = 0; i < resutVector.size(); i++) {
				Hashtable t = (Hashtable) resutVector.get(i);
				if (t == null || t.size() == 0)
					continue;
				WorkItemRemarkVO vo = new WorkItemRemarkVO();
				vo.setItemID(Integer.parseInt((String) t.get("ITEMID")));
				vo.setRemark((String) t.get("REMARK"));
				vo.setOpDate((String) t.get("OPDATE"));
				vo.setOpUser((String) t.get("OPUSER"));
				vo.setOpUserName((String) t.get("OPUSERNAME"));
				vo.setOpName((String) t.get("OPNAME"));
				vo.setOpResult((String) t.get("OPRESULT"));
				list.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return list;
	}
	
	//增加日志
	public List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId) throws Exception {
		return addRemarkSql(vo, entityId, true);
	}
	
	//增加日志
	private List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId, boolean ifAddAccess) throws Exception {
		// Returns null rather than an empty list when the item id is 0 or negative; addRemark
		// treats null as nothing to write.
		if(vo.getItemID() <= 0)	return null;
		
		List<String> sqlList = new ArrayList<String>();
		// 获取实体对应表
		StringBuffer sb = new StringBuffer();
		// The record and access table names are looked up through the instance field dbm, not
		// through the connection passed to addRemark; only the batch runs on the passed one.
		String entityRecTable = dbm.executeQueryString("select rectable from entity_table where entityid = " + entityId);
		String entityAccessTable = dbm.executeQueryString("select accesstable from entity_table where entityid = " + entityId);
		
		// 增加日志信息（文本中的单引号转义）
		sb.append("insert into ")
		  .append(entityRecTable)
		  .append(" (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ")
		  .append(" values(").append(vo.getItemID())
		  .append(", '").append(String.valueOf(vo.getRemark()).replace("'", "''"))
		  .append("', sysdate, ").append(vo.getOpUser())
		  .append(", '").append(String.valueOf(vo.getOpName()).replace("'", "''"))
		  .append("', '").append(String.valueOf(vo.getOpResult()).replace("'", "''"))
		  .append("')");
		sqlList.add(sb.toString());
		
		// 处理实体记录权限表
		if(ifAddAccess) {
			if(EntityUtils.isWorkitemObject4Voc(entityId)) {
				// Role ids here are built by string concatenation, so a componenttype of 3 yields
				// role '403'; the delete runs before the insert so the user ends with one row per
				// role for this item instead of stacking duplicates.
				sqlList.add("delete from " + entityAccessTable + " where roleid in (select '40'||componenttype from org_functioncomponent where componentid=" + entityId + ") and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sqlList.add("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid) select '40'||componenttype,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser() + " from org_functioncomponent where componentid=" + entityId);
			} else if(EntityUtils.isWorkitemObject4User(entityId)) {
				sqlList.add("delete from " + entityAccessTable + " where roleid=9 and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sb = new StringBuffer();
				sb.append("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid)") 
				  .append(" values(9,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser() + ")");
				sqlList.add(sb.toString());
			} else if (EntityUtils.isWorkItem4vn(entityId)) {
				sqlList.add("delete from " + entityAccessTable + " where roleid=25 and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sb = new StringBuffer();
				sb.append("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid)") 
				  .append(" values(25,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser() + ")");
				sqlList.add(sb.toString());
			}
			/*
			 * 修改相关阶段权限 
			 */
			else if (EntityUtils.isWorkitemObject4phase(entityId))
			{
				sqlList.add("delete from " + entityAccessTable + " where roleid=9 and id=" + vo.getItemID() + " and userid=" + vo.getOpUser());
				sb = new StringBuffer();
				sb.append("insert into " + entityAccessTable + "(roleid,accesstype,modifyperson,modifydate,id,userid)") 
				.append(" values(9,2," + vo.getOpUser() + ",sysdate," + vo.getItemID() + "," + vo.getOpUser()
						+ ")");
				sqlList.add(sb.toString());
			}
		}
		
		return sqlList;
	}
	
	//增加日志
	public void addRemark(DBManager dbm, WorkItemRemarkVO vo, int entityId) throws Exception {
		try {
			
			List<String> sqlList = addRemarkSql(vo, entityId);
			if(sqlList == null) return;

			// The log insert and any access delete/insert pair go in one batch, in list order.
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	//合并日志信息
	public String concatArr(List list, String split) {
		StringBuffer sb = new StringBuffer();
		if(list == null || list.size() == 0)	return sb.toString();
		
		for(int i = 0; i < list.size(); i++) {
			sb.append(remarkStr((WorkItemRemarkVO)list.get(i)) + split);
		}
		if(sb.length() > 0)	sb.delete(sb.length() - split.length() - 1, sb.length() - 1);
		return sb.toString();
	}
	

	//是否工单管理员
	public static boolean isWorkItemMgr(DBManager dbm, int  fcompId, int userId) throws Exception {
		String sql = "select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid " +
			"where ur.userid=" + userId + " and ra.componentid=" + 80106 + " and ra.accesslevel>0";
		// True when any role of the user has accesslevel above 0 on the fixed component; fcompId
		// does not enter the query.
		return dbm.executeQueryInt(sql) > 0;
	}
	
	
	//是否工单经理
	public static boolean isWorkItemMgr2(DBManager dbm, int  fcompId, int userId) throws Exception {
		String sql = "select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid " +
					"where ur.userid=" + userId + " and ra.componentid=" + 80201 + " and ra.accesslevel>0";
		// Same check as isWorkItemMgr, on a different fixed component.
		return dbm.executeQueryInt(sql) > 0;
	}

	/**
	 * @description 获取已经分配的人员
	 * @param dbm
	 * @param entityID
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	public String getAssignList(DBManager dbm,String entityID, String itemId) throws Exception  {
		String result="";
		StringBuffer sb=new StringBuffer();
		StringBuffer query=new StringBuffer();
		try{
			query.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM ");
			query.append(getRecTableName(entityID));
			query.append(" A");
			query.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
			query.append(" WHERE ITEMID=");
			query.append(toId(itemId));
			Vector vector=dbm.executeQueryVector3(query.toString());
			Hashtable ht=null;
			for (Object object : vector) {
				ht=(Hashtable)object;
				String userID=ht.get("OPUSER").toString();
				String userName=ht.get("USERNAME").toString();
				sb.append("{userid:");
				sb.append(userID);
				sb.append(",username:'");
				sb.append(userName);
				sb.append("'},");
			}
			// Drops the trailing comma: two rows give
			// [{userid:5,username:'A'},{userid:7,username:'B'}]. With no rows the result is ""
			// rather than "[]".
			if(sb.length()>0){
				String temp=sb.substring(0,sb.length()-1);
				result="["+temp+"]";
			}
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return result;
	}
	
	/**
	 * @description 获取实体表名称
	 * @param entityID
	 * @return
	 * @throws Exception
	 */
	private String getRecTableName(String entityID) throws Exception {
		StringBuffer query=new StringBuffer();
		query.append("select rectable from entity_table where entityid = ");
		query.append(toId(entityID));
		return dbm.executeQueryString(query.toString());
	}

	/**
	 * @description 解析数值型主键
	 * @param value
	 * @return
	 */
	private static long toId(String value) {
		// Surrounding spaces are trimmed, so " 42 " gives 42. A blank or non-numeric value throws
		// NumberFormatException and a null throws NullPointerException before any SQL runs. The
		// ids only reach the SQL as numbers.
		return Long.parseLong(value.trim());
	}
	
	/**
	 * @description 发送邮件和信息
	 * @param dbm
	 * @param assingUserId
	 * @param assignerUser
	 * @param assigneeUser
	 * @param entityID
	 * @param itemId
	 * @param rcevUserIdRef
	 * @throws Exception
	 */
	public void sendMailAndMsg(DBManager dbm, int assingUserId,String assignerUser,String assigneeUser,
			String entityID, String itemId,String rcevUserIdRef) throws Exception  {
		try{
			// One timestamp is shared by the notification text and the stored message.
			Date cDate=new Date();			
			String entityName=getEntityName(dbm,entityID);
			String entityValue=getWorkItemName(dbm,entityID,itemId);
			String title=entityName+"分配通知";
			String recContent=assigneeUser+" 被 "+assignerUser+" 在 "+DateUtil.getTimeNow(cDate)+" 分配到 "+entityName+" ["+entityValue+"]";
			
			// 消息通知处理
			MsgBoardGenerator msgGenerator = new MsgBoardGenerator();
			// 添加消息
			msgGenerator.addMsg(dbm, assingUserId, title, recContent,
					rcevUserIdRef, entityID, itemId, cDate);
			// 添加邮件
			msgGenerator.addMail(dbm, title, recContent,
					rcevUserIdRef.replaceAll(",", ";"));

		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	/**
	 * @description 获取实体名称
	 * @param dbm
	 * @param entityID
	 * @return
	 * @throws Exception
	 */
	public String getEntityName(DBManager dbm, String entityID) throws Exception {		
		String result="";
		StringBuffer query=new StringBuffer();
		query.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
		query.append(toId(entityID));
		return dbm.executeQueryString(query.toString());
	}
	
	/**
	 * @description 获取工作项名称
	 * @param dbm
	 * @param entityID
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	public String getWorkItemName(DBManager dbm, String entityID,String itemId) throws Exception {
		String result="";
		StringBuffer query=new StringBuffer();
		query.append("SELECT NAME FROM ");
		// Integer.parseInt here does not trim, so " 5" fails at this line even though toId would
		// accept it.
		query.append(EntityUtils.getTableName(Integer.parseInt(entityID)));
		query.append(" WHERE ID = ");
		query.append(toId(itemId));
		return dbm.executeQueryString(query.toString());
	}
	/**
	 * @description 获取用户姓名
	 * @param dbm
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getUserName(DBManager dbm, String userId)throws Exception{
		String result="";
		StringBuffer query=new StringBuffer();
		try{
			query.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
			query.append(toId(userId));
			result = dbm.executeQueryString(query.toString());
		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return result;
	}
	
	
	public List getPjassignment(DBManager dbm,String projectId) throws Exception{
		List list = new ArrayList();		
		try{			
			// A null or empty project id is queried as project '0'.
			if(null==projectId || "".equals(projectId)){
				projectId="0";
			}
			
			StringBuffer query=new StringBuffer();
			query.append(" select p.userid,o.username,o.virtualres,p.assignmentpercent from pj_assignment p left join org_userinfo o on p.userid=o.userid ");
			// 单引号转义
			query.append(" where p.submitstatus=1 and p.approvalstatus=1 and p.projectid='"+projectId.replace("'", "''")+"'");
			

			Vector resutVector =dbm.executeQueryVector3(query.toString());
			if (resutVector == null)
				return list;

			for (int i = 0; i < resutVector.size(); i++) {
				Hashtable t = (Hashtable) resutVector.get(i);				

				if (t == null || t.size() == 0)		continue;
				
				PjassignmentlVO vo = new PjassignmentlVO();

				vo.setUserid((String) t.get("USERID"));
				vo.setUsername((String) t.get("USERNAME"));
				vo.setAssignmentpercent(Integer.parseInt(t.get("ASSIGNMENTPERCENT").toString()));
				vo.setAssignmentpercent(Integer.parseInt(t.get("ASSIGNMENTPERCENT").toString()));
				vo.setVirtualres(Integer.parseInt(t.get("VIRTUALRES").toString()));
				list.add(vo);
			}

		}catch(Exception e){
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return list;
	}
	
	public int insertPjassignment(DBManager dbm,String projectId,String userId) throws Exception{
		int assignmentId=0;
		try {
			if(null!=projectId && !"".equals(projectId)){
				long pid = toId(projectId);
				Vector resutVector =dbm.executeQueryVector3("select pb.planstartdate,pb.planenddate from pj_baseinfo pb where projectid="+pid);
				if (resutVector == null)
					return 0;

				// get(0) throws if the project has no row, since only a null vector is checked.
				Hashtable t = (Hashtable) resutVector.get(0);				

				if (t == null || t.size() == 0)		return 0;
				// Expects text beginning "yyyy-MM-dd"; the first 10 characters become "yyyy/MM/dd"
				// for to_date, and a shorter value throws.
				String planstartdate=((String) t.get("PLANSTARTDATE")).substring(0,10).replaceAll("-", "/");
				String planenddate =((String) t.get("PLANENDDATE")).substring(0,10).replaceAll("-", "/");				
				// The user list is comma separated, for example "3,8". Users already assigned to
				// the project are skipped; each new one gets a fresh id, 100 percent and status 1,
				// with forecast dates copied from the plan dates.
				String[] users=userId.split(",");
				for(int i=0;i<users.length;i++){
					long uid = toId(users[i]);
					resutVector=dbm.executeQueryVector3("select count(*) as count from pj_assignment where projectid="+pid+" and userid="+uid);
					// An early return of 0 here leaves inserts for earlier users in place, since
					// each insert runs on its own.
					if (resutVector == null)
						return 0;
					t = (Hashtable) resutVector.get(0);				
					if (t == null || t.size() == 0)		return 0;
					if(Integer.parseInt((String)t.get("COUNT"))==0){
						UIDGenerator uidg = new UIDGenerator();
						long newID = uidg.getNewID(dbm, "pj_assignmentid");
						StringBuffer pjassignment=new StringBuffer();
						pjassignment.append(" insert into pj_assignment (assignmentid,projectid,userid,assignmentpercent,submitstatus,approvalstatus,modifyperson,ismatch,planstartdate,planenddate,forecaststartdate,forecastenddate,modifydate) values ");
						pjassignment.append("("+newID+","+pid+","+uid+",100,1,1,1,1,to_date('"+planstartdate+"','yyyy/MM/dd'),to_date('"+planenddate+"','yyyy/MM/dd'),to_date('"+planstartdate+"','yyyy/MM/dd'),to_date('"+planenddate+"','yyyy/MM/dd'),to_date(TO_CHAR(SYSDATE, 'YYYY/MM/DD HH24:MI:SS'),'YYYY/MM/DD HH24:MI:SS'))");
						dbm.insert(pjassignment.toString());
					}
				}
				// 1 means a non-empty project id was processed to the end; an empty or null id
				// returns 0 without touching the database.
				assignmentId=1;
			}
			
		}catch(Exception e){
			
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return assignmentId;
	}
	
	
}

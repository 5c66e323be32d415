/*
 * Reads and saves notification settings. Each setting is one row per title in cfg_msgSchedule, and
 * its recipient roles sit in cfg_msgNotifyRole. getMsgConfig loads a single setting, labelling
 * titles below 499 from the SYSTEM_MSG_TITLE dictionary and the rest from cfg_workflow, and fills
 * the five recipient lists through setNotifyRole. addMsgConfig writes a setting back: it collects
 * statements in the shared sqlBatch list, lets deleteTriger and addNotifyRole append to it, and
 * runs everything in one executeBatch call at the end. getRoleList supplies the role choices
 * grouped by role type, and getMsgConfigList gives the overview of all titles.
 */
package com.galnevia.process.system.msgConfig.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.org.vo.RoleSummaryVO;
import com.galnevia.process.system.msgConfig.vo.MsgConfigVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MsgConfigDAO {

	private static ILogger log = LoggerManager.getInstance().create(MsgConfigDAO.class.getName());
	/**
	 * Pending statements of the current save. addMsgConfig clears it first and executes it last,
	 * while deleteTriger and addNotifyRole only append to it. Those two therefore write nothing
	 * unless addMsgConfig runs the batch afterwards, and since the list is an instance field, one
	 * DAO object holds one save at a time.
	 */
	private List sqlBatch = new ArrayList();
	private DateUtil dateUtil = new DateUtil();
	
	/**
	 * 获取系统通知配置
	 */
	public MsgConfigVO getMsgConfig(DBManager _db ,int title) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		MsgConfigVO msgConfigVO = new MsgConfigVO();
		
		try{
			// Titles below 499 take their name and description from the dictionary. Titles of 499
			// and above are treated as workflow ids, labelled with the flow name and a fixed
			// description.
			if(title<499) {
				sql.append("SELECT msgscheduleid, title,content, notifyrole,isuse, timetriger,");
				sql.append("time1, notifyrole1,time2, notifyrole2,time3, notifyrole3,time4, notifyrole4,mailflag,notifyday,warpscope,relateobject ");
				sql.append(",b.paraname name,b.description ");
				sql.append("FROM cfg_msgschedule,cfg_dictionarypara b where cfg_msgschedule.title = b.paravalue and b.paratypename='SYSTEM_MSG_TITLE'  " );
				sql.append("and title="+title);
			} else {
				sql.append("SELECT msgscheduleid, title,content, notifyrole,isuse, timetriger,");
				sql.append("time1, notifyrole1,time2, notifyrole2,time3, notifyrole3,time4, notifyrole4,mailflag,notifyday,warpscope,relateobject ");
				sql.append(",b.flowname name,'流程结束通知申请者，由系统检查并触发' description ");
				sql.append("FROM cfg_msgschedule,cfg_workflow b where cfg_msgschedule.title = b.flowid " );
				sql.append("and cfg_msgschedule.title="+title);
			}
			Vector resultVector = _db.executeQueryVector3(sql.toString());
			// Each row overwrites every field, so with several rows the last one wins. With no row
			// the title is never set, and the code below treats a title of 0 as not configured.
			for (Iterator iter = resultVector.iterator(); iter.hasNext();) {
				Hashtable msgConfig = (Hashtable) iter.next();
				// A missing column makes get return null and toString throw, and the catch below
				// turns that into a plain Exception.
				msgConfigVO.setMsgScheduleID(Integer.parseInt(msgConfig.get("msgScheduleID".toUpperCase()).toString()));	
				// The title must be set before setNotifyRole is called at the end of this loop,
				// because that lookup filters cfg_msgNotifyRole by the VO's title.
				msgConfigVO.setTitle(Integer.parseInt(msgConfig.get("title".toUpperCase()).toString()));		
				msgConfigVO.setContent(msgConfig.get("content".toUpperCase()).toString());		
				msgConfigVO.setNotifyRole(Integer.parseInt(msgConfig.get("notifyRole".toUpperCase()).toString()));		
				msgConfigVO.setIsUse(Integer.parseInt(msgConfig.get("isUse".toUpperCase()).toString()));		
				msgConfigVO.setTimeTriger(Integer.parseInt(msgConfig.get("timeTriger".toUpperCase()).toString()));
				msgConfigVO.setTime1(Integer.parseInt(msgConfig.get("time1".toUpperCase()).toString()));		
				msgConfigVO.setTime2(Integer.parseInt(msgConfig.get("time2".toUpperCase()).toString()));		
				msgConfigVO.setTime3(Integer.parseInt(msgConfig.get("time3".toUpperCase()).toString()));		
				msgConfigVO.setTime4(Integer.parseInt(msgConfig.get("time4".toUpperCase()).toString()));	
				//邮件通知标志
				msgConfigVO.setMailFlag(Integer.parseInt(msgConfig.get("mailflag".toUpperCase()).toString()));
				msgConfigVO.setNotifyday(Integer.parseInt(msgConfig.get("notifyday".toUpperCase()).toString()));
				msgConfigVO.setWarpScope(Double.parseDouble(msgConfig.get("warpscope".toUpperCase()).toString()));
				msgConfigVO.setRelateobject(Integer.parseInt(msgConfig.get("relateobject".toUpperCase()).toString()));
				msgConfigVO.setRemark(msgConfig.get("description".toUpperCase()).toString());
				msgConfigVO.setTitleName(msgConfig.get("name".toUpperCase()).toString());
				//通知对象设定
				setNotifyRole(_db,msgConfigVO);
			}
			
			StringBuffer sql2 = new StringBuffer();
			// With no schedule row, a second query fetches only the label, using the same split at
			// 499 as the first query.
			if(msgConfigVO.getTitle()==0&&title<499) {
				sql2.append("select paraname name,description from cfg_dictionarypara where  delflag=0 and paravalue='" + title + "' and paratypename='SYSTEM_MSG_TITLE'");
			} else if(msgConfigVO.getTitle()==0)
				sql2.append("select flowname name,'流程结束通知申请者，由系统检查并触发' description from cfg_workflow where flowid='" + title + "'");
			if(msgConfigVO.getTitle()==0){	//说明没有查到配置信息
				List resultList = _db.executeQueryVector3(sql2.toString());
				for (Iterator iter = resultList.iterator(); iter.hasNext();) {
					Hashtable msgConfig = (Hashtable) iter.next();
					msgConfigVO.setRemark(msgConfig.get("description".toUpperCase()).toString());
					msgConfigVO.setTitleName(msgConfig.get("name".toUpperCase()).toString());
					//预警默认设置
					msgConfigVO.setTitle(title);
					msgConfigVO.setMsgScheduleID(0);
					msgConfigVO.setIsUse(0);
					msgConfigVO.setTimeTriger(1);
				}
			}
			
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getMsgConfig() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			// Only the message survives the rethrow; the original exception type and stack appear
			// just in the log line above, which also carries the SQL.
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("getMsgConfig() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return msgConfigVO;
	}
	
	/**
	 * 获取系统通知配置列表
	 */
	public List getMsgConfigList(DBManager _db) throws Exception{
		StringBuffer sql = new StringBuffer();
		List msgConfigVOList = new ArrayList();
		try{
			// NVL gives 0 for the id, isuse and mailflag of titles with no cfg_msgschedule row.
			// Unconfigured titles therefore still appear, switched off and with msgScheduleID 0.
			sql.append("select a.title,a.name,a.description,NVL(b.mailflag,0) mailflag,NVL(b.isuse,0) isuse,NVL(b.msgscheduleid,0) msgscheduleid from (");
			sql.append(" select cast(paravalue as integer) title,paraname name , description from cfg_dictionarypara where paratypename='SYSTEM_MSG_TITLE' and delflag=0 "
					+ " union ");
			// Workflow rows get a description of the form group:remark, which the loop splits.
			// Flows 435, 436 and 437 are left out of the list.
			sql.append(" select flowid title,flowname name,'管理流程:流程结束通知申请者，由系统检查并触发' description from cfg_workflow where delflag=0 and "
					+ "flowid not in(435,436,437))  a " );
			sql.append(" left outer join (select title,mailflag,isuse,msgscheduleid from cfg_msgschedule)  b on a.title = b.title  order by description,title ");
			Vector resultVector = _db.executeQueryVector3(sql.toString());
			
			for (Iterator iter = resultVector.iterator(); iter.hasNext();) {
				MsgConfigVO msgConfigVO = new MsgConfigVO();
				Hashtable msgConfig = (Hashtable) iter.next();
				msgConfigVO.setMsgScheduleID(Integer.parseInt(msgConfig.get("msgScheduleID".toUpperCase()).toString()));		
				msgConfigVO.setTitle(Integer.parseInt(msgConfig.get("title".toUpperCase()).toString()));		
				// In this list the content field carries the title's display name, not the stored
				// message text.
				msgConfigVO.setContent(msgConfig.get("name".toUpperCase()).toString());		
				msgConfigVO.setGroupName(msgConfig.get("description".toUpperCase()).toString());
				String groupName = msgConfigVO.getGroupName();
				// The split is at the first colon, so a description "A:B:C" gives group "A" and
				// remark "B:C". Without a colon the whole text becomes the group and the remark is
				// left unset.
				if (groupName.indexOf(":")>=0) {
					msgConfigVO.setGroupName(groupName.substring(0, groupName.indexOf(":")));					
					msgConfigVO.setRemark(groupName.substring(groupName.indexOf(":")+1,groupName.length()));
				} else {
					msgConfigVO.setGroupName(groupName);
				}
				msgConfigVO.setIsUse(Integer.parseInt(msgConfig.get("isUse".toUpperCase()).toString()));		
				//邮件通知标志
				msgConfigVO.setMailFlag(Integer.parseInt(msgConfig.get("mailflag".toUpperCase()).toString()));
				// Entries grouped under the cost or contract heading are dropped when that module
				// is absent. They are still parsed first, so a bad value in one of them still
				// fails the whole call.
				if( !GlobalVariable.hasCostModule() && msgConfigVO.getGroupName().equals("成本")) {
					continue;
				} else if( !GlobalVariable.hasContractModule() && msgConfigVO.getGroupName().equals("合同")){
					continue;
				} else {
					msgConfigVOList.add(msgConfigVO);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getMsgConfig() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("getMsgConfig() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return msgConfigVOList;
	}	
	
	/**
	 * 获取系统通知通知对象
	 */
	private List setNotifyRole(DBManager _db, MsgConfigVO msgConfigVO) throws Exception{
		StringBuffer sql = new StringBuffer();
		List notifyRoleList = new ArrayList();
		try{
			sql.append("select title,notifyID,notifyRole,roleID  ");
			sql.append("from cfg_msgNotifyRole ");
			// The VO's title must already be set, since it selects which recipient rows are read.
			sql.append("where title = "+ msgConfigVO.getTitle());
			
			Vector resultVector = _db.executeQueryVector3(sql.toString());
			for (Iterator iter = resultVector.iterator(); iter.hasNext();) {
				Hashtable msgConfigNotifyRole = (Hashtable) iter.next();
				int notifyRole = Integer.parseInt(msgConfigNotifyRole.get("notifyRole".toUpperCase()).toString());	
				// Each roleID is added as a string to one of the VO's five lists, chosen by its
				// notifyRole slot 0 to 4. Rows with any other slot fall into the empty default and
				// are ignored.
				switch(notifyRole){
					case 0:msgConfigVO.getNotifyRole0().add(msgConfigNotifyRole.get("roleID".toUpperCase()).toString());
						   break;
					case 1:msgConfigVO.getNotifyRole1().add(msgConfigNotifyRole.get("roleID".toUpperCase()).toString());
						   break;
					case 2:msgConfigVO.getNotifyRole2().add(msgConfigNotifyRole.get("roleID".toUpperCase()).toString());
						   break;
					case 3:msgConfigVO.getNotifyRole3().add(msgConfigNotifyRole.get("roleID".toUpperCase()).toString());
						   break;
					case 4:msgConfigVO.getNotifyRole4().add(msgConfigNotifyRole.get("roleID".toUpperCase()).toString());
						   break;
					default:
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getNotifyRole() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("getNotifyRole() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return notifyRoleList;
	}	
	
	

	/**
	 * 添加系统通知配置
	 */
	public int addMsgConfig(DBManager _db ,MsgConfigVO msgConfigVO) throws Exception{
		StringBuffer sql = new StringBuffer();
		try{
			// Starting from an empty batch keeps statements left over from an earlier call on this
			// object from running again.
			sqlBatch.clear();
			//add
			if (msgConfigVO.getMsgScheduleID()==0){
				// A msgScheduleID of 0 means no row exists yet. A new id is drawn and written back
				// into the VO, so the method returns it and later statements use it.
				UIDGenerator uid= new UIDGenerator(); 
				int newMsgScheduleID=(int)uid.getNewID(_db,"msgScheduleID");
				msgConfigVO.setMsgScheduleID(newMsgScheduleID);
			
				sql.append("insert into cfg_msgSchedule (msgscheduleid, title,content, notifyrole,isuse, timetriger,");
				sql.append("time1, notifyrole1,time2, notifyrole2,time3, notifyrole3,time4, notifyrole4,mailflag,notifyday,warpscope,relateobject");
				sql.append(") values (");
				sql.append(msgConfigVO.getMsgScheduleID()+",");
				sql.append(msgConfigVO.getTitle()+",");
				sql.append("'"+escapeSql(msgConfigVO.getContent())+"',");
				// The notifyrole columns receive the fixed slot numbers 0 to 4, one beside each
				// time column; the actual recipients are stored in cfg_msgNotifyRole.
				sql.append("0,");
				sql.append(msgConfigVO.getIsUse()+",");
				sql.append(msgConfigVO.getTimeTriger()+",");
				sql.append(msgConfigVO.getTime1());
				sql.append(",1,");
				sql.append(msgConfigVO.getTime2());
				sql.append(",2,");
				sql.append(msgConfigVO.getTime3());
				sql.append(",3,");
				sql.append(msgConfigVO.getTime4());
				sql.append(",4,");
				sql.append(msgConfigVO.getMailFlag()+",");
				sql.append(msgConfigVO.getNotifyday()+",");
				sql.append(msgConfigVO.getWarpScope()+",");
				sql.append(msgConfigVO.getRelateobject()+"");
				sql.append(")");
				sqlBatch.add(sql.toString());
			}else{//update
				// The update leaves title and the notifyrole columns unchanged. The last four
				// values are written as quoted literals, for example warpscope='1.5'.
				sql.append("update cfg_msgSchedule set ");
				sql.append("content='"+escapeSql(msgConfigVO.getContent())+"',");
				sql.append("isuse="+msgConfigVO.getIsUse()+",");
				sql.append("timetriger="+msgConfigVO.getTimeTriger()+",");
				sql.append("time1="+msgConfigVO.getTime1()+",");
				sql.append("time2="+msgConfigVO.getTime2()+",");
				sql.append("time3="+msgConfigVO.getTime3()+",");
				sql.append("time4="+msgConfigVO.getTime4()+",");
				sql.append("mailflag='"+msgConfigVO.getMailFlag()+"',");
				sql.append("notifyday='"+msgConfigVO.getNotifyday()+"',");
				sql.append("warpscope='"+msgConfigVO.getWarpScope()+"',");
				sql.append("relateobject='"+msgConfigVO.getRelateobject()+"'");
				sql.append(" where msgScheduleID="+ msgConfigVO.getMsgScheduleID());
				sqlBatch.add(sql.toString());
				
				//如果取消已经勾选的系统通知，删除系统预警表相关的预警
				if(msgConfigVO.getIsUse()==0) deleteTriger(_db,msgConfigVO.getTitle());
				
			}				
			// Runs in both branches and queues the replacement of this title's recipients after
			// the schedule statement. No queued statement reaches the database until executeBatch,
			// so an exception before that point runs none of them.
			addNotifyRole(_db,msgConfigVO);
			_db.executeBatch(sqlBatch);
			
		}catch(SQLException e){
			e.printStackTrace();
			log.error("addMsgConfig() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("addMsgConfig() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return msgConfigVO.getMsgScheduleID();
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so it's becomes it''s inside a quoted literal. A null value
		// passes through, and the callers' concatenation then writes the text null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 将角色ID转换为整数
	 */
	private static int toRoleID(Object value) {
		// Accepts any object whose text is an integer with surrounding blanks, so " 42 " gives 42.
		// Other text throws NumberFormatException, which stops the save before the batch runs.
		return Integer.parseInt(String.valueOf(value).trim());
	}
	
	/**
	 * 添加系统通知通知对象
	 */
	private void addNotifyRole(DBManager _db ,MsgConfigVO msgConfigVO) throws Exception{
		try{
			// The delete is queued ahead of the inserts so the saved recipients replace the
			// previous set rather than add to it. With all five lists empty, only this delete is
			// queued and the title is left with no recipients.
			sqlBatch.add("delete from cfg_msgNotifyRole where title="+msgConfigVO.getTitle());
			
			// The total count is passed to getNewID, and ids are then handed out downward from the
			// returned value. With two slot-0 roles, one slot-2 role and 100 returned, the rows
			// get 100, 99 and 98.
			int notifyRoleNum = msgConfigVO.getNotifyRole0().size()+msgConfigVO.getNotifyRole1().size()+
								msgConfigVO.getNotifyRole2().size()+msgConfigVO.getNotifyRole3().size()+
								msgConfigVO.getNotifyRole4().size();
			UIDGenerator uid= new UIDGenerator(); 
			int newNotifyID=(int)uid.getNewID(_db,"notifyID",notifyRoleNum);
			// The five loops differ only in the slot number written and the list read. The counter
			// carries across all of them, so within one save each inserted row gets a distinct id.
			for(int i=0;i<msgConfigVO.getNotifyRole0().size();i++){
				StringBuffer sql = new StringBuffer();
				sql.append("insert into cfg_msgNotifyRole (title,notifyID,notifyRole,roleID) values (");
				sql.append(msgConfigVO.getTitle()+",");
				sql.append(newNotifyID+",");
				sql.append("0,"+toRoleID(msgConfigVO.getNotifyRole0().get(i))+")");
				newNotifyID=newNotifyID-1;
				sqlBatch.add(sql.toString());
			}
			for(int i=0;i<msgConfigVO.getNotifyRole1().size();i++){
				StringBuffer sql = new StringBuffer();
				sql.append("insert into cfg_msgNotifyRole (title,notifyID,notifyRole,roleID) values (");
				sql.append(msgConfigVO.getTitle()+",");
				sql.append(newNotifyID+",");
				sql.append("1,"+toRoleID(msgConfigVO.getNotifyRole1().get(i))+")");
				newNotifyID=newNotifyID-1;
				sqlBatch.add(sql.toString());
			}
			for(int i=0;i<msgConfigVO.getNotifyRole2().size();i++){
				StringBuffer sql = new StringBuffer();
				sql.append("insert into cfg_msgNotifyRole (title,notifyID,notifyRole,roleID) values (");
				sql.append(msgConfigVO.getTitle()+",");
				sql.append(newNotifyID+",");
				sql.append("2,"+toRoleID(msgConfigVO.getNotifyRole2().get(i))+")");
				newNotifyID=newNotifyID-1;
				sqlBatch.add(sql.toString());
			}
			for(int i=0;i<msgConfigVO.getNotifyRole3().size();i++){
				StringBuffer sql = new StringBuffer();
				sql.append("insert into cfg_msgNotifyRole (title,notifyID,notifyRole,roleID) values (");
				sql.append(msgConfigVO.getTitle()+",");
				sql.append(newNotifyID+",");
				sql.append("3,"+toRoleID(msgConfigVO.getNotifyRole3().get(i))+")");
				newNotifyID=newNotifyID-1;
				sqlBatch.add(sql.toString());
			}
			for(int i=0;i<msgConfigVO.getNotifyRole4().size();i++){
				StringBuffer sql = new StringBuffer();
				sql.append("insert into cfg_msgNotifyRole (title,notifyID,notifyRole,roleID) values (");
				sql.append(msgConfigVO.getTitle()+",");
				sql.append(newNotifyID+",");
				sql.append("4,"+toRoleID(msgConfigVO.getNotifyRole4().get(i))+")");
				newNotifyID=newNotifyID-1;
				sqlBatch.add(sql.toString());
			}
		}catch(SQLException e){
			e.printStackTrace();
			log.error("addNotifyRole() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("addNotifyRole() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取角色list
	 */
	public HashMap getRoleList(DBManager _db,int title) throws Exception{
		HashMap rolemap = new HashMap();
		List costRoleList = new ArrayList();
		List sponsorRoleList = new ArrayList();
		//运维经理
		List operationRoleList = new ArrayList();
		//采集管理
		List gatherRoleList = new ArrayList();
		//财务管理
		List financeRoleList = new ArrayList();
		List individuationRoleList= new ArrayList();
		List relateRoleList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		List roleList = new ArrayList();
		
		try{
			sql.append("select roleID,roleName,roleTypeID,namedRole ");
			sql.append("from org_role ");
			// Only role types 3, 4, 7, 8, 9 and 10 are read, and each type goes to its own list
			// below; any other type would be skipped by the if chain.
			sql.append("where roleTypeID in (3,4,7,8,9,10) and delFlag = 0");
			
			Vector resultVector = _db.executeQueryVector3(sql.toString());
			for (Iterator iter = resultVector.iterator(); iter.hasNext();) {
				RoleSummaryVO roleSummaryVO = new RoleSummaryVO();
				Hashtable nameRole = (Hashtable) iter.next();
				int roleTypeID = Integer.parseInt(nameRole.get("roleTypeID".toUpperCase()).toString());	
					int namedRole = Integer.parseInt(nameRole.get("namedRole".toUpperCase()).toString());	
					roleSummaryVO.setRoleID(Integer.parseInt(nameRole.get("roleID".toUpperCase()).toString()));	
					roleSummaryVO.setRoleName(nameRole.get("roleName".toUpperCase()).toString());
					if(roleTypeID==3){
						individuationRoleList.add(roleSummaryVO);
	    	} else if(roleTypeID==4) {// 项目经理
	    		costRoleList.add(roleSummaryVO);
	    	} else if(roleTypeID==9) {
	    		sponsorRoleList.add(roleSummaryVO);
	    	} else if(roleTypeID==10) {
	    		operationRoleList.add(roleSummaryVO);
	    	} else if(roleTypeID==8) {// 录入
					gatherRoleList.add(roleSummaryVO);
				} else if(roleTypeID==7) {// 财务
					financeRoleList.add(roleSummaryVO);
				} 
			}			
			//变更关联角色
			StringBuffer sql1 = new StringBuffer();
			// These are per-title settings: relateobject holds one related-person code, and
			// roletype lists which role groups to offer.
			sql1.append("select relateobject,roletype from cfg_msgconfig where title='"+title+"'");
			Iterator it = _db.executeQueryVector3(sql1.toString()).iterator();
			String roletype="";
			while (it.hasNext()){				
				Hashtable row = (Hashtable) it.next();
				String realroles = (String) row.get("RELATEOBJECT");	
				RoleSummaryVO rsv = new RoleSummaryVO();
				// roletype is read before the empty check, so the value used below comes from the
				// last row, even when that row has no relateobject. With no rows it stays empty.
				roletype=(String)row.get("ROLETYPE");
				if (realroles==null||realroles.equals("")) {
					continue;
				}
				rsv.setRoleID(Integer.parseInt(realroles));
				// Codes 1 to 7, 9 and 10 get a label. Any other code, including 8, hits continue
				// and adds nothing.
				switch(new Integer(realroles)) {
				case 1:rsv.setRoleName("风险负责人");break;
				case 2:rsv.setRoleName("问题解决人");break;
				case 3:rsv.setRoleName("被申请的自管理资源");break;
				case 4:rsv.setRoleName("被分配到项目的资源");break;
				case 5:rsv.setRoleName("被分配到任务的资源");break;
				case 6:rsv.setRoleName("发生角色变动的用户");break;
				case 7:rsv.setRoleName("被指派角色的用户");break; 
				case 9:rsv.setRoleName("流程参与者");break; 
				case 10:rsv.setRoleName("分配给的用户");break; 					
				default:continue;
				}
				relateRoleList.add(rsv);
			}			
			//如果没有配置关联角色，则设置为流程发起者
			if(relateRoleList.isEmpty() && title>499) {
				RoleSummaryVO roleSummaryVO0 = new RoleSummaryVO();
				roleSummaryVO0.setRoleID(8);
				roleSummaryVO0.setRoleName("流程发起者");
				relateRoleList.add(roleSummaryVO0);
			}
			// Presence is tested by substring, so roletype "4,7" offers the project and finance
			// groups and gives the rest empty lists. Titles above 499 get every group except
			// subproject, whatever roletype says. Every key but relate is always present, while
			// relate is added only when its list is non-empty, so callers must allow it to be
			// missing.
			if(roletype.indexOf("4")>=0 || title>499) rolemap.put("project", costRoleList);
			else rolemap.put("project", new ArrayList());
			if(roletype.indexOf("8")>=0 || title>499) rolemap.put("collect", gatherRoleList);
			else rolemap.put("collect", new ArrayList());
			if(roletype.indexOf("7")>=0 || title>499) rolemap.put("finance", financeRoleList);
			else rolemap.put("finance", new ArrayList());
			if(roletype.indexOf("10")>=0 || title>499) rolemap.put("operational", operationRoleList);
			else rolemap.put("operational", new ArrayList());
			if(roletype.indexOf("3")>=0 || title>499) rolemap.put("portfolio", individuationRoleList);
			else rolemap.put("portfolio", new ArrayList());
			if(roletype.indexOf("9")>=0) rolemap.put("subproject", sponsorRoleList);
			else rolemap.put("subproject", new ArrayList());
			if(!relateRoleList.isEmpty()) rolemap.put("relate", relateRoleList);
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getRoleList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("getRoleList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return rolemap;
	}

	/**
	 *删除相关的预警进度
	 */
	private void deleteTriger(DBManager _db,int title) throws Exception{
		String sql = "";
		try{
			// Only queues the delete, which runs with the rest of addMsgConfig's batch. The title
			// is compared with trigerType as a quoted text value.
			sql = "delete from pj_alert where trigerType = '" + title + "'";
			sqlBatch.add(sql);
		}catch(Exception e){
			e.printStackTrace();
			log.error("deleteTriger() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 *新Workflow列表 
	 */
	private List getWorkFlowTypeList(DBManager _db) throws Exception{
		
		List WorkFlowTypeListVO = new ArrayList(0);
		ParaInfo paraInfo = null;
		String name = "";
		String sql = "select processTemplateID,processName from cfg_process";		
		try{
			Vector v = _db.executeQueryVector3(sql);
			for(Iterator it = v.iterator(); it.hasNext();){
				Hashtable row = (Hashtable)it.next();
				paraInfo = new ParaInfo();
				// Each cfg_process row becomes a name/value pair. The name is the process name
				// plus a fixed end-of-flow notice suffix, and the value is the template id as
				// text.
				paraInfo.name = row.get("processName".toUpperCase()).toString().concat("流程结束通知");
				paraInfo.value = row.get("processTemplateID".toUpperCase()).toString();
				WorkFlowTypeListVO.add(paraInfo);
			}
		}catch(SQLException e){
			e.printStackTrace();
			log.error("getWorkFlowTypeList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("getWorkFlowTypeList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return WorkFlowTypeListVO;
	}
	
}

/*
 * Sends workflow notifications as internal messages, mail, or both, and manages the WF_MSG records
 * behind them. sendWorkFlowMsg sets flow.curStep and loads the flow-specific or fallback
 * configuration from CFG_WF_MES through getMsgConfig. Depending on its sendtype, it builds title
 * and content with getMsgContent or getMailContent, then calls sendMsg or
 * MsgBoardGenerator.addMail. sendMsg writes one WF_MSG row and one WF_MSG_USER row per recipient
 * in a single batch. The content builders overwrite wc.mescontent with its placeholders replaced,
 * so for sendtype 3 the mail text starts from the already substituted message text.
 */
package com.galnevia.bpm.config.dao;

import com.galnevia.bpm.config.impl.WorkFlowMsgImpl;
import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class WorkFlowMsgDAO implements WorkFlowMsgImpl {

	private static ILogger log = LoggerManager.getInstance().create(
			WorkFlowMsgDAO.class.getName());
	private DBManager dbm = null;

	public WorkFlowMsgDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Does nothing when mesToLoginid is null or empty. mesToLoginid is a comma list: sendMsg
	 * splits it into subscriber ids, while for mail the commas become semicolons, e.g. "3,7"
	 * becomes "3;7". A sendtype of 0, which getMsgConfig returns when no row supplies SENDTYPE,
	 * matches no case and sends nothing. Exceptions are logged and rethrown.
	 */
	@Override
	public void sendWorkFlowMsg(int p_curUserID, WorkflowVO flow,StepVO curStep,
			int mestype,String mesToLoginid)throws Exception {
		if (mesToLoginid != null && mesToLoginid.length()>0) {
			Date startDate = new Date();
			MsgBoardGenerator mesgBoardGenerator = new MsgBoardGenerator();

			// getMsgContent and getMailContent read the step name through flow.curStep, so it must
			// be set before they run.
			flow.curStep = curStep;

			int flowid = flow.flowid;

			try {

				WFconfig wc = this.getMsgConfig(flowid,	mestype);
				HashMap mailContent = null;
				HashMap sysMsgContent = null;

				switch (wc.sendtype) {
				case 1:
					sysMsgContent = this.getMsgContent(wc, flow);
					String title = (String) sysMsgContent.get("title");
					String content = (String) sysMsgContent.get("content");
					this.sendMsg(p_curUserID,  title,
							content, mestype, mesToLoginid,	flow,curStep, startDate);
					break;
				case 2:
					mailContent = this.getMailContent(wc, flow,curStep, p_curUserID);
					title = (String) mailContent.get("title");
					content = (String) mailContent.get("content");
					mesgBoardGenerator.addMail(dbm, title, content,mesToLoginid.replaceAll(",", ";"));
					break;
				case 3:
					sysMsgContent = this.getMsgContent(wc, flow);
					mailContent = this.getMailContent(wc, flow,curStep, p_curUserID);
					title = (String) sysMsgContent.get("title");
					content = (String) sysMsgContent.get("content");
					this.sendMsg(p_curUserID, title,
							content, mestype, mesToLoginid,
							flow,curStep, startDate);
					title = (String) mailContent.get("title");
					content = (String) mailContent.get("content");
					mesgBoardGenerator.addMail(dbm, title, content,mesToLoginid.replaceAll(",", ";"));
					break;
				}

			} catch (Exception e) {
				log.error("[message]:" + e.getMessage());
				throw e;
			}

		}
	}

	@Override
	public void delWorkFlowMsg(WorkflowVO flow,StepVO curStep)throws Exception {
		// Removes every WF_MSG row for this flow instance and step instance.
		String sql = "DELETE FROM WF_MSG WHERE OBJFLOWID=" + flow.flowInsID + " AND OBJSTEPID=" + curStep.stepInsID;
		this.dbm.delete(sql);
	}

	/**
	 * flowid and stepid are compared with objflowid and objstepid, which sendMsg fills with
	 * flowInsID and stepInsID, so callers pass instance ids here.
	 */
	public boolean hasWorkFlowMsg(int flowid,int stepid,int mestype) throws Exception {
		String sql = "select count(msgid) from wf_msg where objflowid=" + flowid + " and objstepid=" + stepid + " and mestype=" + mestype;
		int cnt = dbm.executeQueryInt(sql);
		return cnt>0;
	}


	/**
	 * Looks first for an active TYPE=1 row for this flow's code, then falls back to the generic
	 * row with FLOWCODE '-1' and TYPE=0. If neither exists, mescontent stays null and sendtype
	 * becomes 0. The size check requires executeQueryHashtable to return a non-null, possibly
	 * empty, table.
	 */
	@Override
	public WFconfig getMsgConfig(int flowid, int mestype) throws Exception {
	    //指定flowcode的全局邮件 -> 通用邮件
		WFconfig wc = new WFconfig();
		wc.flowcode = getFlowCode(flowid);
		Hashtable<String, String> msgconfig = (Hashtable<String, String>) this.dbm.executeQueryHashtable("SELECT * FROM CFG_WF_MES WHERE DELFLAG=0 AND FLOWCODE='" + wc.flowcode + "' AND TYPE=1 AND DELFLAG=0 AND mestype=" + mestype);

		if (msgconfig.size()<=0) {
			msgconfig = (Hashtable<String, String>) this.dbm.executeQueryHashtable("SELECT * FROM CFG_WF_MES WHERE DELFLAG=0 AND FLOWCODE='-1' AND TYPE=0 AND DELFLAG=0 AND mestype=" + mestype);
		}

		wc.mestype = mestype;
		wc.mescontent = msgconfig.get("MESCONTENT");
		String sendtype = msgconfig.get("SENDTYPE");
		wc.sendtype = sendtype == null ? 0 : Integer.parseInt(sendtype);
		return wc;

	}

	/**
	 * Covers both the flow's own code and '-1', and orders by TYPE descending so a TYPE=1 row
	 * comes before the generic one. Returns true when the integer the query yields is 0.
	 */
	public boolean hasMsgConfig(int flowid, int mestype)throws Exception {
		String sql = "SELECT SENDTYPE FROM CFG_WF_MES WHERE DELFLAG=0 " +
						"AND FLOWCODE in ((select flowcode from cfg_wf_info where flowid="+flowid+"),'-1') "+
						"AND TYPE in (1,0) AND DELFLAG=0 AND mestype=" + mestype+" order by type desc";
		int flag = this.dbm.executeQueryInt(sql);
		return flag == 0;
	}

	private String getFlowCode(int flowid) throws Exception {
		String sql = "SELECT FLOWCODE FROM CFG_WF_INFO WHERE FLOWID = "+flowid;
		return dbm.executeQueryString(sql);
	}

	private static String sqlText(Object o) {
		return String.valueOf(o).replace("'", "''");
	}


	/**
	 * Takes a new msgid from UIDGenerator under the wfMsgID key and builds every statement before
	 * running them all in one executeBatch call. For mestype 2, the batch first deletes all
	 * earlier messages of the flow instance, so only the new one remains. Text values pass through
	 * sqlText; numbers and recipient ids are appended as they are.
	 */
	@Override
	public void sendMsg(int senderid, String title,
			String content, int mestype, String touserids,
			WorkflowVO flow,StepVO curstep,
			Date startdate) throws Exception {
		long msgid = -1;
		try {
			UIDGenerator localUIDGenerator = new UIDGenerator();
			msgid = localUIDGenerator.getNewID(this.dbm, "wfMsgID");

			ArrayList<String> sqlList = new ArrayList<String>();

			if (mestype == 2 ) {
				sqlList.add("DELETE FROM WF_MSG WHERE OBJFLOWID = " + flow.flowInsID);
			}

			StringBuffer sqlsCur = new StringBuffer();
			sqlsCur.append("INSERT INTO WF_MSG ");
			sqlsCur.append("(MSGID, TITLE, MESTYPE, CONTENT, PUBLISHDATE,");
			sqlsCur.append("OBJFLOWID,OBJSTEPID,OBJECTID,OBJECTTYPE,FLOWNAME,");
			sqlsCur.append("STEPNAME,DEALPERSON,FLOWSTARTDATE,FLOWENDDATE,");
			sqlsCur.append("STEPSTARTDATE,LIMITTIME,LIMITTYPE,FLOWID,STEPID,USERMODE) ");
			sqlsCur.append("VALUES (");
			sqlsCur.append(msgid + ",");
			sqlsCur.append("'" + sqlText(title) + "',");
			sqlsCur.append(mestype);
			sqlsCur.append(",'" + sqlText(content) + "',");
			sqlsCur.append(DateUtil.convertDate(startdate) + ",");
			sqlsCur.append(flow.flowInsID + ",");
			sqlsCur.append(curstep.stepInsID + ",");
			sqlsCur.append(flow.object.objectid + ",");
			sqlsCur.append(flow.object.entityid + ",'");
			sqlsCur.append(sqlText(flow.flowname) + "','");
			sqlsCur.append(sqlText(curstep.stepname) + "','");
			sqlsCur.append(sqlText(curstep.getPrincipal()) + "',");
			// An empty date string is written as SQL null instead of being converted; e.g.
			// getEndDate() returning "" stores FLOWENDDATE as null.
			if(!"".equals(flow.getStartDate())){
				sqlsCur.append(DateUtil.convertDate(flow.getStartDate()) + ",");
			}else{
				sqlsCur.append("null,");
			}
			if(!"".equals(flow.getEndDate())){
				sqlsCur.append(DateUtil.convertDate(flow.getEndDate()) + ",");
			}else{
				sqlsCur.append("null,");
			}
			if (curstep.startdate != null) {
				sqlsCur.append(DateUtil.convertDate(curstep.startdate) + ",");
			} else {
				sqlsCur.append("null,");
			}
			sqlsCur.append(curstep.limit + ",");
			sqlsCur.append(curstep.unit + ",");
			sqlsCur.append(flow.flowid + ",");
			sqlsCur.append(curstep.stepid + ",");
			sqlsCur.append(curstep.getUserMode());
			sqlsCur.append(")");

			sqlList.add(sqlsCur.toString());

			StringBuffer sqls = null;

			// Each comma-separated entry becomes one WF_MSG_USER row with READFLAG 0, so "3,7"
			// yields two rows for the same msgid. Entries are used without trimming.
			String[] tmp = touserids.split(",");

			for (int i = 0; i < tmp.length; i++) {
				sqls = new StringBuffer();
				sqls.append("INSERT INTO WF_MSG_USER ");
				sqls.append("(MSGID, SUBSCRIBEID, READFLAG) ");
				sqls.append("VALUES (");
				sqls.append(msgid + ",");
				sqls.append(tmp[i] + ",");
				sqls.append("0");
				sqls.append(")");

				sqlList.add(sqls.toString());
			}

			this.dbm.executeBatch(sqlList);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * The title is the flow name followed by a fixed suffix for mestype 1 to 4; any other type
	 * adds nothing. The content replaces the object code, object name, flow and current step
	 * placeholders in wc.mescontent. A null mescontent throws NullPointerException, which
	 * sendWorkFlowMsg logs and rethrows.
	 */
	private HashMap<String,String> getMsgContent(WFconfig wc,WorkflowVO flow) throws Exception {
		HashMap<String,String> map = new HashMap<String,String>();
		String flowname = flow.flowname;
		String mesTypeDesc = "";
		switch(wc.mestype)
		{
		case 1: mesTypeDesc = "待处理通知"; break;
		case 2: mesTypeDesc = "已结束通知"; break;
		case 3: mesTypeDesc = "超时通知"; break;
		case 4: mesTypeDesc = "催办通知"; break;
		}
		map.put("title", flowname+mesTypeDesc);

		wc.mescontent =
			wc.mescontent.replace("{{对象编号}}", flow.object.objectCode);
		wc.mescontent = wc.mescontent.replace("{{对象名称}}",
				flow.object.objectname);
		wc.mescontent = wc.mescontent.replace("{{流程}}", flowname);
		wc.mescontent = wc.mescontent.replace("{{当前步骤}}", flow.curStep.stepname);
		map.put("content", wc.mescontent);
		return map;
	}

	/**
	 * Builds a default title and an HTML-prefixed default body per mestype. When the configured
	 * mescontent is non-empty, that text with its placeholders replaced is used as the body, but
	 * the title is always the generated one. Type 1 adds the step limit only when curStep.limit is
	 * not -1, and type 4 names the urging user looked up from p_curUserID.
	 */
	private HashMap<String,String> getMailContent(WFconfig wc,WorkflowVO flow,StepVO curStep,int p_curUserID) throws Exception {
		HashMap<String,String> map = new HashMap<String,String>();
		String flowname = flow.flowname;
		String title = "";
		String content = "您好：<br>\t\n\t\n";

		switch(wc.mestype)
		{
		case 1:
			String limitLabel = "";
			if(curStep.limit!=-1)
				limitLabel = "，步骤时限 "+curStep.limit+curStep.unitval;
			title = flowname+curStep.stepname+"待处理，请处理。";
			content += flowname +"--"+ curStep.stepname + "待处理，到达时间："+curStep.startdate+limitLabel+"，请通过我的工作-待处理流程页面办理。";
			break;
		case 2:
			title = flowname+"已结束。";
			content += flowname + "已完成，发起时间"+flow.getStartDate()+"，结束时间 "+flow.getEndDate()+"。";
			break;
		case 3:
			FlowMesDao fesDao = new FlowMesDao();
			title = flowname + "超时未处理，请尽快办理！";
			// The overdue time comes from FlowMesDao.getDelaytime, using the step unit, the start
			// date passed through DateUtil.convertStringToDate, and the step limit.
			content += flowname +"--"+ curStep.stepname + "待处理，到达时间："+ curStep.startdate + "，步骤时限 "+ curStep.limit + curStep.unitval + "，已超时长" + fesDao.getDelaytime(curStep.unit, DateUtil.convertStringToDate(curStep.startdate),curStep.limit) + " 。请通过我的工作-待处理流程页面办理。";
			break;
		case 4:
			title = flowname+"尽快办理！";
			content += flowname +"--"+ curStep.stepname + "，到达时间："+ curStep.startdate+ "，催办人：" +getUserName(p_curUserID) + "。 ";
			break;
		}
		map.put("title", title);

		if(wc.mescontent!=null&&!wc.mescontent.equals(""))
		{
			wc.mescontent = wc.mescontent.replace("{{对象编号}}", flow.object.objectCode);
			wc.mescontent = wc.mescontent.replace("{{对象名称}}",flow.object.objectname);
			wc.mescontent = wc.mescontent.replace("{{流程}}", flowname);
			wc.mescontent = wc.mescontent.replace("{{当前步骤}}", flow.curStep.stepname);
			map.put("content", wc.mescontent);
		}
		else
		{
			map.put("content", content);
		}

		return map;
	}

	/**
	 * Returns the USERNAME of one ORG_USERINFO row, which type 4 mail shows as the urging user.
	 */
	private String getUserName(int userid) throws Exception
	{
		String sql = "SELECT USERNAME FROM ORG_USERINFO WHERE USERID = "+userid;
		return dbm.executeQueryString(sql);
	}



}

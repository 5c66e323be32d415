package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.MyWorkflowVO;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.vo.FlowListVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the workflow items a user sees in their work list. Each item records which source it
 * came from in the type field, so callers can tell the sources apart.
 */
public class MyworkDAO {

	private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());

	private DBManager dbm;

	/**
	 * Builds the workflow items of a user. With queryType "1" the items waiting on the user are
	 * gathered from the project, contract, phase, change, maintain, task and publish tables plus
	 * the workflow engine; otherwise the unfinished flows come from the workflow engine only.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getMyWorkflow(int userid, String queryType) throws Exception {
		MyWorkflowVO vo = null;
		ArrayList list = new ArrayList();

		// A null queryType throws NullPointerException here. Any value other than "1" takes the
		// engine-only branch below.
		if (queryType.equals("1")) {
			// project flows
			StringBuffer sb = new StringBuffer();
			// Columns are read by position, so this select order must match the getter indexes in
			// the loop.
			sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.projectid, D.processstatus, E.projectname,E.type,D.workflowdate");
			sb.append(" from pj_approvalinfo  A, cfg_process  B, org_userinfo  C, pj_process  D, pj_baseinfo  E");
			sb.append(" where A.approvaluserid = " + userid);
			sb.append(" and A.status = 1");
			// Matches only the step a process is currently on, so approvers of earlier or later
			// steps don't see the item.
			sb.append(" and A.sequencenumber = D.currentstep");
			sb.append(" and D.processid = A.processid");
			sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
			sb.append(" and B.processtemplateid = D.processtemplateid");
			sb.append(" and C.userid = A.approvaluserid");
			// Limits this query to project-level flows. Phase flows, where projectphaseid is not
			// null, come from the phase query, so the two queries never return the same process.
			sb.append(" and D.projectphaseid is null");
			sb.append(" and E.projectid = D.projectid");
			log.debug(sb);

			ResultSet rs = null;
					try {
						rs = dbm.read(sb.toString());
						
						while (rs.next()) {
							vo = new MyWorkflowVO();
							
							vo.pjprocessid = rs.getLong(1);
							vo.processname = rs.getString(2);
							// An approvaltype other than 1 or 5 leaves processtype null.
							switch (rs.getInt(3)) {
							case 1:
								vo.processtype = "评审流程";
								break;
							case 5:
								vo.processtype = "审批流程";
								break;
							}
							vo.stepnum = rs.getInt(4);
							vo.stepname = rs.getString(5);
							// Shows the approver with the current step and the step count:
							// sequencenumber 2 of stepnum 5 gives "<name>(2/5)". A null user name
							// comes out as "null(2/5)".
							vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
							vo.projectid = rs.getLong(8);
							vo.status = rs.getInt(9);
							vo.projectname = rs.getString(10);
							vo.projectType=rs.getInt(11);
							vo.startdate=rs.getString(12);
							vo.type = 1;		
							
							list.add(vo);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						log.fatal(e.getMessage());
						// The exception is logged and rethrown, so the caller gets no partial
						// list.
						throw e;
					}
					rs.close();

					// 查找关于合同立项申请流程
					sb = new StringBuffer();
					// The query selects D.projectid but never reads it. Column 10, the contract
					// id, is stored in phaseid.
					sb.append("select distinct  A.processid, B.processname,B.approvaltype,A.sequencenumber, A.stepname, C.username, D.stepnum, D.projectid, D.processstatus, D.contractid, E.contractname projectname,D.workflowdate");
					sb.append(" from pj_approvalinfo  A, cfg_process  B, org_userinfo  C, pj_process  D, fin_cbs_baseinfo  E, pj_baseinfo  F");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
					sb.append(" and E.contractid = D.contractid");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					// Contract flows belong to no project, which is why projectid is set to 0 for
					// them instead of read.
					sb.append(" and D.projectid=0");
					
					
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);

									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = 0;
									vo.status = rs.getInt(9);
									vo.phaseid =rs.getLong(10);
									vo.projectname = rs.getString(11);
									vo.startdate= rs.getString(12);
									vo.type = 3;
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					
					//----------- phase flows -----------
					sb = new StringBuffer();
					sb
							.append("select distinct A.processid, B.processname,B.approvaltype,A.sequencenumber, A.stepname, C.username, D.stepnum, D.projectid, D.processstatus, D.projectphaseid, F.projectname,D.workflowdate,E.phaseOrStep");
					sb.append(" from pj_approvalinfo  A, cfg_process  B, org_userinfo  C, pj_process  D, pj_phase  E, pj_baseinfo  F");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
					sb.append(" and E.phaseid = D.projectphaseid");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					// This condition complements the "is null" condition in the project query.
					sb.append(" and D.projectphaseid is not null");
					sb.append(" and F.projectid = D.projectid");
					
					
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									

									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.phaseid = rs.getLong(10);
									vo.projectname = rs.getString(11);									
									vo.startdate=rs.getString(12);
									// A null or non-numeric phaseOrStep throws
									// NumberFormatException. The SQLException handler doesn't
									// catch it, so it ends the whole method.
									vo.phaseOrStep=Integer.parseInt(rs.getString(13));
									vo.type = 2;
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					

					//----------- change flows -----------
					sb = new StringBuffer();
					// The constant column "11 type" is what fills projectType, so change items
					// carry 11 there rather than a project type.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.changename,11 type,D.workflowdate");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, pj_change  E");
					sb.append(" where A.approvaluserid = " + userid);
					// The change flows are filtered by typeid 1 on both the approval and the
					// process table.
					sb.append(" and A.status = 1 and A.typeid = 1");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.changeid = D.objectid and D.typeid=1");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.type = 11;	
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					

					//----------- maintain flows -----------
					sb = new StringBuffer();
					// The constant column "12 type" fills projectType, as in the change query.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.name,12 type,D.workflowdate");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, pj_maintain  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 2");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.maintainid = D.objectid and D.typeid=2");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.type = 12;	
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					
					
					//----------- task flows (type 21) -----------
					sb = new StringBuffer();
					// The task id (D.objectid) goes into phaseid, and the project comes from the
					// task's own projectid in column 13.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.taskname,21 type,D.workflowdate,E.projectid");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, tk_baseinfo  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 21");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.taskid = D.objectid and D.typeid=21");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.phaseid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.projectid=rs.getLong(13);
									vo.type = 21;	
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();

					//----------- publish flows -----------
					sb = new StringBuffer();
					// The constant column "119 type" fills projectType, as in the change query.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.publishname,119 type,D.workflowdate");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, publish_baseinfo  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 119");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.publishid = D.objectid and D.typeid=119");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.type = 119;	
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();

					//--------------- flows of the workflow engine waiting on this user ---------------
					List list2=new VPWFExcutor(String.valueOf(userid),dbm).getMyFlowNeedProcess();
					
					FlowListVO dto=null;
					for(int i=0;i<list2.size();i++){
						dto=(FlowListVO)list2.get(i);
						
						
						MyWorkflowVO ww=new MyWorkflowVO();
						ww.pjprocessid = dto.wfid;
						ww.processname = dto.wfname;
						ww.processtype = dto.strObjType ;
						ww.stepnum = dto.stepid;						
						ww.stepname = dto.wfstepname;
						ww.username = dto.username; 
						ww.projectid = dto.objectid;
						// Status and projectType start as fixed values. projectType is replaced
						// only for project objects further down.
						ww.status = 1;
						// The engine's object label goes into projectname.
						ww.projectname = dto.strObjID;
						ww.projectType=1;
						ww.startdate=dto.wfstartdate;
						ww.type = dto.objecttype;				
						ww.stepInsID = dto.wfstepid;
						
						
						// The engine uses objecttype 21 for a pj_phase row with phaseOrStep 0.
						// Task rows from tk_baseinfo above also carry type 21. Each branch here
						// issues one extra query per flow item.
						if(dto.objecttype==21){
							ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 0 and phaseid="+dto.objectid);
							ww.phaseid = dto.objectid;
							ww.phaseOrStep=0;
						}else if(dto.objecttype==22){
							ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 2 and phaseid="+dto.objectid);
							ww.phaseid = dto.objectid;		
							ww.phaseOrStep=2;
						}else if(dto.objecttype==23){
							ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 3 and phaseid="+dto.objectid);
							ww.phaseid = dto.objectid;		
							ww.phaseOrStep=3;
						}else if(EntityUtils.isWBSObject(dto.objecttype)){
							ww.projectid =dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+dto.objectid);
							ww.phaseid = dto.objectid;	
						}else if(dto.objecttype==9){
							ww.projectid=0;
							ww.phaseid=dto.objectid;
						}else if(dto.objecttype==0||dto.objecttype==1||dto.objecttype==3||dto.objecttype==4){
							ww.projectType=dbm.executeQueryInt("select type from pj_baseinfo where projectid = "+dto.objectid);
							
						}
						list.add(ww);												
					}
		} else  {//检查我未审批的列表 
			// Unfinished engine flows use the same mapping as the loop above. A change to one loop
			// has to be made in the other as well.
			List list2=new VPWFExcutor(String.valueOf(userid),dbm).getMyFlowNotFinish();
			FlowListVO dto=null;
			for(int i=0;i<list2.size();i++){
				dto=(FlowListVO)list2.get(i);
				
				MyWorkflowVO ww=new MyWorkflowVO();
				ww.pjprocessid = dto.wfid;
				ww.processname = dto.wfname;
				ww.processtype = dto.strObjType ;
				ww.stepnum = dto.stepid;						
				ww.stepname = dto.wfstepname;
				ww.username = dto.username; 
				ww.projectid = dto.objectid;
				ww.status = 1;
				ww.projectname = dto.strObjID;
				ww.projectType=1;
				ww.startdate=dto.wfstartdate;
				ww.type = dto.objecttype;				
				ww.stepInsID = dto.wfstepid;
				
				if(dto.objecttype==21){
					ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 0 and phaseid="+dto.objectid);
					ww.phaseid = dto.objectid;
					ww.phaseOrStep=0;
				}else if(dto.objecttype==22){
					ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 2 and phaseid="+dto.objectid);
					ww.phaseid = dto.objectid;		
					ww.phaseOrStep=2;
				}else if(dto.objecttype==23){
					ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 3 and phaseid="+dto.objectid);
					ww.phaseid = dto.objectid;		
					ww.phaseOrStep=3;
				}else if(EntityUtils.isWBSObject(dto.objecttype)){
					ww.projectid =dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+dto.objectid);
					ww.phaseid = dto.objectid;	
				}else if(dto.objecttype==9){
					ww.projectid=0;
					ww.phaseid=dto.objectid;
				}else if(dto.objecttype==0||dto.objecttype==1||dto.objecttype==3||dto.objecttype==4){
					ww.projectType=dbm.executeQueryInt("select type from pj_baseinfo where projectid = "+dto.objectid);
					
				}
				list.add(ww);												
			}
		}
		return list;
	}

}

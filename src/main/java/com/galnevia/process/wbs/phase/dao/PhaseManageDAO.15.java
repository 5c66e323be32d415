package com.galnevia.process.wbs.phase.dao;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PhaseManageDAO {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}
	
	private String getStateName(PhaseVO vo) {
		String stateName = "";
		if (vo.phaseorstep != 0 && vo.phaseorstep != 1) {
			if (vo.phaseorstep == 3) {
				stateName = "未完成";
				if (vo.phasestatus == 1) {
					stateName = "完成";
				}
			} else if (vo.phaseorstep == 2) {
				stateName = "未提交";
				if (vo.phasestatus == 1) {
					stateName = "提交";
				}
			}
		} else {
			stateName = "未启动";
			if (vo.phasestatus == 1) {
				stateName = "启动";
			} else if (vo.phasestatus == 2) {
				stateName = "结束";
			}
		}
		return stateName;
	}
	
	private ArrayList getDeliverablesDoc(DBManager dbManager, String projectId, String phaseId, int fileKind) throws Exception {
		ArrayList list = new ArrayList(0);
		FileManageDAO fileManageDAO = new FileManageDAO();
		try {
			// project type comes back as "<typeA>_<typeB>"
			String[] typeParts = fileManageDAO.getProjectType(dbManager, projectId, "10", "1").split("_");
			String typeFirst = typeParts[0];
			String typeSecond = typeParts[1];
			String unused = "";
			String fileManagerPath;
			try {
				fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				throw e;
			}
			List objectFiles = fileManageDAO.getObjectfiles(dbManager, typeFirst, projectId, phaseId, typeSecond, fileManagerPath, fileKind, "");
			for (int idx = 0; idx < objectFiles.size(); idx++) {
				FIleInfoVO fileInfo = (FIleInfoVO) objectFiles.get(idx);
				HashMap map = new HashMap();
				map.put("indicator", "");
				map.put("phaseID", fileInfo.getFileinfoid());
				map.put("phaseName", fileInfo.getOriginalFileName());
				map.put("methodtemplateid", "0");
				map.put("filePath", fileInfo.getAllpath());
				map.put("phaseorstep", "5");
				map.put("parentID", phaseId);
				map.put("phaseStat", "");
				map.put("planDate", "");
				map.put("forecastDate", "");
				map.put("actualDate", "");
				map.put("fileSize", fileInfo.getFilesize());
				map.put("uploadTime", fileInfo.getUploadTime());
				map.put("uploadUserName", fileInfo.getUploadUserName());
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			log.error("getDeliverablesDoc() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw e;
		}
	}
	
	public void checkPhaseName(DBManager dbManager, String phaseId, String phaseName, String projectId, String parentPhaseId) throws Exception {
		StringBuffer sql = new StringBuffer();
		new ArrayList();
		new HashMap();
		try {
			String safePhaseName = phaseName == null ? null : phaseName.replace("'", "''");
			sql.append("select count(phasename) as cnt from pj_phase").append(" where projectid  = " + Long.parseLong(projectId.trim()))
				.append(" and parentPhaseID  = " + Long.parseLong(parentPhaseId.trim())).append(" and phaseID  <> " + Long.parseLong(phaseId.trim())).append(" and delflag = 0")
				.append(" and phaseName  = '" + safePhaseName + "'");
			if (dbManager.executeQueryInt(sql.toString()) > 0) {
				throw new Exception("相同节点下名称不能重复");
			}
			return;
		} catch (SQLException e) {
			log.error("checkPhaseName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("checkPhaseName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}
	}
	
	public String getPhaseStat(int phaseId, DBManager dbManager) throws Exception {
		String stat = "";
		StringBuffer sql = new StringBuffer();
		try {
			return dbManager.executeQueryString("select phasestatus from pj_phase where phaseid = " + phaseId);
		} catch (Exception e) {
			log.info("Erroe occur while getPhaseStat:sql String is:" + sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	public WorkitemForm getPhaseData(int entityId, int itemId, WorkitemForm form, Hashtable entityFieldTypes, DBManager dbManager)
			throws Exception {
		new ArrayList();
		try {
			List sections = form.getSections();
			for (int s = 0; s < sections.size(); s++) {
				List fields = ((WorkitemFormSection) sections.get(s)).getFieldList();
				for (int i = 0; i < fields.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(i);
					field.setValue("");
					field.setHidvalue("0");
				}
				ArrayList valueList = new ArrayList(0);
				ArrayList hidValueList = new ArrayList(0);
				StringBuffer sql = new StringBuffer();
				sql.append("select * from " + EntityUtils.getTableFieldName(entityId) + " where itemid = " + itemId);
				log.info("高层计划信息[sql]：" + sql.toString());
				Vector vector = dbManager.executeQueryVector3(sql.toString());
				for (int idx = 0; idx < vector.size(); idx++) {
					Hashtable info = (Hashtable) vector.get(idx);
					Enumeration keys = info.keys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement().toString();
						for (int i = 0; i < fields.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) fields.get(i);
							if (key.equals(field.getName().toUpperCase())) {
								EntityUtils.setEntityFieldValue(hidValueList, entityId, field, valueList,
										((WorkitemField) entityFieldTypes.get(field.getName())).getType(), info, key,
										dbManager);
							}
						}
					}
				}
			}
			return form;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	public String getRalationPropertyName(String relationId, DBManager dbManager) throws Exception {
		String propertyName = "";
		String sql = "select a.rpropname from entity_rel_entityrelation a where a.relationid=" + Long.parseLong(relationId.trim());
		try {
			String result = dbManager.executeQueryString(sql);
			if (result == null) {
				result = "";
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getRalationPropertyName() [message]:" + e);
			throw new Exception(e);
		}
	}
	
	public ArrayList getPhaseViewListDataForRelation(String strGridType,WorkitemView workitemView,int pageIndex,int pageSize, String orderField, String orderDirection,Hashtable entityFieldTypes,String strButton,String strTodayDate,DBManager dbManager,Hashtable RightsetCondtions)throws Exception {
		ArrayList list = new ArrayList();
		int entityid = workitemView.getEntityid();
		List fields = workitemView.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer curdate=new StringBuffer();
		List floatFields = new ArrayList(0);
		floatFields.add("planstartdate");
		floatFields.add("planenddate");
		floatFields.add("forecastdate");
		floatFields.add("forecastenddate");
		floatFields.add("actualstartdate");
		floatFields.add("acutalenddate");
		floatFields.add("modifydate");
		String today = DateUtil.convertDateToString(new Date());
		StringBuffer sqlc=new StringBuffer();
		sqlc.append("select phaseid,parentphaseid,phasename,contactid,phasetype,(select classname from workprocess where objectid="+workitemView.getEntityid()+" and classid=pj_phase.phasetype)phasetypename,")
			.append("sequencekey,completepercent,approvalstatus,description,")
			.append("remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,")
			.append("forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,")
			.append("firststartdate,firstenddate,previousstartdate,previousenddate,") 
			.append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,")
			.append("draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,")
			.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
			.append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,")
			.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
			.append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,")
			.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
			.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
			.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,")
			.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ")
			.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ")
			.append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid="+workitemView.getEntityid()+")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ")
			.append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,")
			.append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,")
			.append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,")
			.append(getUsers()+" ownername,")
			.append(getUserids()+" owner").append(" from pj_phase ") ;
			sqlc.append("where delflag=0 ");

		
		sql.append("select *"); 
		sql.append(" from ("+sqlc.toString()+") wi ");
		EntityFileSupporter entityFileSupporter= new EntityFileSupporter(entityid);
		sql.append(" left join ("+entityFileSupporter.entityExtraView()+") pjf on wi.phaseid = pjf.itemid");
		sql.append(" where 1=1 ").append(strTodayDate);
		
		sql.append(strButton);
		StringBuffer sqlCount = new StringBuffer();
		sqlCount.append(sql);
		
		makeSearchCondition(RightsetCondtions,sql);
		String direction = orderDirection == null ? "" : orderDirection.trim();
		if (!direction.equals("") && !direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
			direction = "";
		}
		if(!orderField.equals("") && isColumnName(orderField)){
			sql.append(" order by " + orderField +" "+direction);
			
		}else{
			sql.append(" order by sequencekey");
		}
		
		Vector vector = null;
		try {
			log.info("高层计划关系列表[sql]："+sql.toString());

			vector = dbManager.executeQueryVector4(sql.toString(), pageIndex, pageSize);
			for (int idx = 0; idx < vector.size(); idx++) {
				Hashtable info = (Hashtable) vector.get(idx);
				Enumeration keys = info.keys();
				List items = new ArrayList();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement().toString().toUpperCase();						
					for (int i=0;i<fields.size();i++) {
						WorkitemFormField field = (WorkitemFormField)fields.get(i);
						if(!field.getName().toUpperCase().equals("phaseid".toUpperCase())) {
							if (key.equals(field.getName().toUpperCase())) {
								WorkitemFormField field_new = new WorkitemFormField();
								field_new.setDisplayName(field.getDisplayName());
								field_new.setName(field.getName());
								WorkitemField wif=(WorkitemField)entityFieldTypes.get(field.getName());
								WorkitemFieldType type = wif.getType();
								boolean bFloat = false;
								if(type.getDatatype()==8 || floatFields.contains(field.getName())){
									bFloat = true;
								}
								if(!bFloat) {
									if("phasestatus".equalsIgnoreCase(key)){
										field_new.setValue(info.get("phasestatusname".toUpperCase()).toString());
									}else if("phasetype".equalsIgnoreCase(key)){
										field_new.setValue(info.get("phasetypename".toUpperCase()).toString());
									}else if("owner".equalsIgnoreCase(key)){
										field_new.setValue(info.get("ownername".toUpperCase()).toString());
									}else if("modifyperson".equalsIgnoreCase(key)){
										field_new.setValue(info.get("modifypersonname".toUpperCase()).toString());
									}else if("projectid".equalsIgnoreCase(key)){
										field_new.setValue(info.get("projectname".toUpperCase()).toString());
									}else if("planworkload".equalsIgnoreCase(key)){
										field_new.setValue(CommonUtilFunction.parseDouble(info.get("planworkload".toUpperCase()).toString())+"");
									}else if("completepercent".equalsIgnoreCase(key)){
										field_new.setValue((CommonUtilFunction.parseDouble(info.get("completepercent".toUpperCase()).toString())*100)+"%");
									}else if("planworkday".equalsIgnoreCase(key)){
										field_new.setValue(String.valueOf(getWorkDays(dbManager,info.get("PLANSTARTDATE").toString(),info.get("PLANENDDATE").toString(),info.get("PROJECTID").toString())));
									}else if("forecastworkday".equalsIgnoreCase(key)){
										field_new.setValue(String.valueOf(getWorkDays(dbManager,info.get("FORECASTDATE").toString(),info.get("FORECASTENDDATE").toString(),info.get("PROJECTID").toString())));
									}else if("actualworkday".equalsIgnoreCase(key)){
										field_new.setValue(String.valueOf(getWorkDays(dbManager,info.get("ACTUALSTARTDATE").toString(),info.get("ACUTALENDDATE").toString(),info.get("PROJECTID").toString())));
									}else{//非日期字段，非期望字段，则名称和显示字段key保持一致
										field_new.setValue(info.get(key).toString());
									}
								}else{//日期字段
									if(!info.get(key).toString().equals("")){
										field_new.setValue(DateUtil.convertStringToString2(info.get(key).toString()));
									}
								}
								
								field_new.setWidth(field.getWidth());
								if (wif.getSystype()==0) {
									EntityUtils.setEntityListFieldValue(type, field_new,dbManager, info, key, entityid, field_new);
								}
								items.add(field_new);
							}
						}
					}
					
					//添加非页面选择的部分字段
					if (key.equals("PHASEID")){
						WorkitemFormField field_new = new WorkitemFormField();
						field_new.setDisplayName("记录ID");
						field_new.setName("phaseid");
						field_new.setValue(info.get(key).toString());
						field_new.setWidth("80");
						items.add(field_new);
					}
					if (key.equalsIgnoreCase("methodtemplateid")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("methodtemplateid");
						field.setName("methodtemplateid");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("phaseorstep")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("phaseorstep");
						field.setName("phaseorstep");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("parentphaseid")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("parentphaseid");
						field.setName("parentphaseid");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("projectid")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("projectid2");
						field.setName("projectid2");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("projecttype")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("projecttype");
						field.setName("projecttype");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("FLAG")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("FLAG");
						field.setName("flag");
						String Iflag =info.get("scheduleIndicator".toUpperCase()).toString()+"-"+info.get("currentphase".toUpperCase()).toString();
						Iflag = "".equals(info.get("acutalenddate".toUpperCase()).toString()) ? Iflag+"-0" : Iflag+"-1";
						Iflag = Iflag+"-"+info.get("attachflag".toUpperCase()).toString();
						Iflag = Iflag+"-"+info.get("processFlag".toUpperCase()).toString();
						field.setValue(Iflag);
						field.setWidth("80");
						items.add(field);
					}
					
				}//end of while
				list.add(items);
			}
			
			StringBuffer sqlC = new StringBuffer();
			sqlC.append("select count(*) as rowTotal from (");
			sqlC.append(sqlCount.toString());
			sqlC.append(")");
			int rowCount = dbManager.executeQueryInt(sqlC.toString());
			setPageTotal(rowCount,pageSize);
			ParameterManager parameterManager=ParameterManager.getInstance();
		}catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}	
			return list;
	}
}

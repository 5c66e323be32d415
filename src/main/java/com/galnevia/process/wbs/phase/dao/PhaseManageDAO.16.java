package com.galnevia.process.wbs.phase.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p/>
 * Title:项目高层计划关系数据处理类
 * </p>
 */
public class PhaseManageDAO {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    /**
     * 说明：获取树形视图目录结构的数据
     */
    public ArrayList getPhaseViewListData4TreeView(String projectId, int classId, int pageIndex, int rowPerPage, String sort, String sortField, Hashtable flds, String filterStr, String filterStr1, DBManager dbmanager, HashMap<String,Object> parameter) throws Exception {
        ArrayList formList0 = new ArrayList();
        String treeViewID=parameter.get("treeViewID")==null?"":parameter.get("treeViewID").toString();
        TreeViewRunDAO treeViewRunDAO =  new TreeViewRunDAO(dbmanager);
        //存放要在查询结果中显示的字段
        List entityViewField = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(classId));
        StringBuffer sql = new StringBuffer();
        StringBuffer sql2 = new StringBuffer();
        
        List datefields = new ArrayList(0);
        datefields.add("planstartdate");
        datefields.add("planenddate");
        datefields.add("forecastdate");
        datefields.add("forecastenddate");
        datefields.add("actualstartdate");
        datefields.add("acutalenddate");
        datefields.add("modifydate");
    	String sysDateStr = DateUtil.convertDateToString(new Date());

        StringBuffer oracleBuffer = new StringBuffer();
        oracleBuffer.append("select phaseid,parentphaseid,phasename,contactid,phasetype,(select classname from workprocess where objectid="+classId+" and classid=pj_phase.phasetype)phasetypename,");
        oracleBuffer.append("sequencekey,completepercent,approvalstatus,description,");
        oracleBuffer.append("remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,");
        oracleBuffer.append("forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,"); 
        oracleBuffer.append("firststartdate,firstenddate,previousstartdate,previousenddate,");
        oracleBuffer.append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,");
        oracleBuffer.append("draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,");
        oracleBuffer.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,");
        oracleBuffer.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,");
        oracleBuffer.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,");
        oracleBuffer.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ");
        oracleBuffer.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ");
        oracleBuffer.append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid="+classId+")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ");
        oracleBuffer.append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,");
        oracleBuffer.append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,");
        //processflag为已启动流程的数量，0表示没有流程
        oracleBuffer.append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,");
        oracleBuffer.append(getUsers()+" ownername,").append(getUserids()+" owner");
        oracleBuffer.append(" from pj_phase ");
        oracleBuffer.append("where delflag=0 ");
        sql.append("select *");
        sql.append(" from ("+oracleBuffer.toString()+") wi ");
        EntityFileSupporter fsp = new EntityFileSupporter(classId);
        sql.append(" left join ("+fsp.entityExtraView()+") pjf on wi.phaseid = pjf.itemid");
        sql.append(" where 1=1 ").append(filterStr);
        sql.append(filterStr1);
        StringBuffer sql_rownum = new StringBuffer();// 保存排序前的语句，用于统计总页数
        sql_rownum.append(sql);

        sql.append(" order by phasename");
        Object formList = null;
        try {
            log.info("高层计划关系列表[sql]："+sql.toString());
            
        	Vector tempVec = dbmanager.executeQueryVector4(sql.toString(),pageIndex,rowPerPage);
            
        	for (Iterator iter = tempVec.iterator(); iter.hasNext();) {
                Hashtable htData = (Hashtable) iter.next();
                Enumeration eVar = htData.keys();
                List formList1 = new ArrayList();
                while (eVar.hasMoreElements()) {
                    String Key = eVar.nextElement().toString().toUpperCase();
                    for (int i=0;i<entityViewField.size();i++){
                        WorkitemFormField  objfield = (WorkitemFormField)entityViewField.get(i);
                        if(!objfield.getName().toUpperCase().equals("phaseid".toUpperCase())){
                            if(Key.equals(objfield.getName().toUpperCase())){
                                WorkitemFormField formfield = new WorkitemFormField();
                                formfield.setDisplayName(objfield.getDisplayName());//设置显示名
                                formfield.setName(objfield.getName());//样式名
                                //设置字段类型
                                WorkitemField workitemField = (WorkitemField)flds.get(objfield.getName());
                                WorkitemFieldType fieldtype=workitemField.getType();
                                if (fieldtype.getDatatype() != 8 && !datefields.contains(objfield.getName())) {//非日期类型
                                	//设置字段的值，String类型
                                    if("phasestatus".equalsIgnoreCase(Key)){//阶段状态
                                    	formfield.setValue(htData.get("PHASESTATUSNAME").toString());
                                    }else if("phasetype".equalsIgnoreCase(Key)){//阶段类型
                                    	formfield.setValue(htData.get("PHASETYPENAME").toString());
                                    }else if("owner".equalsIgnoreCase(Key)){//负责人名称
                                    	formfield.setValue(htData.get("OWNERNAME").toString());
                                    }else if("modifyperson".equalsIgnoreCase(Key)){//修改人名称
                                    	formfield.setValue(htData.get("MODIFYPERSONNAME").toString());
                                    }else if("projectid".equalsIgnoreCase(Key)){//所属项目名称
                                    	formfield.setValue(htData.get("PROJECTNAME").toString());
                                    }else if("planworkload".equalsIgnoreCase(Key)){//计划工作量
                                    	formfield.setValue(CommonUtilFunction.parseDouble(htData.get("PLANWORKLOAD").toString())+""); 
                                    }else if("completepercent".equalsIgnoreCase(Key)){//完成百分比
                                    	formfield.setValue(CommonUtilFunction.parseDouble(htData.get("COMPLETEPERCENT").toString())*100+"%");
                                    }else if("planworkday".equalsIgnoreCase(Key)){//计划工期
                                    	formfield.setValue(String.valueOf(this.getWorkDays(dbmanager, htData.get("PLANSTARTDATE").toString(), htData.get("PLANENDDATE").toString(), htData.get("PROJECTID").toString())));
                                    }else if("forecastworkday".equalsIgnoreCase(Key)){//预测工期
                                    	formfield.setValue(String.valueOf(this.getWorkDays(dbmanager, htData.get("FORECASTDATE").toString(), htData.get("FORECASTENDDATE").toString(), htData.get("PROJECTID").toString())));
                                    }else if("actualworkday".equalsIgnoreCase(Key)){//实际工期
                                    	formfield.setValue(String.valueOf(this.getWorkDays(dbmanager, htData.get("ACTUALSTARTDATE").toString(), htData.get("ACUTALENDDATE").toString(), htData.get("PROJECTID").toString())));
                                    }else if("phaseorstep".equalsIgnoreCase(Key)){//是否项目阶段
                                    	String phaseorstep = htData.get("phaseorstep".toUpperCase()).toString();
                                    	String retPhaseOrStep = "";
                                    	if("1".equals(phaseorstep))
                                    		retPhaseOrStep = "活动";
                                    	else if("2".equals(phaseorstep))
                                    		retPhaseOrStep = "交付物";
                                    	else if("3".equals(phaseorstep))
                                    		retPhaseOrStep = "里程碑";
                                    	else  //其他都认为是阶段
                                    		retPhaseOrStep = "阶段";
                                    	formfield.setValue(retPhaseOrStep);
                                    }else{
                                    	formfield.setValue(htData.get(Key).toString()); 
                                    }
                                } else {//日期类型
                                    if (!htData.get(Key).toString().equals("")) {
                                    	formfield.setValue(DateUtil.convertStringToString2(htData.get(Key).toString()));//修改日期格式
                                    }
                                }
                                formfield.setWidth(objfield.getWidth());
                                if (workitemField.getSystype() == 0) {
                                    EntityUtils.setEntityListFieldValue(fieldtype, formfield, dbmanager, htData, Key, classId, formfield);
                                }
                                formfield.setName(objfield.getDescription());
                                formList1.add(formfield);//最后放到列表中
                            }
                        }
                    }if (Key.equals("PHASEID")) {// 增加隐藏字段phaseid信息
                        WorkitemFormField formfield = new WorkitemFormField();
                        formfield.setDisplayName("记录ID");//设置显示名
                        formfield.setName("phaseid");//样式名
                        formfield.setValue(htData.get(Key).toString());//设置字段的值，String类型
                        formfield.setWidth("80");
                        formList1.add(formfield);//最后放到列表中
                    } if(Key.equalsIgnoreCase("methodtemplateid")) {
                    	WorkitemFormField  formfield = new WorkitemFormField();					
						formfield.setDisplayName("TV_milestoneortask");//设置显示名
						formfield.setName("TV_milestoneortask");//样式名
						formfield.setValue(htData.get("METHODTEMPLATEID").toString()+"(:)"+htData.get("PARENTPHASEID").toString());//设置字段的值，String类型
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    
                    if(Key.equalsIgnoreCase("phaseorstep")) {
                    	WorkitemFormField  formfield = new WorkitemFormField();					
                    	formfield.setDisplayName("phaseorstep");
                    	formfield.setName("phaseorstep");
						formfield.setValue(htData.get(Key).toString());//设置字段的值，String类型
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    if(Key.equalsIgnoreCase("projectid")) {//增加隐藏字段projectid信息
                    	WorkitemFormField  formfield = new WorkitemFormField();					
						formfield.setDisplayName("TV_projectID");//设置显示名
						formfield.setName("TV_projectID");//样式名
						formfield.setValue(htData.get(Key).toString());//设置字段的值，String类型
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    if(Key.equalsIgnoreCase("FLAG")) {//增加隐藏字段FLAG信息，数据格式为：偏离指标-当前阶段-是否已完成-附件数-流程数
                    	WorkitemFormField  formfield = new WorkitemFormField();					
						formfield.setDisplayName("FLAG");//设置显示名
						formfield.setName("flag");//样式名
						String flag = htData.get("scheduleIndicator".toUpperCase()).toString()+"-"+htData.get("currentphase".toUpperCase()).toString();//偏离指标-当前阶段
						if(!"".equals(htData.get("acutalenddate".toUpperCase()).toString())){
							flag += "-"+"1";
						}else{
							flag += "-"+"0";
						}
						flag += "-"+htData.get("attachflag".toUpperCase()).toString();
						flag += "-"+htData.get("processFlag".toUpperCase()).toString();
						formfield.setValue(flag);
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    
                }
                treeViewRunDAO.addTreeViewField(htData.get("PHASEID").toString(), formList1, classId, parameter);
                formList0.add(formList1);//最后放到列表中
            }
            /*计算总页数*/
            StringBuffer sbRowTotal = new StringBuffer();
            sbRowTotal.append("select count(*) as rowTotal from (");
            sbRowTotal.append(sql_rownum.toString());
            sbRowTotal.append(")");
            this.setPageTotal(dbmanager.executeQueryInt(sbRowTotal.toString()), rowPerPage);
            ParameterManager.getInstance();
            return formList0;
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
}

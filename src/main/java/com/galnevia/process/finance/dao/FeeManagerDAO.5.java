package com.galnevia.process.finance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/////////////////////////////////////////////////////////////////
// 服务层DAO
/////////////////////////////////////////////////////////////////
public class FeeManagerDAO{

	// 日志对象
	private ILogger log = LoggerManager.getInstance().create(FeeManagerDAO.class.getName());

	/** 数据库操作对象 */
	private DBManager dbm;


	/**
	 * 取得费用工作项表单数据: 把"fee"和"pjphase"字段展开为明细字段, 并按每一分区从库中填入字段值
	 */
	public WorkitemForm getWorkItemData2(int objtype, int itemid, WorkitemForm displayForm, Hashtable hField)throws Exception{
		List errorAttr = new ArrayList();
		try{
				WorkitemFormField displayField = null;
				List sectionList = null;
				List fields = displayForm.getSections();
				for (int n = 0 ; n < fields.size() ; n++ ) {
					sectionList = ((WorkitemFormSection)fields.get(n)).getFieldList();
					for (int m = 0 ; m < sectionList.size() ; m++ ) {
						displayField = (WorkitemFormField) sectionList.get(m);
						if(displayField.getName().equals("fee")){
							sectionList.remove(m);
							WorkitemFormField fieldTemp = new WorkitemFormField();
							fieldTemp.setName("costtype");
							fieldTemp.setDisplayName("类别");
							fieldTemp.setInputtype(2);
							fieldTemp.setDspcol(1);
							
							WorkitemFormField fieldTemp2 = new WorkitemFormField();
							fieldTemp2.setName("count");
							fieldTemp2.setDisplayName("数量");
							fieldTemp2.setInputtype(2);
							fieldTemp2.setDspcol(1);
							
							WorkitemFormField fieldTemp3 = new WorkitemFormField();
							fieldTemp3.setName("price");
							fieldTemp3.setDisplayName("单价");
							fieldTemp3.setInputtype(2);
							fieldTemp3.setDspcol(1);

							WorkitemFormField fieldTemp4 = new WorkitemFormField();
							fieldTemp4.setName("money");
							fieldTemp4.setDisplayName("金额");
							fieldTemp4.setInputtype(2);
							fieldTemp4.setDspcol(1);
							
							WorkitemFormField fieldTemp5 = new WorkitemFormField();
							fieldTemp5.setName("resourcestype");
							fieldTemp5.setDisplayName("资源类型");
							fieldTemp5.setInputtype(2);
							fieldTemp5.setDspcol(1);
							
							WorkitemFormField fieldTemp6 = new WorkitemFormField();
							fieldTemp6.setName("costsubject");
							fieldTemp6.setDisplayName("成本科目");
							fieldTemp6.setInputtype(2);
							fieldTemp6.setDspcol(1);
							
							WorkitemFormField fieldTemp7 = new WorkitemFormField();
							fieldTemp7.setName("occurdate");
							fieldTemp7.setDisplayName("发生时间");
							fieldTemp7.setInputtype(2);
							fieldTemp7.setDspcol(1);
							
							
							sectionList.add(m, fieldTemp7);
							sectionList.add(m+1, fieldTemp);
							sectionList.add(m+2, fieldTemp5);
							sectionList.add(m+3, fieldTemp6);							
							sectionList.add(m+4, fieldTemp2);
							sectionList.add(m+5, fieldTemp3);	
							sectionList.add(m+6, fieldTemp4);							
						} else if(displayField.getName().equals("pjphase")){
							int inputtypeNumber=((WorkitemFormField)sectionList.get(m)).getInputtype();
							sectionList.remove(m);
							WorkitemFormField fieldTemp = new WorkitemFormField();
							fieldTemp.setName("stageid");
							fieldTemp.setDisplayName("归属阶段");
							fieldTemp.setInputtype(1);
							fieldTemp.setDspcol(1);
							
							WorkitemFormField fieldTemp2 = new WorkitemFormField();
							fieldTemp2.setName("projectid");
							fieldTemp2.setDisplayName("归属项目");
							fieldTemp2.setInputtype(inputtypeNumber);
							fieldTemp2.setDspcol(1);
							
							sectionList.add(m, fieldTemp2);
							sectionList.add(m+1, fieldTemp);
						}
					}
					
					for (int i = 0 ; i < sectionList.size() ; i++ ) {
						displayField = (WorkitemFormField) sectionList.get(i);
						displayField.setValue("");
						displayField.setHidvalue("0");
					}
				
					List errorfield = new ArrayList();
					
					errorfield.add("owner");
					errorfield.add("assignto");
					errorfield.add("closer");
					errorfield.add("opener");
					errorfield.add("projectid");
					errorfield.add("departmentid");
					errorfield.add("phaseid");
					errorfield.add("namerole");
					errorfield.add("creator");
					errorfield.add("modifyperson");
					
					List dateList = new ArrayList();
					dateList.add("opendate"); 
					dateList.add("closedate");
					dateList.add("reqstartdate");
					dateList.add("reqfinishdate");
					dateList.add("planstartdate");
					dateList.add("planfinishdate");
					dateList.add("actualstartdate");
					dateList.add("actualfinishdate");
					dateList.add("createdate");
					dateList.add("modifydate");
					dateList.add("occurdate");
					
					Vector res = null;
					//获取主表中数据
					StringBuffer sql = new StringBuffer();
					sql.append(" SELECT a.ID, a.entityid, a.code,");
					sql.append("a.NAME, a.description,");
					sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
					sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
					sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
					sql.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
					sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
					sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
					sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
					sql.append("  (SELECT resourcetypeid FROM CFG_RESOURCETYPE cr where a.resourcestype=cr.resourcetypeid) as resourcestype, ");
					sql.append("  (SELECT financetypeid FROM  cfg_financeaccountpara cf where cf.financetypeid=a.costsubject ) as costsubject, ");  
					sql.append("  (SELECT phaseid FROM PJ_PHASE pjph where pjph.phaseid = a.stageid  and pjph.PHASEORSTEP = 0 AND pjph.DELFLAG = 0) as stageid, ");			
					sql.append(" a.delflag,a.costtype,a.money,a.price,a.count,a.occurdate,");		
					sql.append("b.*"); 
					sql.append(" FROM " + this.getSysTableName(dbm, objtype) + " a,"
					+ this.getSysTableName(dbm, objtype) + "_field b");
					sql.append(" WHERE delflag = 0 and a.id = '" + itemid + "' AND a.ID = b.itemid");
					
					
					log.info("工作项信息[sql]："+sql.toString());

					res = dbm.executeQueryVector3(sql.toString());
					Hashtable hh = null;

					//从库中获取值
					for(int j=0;j<res.size();j++){
						hh = (Hashtable)res.get(j);	
						Enumeration firtKey = hh.keys();

						while (firtKey.hasMoreElements()) {
							String field = firtKey.nextElement().toString();
							for (int y = 0 ; y < sectionList.size() ; y++ ) {
								displayField = (WorkitemFormField) sectionList.get(y);
								if(displayField.getName().equals("accessories")){					
								} else if(displayField.getName().equals("remark")){
									displayField.setValue(getWorkItemRemark(objtype, itemid));
								} 							
								else {
									if(field.equals(displayField.getName().toUpperCase())){			
										WorkitemFieldType type= ((WorkitemField)hField.get(displayField.getName())).getType();
										if(displayField.getName().equals("stageid")){
											type.setDatatype(11);
										}
										EntityUtils.setEntityFieldValue(dateList, objtype, displayField, errorfield, type, hh, field, dbm);
									}
									
								}
							}
						}
					}
				}
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}catch(Exception ee){
			ee.printStackTrace();
			log.fatal(ee.getMessage());
			throw  ee;
		}
		return displayForm;		
	}
	
	/** 根据ID取得工作项信息
	 * @param objtype 对象类型
	 * @param itemid 工作项ID
	 * @exception Exception 异常
	 * @return WorkItemInfoVO 工作项信息 */
	public WorkItemInfoVO getWorkItemInfo(int objtype, int itemid)throws Exception{
		WorkItemInfoVO wi = new WorkItemInfoVO();
		try{
			StringBuffer sssss = new StringBuffer();
			sssss.append("SELECT a.ID, a.entityid, a.code,");
			sssss.append("a.NAME, a.description, ");
			sssss.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sssss.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sssss.append("a.owner,");
			sssss.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
			sssss.append("a.assignto,");
			sssss.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
			sssss.append("a.assigndate, ");
			sssss.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
			sssss.append("a.createdate,"); 
			sssss.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
			sssss.append("a.modifydate, ");
			sssss.append("a.opener,");
			sssss.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
			sssss.append("a.opendate, ");
			sssss.append("a.closer,");
			sssss.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
			sssss.append("a.closedate,");
			sssss.append("a.pri,");
			sssss.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
			sssss.append("a.projectid,");
			sssss.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
			sssss.append("a.departmentid,");
			sssss.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
			sssss.append("a.reqstartdate, a.reqfinishdate,");
			sssss.append("a.reqworktime, a.planstartdate,");
			sssss.append("a.planfinishdate, a.planworktime,");
			sssss.append("a.completepercent, a.actualstartdate,");
			sssss.append("a.actualfinishdate, a.actualworktime,");
			
			//增加风险标示的变量
			if(String.valueOf(objtype).equals(WorkitemConfiguration.OBJTYPE_RISK)){
				sssss.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
			}
			sssss.append("a.delflag,");
			sssss.append("b.*"); 
			sssss.append(" FROM " + this.getSysTableName(dbm, objtype) + " a,"
					+ this.getSysTableName(dbm, objtype) + "_field b");
			sssss.append(" WHERE delflag = 0 and a.id = '" + itemid + "' AND a.ID = b.itemid");
			
		
			
			log.info("工作项信息[sql]："+sssss.toString());
			
			Vector res = dbm.executeQueryVector3(sssss.toString());
			Iterator it = res.iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				wi.setData(ht);

				//设置备注中REMARK
				ht.put("REMARK",this.getWorkItemRemark(objtype, itemid));
			}		
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}
		return wi;
	}



	/** 根据ID取得工作项信息
	 * @param objtype 对象类型
	 * @param itemid 工作项ID
	 * @exception Exception 异常
	 * @return WorkItemInfoVO 工作项信息 */
	public WorkItemInfoVO getWorkItemInfo2(int objtype, int itemid)throws Exception{
		WorkItemInfoVO wi = new WorkItemInfoVO();
		try{
			StringBuffer sssss = new StringBuffer();
			sssss.append(" SELECT a.ID, a.entityid, a.code,");
			sssss.append("a.NAME, a.description,");
			sssss.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
			sssss.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
			sssss.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
			sssss.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
			sssss.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sssss.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sssss.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sssss.append(" a.delflag,");
			sssss.append("b.*"); 
			sssss.append(" FROM " + this.getSysTableName(dbm, objtype) + " a,"
					+ this.getSysTableName(dbm, objtype) + "_field b");
			sssss.append(" WHERE delflag = 0 and a.id = '" + itemid + "' AND a.ID = b.itemid");
			
			log.info("工作项信息[sql]："+sssss.toString());
			
			Vector res = dbm.executeQueryVector3(sssss.toString());
			Iterator it = res.iterator();
			if(it.hasNext()){
				Hashtable ht = (Hashtable)it.next();
				wi.setData(ht);
				//设置备注REMARK
				ht.put("REMARK",this.getWorkItemRemark(objtype, itemid));
			}		
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}
		return wi;
	}


	public WorkItemInfoVO getWorkItemInfo3(int objtype, int itemid)throws Exception{
		WorkItemInfoVO wi = new WorkItemInfoVO();
		try {
			StringBuffer sssss = new StringBuffer();
			sssss.append(" SELECT tsID id, "+objtype+" entityid, tscode code,tsname NAME, '' description,");
			sssss.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "+objtype+") as objtype,");
			sssss.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="+objtype+") as objstat,");
			sssss.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
			sssss.append(" (select username from org_userinfo o2 where o2.userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
			sssss.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
			sssss.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
			sssss.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
			sssss.append(" a.delflag");
			sssss.append(" FROM ts_baseinfo a");
			sssss.append(" WHERE delflag = 0 and a.tsid = '" + itemid + "'");
			log.info("任务单信息[sql]："+sssss.toString());
			
			Vector res = dbm.executeQueryVector3(sssss.toString());
			Iterator it = res.iterator();
			if(it.hasNext()){
				wi.setData((Hashtable)it.next());
			}		
		}catch(SQLException e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw  e;
		}
		return wi;
	}


	
	/**
	 * 删除工作项
	 * @param typeid 表类型
	 * @param ids 工作项ID
	 * @throws Exception
	 */
	public void delWorkItem(String typeid, List ids)throws Exception{
		List sql = new ArrayList();
		try{
			for(int i = 0; i < ids.size(); i++){
				//工作项id
				String id = ids.get(i).toString();
				//删除工作项附件
				this.delItemFile(Integer.parseInt(typeid), Integer.parseInt(id));
				//删除文件
				//delete file
				sql.add("delete " + this.getSysTableName(dbm ,Integer.parseInt(typeid)) + "_fileinfo" + " where itemid = " + id);
				//删除工作项目历史记录
				//delete workitem_record
				sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + "_rec"  +  " where itemid = " + id);
				//删除工作项表扩展属性字段
				sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + "_field" + " where itemid = " + id);
				//删除工作项
				sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + " where id = " + id);
				//删除工作项状态用户信息
				sql.add("delete workitem_stat_user where objectid = " + typeid + " and workitemid = " + id);
				
				//类型为8时, 还需删除访问记录
				if(this.getEtype(dbm, Integer.parseInt(typeid)) == 8){
					sql.add("delete " + this.getSysTableName(dbm,Integer.parseInt(typeid)) + "_access" + " where id = " + id);	
				}
			}
			dbm.executeBatch(sql);
		}catch(Exception e){
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		
	}


}

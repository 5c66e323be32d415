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

/**
 * 预算管理数据访问
 */

public class BudgetManagerDAO
{

	// 日志记录
	private ILogger log = LoggerManager.getInstance().create(BudgetManagerDAO.class.getName());

	private DBManager dbm = null;


    /**
     * 获得工作项数据库表字段对象
     * 
     * @param objType
     *            工作项所属对象
     * @param itemId
     *            工作项ID
     * @return 工作项数据库表字段对象
     * @throws Exception
     * @设计思路 根据工作项所属对象类型和工作项ID,工作对象表+"_field"做条件,查询获得工作项数据库表字段对象
     */
	public WorkItemInfoVO getWorkItemInfo(int objType, int itemId) throws Exception
    {
		WorkItemInfoVO workItemInfoVO = new WorkItemInfoVO();
        StringBuffer sql = new StringBuffer();
        try
        {
            sql.append("SELECT a.ID, a.entityid, a.code,");
            sql.append("a.NAME, a.description, ");
            sql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            sql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            sql.append("a.owner,");
            sql.append("(select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,");
            sql.append("a.assignto,");
            sql.append("(select username from org_userinfo o2 where o2.userid = a.assignto) as assignto_name,");
            sql.append("a.assigndate, ");
            sql.append("(select username from org_userinfo o3 where o3.userid = a.creator) as creator,");
            sql.append("a.createdate,");
            sql.append("(select username from org_userinfo o4 where o4.userid = a.modifyperson) as modifyperson,");
            sql.append("a.modifydate, ");
            sql.append("a.opener,");
            sql.append("(select username from org_userinfo o5 where o5.userid = a.opener) as opener_name,");
            sql.append("a.opendate, ");
            sql.append("a.closer,");
            sql.append("(select username from org_userinfo o6 where o6.userid = a.closer) as closer_name,");
            sql.append("a.closedate,");
            sql.append("a.pri,");
            sql.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
            sql.append("a.projectid,");
            sql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
            sql.append("a.departmentid,");
            sql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
            sql.append("a.reqstartdate, a.reqfinishdate,");
            sql.append("a.reqworktime, a.planstartdate,");
            sql.append("a.planfinishdate, a.planworktime,");
            sql.append("a.completepercent, a.actualstartdate,");
            sql.append("a.actualfinishdate, a.actualworktime,");
            if(String.valueOf(objType).equals(WorkitemConfiguration.OBJTYPE_RISK)){ //风险多了几个字段
	            sql.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
            }
            sql.append("a.delflag,b.*");
            sql.append(" FROM " + getSysTableName(dbm, objType) + " a," + getSysTableName(dbm, objType) + "_field b");
            sql.append(" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");

            log.info("工作项信息[sql]：" + sql.toString());
            Vector workitemInfoVector = dbm.executeQueryVector3(sql.toString());
            // 只取第一条记录
            Iterator iter = workitemInfoVector.iterator();
            if (iter.hasNext()){
            	Hashtable htItem = (Hashtable)iter.next();
            	workItemInfoVO.setData(htItem);
            	htItem.put("REMARK", getWorkItemRemark(objType, itemId));
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workItemInfoVO;
    }

	public WorkitemForm getWorkItemData2(int objType, int itemId, WorkitemForm workitemForm,
			Hashtable workitemFields) throws Exception {
		ArrayList arRtnInfo = new ArrayList();
		try {
			String strKey="";
			
			List sectionList = workitemForm.getSections();
			for(int j = 0; j < sectionList.size(); j++) {		//section循环开始
				WorkitemFormSection workitemFormSection = (WorkitemFormSection)sectionList.get(j);
				List fieldList = workitemFormSection.getFieldList();
				for(int i = 0; i < fieldList.size(); i++) {		//循环字段
					WorkitemFormField workitemFormField =  (WorkitemFormField)fieldList.get(i);
					if(workitemFormField.getName().equals("budget"))
					{
						// 预算字段拆分为多个明细字段
						fieldList.remove(i);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("occurdate");
						workitemFormField.setDisplayName("发生时间");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add(i, workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("costtype");
						workitemFormField.setDisplayName("类别");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+1), workitemFormField);
						
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("resourcestype");
						workitemFormField.setDisplayName("资源类型");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+2), workitemFormField);
						
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("costsubject");
						workitemFormField.setDisplayName("成本科目");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+3), workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("count");
						workitemFormField.setDisplayName("数量");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+4), workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("price");
						workitemFormField.setDisplayName("单价");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+5), workitemFormField);
						workitemFormField = new WorkitemFormField();
						workitemFormField.setName("money");
						workitemFormField.setDisplayName("金额");
						workitemFormField.setInputtype(2);
						workitemFormField.setDspcol(1);
						fieldList.add((i+6), workitemFormField);
					}
					else if(workitemFormField.getName().equals("pjphase"))
					{
						// 项目阶段字段拆分为归属项目和归属阶段
						int inputtype = ((WorkitemFormField)fieldList.get(i)).getInputtype();
						fieldList.remove(i);
						WorkitemFormField stageField = new WorkitemFormField();
						stageField.setName("stageid");
						stageField.setDisplayName("归属阶段");
						stageField.setInputtype(1);
						stageField.setDspcol(1);
						WorkitemFormField projectField = new WorkitemFormField();
						projectField.setName("projectid");
						projectField.setDisplayName("归属项目");
						projectField.setInputtype(inputtype);
						projectField.setDspcol(1);
						fieldList.add(i, projectField);
						fieldList.add((i+1), stageField);
					}
				}
				for(int i = 0; i < fieldList.size(); i++) {		//循环字段
					WorkitemFormField workitemFormField =  (WorkitemFormField)fieldList.get(i);
					workitemFormField.setValue("");
					workitemFormField.setHidvalue("0");
				}
				ArrayList userList = new ArrayList(0);
				userList.add("owner");
				userList.add("assignto");
				userList.add("closer");
				userList.add("opener");
				userList.add("projectid");
				userList.add("departmentid");
				userList.add("phaseid");
				userList.add("namerole");
				userList.add("creator");
				userList.add("modifyperson");
				List dateList = new ArrayList(0);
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

	            StringBuffer sb = new StringBuffer();
	            sb.append(" SELECT a.ID, a.entityid, a.code,");
	            sb.append("a.NAME, a.description,");
	            sb.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
	            sb.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
	            sb.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
	            sb.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
	            sb.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
	            sb.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
	            sb.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
	            sb.append("  (SELECT resourcetypeid FROM CFG_RESOURCETYPE cr where a.resourcestype=cr.resourcetypeid) as resourcestype, ");
	            sb.append("  (SELECT financetypeid FROM  cfg_financeaccountpara cf where cf.financetypeid=a.costsubject ) as costsubject, ");
	            sb.append("  (SELECT phaseid FROM PJ_PHASE pjph where pjph.phaseid = a.stageid  and pjph.PHASEORSTEP = 0 AND pjph.DELFLAG = 0) as stageid, ");
	            sb.append(" a.delflag,a.costtype,a.money,a.price,a.count,a.occurdate,b.*");
	            sb.append(" FROM " + getSysTableName(dbm, objType) + " a," + getSysTableName(dbm, objType) + "_field b");
	            sb.append(" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");

	            log.info("工作项信息[sql]：" + sb.toString());
	            Vector workitemInfoVec = dbm.executeQueryVector3(sb.toString());

	            for(java.util.Iterator iter = workitemInfoVec.iterator();iter.hasNext();) {	//类循环
	            	Hashtable bdinfo = (Hashtable)iter.next();
					for (Enumeration enumera = bdinfo.keys(); enumera.hasMoreElements();) {
						strKey = enumera.nextElement().toString();

						for(int i = 0; i < fieldList.size(); i++) {		//循环字段
							WorkitemFormField workitemFormField =  (WorkitemFormField)fieldList.get(i);
	                	    if ((!workitemFormField.getName().equals("accessories")))
	                	    {
	                	    	if (workitemFormField.getName().equals("remark")){
	                        		workitemFormField.setValue(getWorkItemRemark(objType, itemId));
	                        	}
	                	    	else{
		                	    	if ((strKey.equals(workitemFormField.getName().toUpperCase()))) {
		                	    		WorkitemField workitemField =  (WorkitemField)workitemFields.get(workitemFormField.getName());
		                	    		WorkitemFieldType workitemFieldType = workitemField.getType();
		                	    		if (workitemFormField.getName().equals("stageid")){
		                	    			workitemFieldType.setDatatype(11);
		                	    		}
		        						EntityUtils.setEntityFieldValue(dateList, objType,workitemFormField, userList, 
		        								 workitemFieldType, bdinfo, strKey,dbm);
		                	    	}
		                	    }
	                    	}
	                	}
					}
	            }
			}
			return workitemForm;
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

    public WorkItemInfoVO getWorkItemInfo2(int objType, int itemId) throws Exception
    {
        WorkItemInfoVO workItemInfoVO = new WorkItemInfoVO();
        StringBuffer sql = new StringBuffer();
        try
        {
            sql.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
            sql.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            sql.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
            sql.append(" (select username from org_userinfo o2 where o2.userid = a.creator) as creator_name,a.creator,a.createdate,");
            sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
            sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
            sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
            sql.append(" a.delflag,b.*");
            sql.append(" FROM " + getSysTableName(dbm, objType) + " a," + getSysTableName(dbm, objType) + "_field b");
            sql.append(" WHERE delflag = 0 and a.id = '" + itemId + "' AND a.ID = b.itemid");
            log.info("工作项信息[sql]：" + sql.toString());
            Vector workitemInfoVector = dbm.executeQueryVector3(sql.toString());
            // 只取第一条记录
            Iterator iter = workitemInfoVector.iterator();
            if (iter.hasNext()){
            	Hashtable htItem = (Hashtable)iter.next();
            	workItemInfoVO.setData(htItem);
            	htItem.put("REMARK", getWorkItemRemark(objType, itemId));
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workItemInfoVO;
    }

    public WorkItemInfoVO getWorkItemInfo3(int objType, int itemId) throws Exception
    {
        WorkItemInfoVO workItemInfoVO = new WorkItemInfoVO();
        StringBuffer sql = new StringBuffer();
        try
        {
            sql.append(" SELECT tsID id, "+ objType + " entityid, tscode code,tsname NAME, '' description,");
            sql.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = "+ objType + ") as objtype,");
            sql.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid="+ objType + ") as objstat,");
            sql.append(" (select username from org_userinfo o1 where o1.userid = a.owner) as owner_name,a.owner,");
            sql.append(" (select username from org_userinfo o2 where o2.userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
            sql.append(" (select username from org_userinfo o3 where o3.userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
            sql.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
            sql.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
            sql.append(" a.delflag");
            sql.append(" FROM ts_baseinfo a");
            sql.append(" WHERE delflag = 0 and a.tsid = '" + itemId + "'");
            log.info("任务单信息[sql]：" + sql.toString());
            Vector workitemInfoVector = dbm.executeQueryVector3(sql.toString());
            // 得到工作项信息的VO
            Iterator iter = workitemInfoVector.iterator();
            if (iter.hasNext())
                workItemInfoVO.setData((Hashtable)iter.next());
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return workItemInfoVO;
    }


	/**
     * 删除工作项
     * 
     * @param objType
     *            工作项所属对象
     * @param itemId
     *            工作项ID列表
     * @throws Exception
     */
    public void delWorkItem(String objType, List itemId) throws Exception
    {

    	List lstBatchSql = new ArrayList();
        try
        {
            for (int i = 0; i < itemId.size(); i++)
            {
            	String stritemId = itemId.get(i).toString();
                // 删除工作项附件文件
            	delItemFile(Integer.parseInt(objType), Integer.parseInt(stritemId));
                // 删除附件信息
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_fileinfo where itemid = " + stritemId);
                // 删除备注
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_rec where itemid = " + stritemId);
                // 删除工作项table_field
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_field where itemid = " + stritemId);
                // 删除工作项
            	lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + " where id = " + stritemId);
                        

                // 删除工作项收件人里的关联
            	lstBatchSql.add("delete workitem_stat_user where objectid = " + objType + " and workitemid = " + stritemId);
            	// etype 为 8 时同时删除 _access 表中的记录
            	if (getEtype(dbm, Integer.parseInt(objType)) == 8)
            	{
            		lstBatchSql.add("delete " + getSysTableName(dbm, Integer.parseInt(objType)) + "_access" + " where id = " + stritemId);
            	}
            }
            dbm.executeBatch(lstBatchSql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

}

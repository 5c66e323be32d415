/*
 * Reads phase tree configuration and phase rows through the injected DBManager and turns them into
 * flat field lists that a tree grid can show, plus helpers for phase access rows.
 * getPhaseTreeViewDateJson takes rows that were already queried. For each row it maps PHASEORSTEP
 * to an entity ID with getPhaseEntityID and loads that entity's configured columns with
 * getEntityViewField. It fills each column from either the row itself or a per-phase extra query,
 * then adds the tree keys _id, _parent, _is_leaf, isread and iconCls. isShowPhaseTreeView checks
 * configured fields by test-selecting them, and getphasetreeOwner replaces a phase's access rows
 * by a delete followed by inserts.
 */
package com.galnevia.process.system.newplan.dao;

import com.galnevia.web.action.phase.GetPhaseTreeDataAction;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.plan.vo.PhaseFieldVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.treeView.vo.TreeViewEntityField;
import com.galnevia.process.treeView.vo.TreeViewShowColumn;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class PhaseTreeViewDAO {
	/**
	 * One logger shared by every instance; failures are logged here and then either swallowed or
	 * rethrown, depending on the method.
	 */
	private static ILogger log = LoggerManager.getInstance().create(PhaseTreeViewDAO.class.getName());
	
	/**
	 * Every query in the class goes through this connection helper; the class never creates or
	 * closes it.
	 */
	private DBManager dbm = null;
	
	public PhaseTreeViewDAO(DBManager dbm) {
		this.dbm = dbm;
	}
	
    //获取workitemtreview的显示列
	/**
	 * @Title: getShowColumns 
	 * @Description: 获取workitemtreview的显示列
	 * @return LinkedList<TreeViewShowColumn>
	 */
	public LinkedList<TreeViewShowColumn> getShowColumns() {
		// Stays empty when the query fails, because the exception is logged and not thrown, so
		// callers cannot tell an error from an empty configuration.
		LinkedList<TreeViewShowColumn> showColumns = new LinkedList<TreeViewShowColumn>();
		
		try {
			// Only 'workitemview' rows are read, and the ORDER BY makes the list order follow
			// SEQUENCEKEY.
			String sql = "SELECT * FROM PHASE_SHOWFIELD where viewtype='workitemview' ORDER BY SEQUENCEKEY";
			Vector<Hashtable> vector = dbm.executeQueryVector3(sql);
			
			for (int i = 0; i < vector.size(); i++)
				showColumns.add(getShowColumn(vector.get(i)));
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
		}
		
		return showColumns;
	}
	
	/**
	 * @Title: getShowColumn 
	 * @Description: 把数据库取出来的数据封装入vo 
	 * @param h
	 * @return
	 * @throws Exception TreeViewShowColumn
	 */
	private TreeViewShowColumn getShowColumn(Hashtable h) throws Exception {
		// A column missing from the row makes get return null and toString throw; getShowColumns
		// catches that and stops adding columns.
		TreeViewShowColumn showColumn = new TreeViewShowColumn();
		
		showColumn.setId(Long.parseLong(h.get("ID").toString()));
		showColumn.setDisplayName(h.get("NAME").toString());
		showColumn.setFieldType(Integer.parseInt(h.get("FIELDTYPE").toString()));
		showColumn.setFieldTypeStr(getFieldTypeStr(showColumn.getFieldType()));
		showColumn.setSequenceKey(h.get("SEQUENCEKEY").toString());
		// The column key is "a" plus the sequence key, e.g. "3" gives "a3"; getWorkitemField
		// builds the same key, so row values line up with these columns.
		showColumn.setFieldName("a" + showColumn.getSequenceKey());
		showColumn.setWidth(Integer.parseInt(h.get("WIDTH").toString()));
		
		return showColumn;
	}
	
	private String getFieldTypeStr(int fieldType) throws Exception {
		
		String fieldTypeStr = "";
		// Only field type 4 becomes "int"; every other value, including unknown ones, becomes
		// "string".
		if(fieldType == 4) {
			fieldTypeStr = "int";
		} else {
			fieldTypeStr = "string";
		}
		
		return fieldTypeStr;
	}
	
	//取得自定义字段配置信息
	/**
	 * @Title: getEntityFields 
	 * @Description: 取得自定义字段配置信息 
	 * @param fieldID
	 * @return
	 * @throws Exception HashMap<Integer,TreeViewEntityField>
	 */
	public HashMap<Integer, TreeViewEntityField> getEntityFields(long fieldID) throws Exception {
		// Keyed by entity ID, so when two rows share an entity ID the later row replaces the
		// earlier one.
		HashMap<Integer, TreeViewEntityField> entityFieldMap = new HashMap<Integer, TreeViewEntityField>();
		TreeViewEntityField entityField = new TreeViewEntityField();
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.ID,A.FIELDID,A.ENTITYID,");
		sql.append("A.FIELDNAME,B.DISPLAYNAME,C.DATATYPE ");
		sql.append("FROM TREEVIEW_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
		sql.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
		sql.append("LEFT JOIN FIELD_TYPE C ");
		sql.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
		// fieldID is a long, so it is appended as a plain number.
		sql.append("WHERE A.FIELDID=");
		sql.append(fieldID);
		
		Vector<Hashtable> vector = dbm.executeQueryVector3(sql.toString());
		for (int i = 0; i < vector.size(); i++) {
			entityField = getEntityField(vector.get(i));
			entityFieldMap.put(entityField.getEntityID(), entityField);
		}
		
		return entityFieldMap;
	}
	
	private TreeViewEntityField getEntityField(Hashtable h) throws Exception {
		TreeViewEntityField entityField = new TreeViewEntityField();

		entityField.setDisplayName(h.get("DISPLAYNAME").toString());
		entityField.setEntityFieldId(Long.parseLong(h.get("ID").toString()));
		entityField.setEntityID(Integer.parseInt(h.get("ENTITYID").toString()));
		entityField.setFieldName(h.get("FIELDNAME").toString());
		// An empty DATATYPE is read as 0, e.g. "" becomes "0" and then 0, while "8" becomes 8.
		entityField.setFieldType(Integer.parseInt(h.get("DATATYPE").toString().equals("")?"0":h.get("DATATYPE").toString()));
		
		return entityField;
	}
	
	/**
	 * v holds phase rows with PHASEID, PARENTPHASEID, PHASEORSTEP, PROJECTID and name/date
	 * columns. A null projectType selects the global tree. The result map has the single key
	 * "resList": one field list per row, in input order. Any failure aborts the whole call as a
	 * RuntimeException.
	 */
	public HashMap getPhaseTreeViewDateJson(Vector v,String defaltstartdate,String projectType,List otherUserProjectIds,int canread,int canwrite){
		WorkitemConfiguration conf = new WorkitemConfiguration();
		com.galnevia.process.wbs.phase.dao.PhaseManageDAO phaseManageDao=new com.galnevia.process.wbs.phase.dao.PhaseManageDAO();

		
		HashMap parentIds=new HashMap();//记录所有的父节点ID
		HashMap resmap=new HashMap();//返回结果
		
		// Parent IDs are only collected for the global tree. In project mode parentIds stays
		// empty, so _is_leaf below is "true" for every row.
		if (projectType==null) {//全局树
			for (int i = 0; i < v.size(); i++) {
	            Hashtable h = (Hashtable) v.get(i);
	            parentIds.put(h.get("PARENTPHASEID").toString(),h.get("PARENTPHASEID").toString());
			}
		}
		
		// Fields with these names are formatted as dates even when their configured data type is
		// not 8.
		ArrayList dateFields = new ArrayList();
		dateFields.add("planstartdate");
		dateFields.add("planenddate");
		dateFields.add("forecastdate");
		dateFields.add("forecastenddate");
		dateFields.add("actualstartdate");
		dateFields.add("acutalenddate");
		dateFields.add("modifydate");
		
		ArrayList<List<WorkitemFormField>> resList=new ArrayList<List<WorkitemFormField>>();
		try {
			for (int i = 0; i < v.size(); i++) {
				List<WorkitemFormField> rowMap=new ArrayList<WorkitemFormField>();
	            Hashtable h = (Hashtable) v.get(i);
	            // A non-numeric PHASEORSTEP throws here and, through the outer catch, fails every
	            // row.
	            int phaseorstep=Integer.parseInt(h.get("PHASEORSTEP").toString());
	            int entityID = getPhaseEntityID(phaseorstep);
	            		
	            String phaseID = h.get("PHASEID").toString();
	            String projectID = h.get("PROJECTID").toString();
				EntityFileSupporter extraentity = new EntityFileSupporter(entityID);
				// Runs one extra query per row; phaseField supplies the values of fields whose
				// sysType is 0, and the "ACCESSORIES" value.
				String Sql = "select * from " + EntityUtils.getTableFieldName(entityID) + " wi left join (" + extraentity.entityExtraView() + ") pjf on wi.itemid = pjf.itemid "
				+ " where wi.itemid = " + phaseID;
				Hashtable phaseField = dbm.executeQueryHashtable(Sql);
				
	            String pphasID=h.get("PARENTPHASEID").toString();
	            // Global tree: parent "0" becomes "1", otherwise the parent ID is kept. Project
	            // tree: both branches give projectID. A parent of "-1" is later replaced by "null"
	            // for _parent.
	            String tempid="";
	            if(projectType==null){
	            	if("0".equals(pphasID)){
		            	tempid="1";//父节点为1
		            }else{
		            	tempid=String.valueOf(pphasID);
		            }	
	            }else{
	            	if("-1".equals(pphasID)){
		            	tempid=projectID;//根节点父节点为项目ID
		            }else{
		            	tempid=projectID;
		            }	
	            }
	            int treelevel=0;
	            // The column name keeps the table's spelling; non-empty values are passed through
	            // interceptDate before display and before the flag check.
	            String actualdate=h.get("ACUTALENDDATE").toString();
	            if(!"".equals(actualdate)){
	            	actualdate=new DateUtil().interceptDate(actualdate);
	            }
	            
	            String forecasdate=h.get("FORECASTDATE").toString();
	            if(!"".equals(forecasdate)){
	            	forecasdate=new DateUtil().interceptDate(forecasdate);
	            }
	            
				int viewEntityID = entityID;
				// Entities 151 to 155 all share the view configuration of 151, while the workitem
				// type lookup below still uses the row's own entity ID.
				if(entityID == 151 || entityID == 152 || entityID == 153 || entityID == 154 || entityID ==155){
					viewEntityID = 151;
				}
				
	            ArrayList entityViewField = getEntityViewField(viewEntityID);
	            Hashtable g_WorkitemField = conf.getWorkitem(entityID).getField();
	            
			    int flagPara = 0;//flag中[3]字段：有实际结束日期时为1
			    if(!actualdate.equals("")) flagPara=1;
			    // flagPara is 1 only when an actual end date exists, and it is forced back to 0
			    // for entities 151 to 155.
			    if(entityID == 151 || entityID == 152 || entityID == 153 || entityID == 154 || entityID ==155) flagPara=0;
	            WorkitemFormField flag = new WorkitemFormField();
	            flag.setDisplayName("flag");
	            flag.setName("flag");
	            // Placeholders are replaced in order. For example, SCHEDULEINDICATOR "1",
	            // CURRENTPHASE "0", flagPara 1, ATTACHFLAG "0" and PROCESSFLAG "2" give
	            // "1-0-1-0-2".
	            flag.setValue("[1]-[2]-[3]-[4]-[5]".replace("[1]", h.get("SCHEDULEINDICATOR").toString())
	            		.replace("[2]", h.get("CURRENTPHASE").toString())
	            		.replace("[3]",String.valueOf(flagPara))
	            		.replace("[4]",h.get("ATTACHFLAG").toString())
	            		.replace("[5]",h.get("PROCESSFLAG").toString()));
	            flag.setWidth("80");
	            rowMap.add(flag);
	            
	            WorkitemFormField forecastDate = new WorkitemFormField();
	            forecastDate.setDisplayName("forecastDate");
	            forecastDate.setName("forecastDate");
	            //预计开始时间
	            forecastDate.setValue(forecasdate);
	            forecastDate.setWidth("80");
	            rowMap.add(forecastDate);
	            
	            WorkitemFormField phaseID2 = new WorkitemFormField();
	            phaseID2.setDisplayName("phaseID");
	            phaseID2.setName("phaseID");
	            phaseID2.setValue(phaseID);
	            phaseID2.setWidth("80");
	            rowMap.add(phaseID2);
	            
	            WorkitemFormField phaseName = new WorkitemFormField();
	            phaseName.setDisplayName("phaseName");
	            phaseName.setName("phaseName");
	            phaseName.setValue(h.get("PHASENAME").toString());
	            phaseName.setWidth("100");
	            rowMap.add(phaseName);
	            
	            WorkitemFormField ownerUserID = new WorkitemFormField();
	            ownerUserID.setDisplayName("ownerUserID");
	            ownerUserID.setName("ownerUserID");
	            ownerUserID.setValue(h.get("OWNER").toString());
	            ownerUserID.setWidth("80");
	            rowMap.add(ownerUserID);
	            //把默认开始日期传给前台
	            WorkitemFormField defaltstartdate2 = new WorkitemFormField();
	            defaltstartdate2.setDisplayName("defaltstartdate");
	            defaltstartdate2.setName("defaltstartdate");
	            defaltstartdate2.setValue(defaltstartdate);
	            defaltstartdate2.setWidth("80");
	            rowMap.add(defaltstartdate2);
	            //项目ID
	            WorkitemFormField projectID2 = new WorkitemFormField();
	            projectID2.setDisplayName("projectID");
	            projectID2.setName("projectID");
	            projectID2.setValue(projectID);
	            projectID2.setWidth("80");
	            rowMap.add(projectID2);
	           //项目类型
	            WorkitemFormField projectType2 = new WorkitemFormField();
	            projectType2.setDisplayName("projectType");
	            projectType2.setName("projectType");
	            projectType2.setValue(projectType);
	            projectType2.setWidth("80");
	            rowMap.add(projectType2);
	            
	            WorkitemFormField phaseorstep2 = new WorkitemFormField();
	            phaseorstep2.setDisplayName("phaseorstep");
	            phaseorstep2.setName("phaseorstep");
	            phaseorstep2.setValue(h.get("PHASEORSTEP").toString());
	            phaseorstep2.setWidth("80");
	            rowMap.add(phaseorstep2);
	            
	            WorkitemFormField methodtemplateid = new WorkitemFormField();
	            methodtemplateid.setDisplayName("methodtemplateid");
	            methodtemplateid.setName("methodtemplateid");
	            methodtemplateid.setValue(h.get("METHODTEMPLATEID").toString());
	            methodtemplateid.setWidth("80");
	            rowMap.add(methodtemplateid);
	            
	            WorkitemFormField sequencekey = new WorkitemFormField();
	            sequencekey.setDisplayName("sequencekey");
	            sequencekey.setName("sequencekey");
	            sequencekey.setValue(h.get("SEQUENCEKEY").toString());
	            sequencekey.setWidth("80");
	            rowMap.add(sequencekey);
	            
	            // Each configured column adds one entry, keyed by its tree-view name, after the
	            // fixed fields above and before _id.
	            for (PhaseFieldVO phaseField1 : (ArrayList<PhaseFieldVO>) entityViewField) {
	            	WorkitemFormField wkFmField = null;
	            	String displayName = phaseField1.getName();
	            	
	            	WorkitemFieldType fieldType = null;
	            	try {
						// A field missing from the workitem configuration makes get return null,
						// and the cast call throws NullPointerException, so that column is skipped
						// for this row.
						fieldType = ((WorkitemField)g_WorkitemField.get(displayName)).getType();
					} catch (NullPointerException e) {
						continue;
					}
					// For entities 151 to 155, the lookup key is translated to the phase column
					// name by filedName, while wkFmField keeps the configured name.
					if(entityID == 151 || entityID == 152 || entityID ==153 || entityID ==154 || entityID ==155) displayName = filedName(phaseField1.getName());
					
					wkFmField = new WorkitemFormField();
	            	wkFmField.setDisplayName(phaseField1.getDisplayName());
	            	wkFmField.setName(phaseField1.getName());
	            	wkFmField.setWidth("80");
	            	// 数据类型8为日期
	            	if(fieldType.getDatatype()!= 8 && !dateFields.contains(phaseField1.getName()) ){
	            		if("phasestatus".equalsIgnoreCase(displayName)){
		            		wkFmField.setValue(h.get("phasestatusname".toUpperCase()).toString());
		            	} else if("phasetype".equalsIgnoreCase(displayName)){
		            		wkFmField.setValue(h.get("phasetypename".toUpperCase()).toString());
		            	} else if("owner".equalsIgnoreCase(displayName)){
		            		String ownerName = h.get("ownername".toUpperCase()).toString();
		            		if(ownerName.equals("")) {
		            			// An empty owner name is shown as a non-breaking space, so the
		            			// cell is not blank.
		            			ownerName = "&nbsp;";
		            		}
		            		wkFmField.setValue(ownerName);
		            	} else if("accessories".equalsIgnoreCase(displayName)){
		            		wkFmField.setValue(phaseField.get("accessories".toUpperCase()).toString());
		            	} else if("modifyperson".equalsIgnoreCase(displayName)){
		            		wkFmField.setValue(h.get("modifypersonname".toUpperCase()).toString());
		            	} else if("projectid".equalsIgnoreCase(displayName)){
		            		wkFmField.setValue(h.get("projectname".toUpperCase()).toString());
		            	} else if("planworkload".equalsIgnoreCase(displayName)){
		            		wkFmField.setValue(CommonUtilFunction.parseDouble(h.get("planworkload".toUpperCase()).toString())+"");
		            	} else if("completepercent".equalsIgnoreCase(displayName)){
		            		// Stored as a fraction and shown as a percentage, e.g. 0.25 becomes
		            		// "25.0%".
		            		wkFmField.setValue(CommonUtilFunction.parseDouble(h.get("completepercent".toUpperCase()).toString())*100.0+"%");	
		            	} else if("planworkday".equalsIgnoreCase(displayName)){
		            		if(entityID == 151 || entityID == 152 || entityID ==153 || entityID ==154 || entityID ==155){
		            			wkFmField.setValue(h.get("PLANWORKDAY").toString());
		            		} else {
			            		String planstartdate = h.get("PLANSTARTDATE").toString();
			            		String planenddate = h.get("PLANENDDATE").toString();
			            		// Non-151–155 entities compute workdays from the plan dates via
			            		// PhaseManageDAO, using the project's ID; the 151–155 entities
			            		// read a stored value.
			            		wkFmField.setValue(String.valueOf(phaseManageDao.getWorkDays(dbm, planstartdate, planenddate, String.valueOf(projectID))));
		            		}
		            	} else if("forecastworkday".equalsIgnoreCase(displayName)){
		            		if(entityID == 151 || entityID == 152 || entityID ==153 || entityID ==154 || entityID ==155)
		            			wkFmField.setValue(h.get("FORECASTWORKDAY").toString());
		            		else {
		            			String forecastenddate = h.get("FORECASTENDDATE").toString();
			            		// The start date is the already trimmed forecasdate, while the end
			            		// date is the raw column value.
			            		wkFmField.setValue(String.valueOf(phaseManageDao.getWorkDays(dbm, forecasdate, forecastenddate, String.valueOf(projectID))));
		            		}
		            	} else if("actualworkday".equalsIgnoreCase(displayName)){
		            		if(entityID == 151 || entityID == 152 || entityID ==153 || entityID ==154 || entityID ==155)
		            			wkFmField.setValue(h.get("ACTUALWORKDAY").toString());
		            		else {
			            		String actualstartdate = h.get("ACTUALSTARTDATE").toString();
			            		String acutalenddate = h.get("ACUTALENDDATE").toString();
			            		wkFmField.setValue(String.valueOf(phaseManageDao.getWorkDays(dbm, actualstartdate, acutalenddate, String.valueOf(projectID))));
		            		}
		            	} else if("phaseorstep".equalsIgnoreCase(displayName)){
		            		// Maps 1, 2 and 3 and 151 to 155 to their own labels; every other
		            		// value, including 0, gets the fallback label.
		            		if(phaseorstep == 1){
		            			wkFmField.setValue("活动");
		            		} else if(phaseorstep == 2){
		            			wkFmField.setValue("交付物");
		            		} else if(phaseorstep == 3){
		            			wkFmField.setValue("里程碑");
		            		} else if(phaseorstep == 151 || phaseorstep == 152 || phaseorstep ==153 || phaseorstep ==154 || phaseorstep ==155) {
		            			wkFmField.setValue("高层计划工作项");
		            		} else {
		            			wkFmField.setValue("阶段");
		            		}
		            	} else {
		            		try {
		            			// sysType 0 reads from the extra per-phase query, other values
		            			// from the main row; a missing column makes toString throw and the
		            			// value becomes "".
		            			if(phaseField1.getSysType() == 0) {
		            				wkFmField.setValue(phaseField.get(displayName.toUpperCase()).toString());
		            			} else {
		            				wkFmField.setValue(h.get(displayName.toUpperCase()).toString());
		            			}
		            		} catch (Exception e) {
		            			wkFmField.setValue("");
		            		}
		            		
		            	}
	            	} else {
	            		try {
	            			if(phaseField1.getSysType() == 0) {
	            				// Empty dates are left unset rather than converted; non-empty ones
	            				// are reformatted by convertStringToString2.
	            				if(!phaseField.get(displayName.toUpperCase()).toString().equals("")){
		            				wkFmField.setValue(DateUtil.convertStringToString2(phaseField.get(displayName.toUpperCase()).toString()));
		            			}
	            			} else {
	            				if(!h.get(displayName.toUpperCase()).toString().equals("")){
		            				wkFmField.setValue(DateUtil.convertStringToString2(h.get(displayName.toUpperCase()).toString()));
		            			}
	            			}
	            			
	            		} catch (Exception e) {
	            			wkFmField.setValue("");
	            		}
	            	}
	            	// sysType 0 fields may have their value rewritten by
	            	// EntityUtils.setEntityListFieldValue using the per-phase row; if that throws,
	            	// the value is cleared.
	            	if(phaseField1.getSysType() == 0){
		            	try {
		            		EntityUtils.setEntityListFieldValue(fieldType, wkFmField, dbm, phaseField, displayName.toUpperCase(), entityID, wkFmField);
		            	} catch (Exception e) {
		            		wkFmField.setValue("");
		            	}
		            }
	            	
	            	// The value is copied under the "a"+SEQUENCEKEY name, so it matches the column
	            	// keys from getShowColumns.
	            	WorkitemFormField TreeViewFormField = new WorkitemFormField();
	            	TreeViewFormField.setDisplayName(phaseField1.getTreeViewName());
	            	TreeViewFormField.setName(phaseField1.getTreeViewName());
	            	TreeViewFormField.setValue(wkFmField.getValue());
	            	TreeViewFormField.setWidth("80");
	            	rowMap.add(TreeViewFormField);
	            }
	            
	            WorkitemFormField _id = new WorkitemFormField();
	            _id.setDisplayName("_id");
				_id.setName("_id");
				_id.setValue(phaseID);
				_id.setWidth("80");
				rowMap.add(_id);
				
	            WorkitemFormField _parent = new WorkitemFormField();
	            _parent.setDisplayName("_parent");
				_parent.setName("_parent");
				// "-1" marks a root, whose parent is sent as the string "null" rather than tempid.
				if ("-1".equals(pphasID)) {
					_parent.setValue("null");//-1表示阶段树的根节点，其父节点为null
				}else
					//设置父节点
					_parent.setValue(tempid);
				_parent.setWidth("80");
				rowMap.add(_parent);
				
				//设置是否叶子节点
				WorkitemFormField _is_leaf = new WorkitemFormField();//是否叶子节点
	            _is_leaf.setDisplayName("是否叶子节点");
	            _is_leaf.setName("_is_leaf");
	            if (parentIds.get(phaseID)==null) {//是叶子节点
	            	_is_leaf.setValue("true");
				}else{
					_is_leaf.setValue("false");
				}
	            _is_leaf.setWidth("80");
	            rowMap.add(_is_leaf);
	            
	            //是否只读标志
	            WorkitemFormField isread = new WorkitemFormField();
	            isread.setDisplayName("只读标志");
	            isread.setName("isread");
				// canread 0 gives "0". Otherwise, for a phase in otherUserProjectIds, canwrite 2
				// gives "2" and other values give "0". For a phase not in the list, canwrite 2
				// gives "0" and other values give "1". For example, canread 1, canwrite 1 and an
				// unlisted phase give "1".
				if (canread==0) {//0有整个项目的修改权限
					isread.setValue("0");
				}else{
					// phaseID is a String here, so the list matches only when it holds String IDs.
					if(otherUserProjectIds.contains(phaseID)){
						if(canwrite==2){
							isread.setValue("2");
						}else{
							isread.setValue("0");
						}
					}else{//不在修改权限列表的
						if(canwrite==2){
							isread.setValue("0");
						}else{
							isread.setValue("1");
						}
					}
				}
	            isread.setWidth("80");
	            rowMap.add(isread);
					            
	            /* 图标*/
	    		WorkitemFormField imagePath = new WorkitemFormField();
	    		imagePath.setName("iconCls");
	    		// The icon class comes from the same entity mapping as entityID above, so unknown
	    		// PHASEORSTEP values get the entity-21 icon.
	    		imagePath.setValue(getEntityIconClass(getPhaseEntityID(phaseorstep)));
	    		rowMap.add(imagePath);
				
	            resList.add(rowMap);
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	        log.error(e.getMessage());
	        throw new RuntimeException(e);
	    }
	    resmap.put("resList", resList);
	    return resmap;
	}
	
	private String getEntityIconClass(int entityID) throws Exception {

		String iconPath = "";
		
		// Returns "" for any ID not listed and not accepted by the two EntityUtils checks; 151 to
		// 155 give "icon_plan" plus the ID, e.g. "icon_plan152".
		if(entityID == 0) {
			iconPath = "projectGroup_icon";
		} else if(entityID == 1) {
			iconPath = "project_icon";
		} else if(entityID == 6) {
			iconPath = "department_icon";
		} else if(entityID == 7) {
			iconPath = "user_icon";
		} else if(entityID == 9) {
			iconPath = "contract_icon";
		} else if(entityID == 21) {
			iconPath = "phase_icon";
		} else if(entityID == 22) {
			iconPath = "object_icon";
		} else if(entityID == 23) {
			iconPath = "milestone_icon1";
		} else if(entityID == 24) {
			iconPath = "gcjh_icon";
		} else if(entityID == 41) {
			iconPath = "document_icon";
		} else if(entityID == 45) {
			iconPath = "budget_icon";
		} else if(entityID == 46) {
			iconPath = "fee_icon";
		} else if(entityID == 91) {
			iconPath = "error_icon";
		} else if(entityID == 92) {
			iconPath = "risk_icon";
		} else if(entityID == 151||entityID == 152||entityID ==153||entityID ==154||entityID ==155) {
			iconPath = "icon_plan"+entityID;
		} else if(EntityUtils.isWorkitemObject(entityID) || EntityUtils.isSimpleObject(entityID)) {
			iconPath = "workitem_icon_" + entityID;
		}
		
		return iconPath;
	}

	private int getPhaseEntityID(int phaseorstep){
		// 0 gives 21, 1 gives 24, 2 gives 22, 3 gives 23, and 151 to 155 keep their value; any
		// other input, e.g. 4, falls back to 21.
		int entityID=21;
		  switch(phaseorstep)
		   {
		      case 0 : { 
		    	  entityID=21;
		    	  break;
		      } 
		      case 1 : { 
		    	  entityID=24;
			      break;
		      } 
		      case 2 : { 
		    	  entityID=22;
		    	  break;
		      } 
		      case 3 : { 
		    	  entityID=23;
		    	  break;
		      } 
		      case 151 : { 
		    	  entityID=151;
		    	  break;
		      } case 152 : { 
		    	  entityID=152;
		    	  break;
		      } case 153 : { 
		    	  entityID=153;
		    	  break;
		      } case 154 : { 
		    	  entityID=154;
		    	  break;
		      } case 155 : { 
		    	  entityID=155;
		    	  break;
		      }
		   }
		return entityID;
	}
	
	/**
	 * Translates field names used by entities 151 to 155 into phase column names. For example,
	 * "reqstartdate" becomes "planstartdate" but "planstartdate" becomes "forecastdate". Unmatched
	 * names are returned unchanged.
	 */
	private String filedName(String flag){
		String name = "";
		if("id".equals(flag)) {
			name = "phaseid";
		} else if("objstat".equals(flag)){
			name = "phasestatus";
		} else if("parentworkitemid".equals(flag)){
			name = "parentphaseid";
		} else if("name".equals(flag)){
			name = "phasename";
		} else if("objtype".equals(flag)){
			name = "phasetype";
		} else if("reqstartdate".equals(flag)){
			name = "planstartdate";
		} else if("reqfinishdate".equals(flag)){
			name = "planenddate";
		} else if("planstartdate".equals(flag)){
			name = "forecastdate";
		} else if("planfinishdate".equals(flag)){
			name = "forecastenddate";
		} else if("actualfinishdate".equals(flag)){
			name = "acutalenddate";
		} else if("actualstartdate".equals(flag)){
			name = "actualstartdate";
		} else if("actualworktime".equals(flag)){
			name = "actualWorkload";
		} else if("completepercent".equals(flag)){
			name = "planincomepercent";
		} else {
			name = flag;
		}
		return name;
	}
	
	/**
	 * Joins each configured field to its type, its show-field row via FIELDID, and its SYSTYPE,
	 * limited to 'workitemview' fields of one entity.
	 */
	private ArrayList<PhaseFieldVO> getEntityViewField(int entityID) throws Exception {

		ArrayList<PhaseFieldVO> viewFields = new ArrayList<PhaseFieldVO>();
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.ID,A.FIELDID,A.ENTITYID,A.FIELDNAME,");
		sql.append("B.DISPLAYNAME,C.DATATYPE,D.SEQUENCEKEY,D.NAME,E.SYSTYPE ");
		sql.append("FROM PHASE_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
		sql.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
		sql.append("LEFT JOIN FIELD_TYPE C ");
		sql.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
		sql.append("LEFT JOIN PHASE_SHOWFIELD D ");
		sql.append("ON A.FIELDID=D.ID ");
		sql.append("LEFT JOIN FIELD_INFO E ");
		sql.append("ON A.ENTITYID=E.ENTITYID AND A.FIELDNAME=E.NAME ");
		sql.append("WHERE a.viewtype='workitemview' AND A.ENTITYID=");
		sql.append(entityID);
		
		Vector<Hashtable> vector = dbm.executeQueryVector3(sql.toString());
		
		for (int i = 0; i < vector.size(); i++)
			viewFields.add(getWorkitemField(vector.get(i)));
		
		return viewFields;
	}
	
	private PhaseFieldVO getWorkitemField(Hashtable h) throws Exception {
		PhaseFieldVO viewField = new PhaseFieldVO();
		
		viewField.setEntityID(Integer.parseInt(h.get("ENTITYID").toString()));
		// The display name is taken from the show-field NAME column, not from
		// FIELD_INFO.DISPLAYNAME.
		viewField.setDisplayName(h.get("NAME").toString());
		viewField.setName(h.get("FIELDNAME").toString());
		viewField.setTreeViewName("a" + h.get("SEQUENCEKEY").toString());
		// A missing DATATYPE becomes 0, but SYSTYPE must be numeric or parseInt throws and
		// getEntityViewField fails.
		viewField.setDataType(h.get("DATATYPE")==null?0:Integer.parseInt(h.get("DATATYPE").toString()));
		viewField.setSysType(Integer.parseInt(h.get("SYSTYPE").toString()));
		return viewField;
	}
	
	/**
	 * Builds comma-separated object literals, one per project root, each followed directly by that
	 * project's phase entries from getPhaseListCat4MyTree. str is appended to this SQL as an extra
	 * condition and passed on unchanged. Errors are logged and rethrown.
	 */
	public String getUserProjectPhase(int userID, String str) throws Exception {
		com.galnevia.process.wbs.phase.dao.PhaseManageDAO phaseManageDao=new com.galnevia.process.wbs.phase.dao.PhaseManageDAO();

		StringBuffer userProjects = new StringBuffer();
		// Keeps only projects the user has phase access to, whose DELFLAG is 0 and whose current
		// status flag is not 2; DISTINCT stops a project with many accessible phases from
		// repeating.
		String sql = "SELECT DISTINCT C.PROJECTID,C.PROJECTNAME,C.TYPE "
				+ "FROM PJ_PHASE_ACCESS A  LEFT JOIN PJ_PHASE ON A.ID = PJ_PHASE.PHASEID "
				+ " LEFT JOIN PJ_BASEINFO C ON PJ_PHASE.PROJECTID = C.PROJECTID " + " WHERE A.USERID = " + userID
				+ " AND C.PROJECTID IS NOT NULL " 
				+ "AND C.DELFLAG = 0" 
				+ " AND (SELECT FLAG FROM WORKPROCESS_STAT WHERE STATID = C.CURRENTSTATUS AND OBJECTID in(0, 1)) <> 2 "
				+ str;

		try {
			
			Vector<Hashtable> vector = dbm.executeQueryVector3(sql);
			
			for(int i = 0 ; i < vector.size() ; i++) {

				Hashtable h = vector.get(i);
				String phaseID = h.get("PROJECTID").toString();
				String phaseName = h.get("PROJECTNAME").toString();
				String projectType = h.get("TYPE").toString();
				
				// A project root carries phaseorstep '4', an unquoted projectType, and a _parent
				// that concatenates as null.
				userProjects.append("{'flag':'0-0-0-0-0','phaseID':'"+phaseID+"','phaseName':'"+GetPhaseTreeDataAction.toJsString(phaseName)+"','phaseorstep':'4','methodtemplateid':'0','projectType':" + projectType + ",'_id':" + phaseID + ",'_parent':" + null + ",'_is_leaf':false,'sequencekey':''}");
				userProjects.append(phaseManageDao.getPhaseListCat4MyTree(dbm, Long.valueOf(phaseID), null, projectType, userID, str));
				
				// The comma is added only between projects, so the result has no trailing
				// separator.
				if(i < vector.size()-1)
					userProjects.append(",");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}

		return userProjects.toString();
	}
	
	public boolean isOwner(int userID, String id) {
		boolean isOwner = false;
		
		try {
			// toNumber throws on a non-numeric id; that failure is caught below and reported as
			// false.
			String tempStr = "SELECT COUNT(USERID) FROM PJ_PHASE_ACCESS WHERE ID = " + toNumber(id) + " AND USERID = " + userID;
			int count = dbm.executeQueryInt(tempStr);
			// Any count of one or more access rows for this phase and user means ownership.
			if(count <= 0)
				isOwner = false;
			else
				isOwner = true;
		} catch (Exception e) {
			log.error(e.getMessage());
			isOwner = false;
		}
		return isOwner;
	}
	
	/**
	 * @Title: isShowPhaseTreeView 
	 * @Description: 检查阶段及以下内容配置的字段在各自的表中是否存在，返回第一个出错的实体ID，全部存在时返回0 
	 * @return int
	 */
	public int isShowPhaseTreeView() {
		int result = 0;
		// These four entities are checked in order, and the first whose configured fields fail a
		// test select is returned.
		int[] entityIDs = {21, 22, 23, 24};
		
		try {
			for(int i=0; i<entityIDs.length; i++) {
				// Only fields whose FIELD_INFO SYSTYPE is 0 are checked.
				String sql = "SELECT fieldName FROM PHASE_ENTITYFIELD A LEFT JOIN FIELD_INFO B ON A.FIELDNAME = B.NAME " +
						"WHERE B.SYSTYPE = 0 AND A.ENTITYID = " + entityIDs[i];
				Vector<Hashtable> vector = dbm.executeQueryVector3(sql);
				// isError returns 0 on success, so a positive value ends the loop early with that
				// entity ID.
				result = isError(getFieldSQL(vector), entityIDs[i]);
				if(result > 0)
					return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * @Title: getFieldSQL 
	 * @Description: 拼接查询语句的字段 
	 * @param v
	 * @return
	 * @throws Exception String
	 */
	private String getFieldSQL(Vector v) throws Exception {
		String sql = "";
		// Joins the FIELDNAME values with commas, e.g. rows "A" and "B" give "A,B"; no rows give
		// "".
		for(int i=0; i<v.size(); i++) {
			Hashtable h = (Hashtable)v.get(i);
			sql += h.get("FIELDNAME").toString();
			if(i < (v.size() - 1))
				sql += ",";
		}
		
		return sql;
	}
	
	/**
	 * @Title: isError 
	 * @Description: 判断字段是否存在，若查询失败则返回实体ID，否则返回0 
	 * @param fieldName
	 * @param entityID
	 * @return
	 * @throws Exception int
	 */
	private int isError(String fieldName, int entityID) throws Exception{
		int result = 0;
		// An empty field list skips the query and counts as no error.
		if(fieldName.length() > 0) {
			String sqlStr = "SELECT " + fieldName + " FROM " + EntityUtils.getTableFieldName(entityID);
			try {
				dbm.executeQueryVector3(sqlStr);
				
			} catch (Exception e) {
				// Any query failure is taken to mean a missing column, and the entity ID is
				// returned instead of the exception.
				result = entityID;
				return result;
			}
		}
		return result;
	}
	
	private void addphasetreeaccessdata(long phaseID, String userOwners, String obtainuserID) throws Exception {
		
		// The current time is used as the modify date of the new access row.
		Date dt = Calendar.getInstance().getTime();
		StringBuffer sql1 = new StringBuffer();
		// Role 1 and access type 2 are fixed; both user IDs pass through toNumber before being
		// inserted.
		sql1.append("insert into pj_phase_access(roleid,accesstype,modifyperson,modifydate,id,userid) values (1, 2," + toNumber(obtainuserID) + "," + DateUtil.convertDate(DateUtil2.toString(dt, true)) + "," + phaseID + "," + toNumber(userOwners) + ")");
		dbm.insert(sql1.toString());
	}
	
	private static String toNumber(String value) {
		// Trims and then parses, e.g. " 12 " gives "12"; empty or non-numeric input throws
		// NumberFormatException.
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	public void getphasetreeOwner(String IDstr,long phaseID,String obtainuserID) throws Exception{
		// All access rows for the phase are deleted first, so an empty IDstr leaves the phase with
		// none.
		dbm.delete("delete from  pj_phase_access where  id="+phaseID);
		if(IDstr.length()>0){
			// Split on commas only, so an ID like " 2" is trimmed by toNumber. A bad ID throws and
			// stops the loop after earlier inserts, and duplicate IDs insert duplicate rows.
			String[] tempids=IDstr.split(",");
			for (int i = 0; i < tempids.length; i++) {
				addphasetreeaccessdata(phaseID,tempids[i],obtainuserID);
			}
		} 
	}
	
}

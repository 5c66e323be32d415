/*
 * Reads workflow form values from per-flow tables named "wf" plus the flow number, and adds small
 * date, count and servlet-output helpers. Each reader builds SQL from its arguments and runs it
 * through the given DBManager. Ids pass through toNumber and field names through quote. When
 * several rows match, the last row read decides the result. Rows with f_id -1 hold instance-level
 * values that getWorkFlowGlobal falls back on.
 */
package com.galnevia.bpm.form.vo;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

public class WFFormUtils {
	
	private static ILogger log = LoggerManager.getInstance().create(WFFormUtils.class.getName());
	
    public static final String WFS_FORMINFO = "wfs_formInfo";
    public static final String WFS_DEFREMARK = "wfs_defremark";
    public static final String WFS_DEFANNOTATE = "wfs_defAnnotate";
    public static final String WFS_MODEL = "cfg_wfs_model";
    public static final String WFS_FORM_NODE = "cfg_form_node";
    public static final String WFS_FORM_NODE_FIELD = "cfg_form_nodefield";
    public static final String WFS_FORM_TOOL = "cfg_wfs_formTool";
    public static final String WFS_FORM_FILED_EVENT = "cfg_form_fieldevent";
    public static final String WFProductor_SYS_PROCESS = "SYS_PROCESS";
	public static final String WFProductor_SYS_AGREE = "SYS_AGREE";
	public static final String WFProductor_SYS_REFUSE = "SYS_REFUSE";
	public static final String WFProductor_SYS_PASS = "SYS_PASS";
	public static final String WFProductor_SYS_PASSLESS = "SYS_PASSLESS";
	public static final String WFProductor_SYS_PASSCOND  = "SYS_PASSCOND";
	
	/**
	 * On ParseException the stack trace is printed and null is returned, so callers must handle
	 * null.
	 */
	public static Date getTime() {
		try {
			return DateUtil.getToday().getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * strCond follows a single space and must carry its own keyword: "where f_flowid=3" gives
	 * "select count(*) from wf3 where f_flowid=3". Any failure is logged and yields 0, the same as
	 * an empty table.
	 */
	public static int getRowCountOfTable(DBManager dbMgr, String strTable, String strCond){
		int result = 0;
		try{
			result = dbMgr.executeQueryInt("select count(*) from "+strTable+" "+strCond);
		}catch (Exception e){
			log.info("getRowCountOfTable Erroe on ,error message  is:"+e);
		}
		return result;
	}

    /**
     * The writer is closed afterwards, so nothing more can be written to resp.
     */
    public static void Write2Page(String strContext,HttpServletResponse resp) throws IOException {
		PrintWriter out = resp.getWriter();
		out.write(strContext);
		out.close();
    }
    /**
     * Flow number 12 gives table wf12.
     */
    public static String getTabelName(String which) {
	return "wf" + which;
    }
    
    /**
     * Returns the column from the step rows of one flow instance and step instance, looked up in
     * upper case. Returns null when no row matches or the column is absent. Each matching row
     * overwrites obj, so the last row wins, even if its value is null.
     */
    public String getWorkFlowObjVal(DBManager dbm,String entityId, String flowId, String flowExpId, int StepExpId, String coluName) throws Exception{
    	String strValue = null;
    	List<String> listField = new ArrayList<String>();
		Map<String,String> transData = new HashMap<String,String>(); 
    	StringBuffer strSql = new StringBuffer();
    	String flowNo = toNumber(flowId);
    	strSql.append("SELECT * FROM " + WFFormUtils.getTabelName(flowNo) + "  ");
		strSql.append("where f_id!=-1 and F_FLOWEXPID=" + toNumber(flowExpId) + " and F_FLOWID="+flowNo +  " and F_STEPEXPID=" + StepExpId);
		Vector vector = dbm.executeQueryVector3(strSql.toString());
		Iterator iter = null;
		if(vector.size() == 0) {
			return null;
		} 
    	Hashtable ht;
    	Object obj = null;
		String xmlString = "";
		String execString = "";
		for(Iterator htI = vector.iterator();htI.hasNext();){
			ht = (Hashtable)htI.next();
			obj = ht.get(coluName.toUpperCase());
		}
		if (null == obj) {
			return null;
		} else {
			strValue = obj.toString();
    	}
		return strValue;
    }

    /**
     * 
     * @param dbm        数据库管理器
     * @param entityId   实体id
     * @param flowId     流程id
     * @param flowExpId  流程实例号
     * @param StepExpId  步骤实例id
     * @param coluName   字段名
     */
	public GlobalVO getWorkFlowGlobal(DBManager dbm,String entityId, String flowId, String flowExpId, int StepExpId, String coluName) throws Exception{
		// Builds a GlobalVO keyed by coluName. Its type comes from field configuration, and its
		// value comes from the step rows or, when those give nothing, from the instance row.
		List<String> listField = new ArrayList<String>();
		Map<String,String> transData = new HashMap<String,String>(); 
		StringBuffer strSql = new StringBuffer();
		String flowNo = toNumber(flowId);
		String flowExpNo = toNumber(flowExpId);
		strSql.append("SELECT * FROM " + WFFormUtils.getTabelName(flowNo) + "  ");
		strSql.append("where f_id!=-1 and F_FLOWEXPID=" + flowExpNo + " and F_FLOWID="+flowNo +  " and F_STEPEXPID=" + StepExpId);
		Vector vector = dbm.executeQueryVector3(strSql.toString());
		
		// Instance-level rows (f_id -1) are iterated when no step row exists. They are read again
		// below when the step value is empty.
		Vector vector2 = dbm.executeQueryVector3("SELECT * FROM " + WFFormUtils.getTabelName(flowNo) + "  where f_id=-1 and F_FLOWEXPID=" + flowExpNo);
		
		Iterator iter = null;
		if(vector.size() == 0) {
			iter = vector2.iterator();
		} else {
			iter = vector.iterator();
		}
		Hashtable ht;
		Object obj = null;
		String verflowId = "";
		String verflowExpId = "";
		GlobalVO globalVO = new GlobalVO();
		globalVO.setKey(coluName);
		StringBuffer strSql1 = new StringBuffer();
		strSql1.append("SELECT A.systype,B.Datatype Datatype FROM cfg_wfs_form_field A left join cfg_wfs_model B");
		strSql1.append(" on A.flowid=B.flowid and A.fieldname=b.name where A.flowid="+flowNo+" and A.fieldname="+quote(coluName)+" order by sequencekey asc ");
		Vector vector1 = dbm.executeQueryVector3(strSql1.toString());
		// A field with no configuration row gets an empty table, so systype is 0 and the type
		// becomes null. A non-numeric SYSTYPE throws NumberFormatException.
		ht = vector1.size() > 0 ? (Hashtable)vector1.iterator().next() : new Hashtable();
		int systype = null == ht.get("SYSTYPE") ? 0 : Integer.valueOf((String)ht.get("SYSTYPE"));
		
		// For systype 1 the type is "0", except for nextstep, whose type is left unset. For
		// systype 2 it comes from the entity's field definitions. For any other value it is the
		// model Datatype.
		if(1 == systype){
			//参数类型
			if(!coluName.equals("nextstep")){
				globalVO.setType("0");
			}
		}else if(2 == systype){
			//可用参数
			String sqlx = "SELECT  B.DATATYPE FROM cfg_wfs_entityOrflow A left join field_type B on A.Entityid=B.Entityid and A.Name=B.Name  where A.Entityid="+toNumber(entityId)+" and B.name="+quote(coluName);
			String datatype = dbm.executeQueryString(sqlx);
			globalVO.setType(datatype);
		}else{
			//表单字段
			globalVO.setType((String)ht.get("DATATYPE"));
		}
		
		
		String xmlString = "";
		String execString = "";
		// A missing column sets "" rather than null, and the check below treats both alike.
		while (iter.hasNext()){
			ht = (Hashtable)iter.next();
			obj = ht.get(coluName.toUpperCase());
			if(null!=obj){
				globalVO.setValue(obj.toString());
			}else{
				globalVO.setValue("");
			}
		}
		// Example: the step row holds "" and the instance row holds "5", so the value becomes "5".
		// With no instance row the value is "".
		if(null == globalVO.getValue() || "".equals(globalVO.getValue())){
			ht = vector2.size() > 0 ? (Hashtable)vector2.iterator().next() : new Hashtable();
			obj = ht.get(coluName.toUpperCase());
			if(null!=obj){
				globalVO.setValue(obj.toString());
			}else{
				globalVO.setValue("");
			}
		}
		return globalVO;
	}
    
    
    /**
     * Returns column fileid from the step rows only if the field is defined on this flow and
     * step's form. Otherwise, or when no row matches, it returns null. The last matching row wins.
     */
    public String getObjectValue(DBManager dbm, String strTable, String strFlowid, String strFlowExpid, String strStepid, int strStepExpid,
    		String fileid) throws SQLException, Exception{
    	String lesHaveChooseUserIds = null; 
    	//从表单中检索字段是否存在
    	String flowNo = toNumber(strFlowid);
    	String strSql = "SELECT count(fieldname) FROM cfg_wfs_form_field  where  fieldname="+quote(fileid)+" and formid="+
    				"(SELECT formid FROM cfg_wfs_form where flowid="+flowNo+" and stepid="+toNumber(strStepid)+")";
    	int result = dbm.executeQueryInt(strSql);
    	if(result > 0){
    		//从步骤中获取  
    	    StringBuffer strSqlUser = new StringBuffer();
    		strSqlUser.append("SELECT * FROM " + WFFormUtils.getTabelName(flowNo) + "  ");
    		strSqlUser.append("where f_id!=-1 and F_FLOWEXPID=" + toNumber(strFlowExpid) + " and F_FLOWID="+flowNo +  " and F_STEPEXPID=" + strStepExpid);
    		Vector vector = dbm.executeQueryVector3(strSqlUser.toString());
    		Iterator it = vector.iterator();
    		while(it.hasNext()){
    			Map row = (Map)it.next();
    			lesHaveChooseUserIds = (String)row.get(fileid.toUpperCase());
    		}
    	}
    	return lesHaveChooseUserIds;
    }

    /**
     * Trimming and parsing let only a plain number into SQL text: " 012 " gives "12". Non-numeric
     * input throws NumberFormatException.
     */
    private static String toNumber(String value) {
    	return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Inner quotes are doubled: it's gives 'it''s'.
     */
    private static String quote(String value) {
    	return "'" + value.replace("'", "''") + "'";
    }
    
    
}

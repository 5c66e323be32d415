/*
 * Reads and writes the button configuration rows in cfg_wfs_formTool for a flow and form, building
 * SQL text and running it through the DBManager passed to the constructor. Numeric ids go through
 * numeric() before they are put into SQL, and free-text values go through escapeSql(), so a
 * non-numeric id throws before any query runs. Six predefined buttons use tool ids 1 to 6 and are
 * seeded either per form or, with formid -1, as a flow's default set. isPredefinedButtonsExist
 * guards that seeding. Custom buttons take ids from UIDGenerator and are placed after the highest
 * sequencekey. getFormButtonsLists combines getFormType, getStpeFormType and usermodeGrab to
 * choose which saved buttons a step's handling page shows.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.config.WorkflowManager;
import com.galnevia.bpm.form.vo.FormToolConfigVO;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.navigation.vo.NavigationProduct;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 表单按钮管理
 * 表：cfg_wfs_formTool
 */
public class FromToolsConfigDao {
	
	/**
	 * Shared by all instances. The catch blocks log the message and then throw a new plain
	 * Exception that carries only the message text, so callers see neither the original exception
	 * type nor its cause.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FromToolsConfigDao.class.getName());

	/**
	 * Supplied by the caller. Every query, insert, update and batch in this class goes through
	 * this one object.
	 */
	DBManager dbm = null;
	public FromToolsConfigDao(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value)
	{
		// Doubling each single quote keeps the value inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. A null stays null, and string concatenation then writes it as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 校验并规范化SQL中的数值型参数
	 * @param value
	 * @return
	 */
	private static String numeric(String value)
	{
		// Parsing to long and printing it back rejects non-numeric text with NumberFormatException
		// and normalises the form, e.g. " 012 " becomes "12" and "-1" stays "-1". A null value
		// throws NullPointerException at trim().
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	/**
	 * 获取表单按钮列表
	 * @param flowId
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	public List getButtonsList(String flowId, String formId)throws Exception
	{
		List list = new ArrayList();
		// Returns every button of the form whatever its savetag, ordered by sequencekey.
		// getButtonsListPreview keeps only savetag=1.
		String sql = "SELECT * FROM cfg_wfs_formTool where flowid=" + numeric(flowId) + " and formid=" + numeric(formId) + " order by sequencekey";
		// Each row is a Hashtable, and the lookups below use lower-case column names as keys.
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		//获取按钮list列表
		for(Iterator it = v.iterator();it.hasNext();){

			Hashtable h = (Hashtable)it.next();
			FormToolConfigVO vo = new FormToolConfigVO();
			vo.setToolid((String)h.get("toolid"));
			// flowid and formid are copied from the arguments, not from the row. A caller passing
			// "012" therefore gets "012" back in the VO, although the query used "12".
			vo.setFlowid(flowId);
			vo.setFormid(formId);
			vo.setConfigdisname((String)h.get("configdisname"));
			vo.setConfigicon((String)h.get("configicon"));
			// configdesc is read with toString and defaults to an empty string. The other columns
			// are cast to String and stay null when absent.
			vo.setConfigdesc((h.get("configdesc")!=null)?h.get("configdesc").toString():"");
			vo.setSequencekey((String)h.get("sequencekey"));
			vo.setSystype((String)h.get("systype"));
			vo.setSavetag((String)h.get("savetag"));
			vo.setConfigname((String)h.get("configname"));
			
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * 获取表单按钮列表 表单实例处理界面
	 * @param flowId
	 * @param stepId
	 * @param projectid
	 * @param stepnum
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List getFormButtonsLists(String flowId,String stepId,String projectid, String stepnum,String userId)throws Exception
	{
		List list = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// 获取表单类型
		String [] formType = getFormType(flowId,stepId);
		String fornFlag = formType[0];
		String formId = formType[1];
		String formUrl = formType[2];
		// 用户是否抢单
		boolean grab = usermodeGrab(flowId,stepId,projectid,stepnum,userId);
		
		// With formflag "0" the form's own buttons are read, and 更改处理人 is kept only when formurl
		// is "8".
		if("0".equals(fornFlag)){
			if(!"".equals(fornFlag)&&!"".equals(formId)){
				sql.append("select * from cfg_wfs_formTool where flowid=");
				sql.append(numeric(flowId));
				sql.append(" and formid=");
				sql.append(numeric(formId));
				if(!"8".equals(formUrl)){
					sql.append(" and configdisname!='更改处理人' ");
				}
				// The 退回 button is left out whenever usermodeGrab returns false for this user and
				// step.
				if(!grab){
					sql.append(" and configdisname!='退回' ");
				}
				// Only rows with savetag=1 reach the handling page.
				sql.append(" and savetag=1 order by sequencekey");
			}
		}else if("1".equals(fornFlag)){
			int type = getStpeFormType(flowId,stepId);
			sql.append("select * from cfg_wfs_formTool where flowid=");
			sql.append(numeric(flowId));
			sql.append(" and formid=");
			sql.append(numeric(formId));
			if(type != 8){
				sql.append(" and configdisname!='更改处理人' ");
			}
			if(!grab){
				sql.append(" and configdisname!='退回' ");
			}
			sql.append(" and savetag=1 order by sequencekey");
		}else{
			int type = getStpeFormType(flowId,stepId);
			sql.append("select * from cfg_wfs_formTool where flowid=-1 and formid=-1 ");
			if(type != 8){
				sql.append(" and configdisname!='更改处理人' ");
			}
			if(!grab){
				sql.append(" and configdisname!='退回' ");
			}
			sql.append(" and savetag=1 order by sequencekey");
		}
		
		Vector v = dbm.executeQueryVector3LowerCase(sql.toString());
		//获取按钮list列表
		for(Iterator it = v.iterator();it.hasNext();){

			Hashtable h = (Hashtable)it.next();
			FormToolConfigVO vo = new FormToolConfigVO();
			vo.setToolid((String)h.get("toolid"));
			vo.setFlowid(flowId);
			// formId here is the value from getFormType, so it is null in the VOs when the step
			// had no form row.
			vo.setFormid(formId);
			vo.setConfigdisname((String)h.get("configdisname"));
			vo.setConfigicon((String)h.get("configicon"));
			vo.setConfigdesc((h.get("configdesc")!=null)?h.get("configdesc").toString():"");
			vo.setSequencekey((String)h.get("sequencekey"));
			vo.setSystype((String)h.get("systype"));
			vo.setSavetag((String)h.get("savetag"));
			vo.setConfigname((String)h.get("configname"));
			
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * 根据流程id，步骤id，获取表单标志、表单id和form_url
	 * @param flowId
	 * @param stepId
	 * @return
	 * @throws Exception
	 */
	public String[] getFormType(String flowId,String stepId) throws Exception{
		String [] value = new String[3];
		// If several rows match, only the first is used.
		String sql = "select formflag,formid,formurl from cfg_wfs_form where flowid="+numeric(flowId)+" and stepid="+numeric(stepId);
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		if(v.size()!=0){
			Hashtable h = (Hashtable)v.get(0);
			// Each column is read with toString, so a NULL value in a matching row throws
			// NullPointerException.
			value[0]=h.get("formflag").toString();
			value[1]=h.get("formid").toString();
			value[2]=h.get("formurl").toString();
		}
		return value;
	} 

	/**
	 * 获取 Step type
	 * @param flowId
	 * @param stepId
	 * @return
	 * @throws Exception
	 */
	public int getStpeFormType(String flowId,String stepId) throws Exception{
		// The result is the steptype of the step returned by getWFStep. Integer.parseInt does not
		// trim, unlike numeric(), so " 5" throws NumberFormatException here.
		int type = (new WorkflowManager(dbm)).getWFStep(Integer.parseInt(flowId),Integer.parseInt(stepId)).steptype;
		
		return type;
	} 
	
	/**
	 * 传入userid，判断该user是否抢单
	 * @param flowId
	 * @param stepId
	 * @param projectid
	 * @param stepnum
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean usermodeGrab(String flowId,String stepId,String projectid, String stepnum,String userId)throws Exception{
		boolean flag = false;
		WFProductor wfp = new WFProductor(userId,dbm);
		// The result comes entirely from WFProductor.hasgrab for this user, project id and step
		// number. flowId and stepId are not used.
		flag = wfp.hasgrab(Integer.parseInt(projectid),Integer.parseInt(stepnum));
		
		return flag;
	}
	
	/**
	 * 根据toolid来选择按钮
	 * @param flowId
	 * @param formId
	 * @param toolId
	 * @return
	 * @throws Exception
	 */
	public List getButtonById(String flowId, String formId,String toolId)throws Exception
	{
		List list = new ArrayList();
		try
		{	
			// The list is empty when no row has this tool id in the given flow and form.
			String sql = "select * from cfg_wfs_formTool"+
					" where toolid =" + numeric(toolId) + " and flowid = " + numeric(flowId) +
					" and formid ="+numeric(formId);
		
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		//获取按钮list列表
		for(Iterator it = v.iterator();it.hasNext();){
			
			Hashtable h = (Hashtable)it.next();
			FormToolConfigVO vo = new FormToolConfigVO();
			vo.setToolid((String)h.get("toolid"));
			vo.setFlowid(flowId);
			vo.setFormid(formId);
			vo.setConfigdisname((String)h.get("configdisname"));
			vo.setConfigicon((String)h.get("configicon"));
			vo.setConfigdesc((h.get("configdesc")!=null)?h.get("configdesc").toString():"");
			vo.setSequencekey((String)h.get("sequencekey"));
			vo.setSystype((String)h.get("systype"));
			vo.setSavetag((String)h.get("savetag"));
			vo.setConfigname((String)h.get("configname"));
			list.add(vo);
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("isPredefinedButtonsExist() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());	
		}
		return list;
	}
	

	/**
	 * 新增预置按钮（保存，提交，更改处理人，授权，退回，打印）
	 * @param flowId
	 * @param formId
	 * @throws Exception
	 */
	public void addPredefinedButtons(String flowId,String formId) throws Exception
	{
		List list = new ArrayList();
		try
		{	
			// Both ids are normalised once up front, so the existence check and the inserts use
			// the same text, e.g. "007" becomes "7".
			flowId = numeric(flowId);
			formId = numeric(formId);
			// Seeding runs only when none of tool ids 1 to 6 exist for this form. If some exist
			// but not all, nothing is inserted.
			if(isPredefinedButtonsExist(flowId,formId)==0)
			{
				//页面预置，保存	
				String sql1 = "insert into cfg_wfs_formTool values("+ "1," +flowId+","+formId+",'"
					+"保存"+"','btn_icon_save.gif','',"+ 1+","+0+","+1+",'')";
				//页面预置，提交	
				String sql2 = "insert into cfg_wfs_formTool values("+ "2," +flowId+","+formId+",'"
					+"提交"+"','btn_icon_submit.gif','',"+ 2+","+0+","+1+",'')";
				//页面预置，更改处理人	
				String sql3 = "insert into cfg_wfs_formTool values("+ "3," +flowId+","+formId+",'"
					+"更改处理人"+"','btn_icon_clr.gif','',"+ 3+","+0+","+0+",'')";
				//页面预置，授权
				String sql4 = "insert into cfg_wfs_formTool values("+ "4," +flowId+","+formId+",'"
					+"授权"+"','btn_icon_sq.gif','',"+ 4+","+0+","+0+",'')";
				//页面预置，退回	
				String sql5 = "insert into cfg_wfs_formTool values("+ "5," +flowId+","+formId+",'"
					+"退回"+"','btn_icon_up.gif','',"+ 5+","+0+","+0+",'')";
				//页面预置，打印	
				String sql6 = "insert into cfg_wfs_formTool values("+ "6," +flowId+","+formId+",'"
					+"打印"+"','btn_icon_print.gif','',"+ 6+","+0+","+0+",'')";
				
				list.add(sql1);
				list.add(sql2);
				list.add(sql3);
				list.add(sql4);
				list.add(sql5);
				list.add(sql6);
				// All six inserts are sent in one executeBatch call.
				dbm.executeBatch(list);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("addEntityField() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());	
		}	
	}	
	
	/**
	 * 新增默认预置按钮（保存，提交，更改处理人，授权，退回，打印）
	 * @param flowId
	 * @throws Exception
	 */
	public void addDefaultFormButtons(String flowId) throws Exception
	{
		List list = new ArrayList();
		try
		{	
			flowId = numeric(flowId);
			// The default buttons live under formid -1, and the existence check covers that set
			// the same way as a form's own set.
			if(isPredefinedButtonsExist(flowId,"-1")==0)
			{
				//页面预置，保存	
				String sql1 = "insert into cfg_wfs_formTool values("+ "1," +flowId+",-1"+",'"
					+"保存"+"','btn_icon_save.gif','',"+ 1+","+0+","+1+",'')";
				//页面预置，提交	
				String sql2 = "insert into cfg_wfs_formTool values("+ "2," +flowId+",-1"+",'"
					+"提交"+"','btn_icon_submit.gif','',"+ 2+","+0+","+1+",'')";
				//页面预置，更改处理人	
				String sql3 = "insert into cfg_wfs_formTool values("+ "3," +flowId+",-1"+",'"
					+"更改处理人"+"','btn_icon_clr.gif','',"+ 3+","+0+","+1+",'')";
				//页面预置，授权	
				String sql4 = "insert into cfg_wfs_formTool values("+ "4," +flowId+",-1"+",'"
					+"授权"+"','btn_icon_sq.gif','',"+ 4+","+0+","+1+",'')";
				
				//页面预置，退回	
				String sql5 = "insert into cfg_wfs_formTool values("+ "5," +flowId+",-1"+",'"
					+"退回"+"','btn_icon_up.gif','',"+ 5+","+0+","+1+",'')";
				//页面预置，打印	
				String sql6 = "insert into cfg_wfs_formTool values("+ "6," +flowId+",-1"+",'"
					+"打印"+"','btn_icon_print.gif','',"+ 6+","+0+","+1+",'')";
				
				list.add(sql1);
				list.add(sql2);
				list.add(sql3);
				list.add(sql4);
				list.add(sql5);
				list.add(sql6);
				dbm.executeBatch(list);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			log.error("addDefaultFormButtons() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());	
		}	
	}

	/**
	 * 生成新增默认预置按钮（保存，提交，更改处理人，授权，退回，打印）的SQL，返回List
	 * @param flowId
	 * @return
	 * @throws Exception
	 */
	public List<String> addDefaultFormButtonsList(String flowId) throws Exception
	{
		// Builds the same six statements as addDefaultFormButtons but does not run them, so the
		// caller can execute them together with its own statements. An empty list means the
		// default set already has rows.
		List list = new ArrayList();
		flowId = numeric(flowId);
		
		if(isPredefinedButtonsExist(flowId,"-1")==0)
		{
			//页面预置，保存	
			String sql1 = "insert into cfg_wfs_formTool values("+ "1," +flowId+",-1"+",'"
				+"保存"+"','btn_icon_save.gif','',"+ 1+","+0+","+1+",'')";
			//页面预置，提交	
			String sql2 = "insert into cfg_wfs_formTool values("+ "2," +flowId+",-1"+",'"
				+"提交"+"','btn_icon_submit.gif','',"+ 2+","+0+","+1+",'')";
			//页面预置，更改处理人	
			String sql3 = "insert into cfg_wfs_formTool values("+ "3," +flowId+",-1"+",'"
				+"更改处理人"+"','btn_icon_clr.gif','',"+ 3+","+0+","+1+",'')";
			//页面预置，授权	
			String sql4 = "insert into cfg_wfs_formTool values("+ "4," +flowId+",-1"+",'"
				+"授权"+"','btn_icon_sq.gif','',"+ 4+","+0+","+1+",'')";
			//页面预置，退回	
			String sql5 = "insert into cfg_wfs_formTool values("+ "5," +flowId+",-1"+",'"
				+"退回"+"','btn_icon_up.gif','',"+ 5+","+0+","+1+",'')";
			//页面预置，打印	
			String sql6 = "insert into cfg_wfs_formTool values("+ "6," +flowId+",-1"+",'"
				+"打印"+"','btn_icon_print.gif','',"+ 6+","+0+","+1+",'')";
			
			list.add(sql1);
			list.add(sql2);
			list.add(sql3);
			list.add(sql4);
			list.add(sql5);
			list.add(sql6);
		}
		return list;
	}
		
	/**
	 * 删除流程的默认表单按钮（formid=-1）
	 * @param flowId
	 * @return
	 * @throws Exception
	 */
	public int deleteDefaultFormButtons(String flowId) throws Exception
	{
		int returnValue = -1;
		
		String sql;
		try 
		{
			  // Removes every row under formid -1 for the flow, predefined and custom alike. The
			  // method returns whatever dbm.delete reports.
			  sql = "delete cfg_wfs_formTool where flowid=" + numeric(flowId)+" and formid=-1";

			  returnValue = dbm.delete(sql);
		  } 
		catch (SQLException e) {
			e.printStackTrace();
			log.error("deleteDefaultFormButtons() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return returnValue;
	}
	
	/**
	 * 保存时候，新增自定义按钮
	 * @param flowId
	 * @param formId
	 * @param configDesc
	 * @param configDisName
	 * @param configName
	 * @param product
	 * @param iconFlag
	 * @return
	 * @throws Exception
	 */
	public int addCustomButtons(String flowId,String formId,String configDesc,
    		String configDisName,String configName,NavigationProduct product,
    		String iconFlag)throws Exception
    {
		int returnValue = 0;
    	int returnMax = 0;
    	String newField = "";
    	// A null or empty description or name is stored as an empty string. configDisName gets no
    	// such default.
    	if("".equals(configDesc) || configDesc==null){
    		configDesc = "";
    	}
    	if("".equals(configName) || configName==null){
    		configName = "";
    	}
    	try
		{
    		String iconUrl = "";
    		// With iconFlag "1" the icon comes from product, which must then be non-null. Any
    		// other value, including null, uses btn_icon_zdy.gif.
    		if("1".equals(iconFlag)){
    			iconUrl = product.getIconUrl();
    		}else{
    			iconUrl = "btn_icon_zdy.gif";
    		}
    		
    		UIDGenerator uuid = new UIDGenerator();
    		long table_id = 0;
				try {
					// The new tool id comes from UIDGenerator for this table name. An exception
					// here is printed and rethrown, then caught by the outer handler.
					table_id = uuid.getNewID(dbm,"cfg_wfs_formTool");
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
    		
				//表单级按钮
    		String sql1 = "select max(sequencekey) from  cfg_wfs_formTool where flowid="+ numeric(flowId) +" and formid=" + numeric(formId);
  			// The new button goes after the current last one in this form, e.g. a max sequencekey
  			// of 6 gives 7.
  			returnMax = dbm.executeQueryInt(sql1);
    			
    		// Here the eighth value is 1, where both predefined sets use 0, and the ninth is 0. A
    		// new custom button therefore stays off the handling page until its savetag is set.
    		String sql2 = "insert into cfg_wfs_formTool values("+ table_id +"," +numeric(flowId)+","+numeric(formId)+",'"
					+escapeSql(configDisName)+"','"+iconUrl+"','"+escapeSql(configDesc)+"',"+ (returnMax+1)+","+1+","+0+",'"+escapeSql(configName)+"')";

			returnValue=dbm.insert(sql2);
			
		}
    	catch(Exception e){
			e.printStackTrace();
			log.error("addEntityField() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}	
		return returnValue;
    }
	
	
	/**
	 * 删除自定义按钮
	 * @param toolId
	 * @param flowId
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	
	public int deleteCustomButtons(String toolId,String flowId,String formId) throws Exception
	{
		int ret=-1;
		
	    String sql;
		try 
		{
			  // All three ids must match, so only that button in the given flow and form is
			  // removed.
			  sql = "delete cfg_wfs_formTool where toolid = "+ numeric(toolId) + " and flowid=" + numeric(flowId)+" and formid="+numeric(formId);

			  ret = dbm.delete(sql);
		  } 
		catch (SQLException e) {
			e.printStackTrace();
			log.error("deleteDataModelField() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 更新自定义按钮
	 * @param vo
	 * @param product
	 * @param iconFlag
	 * @return
	 * @throws Exception
	 */
	public int updateCustomButtons(FormToolConfigVO vo,NavigationProduct product,String iconFlag)throws Exception
    {
		int ret=-1;
		String sql;
		try 
		{   
			sql=" update cfg_wfs_formTool "+
			 " set configdisname = '"+ escapeSql(vo.getConfigdisname()) + "',";
			// The icon column changes only when iconFlag is "1". Otherwise the stored icon is
			// kept. iconFlag must not be null.
			if(iconFlag.equals("1")){
				sql += " configicon = '" + product.getIconUrl() + "',";	
			}
			sql +=" configdesc = '"+ escapeSql(vo.getConfigdesc()) + "',"
				+"configname = '"+ escapeSql(vo.getConfigname()) + "' "
				+" where flowid = " + numeric(vo.getFlowid()) + " and toolid="+numeric(vo.getToolid()) + " and formid ="+numeric(vo.getFormid());
			  
			  ret=dbm.update(sql);
		  } 
		catch (SQLException e) {
			e.printStackTrace();
			log.error("deleteDataModelField() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 更新自定义按钮Savetag状态
	 * @param fowListId
	 * @param FormId
	 * @param saveToolId
	 * @param saveTag
	 * @return
	 * @throws Exception
	 */
	public int updateCustomButtonsSavetag(String fowListId,String FormId,String saveToolId,String saveTag)throws Exception
    {
		String sql = "";
		// The method returns 1 whenever no SQLException occurs, whatever dbm.update reports.
		int ret=1;
		
		String savetag;
		// Only the exact string "true" stores 1. Anything else, including "TRUE", stores 0.
		// saveTag must not be null.
		if(saveTag.equals("true")){
			savetag = "1";
		}else{
			savetag = "0";
		}
		try 
		{   
			sql=" update cfg_wfs_formTool "+
				" set savetag = " + savetag + 
				" where flowid = " + numeric(fowListId) + " and toolid="+numeric(saveToolId) + " and formid ="+numeric(FormId);
			
			dbm.update(sql);
		} 
		catch (SQLException e) {
			e.printStackTrace();
			log.error("updateCustomButtonsSavetag() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 查询默认按钮数量
	 * 
	 * @param flowId
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	public int isPredefinedButtonsExist(String flowId,String formId) throws Exception
	{
		flowId = numeric(flowId);
		formId = numeric(formId);
		// Counts rows with the reserved tool ids 1 to 6. Callers seed only when the count is 0, so
		// any count from 1 to 6 still blocks seeding.
		String sql="select count(*) count from cfg_wfs_formTool where toolid in(1,2,3,4,5,6) and flowid = " + flowId 
						+" and formid =" + formId;
		int returnValue = -1;
		try {			
			returnValue = dbm.executeQueryInt(sql);			
		} 
		catch (Exception e) {
			
			e.printStackTrace();
			log.error("isPredefinedButtonsExist() [message]:" + e.getMessage() + " [String]:" + e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());	
		} 
		return returnValue;
		}
	
	/**
	 * 查询字段是否存在
	 * 
	 * @param flowId
	 * @param formId
	 * @param configName
	 * @return
	 * @throws Exception
	 */
	public int isFieldExist(String flowId,String formId,String configName) throws Exception
	{
		flowId = numeric(flowId);
		formId = numeric(formId);
		// Counts the form's buttons whose configname equals the given text exactly. A non-zero
		// count means the name is already taken in this form.
		String sql="select count(*) from cfg_wfs_formTool f where f.flowid=" + flowId 
						+"  and formid =" + formId+ " and f.configname='" + escapeSql(configName) +"'";
		int returnValue = -1;
		try {			
			returnValue = dbm.executeQueryInt(sql);			
		} 
		catch (Exception e) {
			
			e.printStackTrace();
			log.error("isFieldExist() [message]:" + e.getMessage() + " [String]:" + e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());	
		} 
		return returnValue;
		}
	
	/**
	 * 更新按钮顺序
	 * 只更新数据库
	 */
	public int bySequencekey(String flowId,String formId,String toolId,int sequencekey)throws Exception
    {
		int ret=0;
		String sql;
		try 
		{   
			// sequencekey is an int and is written as is, while the ids go through numeric().
			// Reordering several buttons takes one call per button.
			sql=" update cfg_wfs_formTool "+
			 " set sequencekey = " + sequencekey+ 
			 " where flowid = " + numeric(flowId) + " and toolid="+numeric(toolId) + " and formid ="+numeric(formId);
			 
			  
			  ret=dbm.update(sql);
		  } 
		catch (SQLException e) {
			e.printStackTrace();
			log.error("bySequencekey() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return ret;
	}
	/**
	 * 获取表单按钮列表预览
	 * @param flowId
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	public List getButtonsListPreview(String flowId, String formId)throws Exception
	{
		List list = new ArrayList();
		// Uses the same row mapping as getButtonsList but keeps only savetag=1, the same filter
		// getFormButtonsLists applies on the handling page.
		String sql = "SELECT * FROM cfg_wfs_formTool where flowid=" + numeric(flowId) + " and formid=" + numeric(formId) + " and savetag=1 " +" order by sequencekey";
		Vector v = dbm.executeQueryVector3LowerCase(sql);
		//获取按钮list列表
		for(Iterator it = v.iterator();it.hasNext();){

			Hashtable h = (Hashtable)it.next();
			FormToolConfigVO vo = new FormToolConfigVO();
			vo.setToolid((String)h.get("toolid"));
			vo.setFlowid(flowId);
			vo.setFormid(formId);
			vo.setConfigdisname((String)h.get("configdisname"));
			vo.setConfigicon((String)h.get("configicon"));
			vo.setConfigdesc((h.get("configdesc")!=null)?h.get("configdesc").toString():"");
			vo.setSequencekey((String)h.get("sequencekey"));
			vo.setSystype((String)h.get("systype"));
			vo.setSavetag((String)h.get("savetag"));
			vo.setConfigname((String)h.get("configname"));
			
			list.add(vo);
		}
		return list;
	}
}

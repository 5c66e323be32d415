/*
 * Reads and writes the Excel import view setup of a business entity: view headers in entity_view,
 * view columns in entity_excelview_field, and state-to-form links in entity_stat_form. It also
 * builds an .xls import template with jxl and reads workflow states and their transitions. SQL is
 * built by concatenation: numeric inputs pass through toSqlNumber (a BigDecimal parse) and text
 * inputs through toSqlText (quote doubling). DBManager returns rows as a Vector of Hashtables, and
 * the private convert* methods turn them into VOs; two of these call EntityFieldDAO once per row.
 * Most public methods log the failing SQL and rethrow a new Exception that carries only the
 * original message.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.workitem.vo.EntityExcelViewFieldVO;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.EntityStateVO;
import com.galnevia.process.system.workitem.vo.EntityViewVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * entity_excelview_field的DAO类 
 *
 */
public class EntityExcelViewDAO {
	
	/** 定义ILogger对象 */
	private static ILogger log = LoggerManager.getInstance().create(EntityFieldDAO.class.getName());
	  
	/**
	 * 获取实体视图列表
	 * @param dbm
	 * @param entityID 业务实体ID
	 * @return
	 */
	public List getEntityViewList(DBManager dbm, String entityID) throws Exception{
		// Starts empty but is replaced by the converted result, so a query with no rows gives an
		// empty list.
		List entityViewList = new ArrayList();
		// The SQL is built before the try. A non-numeric entityID therefore throws
		// NumberFormatException from toSqlNumber without being logged here. A null entityID
		// becomes "entityid=null", which SQL never matches.
		String sql = "select entityid, name, description, displayname, systype from entity_view where entityid="+toSqlNumber(entityID);
		try{
			// The LowerCase query variant returns lower-case keys, which convertHasToEntityViewVO
			// reads ("entityid", "name" and so on).
			entityViewList = convertVectorToEntityViewList(dbm, dbm.executeQueryVector3LowerCase(sql));
		}catch(Exception e){
			e.printStackTrace();
			log.error("getEntityViewList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			// Only the message is carried over, so callers see a plain Exception without the
			// original type or stack.
			throw new Exception(e.getMessage());
		}
		return entityViewList;
	}
	
	
	/**
	 * 生成EXCEL导入模板
	 * @param dbm
	 * @param entityID 实体ID
	 * @return 生成模板是否成功
	 * @throws Exception 
	 */
	public boolean exportTemplate(DBManager dbm,String entityID) throws Exception{
		// Stays false unless the workbook is written and closed without error.
		boolean template = false;
		// Declared outside the try so that the finally block can close a workbook left open by a
		// failure.
		WritableWorkbook book = null;
		try{
			//获取设置的导入EXCEL的视图字段
			Vector excelViewFields = dbm.executeQueryVector3("select a.* from ENTITY_EXCELVIEW_FIELD_HIS a left join field_info_his b on a.entityid=b.entityid and a.fldname=b.name where a.entityid="+toSqlNumber(entityID)+" order by a.sequencekey");
			// A null result is treated as no fields, which produces a sheet with no header cells.
			if(excelViewFields==null){
				excelViewFields = new Vector();
			}
			// Each entity gets its own folder under
			// realRootPath/download/entityExcelTemplate/<entityID>. The regex "\\\\" matches one
			// backslash, so Windows separators become "/".
			String path = GlobalVariable.realRootPath.concat("/download/entityExcelTemplate/"+entityID).replaceAll("\\\\", "/");
			//删除该实体ID先前生成的模板
			File file = new File(path);
			// Creates the folder on first use. Otherwise it empties the folder so that only the
			// template about to be written is left there.
			if (!file.exists()) { // 如果之前不存在文件夹,则创建
				file.mkdirs();
			}else{//如果已经存在,则删除其下的所有文件
				// Deletes only the files directly in the folder; deleting a subfolder that still
				// has content does not succeed.
				File[] files = file.listFiles();
				for(int m=0;m<files.length;m++){
					files[m].delete();
				}
			}
			// The history table's display name is preferred; entity_info is used only when that
			// lookup gives null or blank text.
			String entityName = dbm.executeQueryString("select a.displayname from entity_info_his a where a.entityid="+toSqlNumber(entityID));  //实体name
			if(entityName==null || entityName.trim().length()==0){
				entityName = dbm.executeQueryString("select a.displayname from entity_info a where a.entityid="+toSqlNumber(entityID));  //实体name
			}
            // The workbook file name is the entity display name followed by 导入模板 ("import
            // template") and ".xls". The sheet name below uses the same text without ".xls".
            String excelName = entityName+"导入模板.xls";	
            // 打开文件 
			book = Workbook.createWorkbook(new File(path+"/"+excelName));
            // 生成导入模板工作表,参数0表示这是第一页
            WritableSheet sheet = book.createSheet(entityName+"导入模板", 0);
			
            ExcelUtil excelUtil = new ExcelUtil();
			// Header cells share one style: bold 宋体 10pt, a thin border on all sides, a 25% grey
			// background and centred text.
			WritableCellFormat titleStyle = excelUtil.getBoldFontStyle("宋体", 10);    //加粗
			titleStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			Colour backgroudcolour = titleStyle.getBackgroundColour();
			titleStyle.setBackground(Colour.GREY_25_PERCENT);
			
			Alignment alignment = titleStyle.getAlignment();
			titleStyle.setAlignment(Alignment.CENTRE);
			
            
            Label label = null;
            // Row 0 is the only row written; field i goes in column i.
            int y = 0;
            for(int i = 0 ; i < excelViewFields.size();i++){
            	Hashtable variField = (Hashtable)excelViewFields.get(i);
            	
            	//创建第一列数据
                label = new Label(i, y, variField.get("displayname".toUpperCase()).toString(), titleStyle);
          
                String fldname = variField.get("fldname".toUpperCase()).toString();
                // getFeaturesComment reruns a query over all fields of the entity for every
                // column, so a view with n columns costs n extra queries.
                String comment = getFeaturesComment(variField.get("entityid".toUpperCase()).toString(), fldname, dbm, variField.get("mustinit".toUpperCase()).toString());
                
                // An empty string means no hint exists for this column, so no cell comment is
                // attached.
                if(!"".equals(comment)){
                	 WritableCellFeatures cellFeatures = new WritableCellFeatures();
                     cellFeatures.setComment(comment);
                     label.setCellFeatures(cellFeatures);
                }
                sheet.addCell(label);
                //设置列宽
                String width = variField.get("WIDTH".toUpperCase()).toString(); 
                // The stored width is divided by 6 with integer division. For example, 120 gives a
                // column of 20 characters and 100 gives 16.
                int w = "".equals(width) ? 0 : Integer.parseInt(width)/6;
                // A width of "" or "0", or a width below 6 (which divides to 0), all fall back to
                // 20 characters at setColumnView.
                if(width==null || "".equals(variField.get("WIDTH".toUpperCase())) || "0".equals(variField.get("WIDTH".toUpperCase()))){
        			w=0;
        		}
				sheet.setColumnView(i, w==0?20:w);
            }
            // Writes and closes the workbook, then clears book so the finally block does not close
            // it a second time.
            book.write();
            book.close();
            book = null;
            template = true;
		}catch(Exception e){
			e.printStackTrace();
			log.error("生成EXCEL导入模板出错：exportTemplate() [message]:", e);
			throw e;
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			// Reached with a non-null book only when something failed after createWorkbook; the
			// workbook is closed so the file handle is released.
			if(book != null){
				try{
					book.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return template;
	}

	
	/**
     * 获取列的说明信息
     * @param dbm
     * @param entityID 实体ID
     * @param fldname  字段名
     * @param mustinit  0代表非必填项，1代表必填项
     * @return
     */
    private String getFeaturesComment(String entityID,String fldname,DBManager dbm,String mustinit) throws Exception {
    	// Returns "" when no field row matches fldname or when the matched datatype has no hint
    	// below. In that case, even a required column gets no comment.
    	String comment = "";
    	try{
    		// Loads every field of the entity, with its datatype from field_type_his; matching on
    		// fldname happens in Java below.
    		Vector vector = dbm.executeQueryVector3("select a.entityid,a.name,a.displayname,a.systype,b.datatype  from field_info_his a left join field_type_his b on a.entityid=b.entityid  and a.name=b.name where a.entityid="+toSqlNumber(entityID));
        	
    		if(vector==null){
    			vector = new Vector();
			}
    		String note = "";
    		// mustinit "1" adds the required-field prefix 此列为必填项. For example, mustinit "1" with
    		// datatype "8" gives the prefix followed by the yyyy-MM-dd date hint.
    		if("1".equals(mustinit)){
    			note = "此列为必填项；";
    		}
			for(int i = 0 ; i < vector.size(); i++){
    			Hashtable ht = (Hashtable) vector.get(i);
    			// Keys are upper-case because executeQueryVector3 is used here, not the LowerCase
    			// variant.
    			String datatype = ht.get("datatype".toUpperCase()).toString();
    			String systype = ht.get("systype".toUpperCase()).toString();
    			// Names are compared case-insensitively. If several rows match, the hint from the
    			// last one is kept.
    			if(fldname.equalsIgnoreCase(ht.get("NAME").toString())){
    				// The datatype code alone picks the hint text. Codes 4 and 2 share the numeric
    				// hint, and 11 and 15 (single choice) and 12 and 16 (comma-separated multiple
    				// choice) each share closely matching texts.
    				if("4".equals(datatype) || "2".equals(datatype)){
        				comment = note + "此列请填写数字，如：10.5";
        			}else if("8".equals(datatype)){
        				comment = note + "此列请填写日期，格式必须为：yyyy-MM-dd，如：2012-12-12";
        			}else if("11".equals(datatype)){
        				comment = note + "此列为单选列表，请填写相应选项的选项名称，例如选项有：a、b、c，请填写：“a”或“b”或“c”";
        			}else if("12".equals(datatype)){
        				comment = note + "此列为复选列表，请填写相应选项的选项名称，以“,”分割，例如：a,b,c";
        			}else if("15".equals(datatype)){
        				comment = note + "此列为单选框，请填写相应选项的选项名称，例如选项有：a、b、c，请填写：“a”或“b”或“c”";
        			}else if("16".equals(datatype)){
        				comment = note + "此列为复选框，请填写相应选项的选项名称，以“,”分割，例如：a,b,c";
        			}else if("91".equals(datatype)){
        				comment = note + "此列请填写用户姓名";
        			}else if("92".equals(datatype)){
        				comment = note + "此列请填写项目名称";
        			}else if("93".equals(datatype)){
        				comment = note + "此列请填写部门名称";
        			}else if("94".equals(datatype)){
        				comment = note + "此列请填写相应对象数据的名称";
        			}else if("97".equals(datatype)){
        				comment = note + "此列请填写合同名称";
        			}else if("99".equals(datatype)){
        				comment = note + "此列请填写高层计划阶段名称";
        			}else if("81".equals(datatype)){
        				comment = note + "此列请填写用户姓名，多个用户名称之间以“,”分隔，例如：a,b,c";
        			}else if("82".equals(datatype)){
        				comment = note + "此列请填写项目名称，多个项目名称之间以“,”分隔，例如：a,b,c";
        			}else if("83".equals(datatype)){
        				comment = note + "此列请填写部门名称，多个部门名称之间以“,”分隔，例如：a,b,c";
        			}else if("phaseid".equalsIgnoreCase(fldname)&&"1".equals(systype)){
        				comment = note + "此列请填写高层计划阶段名称";
        			}
    			}
    		}
    		return comment;
    	}catch(Exception e){
    		e.printStackTrace();
    		throw e;
    	}
    }
	
	/**
	 * 获取实体视图信息
	 * @param dbm
	 * @param entityID 业务实体ID
	 * @param excelViewName 视图名称
	 * @return
	 */
	public EntityViewVO getEntityBaseInfo(DBManager dbm, String entityID, String excelViewName) throws Exception{
		// Replaced by the converted row, so this fresh VO is only what is returned if the
		// conversion is skipped.
		EntityViewVO vo = new EntityViewVO();
		String sql = "select entityid, name, description, displayname, systype from entity_view where entityid="+toSqlNumber(entityID)
			+" and name='"+toSqlText(excelViewName)+ "'";
		try{
			// Expects a single row with lower-case keys. The converter calls toString() on each
			// column, so a missing row or column throws and ends in the catch.
			vo = convertHasToEntityViewVO(dbm, dbm.executeQueryHashtableLowerCase(sql));
		}catch(Exception e){
			e.printStackTrace();
			log.error("getEntityBaseInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return vo;
	}
	
	/**
	 * 获取可选字段列表
	 * @param dbm
	 * @param entityID 业务实体ID
	 * @param exceViewName Excel视图名称
	 * @return
	 */
	public List getSelectableField(DBManager dbm, String entityID, String exceViewName) throws Exception{
		List unSelField = new ArrayList();
		// Integer.parseInt runs outside the try, so a non-numeric entityID throws here unlogged.
		String conditionSql4Entity = getConditionSql4Entity(Integer.parseInt(entityID));
		int autocode = dbm.executeQueryInt("select autocode from entity_info where entityid="+toSqlNumber(entityID));
		String autocodeSql = "";
		// For autocode values 1 and 2, the field named 'code' is left out of the selectable list.
		if(autocode==1 || autocode==2){
			autocodeSql = " and t.name != 'code' ";
		}
		// Selectable fields are this entity's fields not already in the named Excel view, with
		// field_sel readonly not 1. Because that test sits in the WHERE clause, fields with no
		// field_sel row are dropped, since NULL != 1 is not true in SQL. The results are sorted by
		// systype and then name.
		String sql = "select * from field_info t left join field_sel f on t.entityid=f.entityid and t.name=f.name"
			+ " where t.entityid="+toSqlNumber(entityID)+" and t.name not in ("
			+ "select e.fldname from entity_excelview_field e where e.entityid="+toSqlNumber(entityID)
			+ " and e.name='"+toSqlText(exceViewName)+"') "
			+ conditionSql4Entity + " and f.readonly!=1 "+autocodeSql+" order by t.systype,t.name";
		try{
			unSelField = convertVectorToEntityFieldList(dbm, dbm.executeQueryVector3LowerCase(sql));
		}catch(Exception e){
			e.printStackTrace();
			log.error("getSelectableField() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return unSelField;
	}
	
	/**
	 * Returns extra AND clauses that refer to the alias t, so the caller's query must name
	 * field_info as t. For example, entity 153 gets both clauses, and entity 2 gets neither.
	 */
	private String getConditionSql4Entity(int entityID){
		StringBuffer conditionSql = new StringBuffer();
		
		//实体ID不为2时只取可见字段
		if(entityID!=2){
			conditionSql.append(" and exists(select s.name from field_sel s " +
					"where s.entityid=t.entityid and s.name=t.name and s.viewable=1) ");
		}
		
		// The bounds are inclusive: entities 151 through 155 lose phaseid and parentworkitemid
		// from the list.
		if(entityID>=151 && entityID<=155){
			conditionSql.append(" and t.name not in ('phaseid','parentworkitemid') ");
		}
		return conditionSql.toString();
	}
	

	/**
	 * 获取视图已选字段列表
	 * @param dbm
	 * @param entityID 实体ID
	 * @param exceViewName 视图名称
	 * @return 
	 */
	public List getSelectedField(DBManager dbm,String entityID,String exceViewName) throws Exception{
		List selectedField = new ArrayList();
		StringBuffer sql = new StringBuffer();
		// This is an inner join, so view rows without a matching field_info row are not returned.
		// displaynameold is field_info's own display name, kept beside the view's displayname.
		sql.append("select e.*,f.displayname as displaynameold from entity_excelview_field e,field_info f ");
		sql.append("where e.entityid="+toSqlNumber(entityID)+" and e.name='"+toSqlText(exceViewName)+"' ");
		sql.append("and e.entityid=f.entityid and e.fldname=f.name ");
		// Ascending sequencekey gives the same column order that exportTemplate uses.
		sql.append("order by e.sequencekey asc");
		try{
			// Each row triggers an EntityFieldDAO.getEntityField lookup inside the converter.
			selectedField = convertVectorToEntityViewFieldList(dbm, dbm.executeQueryVector3LowerCase(sql.toString()));
		}catch(Exception e){
			e.printStackTrace();
			log.error("getSelectableField() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql.toString());
			throw new Exception(e.getMessage());
		}
		return selectedField;
	}
	
	/**
	 * 删除实体视图
	 * @param dbm DBManager
	 * @param entityViewCode 实体视图内码
	 * @return
	 */
	public int deleteEntityView(DBManager dbm, List entityViewCode) throws Exception{
		
		List deleteEntityViewSql = new ArrayList();
		List deleteEntityViewFieldSql = new ArrayList();
		
		try{
			if(null != entityViewCode && entityViewCode.size()>0){
				for (Iterator iterator = entityViewCode.iterator(); iterator.hasNext();) {
					// Each entry is "entityid,viewname", e.g. "12,Default" deletes view Default of
					// entity 12. A view name containing a comma is cut at the first comma, and an
					// entry with no comma throws ArrayIndexOutOfBoundsException.
					String codeValue = (String)iterator.next();
					String[] tokens = codeValue.split(",");
					
					String deletEntityViewFieldSql = "delete  from entity_excelview_field where entityid="+toSqlNumber(tokens[0])+" and name='"+toSqlText(tokens[1])+"'";
					String delEntityViewSql = "delete  from entity_view where entityid="+toSqlNumber(tokens[0])+" and name='"+toSqlText(tokens[1])+"'";
					
					deleteEntityViewFieldSql.add(deletEntityViewFieldSql); 
					deleteEntityViewSql.add(delEntityViewSql);
				}
				//批量执行
				dbm.executeBatch(deleteEntityViewFieldSql);
				dbm.executeBatch(deleteEntityViewSql);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("deleteEntityView() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}		
		// Returns the number of entries processed, not rows deleted. A null or empty list returns
		// 0 without touching the database.
		return deleteEntityViewSql.size();
	}
	
	/**
	 * 保存实体视图基本信息
	 * @param dbm DBManager
	 * @param entityView 实体视图VO对象
	 */
	public int saveEntityViewBaseInfo(DBManager dbm, EntityViewVO entityView) throws Exception{
		// Stays "" and result stays -1 when entityView is null, so a null VO returns -1 without
		// any SQL.
		String SQL = "" ;
		int result = -1;
	
		if(null != entityView){			
			//判断是新增还是编辑
			if(entityView.getViewOldName()!=null && !entityView.getViewOldName().equals("")){
				SQL = "update entity_view  set entityid = "+toSqlNumber(entityView.getEntityID())+"," +
					" name = '"+toSqlText(entityView.getViewName())+"'," +
					" description = '"+toSqlText(entityView.getDescription())+"'," +
					" displayname = '"+toSqlText(entityView.getDisplayName())+"'," +
					" systype = "+toSqlNumber(entityView.getSysType())+
					" where entityid = "+toSqlNumber(entityView.getEntityID())+" and name='"+toSqlText(entityView.getViewOldName())+"'";
			}else{
				// With no old name, a new view row is inserted.
				SQL = "insert into entity_view(entityid, name, description, displayname, systype) "
					+ "values("+toSqlNumber(entityView.getEntityID())+",'"+toSqlText(entityView.getViewName())+"','"
					+ toSqlText(entityView.getDescription())+"','"
					+ toSqlText(entityView.getDisplayName())+"',"+toSqlNumber(entityView.getSysType())+")";
			}
			
			try{
				//执行数据操作
				result = dbm.update(SQL);
			}catch (SQLException e){
				e.printStackTrace();
				log.error("saveEntityViewBaseInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+SQL);
				throw new Exception(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 保存视图字段列表
	 * @param dbm
	 * @param entityID 实体ID
	 * @param viewName 视图名称
	 * @param selectedFieldList 需保存的视图中的字段列表
	 * @return
	 */
	public int savaEntityViewField(DBManager dbm, String entityID, String viewName, List selectedFieldList) throws Exception{
		// Never reassigned, so a successful call returns 0 and failures surface only as
		// exceptions.
		int result = 0;

		List entityViewFldSqlList = new ArrayList();
		try{
			//只删除非必填字段
			dbm.update("delete from entity_excelview_field where entityid="+toSqlNumber(entityID)+" and name='"+toSqlText(viewName)+"' and mustinit=0");
			if(selectedFieldList.size()>0){
				for(Iterator it = selectedFieldList.iterator();it.hasNext();){	
					EntityExcelViewFieldVO varField = (EntityExcelViewFieldVO) it.next();
					// Both statements are built for every field, but only one of them is queued.
					String sqlinsert = "insert into entity_excelview_field(entityid, name, fldname, sequencekey, width," +
							"ISSINGLEFLD,displayname) values(" + toSqlNumber(entityID) + ",'" + toSqlText(viewName) + "','" + toSqlText(varField.getFieldName()) + "',"
							+ toSqlNumber(varField.getSequencekey()) + "," + toSqlNumber(varField.getWidth()) + ","
							+ toSqlNumber(varField.getIssinglefld()) + ",'" + toSqlText(varField.getDisplayName()) + "')";
					
					String sqlupdate = "update entity_excelview_field set ISSINGLEFLD="+ toSqlNumber(varField.getIssinglefld()) +",width='"+toSqlText(varField.getWidth())+"',displayname='"+toSqlText(varField.getDisplayName())+"' where entityid="+toSqlNumber(entityID)+" and name='"+toSqlText(viewName)+"' and fldname='"+toSqlText(varField.getFieldName())+"'";
					
					//非必填字段重新插入，必填字段只做更新
					if("0".equals(varField.getMustinit())){
						entityViewFldSqlList.add(sqlinsert);
					}else{
						entityViewFldSqlList.add(sqlupdate);
					}

				}
				// All inserts and updates go in one batch, after the delete.
				dbm.executeBatch(entityViewFldSqlList);
			}
		}catch(SQLException e){
			e.printStackTrace();
			log.error("saveEntityExcelViewBaseInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+entityViewFldSqlList.toString());
			throw new Exception(e.getMessage());
		}
		return result;
	}
	
	/**
	 * 保存实体视图关联的实体状态关联的表单信息
	 * @param dbm
	 * @param statList
	 * @param objectid
	 * @return
	 * @throws Exception 
	 */
	public int saveEntityRelationForm(DBManager dbm,List statList,String objectid) throws Exception{
		// Never reassigned, so the method returns 0 on success.
		int result=0;
		List sqllist=new ArrayList();
		// An empty list skips the delete, so existing state-form links for the entity are kept.
		if(statList.size()>0){
			try{
				// Removes every link for objectid, then reinserts from the list. The inserted
				// entityid comes from each VO, not from objectid.
				dbm.delete("delete from entity_stat_form where entityid="+toSqlNumber(objectid));
				
				for(Iterator it= statList.iterator();it.hasNext();){
					EntityStateVO statevo=(EntityStateVO)it.next();
					StringBuffer buff=new StringBuffer();
					buff.append("insert into entity_stat_form(entityid, statname, formname) values(");
					buff.append(toSqlNumber(statevo.getEntityID())).append(",'");
					buff.append(toSqlText(statevo.getStatName())).append("','");
					buff.append(toSqlText(statevo.getFormname())).append("'").append(")");
					sqllist.add(buff.toString());
				}
				dbm.executeBatch(sqllist);	
			}catch(SQLException e){
				e.printStackTrace();
				log.error("saveEntityRelationForm() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqllist.toString());
				throw new Exception(e.getMessage());
			}
		}	
		return result;
	}
	
	/**
	 * 获取实体的状态列表
	 * @param dbm
	 * @param entityID 实体ID
	 * @return
	 * @throws Exception 
	 */
	public List getEntityStateList(DBManager dbm,String entityID) throws Exception{
		List entityStateList = new ArrayList();
		// The left join keeps states that have no form; their null formname becomes "" in
		// convertHasToEntityStateVO.
		String sql = " select ws.objectid, ws.statid, ws.statname, ws.flag,esf.formname from workprocess_stat ws"+
			" left join entity_stat_form esf on ws.objectid=esf.entityid and ws.statname=esf.statname"+
			" where ws.objectid="+toSqlNumber(entityID)+" order by ws.statid ";
		
		try{
			Vector entityStateVector = dbm.executeQueryVector3LowerCase(sql);
			entityStateList = convertVectorToEntityStateList(entityStateVector);
		}catch(Exception e){
			e.printStackTrace();
			log.error("getEntityStateList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return entityStateList;
	}
	
	/**
	 * 获取实体的类型列名字
	 * @param dbm
	 * @param entityID 实体ID
	 * @return
	 * @throws Exception 
	 */
	public Hashtable getEntityClassHashtable(DBManager dbm,String entityID) throws Exception{
		// Maps classid to classname. If a classid occurs twice, the later row overwrites the
		// earlier one.
		Hashtable entityClass = new Hashtable();
		String sql = "select objectid,classid,classname from workprocess where objectid="+toSqlNumber(entityID);
		
		try{
			Vector entityClassVector = dbm.executeQueryVector3LowerCase(sql);
			if(entityClassVector!=null && entityClassVector.size()>0){
				for(Iterator it = entityClassVector.iterator();it.hasNext();){
					Hashtable h = (Hashtable) it.next();
					entityClass.put(h.get("classid").toString(), h.get("classname").toString());
				}
			}
		}catch(Exception e){
			log.error("getEntityClass() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return entityClass;
	}
	
	/**
	 * 获取行为实体的变异矩阵中图形中的变异对象
	 * @param dbm
	 * @param entityID 实体ID
	 * @param classID 类型编号ID
	 * @return
	 * @throws Exception 
	 */
	public Hashtable getVariMatrixDiagram(DBManager dbm,String entityID,String classID) throws Exception{
		// Keys are the start and target state positions joined as text. For example, positions 0
		// and 3 give key "03", and each value is the Vector of matching transitions.
		Hashtable variMatrix = new Hashtable();
		try{
			List entityStateList = getEntityStateList(dbm, entityID);
			// Both loops walk the same list, so n states cause n × n queries, including pairs
			// where start equals target.
			List targetList = entityStateList ;
			if(null!=entityStateList && entityStateList.size()>0){
				for(int i = 0 ;i <entityStateList.size();i++ ){
					for(int j=0;j<targetList.size();j++){
						EntityStateVO startVo = (EntityStateVO) entityStateList.get(i);
						EntityStateVO targetVo = (EntityStateVO) targetList.get(j);
						// Positions come from getEntityStateList's statid order; the query itself
						// takes the state IDs.
						Vector vector = getVariByStartAndArriveState(dbm, entityID, classID, startVo.getStatID(), targetVo.getStatID());
						variMatrix.put(""+i+""+j, vector);
					}
				}
			}
		}catch(Exception e){
			log.error("getEntityStateList() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return variMatrix;
	}
	
	/**
	 * 根据开始状态和到达状态获取相应的变异
	 * @param dbm
	 * @param entityID 实体ID
	 * @param classID 分类ID
	 * @param startStatID 开始状态ID
	 * @param arriveStatID 到达状态ID
	 * @return
	 * @throws Exception 
	 */
	public Vector getVariByStartAndArriveState(DBManager dbm,String entityID,String classID,String startStatID,String arriveStatID) throws Exception{
		Vector vector = new Vector();
		String varitrealtaion = "";
		// A null or blank classID drops the class filter, so transitions of every class are
		// returned.
		if(null != classID && !classID.trim().equals("")){
			varitrealtaion = " and varit.classid ="+toSqlNumber(classID);
		}
		// Only transitions with delflag=0 are returned. Without a class filter, a transition
		// linked to several classes appears once per link because of the join with
		// workprocess_type_vari.
		String sql = "select vari.variid, vari.variname, vari.description from workprocess_vari vari,"+
			" workprocess_type_vari varit where vari.variid = varit.variid and vari.objectid = varit.objectid"+
			" and vari.delflag=0 and vari.objectid="+toSqlNumber(entityID)+" and vari.startstatid ="+toSqlNumber(startStatID)+" and vari.arrivestatid ="+toSqlNumber(arriveStatID)+varitrealtaion;
		
		try{
			// Returns DBManager's Vector as-is, with lower-case keys.
			vector = dbm.executeQueryVector3LowerCase(sql);
		}catch(Exception e){
			log.error("getVariByStartAndArriveState() [message]:"+e.getMessage()+" [String]:"+e.toString()+"[sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return vector;
	}
	
	/**
	 * 将vector转化成实体视图字段列表
	 * @param vector Vector对象
	 * @return
	 * @throws Exception 
	 */
	private List convertVectorToEntityViewFieldList(DBManager dbm, Vector vector) throws Exception{
		List entityViewFieldList = new ArrayList();
		// A null vector would throw here; callers pass DBManager results directly.
		for(Iterator it = vector.iterator(); it.hasNext();){
			Hashtable hashTable = (Hashtable)it.next();
			entityViewFieldList.add(convertHasToEntityExcelViewFieldVO(dbm, hashTable));
		}
		return entityViewFieldList;
	}
	
	/**
	 * 将vector转化成实体字段列表
	 * @param vector Vector对象
	 * @return
	 * @throws Exception 
	 */
	private List convertVectorToEntityFieldList(DBManager dbm, Vector vector) throws Exception{
		List unSelFieldList = new ArrayList();
		for(Iterator it = vector.iterator(); it.hasNext();){
			Hashtable hashTable = (Hashtable)it.next();
			// Each row issues an extra query through EntityFieldDAO.getDataType.
			unSelFieldList.add(convertHasToEntityFieldVO(dbm, hashTable));
		}
		return unSelFieldList;
	}
	
	
	/**
	 * 将Vector转化成实体状态VO列表
	 * @param vector Vector对象
	 * @return
	 * @throws Exception 
	 */
	private List convertVectorToEntityStateList(Vector vector) throws Exception{
		List entityStateList = new ArrayList();
		for(Iterator it = vector.iterator(); it.hasNext();){
			Hashtable hashTable = (Hashtable)it.next();
			entityStateList.add(convertHasToEntityStateVO(hashTable));
		}
		return entityStateList;
	}
		
	/**
	 * 把Hashtable转化成EntityFieldVO
	 * @param hashTable Hashtable对象
	 * @return EntityFieldVO
	 * @throws Exception 
	 */
	private EntityFieldVO convertHasToEntityFieldVO(DBManager dbm, Hashtable hashTable) throws Exception{
		EntityFieldVO entityFieldVO = new EntityFieldVO();
		EntityFieldDAO dao = new EntityFieldDAO();
		entityFieldVO.setEntityID(hashTable.get("entityid").toString());
		entityFieldVO.setFieldName(hashTable.get("name").toString());
		entityFieldVO.setDisplayName(hashTable.get("displayname").toString());
		entityFieldVO.setDescription(hashTable.get("description").toString());
		entityFieldVO.setDescription(hashTable.get("description").toString());
		// The data type comes from a separate lookup keyed by entity ID and field name, not from
		// the joined row; String.valueOf turns the result into text.
		entityFieldVO.setDataType(String.valueOf(dao.getDataType(dbm, hashTable.get("entityid").toString(),hashTable.get("name").toString())));
		entityFieldVO.setSysType(hashTable.get("systype").toString());
		
		return entityFieldVO;
	}
	
	/**
	 * 把Hashtable转化成EntityExcelViewFieldVO
	 * @param hashTable Hashtable对象
	 * @return EntityExcelViewFieldVO
	 * @throws Exception 
	 */
	private EntityExcelViewFieldVO convertHasToEntityExcelViewFieldVO(DBManager dbm, Hashtable hashTable) throws Exception{
		EntityExcelViewFieldVO entityViewFieldVO = new EntityExcelViewFieldVO();
		EntityFieldDAO dao = new EntityFieldDAO();
		// Only datatype and systype are taken from this lookup; every other field comes from the
		// view row.
		EntityFieldVO fieldVO=dao.getEntityField(dbm, hashTable.get("entityid").toString(), hashTable.get("fldname").toString());
		entityViewFieldVO.setEntityID(hashTable.get("entityid").toString());        				
		entityViewFieldVO.setFieldName(hashTable.get("fldname").toString());
		entityViewFieldVO.setDisplayName(hashTable.get("displayname").toString());
		entityViewFieldVO.setViewName(hashTable.get("name").toString());;
		entityViewFieldVO.setSequencekey(hashTable.get("sequencekey").toString());
		entityViewFieldVO.setDataType(fieldVO.getDataType());
		entityViewFieldVO.setSysType(fieldVO.getSysType());
		entityViewFieldVO.setWidth(hashTable.get("width").toString());
		entityViewFieldVO.setIssinglefld(hashTable.get("issinglefld").toString());
		entityViewFieldVO.setMustinit(hashTable.get("mustinit").toString());
		// displaynameold exists only in rows from getSelectedField's alias; rows from another
		// query would throw here.
		entityViewFieldVO.setDisplayNameOld(hashTable.get("displaynameold").toString());
		
		return entityViewFieldVO;
	}
	
	/**
	 * 将vector转化成实体视图列表
	 * @param vector Vector
	 */
	private List convertVectorToEntityViewList(DBManager dbm, Vector vector){
		List entityViewList = new ArrayList();
		for(Iterator it = vector.iterator(); it.hasNext();){
			Hashtable hashTable = (Hashtable) it.next();
			EntityViewVO entityView = convertHasToEntityViewVO(dbm, hashTable);
			entityViewList.add(entityView);
		}
		return entityViewList;
	}
	
	/**
	 * 把hashTable转化为EntityViewVO
	 * @param hashTable hashTable
	 * @return entityViewVO EntityViewVO
	 */
	private EntityViewVO convertHasToEntityViewVO(DBManager dbm, Hashtable hashTable){
		EntityViewVO entityViewVO = new EntityViewVO();
		// Expects lower-case keys, as produced by the LowerCase query variants used by both
		// callers.
		entityViewVO.setEntityID(null==hashTable.get("entityid").toString()?"":hashTable.get("entityid").toString());
		entityViewVO.setViewName(hashTable.get("name").toString());
		entityViewVO.setDescription(hashTable.get("description").toString());
		entityViewVO.setDisplayName(hashTable.get("displayname").toString());
		entityViewVO.setSysType(hashTable.get("systype").toString());
		return entityViewVO;
	}
	
	/**
	 * 将Hashtable转化成实体状态VO
	 * @param hashtable Hashtable对象
	 * @return EntityStateVO
	 */
	private EntityStateVO convertHasToEntityStateVO(Hashtable hashtable){
		EntityStateVO vo = new EntityStateVO();
		vo.setEntityID(hashtable.get("objectid").toString());
		// formname is null for states with no linked form (left join), so it falls back to "".
		vo.setFormname(hashtable.get("formname")==null?"":hashtable.get("formname").toString());
		vo.setStatName(hashtable.get("statname").toString());
		vo.setStatType(hashtable.get("flag").toString());
		vo.setStatID(hashtable.get("statid").toString());
		return vo;
	}
	
	/**
	 * 将数值转化为SQL数值字面量
	 * @param value 数值
	 * @return SQL数值字面量
	 */
	private static String toSqlNumber(Object value){
		// A null value becomes the SQL literal null instead of failing.
		if(value == null){
			return "null";
		}
		// Trims the value, then parses it with BigDecimal, so only numeric text gets through. For
		// example, " 0012 " gives "12" and "1e3" gives "1000", while "12 or 1=1" throws
		// NumberFormatException. toPlainString keeps exponent notation out of the SQL.
		return new BigDecimal(value.toString().trim()).toPlainString();
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param value 文本
	 * @return 转义后的文本
	 */
	private static String toSqlText(Object value){
		// Doubles each single quote, e.g. it's becomes it''s. String.valueOf turns null into the
		// text "null", which is then stored as a literal string.
		return String.valueOf(value).replace("'", "''");
	}
	
}

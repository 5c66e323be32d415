/*
 * Reads and maintains a flow's form field definitions, kept in cfg_wfs_model with side tables for
 * option lists (cfg_wfs_selectList), rich-text defaults (cfg_wfs_richText) and click handlers
 * (cfg_wfs_model_fieldevent). addEntityField asks generalSQLStr for a list of {sql, params...}
 * arrays and runs them in one transaction on the shared DBManager, then stores any rich-text
 * content separately. deleteDataModelField clears three of those tables in one transaction. Reads
 * turn query rows (Hashtables with lower-case column keys) into DataModelFieldVO objects, and each
 * cfg_wfs_model row prompts further option-list and relation-count queries.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.form.vo.DataModelFieldSelectVO;
import com.galnevia.bpm.form.vo.DataModelFieldVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * @ClassName: DataModelDao
 * @Description: 表单字段维护DAO
 */
@SuppressWarnings("rawtypes")
public class DataModelDao {
    /**
     * Shared by all instances; every catch block logs message and exception text here before
     * rethrowing.
     */
    private static ILogger log = LoggerManager.getInstance().create(DataModelDao.class.getName());

    /**
     * Connection wrapper supplied by the caller and used by every method; the write methods switch
     * its auto-commit off and back on, so it should not be inside another transaction when they
     * are called.
     */
    DBManager dbm = null;

    public DataModelDao(DBManager conn){
        this.dbm = conn;
    }

    /**
     * Picks one of four queries by fieldTypeOrEntity. "0" lists the flow's own fields, "1" takes
     * no parameters, "2" filters cfg_wfs_entityOrflow by entityid = fieldOrEntity, and any other
     * value unions entity rows with the flow's fields. Every failure is rethrown as a plain
     * Exception carrying only the message.
     */
    @SuppressWarnings("unchecked")
	public List getDataFieldList(String flowid, String fieldOrEntity,
                                 String fieldTypeOrEntity) throws Exception {
        List rtList = new ArrayList();
        try {
            String SQL = new String();
            if ("0".equals(fieldTypeOrEntity)) { //查询表达字段列表{系统字段或用户自定义字段} --  不包含实体、子子流程
                SQL = "select * from cfg_wfs_model where flowid=? order by name";
            } else if ("1".equals(fieldTypeOrEntity)) {
                // The literal entity id and the excluded names are fixed in the SQL, so this mode
                // ignores both flowid and fieldOrEntity.
                SQL = "select * from cfg_wfs_entityOrflow where type=1 and entityid=16 and name!='nextstep' and  name!='passport' and name!='opinion' order by name";
            } else if ("2".equals(fieldTypeOrEntity)) {

                SQL = "select * from cfg_wfs_entityOrflow where type=2 and  entityid=? order by name";
            } else { //默认是查询所有字段列表，包含动态表单字段
                // The union aliases both halves to the same columns (type, datatype, name,
                // disname, description, entityid), and gives the flow's own fields entityid -1.
                // The first placeholder binds fieldOrEntity and the second binds flowid.
                SQL =
                new StringBuilder().append(" select type,0 datatype,name,disname,description,entityid from cfg_wfs_entityOrflow where entityid in (16,?) and name!='nextstep' and  name!='passport' and name!='opinion' ").
                								append(" union ").
                				append(" select type,datatype,name,title as disname,description ,-1 entityid from cfg_wfs_model where flowid=?").append(" order by type,name").
                						toString();
            }
            // Parameter binding must match the branch chosen above: no parameters for "1", flowid
            // for "0", fieldOrEntity for "2", and fieldOrEntity then flowid for the union.
            Vector v = "1".equals(fieldTypeOrEntity) ? dbm.executeQueryVector3LowerCase(SQL)
                    : "0".equals(fieldTypeOrEntity) ? dbm.executeQueryVector3LowerCase(SQL, flowid)
                    : "2".equals(fieldTypeOrEntity) ? dbm.executeQueryVector3LowerCase(SQL, fieldOrEntity)
                    : dbm.executeQueryVector3LowerCase(SQL, fieldOrEntity, flowid);
            // The mode string is passed on, so that only mode "0" rows are read with the
            // cfg_wfs_model column names.
            rtList = convertVectorToList(v, fieldTypeOrEntity, flowid);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getDataFieldList() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage());
        }
        return rtList;
    }


    /**
     * 更新或添加字段
     * @param vo   字段参数{flowid,fielName,dataType,displayName,
     *                      displayRownum,description,defaultVal}
     * @param personid 操作人员
     * @return 执行的语句条数
     * @throws Exception
     */
    public int addEntityField(DataModelFieldVO vo, String personid) throws Exception {
        // Returns the number of statements executed in the transaction; the rich-text write
        // afterwards is not counted. For example, a new field of type 11 with three options gives
        // one model insert plus three option inserts, so it returns 4.
        int result = -1;
        try {
        	String richTextValue = "";
        	HashMap map = new HashMap();
        	// For rich-text fields the content is held back and the VO's default is replaced with
        	// "0". That "0" is what goes into cfg_wfs_model, and the caller's VO keeps it after
        	// the call.
        	if(vo.getDataType().equals("30")){//当前字段类型为富文本
        		richTextValue = vo.getDefaultVal();
        		vo.setDefaultVal("0");
        	}
        	
            // Built before auto-commit is turned off. generalSQLStr runs its own existence
            // queries, and for a new list-type field it also runs an immediate delete.
            List sqls = generalSQLStr(vo, personid);
            dbm.setAutoCommit(false);
            try {
                for (int i = 0; i < sqls.size(); i++) { //每条语句为{sql, 参数...}
                    Object[] s = (Object[]) sqls.get(i);
                    // Element 0 of each array is the SQL and the rest are its bind parameters, in
                    // order.
                    dbm.update((String) s[0], Arrays.copyOfRange(s, 1, s.length));
                }
                dbm.commit();
            } catch (Exception e) {
                // Any failure undoes every statement in the batch. The exception is then rethrown
                // and wrapped again by the outer catch.
                dbm.rollback();
                throw e;
            } finally {
                // Auto-commit is restored in every case, so the shared connection is returned in
                // its default mode.
                dbm.setAutoCommit(true);
            }
            
        	// Runs only after a successful commit, so the cfg_wfs_richText row it updates has
        	// already been inserted by the batch. Empty content and the value "0" both skip the
        	// write.
        	if(richTextValue.length() > 0 && !"0".equals(richTextValue)){ //字段类型为富文本并且值不为空或者不为0
	        	// The flowid is placed into the where clause unquoted and the field name inside
	        	// quotes. The helper fills the map, which updateClob4Oracle then uses to write the
	        	// content into the defaultvalue column.
	        	UeditorUtil.getRichTextMap("cfg_wfs_richText", "defaultvalue", " where flowid = " 
	        			+ vo.getFlowid()+" and fldName = '"+vo.getFieldName()+"'", richTextValue, map);
	        	dbm.updateClob4Oracle(map);
        	}
            return sqls.size();
        } catch (Exception e) {
            e.printStackTrace();
            log.error("addEntityField() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage());
        }
    }

    // sql语句封装
    private List generalSQLStr(DataModelFieldVO vo, String personid) throws Exception {
        // Returns a list of {sql, params...} arrays covering cfg_wfs_model and the side tables. If
        // ID generation throws, the error is printed and id stays 0; the id is used only when
        // inserting a new field.
        UIDGenerator uid = new UIDGenerator();
        long id = 0L;
        try {
            id = uid.getNewID(dbm, "cfg_wfs_model");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Used only to pick the database-specific value expression for new cfg_wfs_richText rows.
        String dbtype = Environment.getInstance().getParameter("jdbc.dbtype").getValue();

        List SQL = new ArrayList();
        // An existing name means an edit. The stored type is read before the update so that
        // side-table rows belonging to the old type can be removed.
        if (isFieldExist(vo.getFlowid(), vo.getFieldName()) > 0) { //字段名称存在则为修改字段类型
        	String datatypes = getDataType(vo.getFlowid(), vo.getFieldName());
            // The model update always comes first in the list, ahead of any option or rich-text
            // statements.
            SQL.add(getUpdateSql(vo, personid));
            
            if (vo.getDataType().equals("11") || vo.getDataType().equals("16") ||
                vo.getDataType().equals("12") || vo.getDataType().equals("15")) {
            	// Counts the option rows already stored for this field, so that the existing list
            	// is replaced rather than appended to.
            	int intvaless =
                datatypesExist(vo.getFlowid(), vo.getFieldName()); //获取cfg_wfs_selectList表中是否存在于修改的字段
            	
                List selectlist = vo.getFieldSelectList();
                // Replacing an option list means delete all, then insert each option in list
                // order. For example, a field changing from type 30 to 11 with two existing
                // options and two new ones gives: update, delete options, two inserts, delete rich
                // text, which is five statements.
                if (intvaless > 0) { //如果已存在，则先删除所有相关的对应列表，然后再添加          
					SQL.add(new Object[] {
					" delete cfg_wfs_selectList where flowid = ? and name = ?", vo.getFlowid(), vo.getFieldName()});
					
					if (selectlist != null && selectlist.size() > 0) {
                            for (int i=0; i<selectlist.size();i++) { //陆续加入对应列表							
                            	 DataModelFieldSelectVO vo1 = (DataModelFieldSelectVO) selectlist.get(i);
                            	 SQL.add(new Object[] {
								 "insert into cfg_wfs_selectList (flowid, name, intval, dspval) values(?,?,?,?)",
								 vo.getFlowid(), vo.getFieldName(), vo1.getInputVal(), vo1.getDisplayVal()});
                            }
                        }
                } else { //列表不存在则直接添加
                        // Unlike the branch above, this loop does not check selectlist for null.
                        for (int i=0; i<selectlist.size();i++) {
                        	DataModelFieldSelectVO vo1 = (DataModelFieldSelectVO) selectlist.get(i);
                        	SQL.add(new Object[] {
							"insert into cfg_wfs_selectList (flowid, name, intval, dspval) values(?,?,?,?)",
							 vo.getFlowid(), vo.getFieldName(), vo1.getInputVal(), vo1.getDisplayVal()});
						}

                }
                //如果编辑的字段原来是富文本字段，则需删除cfg_wfs_richText表中的记录
                if(datatypes.equals("30")){
                	SQL.add(new Object[] {" delete cfg_wfs_richText where flowid = ? and fldname = ?",
							vo.getFlowid(), vo.getFieldName()});
                }
            }else if("30".equals(vo.getDataType())){ //富文本字段则插入数据
            	// The rich-text row is inserted only when missing; its content is written later by
            	// addEntityField.
            	if(richTextExist(vo.getFlowid(), vo.getFieldName())<1){
            		SQL.add(new Object[] {"insert into cfg_wfs_richText values(?,?,"+UeditorUtil.getInsertFun(dbtype)+")", vo.getFlowid(), vo.getFieldName()});
            	}
            	//如果编辑的字段原来是下拉字/多选/单选段，则需删除cfg_wfs_selectList表中的记录
                if(datatypes.equals("11") || datatypes.equals("16") ||
                        datatypes.equals("12") || datatypes.equals("15")){
                	SQL.add(new Object[] {" delete cfg_wfs_selectList where flowid = ? and name = ?",
							vo.getFlowid(), vo.getFieldName()});
                }
            }else{
			//如果编辑的字段原来是富文本字段，则需删除cfg_wfs_richText表中的记录
				if(datatypes.equals("30")){
					SQL.add(new Object[] {" delete cfg_wfs_richText where flowid = ? and fldname = ?",
							vo.getFlowid(), vo.getFieldName()});
				}
				//如果编辑的字段原来是下拉字/多选/单选段，则需删除cfg_wfs_selectList表中的记录
                if(datatypes.equals("11") || datatypes.equals("16") ||
                        datatypes.equals("12") || datatypes.equals("15")){
                	SQL.add(new Object[] {" delete cfg_wfs_selectList where flowid = ? and name = ?",
							vo.getFlowid(), vo.getFieldName()});
                }
				//如果是行为事件
				if ("31".equals(vo.getDataType())) {
					// Existing handler rows are updated in place and missing ones inserted, so
					// each field keeps at most one CLICK row written by this method. The count
					// query runs now, outside the later transaction.
					String clickFnByFlowId =
							"select count(1) from cfg_wfs_model_fieldevent where flowid=? and name=?";
					int exist = dbm.executeQueryInt(clickFnByFlowId, vo.getFlowid(), vo.getFieldName());
					if(exist > 0){
						String updteFn =
								"update cfg_wfs_model_fieldevent set eventtype='CLICK', handlerbody=? where flowid=? and name=?";
						SQL.add(new Object[] {updteFn, vo.getClickFnBody(), vo.getFlowid(), vo.getFieldName()});
					}else{
						String insert =
								"insert into cfg_wfs_model_fieldevent (flowid, name, eventtype, handlerbody) values(?, ?, '" + "CLICK" + "', ?)";
						SQL.add(new Object[] {insert, vo.getFlowid(), vo.getFieldName(), vo.getClickFnBody()});
					}
				}
            }
        } else { //字段不存在则加入字段和对应列表后再加入该字段对应列表
            // New fields are inserted by column position, so the value order here must match the
            // cfg_wfs_model column order: id, flowid, name, title, a fixed 0, datatype, len,
            // default, description, creation time, person.
            StringBuffer insertSql = new StringBuffer();
            List args = new ArrayList();
            insertSql.append("insert into cfg_wfs_model values(");
            insertSql.append(id);
            insertSql.append(",?,?,?,0");
            args.add(vo.getFlowid()); args.add(vo.getFieldName()); args.add(vo.getDisplayName());
            insertSql.append(",?,?");
            args.add(vo.getDataType()); args.add(vo.getDisplayRownum());
            if("30".equals(vo.getDataType())){//富文本字段则默认值设为0
            	// Rich-text defaults are stored as the literal "0"; the real content lives in
            	// cfg_wfs_richText.
            	insertSql.append(",'" + "0" + "'");
            }else{
            	insertSql.append(",?");
            	args.add(vo.getDefaultVal());
            }
            // The timestamp comes from DateUtil.convertDate as SQL text rather than as a bound
            // parameter.
            insertSql.append(",?," +
                             DateUtil.convertDate(WFFormUtils.getTime()));
            args.add(vo.getDescription());
            insertSql.append(",?");
            args.add(personid);
            insertSql.append(")");
            // Putting the finished SQL at index 0 gives the {sql, params...} layout that
            // addEntityField expects.
            args.add(0, insertSql.toString());
            SQL.add(args.toArray());
            if (vo.getDataType().equals("11") || vo.getDataType().equals("16") ||
                vo.getDataType().equals("12") || vo.getDataType().equals("15")) {
            	// Runs at once through dbm instead of being queued, so this delete is not part of
            	// the later transaction and is not rolled back if that batch fails.
            	dbm.update(
				"delete cfg_wfs_selectList where  flowid = ? and name = ?", vo.getFlowid(), vo.getFieldName()); //添加时先删除所有同名的附加项
                List selectlist = vo.getFieldSelectList();
                if (selectlist != null && selectlist.size() > 0) {
                    for (int i=0; i<selectlist.size();i++) {
                    	DataModelFieldSelectVO vo1 = (DataModelFieldSelectVO) selectlist.get(i);
                        SQL.add(new Object[] {
						"insert into cfg_wfs_selectList (flowid, name, intval, dspval) values(?,?,?,?)",
						 vo.getFlowid(), vo.getFieldName(), vo1.getInputVal(), vo1.getDisplayVal()});
					}
                }
            }else if("31".equals(vo.getDataType())){//是否为行为事件
            	String insert =
            			"insert into cfg_wfs_model_fieldevent (flowid, name, eventtype, handlerbody) values(?, ?, '" + "CLICK" + "', ?)";
				SQL.add(new Object[] {insert, vo.getFlowid(), vo.getFieldName(), vo.getClickFnBody()});
            }else if("30".equals(vo.getDataType())){ //富文本字段则插入数据
            	SQL.add(new Object[] {"insert into cfg_wfs_richText values(?,?,"+UeditorUtil.getInsertFun(dbtype)+")", vo.getFlowid(), vo.getFieldName()});
            }
        }
        return SQL;
    }

    /**
     * 获取修改字段的sql语句
     * @param vo
     * @param personid 添加或修改人员
     * @return
     */
    public Object[] getUpdateSql(DataModelFieldVO vo, String personid) throws Exception {
        // Returns {sql, params...} in the form generalSQLStr queues. The parameter order must
        // follow the placeholders: datatype, description, default, person, title, len (from
        // displayRownum), flowid, name.
        StringBuffer updateSql = new StringBuffer();
        updateSql.append(" update cfg_wfs_model  set datatype = ?,");
        updateSql.append(" description = ?,");
        updateSql.append(" defaultval = ?,");
        updateSql.append(" modifyperson = ?,");
        // The modification time is built into the SQL text at build time, not bound.
        updateSql.append(" modifydate = " +
                         DateUtil.convertDate(WFFormUtils.getTime()) + ",");
        updateSql.append(" title = ?,");
        updateSql.append(" len = ?");
        updateSql.append(" where flowid = ? and name = ?");
        return new Object[] {updateSql.toString(), vo.getDataType(), vo.getDescription(), vo.getDefaultVal(),
                personid, vo.getDisplayName(), vo.getDisplayRownum(), vo.getFlowid(), vo.getFieldName()};
    }


    /**
     * 获取单个字段信息
     * @param flowid 流程细分类型	 
     * @param fieldName 字段名称
     * @return 单个字段信息的VO
     * @throws Exception
     */
    public DataModelFieldVO getDataModelFieldInfo(String flowid, String fieldName) throws Exception {
        // If no row matches, the Hashtable content decides the outcome, since the converter calls
        // toString on required columns.
        DataModelFieldVO po = new DataModelFieldVO();
        String SQL = "";
        SQL = "select * from cfg_wfs_model where flowid=? and name=?";
        try {
            Hashtable rt = dbm.executeQueryHashtableLowerCase(SQL, flowid, fieldName);
            // Besides the model columns, this also loads the option list and the relation count.
            po = convertHasToDataModelVO(rt);
            // Rich-text fields replace the placeholder default with the content stored in
            // cfg_wfs_richText. Button fields (31) get their CLICK handler body, or "" when none
            // is stored.
            if ("30".equals(po.getDataType())) {
                po.setDefaultVal(dbm.executeQueryString(
                        "select defaultvalue from cfg_wfs_richText where flowid=? and fldname=?", flowid, fieldName));
            }else if("31".equals(po.getDataType())){//如果类型式样按钮字段，则获取行为事件
            	String clickFn =
            			dbm.executeQueryString("select handlerbody from cfg_wfs_model_fieldevent where flowid=? and name=? and eventtype='" + "CLICK" + "'", flowid, fieldName);
				po.setClickFnBody(clickFn == null ? "" : clickFn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getDataModelFieldInfo() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return po;
    }

    /**
     * 删除字段
     * @param flowid
     * @param fieldName
     * @return 1成功
     * @throws Exception
     */
    public int deleteDataModelField(String flowid, String fieldName) throws Exception {
        // Each statement binds the same two parameters, flowid then fieldName, so the list holds
        // SQL strings only. The cfg_wfs_model_fieldevent table is not cleared here.
        List SQL = new ArrayList();
        SQL.add("delete cfg_wfs_model where flowid = ? and name = ?");
        SQL.add(
				"delete cfg_wfs_selectList where flowid = ? and name = ?"); //同时删除对应列表值数据
        //同时删除富文本数据
        SQL.add(
		"delete cfg_wfs_richText where flowid = ? and fldname = ?");
        
        int rt = -1;
        // Only SQLException is caught, rolled back and wrapped. Any other exception escapes with
        // auto-commit still restored by the finally block. The method returns 1 on success and
        // never returns -1, since failures throw.
        try {
            dbm.setAutoCommit(false);
            try {
                for (int i = 0; i < SQL.size(); i++)
                    dbm.update((String) SQL.get(i), flowid, fieldName);
                dbm.commit();
            } catch (SQLException e) {
                dbm.rollback();
                throw e;
            } finally {
                dbm.setAutoCommit(true);
            }
            rt = 1;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("deleteDataModelField() [message]:" + e.getMessage() + " [String]:" +
                      e.toString());
            throw new Exception(e.getMessage());
        }
        return rt;
    }

    /**
     * 根据字段名称 获取该字段的下拉值
     * @param flowid 
     * @param fieldName
     * @return 下拉列表数据VO的对象集合
     * @throws Exception
     */
    public List getFieldSelectList(String flowid, String fieldName) throws Exception {
        List rtList = new ArrayList();
        // Rows come back in whatever order the database returns, as there is no order by clause.
        String SQL = "select fl.* from cfg_wfs_selectList fl where fl.flowid=? and fl.name=?";
        try {
            Vector v = dbm.executeQueryVector3LowerCase(SQL, flowid, fieldName);
            rtList = convertVectorToList1(v);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getFieldSelectList() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return rtList;
    }

    /**
     * Mode "0" rows have cfg_wfs_model columns and go through the full model converter. Every
     * other mode has the aliased entity columns and goes through the entity converter.
     */
    @SuppressWarnings("unchecked")
	private List convertVectorToList(Vector v, String fieldOrEntity, String flowid) throws Exception {
        List rtList = new ArrayList();
        for (Iterator iter = v.iterator(); iter.hasNext();) {
            Hashtable rt = (Hashtable) iter.next();
            DataModelFieldVO po = new DataModelFieldVO();
            if ("0".equals(fieldOrEntity)) {
                po = convertHasToDataModelVO(rt);
            } else {
                po = convertHasToEntityVO(rt, fieldOrEntity, flowid);
            }
            rtList.add(po);
        }
        return rtList;
    }


    /**
     * Expects cfg_wfs_model columns under lower-case keys. name, flowid, modelid, title, type and
     * datatype must be non-null, while description, defaultval and len fall back to "". Each call
     * issues an option-list query, one default-value query per option, and a relation count.
     */
    private DataModelFieldVO convertHasToDataModelVO(Hashtable rt) throws Exception {
        DataModelFieldVO po = new DataModelFieldVO();
        String fieldName = rt.get("name").toString();
        String flowid = rt.get("flowid").toString();
        po.setModelid(rt.get("modelid").toString());
        po.setFlowid(flowid);
        po.setFieldName(fieldName);
        po.setDisplayName(rt.get("title").toString());
        po.setSysType(rt.get("type").toString());
        po.setDataType(rt.get("datatype").toString()); //字段执行类型
        po.setDescription(rt.get("description") != null ?
                          rt.get("description").toString() : "");
        po.setDefaultVal(rt.get("defaultval") != null ? rt.get("defaultval").
                         toString() : "");
        po.setDisplayRownum(rt.get("len") != null ? rt.get("len").toString() :
                            "");
        po.setFieldSelectList(getFieldSelectList(flowid, fieldName));
        po.setIsRelField(getIsRelField(flowid, fieldName) + "");
        return po;
    }

    /**
     * Reads the aliased columns from getDataFieldList. The flowid comes from the caller, not from
     * the row. Only rows with type "0" get the real datatype and a relation count; other types are
     * given datatype "0" and isRelField "0" without querying.
     */
    private DataModelFieldVO convertHasToEntityVO(Hashtable rt,
                                                  String fieldOrEntity,
                                                  String flowid) throws Exception {
        DataModelFieldVO po = new DataModelFieldVO();
        po.setFlowid(flowid);
        po.setFieldName(rt.get("name").toString());
        po.setDisplayName(rt.get("disname").toString());
        String datatype = rt.get("type").toString();
        po.setSysType(datatype);
        po.setDescription(rt.get("description") != null ?
                          rt.get("description").toString() : "");
        if("0".equals(datatype)){
	        po.setIsRelField(getIsRelField(flowid, rt.get("name").toString())+"");
	        po.setDataType(rt.get("datatype").toString());
        }else{
        	po.setIsRelField("0");
        	po.setDataType("0");
        }
        
        return po;
    }

    /**
     * Keeps query order and returns an empty list for no rows.
     */
    private List convertVectorToList1(Vector v) throws Exception {
        List rtList = new ArrayList();
        for (Iterator iter = v.iterator(); iter.hasNext();) {
            Hashtable rt = (Hashtable) iter.next();
            DataModelFieldSelectVO po = new DataModelFieldSelectVO();
            po = convertHasToDataModelVO1(rt);
            rtList.add(po);
        }
        return rtList;
    }

    /**
     * The default value is looked up from cfg_wfs_model for every option row, so each option of a
     * field repeats the same query and gets the field's default.
     */
    private DataModelFieldSelectVO convertHasToDataModelVO1(Hashtable rt) throws Exception {
        DataModelFieldSelectVO po = new DataModelFieldSelectVO();
        po.setFlowid(rt.get("flowid").toString());
        po.setFieldName(rt.get("name").toString());
        po.setInputVal(rt.get("intval").toString());
        po.setDisplayVal(rt.get("dspval").toString());
        po.setDefaultVal(getDefaultVal(rt.get("flowid").toString(), rt.get("name").toString()));
        return po;
    }

    /**
     * 获取数据类型
     * @param flowid
     * @param fieldName
     * @return 类型字符串
     * @throws Exception
     */
    public String getDataType(String flowid, String fieldName) throws Exception {
        // The placeholders are name then flowid, which is the reverse of most queries here, so the
        // call must bind fieldName first. A missing field yields "0".
        String SQL = "select datatype from cfg_wfs_model where name=?"
                + " and flowid=?";
        String datatype = "";
        try {
            datatype = dbm.executeQueryString(SQL, fieldName, flowid);
            if (datatype == null)
                datatype = "0";
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getintval() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return datatype;
    }
    
    
    /**
     * 获取字段的默认值
     * @param flowid
     * @param fieldName
     * @return 默认值字符串
     * @throws Exception
     */
    public String getDefaultVal(String flowid, String fieldName) throws Exception {
        // Same binding order as getDataType. A missing row or a null default yields "0", not an
        // empty string.
        String SQL = "select defaultval from cfg_wfs_model where name=?"
                + " and flowid=?";
        String defaultval = "";
        try {
        	defaultval = dbm.executeQueryString(SQL, fieldName, flowid);
        	if (defaultval == null)
        	defaultval = "0";
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getintval() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return defaultval;
    }

    /**
     * 字段显示名称是否存在
     * @param flowid
     * @param displayName 字段显示名称
     * @return 记录数，大于0表示存在
     */
    public int isFieldDisplayNameExist(String flowid, String displayName) throws Exception {
        // Matches on the title column, which holds the display name; a count of 0 means the name
        // is free within this flow.
        String SQL = "select count(*) from cfg_wfs_model f where f.flowid=? and f.title=?";
        int rt = -1;
        try {
            rt = dbm.executeQueryInt(SQL, flowid, displayName);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("isFieldDisplayNameExist() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return rt;
    }

    /**
     * 字段名称是否存在
     * @param flowid
     * @param fieldName 字段名称
     * @return 记录数，大于0表示存在
     */
    public int isFieldExist(String flowid, String fieldName) throws Exception {
        // generalSQLStr uses any count above zero to choose between the update path and the insert
        // path.
        String SQL = "select count(*) from cfg_wfs_model f where f.flowid=? and f.name=?";
        int rt = -1;
        try {
            rt = dbm.executeQueryInt(SQL, flowid, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("isFieldExist() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return rt;
    }

    /**
     * cfg_wfs_selectList是否已存在对应字段
     * @param flowid
     * @param fieldName
     * @return 记录数，大于0表示存在
     * @throws Exception
     */
    public int datatypesExist(String flowid, String fieldName) throws
            Exception {
        // Any count above zero makes generalSQLStr delete the field's options before inserting the
        // new list.
        String SQL = "select count(*) from cfg_wfs_selectList f where f.flowid=? and f.name=?";
        int rt = -1;
        try {
            rt = dbm.executeQueryInt(SQL, flowid, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("datatypesExist() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return rt;
    }
    
    
    /**
     * cfg_wfs_richText是否已存在对应字段
     * @param flowid
     * @param fieldName
     * @return 记录数，大于0表示存在
     * @throws Exception
     */
    public int richTextExist(String flowid, String fieldName) throws
            Exception {
        // Rich-text rows are keyed by the fldname column, not name.
        String SQL = "select count(*) from cfg_wfs_richText f where f.flowid=? and f.fldname=?";
        int rt = -1;
        try {
            rt = dbm.executeQueryInt(SQL, flowid, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("richTextExist() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return rt;
    }

    /**
     * 是否是关联字段 {关联实体和子子流程}
     * @param flowid
     * @param fieldName
     * @return 关联记录数，大于0表示是关联字段
     * @throws Exception
     */
    public int getIsRelField(String flowid, String fieldName) throws
            Exception {
        // The count is stored on VOs as a string, for example "2"; any value above zero marks the
        // field as related.
        String SQL = "select count(*) from cfg_wfs_form_field where flowid=? and fieldname=?";
        int rt = -1;
        try {
            rt = dbm.executeQueryInt(SQL, flowid, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getIsRelField() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + SQL);
            throw new Exception(e.getMessage());
        }
        return rt;
    }


}

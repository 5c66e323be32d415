/*
 * Copies a workflow's form configuration from one flow id to another by building SQL strings and
 * running them through DBManager. copyDataModelSQL turns the old flow's model fields into
 * insert-select statements for fields, select lists, rich text and field events. copyFormInfo does
 * the same for form info, nodes, fields, events and toolbar rows, remapping each old form id to a
 * newly generated one. createTableSQL derives a CREATE TABLE statement for a table named "wf" plus
 * a flow id. The public methods either execute these statements at once or return them so a caller
 * can batch them.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The copy methods run their queries against the DBManager passed as an argument, not against the
 * one given to the constructor.
 */
public class PublicDao {
	private static ILogger log = LoggerManager.getInstance().create(
			PublicDao.class.getName());
	
	DBManager dbm = null;
	/**
	 * Plain property reached only through getFormid and setFormid; the local strings named formid
	 * inside the methods are separate.
	 */
	private int formid;

	public PublicDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Builds the statements without executing them, apart from the SELECTs and id generation
	 * needed to build them. For each model field the model insert is added before that field's
	 * dependent inserts.
	 */
	private List copyDataModelSQL(DBManager dbm, int oldflowid, int newflowid,
			int entityid, int userid) throws Exception {
		UIDGenerator uidg = new UIDGenerator();
		long id = 0;
		// Computed once, so every copied row carries the same timestamp, inlined into the SQL
		// text.
		String time = DateUtil.convertDate(WFFormUtils.getTime());
		List listsql = new ArrayList();
		List oldnames = new ArrayList();
		// oldnames and datatypes are parallel lists: index i of each comes from the same model
		// row.
		List datatypes = new ArrayList();
		String formid = "SELECT * FROM cfg_wfs_model where flowid=" + oldflowid;
		Vector vo = dbm.executeQueryVector3(formid);
		for (Iterator iterator = vo.iterator(); iterator.hasNext();) {
			Hashtable ht = (Hashtable) iterator.next();
			oldnames.add((String) ht.get("NAME"));
			datatypes.add((String) ht.get("DATATYPE"));
		}
		Map map = new HashMap();
		for (int i = 0; i < oldnames.size(); i++) {
			String oldname = (String) oldnames.get(i);
			String datatype = (String) datatypes.get(i);
			// A new id is drawn from UIDGenerator per field while the list is built, so ids are
			// taken even if the batch is never run.
			id = uidg.getNewID(dbm, "cfg_wfs_model");
			// The insert-select copies the old row's columns but swaps in the new id, new flow id,
			// build time and user. escapeLiteral doubles quotes, so a name O'Neil becomes O''Neil
			// inside the literal.
			String modelinfo = "insert into cfg_wfs_model select "+id+","+newflowid+",name,title,type,datatype,len,defaultval,description,"+time+","+ userid +" from cfg_wfs_model where  name= '"
					+ escapeLiteral(oldname) + "' and flowid=" + oldflowid;
			listsql.add(modelinfo);
			// Only fields of datatype 11, 12, 15 or 16 get their select-list rows copied, one
			// insert per row. INTVAL is inlined unquoted, while DSPVAL is quoted and escaped.
			if ("11".equals(datatype) || "16".equals(datatype)
					|| "12".equals(datatype) || "15".equals(datatype)) {
				String selectsql = "SELECT * FROM cfg_wfs_selectList where flowid="
						+ oldflowid + " and name='" + escapeLiteral(oldname) + "'";
				Vector selvo = dbm.executeQueryVector3(selectsql);
				for (Iterator iterator1 = selvo.iterator(); iterator1
						.hasNext();) {
					Hashtable ht = (Hashtable) iterator1.next();
					String intval = (String) ht.get("INTVAL");
					String dspval = (String) ht.get("DSPVAL");
					String selectList = "insert into cfg_wfs_selectList values("
							+ newflowid
							+ ",'"
							+ escapeLiteral(oldname)
							+ "',"
							+ intval
							+ ",'" + escapeLiteral(dspval) + "')";
					listsql.add(selectList);
				}
			}
			// Datatype 30 also copies its rich-text default and 31 its field event handlers; any
			// other datatype copies only the model row.
			if ("30".equals(datatype)) {
				String richText = "insert into cfg_wfs_richText select "
						+ newflowid + ",FLDNAME,DEFAULTVALUE from cfg_wfs_richText where FLDNAME= '"
						+ escapeLiteral(oldname) + "' and flowid=" + oldflowid;
				listsql.add(richText);
			} else if ("31".equals(datatype)) {
				// 复制自定义控件事件信息
				listsql.add("insert into cfg_wfs_model_fieldevent select "
						+ newflowid
						+ ", NAME, EVENTTYPE, HANDLERBODY from CFG_WFS_MODEL_FIELDEVENT where NAME= '"
						+ escapeLiteral(oldname) + "' and flowid=" + oldflowid);
			}
		}
		return listsql;
	}

	/**
	 * Executes the model statements immediately as one batch.
	 */
	public void copyDataModel(DBManager dbm, int oldflowid, int newflowid,
			int entityid, int userid) throws Exception {
		dbm.executeBatch(copyDataModelSQL(dbm, oldflowid, newflowid, entityid,
				userid));
	}
	
	/**
	 * Returns model statements, then form statements, then the CREATE TABLE. Both the field query
	 * and the table name inside createTableSQL use oldflowid here.
	 */
	public List<String> copyFiledAndFormSQL(DBManager dbm, int oldflowid, int newflowid,
			int entityid, int userid) throws Exception{
		List<String> sqllist=new ArrayList<String>();
		sqllist.addAll(copyDataModelSQL(dbm, oldflowid, newflowid,
				entityid, userid));
		sqllist.addAll(copyFormInfo(dbm, oldflowid, newflowid,
				entityid, userid));
		sqllist.add(createTableSQL(dbm, oldflowid,entityid,userid));
		return sqllist;
	}
	
	/**
	 * Old FORMINFOID values map to new ids. Form-info inserts are collected in listsql and every
	 * dependent statement in listsql2, which is appended last, so each new form-info row is
	 * inserted before the rows that reference it.
	 */
	private List copyFormInfo(DBManager dbm, int oldflowid, int newflowid,
			int entityid, int userid) throws Exception {
		UIDGenerator uidg = new UIDGenerator();
		long id = 0;
		String forminfo="";
		String time = DateUtil.convertDate(WFFormUtils.getTime());
		List list = new ArrayList();
		List listsql = new ArrayList();
		List  listsql2=new ArrayList();
		List  oldlistFormid=new ArrayList();
		List  newlistFormid=new ArrayList();
		list.add(id);
		String formid = "SELECT * FROM cfg_wfs_formInfo where flowid=" + oldflowid;
		Vector vo = dbm.executeQueryVector3(formid);
		for (Iterator iterator = vo.iterator(); iterator.hasNext();) {
			Hashtable ht = (Hashtable) iterator.next();
			oldlistFormid.add((String) ht.get("FORMINFOID"));
		}
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < oldlistFormid.size(); i++) {
			String forminfoid = (String) oldlistFormid.get(i);
			// New form ids come from the "wfs_formInfo" key, not "cfg_wfs_formInfo".
			id = uidg.getNewID(dbm, "wfs_formInfo");
			map.put(forminfoid, String.valueOf(id));
			newlistFormid.add(String.valueOf(id));
			forminfo = "insert into cfg_wfs_formInfo select "+String.valueOf(id)+",FORMNAME,FORMTYPE,FORMDESC,"
				+time+","+ userid +","+ newflowid+","+"SHOWOPINION from cfg_wfs_formInfo where  flowid= " +oldflowid+" and forminfoid=" + forminfoid;
			listsql.add(forminfo);
		}
		// Keys come out of a HashMap in no set order, so the order between forms varies while the
		// order within one form stays fixed.
		Set<String> keyIt = map.keySet();
		String oldformid = "";
		String newFromid="";
		UIDGenerator  tooluidg=new UIDGenerator();  
		Vector formvo =dbm.executeQueryVector3(formid);
		String formflag ="";
		Iterator it = keyIt.iterator();
		while (it.hasNext()) {
			oldformid = (String) it.next();
			newFromid=map.get(oldformid);
			// When the old flow has a formflag=1 form with this id, the update rewrites formid
			// only on cfg_wfs_form rows already stored under newflowid.
			String formsql="SELECT count(*) FROM cfg_wfs_form where formflag=1 and flowid="+oldflowid+" and formid="+oldformid;
			int  count=dbm.executeQueryInt(formsql);
			if(count>0){
				String updateFormSql="update cfg_wfs_form set formid="+newFromid+" where formflag=1 and flowid="+newflowid+" and formid="+oldformid;
				listsql2.add(updateFormSql);
			}
				String strE="insert into cfg_wfs_formevent select "+newFromid+",name, eventid, openstat, eventinfo from cfg_wfs_formevent where "
				+"forminfoid="+oldformid;
				
				String strS="insert into cfg_wfs_form_node select "+entityid+","+newFromid+",nodename,sequencekey,viewable,wrapable,defaultwrap,"+time+","+ userid +" from cfg_wfs_form_node where formid="+oldformid;
				String strF="insert into cfg_wfs_form_field select  "+entityid+","+newflowid+","+newFromid+",nodename,fieldname,labname,sequencekey,inputtype,dspcol,systype,"+time+","+ userid +" from cfg_wfs_form_field where formid="+oldformid;
				String strFE="insert into cfg_wfs_field_event select "+entityid+","+newFromid+",fieldname,eventtype,openstat,evevtinfo from cfg_wfs_field_event where formid="+oldformid;
				// Toolbar rows with toolid 1 to 6 are copied with their TOOLID kept. Every other
				// toolbar row gets a fresh id and is rebuilt value by value below.
				String tool="insert into cfg_wfs_formtool select TOOLID,"+newflowid+","+newFromid+",CONFIGDISNAME,CONFIGICON,CONFIGDESC,SEQUENCEKEY,SYSTYPE,SAVETAG,CONFIGNAME from cfg_wfs_formtool where toolid in (1,2,3,4,5,6) and formid="+oldformid+" and flowid="+oldflowid;
				Vector vv =dbm.executeQueryVector3("select * from cfg_wfs_formtool where toolid not in (1,2,3,4,5,6) and formid="+oldformid+" and flowid="+oldflowid);
				for (int i=0;i<vv.size();i++) {
					long	 toolid=tooluidg.getNewID(dbm, "cfg_wfs_formTool");
					Hashtable ht = (Hashtable) vv.get(i);
		        	// Each column is read with toString, so a null column value throws
		        	// NullPointerException and stops the whole copy.
		        	String tool1="INSERT INTO cfg_wfs_formtool "
		        		+"(toolid,flowid,formid,configdisname,configicon,configdesc,sequencekey,Systype,savetag,configname)"
		        		+" VALUES " 
		        		+"("+toolid+","+newflowid+","+newFromid+",'"
		                +escapeLiteral(ht.get("CONFIGDISNAME").toString())+"','"
		                +escapeLiteral(ht.get("CONFIGICON").toString())+"','"
		                +escapeLiteral(ht.get("CONFIGDESC").toString())+"',"
		                +ht.get("SEQUENCEKEY").toString()+","
		                +ht.get("SYSTYPE").toString()+","
		                +ht.get("SAVETAG").toString()+",'"
		                +escapeLiteral(ht.get("CONFIGNAME").toString())+"'"
		            +")";
		        	listsql2.add(tool1);
				}
				// Per form, the custom tool inserts come first, then events, nodes, fields, field
				// events and the standard tools.
				listsql2.add(strE);
				listsql2.add(strS);
				listsql2.add(strF);
				listsql2.add(strFE);
				listsql2.add(tool);
		}
		// Default toolbar rows, stored with formid -1, are copied once per flow after all forms.
		String tooldef="insert into cfg_wfs_formtool select TOOLID,"+newflowid+",-1,CONFIGDISNAME,CONFIGICON,CONFIGDESC,SEQUENCEKEY,SYSTYPE,SAVETAG,CONFIGNAME from cfg_wfs_formtool where toolid in (1,2,3,4,5,6) and formid=-1 and flowid="+oldflowid;
		listsql2.add(tooldef);
		listsql.addAll(listsql2);
		return listsql;
	}
	/**
	 * 复制字段和表单 包括DataModel和字段名包括数据库字段
	 * 
	 * @param dbm
	 * @param oldflowid
	 * @param newflowid
	 * @param entityid
	 * @param userid
	 * @throws Exception
	 */

	public void copyFiledAndForm(DBManager dbm, int oldflowid, int newflowid,
			int entityid, int userid) throws Exception {
		// Runs three separate executions in order: model batch, form batch, table creation.
		copyDataModel(dbm, oldflowid, newflowid, entityid, userid);
		dbm.executeBatch(copyFormInfo(dbm, oldflowid, newflowid, entityid,
				userid));
			// Passes newflowid, so the field query reads the rows just copied and the table is
			// named after the new flow.
			createTable(dbm, newflowid,entityid,userid);
	}

	/**
	 * 在数据库根据 旧的 flowid 建立一张新表
	 * @param dbm
	 * @param oldflowid
	 * @param entityid
	 * @param userid
	 * @throws Exception
	 */
	public void createTable(DBManager dbm, int oldflowid,int entityid,int userid)
			throws Exception {
			// Runs the single generated CREATE TABLE statement through dbm.update.
			dbm.update(createTableSQL(dbm, oldflowid,entityid,userid)); 
	}
	
	/**
	 * Fields are read in sequencekey order, but they are stored in a HashMap, so column order in
	 * the table does not follow sequencekey. A repeated field name keeps the type from its last
	 * row.
	 */
	private String createTableSQL(DBManager dbm, int oldflowid,int entityid,int userid)
	throws Exception {
			StringBuffer create = new StringBuffer();
			Map map = new HashMap();
    		String sql = "SELECT  A.fieldname,A.systype,B.DATATYPE FROM cfg_wfs_form_field A left join cfg_wfs_model B on A.flowid=B.flowid and A.fieldname=b.name where A.flowid = "
                            + oldflowid + "  order by A.sequencekey ";
			Vector vo = dbm.executeQueryVector3(sql);
			// dataType is reset for each row, so a field whose lookup finds no row, or whose
			// systype is not 0, 1 or 2, gets the default column type.
			String systype = "";
			String fieldName = "";
			String dataType = "";
			
			for (Iterator iterator = vo.iterator(); iterator.hasNext();) {
				Hashtable ht = (Hashtable) iterator.next();
				fieldName = (String) ht.get("FIELDNAME");
				systype = (String) ht.get("SYSTYPE");
				dataType = "";
				
				// For systype 0 the type comes from the model join. With no matching model row it
				// is null and falls to the VARCHAR2(256) default.
				if ("0".equals(systype)) {
					dataType = (String) ht.get("DATATYPE");
				}else if("1".equals(systype)){
					// Looks at entity 16 only. If several rows match, the last one decides. For
					// example a field named nextstep gets 81, which no column branch handles, so
					// it becomes VARCHAR2(256).
					String datatypeSQL="SELECT * FROM cfg_wfs_entityOrflow where entityid=16 and name='"+escapeLiteral(fieldName)+"'";
					Vector vo1 = dbm.executeQueryVector3(datatypeSQL);
					  for (Iterator it1 = vo1.iterator(); it1.hasNext();) {
						Hashtable ht1 = (Hashtable) it1.next();
						String title= (String) ht1.get("NAME");
						if(title.equals("nextstep")){
							dataType = "81";
						}else{
						    dataType="0";
						}
					  }
				}else if("2".equals(systype)){
					// Uses the caller's entityid. As with systype 1, the last returned row decides
					// the type.
					String datatypeSQL="SELECT B.datatype,A.Disname FROM cfg_wfs_entityOrflow A left join field_type B on A.Entityid=B.Entityid and A.Name=B.Name  where A.Entityid="+entityid+" and B.name='"+escapeLiteral(fieldName)+"'";
					Vector vo1 = dbm.executeQueryVector3(datatypeSQL);
					  for (Iterator it1 = vo1.iterator(); it1.hasNext();) {
						Hashtable ht1 = (Hashtable) it1.next();
						dataType= (String) ht1.get("DATATYPE");
					  }
				}
				
				map.put(fieldName, dataType);
			}
			// The layout is seven fixed NOT NULL integer columns, then one column per field, then
			// four audit columns. The last audit column has no trailing comma, so the list closes
			// cleanly.
			create.append("CREATE TABLE " + getTableNameByFlowid(oldflowid)
					+ "(");
			create.append("f_id INTEGER NOT NULL,");
			create.append("f_entityid INTEGER NOT NULL,");
			create.append("f_flowid INTEGER NOT NULL,");
			create.append("f_flowexpid INTEGER NOT NULL,");
			create.append("f_stepid INTEGER NOT NULL,");
			create.append("f_stepexpid INTEGER NOT NULL,");
			create.append("f_savetag INTEGER NOT NULL,");
			

			Iterator keys = map.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String value = (String) map.get(key);

				// Types 2 and 4 become DECIMAL(18,2), 8 DATE, 1 VARCHAR2(4000) and 30 CLOB. For
				// example, field amount with type 4 yields "amount DECIMAL(18,2) default 0,".
				// Anything else is VARCHAR2(256), except remark and description, which get 4000.
				if ("2".equals(value) || "4".equals(value)) {
					create.append(key + " DECIMAL(18,2) default 0,");
				} else {
					if ("8".equals(value)) {
						create.append(key + " DATE NULL,");
					} else {
						if ("1".equals(value)) {
							create.append(key + " VARCHAR2(4000) NULL,");
						} else {
							if ("30".equals(value)) {
								create.append(key + " CLOB,");
							} else {
								if("remark".equals(key)){
								  create.append(key + " VARCHAR2(4000) NULL,");
								}else if("description".equals(key)){
								  create.append(key + " VARCHAR2(4000) NULL,");
								}else{
								  create.append(key + " VARCHAR2(256) NULL,");	
								}
							}
						}
					}
				}

			}
			create.append("f_createdate DATE NOT NULL,");
			create.append("f_createperson INTEGER NOT NULL,");
			create.append("f_modifydate DATE NOT NULL,");
			create.append("f_modifyperson INTEGER NOT NULL");
			create.append(")");
			log.info("createTable:" + create.toString());
			return create.toString();
	}
	
	

	/**
	 * Flow 42, for example, maps to table wf42.
	 */
	public String getTableNameByFlowid(int flowid) {
		return "wf" + flowid;
	}

	private static String escapeLiteral(String value) {
		// Null passes through as null, which string concatenation then writes into the SQL as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}

	public int getFormid() {
		return formid;
	}

	public void setFormid(int formid) {
		this.formid = formid;
	}

}

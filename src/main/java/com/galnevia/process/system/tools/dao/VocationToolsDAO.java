/*
 * Exports the configuration rows of one vocation (entities, forms, workflows, reports, roles and
 * entity relations) as a serialized list of SQL statements, and imports such a list into a
 * database with newly assigned record ids. Export reads the vocation's entity ids and report
 * groups, describes each source table with a TableInfoVO, turns every selected row into an insert
 * or update with key columns replaced by {table.oldid} placeholders, and writes the list after two
 * version entries to a .vp file in the configuration directory. Import checks the version entries,
 * reserves new ids per key table, substitutes them into the placeholders and runs the statements
 * as one batch. It then runs WorkflowCreator for active workflows and republishes entities.
 * Progress goes to per-vocation log files in the configuration directory.
 */
package com.galnevia.process.system.tools.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.tools.vo.ModuleVO;
import com.galnevia.process.system.tools.vo.TableInfoVO;
import com.galnevia.process.system.tools.vo.VocationVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.workflow.imp.WorkflowCreator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Instances keep the current run's log and data file names and the cached config path in fields;
 * each export or import call overwrites the names before the log helpers read them.
 */
public class VocationToolsDAO {

	private static ILogger log = LoggerManager.getInstance().create(VocationToolsDAO.class.getName());
	/**
	 * Entity ids that relation rows may point to besides the vocation's own entities; the export
	 * of entity_rel_entityRelation and its mappings accepts rentityid values from either list.
	 */
	public String predefinedEntityids = "0,1,6,7,9,21,22,23,24,31,32,33,34,91,92";
	/**
	 * The four file names are set at the start of each export or import, begin with a slash and
	 * are appended to getConfigPath(); they stay empty until then.
	 */
	private String importlogname = "";
	private String exportlogname = "";
	private String exportname = "";
	private String importname = "";
	/**
	 * Filled by getConfigPath() on first use; null means not yet resolved.
	 */
	private String configPath = null;
	/**
	 * 是否启用调试
	 */
	private boolean DEBUG = true;
	private ArrayList addid = new ArrayList();

	public VocationToolsDAO(){
		
	}
	

	/**
	 * 生成数据导入对象实例
	 * 
	 * @param tablename
	 *            目标表名
	 * @param keyid
	 *            目标表字段名
	 * @param search
	 *            查询条件
	 * @param related
	 *            引用表对象
	 * @return 
	 */
	private TableInfoVO getModuleTable(String tablename, String keyid, String importtype, String search, String related) {
		
		TableInfoVO table  = new TableInfoVO();
		
		table.tablename = tablename;
		// A keyid of the form a#b splits into the id-generator key a and the row column b whose
		// values get placeholders, e.g. "statid#classid" gives keyid statid and idstr classid.
		// Because the test is indexOf > 0, a leading # is not split, and an empty keyid leaves
		// both empty, which marks a table without key.
		if(keyid.indexOf("#")>0){
			String [] value = keyid.split("#");
			table.keyid = value[0];
			table.idstr = value[1];
		} else {
			table.keyid = keyid;
			table.idstr = keyid;
		}
		
		// Null arguments keep the TableInfoVO defaults; every call in this class passes null for
		// importtype.
		if(importtype != null) table.importtype = importtype;
		if(search != null) table.search = search;
		if(related != null) table.related = related;

		return table;
	}

	/**
	 * 生成行业模块数据导入对象实例
	 * 
	 * @param id
	 *            行业组id
	 * @param groupName
	 *            行业名称
	 * @param idList
	 *            行业实体id集合列表
	 * @return 
	 * @throws Exception 
	 */
	private ArrayList getModuleDataXml(String id, String groupName, String idList, String rptGroupNames) throws Exception {
		
		String entityids = predefinedEntityids;
		// Returns a one-element list holding a single ModuleVO whose tablelist drives
		// getModuleDataSql. idList and rptGroupNames are pasted into SQL IN(...) clauses as given,
		// so they must already be valid list contents.
		ArrayList result = new ArrayList();
		ArrayList tables = null;
		
		try{
			// 模块基本信息
			ModuleVO module = new ModuleVO();
			module.id = id;
			module.modulename = "行业组件["+groupName+"]";
			module.description = "";
			module.linkmodule = "";
			module.modulepath = "";
			// 表信息
			tables = new ArrayList();
			
			//entity_publish表不导出
			tables.add(getModuleTable("entity_info", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("field_info", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("field_type", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("field_sel", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("form_info", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("entity_stat", "", null,"entityid in ("+idList+")",null));
			
			tables.add(getModuleTable("field_dsp", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("field_list", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("form_event", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("form_section", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("form_field", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("form_field_event", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("filter_info", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("filter_detail", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("entity_view", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("entity_view_field", "", null,"entityid in ("+idList+")",null));
			//对于excel的字段维护表
			tables.add(getModuleTable("entity_excelview_field", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("entity_stat_form", "", null,"entityid in ("+idList+")",null));
			tables.add(getModuleTable("treeview_baseinfo", "", null,"mainentityid in ("+idList+") and viewtype=1",null));
			
			// Tables with a keyid get new ids on import. The related argument lists table#column
			// pairs: values in that column are written as placeholders of the named table, e.g.
			// workprocess_stat#defaultstatid turns a defaultstatid of 5 into {workprocess_stat.5},
			// which import maps to the id newly given to workprocess_stat row 5.
			tables.add(getModuleTable("workprocess_stat", "statid", null,"delflag=0 and objectid in ("+idList+")",null));
			tables.add(getModuleTable("workprocess", "statid#classid", null,"delflag=0 and objectid in ("+idList+")",
					"workprocess_stat#defaultstatid"));
			tables.add(getModuleTable("workprocess_vari", "statid#variid", null,"delflag=0 and objectid in ("+idList+")",
					"workprocess_stat#startstatid,workprocess_stat#arrivestatid"));
			tables.add(getModuleTable("workprocess_type_vari", "", null,"objectid in ("+idList+")",
					"workprocess#classid,workprocess_vari#variid"));
			tables.add(getModuleTable("workprocess_access", "", null,"objectid in ("+idList+")",
					"workprocess_stat#accessid"));
			
			
			tables.add(getModuleTable("cfg_workflow", "flowid", null,"delflag = 0 and objecttype in ("+idList+")",null));
			tables.add(getModuleTable("cfg_wfstep", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_user", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			// cfg_workflow_cond is listed three times, split by condtype, so each part has its own
			// delete scope and its own related columns: condtype 0 rows refer to workprocess
			// classids, condtype 1 rows to workprocess_stat statids, condtype 2 rows only to the
			// flow.
			tables.add(getModuleTable("cfg_workflow_cond", "", null,"condtype=0 and flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid,workprocess#classid"));
			tables.add(getModuleTable("cfg_workflow_cond", "", null,"condtype=1 and flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid,workprocess_stat#statid"));
			tables.add(getModuleTable("cfg_workflow_cond", "", null,"condtype=2 and flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_form", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_pre", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_access", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_post", "", null,"funccode='SYS_STAT' and flowid in " +
					"(select flowid from cfg_workflow where delflag=0 and objecttype in ("+idList+"))","cfg_workflow#flowid,workprocess_stat#statid"));
			tables.add(getModuleTable("cfg_wfstep_post", "", null,"funccode<>'SYS_STAT' and flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_cond", "", null,"objecttype in ("+idList+")","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_func", "", null,"objecttype in ("+idList+")","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_xml", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			tables.add(getModuleTable("cfg_wfstep_next", "", null,"flowid in (select flowid from cfg_workflow where delflag=0 " +
					"and objecttype in ("+idList+"))","cfg_workflow#flowid"));
			
			// Reports are chosen through group names: only non-group rows whose parent group row
			// (isgroup=1) has a name in rptGroupNames.
			tables.add(getModuleTable("rpt_reginfo", "rptid", null,"isgroup=0 and groupid in (select id from (select * from rpt_reginfo) r" +
					" where r.isgroup=1 and r.name in ("+rptGroupNames+"))",null));
			
			// Relations are exported when the main entity belongs to the vocation and the related
			// entity is in the vocation or in predefinedEntityids; their relationid values become
			// placeholders for the mapping and tree tables below.
			tables.add(getModuleTable("entity_rel_entityRelation", "entityrelationid#relationid", null,"mentityid in ("+idList+") and (rentityid in ("+idList+") or rentityid in("+entityids+"))",null));
			tables.add(getModuleTable("entity_rel_regulationMapping", "", null,"relationid in (select relationid from entity_rel_entityRelation where mentityid in " +
					"("+idList+") and (rentityid in ("+idList+") or rentityid in("+entityids+")))","entity_rel_entityRelation#relationid"));
			
			//角色树根节点存储问题:
			//1.增加org_role表导出,导出条件按行业角色树节点所控制的实体添加
			//2.增加org_roleaccess表导出,控制范围与org_role表控制范围相等
			//3.增加org_entity_role表导出,控制范围与org_role表控制范围相等
			//若添加行业不同数据类型的权限控制,需同步修改(org_entity_role)更新时的删除权限的操作范围
			tables.add(getModuleTable("org_role", "roleid", null,"RoleTypeID in ("+id+")",null));
			// Roles are selected by the vocation id itself as RoleTypeID; org_roleaccess follows
			// those roles, while org_entity_role is selected by entity, and both rewrite roleid
			// through org_role placeholders.
			tables.add(getModuleTable("org_roleaccess", "", null,"roleid in (select roleid from org_role where RoleTypeID in ("+id+"))","org_role#roleid"));
			tables.add(getModuleTable("org_entity_role", "", null,"entityid in ("+idList+")","org_role#roleid"));
			//报表分类下的导出
			tables.add(getModuleTable("rpt_output", "", null,"rptid in (select rptid from rpt_reginfo where isgroup=0 and groupid in (select id from rpt_reginfo where isgroup=1 and name in ("+rptGroupNames+")))","rpt_reginfo#rptid"));
			tables.add(getModuleTable("rpt_usefield", "", null,"rptid in (select rptid from rpt_reginfo where isgroup=0 and groupid in (select id from rpt_reginfo where isgroup=1 and name in ("+rptGroupNames+")))","rpt_reginfo#rptid"));
			tables.add(getModuleTable("rpt_colorrule", "", null,"rptid in (select rptid from rpt_reginfo where isgroup=0 and groupid in (select id from rpt_reginfo where isgroup=1 and name in ("+rptGroupNames+")))","rpt_reginfo#rptid"));
			tables.add(getModuleTable("rpt_filterfield", "", null,"rptid in (select rptid from rpt_reginfo where isgroup=0 and groupid in (select id from rpt_reginfo where isgroup=1 and name in ("+rptGroupNames+")))","rpt_reginfo#rptid"));
			
			tables.add(getModuleTable("treeview_entitylevel", "", null,"treeid in (select id from treeview_baseinfo where viewtype=1 and mainentityid in ("+idList+"))","entity_rel_entityRelation#relationid,entity_rel_entityRelation#fluctuaterelationid"));
			tables.add(getModuleTable("treeview_findview", "", null,"entityid in ("+idList+")","entity_rel_entityRelation#relationid"));
			
			// The list is never empty at this point, so tablelist is always set.
			if(tables.size() > 0 ) module.tablelist = tables;
			
			result.add(module);
			return result;
		}catch (Exception e) {
			// Any failure is logged and rethrown as a plain Exception carrying only the message.
			log.error("getModuleDataXml()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() + " 解析ImportData.xml文件失败",e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Loads the vocation's name and version and adds its report group names and entity ids to the
	 * VocationVO. When isupgrade is true, groups and entities already recorded in the history
	 * tables for fromversion are left out, so an upgrade package carries only what was added since
	 * that version. vocationid is concatenated into the SQL as given and fromversion inside
	 * quotes.
	 */
	private VocationVO getVocationInfo(DBManager manager,String vocationid,boolean isupgrade,String fromversion) throws Exception{
		Vector v = null;
		VocationVO vocation = new VocationVO();
		Hashtable h = null;
		
		v = manager.executeQueryVector3("select name, version from vocation_info where id = " + vocationid);
		
		Iterator it = v.iterator();
		// If several rows match, the last one wins; if none match, name and version keep the
		// VocationVO defaults.
		while (it.hasNext()) {
			h = (Hashtable) it.next();
			vocation.name = h.get("NAME").toString(); 
			vocation.version = h.get("VERSION").toString();
		}
		
		//报表配置文件
		v = manager.executeQueryVector3("select grpname from vocation_rpt where id = " + vocationid+(isupgrade?" and grpname not in (select grpname from vocation_rpt_his_ver where id="+vocationid+" and version='"+fromversion+"')":""));
		it = v.iterator();
		while (it.hasNext()) {
			h = (Hashtable) it.next();
			vocation.addRptGrp(h.get("GRPNAME").toString());
		}
		
		//行业配置文件
		v = manager.executeQueryVector3("select entityid from vocation_entity where id = "+vocationid+(isupgrade?" and entityid not in (select entityid from vocation_entity_his_ver where id="+vocationid+" and version='"+fromversion+"')":""));
		it = v.iterator();
		while (it.hasNext()) {
			h = (Hashtable) it.next();
			vocation.addEntity(h.get("ENTITYID").toString());
		}

		return vocation;
	}

	/**
	 * 读取行业组件数据配置信息并导出到数据文件
	 * @param vocationid  行业组件id

	 * @exception Exception
	 */
	public void getExportModuleData(DBManager manager,String vocationid,boolean isupgrade,String fromversion) throws Exception {
		try {
			VocationVO vocationVo = getVocationInfo(manager,vocationid,isupgrade,fromversion);
			
			// Names derive from the vocation name, e.g. ABC gives /exportABC.log and
			// /exportdataABC.vp; newLogfile empties the log before the first toolExplog call.
			this.exportlogname = "/export" + vocationVo.name + ".log";
			newLogfile(exportlogname);
			this.exportname = "/exportdata" + vocationVo.name + ".vp";
			toolExplog("开始导出行业组件配置信息......");
			// 获取模块配置数据
			ArrayList moduleList = getModuleDataXml(vocationid,vocationVo.name, vocationVo.idlist,vocationVo.rptgrouplist);
			// The exported list starts with exactly two version strings, which import reads by
			// position at indexes 0 and 1; fromversion is written even for a full export.
			ArrayList version = new ArrayList();
			
			version.add("version:"+vocationVo.version);
			version.add("fromversion:"+fromversion);
			
			toolExplog("行业组件版本号："+vocationVo.version);
			if(isupgrade){
				toolExplog("行业组件升级包，从版本号"+fromversion+"升级");
			}
			// 处理模块
			for (int i = 0; i < moduleList.size(); i++) {
				ModuleVO module = (ModuleVO) moduleList.get(i);
				// 生成配置数据SQL
				toolExplog("正在导出" + module.modulename + "数据......");
				log.info("start 导出" + module.modulename + "数据");
				//处理模块
				ArrayList data = getModuleDataSql(manager,module);
				// Each module adds its description string, its table id list and its start/SQL/end
				// block to the same flat top-level list.
				version.addAll(data);

				log.info("end 导出" + module.modulename + "数据");
				toolExplog("完成导出" + module.modulename + "数据++++++");
			}
			toolExplog("正在输出到文件中......");
			
			// newfile must run first: exportDataToTxt opens the file in append mode, so without
			// the delete a second export would leave two serialized lists in the file and import
			// would read only the first.
			newfile(this.exportname);
			exportDataToTxt(this.exportname,version);
			toolExplog("结束导出行业组件配置信息");
		} catch (SQLException sqle) {
			// sql 错误
			log.error("getModuleData()" + " [message]:" + sqle.getMessage() + " [String]:" + sqle.toString());
			log.error("导出初始化数据失败.error=" + sqle.getMessage());
			toolExplog("出现错误，中止导出。错误描述["+sqle.getMessage()+"]");
			// Errors go to the export log as well as the logger, then are rethrown with only the
			// message.
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			// 其他错误
			log.error("getModuleData()" + " [message]:" + e.getMessage() + " [String]:" + e.toString());
			log.error("导出初始化数据失败.error=" + e.getMessage());
			toolExplog("出现错误，中止导出。错误描述["+e.getMessage()+"]");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 生成数据导入（转移）SQL语句
	 * 
	 * @param module
	 *            模块配置信息
	 * 
	 * @return 数据导入SQL语句列表
	 * @exception Exception
	 */
	private ArrayList getModuleDataSql(DBManager manager,ModuleVO module) throws Exception {
		ResultSet rs = null; // 结果集
		String errMsg = "";
		ArrayList result = new ArrayList();
		try {
			// 遍历目标表
			ArrayList sqlList = new ArrayList();
			ArrayList tableinfo = module.tablelist;	
			String value = null;
			ArrayList columnList = null;
			ArrayList typelist = null;
			ArrayList sizelist = null;
			HashMap defaultset = null;
			ArrayList ids =null;
			TableInfoVO table;
			// recordvalue gets four entries per table in this order: "start:table",
			// "keyid=k#keycount=n", the list of original key values, "end:table"; getTableIDMap
			// walks it with that stride.
			ArrayList recordvalue = new ArrayList();
			// -1 marks a table without keyid; import reserves ids only when the count is above
			// zero.
			int keyCount = -1; //初始化计数器
			
			for(int i=0;i<tableinfo.size();i++){
				table = (TableInfoVO)tableinfo.get(i);
				columnList = new ArrayList();
				typelist = new ArrayList();
				sizelist = new ArrayList();
				// 需要更新的字段列表
				ArrayList updatecolumns = table.column;
				defaultset = table.columndefault;
				String tablename = table.tablename;
				recordvalue.add("start:" + tablename);
				
				// 生成查询SQL
				StringBuffer sql = new StringBuffer();
				sql.append("select * from ").append(table.tablename);
				if(!table.search.equals("")) sql.append(" where ").append(table.search); 
				
				// 如果是表数据，增加删除节点
				if(!table.importtype.equals("update")){
					StringBuffer temptablestr = new StringBuffer();
					temptablestr.append("delete ");
					temptablestr.append(table.tablename);
					if(!table.search.equals("")) {
						temptablestr.append(" where ").append(table.search);
					}
					toolExplogDebug(temptablestr.toString());
					sqlList.add(temptablestr.toString());
				}
				
				// 获取更新记录数
				keyCount = -1; //初始化计数器
				// The count uses the same condition as the select below, so it matches the number
				// of ids collected there unless the data changes between the two queries; import
				// reserves this many new ids.
				if (table.keyid.length() > 0) {
					StringBuffer recordCount = new StringBuffer();
					recordCount.append("select count(*) from ").append(table.tablename);
					if(!table.search.equals("")) recordCount.append(" where ").append(table.search);
					keyCount = manager.executeQueryInt(recordCount.toString());
				}
				// 获取结果集
				rs = manager.read(sql.toString());
				// 获取结果集信息
				int count = rs.getMetaData().getColumnCount();
				String column =""; 

				// JDBC metadata is 1-based; column names, java.sql.Types codes and display sizes
				// go into parallel lists indexed from 0.
				for(int i2=1; i2<count+1;i2++){
					// 获取结果集元数据信息
					column = rs.getMetaData().getColumnName(i2).toString();
					value = String.valueOf(rs.getMetaData().getColumnType(i2));
					String size = String.valueOf(rs.getMetaData().getColumnDisplaySize(i2));
					columnList.add(column);
					typelist.add(value);
					sizelist.add(size);
				}
				
				// 构造SQL
				ids = new ArrayList();
				while (rs.next()) { //循环每一行记录
					StringBuffer columSb = new StringBuffer();//字段名
					StringBuffer valueSb = new StringBuffer();//关键字段
					for (int m = 0; m < columnList.size(); m++) { //循环每一个字段
						column = columnList.get(m).toString();
						value = typelist.get(m).toString();
						String tempvalue="";
						
						// Each value becomes SQL literal text: a columndefault entry for the
						// column overrides the database value, text is quoted with single quotes
						// doubled (O'Hara becomes 'O''Hara'), and numeric types are written
						// unquoted.
						switch(Integer.parseInt(value)){
							// Types without their own case are quoted as text, or written as NULL
							// when the value is null.
							default:
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else if (rs.getObject(column) == null)
									tempvalue = "NULL";
								else
									tempvalue = "'" + String.valueOf(rs.getObject(column)).replaceAll("'", "''") + "'";
							break;
							case -5://bigint
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else 							
									tempvalue = String.valueOf(rs.getLong(column));
							break;
							// String.valueOf turns a null string into the text "null", which this
							// check catches; a stored value spelled null in any letter case is
							// also written as NULL.
							case 1://char类型
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = "'" + defaultset.get(column).toString() + "'";
								else {
									String temp = String.valueOf(rs.getString(column));
									if (temp == null || temp.equalsIgnoreCase("null"))
										tempvalue = "NULL";
									else
										tempvalue = "'" + rs.getString(column).replaceAll("'", "''") + "'";
								}
						 	break;
							case 2://numeric
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else 
									tempvalue = String.valueOf(rs.getBigDecimal(column));
							break;
							case 3://decimal
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else 
									tempvalue = String.valueOf(rs.getDouble(column));
							break;
							case 4://int类型
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else 	
									tempvalue = String.valueOf(rs.getInt(column));
						 	break;
							case 6://float
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else
									tempvalue = String.valueOf(rs.getFloat(column));
							break;
							case 7://real
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else 
									tempvalue = String.valueOf(rs.getDouble(column));
							break;
							case 8://double
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = defaultset.get(column).toString();
								else 
									tempvalue = String.valueOf(rs.getBigDecimal(column));
							break;
							// Unlike the other cases, varchar ignores columndefault and always
							// takes the database value.
							case 12://varchar类型
								String temp = String.valueOf(rs.getObject(column));
								if (temp == null || temp.equalsIgnoreCase("null"))
									tempvalue = "NULL";
								else
									tempvalue = "'" + String.valueOf(rs.getObject(column)).replaceAll("'", "''") + "'";
						 	break;
							// Date, time and timestamp all read through getDate and
							// DateUtil.convertDate, and an empty or '' result is written as null.
							case 91://date
								//需要进一步处理
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = DateUtil.convertDate(defaultset.get(column).toString());
								else 
									tempvalue = DateUtil.convertDate(rs.getDate(column));
								if (tempvalue == null || tempvalue.length() == 0 ||  tempvalue.equalsIgnoreCase("''"))
									tempvalue = "null";
							break;
							case 92://time
								//需要进一步处理
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = DateUtil.convertDate(defaultset.get(column).toString());
								else 
									tempvalue = DateUtil.convertDate(rs.getDate(column));
								if (tempvalue == null || tempvalue.length() == 0 ||  tempvalue.equalsIgnoreCase("''"))
									tempvalue = "null";
							break;
							case 93://timeStamp
								//需要进一步处理
								if (defaultset.get(column) != null) //默认值不为空
									tempvalue = DateUtil.convertDate(defaultset.get(column).toString());
								else 
									tempvalue = DateUtil.convertDate(rs.getDate(column));
								
								if (tempvalue == null || tempvalue.length() == 0 ||  tempvalue.equalsIgnoreCase("''"))
									tempvalue = "null";
							break;
						}
						
						// getInt, getLong, getFloat and getDouble return 0 for SQL NULL, so
						// without this step a null int column would be exported as 0; it is reset
						// to NULL unless a default was supplied.
						if (defaultset.get(column) == null && rs.getObject(column) == null && !tempvalue.equalsIgnoreCase("null")) tempvalue = "NULL";
						// The table's own key column becomes a placeholder, keeping quotes if the
						// literal was quoted: int 12 in cfg_workflow gives {cfg_workflow.12}, and
						// '12' gives '{cfg_workflow.12}'; getRealData later swaps in the new id.
						if(table.keyid.length() > 0 && column.equalsIgnoreCase(table.idstr)){
							// 如果是记录序号
							if (tempvalue.indexOf("'") == 0){
								tempvalue = "'{" + tablename + "." + tempvalue.substring(1,tempvalue.length() - 1) + "}'";
							} else {
								tempvalue = "{" + tablename + "." + tempvalue + "}";
							}
						}
						// Columns named in related become placeholders of the referenced table;
						// only the first matching pair is applied to a column.
						if(table.related != null && table.related.length() > 0){
							// 存在关联序号
							String [] relstr = table.related.split(",");
							for(int r=0;r<relstr.length;r++){
								String [] idstr  = relstr[r].split("#");
								if(column.equalsIgnoreCase(idstr[1])){
									if (tempvalue.indexOf("'") == 0){
										tempvalue = "'{" + idstr[0] + "." + tempvalue.substring(1,tempvalue.length() - 1) + "}'";
									} else {
										tempvalue = "{" + idstr[0] + "." + tempvalue + "}";
									}
									break;
								}
							}
						}
						// The test is on the buffer, not the column index, so in update mode with
						// a column filter the first column actually kept gets no leading comma.
						if (columSb.toString().equals("")){//如果是第一个字段
							if(table.importtype.equals("update")) {
								if(updatecolumns.size() > 0){
									// The filter compares upper-cased column names, so
									// updatecolumns entries must be upper case; an empty filter
									// updates every column.
									if(updatecolumns.contains(column.toUpperCase())){
										columSb.append(column + "=" + tempvalue);
									} 
								} else columSb.append(column + "=" + tempvalue);
							}else {
								columSb.append(column);
								valueSb.append(tempvalue);
							}
						}
						else { //非第一个字段
							if(table.importtype.equals("update")){
								if(updatecolumns.size() > 0){
									if(updatecolumns.contains(column.toUpperCase())){
										columSb.append("," + column + "=" + tempvalue);
									}
								}else columSb.append("," + column + "=" + tempvalue);
							} else {
								columSb.append("," + column);
								valueSb.append("," + tempvalue);
							}
						}
					}
					StringBuffer tempstr = new StringBuffer();
					// Update statements reuse the table's search as their where clause, so each
					// exported row's statement targets the same set of rows.
					if(table.importtype.equals("update")) {
						tempstr.append("update ").append(tablename).append(" set ").append(columSb.toString());
						if(!table.search.equals("")) tempstr.append(" where "+table.search);
					}else {
						tempstr.append("insert into ").append(tablename).append(" (").append(columSb.toString()).append(") values(").append(valueSb.toString()).append(")");
					}
					// A row yields no statement when the update filter kept none of its columns.
					if(!columSb.toString().equals("")) {
						toolExplogDebug(tempstr.toString());
						sqlList.add(tempstr.toString());
					}
					// Original key values are collected in row order; getTableIDMap pairs them
					// with new ids in that same order.
					if (table.keyid.length() > 0) ids.add(rs.getString(table.idstr));
				}

				// Closed per table because rs is reused for the next table; the finally block only
				// covers the last one or a failure.
				rs.close();
				recordvalue.add("keyid=" + table.keyid + "#" + "keycount=" + keyCount);
				recordvalue.add(ids);
				recordvalue.add("end:" + tablename);
			}
			
			
			// Description string in the key=value#... form that the import methods parse back; a
			// value containing # or = would not survive that parse.
			StringBuffer moduleStr = new StringBuffer();
			moduleStr.append("modulename=" + module.modulename).append("#")
					.append("id=" + module.id).append("#")
					.append("linkmodule=" + module.linkmodule).append("#")
					.append("description=" + module.description).append("#")
					.append("modulepath=" + module.modulepath);
			
		
			// Result layout: description, recordvalue list, "start"+id, all delete/insert/update
			// strings in table order, "end"+id.
			result.add(moduleStr.toString());
			result.add(recordvalue);
			
			result.add("start" + module.id);
			result.addAll(sqlList);
			result.add("end" + module.id);
			return result;
		} catch (SQLException sqle) {
			log.error("getModuleDataSql()" + " [message]:" + sqle.getMessage() + " [String]:" + sqle.toString());
			log.error("导出初始化数据失败. " + sqle.getMessage(),sqle);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("getModuleDataSql()" + " [message]:" + e.getMessage() + " [String]:" + e.toString());
			log.error("导出初始化数据失败.error=" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException ce) {}
		} 
	}

	   
	/**
	 * 导出数据到文本文件
	 * @param exportFileName 导出文件名
	 * @param obj 导出数据
	 */
	private void exportDataToTxt(String exportFileName,Object obj) throws Exception {
		// Serializes the whole list as one object into configPath plus the given name; the nested
		// finally closes the file stream even if closing the object stream fails.
		try {
			FileOutputStream fos=null;
			ObjectOutputStream oos=null;
			
			String configPath = getConfigPath();
			String fileName = configPath + exportFileName;
			fos = new FileOutputStream(fileName, true);
			try {
				oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.flush();
			} finally {
				try { if (oos != null) oos.close(); } finally { fos.close(); }
			}
		} catch (IOException e) {
			log.error("exportDataToTxt:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("exportDataToTxt:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 生成目标数据文件
	 * @param exportfilename 数据文件路径
	 */	
	private void newfile(String exportfilename) throws Exception {
		// Deletes and recreates the file so the following append-mode write starts from an empty
		// file.
		try {
			String configPath = getConfigPath();
			String filename = configPath + exportfilename;
			File file=new File(filename);
			if(!file.exists()) file.createNewFile();
			else {
				file.delete();
				file.createNewFile();
			}
		} catch (IOException e) {
			log.error("newfile:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("newfile:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	 * 导出日志
	 * @param info 日志内容
	 */
	private void toolExplog(String info) throws Exception {
		// Appends one line to the current export log; the buffered writer is flushed before the
		// FileWriter is closed, which is what puts the text in the file. A log write failure
		// aborts the calling export.
		try {
			String configPath = getConfigPath();
			String exportFileName = configPath + exportlogname;
			FileWriter fw = new FileWriter(exportFileName,true);
			BufferedWriter bfw = new BufferedWriter(fw);
			bfw.write(info);
			bfw.newLine();
			bfw.flush();
			fw.close();
		} catch (IOException e) {
			log.error("toolExplog:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("toolExplog:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}

	private void toolExplogDebug(String info) throws Exception {
		// DEBUG is initialised true and never changed in this class, so every generated SQL
		// statement is logged.
		if(!DEBUG) return;
		toolExplog(info);
	}

	/**
	 * 导入数据日志
	 * @param info 日志内容
	 */
	private void toolImplog(String info) throws Exception {
		// Same as toolExplog but writes to the import log name set by the import methods.
		try {
			String configPath = getConfigPath();
			String exportFileName = configPath + importlogname;
			FileWriter fw = new FileWriter(exportFileName,true);
			BufferedWriter bfw = new BufferedWriter(fw);
			bfw.write(info);
			bfw.newLine();
			bfw.flush();
			fw.close();
		} catch (IOException e) {
			log.error("toolImplog:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("toolImplog:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	private void toolImplogDebug(String info) throws Exception {
		if(!DEBUG) return;
		toolImplog(info);
	}
	/**
	 * 生成日志文件
	 * @param logfilename 日志文件路径
	 */	
	private void newLogfile(String logfilename) throws Exception {
		// Empties the log at the start of each run by deleting and recreating it.
		try {
			String configPath = getConfigPath();
			String filename = configPath + logfilename;
			File file=new File(filename);
			if(!file.exists()) file.createNewFile();
			else {
				file.delete();
				file.createNewFile();
			}
		} catch (IOException e) {
			log.error("newLogfile:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("newLogfile:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} 
	}	
	
	/**
	 * 读取数据文本文件
	 * @param importfilename 文本文件
	 */		
	private Object txtToImportData(String importfilename) throws Exception {
		// Reads the list written by exportDataToTxt from configPath plus the name; a top-level
		// object that is not an ArrayList fails the cast and is rethrown as an Exception.
		try {
			FileInputStream fis=null;
			ObjectInputStream ois=null;
			Object data=null;
			
			String configPath = getConfigPath();
			String filename = configPath + importfilename;
		    fis = new FileInputStream(filename);
	        ois = newImportDataStream(fis);
			data = (ArrayList) ois.readObject();
			ois.close();
			fis.close(); 
			return data;
		} catch (IOException e) {
			log.error("exportDataToTxt:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("exportDataToTxt:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}		

	/**
	 * 读取数据文本文件
	 * @param importfilename 文本文件
	 */		
	private Object txtToImportData2(String importfilename) throws Exception {
		// Uses the path as given rather than under getConfigPath(), so callers pass a full or
		// working-directory-relative path; both streams are closed in finally.
		try {
			FileInputStream fis=null;
			ObjectInputStream ois=null;
			Object data=null;
			
			fis = new FileInputStream(importfilename);
			try {
				ois = newImportDataStream(fis);
				data = (ArrayList) ois.readObject();
			} finally {
				try { if (ois != null) ois.close(); } finally { fis.close(); }
			}
			return data;
		} catch (IOException e) {
			log.error("exportDataToTxt:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("exportDataToTxt:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}		
	/**
	 * 创建数据文件读取流,只接受导出数据所用的类型(ArrayList与String)
	 * @param in 数据文件输入流
	 */
	private ObjectInputStream newImportDataStream(InputStream in) throws IOException {
		// resolveClass runs for each class descriptor in the stream; any name other than
		// java.util.ArrayList or java.lang.String stops reading with InvalidClassException before
		// that class is loaded. Exported data nests only those two types.
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
					throw new InvalidClassException(name, "unexpected class in import data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	private void getVersion(Object obj,String version) throws Exception{
		// The first entry must be a String "version:X" whose X equals the vocation's current
		// version in the database, e.g. "version:2.1" matches only 2.1; a mismatch is logged and
		// stops the import.
		if(!(obj instanceof String))  {
			toolImplog("导入信息中缺少行业组件版本号");
			throw new Exception("导入信息中缺少行业组件版本号");
		}
		String ver = ((String)obj).replace("version:","");
		
		toolImplog("导入的行业组件版本号为:"+ver);
		if(!ver.equals(version)) {
			toolImplog("版本不一致，停止导入");
			throw new Exception("版本不一致：数据文件版本为:"+ver);
		}
	}
	
	private void getVersion2(Object obj,String version) throws Exception{
		// The second entry "fromversion:Y" must equal the fromversion argument, compared as text.
		if(!(obj instanceof String))  {
			toolImplog("导入信息中缺少行业组件升级包版本号");
			throw new Exception("导入信息中缺少行业组件升级包版本号");
		}
		String ver = ((String)obj).replace("fromversion:","");
		
		toolImplog("升级包从版本号"+ver+"开始升级");
		
		if(!ver.equals(version)) {
			toolImplog("版本不一致，停止升级");
			throw new Exception("版本不一致：数据文件指定从版本"+ver+"开始升级");
		}
	}

	/**
	 * 导入配置数据:从文本文件
	 * @exception Exception
	 */
	public void getImportModuleDataFromFile(DBManager manager,String vocationid,boolean isupgrade,String fromversion,String filename) throws Exception {
		// Same import steps as getImportModuleData, except the data file path comes from the
		// caller.
		try {
			VocationVO vocationVo = getVocationInfo(manager,vocationid,isupgrade,fromversion);			
			this.importlogname = "/import" + vocationVo.name + ".log";
			newLogfile(importlogname);
			this.importname = "/importdata" + vocationVo.name + ".vp";
			//获取模块配置数据
			toolImplog("行业组件版本号："+vocationVo.version);
			
			ArrayList datalist = (ArrayList) txtToImportData2(filename);
		
			String importvalue = "";
			int index = 0;
			Object obj = null;
			// Version entries are checked only when the list is non-empty; an empty file imports
			// nothing.
			if(datalist.size() > 0){
				obj = datalist.get(index++);
				getVersion(obj,vocationVo.version);
				obj = datalist.get(index++);
				getVersion2(obj,fromversion);
			}
			for(int i=index;i<datalist.size();i++){
				obj = datalist.get(i);
				// Top-level entries are walked in the order export wrote them; a non-String entry
				// at this level ends the import without error.
				if(obj instanceof String) {
					String ss = (String)obj;
				//处理模块
					if(ss.startsWith("modulename")) {
						ModuleVO module = new ModuleVO();
						// Splits the description back into fields; a part such as "description="
						// splits into one element and is skipped, so empty fields keep ModuleVO
						// defaults.
						String [] infostr = ss.split("#");
						for(int m=0;m<infostr.length;m++) {
							String [] info = infostr[m].toString().split("=");
							if(info != null && info.length == 2){
								if(info[0].equals("modulename")) module.modulename = info[1];
								else if(info[0].equals("id")) module.id = info[1];
								else if(info[0].equals("linkmodule")) module.linkmodule = info[1];
								else if(info[0].equals("description")) module.description = info[1];
								else if(info[0].equals("modulepath")) module.modulepath = info[1];
							}
						}							
						
						log.info("start 导入" + module.modulename + "数据");
						toolImplog("正在导入" + module.modulename); 
						toolImplog("正在导入表信息......");
						
						// The entry after the description must be the table id list; if it is not
						// a list the import returns without error.
						obj = datalist.get(++i);
						
						if(!(obj instanceof ArrayList)) return;
						
						ArrayList tablelist = (ArrayList)obj;
						
						// New ids are reserved before any statement runs, so placeholders from any
						// table of the module resolve wherever they appear in the block.
						HashMap idmap = this.getTableIDMap(manager,tablelist);
						
						// importModuleData starts at the "start"+id marker and returns how many
						// entries it consumed, which moves i past the module's SQL block.
						int count = importModuleData(manager,datalist,i+1,idmap);;
						i += count;
						
						log.info("end 导入" + module.modulename + "数据");
						toolImplog("完成导入" + module.modulename); 
						toolImplog("正在启用流程......");
						
						WorkflowCreator workflowcreater = new WorkflowCreator();
						// 自动激活和启用流程
						StringBuffer retmanagersql = new StringBuffer();
						// Only the vocation's flows with status 1 that are not deleted are passed
						// to WorkflowCreator; in upgrade mode idlist holds only the newly added
						// entities. A failed create is written to the import log and the loop
						// continues.
						retmanagersql.append("select flowid, flowname from cfg_workflow where status=1 and delflag=0 and " +
								"objecttype in (" + vocationVo.idlist + ")");
						Vector managervector = manager.executeQueryVector3(retmanagersql.toString());
						Iterator managerit = managervector.iterator(); 
						Hashtable mgrRow = null;
						while (managerit.hasNext()) {
							mgrRow = (Hashtable) managerit.next();
							if(!workflowcreater.create(manager, Integer.parseInt(mgrRow.get("FLOWID").toString()))) 
							toolImplog("启用流程["+mgrRow.get("FLOWNAME").toString()+"]失败："+workflowcreater.getErrMsg());
						}
								
						toolImplog("完成启用流程");
						
						toolImplog("正在发布实体......");							
						 WorkitemConfiguration config = new WorkitemConfiguration();
						StringBuffer managersql = new StringBuffer();
						managersql.append("select a.entityid, a.pubstat, b.name from entity_publish a, entity_info b where " +
								"a.entityid in (" + vocationVo.idlist + ") and b.entityid=a.entityid");
						Vector publishvector = manager.executeQueryVector3(managersql.toString());
						
						Iterator Publishit = publishvector.iterator(); 
						Hashtable pubRow = null;
					    
						while (Publishit.hasNext()) {
							pubRow = (Hashtable) Publishit.next();
							// Entities with pubstat 1 are unpublished then published again; all
							// others are only unpublished.
							if(Integer.parseInt(pubRow.get("PUBSTAT").toString())==1) {
								config.unpublish(Integer.parseInt(pubRow.get("ENTITYID").toString()), manager);
								config.publish(Integer.parseInt(pubRow.get("ENTITYID").toString()), manager);
							} else config.unpublish(Integer.parseInt(pubRow.get("ENTITYID").toString()), manager);
						}

						toolImplog("完成发布实体");
						
					}
				} else return;
			}
		} catch (Exception e) {
			log.error("getimportModuleData:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}

	
	/**
	 * 导入配置数据
	 * @exception Exception
	 */
	public void getImportModuleData(DBManager manager,String vocationid, boolean isupgrade,String fromversion) throws Exception {
		// Reads /importdata<name>.vp from the configuration directory, then runs the same steps as
		// getImportModuleDataFromFile.
		try {
			VocationVO vocationVo = getVocationInfo(manager,vocationid,isupgrade, fromversion);			
			this.importlogname = "/import" + vocationVo.name + ".log";
			newLogfile(importlogname);
			this.importname = "/importdata" + vocationVo.name + ".vp";
			//获取模块配置数据
			toolImplog("行业组件版本号："+vocationVo.version);
			
			ArrayList datalist = (ArrayList) txtToImportData(this.importname);
		
			String importvalue = "";
			int index = 0;
			Object obj = null;
			if(datalist.size() > 0){
				obj = datalist.get(index++);
				getVersion(obj,vocationVo.version);
				obj = datalist.get(index++);
				getVersion2(obj,fromversion);
			}
			// This loop matches the one in getImportModuleDataFromFile entry for entry, so a
			// change to the file layout applies to both.
			for(int i=index;i<datalist.size();i++){
				obj = datalist.get(i);
				if(obj instanceof String) {
					String ss = (String)obj;
				//处理模块
					if(ss.startsWith("modulename")) {
						ModuleVO module = new ModuleVO();
						String [] infostr = ss.split("#");
						for(int m=0;m<infostr.length;m++) {
							String [] info = infostr[m].toString().split("=");
							if(info != null && info.length == 2){
								if(info[0].equals("modulename")) module.modulename = info[1];
								else if(info[0].equals("id")) module.id = info[1];
								else if(info[0].equals("linkmodule")) module.linkmodule = info[1];
								else if(info[0].equals("description")) module.description = info[1];
								else if(info[0].equals("modulepath")) module.modulepath = info[1];
							}
						}							
						
						log.info("start 导入" + module.modulename + "数据");
						toolImplog("正在导入" + module.modulename); 
						toolImplog("正在导入表信息......");
						
						obj = datalist.get(++i);
						
						if(!(obj instanceof ArrayList)) return;
						
						ArrayList tablelist = (ArrayList)obj;
						
						HashMap idmap = this.getTableIDMap(manager,tablelist);
						
						int count = importModuleData(manager,datalist,i+1,idmap);;
						i += count;
						
						log.info("end 导入" + module.modulename + "数据");
						toolImplog("完成导入" + module.modulename); 
						toolImplog("正在启用流程......");
						
						WorkflowCreator workflowcreater = new WorkflowCreator();
						// 自动激活和启用流程
						StringBuffer retmanagersql = new StringBuffer();
						retmanagersql.append("select flowid, flowname from cfg_workflow where status=1 and delflag=0 and " +
								"objecttype in (" + vocationVo.idlist + ")");
						Vector managervector = manager.executeQueryVector3(retmanagersql.toString());
						Iterator managerit = managervector.iterator(); 
						Hashtable mgrRow = null;
						while (managerit.hasNext()) {
							mgrRow = (Hashtable) managerit.next();
							if(!workflowcreater.create(manager, Integer.parseInt(mgrRow.get("FLOWID").toString()))) 
							toolImplog("启用流程["+mgrRow.get("FLOWNAME").toString()+"]失败："+workflowcreater.getErrMsg());
						}
								
						toolImplog("完成启用流程");
						
						
						toolImplog("正在发布实体......");							
						 WorkitemConfiguration config = new WorkitemConfiguration();
						StringBuffer managersql = new StringBuffer();
						managersql.append("select a.entityid, a.pubstat, b.name from entity_publish a, entity_info b where " +
								"a.entityid in (" + vocationVo.idlist + ") and b.entityid=a.entityid");
						Vector publishvector = manager.executeQueryVector3(managersql.toString());
						
						Iterator Publishit = publishvector.iterator(); 
						Hashtable pubRow = null;
					    
						while (Publishit.hasNext()) {
							pubRow = (Hashtable) Publishit.next();
							if(Integer.parseInt(pubRow.get("PUBSTAT").toString())==1) {
								config.unpublish(Integer.parseInt(pubRow.get("ENTITYID").toString()), manager);
								config.publish(Integer.parseInt(pubRow.get("ENTITYID").toString()), manager);
							} else config.unpublish(Integer.parseInt(pubRow.get("ENTITYID").toString()), manager);
						}

						toolImplog("完成发布实体");
						
					}
				} else return;
			}
		} catch (Exception e) {
			log.error("getimportModuleData:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
		
	/**
	 * Builds the placeholder-to-new-id map. For each table with a positive keycount it asks
	 * UIDGenerator for keycount ids under the keyid name, gives the returned id to the first
	 * original key and one less to each next: keycount 3, returned 500, keys 7, 8, 9 give
	 * {t.7}=500, {t.8}=499, {t.9}=498.
	 */
	private HashMap getTableIDMap(DBManager manager,ArrayList data) throws Exception{
		HashMap result = new HashMap();
		if(data.size() <= 0) return result;
		// 每张表占4项: start:表名, keyid#keycount, 记录id列表, end:表名
		for(int i=0;i<data.size();i+=2){
			String tablename = data.get(i++).toString().replaceAll("start:","");
			String [] ss = data.get(i++).toString().split("#");
			String key = ss[0].replaceAll("keyid=","");
			String strcount =  ss[1].replaceAll("keycount=","");
			// keycount is -1 for tables without keyid and 0 for empty ones; neither reserves ids.
			if(Integer.parseInt(strcount) > 0){
				UIDGenerator uidgen = new UIDGenerator();
				long id = uidgen.getNewID(manager,key,Integer.parseInt(strcount));
				ArrayList values = (ArrayList)data.get(i);
				for(int j=0;j<values.size();j++) {
					result.put("{"+tablename+"."+values.get(j)+"}", String.valueOf(id));
					id--;
				}
			}
		}
		return result;
	}
	
	/**
	 * Takes the pmcenter.config.file system property, drops its last 17 characters and caches the
	 * rest; callers append names that start with a slash. A missing property throws inside the try
	 * and is rethrown as an Exception.
	 */
	private String getConfigPath() throws Exception{
		if(this.configPath != null) return this.configPath;
		try{
			this.configPath = System.getProperty("pmcenter.config.file");
			this.configPath = this.configPath.substring(0, this.configPath.length()-17);
		}catch(Exception e){
			log.error("getConfigPath:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
		return this.configPath;
	}
	
	/**
	 * Replaces every occurrence of each idmap key in a statement by its new id, e.g.
	 * values({cfg_workflow.12}, '{workprocess_stat.5}') with 12 mapped to 900 and 5 to 40 becomes
	 * values(900, '40'). The brace test needs positions above 0, which holds since statements
	 * start with a keyword; key scanning stops once no brace pair is left, and a placeholder with
	 * no map entry stays in the text.
	 */
	private String getRealData(String tempstr,HashMap idmap) throws Exception {
		
		
		if(tempstr.indexOf("{")>0 && tempstr.indexOf("}")>0){
			String str = tempstr;
			Set keyset = idmap.keySet();
			for(Iterator it = keyset.iterator();it.hasNext();){
				String testvalue = (String)it.next();
				while(str.indexOf(testvalue)>=0){
					str = str.substring(0, str.indexOf(testvalue)) + idmap.get(testvalue).toString() + str.substring(str.indexOf(testvalue)+testvalue.length());
				}
				if(str.indexOf("{")<=0 || str.indexOf("}")<=0) break;
			}
			toolImplogDebug(str);
	        return str;
		}
		toolImplogDebug(tempstr);
		return tempstr;
	}
	
	/**
	 * 数据导入(转移)操作：
	 * 按照行业组件模块配置,将所有配置数据写入数据库
	 * @param data 导入数据列表
	 * @param startrow 开始读取的位置
	 * @param idmap 记录序号与新序号的对应关系
	 * @return 读取的数据项数
	 * @exception Exception
	 */
	private int importModuleData(DBManager manager,ArrayList data,int startrow,HashMap idmap) throws Exception {
		Object obj = null;
		// readcount also counts the non-String entry that ends the loop, if one is reached.
		int readcount = 0;
		try{
			toolImplog("开始导入行业组件配置信息......");
			// 指定数据处理标志:row or sql
			String importvalue = "";
			ArrayList sqlList = new ArrayList();
	
			for(int i=startrow;i<data.size();i++){
				obj = data.get(i);
				readcount++;
				if(obj instanceof String) {
					String ss = (String)obj;
					// Markers only set importvalue; every other string is a statement, since
					// generated SQL starts with delete, insert or update.
					if(ss.startsWith("start")){
						importvalue = ss.replaceFirst("start", "");
					} else if(ss.startsWith("end")){
						importvalue = ss.replaceFirst("end", "");
					} else {
						//处理UID
						String tempstr=ss;
						tempstr = getRealData(tempstr,idmap);
						sqlList.add(tempstr);
					}
				} else break;
			}
			
			if(sqlList.size() > 0){
				// All statements of the module go to the database in one executeBatch call, after
				// every placeholder has been resolved.
				importOneModuleData(manager,sqlList);
			}
			toolImplog("结束导入行业组件配置信息");
			return readcount;
		}catch (Exception e) {
			//收集本程序产生的错误信息,放入消息类中
			toolImplog("出现错误，中止导入，错误描述["+e.getMessage()+"]");
			log.error("导入初始化数据失败.error=" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * 得到导出的日志文件名
	 */	
	public String getExportlogname() {
		// Drops the slash added for path joining, e.g. /exportABC.log gives exportABC.log; returns
		// an empty string before any export.
		return (this.exportlogname.startsWith("/")) ? this.exportlogname.substring(1):this.exportlogname;
	}
		
	/**
	 * 得到导出的数据文件名
	 */	
	public String getExportname() {
		
		return (this.exportname.startsWith("/")) ? this.exportname.substring(1):this.exportname;
	}
	

	
	/**
	 * 批量执行SQL操作
	 * @param sqlList 每个模块所有SQL
	 */	
	private void importOneModuleData(DBManager manager,ArrayList sqlList) throws Exception {
		// Failures are printed, logged and rethrown with the message only; the import log entry
		// for the failure is written by the caller importModuleData.
		try {
			toolImplog("需要导入"+sqlList.size()+"条数据");
					
			manager.executeBatch(sqlList);	
			
			log.info("总共导入"+sqlList.size()+"条数据");
			toolImplog("总共导入"+sqlList.size()+"条数据");

		} catch (Exception e) {
			e.printStackTrace();
			
			log.error("导入初始化数据失败.error=" + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
	

	/**
	 * 导入行业组件
	 * @exception Exception
	 */

	public static void main(String[] args) throws Exception
	{
		// Opens a connection, joins the ids of the modules returned by
		// ToolsDAO.getimportModuleData into a comma list such as 3,7, imports those modules
		// through ToolsDAO, and closes the connection in finally; errors are only printed.
		DBManager manager = new DBManager();
		try {
			manager.newConnection();
			ToolsDAO myImpl = new ToolsDAO();
			 ArrayList list = myImpl.getimportModuleData(); 
			String ids="";
			for(int i=0;i<list.size();i++){
				ModuleVO module = (ModuleVO)list.get(i);
				if(ids.equals("")) ids = module.id;
				else ids += ","+module.id;
			}
			if(!ids.equals(""))	myImpl.importModuleData(manager,ids);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.closeConnection();
		}
	}
	
}

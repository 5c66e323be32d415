/*
 * Writes a vocation package's vocation_entity rows. For entities that this vocation has not
 * created before, it also builds their metadata by copying system rows from a template entity. In
 * an upgrade, a delete of the vocation's vocation_entity rows is queued first, then the same add
 * path runs. The add path compares the incoming list with the entity ids in vocation_entity_his.
 * Ids in history that are missing from the new list get delete and drop statements. All statements
 * run in one executeBatch call, but some decisions come from queries run immediately while the SQL
 * is built. Failures are caught and logged, so doConfig returns false rather than throwing.
 */
package com.galnevia.process.system.vocation.inf.impl;

import com.galnevia.business.entity.EntityInfo;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.vo.VocationEntityVO;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Description:提供行业组件中实体信息配置实现
 */
public class EntityObjectConfigImpl implements IVocationConfig {
	private ILogger log = LoggerManager.getInstance().create(
			EntityObjectConfigImpl.class.getName());

	private VocationVO vo = null;

	private DBManager dbm = null;

	private String id = null;

	private List sqls = new ArrayList();
	LogManage vclog=null; 
	public EntityObjectConfigImpl(VocationVO vo, DBManager dbm, String id) {
		this.vo = vo;
		this.dbm = dbm;
		this.id = id;
		vclog=LogManageFactory.getLogManage(this.id,this.dbm);
	}

	public boolean doConfig() throws Exception {
		boolean b = false;
		try {
			vclog.writeLog("[INFO]配置行业组件实体信息开始");
			if ("0".equals(vo.getVocationInfoVO().getUpgrade()))
				getVCEntitySQLForAdd(vo.getVocationEntityVOList(), id);
			else {
				getVCEntitySQLForUpdate(vo.getVocationEntityVOList(), id);
				
				getVCEntitySQLForAdd(vo.getVocationEntityVOList(), id);
			}
			dbm.executeBatch(sqls);
			sqls.clear();
			b = true;
			   vclog.writeLog("[INFO]配置行业组件实体信息结束");
		} catch (Exception e) {
			e.printStackTrace();
			vclog.writeLog("[ERROR]配置行业组件实体信息失败："+e.getMessage());
		}
		return b;
	}

	/**
	 * Deletes every vocation_entity row for the vocation id, whatever the list holds.
	 */
	private void getVCEntitySQLForUpdate(List list, String vocationid)
			throws Exception {
		String sql = "delete from vocation_entity where id = " + vocationid;
		sqls.add(sql);
	}

	/**
	 * 得到添加行业性实体的语句及实体表对应记录<br>
	 * 
	 * @param list
	 * @param vocationid
	 * @throws Exception
	 */
	private void getVCEntitySQLForAdd(List list, String vocationid)
			throws Exception {

		// Only null returns early. An empty list still runs the history query, so every id found
		// in history falls through to the drop loop at the end.
		if (list == null)
			return;
		Vector ves = new Vector();
		Vector results = dbm
				.executeQueryVector3("select distinct entityid from vocation_entity_his where id="
						+ vocationid);
		for (int iss = 0; iss < results.size(); iss++) {
			Hashtable roleInfo = (Hashtable) results.get(iss);
			// The result rows are keyed by the upper-case column name ENTITYID. toString makes the
			// entries Strings, so contains and remove compare them to getEntityid with String
			// equality.
			ves.add(roleInfo.get("ENTITYID").toString());
		}
		for (int i = 0; i < list.size(); i++) {
			VocationEntityVO vevo = (VocationEntityVO) list.get(i);
			StringBuffer veSql = new StringBuffer("");
			veSql
					.append(
							"insert into vocation_entity (id,entityid,listpage,editpage,relatepage,position_icon,open_icon,config_menu,open_menu,cfg_entity_icon) values (")
					.append(vocationid).append(",").append(vevo.getEntityid())
					.append(",").append("'").append(quote(vevo.getListpage())).append(
							"',").append("'").append(quote(vevo.getEditpage()))
					.append("',").append("'").append(quote(vevo.getRelatepage()))
					.append("',").append("'").append(quote(vevo.getPositionIcon()))
					.append("',").append("'").append(quote(vevo.getOpenIcon()))
					.append("',").append("'").append(quote(vevo.getConfigMenu()))
					.append("',").append("'").append(quote(vevo.getOpenMenu()))
					.append("',").append("'").append(quote(vevo.getCfgEntityIcon()))
					.append("')");
			sqls.add(veSql.toString());
			// Worked case: history {101,102} and list {102,103}. Entity 102 matches, gets only its
			// vocation_entity row, and leaves ves. Entity 103 gets the full creation below. Entity
			// 101 stays in ves and is dropped in the final loop.
			if (ves.contains(vevo.getEntityid())) {
				ves.remove(vevo.getEntityid());
				continue;
			}
			StringBuffer einfoSql = new StringBuffer("");
			einfoSql
					.append(
							"insert into entity_info(entityid,etype,name,description,displayname,systype,sequencekey) values(")
					.append(vevo.getEntityid()).append(",").append(
							vevo.getDatatype()).append(",'").append(
							quote(vevo.getName())).append("'").append(",''").append(
							",'").append(quote(vevo.getName())).append("'").append(
							",0,").append(vevo.getEntityid()).append(")");
			sqls.add(einfoSql.toString());
			sqls.add("insert into entity_stat(entityid, openstat) values("
					+ vevo.getEntityid() + ",0)");
			sqls.add("insert into entity_publish(entityid, pubstat) values("
					+ vevo.getEntityid() + ",0)");
			// Template entity 1001 is used when datatype is "4", otherwise 2001. A null datatype
			// throws NullPointerException here.
			int obj_id = 2001;
			if (vevo.getDatatype().equals("4"))
				obj_id = 1001;
			String fieldSql = "insert into field_info(entityid,NAME,Description,displayname,systype,createdate) select "
					+ vevo.getEntityid()
					+ ", b.name, b.description, b.displayname, b.systype, sysdate from field_info b where b.systype=1 and b.entityid="
					+ obj_id;
			sqls.add(fieldSql);
			// field_sel and field_type copy only names that are systype=1 fields of the template,
			// matching the field_info rows copied above.
			fieldSql = "insert into field_sel(entityid,name,searchable,viewable,formable,colable,readonly,mustinit,sortable) select "
					+ vevo.getEntityid()
					+ ", b.name, b.searchable, b.viewable, b.formable, b.colable,b.readonly,b.mustinit,b.sortable from field_sel b where b.name in (select name from field_info where systype=1 and entityid="
					+ obj_id
					+ ") and b.entityid="
					+ obj_id;
			sqls.add(fieldSql);
			fieldSql = "insert into field_type(entityid,name,datatype,dsprownum,defintval,modifydate,mapable) select "
					+ vevo.getEntityid()
					+ ", b.name, b.datatype, b.dsprownum, b.defintval, sysdate, b.mapable from field_type b where b.name in (select name from field_info where systype=1 and entityid="
					+ obj_id
					+ ") and b.entityid="
					+ obj_id;
			sqls.add(fieldSql);
			fieldSql = "insert into form_info(entityid,name,description,displayname,systype) select "
					+ vevo.getEntityid()
					+ ", b.name, b.description, b.displayname, b.systype from form_info b where b.systype=1 and b.entityid="
					+ obj_id;
			sqls.add(fieldSql);
			fieldSql = "insert into entity_view(entityid,name,description,displayname,systype) select "
					+ vevo.getEntityid()
					+ ", b.name, b.description, b.displayname, b.systype from entity_view b where b.systype=1 and b.entityid="
					+ obj_id;
			sqls.add(fieldSql);
			// Applies only when EntityUtils.isSimpleObject is true and the count query, run now
			// rather than in the batch, finds no existing row. The seven named fields always come
			// from entity 2001, even when the template chosen above is 1001.
			if (EntityUtils.isSimpleObject(Integer.parseInt(vevo.getEntityid())))
				if (dbm
						.executeQueryInt("SELECT COUNT(entityid) FROM cfg_wfs_entityOrflow WHERE entityid="
								+ vevo.getEntityid()) <= 0) {
					sqls
							.add("insert into cfg_wfs_entityOrflow(entityid,name,disname,type,description) select "
									+ vevo.getEntityid()
									+ ", a.name, a.displayname, 2, a.description from field_info a where a.systype=1 and a.entityid=2001 and a.name in ('code','createdate','creator','departmentid','description','name','remark')");
				}
		}

		for (int i = 0; i < ves.size(); i++) {
			sqls.add("delete from entity_info where entityid=" + ((String) ves.get(i)));
            sqls.add("delete from entity_table where entityid="
                    + (String) ves.get(i));
			// This query runs immediately, before the queued delete of the entity_info row
			// executes, so it still reads the current etype. Drop SQL is added only for a positive
			// etype.
			int etype = dbm.executeQueryInt("select etype from entity_info where entityid = "
                    + (String) ves.get(i));
            if (etype > 0) {
                EntityInfo einfo = new EntityInfo(Integer.parseInt((String) ves.get(i)), etype);
                sqls.addAll(einfo.getDropSQL(dbm));
                sqls.add(einfo.getFilterDelSQL());
            }
		}
	}

	/**
	 * Null stays null, and StringBuffer then appends it as the text null inside the quotes.
	 */
	private String quote(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}

}

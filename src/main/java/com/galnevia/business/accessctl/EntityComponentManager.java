/*
 * Keeps each vocation's entities, entity lists and custom links in static maps, and turns a
 * vocation's configuration rows into batches of SQL that create or drop entity tables, report
 * groups and navigation menu entries. addEntity loads the vocation's entities into the caches,
 * queues DDL and history snapshots, runs them, and then builds the navigation tree through
 * addVocationNavigation. delEntity removes the navigation first, then the entities and report
 * groups. Navigation removal reads the cached entity list and the custom-link history table, so it
 * has to run before either of them is refreshed. SQL text is built by concatenation, and string
 * values pass through escapeLiteral.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.entity.EntityInfo;
import com.galnevia.business.entity.RptInfo;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.report.utils.SequenceKeyUtils;
import com.galnevia.process.system.vocation.vo.VocationCustomLinksVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Instances hold only the default icon settings; all cached data lives in static maps shared by
 * every instance.
 */
public class EntityComponentManager {

	// description: since all the entities are common to each user
	// to use once loaded for good
	private static HashMap<String, EntityComponent> entityMap = new HashMap<String, EntityComponent>();
	/**
	 * Maps a vocation id, as text, to one Properties per entity with keys id, name and
	 * displayname, in entity name order; navigation building and deletion both read it.
	 */
	private static HashMap<String, List<Properties>> entityList = new HashMap<String, List<Properties>>();
	/**
	 * Maps a vocation id, as text, to the raw vocation_links_custom rows; an entry exists only
	 * when the vocation has at least one custom link.
	 */
	private static HashMap<String, Vector> linkList = new HashMap<String, Vector>();

	/**
	 * Icon ids and file names used when no custom icon is configured. A configured url equal to
	 * the default name, ignoring case, keeps the default id; any other non-empty url gets a fresh
	 * id and its own navigation_icon row.
	 */
	private int defNaviIcon = 1;
	private String defNaviIconUrl = "nav_other.gif";	
	
	private int defRightIcon = 2;
	private String defRightIconUrl = "position_other.gif";

	/**
	 * Right icon id given to every report leaf in the navigation menu.
	 */
	private int defRptIcon = 3;
	
	/**
	 * Rebuilds everything for one vocation. With vochange false the vocation is handled as new.
	 * With vochange true, the entity ids in vocation_entity_his are compared with the current
	 * ones, so only added entities get new structures and only removed ones are dropped. Two
	 * batches run in sequence: the first creates or drops structures and writes snapshots, the
	 * second writes navigation and history copies.
	 */
	public void addEntity(DBManager conn, int vocationId, boolean vochange)
			throws Exception {
		try {
			List<String> allSql = new ArrayList<String>();
			List<Properties> properList = new ArrayList<Properties>();
			List<String>	tableList=new ArrayList<String>();
			Vector tpd = new Vector();
			// tpd starts as the entity ids from the last run; ids still present are removed from
			// it in the loop below, so what remains are the entities deleted since then.
			if (vochange) {
				Vector his = conn.executeQueryVector3("select distinct entityid from vocation_entity_his where id="
						+ vocationId);
				for (int i = 0; i < his.size(); i++) {
					tpd.add(((Hashtable) his.elementAt(i)).get("ENTITYID")
							.toString());
				}
			}
			if (!vochange) {
				String voc_name = conn.executeQueryString("select name from vocation_info where id="
						+ vocationId);
				// Only a new vocation gets the component type statements.
				allSql.addAll(EntityComponent.getComponentTypeSQL(String
						.valueOf(vocationId), voc_name));
			}
			// Entities are ordered by name, and this order fixes their leaf positions in the
			// navigation menu built later.
			Vector v = conn.executeQueryVector3(""
					+ "select a.*,b.etype,b.name,b.displayname from vocation_entity a, entity_info b"
					+ " where a.id=" + vocationId + " and b.entityid=a.entityid "
					+ " order by b.name");
			for (int i = 0; i < v.size(); i++) {
				Hashtable htb = (Hashtable) v.get(i);
				String entityId = htb.get("ENTITYID").toString();

				EntityComponent ec = new EntityComponent(Integer
						.parseInt(entityId), Integer.parseInt(htb
						.get("ETYPE").toString()));

				ec.setListURL(htb.get("LISTPAGE").toString());
				ec.setRelateURL(htb.get("RELATEPAGE").toString());
				ec.setRightIcon(htb.get("POSITION_ICON").toString());
				ec.setOpenIcon(htb.get("OPEN_ICON").toString());
				ec.setCfgEntityIcon(htb.get("CFG_ENTITY_ICON").toString());

				ec.setName(htb.get("NAME").toString());
				// The cache entry is replaced for every entity, unchanged ones included, so edited
				// pages and icons reach memory.
				entityMap.put(entityId, ec);

				Properties p = new Properties();
				p.setProperty("id", htb.get("ENTITYID").toString());
				p.setProperty("name", htb.get("NAME").toString());
				p.setProperty("displayname", htb.get("DISPLAYNAME").toString());

				properList.add(p);

				// An entity needs structures when the vocation is new or when its id is not in the
				// history. For example, history {5,7} and current {5,9} create structures for 9
				// only and leave tpd as {7}.
				if (!vochange || !(tpd.contains(entityId))) {

					EntityInfo ei = new EntityInfo(Integer.parseInt(entityId),
							Integer.parseInt(htb.get("ETYPE").toString()));
					// On an edit, the drop and filter-delete statements for a new entity are
					// queued ahead of its create statements.
					if (vochange) {
						allSql.addAll(ei.getDropSQL(conn));
						allSql.add(ei.getFilterDelSQL());
					}
					// Table creation statements are kept out of the batch and run one at a time
					// with conn.insert after the batch has executed.
					tableList.addAll(ei.getTableSQL());
					allSql.addAll(ei.getFilterSQL());
					allSql.addAll(ec.getComponentListSQL(String.valueOf(vocationId)));
					
				} else {
					tpd.removeElement(entityId);
				}
			}

			if (vochange) {
				// This must run before entityList is replaced on the next line, because
				// delVocationNavigation finds the menu links to remove through the previously
				// cached entity list.
				allSql.addAll(delVocationNavigation(conn, vocationId));
			}
			// From here on the cache holds the current entity list, which addVocationNavigation
			// reads.
			entityList.put(String.valueOf(vocationId), properList);

			// 将对应vocation的其他属性保留在cache中
			Vector v1 = conn.executeQueryVector3("select * from vocation_links_custom where id="
					+ vocationId);
			// Only a non-empty result replaces the cache entry. With no rows, any entry cached
			// earlier for this vocation is removed.
			if (v1 != null && v1.size() != 0) {
				linkList.put(String.valueOf(vocationId), v1);
			} else {
				linkList.remove(String.valueOf(vocationId));
			}
			/*
			 * 重新加载信息后，将原vocationID的entity等信息删除
			 */

			if (vochange && tpd != null && tpd.size() > 0) {
				// Each id left in tpd belongs to an entity removed from the vocation, so its
				// component rows and its entity_info and entity_table rows are deleted.
				for (int i = 0; i < tpd.size(); i++) {
					allSql.add(EntityComponent.getDelSQL((String) tpd
							.elementAt(i)));
					allSql
							.add("delete from entity_info where entityid="
									+ (String) tpd.elementAt(i));
					allSql
							.add("delete from entity_table where entityid="
									+ (String) tpd.elementAt(i));
				}
			}

			// 增加VocationHisnav记录信息。
			String version = conn.executeQueryString("select version from vocation_info where id="+ vocationId);	 
			// The versioned snapshot for the vocation's current version is replaced: any existing
			// copy for that version is deleted, then the current vocation_entity rows are copied
			// with the version added as a column.
			allSql.add("delete from vocation_entity_his_ver where id="+ vocationId+" and version='" + escapeLiteral(version) + "'");
			allSql.add(" insert into vocation_entity_his_ver "+
					   " select e.ID,e.ENTITYID,e.LISTPAGE,e.EDITPAGE,e.RELATEPAGE,e.POSITION_ICON,e.OPEN_ICON,e.CONFIG_MENU,e.OPEN_MENU,'"
					   +escapeLiteral(version)+"',e.CFG_ENTITY_ICON from vocation_entity e where e.id="+ vocationId);
			// Report group statements come last in this batch, so their vocation_rpt_his copy
			// exists before addVocationNavigation reads that table.
			allSql.addAll(addRptGroup(conn, vocationId, vochange));
			// Runs the first batch; if it throws, the exception leaves addEntity before any
			// navigation statement runs.
			conn.executeBatch(allSql);
			for(int i=0;i<tableList.size();i++){//新增功能表数据
				conn.insert(tableList.get(i).toString());
			}
			
			// Navigation is built after the first batch because it reads vocation_rpt_his as that
			// batch wrote it, and it uses the refreshed entityList and linkList caches.
			List<String> navList = new ArrayList<String>();
			navList.addAll(addVocationNavigation(conn, vocationId));

			// 备份实体和自定义连接的信息
			navList.add("delete from vocation_links_custom_his where id = "+ vocationId);
			navList.add("insert into vocation_links_custom_his select e.* from vocation_links_custom e where e.id="+ vocationId);
			// vocation_entity_his becomes the baseline that the next call with vochange true
			// compares against.
			navList.add("delete from vocation_entity_his where id = "+ vocationId);
			navList.add("insert into vocation_entity_his select e.* from vocation_entity e where e.id="+ vocationId);
			
			conn.executeBatch(navList);

            // 初始化工作项主题模块定义
            WorkitemConfiguration configuration = new WorkitemConfiguration();
            configuration.loadTable(conn);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 增加自定义分析统计项信息
	 * 
	 * @param conn
	 * @param vocationid
	 * @param isEdit
	 * @throws Exception
	 */
	private List<String> addRptGroup(DBManager conn, int vocationid, boolean isEdit)
		throws Exception {
		try {
			List<String> allSql = new ArrayList<String>();
			
			// 编辑模式下，要清除原来已经有的
			Vector tpd = new Vector();
			// In edit mode tpd starts as the group names recorded in vocation_rpt_his; groups
			// still present are removed from it in the loop, leaving only the deleted groups.
			if (isEdit) {
				Vector his = conn
						.executeQueryVector3("select distinct grpname from vocation_rpt_his where id="
								+ vocationid);
				for (int i = 0; i < his.size(); i++) {
					tpd.add(((Hashtable) his.elementAt(i)).get("GRPNAME")
							.toString());
				}
			}

			Vector v = conn
					.executeQueryVector3("select a.* from vocation_rpt a where a.id="
							+ vocationid);
			
			Iterator iter = v.iterator();
			
			// Sequence keys for new groups continue from the current key in rpt_reginfo. Each new
			// group advances old_key once with nextKey, so two new groups get two successive keys.
			SequenceKeyUtils instance = new SequenceKeyUtils(conn,
					"rpt_reginfo", "rptid", "groupid", "sequencekey");
			String old_key = instance.currSequenceKey(0);
			
			while (iter.hasNext()) {
				Hashtable h = (Hashtable) iter.next();
				String groupName = h.get("GRPNAME").toString();
				
				// 编辑模式下，要清除原来已经有的
				if (isEdit && tpd.contains(groupName)) {
					// An existing group keeps its tables and report id, and nothing is queued for
					// it.
					tpd.remove(groupName);
					continue;
				}
				// A new report id comes from the rpt_reginfo counter, and its drop statements are
				// queued before its create statements.
				long uid = new UIDGenerator().getNewID(conn, "rpt_reginfo");
				int rptid = new Long(uid).intValue();
				old_key = instance.nextKey(old_key);

				RptInfo ri = new RptInfo(rptid, groupName, old_key);
				allSql.addAll(ri.getDropSQL());
				allSql.addAll(ri.getTableSQL());
			}

			// 编辑模式下，要删除已经被删除的
			if (isEdit && tpd != null && tpd.size() > 0) {
				// Groups that disappeared from vocation_rpt are dropped by name.
				for (int i = 0; i < tpd.size(); i++) {
					allSql
							.addAll(new RptInfo((String) tpd.elementAt(i))
									.getDropSQL());
				}
			}
			// 增加VocationHisRpt记录信息。
			allSql.add("delete from vocation_rpt_his where id = " + vocationid);
			// The history copy written here is what delEntity and addVocationNavigation later read
			// to list the vocation's groups.
			allSql
					.add("insert into vocation_rpt_his select * from vocation_rpt e where e.id="
							+ vocationid);
			
			// 增加VocationHisRpt记录信息。
			String version = conn.executeQueryString("select version from vocation_info where id="+ vocationid);	 
			// As with entities, the versioned copy for the current version is replaced rather than
			// added to.
			allSql.add("delete from vocation_rpt_his_ver where id="+ vocationid+" and version='" + escapeLiteral(version) + "'");
			allSql.add(" insert into vocation_rpt_his_ver select e.*,'"
					   +escapeLiteral(version)+"' from vocation_rpt e where e.id="+ vocationid);
			
			// The statements are only returned here; addEntity runs them in its first batch.
			return allSql;
		} catch (Exception e) {
			throw e;
		}

	}
	

	/**
	 * Removes a vocation. The navigation batch runs first and on its own while entityList still
	 * lists the vocation's entities, because delVocationNavigation finds menu links through that
	 * cache; the cache entry is cleared further down.
	 */
	public void delEntity(DBManager conn, int vocationId) throws Exception {
		List<String> navSql = new ArrayList<String>();
		navSql.addAll(delVocationNavigation(conn, vocationId));
		conn.executeBatch(navSql);

		List<String> allSql = new ArrayList<String>();

		Vector v = conn.executeQueryVector3(""
				+ "select a.*,b.etype from vocation_entity a, entity_info b"
				+ " where a.id=" + vocationId + " and b.entityid=a.entityid ");

		for (int i = 0; i < v.size(); i++) {
			Hashtable htb = (Hashtable) v.get(i);
			String entityId = htb.get("ENTITYID").toString();
			entityMap.remove(entityId);

			EntityInfo ei = new EntityInfo(Integer.parseInt(entityId), Integer
					.parseInt(htb.get("ETYPE").toString()));
			// Each entity's tables and filter rows are dropped, and its entity_info and
			// entity_table rows are deleted.
			allSql.addAll(ei.getDropSQL(conn));
			allSql.add(ei.getFilterDelSQL());
			
			allSql.add("delete from entity_info where entityid=" + entityId);
			allSql.add("delete from entity_table where entityid=" + entityId);
		}

		// 删除对应的自定义分析的实体
		Vector vRts = conn
				.executeQueryVector3("select distinct grpname from vocation_rpt_his where id="
						+ vocationId);
		// Report groups come from vocation_rpt_his, the copy written by addRptGroup, not from
		// vocation_rpt.
		for (int i = 0; i < vRts.size(); i++) {
			String grpname = ((Hashtable) vRts.elementAt(i)).get("GRPNAME")
					.toString();
			allSql.addAll(new RptInfo(grpname).getDropSQL());
		}
		// The cache entries are removed before the batch runs, so they are gone even when the
		// batch then throws.
		entityList.remove(String.valueOf(vocationId));

		linkList.remove(String.valueOf(vocationId));
		// 将对应的实体读取条件放在delete后面
		allSql.addAll(EntityComponent.getDelAllSQL(vocationId));

		allSql.add("delete from vocation_entity_his where id = " + vocationId);
		allSql.add("delete from vocation_links_custom where id = "
				+ vocationId);
		allSql.add("delete from vocation_links_custom_his where id = "
				+ vocationId);

		conn.executeBatch(allSql);

	}

	/**
	 * Fills entityMap and entityList for every vocation in vocation_info, using the same query and
	 * mapping as addEntity but without writing to the database; linkList is not filled here. An
	 * exception ends the loading without being reported, and vocations loaded before it stay
	 * cached.
	 */
	public void initEntity(DBManager conn) {

		try {
			Vector voc = conn
					.executeQueryVector3("select distinct id from vocation_info");
			for (int j = 0; j < voc.size(); j++) {
				String vocationId = ((Hashtable) voc.elementAt(j)).get("ID")
						.toString();
				Vector v = conn
						.executeQueryVector3(""
								+ "select a.*,b.etype,b.name,b.displayname from vocation_entity a, entity_info b"
								+ " where a.id=" + vocationId + " and b.entityid=a.entityid "+" order by b.name");
				List<Properties> properList = new ArrayList<Properties>();

				for (int i = 0; i < v.size(); i++) {
					Hashtable htb = (Hashtable) v.get(i);
					String entityId = htb.get("ENTITYID").toString();

					EntityComponent ec = new EntityComponent(Integer
							.parseInt(entityId), Integer.parseInt(htb.get(
							"ETYPE").toString()));

					ec.setListURL(htb.get("LISTPAGE").toString());
					ec.setRelateURL(htb.get("RELATEPAGE").toString());
					ec.setRightIcon(htb.get("POSITION_ICON").toString());
					ec.setOpenIcon(htb.get("OPEN_ICON").toString());
					ec.setCfgEntityIcon(htb.get("CFG_ENTITY_ICON").toString());

					ec.setName(htb.get("NAME").toString());
					entityMap.put(entityId, ec);

					Properties p = new Properties();
					p.setProperty("id", htb.get("ENTITYID").toString());
					p.setProperty("name", htb.get("NAME").toString());
					p.setProperty("displayname", htb.get("DISPLAYNAME")
							.toString());

					properList.add(p);
				}

				// A vocation without entities still gets an empty list, so getPropList returns an
				// empty list for it rather than null.
				entityList.put(vocationId, properList);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for an id that is not cached.
	 */
	public EntityComponent getEntity(String id) {
		return entityMap.get(id);
	}

	/**
	 * Returns null when the vocation was never loaded or has been deleted.
	 */
	public List<Properties> getPropList(String vocationId) {
		return entityList.get(vocationId);
	}

	/**
	 * Builds the insert statements for one vocation's menu: a root node, then up to three group
	 * nodes (entity views, reports, custom links), each with its leaves, plus any custom icons.
	 * Nothing runs here; statements are queued, and ids are taken from UIDGenerator as the
	 * statements are built.
	 */
	private List<String> addVocationNavigation(DBManager conn, int vocationId)
			throws Exception {
		List<String> allSql = new ArrayList<String>();
		int newID = 0;
		// Breaking out of this block returns the empty list; that happens when the vocation has
		// nothing to show.
		slowAll_operation: {
			UIDGenerator uidgen = new UIDGenerator();

			int _Icon_ = defNaviIcon;
			String _Icon_url_ = null;
			String voc_name = null;

			// 提供图标对应的vocation存在与否
			Vector v1 = conn.executeQueryVector3("select a.id, a.code, a.name, nvl(b.navipic,'') navipic "
							+ " from vocation_info a left join vocation_navi b on b.id=a.id where a.id="
							+ vocationId);
		
			for (int i = 0; i < v1.size(); i++) {
				Hashtable h1 = (Hashtable) v1.get(i);
				// A custom navigation picture gets a new icon id, while an empty picture or the
				// default file name keeps icon id 1. With several rows, the last row wins for both
				// the icon and the name.
				if (h1.get("NAVIPIC") != null
						&& h1.get("NAVIPIC").toString().length() > 0
						&& !defNaviIconUrl.equalsIgnoreCase(h1.get("NAVIPIC")
								.toString())) {
					_Icon_ = (int) uidgen.getNewID(conn, "navIconId");
					_Icon_url_ = h1.get("NAVIPIC").toString();
				}
				voc_name = h1.get("NAME").toString();
			}

			// 若需要自定义图标则添加图标
			if (_Icon_ != defNaviIcon) {
				allSql.add("insert into navigation_icon(id, isSelfdefining, url) values("
								+ _Icon_ + ",1,'" + escapeLiteral(_Icon_url_) + "')");
			}

			// 检查下属功能存在与否
			List propList = this.getPropList(String.valueOf(vocationId));
			// The +1 counts the view group node itself, so four entities give 5, and an empty or
			// missing list gives 0; only zero versus nonzero matters below.
			int propCount = (propList == null || propList.size() <= 0) ? 0
					: (propList.size() + 1);
			int rptCount = 0;
			 StringBuffer rptGroupIds = new StringBuffer();
			// The seed '-1' keeps the IN list used later non-empty when no group is recorded.
			rptGroupIds.append("'-1'");

			// 根据rpt_reginfo中定义的组下的项数来显示次级菜单
			Vector v2 = conn
					.executeQueryVector3("select distinct grpname from vocation_rpt_his where id="
							+ vocationId);
			Iterator iter = v2.iterator();
			while (iter.hasNext()) {
				Hashtable h = (Hashtable) iter.next();
				rptGroupIds.append(",'").append(escapeLiteral(h.get("GRPNAME").toString()))
						.append("'");
				// Counts the report items under group rows with the recorded name; these counts
				// only decide whether the report branch is built.
				rptCount += conn
						.executeQueryInt("select count(*) from rpt_reginfo where isgroup = 0 and groupid in "
								+ "(select rptid from rpt_reginfo where isgroup = 1 and typeid=1 and name = '"
								+ escapeLiteral(h.get("GRPNAME").toString()) + "')");
			}
			if (rptCount > 0) // 分析：代表根菜单
			{
				rptCount = rptCount + 1;
			}

			Vector customLinks = null;
			int linkCount = 0;
			customLinks = linkList.get(String.valueOf(vocationId));
			if (customLinks != null) {
				linkCount = customLinks.size();
			}
			
			// 若具备下属功能则添加图标.
			if (propCount == 0 && rptCount == 0 && linkCount == 0) {
				// With no entities, reports or custom links, no root is created and no sequence
				// key is shifted.
				break slowAll_operation;
			}

			// The query lists root keys of business type 1 from highest down; when none is found,
			// the vocation starts at 0001.
			String existedId = conn.executeQueryString("select sequencekey from navigation_product where businesstype=1 order by sequencekey desc");
			if (existedId == null || "".equals(existedId)) {
				existedId = "0001";
			}
			// 更新工作级MODULE，以给新增模块腾出空间
			allSql.addAll(uptSeq(conn, existedId, createSEQ(Long.parseLong(existedId) + 1)));

			// 添加Vocation总图标
			int rootId = 0;
			slowdown_operation: {
				// The root takes the key just vacated by uptSeq. With 0003 found, the existing
				// keys 0003 and 00030001 are renamed 0004 and 00040001, and this root is inserted
				// as 0003 with parent 0 and business type 1.
				newID = (int) uidgen.getNewID(conn, "navProductId");
				allSql.add(addNaviSQL(newID, existedId, voc_name, 1, -1, 0,_Icon_, -1));
				rootId = newID;

				newID = -1;
			}

			// 添加组件
			slowdown2_operation: {
				if (propCount > 0) {
					int parentId = rootId;

					newID = (int) uidgen.getNewID(conn, "navProductId");
					// Group nodes use business type 2 and the key suffixes 0001, 0002 and 0003 for
					// views, reports and other links.
					allSql.add(addNaviSQL(newID, (existedId + "0001"), "视图", 2, -1, parentId, -1, -1));
					parentId = newID;

					for (int i = 0; i < propList.size(); i++) {
						Properties props = (Properties) propList.get(i);

						// Every id in the cached list is expected to be in entityMap, since both
						// are filled in the same loop.
						EntityComponent ec = getEntity(props.get("id")
								.toString());
						String _RightIcon_ = ec.getRightIcon();

						int _rightIcon_ = defRightIcon;
						if (_RightIcon_ != null && _RightIcon_.length() > 0
								&& !defRightIconUrl.equalsIgnoreCase(_RightIcon_)) {

							_rightIcon_ = (int) uidgen.getNewID(conn,
									"navIconId");
							allSql.add("insert into navigation_icon(id, isSelfdefining, url) values("
											+ _rightIcon_
											+ ",1,'"
											+ escapeLiteral(_RightIcon_) + "')");
						}

						// The link row is written first, and its id becomes the linkid of the leaf
						// node. The leaf key appends the 1-based position, so the second entity
						// under root 0003 gets 000300010002.
						newID = (int) uidgen.getNewID(conn, "navLinkId");
						allSql.add(addNaviLinkSQL(newID, props.get("displayname").toString(), ec.getListURL(), ec.getAccessComponentList(),
										_rightIcon_, props.get("id").toString(), ec.getClassN()));

						allSql.add(addNaviSQL((int) uidgen.getNewID(conn,"navProductId"), existedId + "0001" + createSEQ(i + 1),
										props.get("displayname").toString(), 3, newID,parentId, -1, _rightIcon_));
					}
				} // 视图
			}

			// 分析
			slowdown3_operation: {
				if (rptCount > 0) {
					int parentId = rootId;

					newID = (int) uidgen.getNewID(conn, "navProductId");
					allSql.add(addNaviSQL(newID, (existedId + "0002"), "分析", 2, -1, parentId, -1, -1));
					parentId = newID;

					int i = 0;
					// Report leaves are listed afresh from rpt_reginfo for all recorded group
					// names, using the '-1'-seeded list built above.
					Vector v3 = conn.executeQueryVector3("select * from rpt_reginfo where isgroup = 0 and typeid=1 and groupid in "
									+ "(select rptid from rpt_reginfo where isgroup = 1 and name in ("
									+ rptGroupIds.toString() + "))");
					for (Iterator iter3 = v3.iterator(); iter3.hasNext(); i++) {
						Hashtable h = (Hashtable) iter3.next();

						newID = (int) uidgen.getNewID(conn, "navLinkId");
						// The report url gets a pageLocation parameter and its access list comes
						// from getRptAccess; the link has object id -1 and an empty class name.
						allSql.add(addNaviLinkSQL(newID, h.get("NAME")
								.toString(),
								h.get("URL").toString()
										+ "&amp;pageLocation=rightPage",
								this.getRptAccess(conn, h.get("RPTID")
										.toString()), this.defRptIcon, "-1", ""));

						allSql.add(addNaviSQL((int) uidgen.getNewID(conn,
								"navProductId"), existedId + "0002"
								+ createSEQ(i + 1), h.get("NAME").toString(), 3,
								newID, parentId, -1, -1));
					}
				}

			}

			// 添加其他请求--from vocation_links_custom
			slowdown4_operation: {
				if (linkCount > 0) {
					int parentId = rootId;

					newID = (int) uidgen.getNewID(conn, "navProductId");
					allSql.add(addNaviSQL(newID, (existedId + "0003"),"其他", 2, -1, parentId, -1, -1));
					parentId = newID;

					// Custom links come from the linkList cache that addEntity refreshed before
					// this call.
					for (int i = 0; i < customLinks.size(); i++) {
						VocationCustomLinksVO vcVo = getVocationCustomLinksVO((Hashtable) customLinks
								.get(i));

						String _VocationIcon_ = vcVo.getPositon_icon();

						int _Icon_2 = defRightIcon;
						if (_VocationIcon_ != null
								&& _VocationIcon_.length() > 0
								&& !defRightIconUrl.equalsIgnoreCase(_VocationIcon_)) {
							_Icon_2 = (int) uidgen
									.getNewID(conn, "navIconId");
							allSql
									.add("insert into navigation_icon(id, isSelfdefining, url) values("
											+ _Icon_2
											+ ",1,'"
											+ escapeLiteral(_VocationIcon_) + "')");
						}

						newID = (int) uidgen.getNewID(conn, "navLinkId");
						// access: 		only considered on manage component set, at least one component
						String manageComP = conn.executeQueryString("select componentid from vocation_components where vocationid="+ vocationId + " and isManageCom=1");
						allSql.add(addNaviLinkSQL(newID, vcVo.getName(), vcVo.getUrl(), manageComP, _Icon_2, "-1", ""));

						// 添加项目导航数据, 为修改提供ID
						// 同时更新对应自定义连接的记录
						allSql.add("update vocation_links_custom set navigationLinkID="+ newID + " where id="+ vocationId + " and iid="+ vcVo.getIid());

						// Leaf keys under the other group follow the same pattern, with suffix
						// 0003.
						allSql.add(addNaviSQL((int) uidgen.getNewID(conn,"navProductId"), existedId+ "0003"+ createSEQ(i + 1), vcVo.getName(),3, newID, parentId, -1, _Icon_2));
					}
				}
			}
		}
		return allSql;
	}

	/**
	 * Copies one vocation_links_custom row into a value object; the keys are upper-case column
	 * names, like every row lookup in this class.
	 */
	private VocationCustomLinksVO getVocationCustomLinksVO(Hashtable h) {
		VocationCustomLinksVO vo = new VocationCustomLinksVO();
		vo.setName(h.get("NAME").toString());
		vo.setPositon_icon(h.get("position_icon".toUpperCase()).toString());
		vo.setUrl(h.get("URL").toString());
		vo.setIid(h.get("IID").toString());
		return vo;
	}

	/**
	 * Renames every navigation_product key that starts with src by replacing that prefix with dst
	 * and keeping the rest. Rows are read now, so only keys that exist before the queued inserts
	 * are moved.
	 */
	private List<String> uptSeq(DBManager conn, String src, String dst)
			throws Exception {
		List<String> allSql = new ArrayList<String>();

		Vector v = conn
				.executeQueryVector3("select * from navigation_product where sequencekey like '"
						+ escapeLiteral(src) + "%'");
		for (int i = 0; i < v.size(); i++) {
			Hashtable h = (Hashtable) v.get(i);

			String w = h.get("SEQUENCEKEY").toString();
			allSql.add("update navigation_product set sequencekey='"
					+ escapeLiteral(dst + w.substring(src.length())) + "' where sequencekey='"
					+ escapeLiteral(w) + "'");
		}

		return allSql;
	}

	/**
	 * Left-pads a number with zeros to four digits, so 7 becomes 0007 and 42 becomes 0042; values
	 * of four or more digits are returned unchanged, so 12345 stays 12345.
	 */
	private String createSEQ(long s) {
		String id = String.valueOf(s);
		switch (id.length()) {
		case 1: {
			id = "000" + id;
			break;
		}
		case 2: {
			id = "00" + id;
			break;
		}
		case 3: {
			id = "0" + id;
			break;
		}
		}

		return id;
	}

	/**
	 * Queues the deletion of a vocation's menu: entity links found through the cached entity list,
	 * custom links found through vocation_links_custom_his, the leaf nodes pointing at them, then
	 * their childless ancestors, and finally unused custom icons. Queries run immediately against
	 * the current data, while deletions are only queued.
	 */
	private List<String> delVocationNavigation(DBManager conn, int vocationId)
			throws Exception {
		List<String> allSql = new ArrayList<String>();
		StringBuffer sDeletedLinkId = new StringBuffer();

		// The seed -3 keeps the IN list valid when no link is found.
		sDeletedLinkId.append("-3");

		// 删除组件导航
		List propList = getPropList(String.valueOf(vocationId));
		if (propList != null) {
			for (int i = 0; i < propList.size(); i++) {
				Properties props = (Properties) propList.get(i);
				int j = conn.executeQueryInt("select id from navigation_link where objid="
								+ props.get("id").toString());
				sDeletedLinkId.append(",").append(j);
				allSql.add("delete from navigation_link where objid="
						+ props.get("id").toString());
			}
		}

		// 删除自定义连接导航菜单
		Vector customLinks = conn
				.executeQueryVector3("select navigationLinkID ID from vocation_links_custom_his where id = "
						+ vocationId);
		for (int i = 0; i < customLinks.size(); i++) {
			String tmpId = ((Hashtable) customLinks.get(i)).get("ID")
					.toString();
			int j = conn.executeQueryInt("select id from navigation_link where id="
							+ tmpId);
			// An id found as 0 is not added to the list, but the delete for that link is still
			// queued.
			if (j != 0) {
				sDeletedLinkId.append(",").append(j);
			}
			allSql.add("delete from navigation_link where id=" + tmpId);
		}

		// 删除对应的导航
		allSql
				.add("delete from navigation_product where linkid in ("
						+ sDeletedLinkId.toString() + ")");

		// 级联树结构删除
		Vector v = conn
				.executeQueryVector3("select id from navigation_product where linkid in ("
						+ sDeletedLinkId.toString() + ")");
		// This query runs before the queued leaf delete executes, so it still sees the leaf nodes
		// whose parents are walked next.
		Iterator iter = v.iterator();
		StringBuffer sParentIds = new StringBuffer();
		sParentIds.append("-1");
		while (iter.hasNext()) {
			Hashtable h = (Hashtable) iter.next();
			sParentIds.append(",").append(h.get("ID").toString());
		}
		// Walks up one level per pass. Each pass collects the positive parent ids of the current
		// set and queues a delete of those parents that have no children left when the batch runs.
		// For a leaf, group, root chain, the passes delete the groups, then the roots, and stop
		// when the roots' parent 0 is skipped.
		while (!"-1".equals(sParentIds.toString())) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("-1");
			v = conn
					.executeQueryVector3("select parentid from navigation_product where id in ("
							+ sParentIds.toString() + ")");
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				int tempparentid = Integer.parseInt(h.get("PARENTID")
						.toString());
				if (tempparentid > 0) {
					sBuffer.append(",").append(h.get("PARENTID").toString());
				}
			}
			allSql.add("delete from navigation_product a where a.id in ("
					+ sBuffer.toString()
					+ ") and not exists(select b.id from (select * from navigation_product) b where b.parentid=a.id)");
			sParentIds = new StringBuffer();
			sParentIds.append(sBuffer);
		}

		// 删除对应的菜单图标
		allSql
				.add("delete from navigation_icon a where "
						+ "not exists(select b.id from navigation_user_mywork b where b.iconId=a.id or b.rightIconId=a.id) and "
						+ "not exists(select b.id from navigation_entity b where b.iconId=a.id or b.rightIconId=a.id) and "
						+ "not exists(select b.id from navigation_product b where b.iconId=a.id or b.rightIconId=a.id) and "
						+ "not exists(select b.id from navigation_link b where b.rightIconId=a.id) and "
						+ "a.isselfdefining=1");

		// Self-defined icons are removed only when none of the four navigation tables still points
		// at them; this statement is queued last, so it runs after the link and node deletes.
		return allSql;
	}

	/**
	 * Builds one navigation_link insert. Text values are quoted and escaped, but objId is written
	 * unquoted, so callers pass numeric text such as an entity id or -1. restrictArea is fixed at
	 * -1 and delflag at 0.
	 */
	private String addNaviLinkSQL(int pkid, String name, String url,
			String accessCompIds, int righticon, String objId, String className) {
		StringBuffer s = new StringBuffer();

		s
				.append("insert into navigation_link(id, name, url, cpid, righticonid, objid, classname, restrictArea, delflag) values(");
		s.append(pkid);
		s.append(",'").append(escapeLiteral(name)).append("'");
		s.append(",'").append(escapeLiteral(url)).append("'");
		s.append(",'").append(escapeLiteral(accessCompIds)).append("'");
		s.append(",").append(righticon);
		s.append(",").append(objId);
		s.append(",'").append(escapeLiteral(className)).append("'");
		s.append(",-1,0)");

		return s.toString();
	}

	/**
	 * Builds one navigation_product insert. linkType goes into businesstype (1 root, 2 group, 3
	 * leaf as used above) and linkref into linkid, with -1 for no link. expand and hidden are 0,
	 * the three move and delete flags are 1, and both dynamic flags are 0.
	 */
	private String addNaviSQL(int id, String sequence, String name,
			int linkType, int linkref, int parentId, int iconId,
			int righticoniconId) {
		StringBuffer s = new StringBuffer();
		s
				.append("insert into navigation_product(id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved," +
						"candelete,canmoveoff, dynworkitem, dynsimpleentity) values(");
		s.append(id);
		s.append(",'").append(escapeLiteral(sequence)).append("'");
		s.append(",'").append(escapeLiteral(name)).append("'");
		s.append(",").append(linkType);
		s.append(",0,0,").append(linkref); // link
		s.append(",").append(parentId);
		s.append(",").append(iconId);
		s.append(",").append(righticoniconId);
		s.append(",1,1,1,0,0)");

		return s.toString();
	}

	/**
	 * Doubles single quotes so a value can sit inside an SQL string literal, so it's becomes
	 * it''s; null is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Collects the component ids granted to the roles that rpt_rptaccess links to the report,
	 * joined by commas without spaces, such as 12,15. Returns an empty string when none match.
	 */
	private String getRptAccess(DBManager conn, String rptId) throws Exception {
		StringBuffer id = new StringBuffer();

		Vector v = conn
				.executeQueryVector3("select distinct c.componentid from rpt_rptaccess a, org_role b, org_roleaccess c  where a.rptid="
						+ rptId
						+ " and b.roleid = a.componentid and c.roleid=b.roleid ");
		for (int i = 0; i < v.size(); i++) {
			if (id.length() > 0) {
				id.append(",");
			}
			id.append(((Hashtable) v.elementAt(i)).get("COMPONENTID")
					.toString());
		}

		return id.toString();
	}

	
}

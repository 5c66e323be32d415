/*
 * Writes, upgrades, lists and removes component records kept in vocation_info and related tables,
 * building SQL text from value objects and running it through the supplied DBManager. The install
 * and upgrade builders do not run their statements. They append them to the public sqls list and
 * put a management Component into comList. createVocationData then runs the list as one batch,
 * clears it and registers the collected components. The uninstall methods use the same shared
 * list, so any statements still queued are flushed with their own batch. getVocationViewListData
 * also records row and page totals in fields that the two getters return afterwards.
 */
package com.galnevia.process.system.vocation.dao;

import com.galnevia.business.license.VocationLicense;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.tools.dao.VocationToolsDAO;
import com.galnevia.process.system.vocation.inf.impl.Component;
import com.galnevia.process.system.vocation.inf.impl.SystemUtils;
import com.galnevia.process.system.vocation.vo.VocationInfoVO;
import com.galnevia.process.system.vocation.vo.VocationNaviVO;
import com.galnevia.process.system.vocation.vo.VocationVO;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class VocationDAO {
	// 待批量执行的SQL语句
	public List sqls = new ArrayList();
	/**
	 * Management components queued by getManageCompid. createVocationData registers them only
	 * after the SQL batch has run, then empties the list.
	 */
	private List comList = new ArrayList();
	private ILogger log = LoggerManager.getInstance().create(VocationDAO.class.getName());

	/**
	 * 总页数
	 * 
	 */
	private int pageTotal;

	/**
	 * 返回总页数
	 * 
	 * @return 总页数
	 */
	public int getPageTotal() {
		// Holds the value from the last getVocationViewListData call. It is 0 if no listing has
		// run yet.
		return this.pageTotal;
	}

	/**
	 * 数据总记录数
	 */
	private int rowTotla;

	/**
	 * 返回数据总记录数
	 * 
	 * @return 数据总记录数
	 */
	public int getRowTotal() {
		// Set together with pageTotal by setPageTotal.
		return this.rowTotla;
	}

	/**
	 * 设置总页数
	 * 
	 * @param intRowTotal
	 *            总记录数
	 * @param intPageTotal
	 *            每页数量
	 */
	private static String quote(String value) {
		// A null value becomes the bare SQL literal null, with no quotes. Any other value is
		// wrapped in single quotes with inner quotes doubled, so ab'c becomes 'ab''c'.
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Only doubles quotes, and callers add the surrounding quotes. A null value gives an empty
	 * string.
	 */
	private static String escape(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Stores the row count and rounds the page count up. For example, 25 rows at 10 per page gives
	 * 25 % 10 = 5, so the count is 25 / 10 + 1 = 3. 20 rows gives exactly 2.
	 */
	private void setPageTotal(int intRowTotal, int intPageTotal) {
		this.rowTotla = intRowTotal;
		if (intRowTotal % intPageTotal == 0) {
			this.pageTotal = intRowTotal / intPageTotal;
		} else {
			this.pageTotal = intRowTotal / intPageTotal + 1;
		}

	}

	/**
	 * 建立行业组件数据数据
	 * 
	 * @param manager
	 *            DBManager 数据库管理器
	 * @param vocationVO
	 *            VocationVO 行业组件信息
	 * @return String 行业组件唯一标识
	 * @throws Exception
	 */
	public String createVocationData(DBManager manager, VocationVO vocationVO) throws Exception {
		String result = "";
		try {

			// A value of "0" selects a fresh install. Any other value, including null, takes the
			// upgrade path, which requires an existing row.
			String upgrade = vocationVO.getVocationInfoVO().getUpgrade();

			// 获取当前要安装或者升级的行业组件的版本号
			String oldVersion = this.getOldVocation(vocationVO.getVocationInfoVO(), manager);

			// 设置行业组件的版本号
			vocationVO.getVocationInfoVO().setOldVersion(oldVersion);

			// On install the component code itself becomes the row id, and it is passed on to the
			// insert builder.
			if ("0".equals(upgrade)) {
				// 判断信息是否存在
				if (this.isHaveVocation(vocationVO.getVocationInfoVO(), manager).trim().length() == 0) {

					UIDGenerator idfac = new UIDGenerator();
					result = vocationVO.getVocationInfoVO().getCode();

					// 获取行业组件基本信息SQL
					this.getVocationInfoSQLForAdd(vocationVO.getVocationInfoVO(), result, manager);
				} else {
					throw new Exception("编号为" + vocationVO.getVocationInfoVO().getCode() + "的行业组件已经存在，不能再次安装！");
				}
			} else {
				// 获取行业组件基本信息SQL
				result = this.getVocationInfoSQLForUpdate(vocationVO.getVocationInfoVO(), manager);
			}

			// 快捷导航配置SQL
			VocationNaviVO vocationNaviVO = vocationVO.getVocationNaviVO();

			// 可能没有快捷导航配置
			if (vocationNaviVO != null) {

				// 快捷导航访问url
				String cfgurl = vocationNaviVO.getCfgurl();

				if (cfgurl != null && cfgurl.trim().length() != 0) {
					// Every & in the URL is stored as ; before the quotes are doubled. This update
					// is queued after the insert or update built above, so it runs in the same
					// batch once the vocation_info_rec row exists.
					String configpagesql = "update vocation_info_rec set configpage='" + escape(cfgurl.replaceAll("&", ";")) + "' where id=" + quote(result);
					this.sqls.add(configpagesql);

				}
			}

			// Runs everything queued so far, including any statements other methods left in the
			// shared list, and then empties it.
			manager.executeBatch(this.sqls);
			this.sqls.clear();

			// 添加行业组件管理构件
			if (comList != null && comList.size() != 0) {
				// Runs after the batch, so the vocation_components link inserted in it is already
				// visible. Removing the matching org_functioncomponent rows first keeps the
				// addComponent calls below from adding those components a second time.
				manager.delete("delete from org_functioncomponent a where exists (select b.componentid from vocation_components b where b.vocationid=" + quote(result) + " and b.componentid=a.componentid and b.ismanagecom=1)");
				for (int i = 0; i < comList.size(); i++) {
					Component tempCom = (Component) comList.get(i);
					SystemUtils.addComponent(manager, tempCom, 1);
				}
			}
			
			comList.clear();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then passed on unchanged to the caller.
			throw e;
		}

		return result;
	}

	/**
	 * 判断行业组件是否存在
	 * 
	 * @param vocationInfoVO
	 *            行业信息
	 * @param manager
	 *            DBManager 数据库管理器
	 * @return String 如果结果不为空，行业组件存在
	 */
	public String isHaveVocation(VocationInfoVO vocationInfoVO, DBManager manager) {
		// Returns "" when no row has this code. A failed query throws. Result keys are upper-case
		// column names.
		String result = "";
		try {
			// An empty Hashtable means no row matched the code. Otherwise the id is read from the
			// upper-case ID key.
			Hashtable ht = manager.executeQueryHashtable("select * from vocation_info where code='" + escape(vocationInfoVO.getCode()) + "'");
			if (ht.size() != 0) {
				result = ht.get("id".toUpperCase()).toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * 获取系统中已有行业组件的版本号
	 * 
	 * @param vocationInfoVO
	 *            行业信息
	 * @param manager
	 *            DBManager 数据库管理器
	 * @return String 版本号，行业组件不存在时为空
	 */
	public String getOldVocation(VocationInfoVO vocationInfoVO, DBManager manager) {
		String result = "";
		try {
			// Unlike isHaveVocation, a failed query is only printed. The caller then gets "", the
			// same value as for a missing component.
			Hashtable ht = manager.executeQueryHashtable("select version from vocation_info where code='" + escape(vocationInfoVO.getCode()) + "'");
			if (ht.size() != 0) {
				result = ht.get("version".toUpperCase()).toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取行业组件基本信息对应的修改SQL
	 * 
	 * @param vocationInfoVO
	 * @param manager
	 * @return String 行业组件标识
	 * @throws Exception
	 */
	private String getVocationInfoSQLForUpdate(VocationInfoVO vocationInfoVO, DBManager manager) throws Exception {
		// The update is keyed by the id of the existing row found by code. An empty id means there
		// is nothing to upgrade, and the method throws.
		String result = isHaveVocation(vocationInfoVO, manager);
		if (result.trim().length() != 0) {
			StringBuffer sql = new StringBuffer("");
			sql.append("update vocation_info set ").append("name='").append(escape(vocationInfoVO.getName())).append("',").append("code='").append(escape(vocationInfoVO.getCode())).append("',").append("displayname='").append(escape(vocationInfoVO.getDisplayname())).append("',").append("description='").append(escape(vocationInfoVO.getDescription())).append("'")
					.append(" where id=").append(quote(result));

			log.info("配置行业组件基本信息SQL：" + sql.toString());
			this.sqls.add(sql.toString());

			// Sets the install status back to 0, which getVocationInfoVO shows as installing.
			String updateRecInfo = "update vocation_info_rec set installStat=0 where id=" + quote(result);
			this.sqls.add(updateRecInfo);

			// getManageCompid runs its deletes at once, while the link insert it builds waits in
			// the batch.
			Component manageCompid = getManageCompid(vocationInfoVO, result, manager);
			this.comList.add(manageCompid);
		} else {
			throw new Exception("系统中没有此编号的行业组件，无法升级！");
		}
		return result;
	}

	/**
	 * 获取行业组件基本信息对应的添加SQL
	 * 
	 * @param vocationInfoVO
	 * @param result
	 *            String 行业组件唯一标识
	 * @param manager
	 *            DBManager 数据库管理器
	 * @throws SQLException
	 * @throws Exception
	 */
	private void getVocationInfoSQLForAdd(VocationInfoVO vocationInfoVO, String result, DBManager manager) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer("");
		// Inserts id, name, code, display name, description and version. Only the id goes through
		// quote, and the other values are placed inside literal quotes after escape.
		sql.append("insert into vocation_info ").append("(id,").append("name,").append("code,").append("displayname,").append("description,").append("version)").append(" values ").append("(").append("").append(quote(result)).append(",").append("'").append(escape(vocationInfoVO.getName())).append("',").append("'").append(escape(vocationInfoVO.getCode()))
				.append("',").append("'").append(escape(vocationInfoVO.getDisplayname())).append("',").append("'").append(escape(vocationInfoVO.getDescription())).append("',").append("'").append(escape(vocationInfoVO.getVersion())).append("')");

		log.info("配置行业组件基本信息SQL：" + sql.toString());
		this.sqls.add(sql.toString());

		// Each new component gets a companion vocation_info_rec row whose install status starts at
		// 0.
		String addRecInfo = "insert into vocation_info_rec (id,installStat) values (" + quote(result) + ",0)";
		this.sqls.add(addRecInfo);

		Component manageCompid = getManageCompid(vocationInfoVO, result, manager);
		this.comList.add(manageCompid);
	}

	// 重建行业组件的管理构件关联，并返回管理构件
	private Component getManageCompid(VocationInfoVO vocationInfoVO, String result, DBManager manager) throws SQLException, Exception {
		// These two deletes run at once instead of being queued. The org_functioncomponent rows
		// are removed first because their subquery needs the vocation_components links that the
		// second delete removes.
		manager.delete("delete from org_functioncomponent where componentid in (select componentid from vocation_components where vocationid=" + quote(result) + " and ismanagecom=1)");
		manager.delete("delete from vocation_components where vocationid=" + quote(result) + " and ismanagecom=1");

		String tmpid = "-1";
		// A blank or null management component id falls back to the first free id from
		// getVocationComponentID. Either value must parse as an int, or parseInt throws
		// NumberFormatException.
		if (vocationInfoVO.getManagecomponentid() != null && vocationInfoVO.getManagecomponentid().trim().length() != 0) {
			tmpid = vocationInfoVO.getManagecomponentid();
		} else {
			tmpid = getVocationComponentID(manager) + "";
		}

		int componentID = Integer.parseInt(tmpid);

		StringBuffer linksql = new StringBuffer("");
		// Queued in sqls, so the link appears only when createVocationData runs the batch.
		linksql.append("insert into vocation_components (vocationid,componentid,isManageCom) values(").append(quote(result)).append(",").append(componentID).append(",1)");
		this.sqls.add(linksql.toString());

		// The returned Component is not written here. createVocationData passes it to
		// SystemUtils.addComponent after the batch.
		Component com = new Component();
		com.setComponentID(componentID);
		com.setComponentName(vocationInfoVO.getName() + "管理");
		com.setComponentType(1);
		com.setDescription(vocationInfoVO.getName() + "管理");
		com.setParentComponentID(101);
		com.setModifyPerson(1);
		com.setDelFlag(0);
		com.setIfAttach(0);
		com.setIsLock(0);
		com.setSequenceKey("");
		com.setModifyDate(new Date(new java.util.Date().getTime()));
		return com;
	}

	// 查找第一个未被占用的构件ID，找不到时返回-1
	private int getVocationComponentID(DBManager manager) throws SQLException, Exception {
		final int maxID = 999999999;
		final int minID = 90000001;
		int componentid = -1;

		// Tries ids in order from minID up to but not including maxID, sending one count query per
		// candidate. The cost therefore grows with the number of ids in use from minID upward.
		for (int i = minID; i < maxID; i++) {
			String string = "select count(componentid) from org_functioncomponent where componentid = " + i;

			int bb = manager.executeQueryInt(string);

			if (bb == 0) {
				componentid = i;
				break;
			}
		}
		return componentid;
	}

	/**
	 * 获取行业组件列表
	 * 
	 * @param pageIndex
	 *            int 页码
	 * @param numPerPage
	 *            int 每页数量
	 * @param orderField
	 *            String 排序字段
	 * @param orderDirection
	 *            String 排序类型
	 * @param manager
	 *            DBManager 数据库管理器
	 * @return ArrayList 行业组件列表
	 * @throws Exception
	 */
	public ArrayList getVocationViewListData(int pageIndex, int numPerPage, String orderField, String orderDirection, DBManager manager) throws Exception {
		ArrayList result = new ArrayList();

		try {
			// The left join keeps components with no vocation_info_rec row. Their installStat and
			// configpage come back without a value from the join.
			StringBuffer sql = new StringBuffer("select a.*,b.installStat,b.configpage from vocation_info a left join vocation_info_rec b on a.id=b.id");

			StringBuffer countsql = new StringBuffer();
			// The count wraps the base query before the ORDER BY is appended below, so it counts
			// every row regardless of sorting or paging.
			countsql.append("select count(*) as rowTotal from (").append(sql.toString()).append(")");

			// 排序字段与排序类型不合法时按默认顺序排序
			if (orderField == null || orderField.trim().length() == 0 || orderDirection == null || orderDirection.trim().length() == 0
					|| !orderField.trim().matches("[\\w.]+") || !orderDirection.trim().matches("(?i)asc|desc")) {
				sql.append(" order by a.id");
			} else {
				sql.append(" order by " + orderField + " " + orderDirection);
			}

			log.info("获取行业组件列表数据sql：" + sql.toString());

			// Page index and page size are passed to the manager, which builds the page. A null or
			// empty result leaves an empty list.
			Vector vc = manager.executeQueryVector4(sql.toString(), pageIndex, numPerPage);

			if (vc == null || vc.size() == 0) {
				result = new ArrayList();
			} else {
				for (int i = 0; i < vc.size(); i++) {
					Hashtable ht = (Hashtable) vc.get(i);
					VocationInfoVO vocationInfoVO = this.getVocationInfoVO(ht);
					result.add(vocationInfoVO);
				}
			}

			// A numPerPage of zero throws here. The catch below then logs and rethrows it.
			this.setPageTotal(manager.executeQueryInt(countsql.toString()), numPerPage);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("获取行业组件列表出错！", e);
			throw e;
		}

		return result;
	}

	/**
	 * 根据Hashtable获取VocationInfoVO
	 * 
	 * @param ht
	 * @return VocationInfoVO
	 * @throws Exception
	 */
	private VocationInfoVO getVocationInfoVO(Hashtable ht) throws Exception {
		VocationInfoVO result = new VocationInfoVO();

		// Each value is read by its upper-case column name and converted with toString.
		result.setId(ht.get("id".toUpperCase()).toString());
		result.setCode(ht.get("code".toUpperCase()).toString());
		result.setName(ht.get("name".toUpperCase()).toString());
		result.setDisplayname(ht.get("displayname".toUpperCase()).toString());
		result.setDescription(ht.get("description".toUpperCase()).toString());
		result.setVersion(ht.get("version".toUpperCase()).toString());
		String installStat = ht.get("installStat".toUpperCase()).toString();
		String configpage = ht.get("configpage".toUpperCase()).toString();

		result.setInstallStat(installStat);

		// Maps status codes 0 to 3 to display names. Any other value leaves the display name
		// unset, while the raw code is still stored.
		if ("0".equals(installStat)) {
			result.setInstallStatName("正在安装");
		} else if ("1".equals(installStat)) {
			result.setInstallStatName("已安装");
		} else if ("2".equals(installStat)) {
			result.setInstallStatName("安装失败");
		} else if ("3".equals(installStat)) {
			result.setInstallStatName("正在卸载");
		}

		// License details are filled only when GlobalVariable has a license for this code. A
		// negative actual user count is shown as 0.
		VocationLicense license = GlobalVariable.getVocation(result.getCode());

		if (license != null) {
			result.setVersionType("");
			result.setVersionTypeName(license.getType());
			result.setVersionEndDate(license.getExpiresDate());
			result.setVersionUserMaxNum(String.valueOf(license.getMaxUserNum()));
			result.setVersionUserActualNum(String.valueOf(license.getActualUserNum() < 0 ? 0 : license.getActualUserNum()));
		}

		result.setConfigpage(configpage);

		return result;
	}

	// 将行业组件标记为正在卸载，并返回其文件记录
	public List unInstallVocationStart(DBManager manager, String id) throws Exception {
		List result = new ArrayList();

		try {
			// The file records are read before the status changes and are returned to the caller.
			// A null result becomes an empty list.
			result = manager.executeQueryVector3("select * from vocation_file where id = " + quote(id));

			if (result == null) {
				result = new ArrayList();
			}

			// Status 3 is the value getVocationInfoVO shows as uninstalling.
			String updateRecInfo = "update vocation_info_rec set installStat = 3 where id=" + quote(id);
			this.sqls.add(updateRecInfo);

			manager.executeBatch(this.sqls);
			this.sqls.clear();
		} catch (Exception ex) {
			throw ex;
		}
		return result;
	}

	/**
	 * 卸载 选中的行业组件
	 * 
	 * @param manager
	 *            DBManager 数据库管理器
	 * @param id
	 *            String 需要卸载的行业
	 * @throws Exception
	 */
	public void unInstallVocation(DBManager manager, String id) throws Exception {
		try {
			// The first two deletes find their rows through correlated subqueries on
			// vocation_components and vocation_links for this id. The other deletes match each
			// table's id column directly.
			String org_functioncomponent = "delete from org_functioncomponent a where exists (select b.componentid from vocation_components b where b.vocationid=" + quote(id) + " and b.componentid=a.componentid)";

			this.sqls.add(org_functioncomponent);

			String temp_menu_workitem = "delete from temp_menu_workitem a where exists (select b.ENTITYID from vocation_links b where b.vocationid=" + quote(id) + " and a.entityid=b.entityid and a.menuid=b.menuid)";

			this.sqls.add(temp_menu_workitem);

			String vocation_info = "delete from vocation_info where id = " + quote(id);
			String vocation_info_rec = "delete from vocation_info_rec where id = " + quote(id);
			String vocation_version = "delete from vocation_version where id = " + quote(id);
			String vocation_navi = "delete from vocation_navi where id = " + quote(id);
			String vocation_rpt = "delete from vocation_rpt where id = " + quote(id);
			String vocation_entity = "delete from vocation_entity where id = " + quote(id);
			String vocation_file = "delete from vocation_file where id = " + quote(id);
			String vocation_log = "delete from vocation_log where id = " + quote(id);
			String vocation_links_custom = "delete from vocation_links_custom where id = " + quote(id);
			String vocation_links_custom_his = "delete from vocation_links_custom_his where id = " + quote(id);

			this.sqls.add(vocation_info);
			this.sqls.add(vocation_info_rec);
			this.sqls.add(vocation_version);
			this.sqls.add(vocation_navi);
			this.sqls.add(vocation_rpt);
			this.sqls.add(vocation_entity);
			this.sqls.add(vocation_file);
			this.sqls.add(vocation_log);
			this.sqls.add(vocation_links_custom);
			this.sqls.add(vocation_links_custom_his);
			// All deletes, together with anything already queued in the shared list, go to the
			// manager as one batch.
			manager.executeBatch(this.sqls);
			this.sqls.clear();
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * 删除实体关系属性（删除无用的实体关系属性）
	 * 
	 * @param vocationCode
	 *            导入行业组件标识（用来查询行业明细）
	 * @param manager
	 *            数据库连接管理器
	 */
	public void deleteVocationEntityRelProperty(String vocationCode, DBManager manager) {

		// Both IN lists start with -999, so the SQL stays valid even when no ids are appended. For
		// example, entities 5 and 7 give -999,5,7.
		StringBuffer inSql = new StringBuffer("-999");
		// This local list hides the sqls field, so this method batches its own deletes apart from
		// anything queued elsewhere.
		List sqls = new ArrayList();
		StringBuffer inEntiyId = new StringBuffer("-999");

		try {
			Vector vc = manager.executeQueryVector3("select * from vocation_entity where id=" + quote(vocationCode));

			// Entity ids are appended unquoted, as numbers, exactly as returned by the query.
			for (int i = 0; i < vc.size(); i++) {
				Hashtable ht = (Hashtable) vc.get(i);
				String entityid = ht.get("entityid".toUpperCase()).toString();
				inSql.append(",").append(entityid);
			}

			// 获取导入实体关系属性中未使用的属性（属性变为一般属性）
			Vector entiyidFields = manager.executeQueryVector3("select a.entityid,a.name from field_info a left join field_type c on a.entityid=c.entityid and a.name = c.name " + "where a.systype=0 and a.entityid in (" + inSql.toString() + ") and a.name in (select rpropname from entity_rel_entityrelation b "
					+ "where b.relationtype=1 and b.rentityid in (" + inSql.toString() + ") and b.mentityid not in (" + inSql.toString() + ") and a.entityid=b.rentityid and a.name=b.rpropname)");

			if (entiyidFields != null) {
				for (int i = 0; i < entiyidFields.size(); i++) {
					Hashtable ht2 = (Hashtable) entiyidFields.get(i);

					String entityid2 = ht2.get("entityid".toUpperCase()).toString();
					String entiyName = ht2.get("name".toUpperCase()).toString();

					sqls.add("delete from field_info where entityid=" + entityid2 + " and name='" + escape(entiyName) + "'");
				}
			}

			String rentityidSql = "select rentityid from entity_rel_entityrelation where mentityid in (" + inSql.toString() + ") and relationtype=1";

			VocationToolsDAO vkdao = new VocationToolsDAO();
			String predefinedentityids = vkdao.predefinedEntityids;
			// Predefined entity ids are compared as exact strings against the rentityid values
			// below. Any id that matches is kept out of the second IN list.
			String[] predefinedentityId = predefinedentityids.split(",");
			List preIds = new ArrayList();
			for (int i = 0; i < predefinedentityId.length; i++) {
				preIds.add(predefinedentityId[i]);
			}

			Vector rentityIdvc = manager.executeQueryVector3(rentityidSql);

			if (rentityIdvc != null) {
				for (int i = 0; i < rentityIdvc.size(); i++) {
					Hashtable ht3 = (Hashtable) rentityIdvc.get(i);

					String rentityid = ht3.get("rentityid".toUpperCase()).toString();

					// inEntiyId collects the related entities outside the predefined set for
					// relations whose master entity belongs to this component.
					if (!preIds.contains(rentityid)) {
						inEntiyId.append(",").append(rentityid);
					}
				}
			}

			// 获取导入实体关系属性中未使用的属性（属性变为一般属性）
			Vector entiyidFields2 = manager.executeQueryVector3("select a.entityid,a.name from field_info a left join field_type c on a.entityid=c.entityid and a.name = c.name " + "where a.systype=0 and a.entityid in (" + inEntiyId.toString() + ") and a.name in (select rpropname from entity_rel_entityrelation b "
					+ "where b.relationtype=1 and b.mentityid in (" + inSql.toString() + ") and b.rentityid not in (" + inSql.toString() + ") and a.entityid=b.rentityid and a.name=b.rpropname)");

			if (entiyidFields2 != null) {
				for (int i = 0; i < entiyidFields2.size(); i++) {
					Hashtable ht4 = (Hashtable) entiyidFields2.get(i);

					String entityid2 = ht4.get("entityid".toUpperCase()).toString();
					String entiyName2 = ht4.get("name".toUpperCase()).toString();

					sqls.add("delete from field_info where entityid=" + entityid2 + " and name='" + escape(entiyName2) + "'");
				}
			}

			// The two groups of field_info deletes run together in one batch. Any failure here or
			// earlier is logged and not passed on to the caller.
			manager.executeBatch(sqls);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("导出行业组件数据前，剔除无用的关系属性出错！[deleteVocationEntityRelProperty]", e);
		}
	}
}

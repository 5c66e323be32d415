/*
 * Reads and maintains data-dictionary parameters held in CFG_DICTIONARYCONFIG, cfg_DictionaryPara
 * and cfg_projecttypestatus by building SQL text and running it through the DBManager given at
 * construction. getParaList builds the module and entry menu, and the entry ids it yields are the
 * id argument taken by getDicParaList, getConfigpara and updateParaList. String values pass
 * through escapeSql and numeric ids through toNumber before they are spliced into statements. The
 * query methods log failures and return whatever they had gathered. updateParaList collects its
 * statements into one batch and reports success as a boolean, while updateFunctionComponent only
 * builds statements for its caller to run.
 */
package com.galnevia.process.system.paramanager.dao;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.system.paramanager.vo.ParaVO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 数字字典管理的DAO
 */
public class ParaManagerDAO
{

    /**
     * 日志记录器
     */
    private static ILogger log = LoggerManager.getInstance().create(
	    ParaManagerDAO.class.getName());

    /**
     * Connection helper shared by every instance method except updateFunctionComponent, which uses
     * the DBManager passed to it instead.
     */
    private DBManager dbm;

    /**
     * 构造函数
     * 
     * @param dbm :DBManager指针
     */
    public ParaManagerDAO(DBManager dbm)
    {
	this.dbm = dbm;
    }

    /**
     * 将字符串中的单引号转义，用于拼接SQL字符串常量
     */
    private static String escapeSql(String value)
    {
	// Doubles each single quote so the value stays one SQL string literal, e.g. it's becomes
	// it''s. Null stays null, and StringBuffer.append then writes the four letters null into the
	// statement.
	return value == null ? null : value.replace("'", "''");
    }

    /**
     * 将数字标识转换为规范的数字形式，用于拼接SQL数值
     */
    private static String toNumber(String value)
    {
	// Parsing as long rejects anything that is not an integer, and a null value fails on trim.
	// Either exception reaches the caller's catch block before any SQL runs. Example: " 0042 "
	// becomes "42".
	return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * 为数字字典查询参数列表
     */
    public List getParaList()
    {
	// The result holds two parallel lists: module labels first, then each module's entries at the
	// same index.
	List paraList = new ArrayList();// list返回值
	List moduleList = new ArrayList();
	List unLine = new ArrayList();

	StringBuffer sqlbuf = new StringBuffer();// sql语句
	sqlbuf.append("select distinct(MODULENAME) as MODULENAME ");
	// The platform clause is shared with the per-module query below, so both queries see the same
	// row scope.
	sqlbuf.append(" from  CFG_DICTIONARYCONFIG where "
		+ PlatformUtils.getPlatformSQL(7));
	sqlbuf.append(" and showable=1");
	// Each missing optional module removes its module names from the menu; the filters are ANDed,
	// so several can apply together.
	if (!GlobalVariable.hasContractModule())
	{
	    sqlbuf.append(" and MODULENAME not in ('合同管理————属性')");
	}
	if (!GlobalVariable.hasDemandModule())
	{
	    sqlbuf.append(" and MODULENAME not in ('请求管理————维护','请求管理————缺陷')");
	}
	if (!GlobalVariable.hasDemandSheetModule())
	{
	    sqlbuf.append(" and MODULENAME not in ('系统管理————定制流程')");
	}
	sqlbuf.append(" order by  MODULENAME ");

	try
	{
	    Vector vector = dbm.executeQueryVector3(sqlbuf.toString());
	    int cc = 0;
	    // cc counts modules in name order, so label n pairs with unLine entry n.
	    for (Iterator it = vector.iterator(); it.hasNext();)
	    {
		Hashtable linebind = (Hashtable) it.next();

		String line = linebind.get("MODULENAME").toString();
		StringBuffer sBuf = new StringBuffer();// 存储一行数据
		sBuf
			.append("select DISPLAYNAME,ID from CFG_DICTIONARYCONFIG where ");
		sBuf.append(PlatformUtils
			.getPlatformSQL(7));
		sBuf.append(" and showable=1 and MODULENAME='");
		// The module name is spliced straight from the first query's result, without escapeSql.
		sBuf.append(line).append("'");
		Iterator unDirec = dbm.executeQueryVector3(sBuf.toString())
			.iterator();
		String subLine = "";
		while (unDirec.hasNext())
		{
		    Hashtable direcbind = (Hashtable) unDirec.next();
		    // 如果没有定制流程，那么屏蔽掉应用系统配置项
		    if (!GlobalVariable.hasDemandSheetModule()
			    && direcbind.get("DISPLAYNAME").toString()
				    .startsWith("应用系统"))
			continue;
		    // Entries are packed as DISPLAYNAME-ID; pairs, e.g. entries (X,5) and (Y,7) give
		    // "X-5;Y-7;" and the module label "0-A" for the first module A.
		    subLine += direcbind.get("DISPLAYNAME").toString() + "-"
			    + direcbind.get("ID").toString() + ";";
		}

		unLine.add(subLine);
		moduleList.add(cc + "-" + line);
		cc++;
	    }

	} catch (Exception e)
	{
	    // On failure the lists built so far are still returned, so callers may get fewer modules
	    // than exist.
	    log.error("Erroe occur while getRiskItemList:" + "sql String is:"
		    + sqlbuf.toString() + " and Exception info is:"
		    + e.toString());
	}

	paraList.add(moduleList);
	paraList.add(unLine);

	return paraList;
    }

    /**
     * 为数字字典查询参数列表
     */
    public List getDicParaList(String id)
    {
	List dicParaList = new ArrayList();// list返回值

	StringBuffer sqlbuf = new StringBuffer();// sql语句
	// The two correlated subqueries fetch the initial and closing status ids whose
	// cfg_projecttypestatus.typeid equals the row's paraid; a missing status row yields null.
	sqlbuf
		.append("select paraid,paraname,paravalue,description,ISREAD,cfg_DictionaryPara.paratypename as paratypename,")
		.append(
			" (select initstatusid from cfg_projecttypestatus where typeid=cfg_dictionarypara.paraid) initstatusid,")
		.append(
			" (select closestatusid from cfg_projecttypestatus where cfg_projecttypestatus.typeid=cfg_dictionarypara.paraid) closestatusid from cfg_DictionaryPara,CFG_DICTIONARYCONFIG")
		.append(
			" where delflag=0 and cfg_DictionaryPara.paratypename=CFG_DICTIONARYCONFIG.paratypename and CFG_DICTIONARYCONFIG.ID= ")
		.append(toNumber(id));
	sqlbuf.append(" order by paraid");

	try
	{
	    Vector vector = new Vector();
	    vector = dbm.executeQueryVector3(sqlbuf.toString());

	    for (Iterator it = vector.iterator(); it.hasNext();)
	    {
		Hashtable linebind = (Hashtable) it.next();
		ParaVO vo = new ParaVO();
		// Every column is looked up by its upper-case name; a missing ISREAD or a non-numeric
		// value throws and ends the loop through the catch.
		vo.setIsRead(Integer.parseInt(linebind.get("ISREAD".toUpperCase())
			.toString()
			.toString()));
		vo.setParaID(linebind.get("paraid".toUpperCase()).toString());
		String paraTypeName = linebind.get("paratypename".toUpperCase())
			.toString();
		// Only these three dictionary types carry status ids; other types leave descriptionClose
		// untouched.
		if (paraTypeName.equalsIgnoreCase("project_type_dc")
			|| paraTypeName.equalsIgnoreCase("pf_type_dc")
			|| paraTypeName.equalsIgnoreCase("OPTPJ_TYPE_DC"))
		{
		    Object initStatus = linebind.get("initstatusid".toUpperCase());
		    Object closeStatus = linebind.get("closestatusid".toUpperCase());
		    vo.setDescription(initStatus == null ? "" : initStatus
			    .toString());// initstatusid
		    vo.setDescriptionClose(closeStatus == null ? "" : closeStatus
			    .toString());// closestatusid
		}
		vo.setParaValue(linebind.get("paravalue".toUpperCase())
			.toString());
		vo.setParaName(linebind.get("paraname".toUpperCase())
			.toString());
		vo.setDescription(linebind.get("description".toUpperCase())
			.toString());
		// System message titles are filtered by the prefix of their description, which was just
		// read from the description column.
		if (paraTypeName.equalsIgnoreCase("SYSTEM_MSG_TITLE"))
		{
		    if (
		    // 如果没有成本管理模块，屏蔽成本相关的提醒内容
		    (!GlobalVariable.hasCostModule() && vo.getDescription()
			    .startsWith("成本"))
			    // 如果没有合同管理模块，屏蔽合同相关的提醒内容
			    || (!GlobalVariable.hasContractModule() && vo
				    .getDescription().startsWith("合同")))
		    {
			continue;
		    }
		}

		dicParaList.add(vo);
	    }

	} catch (Exception e)
	{
	    // Rows read before an exception are kept in the returned list.
	    log.error("Erroe occur while getRiskItemList:" + "sql String is:"
		    + sqlbuf.toString() + " and Exception info is:"
		    + e.toString());
	}
	return dicParaList;
    }

    /**
     * 为数字字典查询下拉列表
     */
    public List getStatueList(int key)
    {
	List statueList = new ArrayList();// list返回值
	StringBuffer sqlbuf = new StringBuffer();// sql语句
	// key is an int, so it is appended as digits, e.g. key 1 gives "TYPE=  1".
	sqlbuf.append(
		"select PROJECTSTATUSID,STATUSNAME from CFG_PROJECTSTATUS")
		.append(" where delflag=0 and TYPE=  " + key);

	try
	{
	    Vector vector = new Vector();
	    vector = dbm.executeQueryVector3(sqlbuf.toString());
	    for (Iterator it = vector.iterator(); it.hasNext();)
	    {
		Hashtable linebind = (Hashtable) it.next();
		// Each row is {id, name, id, name}; the last two slots repeat the first two.
		String[] line = new String[4];
		line[0] = (linebind.get("PROJECTSTATUSID")).toString();
		line[1] = (linebind.get("STATUSNAME")).toString();
		line[2] = line[0];
		line[3] = line[1];
		statueList.add(line);
	    }
	} catch (Exception e)
	{
	    log.error("Erroe occur while getStatueList:" + "sql String is:"
		    + sqlbuf.toString() + " and Exception info is:"
		    + e.toString());
	}
	return statueList;
    }

    /**
     * 获取参数描述
     */
    public String[] getConfigpara(String id) throws Exception
    {
	String[] dicParaStr = new String[2];// 返回值
	try
	{
	    // The columns come back as one tab-separated row, ISREAD first and PARATYPENAME second,
	    // matching the select order.
	    String dicParaList = dbm
		    .executeQueryRow("select ISREAD,PARATYPENAME  from CFG_DICTIONARYCONFIG where ID="
			    + toNumber(id));
	    // If the row has no tab, slot 0 is filled and the split for slot 1 throws, so slot 1 stays
	    // null; on any earlier failure both stay null.
	    dicParaStr[0] = dicParaList.split("\t")[0];
	    dicParaStr[1] = dicParaList.split("\t")[1];

	} catch (Exception e)
	{
	    log.error("Erroe occur while getConfigpara:"
		    + " and Exception info is:" + e.toString());
	}
	return dicParaStr;
    }

    /**
     * 用于更新参数
     * 
     * @param paraList 参数列表
     */
    public boolean updateParaList(List paraList, String id, UserInfo uf)
    {
	List sqlbatch = new ArrayList();// sql批量语句
	StringBuffer sqlbuf = new StringBuffer();

	UIDGenerator ui = new UIDGenerator();
	try
	{
	    // Every statement below uses the type name of the config row for this id.
	    String paratypename = dbm
		    .executeQueryString("select PARATYPENAME from CFG_DICTIONARYCONFIG where ID="
			    + toNumber(id));
	    for (int i = 0; i < paraList.size(); i++)
	    {
		ParaVO paravo = (ParaVO) paraList.get(i);
		sqlbuf = new StringBuffer();

		// A paraID of -1000 marks a row the user added; any other value is an existing paraid.
		if (paravo.getParaID().equals("-1000"))
		{
		    // 构造日志内容
		    String strLog = paratypename + " 字典名称：" + paravo.getParaName()
			    + " 字典值：" + paravo.getParaValue();

		    // The business log entry is written at once, before the batch runs, so it is recorded
		    // even if the batch later fails.
		    if (paravo.getParaName() != null
			    && !paravo.getParaName().equals(""))
		    {
			// 记录操作日志
			BizLogger.getInstance().info("系统管理", "数据字典", "增加数据字典："
				+ strLog, uf, dbm);
		    }

		    // 增加新的参数
		    long tempid = 0;
		    // An added row with both name and value blank is dropped; note that trim is called on
		    // both, so neither may be null.
		    if (paravo.getParaName().trim().equals("")
			    && paravo.getParaValue().trim().equals(""))
			continue;
		    else
		    {
			// A new id is drawn per inserted row and reused for the matching status row below.
			tempid = ui.getNewID(dbm, "paraid");
			if (paratypename.equalsIgnoreCase("project_type_dc")
				|| paratypename.equalsIgnoreCase("pf_type_dc")
				|| paratypename.equalsIgnoreCase("OPTPJ_TYPE_DC"))
			{
			    sqlbuf
				    .append(
					    "insert into cfg_DictionaryPara(paraid,paraname,paratypename,")
				    .append("paravalue,delflag,description)")
				    .append(" values(").append(tempid).append(
					    ",").append("'").append(
					    escapeSql(paravo.getParaName())).append("'")
				    .append(",").append("'").append(paratypename)
				    .append("'").append(",").append("'")
				    .append(escapeSql(paravo.getParaValue())).append("'")
				    .append(",").append(0)
				    .append(",").append("'").append(
					    escapeSql(paravo.getDescription())).append(
					    "'").append(")");
			} else
			{ // 其他正常
			    sqlbuf
				    .append(
					    "insert into cfg_DictionaryPara(paraid,paraname,paratypename,")
				    .append("paravalue,delflag,description)")
				    .append(" values(").append(tempid).append(
					    ",").append("'").append(
					    escapeSql(paravo.getParaName())).append("'")
				    .append(",").append("'").append(paratypename)
				    .append("'").append(",").append("'")
				    .append(escapeSql(paravo.getParaValue())).append("'")
				    .append(",").append(0)
				    .append(",").append("'").append(
					    escapeSql(paravo.getDescription())).append(
					    "'").append(")");
			}
			sqlbatch.add(sqlbuf.toString());

			// Only project_type_dc and pf_type_dc get a status row on insert; projecttype is 1 for
			// project_type_dc and 0 for pf_type_dc.
			if (paratypename.equalsIgnoreCase("project_type_dc")
				|| paratypename.equalsIgnoreCase("pf_type_dc"))
			{
			    StringBuffer sqlbuf1 = new StringBuffer();
			    sqlbuf1
				    .append(
					    "insert into cfg_projecttypestatus(typeid,initstatusid,closestatusid,projecttype,description)")
				    .append(" values('").append(tempid).append(
					    "',").append("'").append(
					    escapeSql(paravo.getDescription())).append(
					    "',").append("'").append(
					    escapeSql(paravo.getDescriptionClose()))
				    .append("',").append("'").append(
					    paratypename.equalsIgnoreCase(
						    "project_type_dc") ? 1 : 0)
				    .append("','')");

			    sqlbatch.add(sqlbuf1.toString());
			}
		    }
		} else
		{
		    // 构造日志内容
		    String strLog = paratypename + " 字典名称：" + paravo.getParaName()
			    + " 字典值：" + paravo.getParaValue();

		    if (paravo.getParaName() != null
			    && !paravo.getParaName().equals(""))
		    {
			// 记录操作日志
			BizLogger.getInstance().info("系统管理", "数据字典", "修改数据字典："
				+ strLog, uf, dbm);
		    }

		    // Blanking both name and value of an existing row soft-deletes it with delflag=1.
		    if (paravo.getParaName().trim().equals("")
			    && paravo.getParaValue().trim().equals(""))
		    {
			// 参数被删除
			sqlbuf.append("update cfg_DictionaryPara set delflag=")
				.append(1).append(
					" where paraid=").append(
					toNumber(paravo.getParaID()));
			// The status-row delete is added to the batch before the soft-delete update, which is
			// added further down.
			sqlbatch
				.add("delete from cfg_projecttypestatus where typeid="
					+ "'" + toNumber(paravo.getParaID()) + "'");
		    } else
		    {
			if (paratypename.equalsIgnoreCase("project_type_dc")
				|| paratypename.equalsIgnoreCase("pf_type_dc")
				|| paratypename.equalsIgnoreCase("OPTPJ_TYPE_DC"))
			{
			    sqlbuf
				    .append(
					    "update cfg_DictionaryPara set paravalue=")
				    .append("'").append(escapeSql(paravo.getParaValue()))
				    .append("'").append(",paraname=").append(
					    "'").append(escapeSql(paravo.getParaName()))
				    .append("'").append(
					    ",description=").append("'").append(
					    escapeSql(paravo.getDescription())).append("'")
				    .append(" where paraid=").append(
					    toNumber(paravo.getParaID()));
			} else
			{
			    sqlbuf
				    .append(
					    "update cfg_DictionaryPara set paravalue=")
				    .append("'").append(escapeSql(paravo.getParaValue()))
				    .append("'").append(",paraname=").append(
					    "'").append(escapeSql(paravo.getParaName()))
				    .append("'").append(
					    ",description=").append("'").append(
					    escapeSql(paravo.getDescription())).append("'")
				    .append(" where paraid=").append(
					    toNumber(paravo.getParaID()));
			}
		    }

		    sqlbatch.add(sqlbuf.toString());
		    StringBuffer sqlbuf1 = new StringBuffer();

		    // For the three status-bearing types a kept row gets its status row inserted or
		    // updated, using description as initial status and descriptionClose as closing status.
		    if ((paratypename.equalsIgnoreCase("project_type_dc")
			    || paratypename.equalsIgnoreCase("pf_type_dc")
			    || paratypename.equalsIgnoreCase("OPTPJ_TYPE_DC"))
			    && !(paravo.getParaName().trim().equals("")
				    && paravo.getParaValue().trim().equals("")))
		    {
			// This lookup runs immediately rather than in the batch, so it sees the table as it
			// was before any statement of this call.
			Object returnObj = dbm
				.executeQueryString("select typeid from cfg_projecttypestatus where typeid="
					+ "'" + toNumber(paravo.getParaID()) + "'");
			if (returnObj == null || returnObj.equals(""))
			{
			    StringBuffer sqlbuf2 = new StringBuffer();
			    sqlbuf2
				    .append(
					    "insert into cfg_projecttypestatus(typeid,initstatusid,closestatusid,projecttype,description)")
				    .append(" values('").append(toNumber(paravo.getParaID()))
				    .append("',").append("'").append(
					    escapeSql(paravo.getDescription())).append("',")
				    .append("'").append(escapeSql(paravo.getDescriptionClose()))
				    .append("',").append("'").append(
					    paratypename.equalsIgnoreCase(
						    "project_type_dc") ? 1 : 0)
				    .append("','')");

			    sqlbatch.add(sqlbuf2.toString());
			} else
			{
			    sqlbuf1.append(
				    "update cfg_projecttypestatus set initstatusid='")
				    .append(escapeSql(paravo.getDescription())).append("'")
				    .append(",closestatusid='").append(
					    escapeSql(paravo.getDescriptionClose())).append(
					    "'").append(" where typeid='").append(
					    toNumber(paravo.getParaID())).append("'");
			    sqlbatch.add(sqlbuf1.toString());
			}
		    }
		}
	    }

	    // 执行sql
	    dbm.executeBatch(sqlbatch);
	} catch (Exception e)
	{
	    log.error("Erroe occur while updateParaList:" + "sqlBatch String is:"
		    + sqlbatch + " and Exception info is:" + e.toString());
	    // Any exception, including one from toNumber or from the batch, is logged with the batch
	    // text and reported as false.
	    return false;
	}
	return true;
    }

    /** 更新部件列表 */
    public List updateFunctionComponent(DBManager dbm) throws Exception
    {
	List statuList = new ArrayList();
	// Statuses are read in paravalue order; that order decides which component slot each name
	// lands in.
	String sql = "select PARANAME from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 order by paravalue";
	Vector vector = new Vector();
	// This query sits outside the try block, so its failures reach the caller unlogged.
	vector = dbm.executeQueryVector3(sql);     
	for (Iterator it = vector.iterator(); it.hasNext();)
	{
	    Hashtable linebind = (Hashtable) it.next();
	    ParaInfo info = new ParaInfo();
	    info.name = linebind.get("PARANAME".toUpperCase()).toString();
	    statuList.add(info);
	}

	List sqlList = new ArrayList();

	try
	{
	    // 清空所有未定义以及状态项对应的自定义项的部件名称
	    for (int i = 1; i <= 10; i++)
	    {
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("update org_functioncomponent set componentname='");
		String pName = "未定义" + i;
		sqlBuf.append(pName);
		sqlBuf.append("' where componentid=");
		// 30412 - 1 + i equals 30411 + i, the same id the rename loop uses for that slot.
		sqlBuf.append(30412 - 1 + i);
		sqlBuf.append(" or componentid=");
		sqlBuf.append(41810 + i);
		sqlBuf.append(" or componentid=");
		sqlBuf.append(91810 + i);
		sqlBuf.append(" or componentid=");
		sqlBuf.append(101810 + i);
		sqlList.add(sqlBuf.toString());
	    }
	    // 重新更新部件名称
	    for (int i = 0; i < statuList.size(); i++)
	    {
		ParaInfo object = new ParaInfo();
		object = (ParaInfo) statuList.get(i);
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("update org_functioncomponent set componentname='");
		sqlBuf.append(escapeSql(object.name));
		sqlBuf.append("' where componentid=");
		sqlBuf.append(30411 + i + 1);
		sqlBuf.append(" or componentid=");
		sqlBuf.append(41810 + i + 1);
		sqlBuf.append(" or componentid=");
		sqlBuf.append(91810 + i + 1);
		sqlBuf.append(" or componentid=");
		sqlBuf.append(101810 + i + 1);
		sqlList.add(sqlBuf.toString());
	    }
	    // The statements are only returned; the caller must execute them in list order for the
	    // renames to override the resets.
	    return sqlList;
	} catch (Exception e)
	{
	    log.error(e.getMessage());
	    // The rethrown exception carries only the message, not the original cause.
	    throw new Exception(e.getMessage());
	}
    }
}

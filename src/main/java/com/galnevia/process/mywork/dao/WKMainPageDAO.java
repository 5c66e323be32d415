/*
 * Loads and saves a user's "my home page" tabs and builds the chart data shown on them. A tab's
 * settings live in wk_pagedetail under its tagid, and the user's link to it and its position are
 * in wk_mainpage.sequencekey. Its selected monitor items are in wk_pagemonitor and its info-window
 * URLs in wk_pageurl; getMainpage rebuilds a WKMainPageVO from these, starting from the full
 * monitor catalogue that getNewMainpage reads. Every write method collects its SQL statements as
 * strings in a list and sends them to DBManager.executeBatch in one call, and uptMainpage replaces
 * child rows by delete then insert. The monitor methods read the projects linked to a tag in
 * wk_monitorscope and turn their indicators, statuses or earned-value figures into MonitorVO
 * lists.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.mywork.vo.WKMainPageVO;
import com.galnevia.process.mywork.vo.WKMonitoritemVO;
import com.galnevia.process.mywork.vo.WKPageurlVO;
import com.galnevia.process.share.vo.MonitorVO;
import com.galnevia.process.wbs.earnanalysis.dao.EarnAnalysisDAO;
import com.galnevia.process.wbs.project.dao.ProjectCostDAO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WKMainPageDAO
{
    /**
     * Statement text is passed to log.debug before it runs, and most failures are logged at fatal
     * or error level before being rethrown.
     */
    private ILogger log = LoggerManager.getInstance().create(WKMainPageDAO.class.getName());
    /**
     * Connection helper supplied by the caller and used for every query and batch here, including
     * the calls handed on to MainPageDAO, AccessCheckerDAO, ProjectCostDAO, EarnAnalysisDAO and
     * ProjectPerformance; this class never opens or closes it.
     */
    private DBManager dbm;

    /**
     * Apart from the logger the DAO keeps no state of its own, so one instance can serve several
     * calls while the wrapped DBManager stays usable.
     */
    public WKMainPageDAO(DBManager dbm)
    {
        this.dbm = dbm;
    }

    //SQL字符串常量中的单引号转义
    private static String escapeSql(String value)
    {
        // Doubles every single quote so text can sit inside a '...' SQL literal, e.g. O'Neil
        // becomes O''Neil. A null passes through as null, and string concatenation then writes the
        // four letters null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    //数值型ID转换
    private static long toId(String value)
    {
        // Parses the page ID strings that getMonitorPjCost, getMonitorPjSche and getMonitorData
        // put into SQL, so only a parsed number reaches the query text. Surrounding blanks are
        // trimmed, " 42 " gives 42; null raises NullPointerException and non-numeric text raises
        // NumberFormatException before any query runs.
        return Long.parseLong(value.trim());
    }

    /**
     * Returns the tagid of the wk_pagedetail row whose isdefault is 0, or -1 when no such row
     * exists. Pages created by newMainpage are written with isdefault 1, so they never match here.
     */
    private int getDefaultMainpage() throws Exception
    {
        int mainpageid = -1;
        StringBuffer SQL = new StringBuffer();
        SQL.append("select tagid");
        SQL.append(" from wk_pagedetail");
        SQL.append(" where isdefault = 0");
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            // Only the last row survives the loop, so if several rows have isdefault 0 the one the
            // database returns last wins.
            while (RS.next())
            {
                mainpageid = RS.getInt("tagid");
            }
        }
        catch (SQLException se)
        {
            // The exception is printed, logged and rethrown unchanged, so the caller still
            // receives the original SQLException; the finally block closes the result set on both
            // paths.
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            // RS is still null when dbm.read itself throws, so the check keeps the cleanup from
            // hiding that failure behind a NullPointerException.
            if (RS != null)
                RS.close();
        }

        return (mainpageid);
    }

    /**
     * 取得所有"我的首页"
     * @param userid 用户ID
     * @return ArrayList∽<WKMainPageVO>
     * @throws java.lang.Exception
     */
    public ArrayList getAllMainpage(int userid) throws Exception
    {
        // Works in two passes: first it collects the user's tag IDs in sequencekey order, then it
        // builds each page with getMainpage, which runs several queries of its own; the second
        // pass starts only after this result set has been closed.
        ArrayList mainpagelist = new ArrayList();
        ArrayList tmplist = new ArrayList();
        StringBuffer SQL = new StringBuffer();
        SQL.append("select tagid");
        SQL.append(" from wk_mainpage");
        SQL.append(" where userid = " + userid);
        SQL.append(" order by sequencekey");
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            while (RS.next())
            {
                int tagid = RS.getInt("tagid");
                // Boxed because the raw ArrayList holds objects; the second loop unboxes with
                // intValue.
                tmplist.add(new Integer(tagid));
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }
        for (int i = 0; i < tmplist.size(); i++)
        {
            mainpagelist.add(getMainpage(userid, ((Integer) tmplist.get(i)).intValue()));
        }
        // Tag 1 is appended after the user's own pages whatever wk_mainpage holds, so the list has
        // one more entry than the user has rows; a user with tags 12 and 15 gets pages 12, 15, 1
        // in that order.
        mainpagelist.add(getMainpage(userid, 1));
        return (mainpagelist);
    }

    /**
     * 建立新"我的首页"
     * @param userid 用户ID
     * @return WKMainPageVO
     * @throws java.lang.Exception
     */
    public WKMainPageVO getNewMainpage(int userid) throws Exception
    {
        // Builds an empty page holding the whole cfg_monitoritem catalogue, ordered by monitortype
        // then monitoritemname, with no item marked showable. That position order matters later:
        // newMainpage and uptMainpage store each showable item's index in this list as its
        // sequencekey, and getShowMonitorItem flags items in place within it.
        WKMainPageVO vo = new WKMainPageVO();

        StringBuffer SQL = new StringBuffer();
        SQL.append("select monitoritemid, monitoritemname, description, remark, monitortype");
        SQL.append(" from cfg_monitoritem");
        SQL.append(" order by monitortype, monitoritemname");
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            while (RS.next())
            {
                WKMonitoritemVO monitoritemvo = new WKMonitoritemVO();
                monitoritemvo.monitoritemid = RS.getInt("monitoritemid");
                monitoritemvo.monitoritemname = RS.getString("monitoritemname");
                monitoritemvo.description = RS.getString("description");
                monitoritemvo.remark = RS.getString("remark");
                monitoritemvo.monitortype = RS.getString("monitortype");
                // addMonitorItem appends, so the VO's index i matches the i-th row of the ordered
                // query.
                vo.addMonitorItem(monitoritemvo);
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }
        return (vo);
    }

    /**
     * 删除"我的首页"
     * @param userid 用户ID
     * @param mainpageid 首页ID
     * @return true/false
     * @throws java.lang.Exception
     */
    public boolean delMainpage(int userid, int mainpageid) throws Exception
    {
        // Collects four deletes: the user's link row in wk_mainpage and the page's rows in
        // wk_pagedetail, wk_pagemonitor and wk_pageurl. Only the first is restricted to the user;
        // the others match on tagid alone. Returns true whenever the batch does not throw, so
        // failure shows only as the exception.
        List sqls = new ArrayList();

        StringBuffer SQL = new StringBuffer();
        SQL.append("delete from wk_mainpage ");
        SQL.append(" where userid = " + userid);
        SQL.append(" and tagid = " + mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        SQL = new StringBuffer();
        SQL.append("delete from wk_pagedetail ");
        SQL.append(" where tagid = " + mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        SQL = new StringBuffer();
        SQL.append("delete from wk_pagemonitor ");
        SQL.append(" where tagid = " + mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        SQL = new StringBuffer();
        SQL.append("delete from wk_pageurl ");
        SQL.append(" where tagid = " + mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        try
        {
            // The whole list goes to DBManager in one executeBatch call, in the order the
            // statements were added.
            dbm.executeBatch(sqls);
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        return (true);
    }

    /**
     * 取得要显示监控项信息
     * @param userid 用户ID
     * @param tagid 首页ID
     * @param mainpagevo 首页VO
     * @throws java.lang.Exception
     */
    private void getShowMonitorItem(int userid, int tagid, WKMainPageVO mainpagevo) throws Exception
    {
        // Collects the page's chosen monitor item IDs into a HashMap used as a set, then sets
        // showable on the matching items already in mainpagevo. IDs with no catalogue entry are
        // ignored and duplicates collapse; because the map keeps no order, items stay in catalogue
        // order whatever their sequencekey. Flags are only ever set to true, never cleared.
        HashMap monitoritemlist = new HashMap();
        StringBuffer SQL = new StringBuffer();
        SQL.append("select monitoritemid");
        SQL.append(" from wk_pagemonitor");
        SQL.append(" where ");
        SQL.append(" tagid = " + tagid);
        SQL.append(" order by sequencekey");
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            while (RS.next())
            {
                Integer moniid = new Integer(RS.getInt("monitoritemid"));
                monitoritemlist.put(moniid, moniid);
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }
        // Relies on getNewMainpage having filled the catalogue first; on a VO with no items
        // nothing is flagged.
        for (int i = 0; i < mainpagevo.getMonitorNum(); i++)
        {
            WKMonitoritemVO monitoritemvo = mainpagevo.getMonitorItem(i);
            // The key is boxed again so containsKey compares Integer values, the same type stored
            // above.
            if (monitoritemlist.containsKey(new Integer(monitoritemvo.monitoritemid)))
            {
                monitoritemvo.showable = true;
            }
        }
    }

    /**
     * 取得信息窗口URL
     * @param userid 用户ID
     * @param tagid 首页ID
     * @param mainpagevo 首页VO
     * @throws java.lang.Exception
     */
    private void getPageURL(int userid, int tagid, WKMainPageVO mainpagevo) throws Exception
    {
        // Appends each stored URL for the page to mainpagevo in sequencekey order. Nothing is
        // cleared first, so calling it twice on the same VO lists every URL twice.
        StringBuffer SQL = new StringBuffer();
        SQL.append("select urlname, urlinfo");
        SQL.append(" from wk_pageurl");
        SQL.append(" where ");
        SQL.append(" tagid = " + tagid);
        SQL.append(" order by sequencekey");
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            // Each row becomes a new WKPageurlVO with urlname and urlinfo copied as read, nulls
            // included.
            while (RS.next())
            {
                WKPageurlVO pageurlvo = new WKPageurlVO();
                pageurlvo.urlname = RS.getString("urlname");
                pageurlvo.urlinfo = RS.getString("urlinfo");
                mainpagevo.addURLItem(pageurlvo);
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }
    }

    /**
     * 取得指定"我的首页"
     * @param userid 用户ID
     * @param mainpageid 首页ID
     * @throws java.lang.Exception
     * @return WKMainPageVO
     */
    public WKMainPageVO getMainpage(int userid, int mainpageid) throws Exception
    {

        // Starts from the full catalogue because getShowMonitorItem can only flag items that are
        // already in the VO; swapping these two calls would leave every item unflagged.
        WKMainPageVO mainpagevo = getNewMainpage(userid);

        //首页ID
        mainpagevo.mainpageid = mainpageid;
        //监控项
        getShowMonitorItem(userid, mainpageid, mainpagevo);
        //信息窗口URL
        getPageURL(userid, mainpageid, mainpagevo);
        //页面信息
        StringBuffer SQL = new StringBuffer();
        // If no detail row exists the name, layout and flag fields keep whatever defaults
        // WKMainPageVO gives them; if several rows exist the last one read wins.
        SQL.append("select tagname, description, ");
        SQL.append(" infoitem, timesheetinfo, workflowinfo, ");
        SQL.append(" monitorinfo, userdefineinfo, ");
        SQL.append(" layout, layoutitem,summaryInfo,report");
        SQL.append(" from wk_pagedetail");
        SQL.append(" where tagid = " + mainpageid);
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            while (RS.next())
            {
                mainpagevo.name = RS.getString("tagname");
                // A missing description becomes an empty string; the name column gets no such
                // treatment and may stay null.
                mainpagevo.description = RS.getString("description") == null ? "" : RS.getString("description");
                mainpagevo.infoitem = RS.getInt("infoitem");
                mainpagevo.timesheetinfo = RS.getInt("timesheetinfo");
                mainpagevo.workflowinfo = RS.getInt("workflowinfo");
                mainpagevo.monitorinfo = RS.getInt("monitorinfo");
                mainpagevo.userdefineinfo = RS.getInt("userdefineinfo");
                mainpagevo.layout = RS.getInt("layout");
                mainpagevo.layoutitem = RS.getInt("layoutitem");
                mainpagevo.summaryInfo = RS.getInt("summaryInfo");
                mainpagevo.report = RS.getInt("report");
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }

        // The page's report list comes from MainPageDAO, which is given the same DBManager and the
        // page ID as a string.
        MainPageDAO mainDAO = new MainPageDAO();
        mainpagevo.setReportlist(mainDAO.getWKReportList(dbm, String.valueOf(mainpageid)));

        //当前用户的时间表状态
        AccessCheckerDAO checkdao = new AccessCheckerDAO(dbm);
        // filterTimesheetflag looks this map up by the string form of each function ID.
        HashMap funclist = checkdao.getUserFuncList(userid);
        int[] fids = new int[] { 40901, 90901, 100901, 50105, 60401, 80101, 80105 };
        filterTimesheetflag(mainpagevo, funclist, fids);

        return (mainpagevo);
    }

    /**
     * Sets mainpage.timesheetflag to 1 as soon as one listed function has an entry with an access
     * level of 0 or more, and to 0 otherwise. maxlevel restarts at -1 for every ID, so each ID is
     * judged alone, and an entry with level -1 or lower counts as absent. Example: with only
     * "50105" present at level 2, the first three IDs set the flag to 0, the fourth sets it to 1
     * and returns. An empty fids array leaves the flag untouched.
     */
    private void filterTimesheetflag(WKMainPageVO mainpage, HashMap funcs, int[] fids)
    {
        for (int i = 0; i < fids.length; i++)
        {
            int maxlevel = -1;
            // The lookup uses the ID's string form, so it only matches entries stored under string
            // keys.
            Object o = funcs.get(String.valueOf(fids[i]));
            if (o != null)
            {
                FunctionListItem item = (FunctionListItem) o;
                if (item.getAccessLevel() >= maxlevel)
                {
                    maxlevel = item.getAccessLevel();
                }
            }
            if (maxlevel != -1)
            {
                mainpage.timesheetflag = 1;
                return;
            }
            else
            {
                mainpage.timesheetflag = 0;
            }
        }
    }

    /**
     * Returns the user's sequencekey for the page as text, "" when the user has no row for it, and
     * the last value read if there are several.
     */
    private String getCurSeq(int userid, int mainpageid) throws Exception
    {
        String seq = "";
        StringBuffer SQL = new StringBuffer();
        SQL.append("select sequencekey");
        SQL.append(" from wk_mainpage");
        SQL.append(" where userid = " + userid);
        SQL.append(" and tagid = " + mainpageid);
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            while (RS.next())
            {
                seq = RS.getString("sequencekey");
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }
        return (seq);
    }

    /**
     * 按照用户ID、当前序列号、顺序表示取得希望序列号和页面ID
     * 向上移动：选择比当前序列号小的最大值
     * 向下移动：选择比当前序列号大的最小值
     * @param userid 用户ID
     * @param seq 当前序列号
     * @param sign -1表示向上 1表示向下
     * @throws java.lang.Exception
     * @return WKMainPageVO
     */
    private WKMainPageVO getSeq(int userid, String seq, int sign) throws Exception
    {
        // Finds the neighbouring page: for sign -1 the nearest smaller sequencekey, for 1 the
        // nearest larger one. Grouping by tagid gives one key per page, and the sort puts the
        // nearest key first. Example: keys 1, 3 and 7 with seq 7 and sign -1 give rows 3 then 1,
        // so the page at key 3 is chosen. Any other sign leaves the buffer empty.
        WKMainPageVO mainpagevo = new WKMainPageVO();
        StringBuffer SQL = new StringBuffer();
        if (sign == -1)
        {
            // DESC puts the largest key below seq first, which is the page directly above.
            SQL.append("select tagid, max(sequencekey) sequencekey");
            SQL.append(" from wk_mainpage");
            SQL.append(" where userid = " + userid);
            SQL.append(" and sequencekey < " + seq);
            SQL.append(" group by tagid");
            SQL.append(" order by sequencekey DESC");
        }
        else if (sign == 1)
        {
            // Ascending order puts the smallest key above seq first, which is the page directly
            // below.
            SQL.append("select tagid, min(sequencekey) sequencekey");
            SQL.append(" from wk_mainpage");
            SQL.append(" where userid = " + userid);
            SQL.append(" and sequencekey > " + seq);
            SQL.append(" group by tagid");
            SQL.append(" order by sequencekey");
        }
        log.debug(SQL);

        ResultSet RS = null;
        try
        {
            RS = dbm.read(SQL.toString());
            //第一行即为相邻的页面
            if (RS.next())
            {
                // Only the first row is read; if none matches, the VO keeps its constructed
                // defaults, which moveMainpage tests through mainpageid < 0.
                mainpagevo.sequencekey = RS.getString("sequencekey");
                mainpagevo.mainpageid = RS.getInt("tagid");
            }
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        finally
        {
            if (RS != null)
                RS.close();
        }
        return (mainpagevo);
    }

    /**
     * 移动指定"我的首页"
     * @param userid 用户ID
     * @param mainpageid 页面ID
     * @param sign 向上移动：-1 向下移动：1
     * @throws java.lang.Exception
     * @return boolean
     */
    public boolean moveMainpage(int userid, int mainpageid, int sign) throws Exception
    {
        //当前序列号
        String curseq = getCurSeq(userid, mainpageid);

        //希望往上或下移的页面ID和序列号
        WKMainPageVO desmainpagevo = getSeq(userid, curseq, sign);

        //没有可转移的标签
        if (desmainpagevo.mainpageid < 0)
            return true;

        // Swaps the two pages' sequencekeys in one batch: the neighbour takes the current key and
        // the current page takes the neighbour's. Example: page A at '3' and page B at '7', moving
        // B up, getSeq returns A with '3', so A is set to '7' and B to '3'. Both rows also get
        // today's modifydate and the user as modifyperson. The updates match on tagid alone, and
        // the keys are written as quoted strings.
        List sqls = new ArrayList();
        //更新希望页面的序列号
        StringBuffer SQL = new StringBuffer();
        SQL.append("update wk_mainpage set");
        SQL.append(" sequencekey = '" + curseq + "'");
        // The date literal is whatever DateUtil.convertDate returns for today's formatted date,
        // added with no quotes here, so that text must already be valid in SQL.
        SQL.append(
            " , modifydate = " + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
        SQL.append(" , modifyperson = " + userid);
        SQL.append(" where tagid = " + desmainpagevo.mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        //更新当前页面的序列号
        SQL = new StringBuffer();
        SQL.append("update wk_mainpage set");
        // desmainpagevo.sequencekey was read by getSeq just before, so curseq and this value cross
        // over between the two rows.
        SQL.append(" sequencekey = '" + desmainpagevo.sequencekey + "'");
        SQL.append(
            " , modifydate = " + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
        SQL.append(" , modifyperson = " + userid);
        SQL.append(" where tagid = " + mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        try
        {
            // If the batch throws, the exception is logged and rethrown and the method does not
            // return true.
            dbm.executeBatch(sqls);
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        return (true);
    }

    /**
     * Builds one insert for wk_pagemonitor. All three values are numbers, so none is quoted; seq
     * is the item's position in the page VO's monitor list.
     */
    private String newPageMonitorSQL(int moniID, long tagid, int seq)
    {
        StringBuffer SQL = new StringBuffer();
        SQL.append("insert into wk_pagemonitor(");
        SQL.append(" tagid, monitoritemid, sequencekey)");
        SQL.append(" values(");
        SQL.append(tagid);
        SQL.append(" , " + moniID);
        SQL.append(" , " + seq);
        SQL.append(")");
        log.debug(SQL);
        return (SQL.toString());
    }

    /**
     * Builds one insert for wk_pageurl; name and info go through escapeSql and are quoted, while
     * tagid and seq are written as numbers.
     */
    private String newPageURLSQL(String name, String info, long tagid, int seq)
    {
        StringBuffer SQL = new StringBuffer();
        SQL.append("insert into wk_pageurl(");
        SQL.append(" tagid, urlname, urlinfo, sequencekey)");
        SQL.append(" values(");
        SQL.append(tagid);
        SQL.append(" , '" + escapeSql(name) + "'");
        SQL.append(" , '" + escapeSql(info) + "'");
        SQL.append(" , " + seq);
        SQL.append(")");
        log.debug(SQL);
        return (SQL.toString());
    }

    /**
     * 创建新“我的首页”
     * @param userid 用户ID
     * @param mainpage 页面VO
     * @throws java.lang.Exception
     * @return boolean
     */
    public boolean newMainpage(int userid, WKMainPageVO mainpage) throws Exception
    {
        // Writes a new page in one batch: the detail row, one wk_pagemonitor row per showable
        // item, one wk_pageurl row per URL, and last the wk_mainpage row linking the page to the
        // user. A fresh tagid is drawn first and reused by every statement, so all rows refer to
        // the same page. Returns true whenever the batch does not throw.
        List sqls = new ArrayList();
        long tagid = -1;

        try
        {
            // The ID is allocated before any SQL is built; if allocation fails the exception is
            // rethrown and nothing is written.
            tagid = new UIDGenerator().getNewID(dbm, "tagid");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        //插入新页面
        StringBuffer SQL = new StringBuffer();
        SQL.append("insert into wk_pagedetail(");
        SQL.append(" tagid, tagname, description, infoitem,");
        SQL.append(" timesheetinfo, workflowinfo, monitorinfo,");
        SQL.append(" userdefineinfo, layout, layoutitem, isdefault,summaryInfo,report)");
        SQL.append(" values(");
        SQL.append(tagid);
        SQL.append(" , '" + escapeSql(mainpage.name) + "'");
        SQL.append(" , '" + escapeSql(mainpage.description) + "'");
        SQL.append(" , " + mainpage.infoitem);
        SQL.append(" , " + mainpage.timesheetinfo);
        SQL.append(" , " + mainpage.workflowinfo);
        SQL.append(" , " + mainpage.monitorinfo);
        SQL.append(" , " + mainpage.userdefineinfo);
        SQL.append(" , " + mainpage.layout);
        SQL.append(" , " + mainpage.layoutitem);
        // The isdefault column is always written as 1 for pages made here.
        SQL.append(" , 1");

        SQL.append(" , " + mainpage.summaryInfo);

        SQL.append(" , " + mainpage.report);
        SQL.append(")");

        log.debug(SQL);
        sqls.add(SQL.toString());

        //插入监控项
        for (int i = 0; i < mainpage.getMonitorNum(); i++)
        {
            WKMonitoritemVO monitoritemvo = mainpage.getMonitorItem(i);
            if (monitoritemvo.showable)
            {
                sqls.add(newPageMonitorSQL(monitoritemvo.monitoritemid, tagid, i));
            }
        }
        //插入信息窗口URL
        for (int i = 0; i < mainpage.getURLNum(); i++)
        {
            WKPageurlVO pageurlvo = mainpage.getURLItem(i);
            sqls.add(newPageURLSQL(pageurlvo.urlname, pageurlvo.urlinfo, tagid, i));
        }
        //插入"我的首页"表
        SQL = new StringBuffer();
        // INSERT ... SELECT with no where clause: max(sequencekey) is taken over every user's
        // rows, and since an aggregate yields one row, exactly one row is inserted even into an
        // empty table. Example: highest key 9 gives 10; an empty table gives NVL's '0' plus 1,
        // i.e. 1. With no column list, the selected values must follow the table's column order:
        // sequence, user, date, user, tagid.
        SQL.append("insert into wk_mainpage");
        SQL.append(" select NVL(max(sequencekey), '0')+1 ");
        SQL.append(" ," + userid);
        SQL.append(" , " + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
        SQL.append(" ," + userid);
        SQL.append(" , " + tagid);
        SQL.append("  from wk_mainpage");
        log.debug(SQL);

        // Added last, after the rows that make up the page.
        sqls.add(SQL.toString());
        try
        {
            dbm.executeBatch(sqls);
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        return (true);
    }

    /**
     * 更新“我的首页”
     * @param userid 用户ID
     * @param mainpage 页面VO
     * @throws java.lang.Exception
     * @return boolean
     */
    public boolean uptMainpage(int userid, WKMainPageVO mainpage) throws Exception
    {
        // Rewrites the page in one batch: the detail row is updated in place by
        // mainpage.mainpageid, while monitor items and URLs are replaced wholesale by deleting the
        // page's rows and inserting the current ones. wk_mainpage is not touched, so the page
        // keeps its position. Returns true whenever the batch does not throw.
        List sqls = new ArrayList();
        //更新页面信息
        StringBuffer SQL = new StringBuffer();
        SQL.append("update wk_pagedetail set ");
        SQL.append(" tagname = '" + escapeSql(mainpage.name) + "'");
        SQL.append(" , description = '" + escapeSql(mainpage.description) + "'");
        SQL.append(" , infoitem = " + mainpage.infoitem);
        SQL.append(" , timesheetinfo = " + mainpage.timesheetinfo);
        SQL.append(" , workflowinfo = " + mainpage.workflowinfo);
        SQL.append(" , monitorinfo = " + mainpage.monitorinfo);
        SQL.append(" , userdefineinfo = " + mainpage.userdefineinfo);
        SQL.append(" , layout = " + mainpage.layout);
        SQL.append(" , layoutitem = " + mainpage.layoutitem);

        SQL.append(" , summaryInfo = " + mainpage.summaryInfo);

        SQL.append(" , report = " + mainpage.report);
        SQL.append(" where tagid = " + mainpage.mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());

        //更新监控项
        SQL = new StringBuffer();
        // Each delete is queued before its inserts and the list runs in that order; reversing it
        // would remove the rows just written.
        SQL.append("delete from wk_pagemonitor");
        SQL.append(" where tagid = " + mainpage.mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());
        for (int i = 0; i < mainpage.getMonitorNum(); i++)
        {
            WKMonitoritemVO monitoritemvo = mainpage.getMonitorItem(i);
            if (monitoritemvo.showable)
            {
                // As in newMainpage, the item's catalogue index is stored as its sequencekey.
                sqls.add(newPageMonitorSQL(monitoritemvo.monitoritemid, mainpage.mainpageid, i));
            }
        }
        //更新信息窗口URL
        SQL = new StringBuffer();
        SQL.append("delete from wk_pageurl");
        SQL.append(" where tagid = " + mainpage.mainpageid);
        log.debug(SQL);
        sqls.add(SQL.toString());
        for (int i = 0; i < mainpage.getURLNum(); i++)
        {
            WKPageurlVO pageurlvo = mainpage.getURLItem(i);
            sqls.add(newPageURLSQL(pageurlvo.urlname, pageurlvo.urlinfo, mainpage.mainpageid, i));
        }
        try
        {
            dbm.executeBatch(sqls);
        }
        catch (SQLException se)
        {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        return (true);
    }

    /**
     * 取成本绩效指数(EV)
     * @param userid 用户ID
     * @param tagid 页面ID
     * @throws java.lang.Exception
     * @return ArrayList∽<MonitorVO>
     */
    public List getMonitorPjCost(int userid, String tagid) throws Exception
    {
        // For each project linked to the page in wk_monitorscope with typeid 1, returns a
        // MonitorVO named after the project whose value is CV/EV for the fiscal period containing
        // today. Stored figures in rpt_projectev are used when present; otherwise
        // ProjectPerformance computes them on the spot.
        List monitorVOList = new ArrayList();
        String financeYear = null;
        String fiscalperiod = null;
        DateUtil dateUtil = new DateUtil();
        List tempList = new ArrayList();
        Hashtable tempTable = new Hashtable();
        Date toDayDate = null;
        try
        {
            // Formatting today and parsing it back drops the time of day, so a period whose end
            // date is today still matches below. A parse failure is only logged, and toDayDate
            // then stays null.
            toDayDate = DateUtil.convertStringToDate("yyyy-MM-dd", DateUtil.convertDateToString(new Date()));
        }
        catch (ParseException pe)
        {
            log.info("earnAnalysis wrong:" + pe.toString());
        }
        // Fiscal periods are scanned in fiscalyearid order and the first whose start and end dates
        // enclose today is taken, bounds included. If none does, financeYear and fiscalperiod stay
        // null.
        tempList =
            dbm.executeQueryVector3(
                "select fiscalyearid,fiscalnumber,fiscalname,startdate,enddate,fiscalyear from cfg_fiscalyearpara  where delflag=0 order by fiscalyearid");
        for (int i = 0; i < tempList.size(); i++)
        {
            tempTable = (Hashtable) tempList.get(i);
            // Column values are read with upper-case keys, as for every executeQueryVector3 result
            // in this class.
            String endDate = tempTable.get("EndDate".toUpperCase()).toString();
            Date startDateDate = DateUtil.convertStringToDate("yyyy-MM-dd", tempTable.get("StartDate".toUpperCase()).toString());
            Date endDateDate = DateUtil.convertStringToDate("yyyy-MM-dd", endDate);
            if (!toDayDate.before(startDateDate) && !toDayDate.after(endDateDate))
            {
                financeYear = tempTable.get("fiscalyear".toUpperCase()).toString();
                fiscalperiod = tempTable.get("fiscalnumber".toUpperCase()).toString();
                break;
            }
        }

        //项目ID
        int projID = 0;

        List pjids = new ArrayList();
        StringBuffer SQL = new StringBuffer();
        // tagid is parsed through toId first; the selected objectid values are later parsed as
        // project IDs.
        SQL.append("select objectid from wk_monitorscope wk where tagid=" + toId(tagid) + " and typeid=1");
        List tagids = dbm.executeQueryVector3(SQL.toString());
        for (int i = 0; i < tagids.size(); i++)
        {
            tempTable = (Hashtable) tagids.get(i);
            pjids.add(tempTable.get("objectid".toUpperCase()).toString());
        }

        // One MonitorVO is added per linked project, in the order the query returned them, even
        // when no name or value is found.
        for (int i = 0; i < pjids.size(); i++)
        {
            projID = Integer.parseInt((String) pjids.get(i));
            double eV = 0.0;
            double aC = 0.0;
            double bC = 0.0;
            double cV = 0;
            double sV = 0.0;
            double cPI = 0.0;
            double aCWP = 0.0;
            double pV = 0.0;
            // Looks for the stored evtype 0 figures for this project and period; year and period
            // are added to the text unquoted.
            String sql =
                "select cv,ev from rpt_projectev where evtype = 0 and projectid="
                    + projID
                    + " and fiscalyear="
                    + financeYear
                    + " and fiscalnumber="
                    + fiscalperiod;
            List pvevsv = dbm.executeQueryVector3(sql);

            //刚添加的自己计算
            if (pvevsv.size() == 0)
            {
                // With no stored row, ProjectPerformance is set up for the same year and period
                // with BUDGET_BASE and true, and CV and EV are taken from it; Integer.parseInt
                // here needs both period values to have been found.
                ProjectPerformance evmanager = new ProjectPerformance(dbm, projID);
                evmanager.init(
                    Integer.parseInt(financeYear),
                    Integer.parseInt(fiscalperiod),
                    ProjectPerformance.BUDGET_BASE,
                    true);
                cV = evmanager.getCV();
                eV = evmanager.getEV();
            }
            else
            {
                // With several stored rows the last one read wins.
                for (int j = 0; j < pvevsv.size(); j++)
                {
                    tempTable = (Hashtable) pvevsv.get(j);
                    cV = Double.parseDouble(tempTable.get("CV").toString());
                    eV = Double.parseDouble(tempTable.get("EV").toString());
                }
            }
            // The project name comes from the first ProjectCostVO returned for the arguments 2 and
            // 0; if the list is empty the MonitorVO gets no name.
            ProjectCostDAO pdao = new ProjectCostDAO(dbm);
            List list = pdao.getProjectStatisticCost(projID, 2, 0);
            ProjectCostVO vo = null;
            if (!list.isEmpty())
                vo = (ProjectCostVO) list.get(0);
            MonitorVO motivo = new MonitorVO();
            if (vo != null)
                motivo.setNameX(vo.projectName);
            // An EV of zero gives a null value instead of a division by zero; otherwise e.g. CV 50
            // and EV 200 give 0.25, stored as a Float.
            if (eV == 0)
                motivo.setValue(null);
            else
                motivo.setValue(new Float(cV / eV));
            monitorVOList.add(motivo);
        }

        return (monitorVOList);
    }

    /**
     * 取进度绩效指数(SV)
     * @param userid 用户ID
     * @param tagid 页面ID
     * @throws java.lang.Exception
     * @return ArrayList∽<MonitorVO>
     */
    public List getMonitorPjSche(int userid, String tagid) throws Exception
    {
        // Same steps as getMonitorPjCost but with SV and PV: each project on the page gets a
        // MonitorVO valued SV/PV, from stored rpt_projectev figures or, when none exist, from
        // ProjectPerformance. The project name comes from getProjectStatisticCost with 0 and 0
        // instead of 2 and 0.
        List monitorVOList = new ArrayList();
        String financeYear = null;
        String fiscalperiod = null;
        DateUtil dateUtil = new DateUtil();
        List tempList = new ArrayList();
        Hashtable tempTable = new Hashtable();
        Date toDayDate = null;
        try
        {
            toDayDate = DateUtil.convertStringToDate("yyyy-MM-dd", DateUtil.convertDateToString(new Date()));
        }
        catch (ParseException pe)
        {
            log.info("earnAnalysis wrong:" + pe.toString());
        }
        tempList =
            dbm.executeQueryVector3(
                "select fiscalyearid,fiscalnumber,fiscalname,startdate,enddate,fiscalyear from cfg_fiscalyearpara  where delflag=0 order by fiscalyearid");
        for (int i = 0; i < tempList.size(); i++)
        {
            tempTable = (Hashtable) tempList.get(i);
            String endDate = tempTable.get("EndDate".toUpperCase()).toString();
            Date startDateDate = DateUtil.convertStringToDate("yyyy-MM-dd", tempTable.get("StartDate".toUpperCase()).toString());
            Date endDateDate = DateUtil.convertStringToDate("yyyy-MM-dd", endDate);
            if (!toDayDate.before(startDateDate) && !toDayDate.after(endDateDate))
            {
                financeYear = tempTable.get("fiscalyear".toUpperCase()).toString();
                fiscalperiod = tempTable.get("fiscalnumber".toUpperCase()).toString();
                break;
            }
        }
        EarnAnalysisDAO earnDAO = new EarnAnalysisDAO();
        earnDAO.getCurrentFinanceYear(dbm);

        //项目ID
        List pjids = new ArrayList();
        StringBuffer SQL = new StringBuffer();
        SQL.append("select objectid from wk_monitorscope wk where tagid=" + toId(tagid) + " and typeid=1");
        List tagids = dbm.executeQueryVector3(SQL.toString());
        for (int i = 0; i < tagids.size(); i++)
        {
            tempTable = (Hashtable) tagids.get(i);
            pjids.add(tempTable.get("objectid".toUpperCase()).toString());
        }

        for (int i = 0; i < pjids.size(); i++)
        {
            // Parsed as a long here, so an ID beyond the int range does not fail at this step.
            long pjid = Long.parseLong(pjids.get(i).toString());
            List list = null;
            ProjectCostDAO pdao = new ProjectCostDAO(dbm);
            list = pdao.getProjectStatisticCost(pjid, 0, 0);
            ProjectCostVO vo = null;
            if (!list.isEmpty())
                vo = (ProjectCostVO) list.get(0);
            MonitorVO monitorVO = new MonitorVO();
            if (vo != null)
                monitorVO.setNameX(vo.projectName);

            double cV = 0;
            double sV = 0.0;
            double cPI = 0.0;
            double aCWP = 0.0;
            double pV = 0.0;
            String sql =
                "select sv,pv from rpt_projectev where evtype = 0 and projectid="
                    + pjid
                    + " and fiscalyear="
                    + financeYear
                    + " and fiscalnumber="
                    + fiscalperiod;
            // Stored row lookup for the period; if several rows come back the last one read wins.
            List pvevsv = dbm.executeQueryVector3(sql);

            //刚添加的自己计算
            if (pvevsv.size() == 0)
            {
                ProjectPerformance evmanager = new ProjectPerformance(dbm, pjid);
                evmanager.init(
                    Integer.parseInt(financeYear),
                    Integer.parseInt(fiscalperiod),
                    ProjectPerformance.BUDGET_BASE,
                    true);
                sV = evmanager.getSV();
                pV = evmanager.getPV();
            }
            else
            {
                for (int j = 0; j < pvevsv.size(); j++)
                {
                    tempTable = (Hashtable) pvevsv.get(j);
                    sV = Double.parseDouble(tempTable.get("SV").toString());
                    pV = Double.parseDouble(tempTable.get("PV").toString());
                }
            }

            // Example: SV -20 with PV 100 gives -0.2; a PV of zero gives null.
            if (pV == 0)
                monitorVO.setValue(null);
            else
                monitorVO.setValue(new Float(sV / pV));
            monitorVOList.add(monitorVO);
        }
        return (monitorVOList);
    }

    /**
     * Counts the page's projects into categories and returns them through getMonitorVOList.
     * mainpageidx picks the category set: "7" uses workprocess classes and "8" workprocess_stat
     * entries, read as name/value pairs; any other value uses three fixed buckets. For "1" to "5"
     * projects are bucketed by indicator values, for "7" and "8" by matching a status column to
     * the category values, and any other mainpageidx returns the three buckets at zero. ref
     * collects, per category, the matching project IDs joined by "_".
     */
    public List getMonitorData(DBManager manager, String companyid, int type, String mainpageid, String mainpageidx)
        throws Exception
    {
        List monitorVOList = new ArrayList();
        StringBuffer sb = new StringBuffer();
        DictionaryPara dicPara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
        int size = 0;
        List wp = new ArrayList();
        if (mainpageidx.equals("7"))
        {
            sb.append("select classid,classname from workprocess where objectid=1 and delflag=0");
            // Category names and values come straight from the table in the order the query
            // returns them, which becomes the chart order.
            List Vec = dbm.executeQueryVector3(sb.toString());
            for (int i = 0; i < Vec.size(); i++)
            {
                Hashtable table = (Hashtable) Vec.get(i);
                ParaInfo para = new ParaInfo();
                // name is the display label; value is the ID later compared with each project's
                // status.
                para.name = table.get("classname".toUpperCase()).toString();
                para.value = table.get("classid".toUpperCase()).toString();
                wp.add(para);
            }
            if (wp != null)
                size = wp.size();
        }
        else if (mainpageidx.equals("8"))
        {
            sb.append("select statid,statname from workprocess_stat where objectid=1 and delflag=0");
            List Vec = dbm.executeQueryVector3(sb.toString());
            for (int i = 0; i < Vec.size(); i++)
            {
                Hashtable table = (Hashtable) Vec.get(i);
                ParaInfo para = new ParaInfo();
                para.name = table.get("statname".toUpperCase()).toString();
                para.value = table.get("statid".toUpperCase()).toString();
                wp.add(para);
            }
            if (wp != null)
                size = wp.size();
        }
        else
            size = 3;

        // The three arrays are parallel and share one index per category, so name[j], value[j] and
        // ref[j] always describe the same bucket.
        String[] name = new String[size];
        float[] value = new float[size];
        String[] ref = new String[size];
        if (mainpageidx.equals("7") || mainpageidx.equals("8"))
        {
            for (int i = 0; i < size; i++)
            {
                name[i] = ((ParaInfo) wp.get(i)).name;
                value[i] = 0;
                ref[i] = "";
            }
        }
        else
        {
            // Meaning is by index, not by fill order: index 0 collects indicator value 2, index 2
            // collects value 0, and index 1 everything else.
            name[2] = "正常";
            name[1] = "警告";
            name[0] = "危险";

            value[0] = 0;
            value[1] = 0;
            value[2] = 0;

            ref[0] = "";
            ref[1] = "";
            ref[2] = "";
        }

        try
        {

            // sb is replaced before each project query so the catch blocks log that query rather
            // than the category query.
            if (mainpageidx.equals("1")
                || mainpageidx.equals("2")
                || mainpageidx.equals("3")
                || mainpageidx.equals("4")
                || mainpageidx.equals("5"))
            {
                sb = new StringBuffer();
                // Joins the page's projects to pj_indicatorinfo; a project with no indicator row
                // is left out of every bucket.
                sb.append(
                    "select CostIndicator,BenefitIndicator,ScheduleIndicator,RiskIndicator,wk.objectid from wk_monitorscope wk,pj_indicatorinfo pi ");
                sb.append("where wk.tagid=" + toId(mainpageid) + " and wk.typeid=1 and wk.objectid=pi.projectid");

                List monitorlist = dbm.executeQueryVector3(sb.toString());
                for (int i = 0; i < monitorlist.size(); i++)
                {
                    Hashtable table = (Hashtable) monitorlist.get(i);
                    // A null indicator column makes toString throw; the catch blocks below log it
                    // and rethrow it as a plain Exception.
                    int costvalue = Integer.parseInt(table.get("CostIndicator".toUpperCase()).toString());
                    int bvalue = Integer.parseInt(table.get("BenefitIndicator".toUpperCase()).toString());
                    int svalue = Integer.parseInt(table.get("ScheduleIndicator".toUpperCase()).toString());
                    int rvalue = Integer.parseInt(table.get("RiskIndicator".toUpperCase()).toString());

                    if (mainpageidx.equals("1"))
                    {
                        // For "1" all four indicators decide together: all 0 is 正常, any 2 is 危险,
                        // anything else is 警告. Example: cost 1, benefit 0, schedule 2, risk 0 is
                        // not all zero and holds a 2, so value[0] grows by one and the project ID
                        // joins ref[0].
                        if (costvalue == 0 && bvalue == 0 && svalue == 0 && rvalue == 0)
                        {
                            value[2] = value[2] + 1;
                            // ref grows as an underscore-joined ID list: after projects 101 and
                            // 205 it reads 101_205.
                            if (ref[2].equals(""))
                                ref[2] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[2] = ref[2] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else if (costvalue == 2 || bvalue == 2 || svalue == 2 || rvalue == 2)
                        {
                            value[0] = value[0] + 1;
                            if (ref[0].equals(""))
                                ref[0] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[0] = ref[0] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else
                        {
                            value[1] = value[1] + 1;
                            if (ref[1].equals(""))
                                ref[1] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[1] = ref[1] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }
                    else if (mainpageidx.equals("2"))
                    {
                        // "2" to "5" each use one indicator with the same mapping: 0 to index 2, 2
                        // to index 0, any other value to index 1. Here it is the schedule
                        // indicator; "3" uses cost, "4" benefit and "5" risk.
                        if (svalue == 0)
                        {
                            value[2] = value[2] + 1;
                            if (ref[2].equals(""))
                                ref[2] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[2] = ref[2] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else if (svalue == 2)
                        {
                            value[0] = value[0] + 1;
                            if (ref[0].equals(""))
                                ref[0] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[0] = ref[0] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else
                        {
                            value[1] = value[1] + 1;
                            if (ref[1].equals(""))
                                ref[1] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[1] = ref[1] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }
                    else if (mainpageidx.equals("3"))
                    {
                        if (costvalue == 0)
                        {
                            value[2] = value[2] + 1;
                            if (ref[2].equals(""))
                                ref[2] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[2] = ref[2] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else if (costvalue == 2)
                        {
                            value[0] = value[0] + 1;
                            if (ref[0].equals(""))
                                ref[0] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[0] = ref[0] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else
                        {
                            value[1] = value[1] + 1;
                            if (ref[1].equals(""))
                                ref[1] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[1] = ref[1] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }
                    else if (mainpageidx.equals("4"))
                    {
                        if (bvalue == 0)
                        {
                            value[2] = value[2] + 1;
                            if (ref[2].equals(""))
                                ref[2] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[2] = ref[2] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else if (bvalue == 2)
                        {
                            value[0] = value[0] + 1;
                            if (ref[0].equals(""))
                                ref[0] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[0] = ref[0] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else
                        {
                            value[1] = value[1] + 1;
                            if (ref[1].equals(""))
                                ref[1] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[1] = ref[1] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }
                    else if (mainpageidx.equals("5"))
                    {
                        if (rvalue == 0)
                        {
                            value[2] = value[2] + 1;
                            if (ref[2].equals(""))
                                ref[2] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[2] = ref[2] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else if (rvalue == 2)
                        {
                            value[0] = value[0] + 1;
                            if (ref[0].equals(""))
                                ref[0] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[0] = ref[0] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                        else
                        {
                            value[1] = value[1] + 1;
                            if (ref[1].equals(""))
                                ref[1] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[1] = ref[1] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }

                }
            }
            else if (mainpageidx.equals("7"))
            {
                sb = new StringBuffer();
                // Each project's projectstatusid is compared with every workprocess class value; a
                // project is counted in each category whose value matches, and in none if nothing
                // matches.
                sb.append(
                    "select projectstatusid,wk.objectid from wk_monitorscope wk,pj_baseinfo pb where wk.tagid="
                        + toId(mainpageid)
                        + " and wk.typeid=1 and wk.objectid=pb.projectid");
                List monitorlist = dbm.executeQueryVector3(sb.toString());
                for (int i = 0; i < monitorlist.size(); i++)
                {
                    Hashtable table = (Hashtable) monitorlist.get(i);
                    int pvalue = Integer.parseInt(table.get("projectstatusid".toUpperCase()).toString());

                    for (int j = 0; j < wp.size(); j++)
                    {
                        // The category value is parsed to an int on every comparison; non-numeric
                        // text raises NumberFormatException, which the catch below rethrows.
                        if (Integer.parseInt(((ParaInfo) wp.get(j)).value) == pvalue)
                        {
                            // j is the category's position in wp, which is also its index in the
                            // name, value and ref arrays.
                            value[j] = value[j] + 1;
                            if (ref[j].equals(""))
                                ref[j] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[j] = ref[j] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }

                }
            }
            else if (mainpageidx.equals("8"))
            {
                sb = new StringBuffer();
                // Same counting as "7", but against currentstatus and the workprocess_stat
                // entries.
                sb.append(
                    "select currentstatus,wk.objectid from wk_monitorscope wk,pj_baseinfo pb where wk.tagid="
                        + toId(mainpageid)
                        + " and wk.typeid=1 and wk.objectid=pb.projectid");
                List monitorlist = dbm.executeQueryVector3(sb.toString());
                for (int i = 0; i < monitorlist.size(); i++)
                {
                    Hashtable table = (Hashtable) monitorlist.get(i);
                    int pvalue = Integer.parseInt(table.get("currentstatus".toUpperCase()).toString());

                    for (int j = 0; j < wp.size(); j++)
                    {
                        if (Integer.parseInt(((ParaInfo) wp.get(j)).value) == pvalue)
                        {
                            value[j] = value[j] + 1;
                            if (ref[j].equals(""))
                                ref[j] = table.get("objectid".toUpperCase()).toString();
                            else
                                ref[j] = ref[j] + "_" + table.get("objectid".toUpperCase()).toString();
                        }
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // SQLException and any other exception are both logged with the SQL text and rethrown
            // as a new Exception carrying only the message, so callers get neither the original
            // type nor its stack.
            log.error("getMonitorData() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("getMonitorData() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sb);
            throw new Exception(e.getMessage());
        }

        // type is passed through: 0 turns counts into shares, 1 keeps raw counts.
        monitorVOList = getMonitorVOList(name, value, type, ref);

        return (monitorVOList);
    }

    /**
     * 返回结果列表
     * @param name 名称
     * @param value 值
     * @param type 显示方式 0:百分比 1:绝对值
     * @param ref 对象ID
     * @return monitorVOList
     */
    public List getMonitorVOList(String name[], float value[], int type, String ref[])
    {
        // Turns the parallel arrays into MonitorVOs, one per name, in array order. Type 0 divides
        // each count by the total and attaches ref; type 1 keeps the raw count and sets no ref;
        // any other type returns an empty list. value and ref must be at least as long as name.
        List monitorVOList = new ArrayList();
        switch (type)
        {
            //按百分比显示
            case 0 :
                // The total is an int; each += narrows the running float sum back to int, exact
                // for the whole-number counts getMonitorData passes.
                int valTotal = 0;
                for (int i = 0; i < value.length; i++)
                {
                    valTotal += value[i];
                }
                // Example: counts 1, 3 and 0 sum to 4 and give shares 0.25, 0.75 and 0.0; when
                // every count is 0 each share is 0 instead of a division by zero.
                for (int i = 0; i < name.length; i++)
                {
                    MonitorVO monitorVO = new MonitorVO();
                    monitorVO.setNameX(name[i]);
                    monitorVO.setRef(ref[i]);
                    //被除数为0
                    if (valTotal == 0)
                        monitorVO.setValue(new Float(0));
                    else
                        monitorVO.setValue(new Float(value[i] / valTotal));
                    monitorVOList.add(monitorVO);
                }
                break;
                //按绝对值显示
            case 1 :
                for (int i = 0; i < name.length; i++)
                {
                    MonitorVO monitorVO = new MonitorVO();
                    monitorVO.setNameX(name[i]);
                    // Raw counts are boxed as Float without ref, so this mode carries no project
                    // IDs.
                    monitorVO.setValue(new Float(value[i]));
                    monitorVOList.add(monitorVO);
                }
                break;
        }

        return (monitorVOList);
    }

}

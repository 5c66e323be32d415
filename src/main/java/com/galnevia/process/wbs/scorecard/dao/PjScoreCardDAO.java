/*
 * Reads and writes a project's copy of a scorecard: item rows in pj_scorecard and their option
 * lists in pj_scoreitemlist, with every query run through the DBManager the caller passes in.
 * insertItem copies template rows from cfg_scoreitem and cfg_scoreitemlist under one newly drawn
 * scorenumber. getTotalCount and the paged getIteminfo list a project's rows. getGroupInfo and the
 * other getIteminfo read the template and copied trees back. saveSecondTree turns edited value
 * objects into UPDATE statements and runs them as one batch through saveXmlSql. SQL text is built
 * by appending ids and values to strings, and the class keeps no state except the static logger.
 */
package com.galnevia.process.wbs.scorecard.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.scorecard.dao.ScoreCardDAO;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PjScoreCardDAO
{
    /**
     * One logger named after the class is shared by all instances.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            PjScoreCardDAO.class.getName());

    public PjScoreCardDAO()
    {

    }

    /**
     * Uses the same filter as the paged getIteminfo below: undeleted rows of the project whose
     * groupid is an undeleted dictionary parameter of type CMN_SCOREITEM_TYPE. That makes the
     * count the total for paging that list.
     */
    public int getTotalCount(DBManager dbm, int projectId) throws Exception
    {
        StringBuffer strSql = new StringBuffer();
        strSql
                .append(
                        "SELECT count(*) FROM pj_scorecard where delflag=0 and projectid=")
                .append(projectId).append(
                        " and groupid in (").append(
                        "select paraid from cfg_DictionaryPara where delflag=0 and paratypename='CMN_SCOREITEM_TYPE' )");
        return dbm.executeQueryInt(strSql.toString());
    }

    /**
     * Pages the same rows that getTotalCount counts, passing m and n unchanged to
     * executeQueryVector4, which decides what they mean. Each row becomes one PjScoreCardVO. Row
     * maps are keyed by upper-case column names, so every lookup upper-cases its key.
     */
    public List getIteminfo(DBManager dbm, int projectId, int m, int n)
            throws Exception
    {
        List list = new ArrayList();
        StringBuffer strSql = new StringBuffer();

        strSql
                .append(
                        "select scoreitemid,score,modifydate,modifyperson,scorenumber,itemname,totalscore,description from pj_scorecard where delflag=0 and projectid=")
                .append(projectId).append(" and groupid in (").append(
                        "select paraid from cfg_DictionaryPara where delflag=0 and paratypename='CMN_SCOREITEM_TYPE' )");

        try
        {
            Vector interVector = dbm.executeQueryVector4(strSql.toString(), m,
                n);
            Iterator iterator = interVector.iterator();

            while (iterator.hasNext())
            {
                PjScoreCardVO scoreCardVO = new PjScoreCardVO();
                Hashtable interHashtable = (Hashtable) iterator.next();
                // A missing or non-numeric id throws here; the handlers below log it and rethrow
                // it as a plain Exception.
                scoreCardVO.setScoreitemId(Integer.parseInt(interHashtable.get(
                    "scoreitemid".toUpperCase()).toString()));
                scoreCardVO.setScorenumber(Integer.parseInt(interHashtable.get(
                    "scorenumber".toUpperCase()).toString()));
                scoreCardVO.setModifyDate(interHashtable.get(
                    "modifydate".toUpperCase()).toString());
                String temp = interHashtable.get("modifyperson".toUpperCase())
                        .toString();
                // An empty modifyperson leaves both the person id and the name unset. Otherwise
                // each row costs one more query to read the user name from org_userinfo.
                if (temp != null && temp.length() > 0)
                {
                    scoreCardVO.setModifyPerson(Integer.parseInt(temp));
                    scoreCardVO
                            .setModifypersonName(dbm
                                    .executeQueryString("select UserName from org_userinfo where userid="
                                            + temp));
                }

                scoreCardVO.setItemName((String) interHashtable.get("ITEMNAME"));
                String score = interHashtable.get("score".toUpperCase())
                        .toString();
                if (score == null)
                {
                    score = "0";
                }
                // The collect score is the text "score/total". For example, score 8 with
                // TOTALSCORE 10 gives "8/10".
                scoreCardVO.setCollectScore(score + "/"
                        + (String) interHashtable.get("TOTALSCORE"));
                scoreCardVO.setProjectId(projectId);
                scoreCardVO.setCfgDescription((String) interHashtable
                        .get("DESCRIPTION"));
                list.add(scoreCardVO);
            }
        }
        catch (SQLException sqle)
        {
            // Both handlers log the SQL and throw a new Exception that carries only the message,
            // so the caller loses the original type and stack trace.
            log.error("getDeptInfo() [message]:" + sqle.getMessage()
                              + " [String]:" + sqle.toString() + " [sql]:"
                              + strSql.toString());
            throw new Exception(sqle.getMessage());
        }
        catch (Exception e)
        {
            log.error("getDeptInfo() [message]:" + e.getMessage()
                              + " [String]:" + e.toString() + " [sql]:"
                              + strSql.toString());
            throw new Exception(e.getMessage());
        }

        return list;
    }

    /**
     * Removes the item's own row (matched on scoreitemid) and every row whose groupid equals that
     * id, limited to the same project and scorenumber. Rows are deleted outright; delflag is not
     * used. Returns 1 when the batch runs and 0 after logging a failure, and it never throws.
     */
    public int delItem(DBManager dbm, PjScoreCardVO vo)
    {
        StringBuffer strSql = new StringBuffer();
        strSql.append("delete from pj_scorecard where scoreitemid=").append(
            vo.getScoreitemId()).append(" and projectid=").append(
            vo.getProjectId()).append(" and scorenumber=").append(
            vo.getScorenumber());

        StringBuffer strSql1 = new StringBuffer();
        strSql1.append("delete from pj_scorecard where groupid=").append(
            vo.getScoreitemId()).append(" and projectid=").append(
            vo.getProjectId()).append(" and scorenumber=").append(
            vo.getScorenumber());

        // Both deletes go to DBManager in a single executeBatch call, item row first and group
        // rows second.
        ArrayList list = new ArrayList();
        list.add(strSql.toString());
        list.add(strSql1.toString());

        try
        {
            dbm.executeBatch(list);
            return 1;
        }
        catch (SQLException e)
        {
            log.error("[" + e.getMessage() + "][" + strSql.toString() + "]");
        }
        catch (Exception e)
        {
            log.error("[" + e.getMessage() + "][" + strSql.toString() + "]");
        }
        return 0;
    }

    /**
     * Reads the template items for the given scoreitemid through ScoreCardDAO.getIteminfo. For
     * each one it queues an INSERT…SELECT into pj_scorecard and another into pj_scoreitemlist,
     * then runs them all in one batch. Failures are logged and rethrown, so the caller sees an
     * exception.
     */
    public int insertItem(DBManager dbm, PjScoreCardVO pjscorecardvo)
            throws Exception
    {

        // state is never changed, so a normal return is always 0.
        int state = 0;
        StringBuffer strSql = new StringBuffer();

        try
        {
            ScoreCardVO scdvo = new ScoreCardVO();
            scdvo.setScoreItemId(pjscorecardvo.getScoreitemId());
            ScoreCardDAO scdao = new ScoreCardDAO();
            List _vectors = scdao.getIteminfo(dbm, scdvo);
            List list = new ArrayList();
            // 获得scorenumber
            int scorenumber = (int) new UIDGenerator().getNewID(dbm,
                "scorenumber");

            // Every copied row and option list shares the one scorenumber drawn above. Later reads
            // combine that scorenumber with scoreitemid to find this copy's rows.
            for (int i = 0; i < _vectors.size(); i++)
            {
                ScoreCardVO scorecardvo = (ScoreCardVO) _vectors.get(i);

                // 将模板中的节点挷定到项目中
                StringBuffer strSql1 = new StringBuffer();
                // The project id, converted modify date, modify person, delflag 0 and the new
                // scorenumber are written in as literals. The remaining columns come straight from
                // the cfg_scoreitem row.
                strSql1
                        .append(
                                "insert into pj_scorecard(projectid,modifydate,modifyperson,delflag,scorenumber,scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype)")
                        .append(" select ").append(pjscorecardvo.getProjectId())
                        .append(",").append(
                            DateUtil.convertDate(pjscorecardvo.getModifyDate()))
                        .append(",").append(pjscorecardvo.getModifyPerson())
                        .append(",0,").append(scorenumber).append(
                            ",scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype ");
                
                // The ORDER BY only sets insert order; getIteminfo sorts by sequenceKey again when
                // it reads.
                strSql1.append(" from cfg_scoreitem where   scoreitemid=")
                        .append(scorecardvo.getScoreItemId()).append(
                            " order by sequenceKey");

                // 复制模板中的评分选项列表
                String strSql3 = "insert into pj_scoreitemlist(listid,listvalue,listscore,scoreitemid,scorenumber) select listid,listvalue,listscore,scoreitemid,"
                        + scorenumber
                        + " from cfg_scoreitemlist where scoreitemid="
                        + scorecardvo.getScoreItemId();
                // Statements are queued in pairs per template item, the scorecard row before its
                // option list. An empty template therefore gives an empty batch.
                list.add(strSql1.toString());
                list.add(strSql3);
            }
            dbm.executeBatch(list);
        }
        catch (Exception e)
        {
            // fillInStackTrace overwrites e's trace with the current stack, so the log and the
            // rethrown exception both point at this catch block.
            log.error("[" + e.getMessage() + "][" + strSql.toString() + "]", e
                    .fillInStackTrace());
            throw e;
        }

        return state;
    }

    /**
     * @Title: getGroupInfo
     * @Description: 得到树形结构
     * @param dbm
     * @param projectId
     * @return List
     */
    public List getGroupInfo(DBManager dbm, int projectId) throws Exception
    {
        // Builds a flat list in which each CMN_SCOREITEM_TYPE group is followed directly by its
        // matching template items. For example, groups 5 and 7 give [group 5, items of 5…, group
        // 7, items of 7…]. Group entries carry paraId, paraName and description. Item entries
        // carry their group's id as paraId, plus scoreItemId, itemName and description.
        List list = new ArrayList();
        // Holds the most recent per-group query so the handlers can log it. It is still null if
        // the first dictionary query fails.
        String sql = null;
        try
        {
            Vector _vectors = dbm.executeQueryVector3("select paraid,paraname,description "
                    + " from cfg_DictionaryPara where delflag=0 and paratypename='CMN_SCOREITEM_TYPE' order by paraid");
            for (Iterator iter = _vectors.iterator(); iter.hasNext();)
            {
                ScoreCardVO scorecard = new ScoreCardVO();
                Hashtable hvo = (Hashtable) iter.next();
                int scoreItemId = Integer.parseInt(hvo.get("paraid"
                    .toUpperCase()).toString());
                scorecard.setParaId(scoreItemId);
                scorecard.setParaName(hvo.get("paraname".toUpperCase())
                        .toString());
                scorecard.setDescription(hvo.get("description".toUpperCase())
                        .toString());
                list.add(scorecard);

                StringBuffer strSql = new StringBuffer();
                // Selects only undeleted items with sequencekey '1000' in this group whose pjtype
                // contains the project's type. For example, a type of "A" matches a pjtype of
                // "A,B". The inner select must return a single row for the project.
                strSql
                        .append(
                                "select scoreitemid,itemname,description from cfg_scoreitem where  ")
                        .append(
                                " delflag=0 and sequencekey='1000'and groupid=")
                        .append(scoreItemId).append(
                                "and pjtype like (select '%'||type||'%' from pj_baseinfo where projectid="
                                        + projectId + ")");// 根据项目类型显示相关节点
                sql = strSql.toString();
                // Runs one more query per group, so the total is one query plus one per group.
                Vector itemvector = dbm.executeQueryVector3(sql);
                // 循环树形结构的节点
                for (Iterator iterator = itemvector.iterator(); iterator
                        .hasNext();)
                {
                    ScoreCardVO scoreVO = new ScoreCardVO();
                    Hashtable itemHashtable = (Hashtable) iterator.next();
                    scoreVO.setParaId(scoreItemId);
                    scoreVO.setScoreItemId(Integer.parseInt(itemHashtable.get(
                        "scoreitemid".toUpperCase()).toString()));
                    scoreVO.setItemName(itemHashtable.get(
                        "itemname".toUpperCase()).toString());
                    scoreVO.setDescription(itemHashtable.get(
                        "description".toUpperCase()).toString());

                    list.add(scoreVO);
                }
            }
        }
        catch (SQLException sqle)
        {
            log.error("getGroupInfo() [message]:" + sqle.getMessage()
                              + " [String]:" + sqle.toString() + " [sql]:"
                              + sql);
            throw new Exception(sqle.getMessage());
        }
        catch (Exception e)
        {
            log.error("getGroupInfo() [message]:" + e.getMessage()
                              + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return list;
    }

    /**
     * @Title: getIteminfo
     * @Description: 初始化树的整个结构
     * @param dbm
     * @param pjscorecardvo
     * @return List
     */
    public List getIteminfo(DBManager dbm, PjScoreCardVO pjscorecardvo)
            throws Exception
    {
        // Returns the root item (scoreitemid equal to the given id) and every row whose groupid is
        // that id, for the given scorenumber, sorted by sequenceKey. Rows are not filtered by
        // projectid; the scorenumber alone picks the copy. Each value object takes its projectId
        // and scorenumber from the argument.
        List list = new ArrayList();
        StringBuffer strSql = new StringBuffer();
        Vector _vectors = null;
        // 加上按照sequenceKey排序
        strSql
                .append(
                        "select scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,remark,score from pj_scorecard where delflag=0 and (groupid=")
                .append(pjscorecardvo.getScoreitemId()).append(
                        " or scoreitemid=").append(
                        pjscorecardvo.getScoreitemId()).append(
                        ") and scorenumber=" + pjscorecardvo.getScorenumber()
                                + " order by sequenceKey");
        try
        {
            _vectors = dbm.executeQueryVector3(strSql.toString());
            Iterator iterator = _vectors.iterator();
            while (iterator.hasNext())
            {
                PjScoreCardVO scorecardvo = new PjScoreCardVO();
                Hashtable hvo = (Hashtable) iterator.next();
                int scoreitemId = Integer.parseInt(hvo.get(
                    "scoreitemid".toUpperCase()).toString());
                scorecardvo.setScoreitemId(scoreitemId);
                scorecardvo.setProjectId(pjscorecardvo.getProjectId());
                scorecardvo.setScorenumber(pjscorecardvo.getScorenumber());
                scorecardvo.setParentscoreitemid(Integer.parseInt(hvo.get(
                    "parentscoreitemid".toUpperCase()).toString()));
                scorecardvo.setItemName(hvo.get("itemname".toUpperCase())
                        .toString());
                // "sequenceKey".toUpperCase() is SEQUENCEKEY, which matches the upper-case row
                // keys.
                scorecardvo.setSequenceKey(hvo.get("sequenceKey".toUpperCase())
                        .toString());
                scorecardvo.setCfgDescription(hvo.get(
                    "description".toUpperCase()).toString());
                scorecardvo.setGroupId(Integer.parseInt(hvo.get(
                    "GroupId".toUpperCase()).toString()));
                scorecardvo.setRemark((String) hvo.get("REMARK"));
                String scoreStr = (String) hvo.get("SCORE");
                // A null or empty score is read as 0. For example, "" gives 0.0 and "7.5" gives
                // 7.5.
                scorecardvo.setScore(Float.parseFloat(scoreStr == null
                        || scoreStr.length() == 0 ? "0" : scoreStr));
                int inputtype = Integer.parseInt(hvo.get(
                    "Inputtype".toUpperCase()).toString());
                scorecardvo.setInputtype(inputtype);
                // Only items with inputtype 1 get their option map loaded, which costs one more
                // query per such item.
                if (inputtype == 1)
                {
                    setScoreItemList4VO(dbm, scoreitemId, scorecardvo);
                }

                String totalscore = hvo.get("totalscore".toUpperCase())
                        .toString();
                // An empty totalscore or workpercent leaves the value object's default unchanged.
                if (totalscore != null && totalscore.length() > 0)
                {
                    scorecardvo.setTotalscore(Float.parseFloat(totalscore));
                }
                String workPercent = hvo.get("workpercent".toUpperCase())
                        .toString();
                if (workPercent != null && workPercent.length() > 0)
                {
                    scorecardvo.setWorkpercent(Float.parseFloat(workPercent));
                }
                list.add(scorecardvo);
            }
        }
        catch (SQLException sqle)
        {
            log.error("getIteminfo() [message]:" + sqle.getMessage()
                              + " [String]:" + sqle.toString() + " [sql]:"
                              + strSql.toString());
            throw new Exception(sqle.getMessage());
        }
        catch (Exception e)
        {
            log.error("getIteminfo() [message]:" + e.getMessage()
                              + " [String]:" + e.toString() + " [sql]:"
                              + strSql.toString());
            throw new Exception(e.getMessage());
        }
        return list;
    }

    /**
     * Fills the value object's map from this copy's pj_scoreitemlist rows (same scoreitemid and
     * scorenumber), mapping LISTVALUE to LISTSCORE.
     */
    private void setScoreItemList4VO(DBManager dbm, int scoreitemId,
            PjScoreCardVO scorecardvo) throws SQLException, Exception
    {
        Vector vector = dbm
                .executeQueryVector3("select * from pj_scoreitemlist where scoreitemid="
                        + scoreitemId
                        + " and scorenumber="
                        + scorecardvo.getScorenumber()
                        + " order by listscore");
        // LinkedHashMap keeps the listscore order of the query. A repeated LISTVALUE keeps its
        // first position but takes the later score.
        Map map = new LinkedHashMap();
        for (int i = 0; i < vector.size(); i++)
        {
            Hashtable hvo = (Hashtable) vector.get(i);
            map.put((String) hvo.get("LISTVALUE"), (String) hvo
                    .get("LISTSCORE"));
        }
        scorecardvo.setList(map);
    }

    /*
     * 根据页面传进来的pjscorecardvo的id和number取出评分卡信息 param:pjscorecardvo
     * return:List(pjscorecardvo);
     */
    public List getIteminfoList(DBManager dbm, PjScoreCardVO pjscorecardvo)
            throws Exception
    {
        // Reads the rows through getIteminfo, then makes one ScoreCardDAO.getScoreDetail call per
        // row to copy the template's isLever flag onto it. The total is one query plus one per
        // row, and the options loaded by getIteminfo are kept.
        List list = new ArrayList();
        StringBuffer strSql = new StringBuffer();
        try
        {
            List _vectors = getIteminfo(dbm, pjscorecardvo);
            for (int i = 0; i < _vectors.size(); i++)
            {
                PjScoreCardVO scorecardvo = (PjScoreCardVO) _vectors.get(i);
                PjScoreCardVO scorecardvo2 = new PjScoreCardVO();
                scorecardvo2.setProjectId(pjscorecardvo.getProjectId());
                scorecardvo2.setScoreitemId(scorecardvo.getScoreitemId());
                scorecardvo2.setScorenumber(pjscorecardvo.getScorenumber());
                // 取出lever信息
                ScoreCardDAO sdao = new ScoreCardDAO();
                ScoreCardVO svo = sdao.getScoreDetail(dbm, scorecardvo
                        .getScoreitemId());
                scorecardvo.setIsLever(svo.getIsLever());
                scorecardvo.setProjectId(pjscorecardvo.getProjectId());
                list.add(scorecardvo);
            }
        }
        catch (SQLException sqle)
        {
            log.error("getIteminfoList() [message]:" + sqle.getMessage()
                              + " [String]:" + sqle.toString() + " [sql]:"
                              + strSql.toString());
            throw new Exception(sqle.getMessage());
        }
        catch (Exception e)
        {
            log.error("getIteminfoList() [message]:" + e.getMessage()
                              + " [String]:" + e.toString() + " [sql]:"
                              + strSql.toString());
            throw new Exception(e.getMessage());
        }
        return list;
    }

    /**
     * Runs the given SQL strings as a single executeBatch. It returns true when the batch
     * completes, and otherwise logs and rethrows the same exception.
     */
    public boolean saveXmlSql(DBManager dbm, List list) throws Exception
    {
        try
        {
            dbm.executeBatch(list);
        }
        catch (SQLException e)
        {
            log.error("[" + e.getMessage() + "]", e.fillInStackTrace());
            throw e;
        }
        catch (Exception e)
        {
            log.error("[" + e.getMessage() + "]", e.fillInStackTrace());
            throw e;
        }
        return true;
    }

    /*
     * 实现二级表页面的保存，逐项更新得分、备注及修改信息
     */
    public boolean saveSecondTree(DBManager dbm, List list) throws Exception
    {
        // Builds one UPDATE per value object, keyed by scoreitemid, projectid and scorenumber,
        // that sets score, remark, modify date and modify person. All of them go to saveXmlSql as
        // one batch.
        List listsql = new ArrayList();
        for (int i = 0; i < list.size(); i++)
        {
            PjScoreCardVO svo = (PjScoreCardVO) list.get(i);
            // Single quotes are doubled so the remark fits inside the quoted literal; for example,
            // it's becomes it''s. A null remark is stored as an empty string.
            String remark = svo.getRemark() == null ? "" : svo.getRemark()
                    .replace("'", "''");
            StringBuffer strSql1 = new StringBuffer();
            // The converted date is appended without quotes, so it enters the SQL exactly as
            // DateUtil.convertDate returns it.
            strSql1.append("update pj_scorecard set score=").append(
                svo.getScore()).append(",remark=").append("\'").append(
                remark).append("\',modifydate=").append("").append(
                DateUtil.convertDate(svo.getModifyDate()))
                    .append(",modifyperson=").append(svo.getModifyPerson())
                    .append(" where scoreitemid=").append(svo.getScoreitemId())
                    .append(" and projectid=").append(svo.getProjectId()).append(
                        " and scorenumber=").append(svo.getScorenumber());
            listsql.add(strSql1.toString());
        }
        return saveXmlSql(dbm, listsql);
    }

    /*
     * 取出得分项在pj中的得分和备注 param:scorecardvo return:pjscorecardvo
     */
    private PjScoreCardVO getPjCardInfo(DBManager dbm, PjScoreCardVO scorecardvo)
            throws Exception
    {
        // Only the first matching row is read. If no row matches, the returned object keeps its
        // default score and remark.
        StringBuffer strSql = new StringBuffer();
        strSql
                .append(
                        "select score,remark from pj_scorecard where scoreitemid=")
                .append(scorecardvo.getScoreitemId()).append(
                    " and projectid=").append(scorecardvo.getProjectId())
                .append(" and scorenumber=").append(
                    scorecardvo.getScorenumber());

        PjScoreCardVO pj = new PjScoreCardVO();
        Iterator iterator = dbm.executeQueryVector3(strSql.toString())
                .iterator();
        if (iterator.hasNext())
        {
            Hashtable ht = (Hashtable) iterator.next();
            pj.setRemark(ht.get("remark".toUpperCase()).toString());
            String score = ht.get("score".toUpperCase()).toString();
            if (score == null || score.length() == 0)
            {
                score = "0";
            }
            // An empty score string is parsed as 0 rather than failing.
            pj.setScore(Float.parseFloat(score));
        }
        return pj;
    }

    /*
     * 判断cfgscorecard在pjscorecard中是否存在,存在返回true 不存在返回false
     */
    private boolean isInPjCard(DBManager dbm, ScoreCardVO scorecardvo,
            PjScoreCardVO pjsc) throws Exception
    {
        // Counts undeleted rows for the item in the project across every scorenumber. It returns
        // true when at least one exists, and logs then rethrows on failure.
        boolean isinpj = false;
        StringBuffer strSql = new StringBuffer();
        strSql
                .append("select count(*) from pj_scorecard where scoreitemid=")
                .append(scorecardvo.getScoreItemId()).append(
                    "  and projectid=").append(pjsc.getProjectId()).append(
                    " and delflag=0");
        try
        {
            if (dbm.executeQueryInt(strSql.toString()) > 0)
            {
                isinpj = true;
            }
        }
        catch (SQLException e)
        {
            log.error("[" + e.getMessage() + "][" + strSql.toString() + "]");
            throw e;
        }
        catch (Exception e)
        {
            log.error("[" + e.getMessage() + "][" + strSql.toString() + "]");
            throw e;
        }

        return isinpj;
    }

    /*
     * 取得选择项目的汇总串 param:scorecard
     * return:String 格式为|scoreitemid,sumCell|+|scoreitemid,score|
     */
    public String getCollectStr(DBManager dbm, PjScoreCardVO scorecard)
    {

        // Stays an empty string when the item has no matching children or the first query fails.
        String strXML = new String();
        StringBuffer strSql = new StringBuffer();
        // Finds template children of the given item that have a pj_scorecard row in the project.
        // Each matching row adds one entry to the result.
        strSql
                .append("select cfg_scoreitem.scoreitemid from cfg_scoreitem,pj_scorecard where cfg_scoreitem.parentscoreitemid=")
                .append(scorecard.getScoreitemId())
                .append(
                    " and cfg_scoreitem.scoreitemid=pj_scorecard.scoreitemid and projectid=")
                .append(scorecard.getProjectId());
        Vector v1 = new Vector();
        try
        {
            // A failure here is only logged, so v1 stays empty and the method returns the empty
            // string.
            v1 = dbm.executeQueryVector3(strSql.toString());
        }
        catch (SQLException e)
        {

            log.info(strSql.toString());
        }
        catch (Exception e)
        {
            log.info(strSql.toString());
        }

        // i counts the entries already written so that only the first one has no leading "+".
        int i = 0;
        Iterator childit = v1.iterator();
        int count = 0;
        while (childit.hasNext())
        {
            Hashtable child = (Hashtable) childit.next();
            String child_scoreitemiId = child.get("scoreitemid".toUpperCase())
                    .toString();
            StringBuffer strSql_childsize = new StringBuffer();
            strSql_childsize
                    .append(
                            "select count(pj_scorecard.scoreitemid) from cfg_scoreitem ,pj_scorecard where cfg_scoreitem.parentscoreitemid=")
                    .append(child_scoreitemiId).append(
                        " and cfg_scoreitem.scoreitemid=pj_scorecard.scoreitemid and projectid=")
                    .append(scorecard.getProjectId());
            // count is reset for each child. A failing count query leaves it at 0, so that child
            // is written as a sumCell entry.
            count = 0;
            try
            {
                count = dbm.executeQueryInt(strSql_childsize.toString());
            }
            catch (Exception ex)
            {
                log.info(ex.toString());
            }

            // For example, child 11 with no children and child 12 with children give
            // "|11,sumCell|+|12,score|".
            if (count == 0)
            {// 表示是个项
                if (i == 0)
                {
                    strXML = "|" + child.get("scoreitemid".toUpperCase())
                            .toString() + ",sumCell|";
                }
                else
                {
                    strXML = strXML + "+|"
                            + child.get("scoreitemid".toUpperCase()).toString()
                            + ",sumCell|";
                }
            }
            // 有子项时取score
            else
            {
                if (i == 0)
                {
                    strXML = "|" + child.get("scoreitemid".toUpperCase())
                            .toString() + ",score|";
                }
                else
                {
                    strXML = strXML + "+|"
                            + child.get("scoreitemid".toUpperCase()).toString()
                            + ",score|";
                }
            }
            i++;
        }
        return strXML;
    }

}

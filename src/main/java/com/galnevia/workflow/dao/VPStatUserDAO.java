/*
 * Builds SQL text that inserts, updates and deletes rows of cfg_stat_user, and reads those rows
 * back into StatUserDefVO objects. The three write methods only assemble a statement and return it
 * in a one-element list, so running it is left to the caller. The read methods run their queries
 * through the DBManager passed to the constructor. Each row is keyed by the pair entityid and
 * statid, which the update, the delete and the single-row lookup all put in their where clauses.
 */
package com.galnevia.workflow.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class VPStatUserDAO
{


    /**
     * Static logger shared by every instance; only the two query methods write to it, just before
     * rethrowing a failure.
     */
    private static ILogger log = LoggerManager.getInstance().create("VPStatUserDAO");

    /**
     * Database access set by the constructor; only getStatUser and getStatUserList0 use it, while
     * the write methods never touch the database.
     */
    private DBManager dbm;

    public VPStatUserDAO(DBManager dbm)
    {
        super();
        this.dbm = dbm;
    }

    /**
     * Formats today's date through DateUtil.getToday and convertDate; if either throws, the trace
     * is printed and null is returned. Only uptStatUser calls it, for modifydate, whereas the
     * insert uses the database's sysdate.
     */
    private String getSystime()
    {
        try
        {
            return DateUtil.convertDate(DateUtil.getToday().getTime());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 增加统计初始用户设置
     * 
     * @param userId
     * @param entityid
     * @param statid
     * @param userDefVO
     */
    public List addStatUser(int userId, int entityid, int statid, StatUserDefVO userDefVO)
    {
        List list = new ArrayList();
        StringBuffer sb = new StringBuffer();
        // Every value is appended as an unquoted number, and the value order must match the column
        // list: entityid, statid, sysdate, userId, then the five VO fields. For example, entityid
        // 5, statid 7, userId 3 and VO fields 1, 2, 0, 1, 1 give
        // "values(5,7,sysdate,3,1,2,0,1,1)".
        sb.append("insert into cfg_stat_user(entityid,statid,modifydate,modifyperson").append(
                ",initusertype,inituserid,inituserflag,lastuserflag,startsetflag)").append(" values(").append(entityid).append(
                ",").append(statid).append(",sysdate,").append(userId).append("," + userDefVO.getInitusertype() + ",").append(
                userDefVO.getInituserid() + ",").append(userDefVO.getInituserflag() + ",").append(
                userDefVO.getLastuserflag() + ",").append(userDefVO.getStartsetflag()).append(")");

        list.add(sb.toString());

        return list;
    }

    /**
     * 修改统计初始用户设置
     * 
     * @param userId
     * @param entityid
     * @param statid
     * @param userDefVO
     */
    public List uptStatUser(int userId, int entityid, int statid, StatUserDefVO userDefVO)
    {
        List list = new ArrayList();
        StringBuffer sb = new StringBuffer();
        // The text from getSystime is appended as-is for modifydate, and userId is recorded as
        // modifyperson; the where clause limits the change to the one entityid and statid pair.
        sb.append("update cfg_stat_user").append(" set ").append(" initusertype=" + userDefVO.getInitusertype()).append(
                ", inituserid=").append(userDefVO.getInituserid()).append(", inituserflag=").append(
                userDefVO.getInituserflag()).append(", lastuserflag=").append(userDefVO.getLastuserflag()).append(
                ", startsetflag=").append(userDefVO.getStartsetflag()).append(", modifydate=").append(this.getSystime()).append(
                ", modifyperson=").append(userId).append(" where entityid=").append(entityid).append(" and statid=").append(
                statid);

        list.add(sb.toString());

        return list;
    }

    /**
     * 删除统计初始用户设置
     * 
     * @param entityid
     * @param statid
     */
    public List delStatUser(int entityid, int statid)
    {
        List list = new ArrayList();
        StringBuffer sb = new StringBuffer();
        // Matches on both keys, so every row for that entityid and statid pair is removed.
        sb.append("delete cfg_stat_user ").append(" where entityid=").append(entityid).append(" and statid=").append(statid);

        list.add(sb.toString());

        return list;
    }

    /**
     * 查询初始用户设置
     * 
     * @param userId
     * @param entityid
     * @param statid
     */
    public StatUserDefVO getStatUser(int userId, int entityid, int statid)
    {
    	
        StringBuffer sb = new StringBuffer();
        sb.append("select * from cfg_stat_user where").append(" entityid=").append(entityid).append(" and statid=").append(
                statid);
        // If no row matches, the VO keeps its defaults. Errors are logged and rethrown, so callers
        // can tell a failure from a missing setting.
        StatUserDefVO vo = new StatUserDefVO();
        try
        {
            List vec=dbm.executeQueryVector3(sb.toString());
            Iterator it = vec.iterator();
            // Each matching row overwrites the same VO, so if several rows match, the last one
            // returned wins. A missing column makes toString throw, and a non-numeric value makes
            // parseInt throw; both reach the generic catch.
            while (it.hasNext())
            {
             Hashtable ht=(Hashtable)it.next();
             vo.setEntityid(Integer.parseInt(ht.get("ENTITYID").toString()));
             vo.setStatid(Integer.parseInt(ht.get("STATID").toString()));
             vo.setInitusertype(Integer.parseInt(ht.get("INITUSERTYPE").toString()));
             vo.setInituserid(Integer.parseInt(ht.get("INITUSERID").toString()));
             vo.setInituserflag(Integer.parseInt(ht.get("INITUSERFLAG").toString()));
             vo.setLastuserflag(Integer.parseInt(ht.get("LASTUSERFLAG").toString()));
             vo.setStartsetflag(Integer.parseInt(ht.get("STARTSETFLAG").toString()));
            }
        }
        catch (SQLException e)
        {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        return vo;

    }

    /**
     * 获取对象所有的可用的统计列表
     * 
     * @param entityid
     *            对象实体ID
     * @return <code>ArrayList</code> 返回绑定了初始阶段设置的统计定义集
     */
    public List getStatUserList(int entityid)
    {
        List list = new ArrayList();

        // Results are concatenated by workprocess_stat flag in the order 1, then 0, then 2. Each
        // group is sorted by statname only within itself, and rows with any other flag value are
        // never returned.
        list.addAll(getStatUserList0(entityid, 1));
        list.addAll(getStatUserList0(entityid, 0));
        list.addAll(getStatUserList0(entityid, 2));
        return list;
    }

    private List getStatUserList0(int entityid, int relationflag)
    {
    	
        StringBuffer sb = new StringBuffer();
        // Only settings with startsetflag=1 are selected. The join keeps a setting only when
        // workprocess_stat has a row whose objectid equals the entity and whose statid matches,
        // and it supplies statname.
        sb.append("select a.*, b.statname from cfg_stat_user a, workprocess_stat b where").append(" a.entityid=").append(entityid).append(
                " and a.startsetflag=1").append(" and b.objectid=a.entityid").append(" and b.statid=a.statid").append(
                " and b.flag=").append(relationflag).append(" order by b.statname");

        List list = new ArrayList();
        // On any error the exception is logged and rethrown.
        try
        {
        	List vec=dbm.executeQueryVector3(sb.toString());
            Iterator it = vec.iterator();
            while (it.hasNext())
            {
            	Hashtable ht=(Hashtable)it.next();
            	// A fresh VO is made for each row, so every matched row becomes one list element;
            	// statname is filled only here, not in getStatUser.
            	StatUserDefVO userDefVO = new StatUserDefVO();
                userDefVO.setEntityid(Integer.parseInt(ht.get("ENTITYID").toString()));
                userDefVO.setStatid(Integer.parseInt(ht.get("STATID").toString()));
                userDefVO.setStatname(ht.get("STATNAME").toString());
                userDefVO.setInitusertype(Integer.parseInt(ht.get("INITUSERTYPE").toString()));
                userDefVO.setInituserid(Integer.parseInt(ht.get("INITUSERID").toString()));
                userDefVO.setInituserflag(Integer.parseInt(ht.get("INITUSERFLAG").toString()));
                userDefVO.setLastuserflag(Integer.parseInt(ht.get("LASTUSERFLAG").toString()));
                userDefVO.setStartsetflag(Integer.parseInt(ht.get("STARTSETFLAG").toString()));
                list.add(userDefVO);
                
            }
        }
        catch (SQLException e)
        {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        return list;
    }

}

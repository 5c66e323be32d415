/*
 * Reads and writes three navigation trees and the link and icon tables they point to. The three
 * trees are the system product tree (navigation_product), a per-user copy of part of it
 * (navigation_user_mywork) and a per-entity tree (navigation_entity). Every operation builds SQL
 * text and runs it through DBManager, with query rows coming back as a Vector of Hashtables keyed
 * by upper-case column names and turned into NavigationProduct or NavigationLink objects. Each
 * tree is ordered by a sequencekey made of one four-digit segment per level, and businesstype 1, 2
 * and 3 mark the three levels. The system subtree whose key starts with 0001 is the template
 * copied into a user's tree on first load or reset, with sysIdRef pointing each copy back to its
 * system row. Entity trees are re-synced against the entity's relation menus every time
 * getEntityNavs reads them, and many methods print or log failures and return an empty list, 0 or
 * nothing instead of throwing.
 */
package com.galnevia.process.system.navigation.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.navigation.vo.NavigationEntity;
import com.galnevia.process.system.navigation.vo.NavigationIcon;
import com.galnevia.process.system.navigation.vo.NavigationLink;
import com.galnevia.process.system.navigation.vo.NavigationProduct;
import com.galnevia.process.system.workitem.dao.EntityDAO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityRelation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Db access for navigation menu setup.
 */
public class NavigationManageDAO {
    /**
     * Chooses how user rows are matched to system rows when system rows are deleted (deleteNavs)
     * or renamed (editNP3): the sysIdRef column when true, the shared linkid when false.
     */
    boolean useNewMyworkLink = true; //true--mywork items refer to system items by sysIdRef instead of linkid
    private static ILogger log = LoggerManager.getInstance().create(EntityDAO.class.getName());

    public NavigationManageDAO() {
    }

    /**
     * Returns the user's useselfdefiningmywork flag, creating the config row with flag 0 when the
     * user has none, so setUserMyWorkCfg later has a row to update. Example: no row gives count 0,
     * an insert, and a result of 0; an existing row with flag 1 gives 1. Any failure also returns
     * 0.
     */
    public int loadUserMyWorkCfg(DBManager dbm, int userId) {
        int configed = 0;
        try {
            // The aggregate query always yields exactly one row, even for an unknown user, so
            // get(0) is safe here; the values arrive as Strings and are parsed below.
            Vector vec = dbm.executeQueryVector3("select count(*) as num ,max(useselfdefiningmywork) as useselfdefiningmywork from navigation_user_cfg where userid=" + userId);
            Hashtable hs = (Hashtable) vec.get(0);
            if (Integer.valueOf((String) hs.get("num".toUpperCase())).intValue() == 0) {
                List sqls = new ArrayList();
                sqls.add("insert into navigation_user_cfg(userid,useselfdefiningmywork) values(" + userId + ",0)");
                dbm.executeBatch(sqls);
                configed = 0;
            } else configed = Integer.valueOf((String) hs.get("useselfdefiningmywork".toUpperCase())).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configed;
    }

    /**
     * The flag is written first and then initMywork either seeds the user's tree from the system
     * template or renumbers the tree the user already has.
     */
    public void setToSelfMywork(DBManager dbm, int userId) {
        //set config
        setUserMyWorkCfg(dbm, userId, 1);

        //init mywork
        initMywork(dbm, userId);
    }

    /**
     * Only updates; if the user has no config row yet, nothing changes, so loadUserMyWorkCfg has
     * to have run for this user first.
     */
    public void setUserMyWorkCfg(DBManager dbm, int userId, int selfconfig) {

        try {
            List sqls = new ArrayList();
            sqls.add("update navigation_user_cfg set useselfdefiningmywork=" + selfconfig + " where userId=" + userId);
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards the user's current tree and recopies the system template; errors are only printed.
     */
    public void load2SystemCfg(DBManager dbm, int userId) {
        try {
            copySystemCfg2Mywork(dbm, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the name is free. A productId of -1 checks product names across the whole
     * system tree; any other value checks names inside the entity tree whose entityid equals
     * productId. If the count query fails, num stays 0 and the name is reported as free.
     */
    public boolean checkName(DBManager dbm, int productId, String name) {
        String sql = "select count(*) from navigation_product  where name='" + sqlText(name) + "'";
        if (productId == -1) sql = "select count(*) from navigation_product  where name='" + sqlText(name) + "'";
        else sql = "select count(*) from navigation_entity  where entityid=" + productId + " and name='" + sqlText(name) + "'";
        int num = 0;
        try {
            num = dbm.executeQueryInt(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (num == 0) return true;
        return false;
    }

    public List getProductNavigation(DBManager dbm) {

        // The table is joined to itself on id so that the link columns come from p and the icon
        // columns from p1; rows whose link is deleted are dropped, rows with no link at all (null
        // delflag) are kept, and sorting by sequencekey puts each parent before its children
        // because the keys are fixed-width.
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_product p left join navigation_link l on    p.linkid=l.id , navigation_product p1  left join navigation_icon ic on p1.iconid=ic.id " +
                "where " + PlatformUtils.getPlatformSQL(2) + " and  p.id=p1.id  and (l.delflag=0 or l.delflag is null) " +
                "order by p.sequencekey";
        // Stays empty when the query or the conversion fails, so callers get an empty tree rather
        // than an exception.
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Used by deleteNavs only on the linkid path. From the given ids it keeps template rows (key
     * 0001...) whose linkid appears exactly once among template rows with a positive linkid.
     */
    private List getProductNavsByIds(DBManager dbm, String ids) { //可以删除的按钮条件：与我的工作关联的只有自身一个情况下才能删除
        String sql = "select np.* from navigation_product np where np.id in(" + toIdList(ids) + ") and  np.sequencekey like '0001%' and np.linkid in(select np1.linkid  from navigation_product np1 " +
                "where np1.sequencekey like '0001%' and np1.linkid>0 group by np1.linkid having count(np1.linkid )=1)";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Builds a comma list of the link ids of type-3 rows with a positive linkid and deletes the
     * user rows carrying those links. Example: rows with link 5 (type 3), 0 (type 3) and 9 (type
     * 2) give "5"; with no qualifying row nothing is deleted.
     */
    private void delMyworkNavsAlso(DBManager dbm, List nps) {
        if (nps.size() < 1) return;

        String linkids = "";
        int num = 0;
        for (int i = 0; i < nps.size(); i++) {
            NavigationProduct tnp = (NavigationProduct) nps.get(i);
            if (tnp.getBusinesstype() == 3 && tnp.getLinkId() > 0) {
                if (num == 0) linkids += tnp.getLinkId();
                else linkids += "," + tnp.getLinkId();
                num++;
            }
        }
        if (linkids.equals("")) return;
        delMyworkByids(dbm, linkids);
    }

    /**
     * Deletes the matching rows of every user, not one user; linkids must already be a comma list
     * of numbers.
     */
    private void delMyworkByids(DBManager dbm, String linkids) {
        String sql = "delete from navigation_user_mywork where linkid in(" + linkids + ")";
        List sqls = new ArrayList();
        sqls.add(sql);
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only icons flagged isSelfdefining=1 can be removed. Returns true whenever the batch runs
     * without an exception, even if no row matched.
     */
    public boolean delIcon(DBManager dbm, int id) {
        List sqls = new ArrayList();
        sqls.add("delete from navigation_Icon ni where ni.isSelfdefining=1 and ni.id=" + id);
        try {
            dbm.executeBatch(sqls);
            return true;
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A user with fewer than two rows (none, or a single leftover) gets a fresh copy of the
     * template; anyone else keeps their rows and only has their sequencekeys rebuilt.
     */
    private void initMywork(DBManager dbm, int userId) {
        String sql = "select count(*) from navigation_user_mywork where userId=" + userId;
        try {
            int num = dbm.executeQueryInt(sql);
            if (num < 2) copySystemCfg2Mywork(dbm, userId);
            else {
                sheduleMyworkSkey(dbm, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user's rows in key order, gives them compact keys with schSequenceKey and writes
     * every row back.
     */
    private void sheduleMyworkSkey(DBManager dbm, int userId) {
        List nps = loadMyworkListOnly(dbm, userId);
        schSequenceKey(nps);
        updateMyworkNavList(dbm, nps, userId);
    }


    /**
     * Reading is not side-effect free: each call first seeds or renumbers the user's tree through
     * initMywork, then returns it in key order.
     */
    public List loadMyworkNavigation(DBManager dbm, int userId) {

        initMywork(dbm, userId);

        return loadMyworkListOnly(dbm, userId);
    }

    /**
     * When a system node inside the template subtree is moved off, the copies of its type-3
     * descendants are deleted for all users, matched by sysidref. Nodes outside 0001 and productId
     * 0 leave user trees untouched.
     */
    public void deleteMyworkLinksForMoveOff(DBManager dbm, int productId, int userId) {
        if (productId == 0) return;
        //get sequencekey of the product
        try {
            String sequencekey = dbm.executeQueryString("select np.sequencekey from navigation_product np where np.id=" + productId);
            // indexOf(...) == 0 is a prefix test on the stored key.
            if (sequencekey.indexOf("0001") == 0) {
                List sqls = new ArrayList();
                sqls.add("delete from navigation_user_mywork  where sysidref in(select np1.id from navigation_product np1 where np1.businesstype=3 and np1.sequencekey like '" + sqlText(sequencekey) + "%')");
                dbm.executeBatch(sqls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same joined query as the system tree but on navigation_user_mywork, matching the self-join
     * on userId as well as id and keeping only this user's rows.
     */
    private List loadMyworkListOnly(DBManager dbm, int userId) {
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_user_mywork p left join navigation_link l on    p.linkid=l.id , navigation_user_mywork p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id  and (l.delflag=0 or l.delflag is null) and p.userId=p1.userId and p.userId=" + userId + " " +
                "order by p.sequencekey";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * The template subtree with link and icon data, read for display without any platform filter.
     */
    public List loadSystemMywork(DBManager dbm) {
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_product p left join navigation_link l on    p.linkid=l.id , navigation_product p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id  and p.sequencekey like '0001%' and (l.delflag=0 or l.delflag is null) " +
                "order by p.sequencekey";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }


    /**
     * Same effect as load2SystemCfg: the user's rows are replaced by a new copy of the template.
     */
    public void resetMyworkNavigation(DBManager dbm, int userId) {
        try {
            copySystemCfg2Mywork(dbm, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the template rows in key order and prepares them as new user rows: each keeps its old
     * id in sysIdRef, receives a new id from the "navProductId" generator, and has its parentId
     * rewired to the new ids. The rewiring relies on the key order listing each parent before its
     * children.
     */
    private List getSystemMywork(DBManager dbm) throws Exception {
        String sql = "select * from navigation_product where sequencekey like '0001%' order by sequencekey";
        List docNavs;
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            docNavs = convert2NPList(vec);
        } catch (Exception e) {
            docNavs = new ArrayList();
            e.printStackTrace();
        }

        // Each getNewID call can throw, which propagates to copySystemCfg2Mywork and stops the
        // copy before anything is written.
        UIDGenerator uid = new UIDGenerator();
        int sysId = 0, modulId = 0, menuIndex = 0;
        for (int i = 0; i < docNavs.size(); i++) {
            NavigationProduct nav = (NavigationProduct) docNavs.get(i);
            nav.setSysIdRef(nav.getId());
            nav.setId((int) uid.getNewID(dbm, "navProductId"));
            // Example: template rows A (type 1, id 10), B (type 2, id 11), C (type 3, id 12) with
            // new ids 100, 101, 102 end with parents 0, 100 and 101 and sysIdRef 10, 11 and 12.
            if (nav.getBusinesstype() == 1) {
                modulId = menuIndex = 0;
                sysId = nav.getId();
                nav.setParentId(0);
            } else if (nav.getBusinesstype() == 2) {
                menuIndex = 0;
                modulId = nav.getId();
                nav.setParentId(sysId);
            } else if (nav.getBusinesstype() == 3) {
                menuIndex++;
                nav.getId();
                nav.setParentId(modulId);
            }
        }

        return docNavs;
    }

    /**
     * Sends one batch whose first statement deletes all of the user's rows and whose remaining
     * statements insert the prepared template copy, so a rerun replaces rather than duplicates.
     */
    private void copySystemCfg2Mywork(DBManager dbm, int userId) throws SQLException, Exception {
        List sqls = new ArrayList();
        //delete first
        sqls.add("delete from navigation_user_mywork where userid=" + userId);

        // If the template is empty or cannot be read, the batch still deletes the user's rows and
        // the user ends with an empty tree.
        List docNavs = getSystemMywork(dbm);
        if (docNavs.size() > 0) {
            for (int i = 0; i < docNavs.size(); i++) {
                NavigationProduct nav = (NavigationProduct) docNavs.get(i);
                sqls.add("insert into navigation_user_mywork(userId,id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity,sysIdRef) values(" + userId + "," + nav.getId() + ",'" + sqlText(nav.getSequencekey()) + "','" + sqlText(nav.getName()) + "'," + nav.getBusinesstype() + "," + nav.getExpand() + "," + nav.getHidden() + "," + nav.getLinkId() + "," + nav.getParentId() + "," + nav.getIconId() + "," + nav.getRightIconId() + "," + nav.getCanMoved() + "," + nav.getCanDelete() + "," + nav.getCanMoveOff() + "," + nav.getDynWorkItem() + "," + nav.getDynSimpleEnity() + "," + nav.getSysIdRef() + ")");
            }
        }
        dbm.executeBatch(sqls);
    }


    /**
     * Lists non-deleted links usable in the given area: those with restrictarea -1 or equal to
     * area, and that are either in the platform's id set or have id 500 or above. name must not be
     * null, because equals is called on it before the try.
     */
    public List loadLinks(DBManager dbm, int area, String name) {
        String sql = "select nl.*,np.name as areaName from navigation_link nl  left join navigation_product np on nl.restrictarea=np.id  " +
                "where delflag=0 and (nl.restrictarea= -1 or nl.restrictarea=" + area + ") " +
                " and (nl.id in (" + PlatformUtils.getPlatformSQL(3) + ") or nl.id >= 500)"; //don't include links of other platforms
        // An empty name returns every matching link; otherwise a substring match, with quotes
        // doubled by sqlText.
        if (!name.equals("")) sql += " and nl.name like '%" + sqlText(name) + "%'";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NLList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Links used somewhere in the template subtree that none of this user's rows uses yet; this is
     * the linkid flavour of the picker.
     */
    public List loadMyworkLinks(DBManager dbm, int userId) { //for link
        String sql = "select nl.* from navigation_link nl  where nl.id in (select distinct(np.linkid) from navigation_product np where np.sequencekey like '0001%' ) and nl.id not in(select distinct(nu.linkid) from navigation_user_mywork nu where nu.userid=" + userId + ")";

        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NLList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Template type-3 rows not yet copied into this user's tree, found by comparing their ids with
     * the sysidref of the user's type-3 rows; this is the sysIdRef flavour of the picker.
     */
    public List loadMyworkLinksNew(DBManager dbm, int userId) { //for systemmywork
        String sql = "select * from navigation_product where sequencekey like '0001%' and businesstype =3 and id not in(select um.sysidref from navigation_user_mywork um where um.businesstype=3 and um.userId=" + userId + ") order by sequencekey";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Template rows whose linkid is in the given list; a row count can exceed the number of ids
     * when one link is used by several template rows.
     */
    private List loadLinksByIds(DBManager dbm, String linkIds) {
        String sql = "select * from navigation_product np  where np.sequencekey like '0001%' and np.linkid in (" + toIdList(linkIds) + ")";

        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Product rows by id from anywhere in the system tree, not only the template subtree.
     */
    private List loadSysMyworkNPsByIds(DBManager dbm, String ids) {
        String sql = "select * from navigation_product np  where  np.id in (" + toIdList(ids) + ")";

        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Turns loaded system rows into new children of the user's node parentId: new ids, that
     * parent, and keys that extend the parent's key.
     */
    private void decodelinks(DBManager dbm, int userId, int parentId, List nps) throws Exception { //for link
        String parentKey = dbm.executeQueryString("select  sequencekey from navigation_user_mywork   where userid=" + userId + " and id=" + parentId);
        // The count covers every user row whose key starts with the parent's key, including the
        // parent itself and all deeper descendants. Example: parent 00010002 with two children
        // gives 3 + 1 = 4, so the new rows get 000100020004, 000100020005 and so on; later
        // renumbering by initMywork closes any gaps.
        int cChildKey = dbm.executeQueryInt("select count(*) from navigation_user_mywork  where  userid=" + userId + "  and sequencekey like '" + sqlText(parentKey) + "%'") + 1;
        UIDGenerator uid = new UIDGenerator();
        for (int i = 0; i < nps.size(); i++) {
            NavigationProduct pnp = (NavigationProduct) nps.get(i);
            pnp.setId((int) uid.getNewID(dbm, "navProductId"));
            pnp.setParentId(parentId);
            pnp.setSequencekey(parentKey + genSingleKey(cChildKey++));
        }
    }

    /**
     * Same as decodelinks, but the system id is copied into sysIdRef before the id is replaced,
     * which is the link saveMyLinksNew depends on; swapping the two setter calls would store the
     * new id as the reference.
     */
    private void decodelinksNew(DBManager dbm, int userId, int parentId, List nps) throws Exception { //for systemmywork
        String parentKey = dbm.executeQueryString("select  sequencekey from navigation_user_mywork   where userid=" + userId + " and id=" + parentId);
        int cChildKey = dbm.executeQueryInt("select count(*) from navigation_user_mywork  where  userid=" + userId + "  and sequencekey like '" + sqlText(parentKey) + "%'") + 1;
        UIDGenerator uid = new UIDGenerator();
        for (int i = 0; i < nps.size(); i++) {
            NavigationProduct pnp = (NavigationProduct) nps.get(i);
            pnp.setSysIdRef(pnp.getId());
            pnp.setId((int) uid.getNewID(dbm, "navProductId"));
            pnp.setParentId(parentId);
            pnp.setSequencekey(parentKey + genSingleKey(cChildKey++));
        }
    }

    /**
     * One insert per prepared row without a sysIdRef column and with righticonid fixed at 31; an
     * empty list sends no batch, and failures are only printed.
     */
    private void saveMyworkLinkBatch(DBManager dbm, List nps, int userId) { //for link
        List sqls = new ArrayList();
        for (int j = 0; j < nps.size(); j++) {
            NavigationProduct nav = (NavigationProduct) nps.get(j);
            sqls.add("insert into navigation_user_mywork(userId,id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity) values(" +
                    userId + "," + nav.getId() + ",'" + sqlText(nav.getSequencekey()) + "','" + sqlText(nav.getName()) + "'," + nav.getBusinesstype() + "," + nav.getExpand() + "," + nav.getHidden() + "," + nav.getLinkId() + "," + nav.getParentId() + "," + nav.getIconId() + ",31," + nav.getCanMoved() + "," + nav.getCanDelete() + "," + nav.getCanMoveOff() + "," + nav.getDynWorkItem() + "," + nav.getDynSimpleEnity() + ")");
        }
        if (sqls.size() > 0) {
            try {
                dbm.executeBatch(sqls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as saveMyworkLinkBatch plus the sysIdRef column, which loadMyworkLinksNew and
     * deleteNavs use to find these rows again.
     */
    private void saveMyworkLinkBatchNew(DBManager dbm, List nps, int userId) { //for systemmywork
        List sqls = new ArrayList();
        for (int j = 0; j < nps.size(); j++) {
            NavigationProduct nav = (NavigationProduct) nps.get(j);
            sqls.add("insert into navigation_user_mywork(userId,id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity,sysIdRef) values(" +
                    userId + "," + nav.getId() + ",'" + sqlText(nav.getSequencekey()) + "','" + sqlText(nav.getName()) + "'," + nav.getBusinesstype() + "," + nav.getExpand() + "," + nav.getHidden() + "," + nav.getLinkId() + "," + nav.getParentId() + "," + nav.getIconId() + ",31," + nav.getCanMoved() + "," + nav.getCanDelete() + "," + nav.getCanMoveOff() + "," + nav.getDynWorkItem() + "," + nav.getDynSimpleEnity() + "," + nav.getSysIdRef() + ")");
        }
        if (sqls.size() > 0) {
            try {
                dbm.executeBatch(sqls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies the template rows that use the given link ids under the user's node parentId: load,
     * assign ids and keys, then insert.
     */
    public void saveMyLinks(DBManager dbm, String linkIds, int userId, int parentId) { //for link
        List nps = loadLinksByIds(dbm, linkIds);
        try {
            decodelinks(dbm, userId, parentId, nps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveMyworkLinkBatch(dbm, nps, userId);
    }

    /**
     * Copies the given template rows under the user's node parentId and records each one's system
     * id in sysIdRef.
     */
    public void saveMyLinksNew(DBManager dbm, String npIds, int userId, int parentId) { //for systemmywork
        List nps = loadSysMyworkNPsByIds(dbm, npIds);
        try {
            decodelinksNew(dbm, userId, parentId, nps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveMyworkLinkBatchNew(dbm, nps, userId);
    }

    /**
     * conver2NL always returns an object, so every row produces one link; a parse error inside it
     * propagates to the caller's catch, which then returns its empty list.
     */
    private List convert2NLList(Vector vec) {
        List d = new ArrayList();
        for (Iterator itn = vec.iterator(); itn.hasNext(); ) {
            Hashtable item = (Hashtable) itn.next();
            NavigationLink nl = conver2NL(item);
            if (nl != null) d.add(nl);
        }
        return d;
    }


    /**
     * Fields whose column is absent keep NavigationLink's defaults; numeric columns go through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    private NavigationLink conver2NL(Hashtable item) {


        NavigationLink nl = new NavigationLink();
        if (item.get("id".toUpperCase()) != null)
            nl.setId(Integer.parseInt(item.get("id".toUpperCase()).toString()));
        if (item.get("name".toUpperCase()) != null)
            nl.setName(item.get("name".toUpperCase()).toString());
        if (item.get("url".toUpperCase()) != null)
            nl.setUrl(item.get("url".toUpperCase()).toString());
        if (item.get("cpID".toUpperCase()) != null)
            nl.setCpID(item.get("cpID".toUpperCase()).toString());
        if (item.get("className".toUpperCase()) != null)
            nl.setClassName(item.get("className".toUpperCase()).toString());
        if (item.get("areaName".toUpperCase()) != null)
            nl.setAreaName(item.get("areaName".toUpperCase()).toString());
        if (item.get("rightIconId".toUpperCase()) != null)
            nl.setRightIconId(Integer.parseInt(item.get("rightIconId".toUpperCase()).toString()));
        if (item.get("objid".toUpperCase()) != null)
            nl.setObjid(Integer.parseInt(item.get("objid".toUpperCase()).toString()));
        if (item.get("restrictArea".toUpperCase()) != null)
            nl.setRestrictArea(Integer.parseInt(item.get("restrictArea".toUpperCase()).toString()));
        if (item.get("delflag".toUpperCase()) != null)
            nl.setDelflag(Integer.parseInt(item.get("delflag".toUpperCase()).toString()));
        return nl;
    }

    /**
     * Returns the first matching row; when the id does not exist, or its link is deleted, the list
     * is empty and get(0) throws IndexOutOfBoundsException to the caller.
     */
    public NavigationProduct loadSingleNP(DBManager dbm, int id) {
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_product p left join navigation_link l on    p.linkid=l.id , navigation_product p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id  and (l.delflag=0 or l.delflag is null) and p1.id=" + id;

        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return (NavigationProduct) d.get(0);
    }

    /**
     * Same lookup and the same empty-result behaviour as loadSingleNP, restricted to one user's
     * rows.
     */
    public NavigationProduct loadSingleMYNP(DBManager dbm, int id, int userId) {
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_user_mywork p left join navigation_link l on    p.linkid=l.id , navigation_user_mywork p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id and p.userid=p1.userid and p.userid=" + userId + " and (l.delflag=0 or l.delflag is null) and p1.id=" + id;

        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return (NavigationProduct) d.get(0);
    }

    /**
     * Same lookup on navigation_entity by id alone; an absent id makes get(0) throw.
     */
    public NavigationProduct loadSingleNE(DBManager dbm, int id) {
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_entity p left join navigation_link l on    p.linkid=l.id , navigation_entity p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id  and (l.delflag=0 or l.delflag is null) and  p1.id=" + id;
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return (NavigationProduct) d.get(0);
    }


    /**
     * The deletable template rows are read before the delete because afterwards they no longer
     * exist for the linkid path below to inspect.
     */
    public void deleteNavs(DBManager dbm, String ids) {
        //load nps
        List delNps = getProductNavsByIds(dbm, ids);
        //delete
        List sqls = new ArrayList();
        // The id list is rebuilt through toIdList, so non-numeric entries are dropped and logged
        // instead of reaching the SQL.
        sqls.add("delete from navigation_product np where np.id in(" + toIdList(ids) + ")");
        // On the sysIdRef path the user copies of the deleted rows are removed for all users in
        // the same batch.
        if (useNewMyworkLink) {
            sqls.add("delete from navigation_user_mywork np where np.sysIdRef in(" + toIdList(ids) + ")");
        }
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
        // The linkid path runs after the batch, using the rows loaded earlier.
        if (!useNewMyworkLink) delMyworkNavsAlso(dbm, delNps);
    }

    /**
     * entityId scopes the delete, so ids belonging to another entity are left alone.
     */
    public void deleteEntityNavs(DBManager dbm, String ids, int entityId) {
        //delete
        List sqls = new ArrayList();
        sqls.add("delete from navigation_entity np where np.id in(" + toIdList(ids) + ") and np.entityid=" + entityId);
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * userId scopes the delete to this user's rows.
     */
    public void deleteMyworkNavs(DBManager dbm, String ids, int userId) {
        //delete
        List sqls = new ArrayList();
        sqls.add("delete from navigation_user_Mywork np where np.id in(" + toIdList(ids) + ") and np.userId=" + userId);
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }


    /**
     * Overwrites every listed column of each row by id from the objects as given; righticonid and
     * sysIdRef are not touched. The rows are sent as one batch.
     */
    public void updateNavList(DBManager dbm, List nps) { //for edit sequencekey,name
        List sqls = new ArrayList();
        for (int j = 0; j < nps.size(); j++) {
            NavigationProduct nav = (NavigationProduct) nps.get(j);
            sqls.add("update navigation_product set sequencekey='" + sqlText(nav.getSequencekey()) + "',name='" + sqlText(nav.getName()) +
                    "',businesstype=" + nav.getBusinesstype() + ",expand=" + nav.getExpand() + ",hidden=" + nav.getHidden() +
                    ",linkid=" + nav.getLinkId() + ",parentid=" + nav.getParentId() + ",iconid=" + nav.getIconId() +
                    ",canmoved=" + nav.getCanMoved() + ",candelete=" + nav.getCanDelete() + ",canmoveoff=" + nav.getCanMoveOff() +
                    ",dynworkitem=" + nav.getDynWorkItem() + ",dynsimpleentity=" + nav.getDynSimpleEnity() + " where id=" + nav.getId());
        }
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same full-row overwrite on navigation_entity, matched on entityid as well as id.
     */
    public void updateEntityNavList(DBManager dbm, List nps, int entityId) {
        List sqls = new ArrayList();
        for (int j = 0; j < nps.size(); j++) {
            NavigationProduct nav = (NavigationProduct) nps.get(j);
            sqls.add("update navigation_entity set sequencekey='" + sqlText(nav.getSequencekey()) + "',name='" + sqlText(nav.getName()) +
                    "',businesstype=" + nav.getBusinesstype() + ",expand=" + nav.getExpand() + ",hidden=" + nav.getHidden() +
                    ",linkid=" + nav.getLinkId() + ",parentid=" + nav.getParentId() + ",iconid=" + nav.getIconId() +
                    ",canmoved=" + nav.getCanMoved() + ",candelete=" + nav.getCanDelete() + ",canmoveoff=" + nav.getCanMoveOff() +
                    ",dynworkitem=" + nav.getDynWorkItem() + ",dynsimpleentity=" + nav.getDynSimpleEnity() + " where entityid=" + entityId + " and id=" + nav.getId());
        }
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same overwrite on one user's rows; this is how renumbered keys from sheduleMyworkSkey are
     * stored. Any Throwable from the batch is logged rather than thrown.
     */
    public void updateMyworkNavList(DBManager dbm, List nps, int userId) {
        List sqls = new ArrayList();
        for (int j = 0; j < nps.size(); j++) {
            NavigationProduct nav = (NavigationProduct) nps.get(j);
            sqls.add("update navigation_user_mywork set sequencekey='" + sqlText(nav.getSequencekey()) + "',name='" + sqlText(nav.getName()) +
                    "',businesstype=" + nav.getBusinesstype() + ",expand=" + nav.getExpand() + ",hidden=" + nav.getHidden() +
                    ",linkid=" + nav.getLinkId() + ",parentid=" + nav.getParentId() + ",iconid=" + nav.getIconId() +
                    ",canmoved=" + nav.getCanMoved() + ",candelete=" + nav.getCanDelete() + ",canmoveoff=" + nav.getCanMoveOff() +
                    ",dynworkitem=" + nav.getDynWorkItem() + ",dynsimpleentity=" + nav.getDynSimpleEnity() + " where userid=" + userId + " and id=" + nav.getId());
        }
        try {
            dbm.executeBatch(sqls);
        } catch (Throwable e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * Links referenced by the entity's rows, including links flagged deleted, since there is no
     * delflag filter; updateEntityNavs compares them by objid.
     */
    public List getEntityExistLinks(DBManager dbm, int entityId) {
        String sql = "select * from navigation_link nl where nl.id in(select ne.linkid from navigation_entity ne where ne.entityid=" + entityId + ")";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NLList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * For each new link, inserts the link with a fresh "navLinkId" id and a type-2 entity row
     * under the first area that points to it; all statements go out in one batch after every id
     * has been generated.
     */
    private void createEntityNavsBatch(DBManager dbm, List toCreateLinks, int entityFrIatemId, int entityFrIatemCN, int entityId, UIDGenerator uid) throws Exception {
        List sqls = new ArrayList();
        // New items are numbered after the area's existing type-2 children. Example: area key 0001
        // with two children gives keys 00010003, 00010004 and so on.
        int itemIndex = entityFrIatemCN + 1; //index of the first new item
        // Returns "" when the lookup fails, and the new keys then have no parent prefix.
        String undarPKey = getEntityFirstAreaSKey(dbm, entityFrIatemId);
        for (int i = 0; i < toCreateLinks.size(); i++) {

            // The id is written back into the link object before the inserts are built, because
            // both statements reference link.getId().
            int newLinkId = (int) uid.getNewID(dbm, "navLinkId");
            NavigationLink link = (NavigationLink) toCreateLinks.get(i);
            link.setId(newLinkId);
            //create link
            sqls.add("insert into navigation_link(id,name,url,cpid,rightIconId,objid,className,restrictArea,delflag) values(" +
                    link.getId() + ",'" + sqlText(link.getName()) + "','" + sqlText(link.getUrl()) + "','" + sqlText(link.getCpID()) + "'," + link.getRightIconId() + "," + link.getObjid() +
                    ",'" + sqlText(link.getClassName()) + "'," + link.getRestrictArea() + "," + link.getDelflag() + ")");

            //create item
            sqls.add("insert into navigation_entity(entityid,id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity) values(" +
                    entityId + "," + uid.getNewID(dbm, "navEntityId") + ",'" + sqlText(undarPKey) + genSingleKey(itemIndex) + "','" + sqlText(link.getName()) + "',2,1,0," + link.getId() + "," + entityFrIatemId + ",0,31,1,0,1,0,0)");
            // The entity row gets fixed settings: businesstype 2, expand 1, hidden 0, iconid 0,
            // righticonid 31, canmoved 1, candelete 0, canmoveoff 1 and both dyn flags 0.
            itemIndex++;
        }
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds one link object per relation menu returned for the entity, in the order returned.
     */
    private List getAllMenuLinks(DBManager dbm, int entityId) {
        List menus = new EntityRelationManageDAO().LoadLeftMenusWithoutNum(dbm, entityId);
        List links = new ArrayList();
        for (int i = 0; i < menus.size(); i++) {
            links.add(convertRlation2Link((EntityRelation) menus.get(i), entityId));
        }
        return links;
    }

    /**
     * The link carries the relation id as objid, which is the key updateEntityNavs matches on, and
     * restrictArea -2, which marks it as a generated link that may later be deleted.
     */
    private NavigationLink convertRlation2Link(EntityRelation er, int entityId) {
        NavigationLink link = new NavigationLink();
        link.setOtherName(er.getRelationName());
        link.setObjid(er.getRelationId());
        link.setRightIconId(0);
        link.setCpID("*");
        link.setAreaName("");
        link.setClassName("");
        link.setDelflag(0);
        link.setRestrictArea(-2);

        String delayLoad = "";
        // The display name is taken from whichever side of the relation this entity is not: the
        // M-side name when the entity is the relation's M entity, otherwise the R-side name.
        if (er.getMEntityId() == entityId) {
            link.setName(er.getMNavDisplayName());
            delayLoad = "1";
            delayLoad = er.getREntityId() + "," + delayLoad + "," + er.getAllowRelatedREntity() + "";
        } else {
            link.setName(er.getRNavDisplayName());
            delayLoad = "0";
            delayLoad = er.getMEntityId() + "," + delayLoad + "," + er.getAllowRelatedMEntity() + "";
        }
        link.setUrl("");
        return link;
    }

    /**
     * Id of the entity's row flagged dynworkItem=1 (the first area), or 0 when the query fails.
     */
    private int getEntityFirstAreaId(DBManager dbm, int entityId) {
        String sql = "select ne.id from navigation_entity  ne where ne.dynworkItem=1 and ne.entityid=" + entityId;

        int id = 0;
        try {
            id = dbm.executeQueryInt(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Sequencekey of the given entity row, or "" when the query fails.
     */
    private String getEntityFirstAreaSKey(DBManager dbm, int entityNavId) {
        String sql = "select ne.sequenceKey from navigation_entity  ne where ne.id=" + entityNavId;

        String s = "";
        try {
            s = dbm.executeQueryString(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Counts the type-2 children of the entity's dynworkitem=1 row; the result is 0 on failure, so
     * new items then start at index 1.
     */
    private int getEntityFirstAreaCN(DBManager dbm, int entityId) {
        String sql = "select count(*) from navigation_entity  ne where ne.parentid=(select id from navigation_entity ne1 where ne1.entityid=" + entityId + " and ne1.dynworkitem=1) and ne.businesstype=2 and entityid=" + entityId;
        int num = 0;
        try {
            num = dbm.executeQueryInt(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Syncs the entity's tree with its relation menus, matching by objid: menus without a link get
     * a new link and item, and generated links (restrictArea -2) without a menu are removed with
     * their items. Example: existing objids {4, 7} and menus {7, 9} create 9, keep 7 and delete 4
     * if its restrictArea is -2.
     */
    public void updateEntityNavs(DBManager dbm, int entityId) {
        try {
            //existLinks
            List existLinks = getEntityExistLinks(dbm, entityId);
            //allLinks
            List loadLinks = getAllMenuLinks(dbm, entityId);
            UIDGenerator uid = new UIDGenerator();

            List toCreateLinks = new ArrayList();
            List tempLinks = new ArrayList();
            List toDeleteLinks = new ArrayList();

            int entityFirstAreaId = 0;
            int entityFrIatemCN = 0;
            // An entity with no links yet gets its first area (created if missing) and every menu
            // link; the child count stays 0, so keys start at 0001 under the area.
            if (existLinks.size() < 1) { //创建实体
                //创建第一个的item
                entityFirstAreaId = getEntityFirstAreaId(dbm, entityId);
                if (entityFirstAreaId == 0)
                    entityFirstAreaId = creatEntityFirstArea(uid, dbm, entityId);
                //待加载
                toCreateLinks = loadLinks;

            } else { //更新实体
                //获取第一个item信息
                entityFirstAreaId = getEntityFirstAreaId(dbm, entityId);
                // The count is taken before anything is inserted, so new keys follow the existing
                // children.
                entityFrIatemCN = getEntityFirstAreaCN(dbm, entityId);

                //与要加载相比，找出新增的link--load unexist link
                for (int i = 0; i < loadLinks.size(); i++) {
                    // Nested scan by objid; a menu is kept in tempLinks when some existing link
                    // has the same objid, otherwise it is queued for creation.
                    NavigationLink link = (NavigationLink) loadLinks.get(i);

                    boolean exist = false;
                    for (int j = 0; j < existLinks.size(); j++) {
                        NavigationLink existlink = (NavigationLink) existLinks.get(j);
                        if (link.getObjid() == existlink.getObjid()) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        tempLinks.add(link);
                    } else {
                        toCreateLinks.add(link);
                    }
                }

                //与当前比，找出要删除的--exist unload link
                for (int i = 0; i < existLinks.size(); i++) {
                    // Existing links are compared against tempLinks, the menus that matched, so a
                    // link is kept only if a current menu still refers to its objid.
                    boolean exist = false;
                    NavigationLink existlink = (NavigationLink) existLinks.get(i);
                    for (int j = 0; j < tempLinks.size(); j++) {
                        NavigationLink templink = (NavigationLink) tempLinks.get(j);
                        if (existlink.getObjid() == templink.getObjid()) {
                            exist = true;
                            break;
                        }
                    }
                    // Only generated links (restrictArea -2) are ever deleted; other links
                    // attached to the entity stay even without a menu.
                    if (!exist && existlink.getRestrictArea() == -2) toDeleteLinks.add(existlink);
                }
            }

            // Nothing is created when the entity has no first area id, for example when the lookup
            // failed in the update branch.
            if (entityFirstAreaId != 0 && toCreateLinks.size() >= 1)
                createEntityNavsBatch(dbm, toCreateLinks, entityFirstAreaId, entityFrIatemCN, entityId, uid);
            //delete unused
            if (toDeleteLinks.size() > 0) {
                String linkIds = "";
                for (int j = 0; j < toDeleteLinks.size(); j++) {

                    NavigationLink link = (NavigationLink) toDeleteLinks.get(j);
                    if (j == 0) linkIds += link.getId();
                    else linkIds += "," + link.getId();
                }
                // Removes the generated links and this entity's rows that point to them in one
                // batch.
                String deletesql = "delete from navigation_link where restrictarea=-2 and id in(" + linkIds + ")";
                String delItemsql = "delete from navigation_entity where entityid=" + entityId + " and linkid in(" + linkIds + ")";
                List sqls = new ArrayList();
                sqls.add(deletesql);
                sqls.add(delItemsql);
                // After deletion the remaining keys have holes, so the whole entity tree is
                // renumbered; creation alone needs no renumbering because new keys are appended
                // after existing children.
                dbm.executeBatch(sqls);
                //schedule sequencekey of entity
                scheduNEsSeqenceKey(dbm, entityId);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the entity's rows in key order with the same joined query as getEntityNavs, renumbers
     * them and writes every row back.
     */
    private void scheduNEsSeqenceKey(DBManager dbm, int entityId) {
        //load all navs
        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_entity p left join navigation_link l on    p.linkid=l.id , navigation_entity p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id  and (l.delflag=0 or l.delflag is null) and p1.entityid=p.entityid and p.entityid=" + entityId + " " +
                "order by p.sequencekey";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }

        schSequenceKey(d);
        updateEntityNavList(dbm, d, entityId);
    }

    /**
     * Rewrites keys from position and type only: a type 1 starts a new top-level number and resets
     * the lower levels, a type 2 starts a new second-level number, and a type 3 increments the
     * third level. Example: types 1, 2, 3, 3, 2, 1 give 0001, 00010001, 000100010001,
     * 000100010002, 00010002, 0002.
     */
    private void schSequenceKey(List nps) {
        int level1 = 0, level2 = 0, level3 = 0;//index

        for (int i = 0; i < nps.size(); i++) {
            // A row whose type is none of 1, 2 or 3 leaves the counters as they were and so gets
            // the same key as the row before it.
            NavigationProduct nav = (NavigationProduct) nps.get(i);
            //--generate sequencekey--product or menuid
            if (nav.getBusinesstype() == 1) {
                level1++;
                level2 = level3 = 0;
            } else if (nav.getBusinesstype() == 2) {
                level2++;
                level3 = 0;
            } else if (nav.getBusinesstype() == 3) {
                level3++;
            }
            //--generate sequencekey-----
            nav.setSequencekey(genSequenceKey(level1, level2, level3));
        }
    }

    /**
     * Every read first runs updateEntityNavs, which may insert and delete links and items, and
     * then returns the tree in key order.
     */
    public List getEntityNavs(DBManager dbm, int entityId) {
        //sync entity navs with the relation menus first
        updateEntityNavs(dbm, entityId);

        String sql = "select distinct(p1.id) as pid, p.* ," + "l.id as linkId,l.name as linkname,l.url as linkurl,l.cpid as linkcpid,l.righticonid as linkRightIconid,l.objid as linkobjid,l.className as linkclassName,l.restrictArea as linkrestrictArea,l.delflag as linkDelflag," +
                "ic.id as iconId,ic.isSelfdefining as isSelfdefining,ic.url as iconUrl " +
                "from navigation_entity p left join navigation_link l on    p.linkid=l.id , navigation_entity p1  left join navigation_icon ic on p1.iconid=ic.id " +
                " where  p.id=p1.id  and (l.delflag=0 or l.delflag is null) and p1.entityid=p.entityid and p.entityid=" + entityId + " " +
                "order by p.sequencekey";
        List d = new ArrayList();
        try {
            Vector vec = dbm.executeQueryVector3(sql);
            d = convert2NPList(vec);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getEntityList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
        }
        return d;
    }

    /**
     * Creates the entity's type-1 first area with key 0001 and dynWorkItem 1, the flag
     * getEntityFirstAreaId looks for. The id is generated here, so creatENP is called with
     * autocreatId false, and it is returned to the caller.
     */
    private int creatEntityFirstArea(UIDGenerator uid, DBManager dbm, int entityId) throws Exception {
        int id = (int) uid.getNewID(dbm, "navEntityId");
        NavigationEntity nv = new NavigationEntity();
        nv.setEntityId(entityId);
        nv.getNp().setId(id);
        nv.getNp().setBusinesstype(1);
        nv.getNp().setCanDelete(0);
        nv.getNp().setCanMoved(1);
        nv.getNp().setClassName("");
        nv.getNp().setCpID("*");
        nv.getNp().setDynSimpleEnity(0);
        nv.getNp().setDynWorkItem(1);
        nv.getNp().setExpand(0);
        nv.getNp().setHidden(0);
        nv.getNp().setIconId(1);
        nv.getNp().setName("关联视图");
        nv.getNp().setSequencekey("0001");
        nv.getNp().setParentId(0);
        nv.getNp().setObjid(0);
        nv.getNp().setLinkId(-1);
        creatENP(dbm, nv, false);
        return id;
    }

    /**
     * Inserts an icon with a new "navIconId" id and stores that id in nv only after the batch
     * succeeds; on failure nv keeps its previous icon id.
     */
    private void creatIcon(DBManager dbm, NavigationProduct nv) {
        UIDGenerator uid = new UIDGenerator();
        try {
            long id = uid.getNewID(dbm, "navIconId");
            String sql = "insert into navigation_icon(id,isSelfdefining,url) values (" + id + "," + nv.getIconIsSelfdefining() + ",'" + sqlText(nv.getIconUrl()) + "')";

            List sqls = new ArrayList();
            sqls.add(sql);
            dbm.executeBatch(sqls);
            nv.setIconId((int) id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a type-1 node with a self-defined icon, the icon is saved first so that the inserted
     * node row carries the new icon id.
     */
    public void creatNP1(DBManager dbm, NavigationProduct nv) {
        if (nv.getBusinesstype() == 1 && nv.getIconIsSelfdefining() == 1) {
            //save icon
            creatIcon(dbm, nv);
        }
        creatNP(dbm, nv);
    }

    /**
     * Same icon handling as creatNP1, then inserts the node into the entity's tree with a newly
     * generated "navEntityId" id.
     */
    public void creatEntityNP1(DBManager dbm, NavigationProduct nv, int entityId) {
        if (nv.getBusinesstype() == 1 && nv.getIconIsSelfdefining() == 1) {
            //save icon
            creatIcon(dbm, nv);
        }
        NavigationEntity nt = new NavigationEntity();
        nt.setEntityId(entityId);
        nt.setNp(nv);
        creatENP(dbm, nt, true);
    }


    /**
     * Adds a node under nv's parent: the key is the parent key plus the count of rows sharing that
     * prefix plus one. Example: rows 0002, 00020001 and 00020002 give 3 + 1 = 4 and key 00020004.
     * If the lookups fail, the key set by the caller is kept.
     */
    public void creatNP2(DBManager dbm, NavigationProduct nv) {
        //get sequencekey
        try {
            String parentKey = dbm.executeQueryString("select  sequencekey from navigation_product   where id=" + nv.getParentId());
            int cChildKey = dbm.executeQueryInt("select count(*) from navigation_product  where  sequencekey like '" + sqlText(parentKey) + "%'");
            nv.setSequencekey(parentKey + genSingleKey(cChildKey + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        creatNP(dbm, nv);
        // Runs after the insert so the parent's flag is changed only once the child has been
        // written.
        updateParentCanmoveOff(dbm, nv);
    }

    /**
     * A type-3 child that cannot be moved off also makes its parent not movable off.
     */
    private void updateParentCanmoveOff(DBManager dbm, NavigationProduct nv) {
        //parent canmoveoff=0--attend create category and create item
        if (nv.getBusinesstype() == 3 && nv.getCanMoveOff() == 0) {
            String sql = "update navigation_product set canmoveoff=0 where id=" + nv.getParentId();
            List sqls = new ArrayList();
            sqls.add(sql);
            try {
                dbm.executeBatch(sqls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same key derivation as creatNP2, counted within this user's rows, then inserts through
     * creatMYNP.
     */
    public void creatMYNP2(DBManager dbm, NavigationProduct nv, int userId) {
        //get sequencekey
        try {
            String parentKey = dbm.executeQueryString("select  sequencekey from navigation_user_mywork   where userid=" + userId + " and id=" + nv.getParentId());
            int cChildKey = dbm.executeQueryInt("select count(*) from navigation_user_mywork  where  userid=" + userId + "  and sequencekey like '" + sqlText(parentKey) + "%'");
            nv.setSequencekey(parentKey + genSingleKey(cChildKey + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        creatMYNP(dbm, nv, userId);
    }


    /**
     * Concatenates the three level segments; a zero level adds nothing, so (2, 3, 0) gives
     * 00020003.
     */
    private String genSequenceKey(int level1, int level2, int level3) {
        return genSingleKey(level1) + genSingleKey(level2) + genSingleKey(level3);
    }

    /**
     * Pads a positive number to four digits: 7 gives 0007 and 123 gives 0123. Zero or negative
     * returns "", and 10000 or more also returns "" because no branch matches.
     */
    private String genSingleKey(int cur) {
        String curlevel = "";
        if (cur < 1) return "";
        if (cur < 10) {
            curlevel = "000" + cur;
        } else if (cur < 100) {
            curlevel = "00" + cur;
        } else if (cur < 1000) {
            curlevel = "0" + cur;
        } else if (cur < 10000) {
            curlevel = cur + "";
        }
        return curlevel;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
     * a''b. Null stays null and is then concatenated as the text null.
     */
    private static String sqlText(String value) {
        if (value == null) return null;
        return value.replace("'", "''");
    }

    /**
     * Rebuilds a comma list keeping only entries that parse as long numbers; blanks are skipped
     * and other entries are logged and dropped. Example: " 3, x,,12" gives "3,12". Null or an
     * all-invalid list gives "", which leaves an empty in() in the calling SQL.
     */
    private static String toIdList(String ids) {
        StringBuffer sb = new StringBuffer();
        if (ids == null) return "";
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() == 0) continue;
            try {
                long v = Long.parseLong(part);
                if (sb.length() > 0) sb.append(',');
                sb.append(v);
            } catch (NumberFormatException e) {
                log.error("NavigationMangaeDAO invalid id:" + part);
            }
        }
        return sb.toString();
    }

    /**
     * Assigns nv a new "navProductId" id before inserting, so the caller's object carries the new
     * id even if the insert fails; righticonid is always 31 and sysIdRef is not written.
     */
    public void creatNP(DBManager dbm, NavigationProduct nv) {
        try {
            UIDGenerator uid = new UIDGenerator();
            long id = uid.getNewID(dbm, "navProductId");
            nv.setId((int) id);
            String sql = "insert into navigation_product(id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity) values(" + nv.getId() + ",'" + sqlText(nv.getSequencekey()) + "','" + sqlText(nv.getName()) +
                    "'," + nv.getBusinesstype() + "," + nv.getExpand() + "," + nv.getHidden() + "," + nv.getLinkId() + "," + nv.getParentId() + "," + nv.getIconId() + ",31,"
                    + nv.getCanMoved() + "," + nv.getCanDelete() + "," + nv.getCanMoveOff() + "," + nv.getDynWorkItem() + "," + nv.getDynSimpleEnity() + ")";

            List sqls = new ArrayList();
            sqls.add(sql);
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as creatNP but into the given user's tree, without a sysIdRef.
     */
    public void creatMYNP(DBManager dbm, NavigationProduct nv, int userId) {
        try {
            UIDGenerator uid = new UIDGenerator();
            long id = uid.getNewID(dbm, "navProductId");
            nv.setId((int) id);
            String sql = "insert into navigation_user_mywork(userId,id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved,candelete,canmoveoff,dynworkitem,dynsimpleentity) values(" +
                    userId + "," + nv.getId() + ",'" + sqlText(nv.getSequencekey()) + "','" + sqlText(nv.getName()) +
                    "'," + nv.getBusinesstype() + "," + nv.getExpand() + "," + nv.getHidden() + "," + nv.getLinkId() + "," + nv.getParentId() + "," + nv.getIconId() + ",31,"
                    + nv.getCanMoved() + "," + nv.getCanDelete() + "," + nv.getCanMoveOff() + "," + nv.getDynWorkItem() + "," + nv.getDynSimpleEnity() + ")";

            List sqls = new ArrayList();
            sqls.add(sql);
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With autocreatId true a new "navEntityId" id replaces the node's id; with false the caller
     * must already have set the id, as creatEntityFirstArea does.
     */
    public void creatENP(DBManager dbm, NavigationEntity nv, boolean autocreatId) {
        try {
            if (autocreatId) {
                UIDGenerator uid = new UIDGenerator();
                long id = uid.getNewID(dbm, "navEntityId");
                nv.getNp().setId((int) id);
            }
            String sql = "insert into navigation_entity(entityid,id,sequencekey,name,businesstype,expand,hidden,linkid,parentid,iconid,righticonid,canmoved" +
                    ",candelete,canmoveoff,dynworkitem,dynsimpleentity) " +
                    " values (" + nv.getEntityId() + "," + nv.getNp().getId() + ",'" + sqlText(nv.getNp().getSequencekey()) +
                    "','" + sqlText(nv.getNp().getName()) + "'," + nv.getNp().getBusinesstype() + "," + nv.getNp().getExpand() + "," + nv.getNp().getHidden() +
                    "," + nv.getNp().getLinkId() + "," + nv.getNp().getParentId() + "," + nv.getNp().getIconId() + ",31" +
                    "," + nv.getNp().getCanMoved() + "," + nv.getNp().getCanDelete() + "," + nv.getNp().getCanMoveOff() + "," + nv.getNp().getDynWorkItem() + "," + nv.getNp().getDynSimpleEnity() + ")";
            List sqls = new ArrayList();
            sqls.add(sql);
            dbm.executeBatch(sqls);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A new icon row is created only for a type-1 node with a self-defined icon when isChangeIcon
     * is 1; in every case the name and icon id in nv are then written.
     */
    public void editNP1(DBManager dbm, NavigationProduct nv, int isChangeIcon) {
        if (nv.getBusinesstype() == 1 && nv.getIconIsSelfdefining() == 1 && isChangeIcon == 1) {
            creatIcon(dbm, nv);
        }

        //update product
        List sqls = new ArrayList();
        sqls.add("update navigation_product set name='" + sqlText(nv.getName()) + "',iconid=" + nv.getIconId() + " where id=" + nv.getId());
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }

    }

    /**
     * Same as editNP1 on navigation_entity, matched on id alone without an entityid condition.
     */
    public void editNE1(DBManager dbm, NavigationProduct nv, int isChangeIcon) {
        if (nv.getBusinesstype() == 1 && nv.getIconIsSelfdefining() == 1 && isChangeIcon == 1) {
            creatIcon(dbm, nv);
        }

        //update entity nav
        List sqls = new ArrayList();
        sqls.add("update navigation_entity set name='" + sqlText(nv.getName()) + "',iconid=" + nv.getIconId() + " where  id=" + nv.getId());
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }

    }

    /**
     * Changes only the name and hidden flag of a system row.
     */
    public void editNP2(DBManager dbm, NavigationProduct nv) {
        //update product
        List sqls = new ArrayList();
        sqls.add("update navigation_product set name='" + sqlText(nv.getName()) + "',hidden=" + nv.getHidden() + " where id=" + nv.getId());
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * The name and the hidden flag change; the other fields stay as they are.
     */
    public void editMYNP2(DBManager dbm, NavigationProduct nv, int userId) {
        //update mywork nav
        List sqls = new ArrayList();
        // The userid condition keeps another user's row with the same id from being changed.
        sqls.add("update navigation_user_mywork set name='" + sqlText(nv.getName()) + "',hidden=" + nv.getHidden() + " where userid=" + userId + " and id=" + nv.getId());
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }
    }

    /**
     * Renames a system row and, when it lies in the template subtree, the user copies of it as
     * well.
     */
    public void editNP3(DBManager dbm, NavigationProduct nv) { //also sync the name to mywork
        //update product
        List sqls = new ArrayList();
        sqls.add("update navigation_product set name='" + sqlText(nv.getName()) + "' where id=" + nv.getId());

        //如果节点出现在我的工作区，则先更新mywork节点的名称
        NavigationProduct nv1 = loadSingleNP(dbm, nv.getId());
        // loadSingleNP reads the current row and throws if the id does not exist; the test is a
        // prefix test for the template subtree.
        if (nv1.getSequencekey().indexOf("0001") == 0) {
            if (!useNewMyworkLink)
                sqls.add("update navigation_user_mywork  set name='" + sqlText(nv.getName()) + "' where linkId=" + nv1.getLinkId());
            else
                sqls.add("update navigation_user_mywork  set name='" + sqlText(nv.getName()) + "' where sysIdRef=" + nv1.getId());
        }
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            log.error("NavigationMangaeDAO sqls:" + sqls.toString());
            e.printStackTrace();
        }

    }

    private void updateMyworkLink() {
        String sql = "update navigation_user_mywork  set name='个人报工dddd' where linkid=4";
    }

    /**
     * Every row becomes a NavigationProduct; parse errors propagate to the calling method's catch.
     */
    private List convert2NPList(Vector vec) {
        List d = new ArrayList();
        for (Iterator itn = vec.iterator(); itn.hasNext(); ) {
            Hashtable item = (Hashtable) itn.next();
            NavigationProduct np = conver2NP(item);
            d.add(np);
        }
        return d;
    }


    /**
     * Numeric fields are set only when their column is present and not an empty string, so they
     * otherwise keep the object's defaults; the icon and link objects are always attached, even
     * when the join found no icon or link.
     */
    private NavigationProduct conver2NP(Hashtable item) {


        NavigationProduct nl = new NavigationProduct();
        if (item.get("id".toUpperCase()) != null)
            nl.setId(Integer.parseInt(item.get("id".toUpperCase()).toString()));
        if (item.get("businesstype".toUpperCase()) != null && !item.get("businesstype".toUpperCase()).equals(""))
            nl.setBusinesstype(Integer.parseInt(item.get("businesstype".toUpperCase()).toString()));
        if (item.get("expand".toUpperCase()) != null && !item.get("expand".toUpperCase()).equals(""))
            nl.setExpand(Integer.parseInt(item.get("expand".toUpperCase()).toString()));
        if (item.get("hidden".toUpperCase()) != null && !item.get("hidden".toUpperCase()).equals(""))
            nl.setHidden(Integer.parseInt(item.get("hidden".toUpperCase()).toString()));
        // A missing or empty linkId sets -1, the value a left join with no link produces here,
        // rather than the default.
        if (item.get("linkId".toUpperCase()) != null && !item.get("linkId".toUpperCase()).equals(""))
            nl.setLinkId(Integer.parseInt(item.get("linkId".toUpperCase()).toString()));
        else nl.setLinkId(-1);
        if (item.get("parentId".toUpperCase()) != null && !item.get("parentId".toUpperCase()).equals(""))
            nl.setParentId(Integer.parseInt(item.get("parentId".toUpperCase()).toString()));
        if (item.get("iconId".toUpperCase()) != null && !item.get("iconId".toUpperCase()).equals(""))
            nl.setIconId(Integer.parseInt(item.get("iconId".toUpperCase()).toString()));
        if (item.get("rightIconId".toUpperCase()) != null && !item.get("rightIconId".toUpperCase()).equals(""))
            nl.setRightIconId(Integer.parseInt(item.get("rightIconId".toUpperCase()).toString()));
        if (item.get("canMoved".toUpperCase()) != null && !item.get("canMoved".toUpperCase()).equals(""))
            nl.setCanMoved(Integer.parseInt(item.get("canMoved".toUpperCase()).toString()));
        if (item.get("canDelete".toUpperCase()) != null && !item.get("canDelete".toUpperCase()).equals(""))
            nl.setCanDelete(Integer.parseInt(item.get("canDelete".toUpperCase()).toString()));
        if (item.get("canMoveOff".toUpperCase()) != null && !item.get("canMoveOff".toUpperCase()).equals(""))
            nl.setCanMoveOff(Integer.parseInt(item.get("canMoveOff".toUpperCase()).toString()));
        if (item.get("dynWorkItem".toUpperCase()) != null && !item.get("dynWorkItem".toUpperCase()).equals(""))
            nl.setDynWorkItem(Integer.parseInt(item.get("dynWorkItem".toUpperCase()).toString()));
        if (item.get("dynSimpleEntity".toUpperCase()) != null && !item.get("dynSimpleEntity".toUpperCase()).equals(""))
            nl.setDynSimpleEnity(Integer.parseInt(item.get("dynSimpleEntity".toUpperCase()).toString()));
        if (item.get("sequencekey".toUpperCase()) != null)
            nl.setSequencekey(item.get("sequencekey".toUpperCase()).toString());
        if (item.get("name".toUpperCase()) != null)
            nl.setName(item.get("name".toUpperCase()).toString());

        // The icon fields come from the aliased columns of the icon join; for raw table queries
        // only ICONID is present, so the icon gets just its id.
        NavigationIcon ni = new NavigationIcon();
        if (item.get("iconId".toUpperCase()) != null && !item.get("iconId".toUpperCase()).equals(""))
            ni.setId(Integer.parseInt(item.get("iconId".toUpperCase()).toString()));
        if (item.get("isSelfdefining".toUpperCase()) != null && !item.get("isSelfdefining".toUpperCase()).equals(""))
            ni.setIsSelfdefining(Integer.parseInt(item.get("isSelfdefining".toUpperCase()).toString()));
        if (item.get("iconUrl".toUpperCase()) != null)
            ni.setUrl(item.get("iconUrl".toUpperCase()).toString());

        NavigationLink nk = new NavigationLink();
        if (item.get("linkId".toUpperCase()) != null && !item.get("linkId".toUpperCase()).equals(""))
            nk.setId(Integer.parseInt(item.get("linkId".toUpperCase()).toString()));
        if (item.get("linkname".toUpperCase()) != null)
            nk.setName(item.get("linkname".toUpperCase()).toString());
        if (item.get("linkurl".toUpperCase()) != null)
            nk.setUrl(item.get("linkurl".toUpperCase()).toString());
        if (item.get("linkcpid".toUpperCase()) != null)
            nk.setCpID(item.get("linkcpid".toUpperCase()).toString());
        if (item.get("linkRightIconid".toUpperCase()) != null && !item.get("linkRightIconid".toUpperCase()).equals(""))
            nk.setRightIconId(Integer.parseInt(item.get("linkRightIconid".toUpperCase()).toString()));
        // objid, restrictArea and delflag are read only when the row has a link id, because the
        // left join leaves these columns empty when no link matched.
        if (item.get("linkobjid".toUpperCase()) != null && !item.get("linkId".toUpperCase()).equals(""))
            nk.setObjid(Integer.parseInt(item.get("linkobjid".toUpperCase()).toString()));
        if (item.get("linkclassName".toUpperCase()) != null)
            nk.setClassName(item.get("linkclassName".toUpperCase()).toString());
        if (item.get("linkrestrictArea".toUpperCase()) != null && !item.get("linkId".toUpperCase()).equals(""))
            nk.setRestrictArea(Integer.parseInt(item.get("linkrestrictArea".toUpperCase()).toString()));
        if (item.get("linkDelflag".toUpperCase()) != null && !item.get("linkId".toUpperCase()).equals(""))
            nk.setDelflag(Integer.parseInt(item.get("linkDelflag".toUpperCase()).toString()));

        nl.setIcon(ni);
        nl.setLink(nk);

        return nl;
    }
}

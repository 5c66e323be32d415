/*
 * Stores, lists, shares and deletes saved search filters per user and object type by building SQL
 * for a DBManager. It also converts filter conditions between a key/value Map and the XML kept in
 * the filtercond1 column. Text literals pass through escapeSql, comma-separated ids through
 * toIdList, and sort clauses through toOrderBy before any SQL is built; new filter ids come from
 * UIDGenerator. The userfilter_last table holds the last-used filter id per user and object type,
 * and the list queries use it to set LASTACCESSED to "1" on the matching row. userfilter_pub and
 * userfilter_sub record publishing and subscribing, which is how other users' filters reach a
 * user's lists. getFiltercondXML writes p elements and an optional characs element;
 * getFiltercondMapList reads them back into TeamCharacVO objects, and getFiltercondMapMap reads
 * them into a flat map.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.resource.vo.TeamCharacVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;

/**
 * UserFilter，包括用户过滤器的增删改查，从xml类型的filterCond1转换成普通的键值对存在的Map，及从Map转换成xml类型的filterCond1
 * 例如：{usercode=113, searchtabs=1, isall=0}转换成<filter><p n="usercode"><v>113</v></p><p
 * n="searchtabs"><v>1</v></p> <p n="isall"><v>0</v></p></filter>
 * 
 */
public class UserFilter {

    // 日志实例
    private static ILogger log = LoggerManager.getInstance()
            .create(UserFilter.class.getName());

    // 转义SQL字符串常量中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted SQL literal, so O'Neil
        // becomes O''Neil. A null value becomes an empty string, and the literal is written as ''.
        return value == null ? "" : value.replace("'", "''");
    }

    // 排序项：列名或序号，可带asc/desc及nulls first/last
    private static final Pattern ORDER_ITEM = Pattern
            .compile("\\s*[A-Za-z0-9_.$#]+(\\s+(?i:asc|desc))?(\\s+(?i:nulls\\s+(?:first|last)))?\\s*");

    // 将逗号分隔的id串转换为数字列表
    private static String toIdList(String ids) {
        // Each piece is trimmed and parsed with Long.parseLong, so the result holds only decimal
        // numbers joined by commas: "12, 7" gives "12,7". An empty or non-numeric piece throws
        // NumberFormatException, as for "3,,4" or an empty string. A null ids throws
        // NullPointerException at split.
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            // A comma goes before every id except the first, because sb is still empty only while
            // the first id is appended.
            if (sb.length() > 0)
                sb.append(',');
            sb.append(Long.parseLong(id.trim()));
        }
        return sb.toString();
    }

    // 校验order by子句
    private static String toOrderBy(String sort) {
        // The limit of -1 keeps trailing empty items, so "filtername," fails the pattern instead
        // of losing its last item. Each item must be a single column name or position, optionally
        // followed by asc/desc and nulls first/last. "filtername desc, 2" passes, while "" or "1;
        // x" throws IllegalArgumentException. A valid sort is returned unchanged.
        for (String item : sort.split(",", -1)) {
            if (!ORDER_ITEM.matcher(item).matches())
                throw new IllegalArgumentException("invalid sort: " + sort);
        }
        return sort;
    }

    /**
     * Inserts one filter owned by userid with a fresh id. lastaccessed is written as 0 and
     * filtercond2 and filtercond3 as empty strings, which keeps these rows apart from the 'search'
     * rows written by addSearcHUserFilter. Returns whatever dbm.insert returns.
     */
    public int addUserFilter(DBManager dbm, int userid, int objecttype,
            String filtername, String description, String filtercond1)
            throws Exception {
        try {
            UIDGenerator uid = new UIDGenerator();
            // The id is generated under the "filterid" key before the insert so it can be written
            // into the new row.
            int filterid = (int) uid.getNewID(dbm, "filterid");
            return dbm
                    .insert("insert into userfilter (userid, filterid, objecttype, filtername, description, lastaccessed, filtercond1, filtercond2, filtercond3)"
                            + " values ("
                            + userid
                            + ", "
                            + filterid
                            + ", "
                            + objecttype
                            + ", '"
                            + escapeSql(filtername)
                            + "', '"
                            + escapeSql(description)
                            + "', 0, '"
                            + escapeSql(filtercond1) + "', '', '')");
        } catch (Exception e) {
            // The message is logged and the same exception is rethrown, so callers still see the
            // failure; the other catch blocks in this class work the same way.
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Keeps one 'search' filter per user and object type. Existing rows with filtercond3='search'
     * are removed, a new row is inserted with lastaccessed 1 and filtercond3 'search', and
     * userfilter_last is pointed at the new id.
     */
    public int addSearcHUserFilter(DBManager dbm, int userid, int objecttype,
            String filtername, String description, String filtercond1)
            throws Exception {
        try {
            dbm.delete("delete userfilter where objecttype="+objecttype+" and userid="+userid+" and filtercond3='search'");
            dbm.update("update userfilter set lastaccessed=0 where objecttype="+objecttype+" and userid="+userid+" and filtercond3='search'");
            
            UIDGenerator uid = new UIDGenerator();
            int filterid = (int) uid.getNewID(dbm, "filterid");
            String sql = "insert into userfilter (userid, filterid, objecttype, filtername, description, lastaccessed, filtercond1, filtercond2, filtercond3)"
                    + " values ("
                    + userid
                    + ", "
                    + filterid
                    + ", "
                    + objecttype
                    + ", '"
                    + escapeSql(filtername)
                    + "', '"
                    + escapeSql(description)
                    + "', 1, '"
                    + escapeSql(filtercond1) + "', '', 'search')";

            // The new id is passed as a string because lastaccessedUserFilter runs its argument
            // through toIdList.
            lastaccessedUserFilter(dbm, userid, objecttype, String.valueOf(filterid));
            return dbm.insert(sql);

        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * filterid goes through toIdList, so non-numeric text throws NumberFormatException before any
     * SQL is built.
     */
    public int updateUserFilter(DBManager dbm, String filterid,
            String filtername, String description, String filtercond1)
            throws Exception {
        try {
            return dbm
                    .update("update userfilter set filtername='"
                            + escapeSql(filtername)
                            + "', description='"
                            + escapeSql(description)
                            + "',filtercond1='"
                            + escapeSql(filtercond1)
                            + "' where filterid="
                            + toIdList(filterid));
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Works as an upsert. The update runs first, and only when it matches no row (counts 0) is a
     * row inserted. For example, the first call for user 5 and type 2 inserts (5, 2, id), and
     * later calls rewrite that row.
     */
    public void lastaccessedUserFilter(DBManager dbm, int userid,
            int objecttype, String lastaccessid) throws Exception {
        try {
            lastaccessid = toIdList(lastaccessid);
            int counts = dbm.update("update userfilter_last"
                    + " set lastaccessid=" + lastaccessid + " where userid="
                    + userid + " and objecttype=" + objecttype);
            if (counts == 0) {
                dbm
                        .insert("insert into userfilter_last(userid,objecttype,lastaccessid)"
                                + " values(" + userid + "," + objecttype + ","
                                + lastaccessid + ")");
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the stored value as is, without checking that the filter still exists;
     * getLastaccessedUserFilter is the checking variant.
     */
    public String getLastFilter(DBManager dbm, int userid, int objecttype)
            throws Exception {
        String lastFilter = dbm
                .executeQueryString("select lastaccessid from userfilter_last where userid ="
                        + userid + " and objecttype=" + objecttype);
        return lastFilter;
    }


    /**
     * Reads the last-used id for the user or the shared userid -1. It returns "0" when nothing is
     * stored, or when the id is no longer among the user's own, system or subscribed filters
     * listed by getUserFiltersAll. For example, if "42" is stored but filter 42 was deleted, the
     * result is "0".
     */
    public String getLastaccessedUserFilter(DBManager dbm, int userid,
            int objecttype) throws Exception {

        try{String lastaccessid = dbm
                .executeQueryString("select lastaccessid from userfilter_last where userid in ("
                        + userid + ",-1) and objecttype=" + objecttype);
        // Both null and an empty string count as no last filter.
        if(lastaccessid==null||lastaccessid.equals("")){
            lastaccessid="0";
        }else{
            boolean flag=true;
            List list=getUserFiltersAll(dbm,userid,objecttype);
            for(int i=0;i<list.size();i++){
                Map map=(Map)list.get(i);
                 // Ids are compared as strings, so the stored text must equal the FILTERID text
                 // exactly.
                 if(((String)map.get("FILTERID")).equals(lastaccessid)){
                     flag=false;                     
                 }
            }
            if(flag)
                lastaccessid="0";
        }

        return lastaccessid;}
        catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }


    /**
     * 查询出用户自己的和已订阅的userfilters
     * @param dbm
     * @param userid
     * @param objecttype
     * @return
     */
    public List getUserFilters(DBManager dbm, int userid, int objecttype)
            throws Exception {
        // Returns the user's own filters followed by the filters they subscribe to. For own rows,
        // the pubfilterid column counts this user's userfilter_pub rows for the filter, so a
        // non-zero value means it is published. Subscribed rows have no pubfilterid column.
        // lastaccessed is selected as the constant 0 and changed below.
        List list;
        try {
            list = dbm.executeQueryVector3("select userid,filterid,objecttype,filtername,description,0 lastaccessed,"
                      
                            + "(select count(FILTERID) from userfilter_pub where userid="+
                            userid+" and OBJECTTYPE="+objecttype+" and FILTERID=userfilter.FILTERID) pubfilterid "+
                     " from userfilter where userid="
                            + userid + " and objecttype = " + objecttype + " order by filterid");
            list.addAll(dbm
                    .executeQueryVector3("select uf.userid,uf.filterid,uf.objecttype,filtername,description,0 lastaccessed"

                            + " from userfilter uf,userfilter_sub us where us.userid=" + userid + " and us.objecttype = " + objecttype +
                            " and uf.filterid=us.filterid  order by uf.filterid"));

            // nvl turns a null lastaccessid into 0. Only rows whose FILTERID string equals this
            // value get LASTACCESSED "1".
            String lastObj = dbm
            .executeQueryString("select nvl(lastaccessid,0) from userfilter_last where userid="
                    + userid + " and objecttype=" + objecttype);
            for(int i=0;i<list.size();i++){
                Map map=(Map)list.get(i);
                 if(((String)map.get("FILTERID")).equals(lastObj))
                     map.put("LASTACCESSED","1");
            }
            
            return list;
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }
    /**
     * 查询出用户自己的userfilters
     * @param dbm
     * @param userid
     * @param objecttype
     * @return
     */
    public List getUserFiltersA(DBManager dbm, int userid, int objecttype)
            throws Exception {
        List list;
        try {
            // Same query and last-accessed marking as getUserFilters, but only for the user's own
            // filters, with no subscribed rows appended.
            list = dbm.executeQueryVector3("select userid,filterid,objecttype,filtername,description,0 lastaccessed,"
                    
                    + "(select count(FILTERID) from userfilter_pub where userid="+
                    userid+" and OBJECTTYPE="+objecttype+" and FILTERID=userfilter.FILTERID) pubfilterid "+
             " from userfilter where userid="
                    + userid + " and objecttype = " + objecttype + " order by filterid");
           
            String lastObj = dbm
            .executeQueryString("select nvl(lastaccessid,0) from userfilter_last where userid="
                    + userid + " and objecttype=" + objecttype);
            for(int i=0;i<list.size();i++){
                Map map=(Map)list.get(i);
                 if(((String)map.get("FILTERID")).equals(lastObj))
                     map.put("LASTACCESSED","1");
            }
            
            return list;
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Lists the user's subscriptions enriched by scalar subqueries keyed on each subscribed filter
     * id: the publisher's username and employee code, the filter name, the description and the
     * publish date. Each subquery has to yield at most one row, so the query depends on each
     * filterid having at most one userfilter_pub row.
     */
    public List getUserFiltersSub(DBManager dbm, int userid, int objecttype)
            throws Exception {
        try {
            StringBuffer sql = new StringBuffer();
            sql
                    .append("select userfilter_sub.*,(select username from org_userinfo ou,userfilter_pub up ");
            sql
                    .append(" where ou.userid=up.USERID and up.FILTERID=userfilter_sub.FILTERID) PUBUSERNAME ");
            sql
                    .append(",(select EMPLOYEECODE from org_userinfo ou,userfilter_pub up ");
            sql
                    .append(" where ou.userid=up.USERID and up.FILTERID=userfilter_sub.FILTERID) usercode ");
            sql
                    .append(",(select filtername from userfilter where FILTERID=userfilter_sub.FILTERID ) filtername ");
            sql
                    .append(",(select description from userfilter where FILTERID=userfilter_sub.FILTERID ) description ");
            sql
                    .append(",(select pubdate from userfilter_pub up ");
            sql
                    .append(" where up.FILTERID=userfilter_sub.FILTERID) pubdate ");
            sql
                    .append(" from userfilter_sub where userid=" + userid
                            + " and OBJECTTYPE=" + objecttype);
            return dbm.executeQueryVector3(sql.toString());
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }

    }

    /**
     * Lists filters published by other users for this object type that this user has not yet
     * subscribed to. Wrapping the enriched select in an outer select lets the where and order by
     * clauses refer to computed columns such as PUBUSERNAME.
     */
    public List getOtherUserFiltersSub(DBManager dbm, int userid,
            int objecttype, String sort) throws Exception {
        try {
            StringBuffer sql = new StringBuffer();
            sql
                    .append("select * from (select userfilter_pub.*,(select username from org_userinfo where userid=userfilter_pub.USERID) PUBUSERNAME ");

            sql
                    .append(",(select EMPLOYEECODE from org_userinfo where userid=userfilter_pub.USERID) usercode ");

            sql
                    .append(",(select filtername from userfilter where FILTERID=userfilter_pub.FILTERID ) filtername ");
            sql
                    .append(",(select description from userfilter where FILTERID=userfilter_pub.FILTERID ) description ");

            sql.append(" from userfilter_pub) where userid!=" + userid
                    + " and OBJECTTYPE=" + objecttype);
            sql
                    .append(" and filterid not in (select filterid from userfilter_sub where userid="
                            + userid + " and OBJECTTYPE=" + objecttype + ")");
            // toOrderBy throws IllegalArgumentException for an invalid sort before the query runs;
            // the catch logs it and rethrows it.
            sql.append(" order by " + toOrderBy(sort));
            return dbm.executeQueryVector3(sql.toString());
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }

    }
    // 查询出userid=userid和userid=-1的共用的userfilters
    public List getUserFiltersAll(DBManager dbm, int userid, int objecttype)
            throws Exception {
        // Combines the user's own and system (userid -1) filters with subscribed ones.
        // getLastaccessedUserFilter uses this list to decide whether a stored id is still valid.
        List list;
        try {
            list = dbm
                    .executeQueryVector3("select userid,filterid,objecttype,filtername,description,0 lastaccessed"
                            + " from userfilter where userid in (" + userid + ",-1) and objecttype = " + objecttype +
                            " order by filterid");
            list.addAll(dbm
                    .executeQueryVector3("select uf.userid,uf.filterid,uf.objecttype,filtername,description,0 lastaccessed"
                            + " from userfilter uf,userfilter_sub us where us.userid=" + userid + " and us.objecttype = " + objecttype +
                            " and uf.filterid=us.filterid  order by uf.filterid"));

            String lastObj = dbm
            .executeQueryString("select nvl(lastaccessid,0) from userfilter_last where userid="
                    + userid + " and objecttype=" + objecttype);
            for(int i=0;i<list.size();i++){
                Map map=(Map)list.get(i);
                 if(((String)map.get("FILTERID")).equals(lastObj))
                     map.put("LASTACCESSED","1");
            }

            return list;
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }
    //查询出系统定义的过滤条件
    public List getUserFiltersAllSys(DBManager dbm, int userid, int objecttype)
    throws Exception {
        // Only system filters (userid -1) plus the user's subscriptions are read; userid is used
        // only for the subscription join and the last-accessed lookup.
        List list;
        try {
            list = dbm
                    .executeQueryVector3("select userid,filterid,objecttype,filtername,description,0 lastaccessed"
                            + " from userfilter where userid in (-1) and objecttype = " + objecttype +
                            " order by filterid");
            list.addAll(dbm
                    .executeQueryVector3("select uf.userid,uf.filterid,uf.objecttype,filtername,description,0 lastaccessed"
                            + " from userfilter uf,userfilter_sub us where us.userid=" + userid + " and us.objecttype = " + objecttype +
                            " and uf.filterid=us.filterid  order by uf.filterid"));
            String lastObj = dbm
            .executeQueryString("select nvl(lastaccessid,0) from userfilter_last where userid="
                    + userid + " and objecttype=" + objecttype);
            for(int i=0;i<list.size();i++){
                Map map=(Map)list.get(i);
                 if(((String)map.get("FILTERID")).equals(lastObj))
                     map.put("LASTACCESSED","1");
            }
            return list;
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    // 得到filtercond1的xml 字段值,并用map存储获得的值
    public Map getUserFilter(DBManager dbm, int filterid) throws Exception {
        // Loads the whole row by id, parses its FILTERCOND1 XML with getFiltercondMapMap, and adds
        // the parsed map to the row map under the key "userfilterMap". An empty FILTERCOND1 is
        // passed to parseText as is.
        try {
            Map map = dbm
                    .executeQueryHashtable("select * from userfilter where filterid = "
                            + filterid);
            Map filtercond1Map = getFiltercondMapMap((String) map
                    .get("FILTERCOND1"));
            map.put("userfilterMap", filtercond1Map);
            return map;
        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * 用给定的由key，value组成的map,得到最终保存在数据库中的xml。
     * 非空字符串值保存为p元素；有isCharac时，键名含c的TeamCharacVO列表保存为characs元素。
     */
    public String getFiltercondXML(Map pMap) {
        // The root element is always "filter"; only the entries selected below become child
        // elements.
        org.dom4j.Document document = org.dom4j.DocumentHelper.createDocument();
        org.dom4j.Element root = document.addElement("filter");
        // Characteristic lists are written only when the map holds a non-null "isCharac" entry. If
        // that entry is a non-empty String, it is also written as an ordinary p element.
        boolean isCharac = pMap.get("isCharac") != null;
        Set set = pMap.entrySet();
        for (Iterator it = set.iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            String key = (String) en.getKey();
            Object v = en.getValue();
            if (v == null)
                continue;
            // Only values whose class is exactly String become p elements; every other non-null
            // value reaches the characs branch.
            if (v.getClass().equals(java.lang.String.class)) {
                // Empty strings and the display and paging keys are skipped. For example,
                // {usercode=113, pageSize=20, filtername=x} produces just one p element, for
                // usercode.
                if ((!v.equals(""))
                        && (!key.equals("filterdescription"))
                        && (!key.equals("filtername"))
                        && (!key.equals("currentPage"))
                        && !key.equals("pageSize")
                        && !key.equals("viewType"))
                    root.addElement("p").addAttribute("n", key).addElement("v")
                            .addText((String) v);
            } else {
                if (isCharac) {
                    // Any key containing c or C qualifies, and its value is cast to a List of
                    // TeamCharacVO, so another non-String type under such a key throws
                    // ClassCastException. When reading back, only the first characs element is
                    // used.
                    if (key.toLowerCase().indexOf("c") > -1) {
                        org.dom4j.Element characs = root.addElement("characs")
                                .addAttribute("n", key);
                        for (Iterator itTcvo = ((List) v).iterator(); itTcvo
                                .hasNext();) {
                            TeamCharacVO tcvo = (TeamCharacVO) itTcvo.next();
                            org.dom4j.Element cel = characs
                                    .addElement("c")
                                    .addAttribute("cID",
                                            Integer.toString(tcvo.getCharacID()));
                            String cv = null;
                            String t = null;
                            if (tcvo.getType() != null
                                    && tcvo.getType().equals("I")) {
                                t = "I";
                                cv = Integer.toString(tcvo.getIntValue());
                            } else if (tcvo.getDateTimeValue() != null
                                    && !tcvo.getDateTimeValue().equals("")) {
                                t = "D";
                                cv = tcvo.getDateTimeValue();
                            } else if (tcvo.getCharacValueID() != null
                                    && !tcvo.getCharacValueID().equals("")) {
                                t = "C";
                                cv = tcvo.getCharacValueID();
                            } else {
                                t = "S";
                                cv = tcvo.getStringValue();
                            }
                            cel.addAttribute("cv", cv);
                            cel
                                    .addAttribute("t", tcvo.getType() == null ? t
                                            : tcvo.getType());
                        }
                    }
                }
            }
        }
        return document.asXML();
    }

    /**
     * 得到filtercond1 xml 存储的返回的map的值已传给各个set方法,(用作显示依据).
     * @param dbm
     * @param filterid
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public Map getFiltercondMapList(DBManager dbm, int filterid)
            throws SQLException, Exception {
        // Reads only FILTERCOND1 from the row; a null or empty condition yields an empty Hashtable
        // instead of being parsed.
        String filtercond1 = (String) dbm.executeQueryHashtable(
                "select * from userfilter where filterid = " + filterid).get(
                "FILTERCOND1");
        return (filtercond1 == null || filtercond1.equals("")) ? new Hashtable()
                : getFiltercondMapList(filtercond1);
    }

    /**
     *  得到filtercond1 xml 存储的返回的map的值已传给各个set方法,(用作显示依据).
     * @param xml
     * @return map 包含p元素的属性值，以及一个(String,TeamCharacVO List)的项.
     * @throws DocumentException
     */
    public Map getFiltercondMapList(String xml) throws DocumentException {
        // Returns the p elements as String values, plus the items of the first characs element as
        // a TeamCharacVO list under that element's n attribute. Because the map is a Hashtable, a
        // p or characs element without an n attribute throws NullPointerException.
        org.dom4j.Document document = org.dom4j.DocumentHelper.parseText(xml);
        Map<String,List> map = new Hashtable<String,List>();
        org.dom4j.Element root = document.getRootElement();
        getpropsFromXml(map, root);
        org.dom4j.Element characs = root.element("characs");
        if (characs != null) {
        	List lv = characs.elements("c");
        	List<TeamCharacVO> planCharacs = new ArrayList<TeamCharacVO>();
        	for (int i = 0; i < lv.size(); i++) {
        		planCharacs.add(element2Vo(lv, i));
        	}
        	// root.element("characs") returns the same element already held in characs.
        	map.put(root.element("characs")
        				.attributeValue("n"),
        			planCharacs);
        }
        return map;
    }

    /**
     * 得到filtercond1 xml 存储的返回的map的属性值.用来显示.
     * @param xml
     * @return
     * @throws DocumentException
     */
    public Map getFiltercondMapMap(String xml) throws DocumentException {
        // Works like getFiltercondMapList but returns plain strings. Characteristics become a
        // cID-to-cv map stored under the fixed key "userFilterValues", whatever the characs n
        // attribute says. If a cID appears twice, the later cv wins.
        org.dom4j.Document document = org.dom4j.DocumentHelper.parseText(xml);
        Map map = new HashMap();

        org.dom4j.Element root = document.getRootElement();
        getpropsFromXml(map, root);

        org.dom4j.Element characs = root.element("characs");
        if (characs != null) {
            List lv = characs.elements("c");

            Map planCharacs = new HashMap();
            for (int i = 0; i < lv.size(); i++) {
                org.dom4j.Element e = (org.dom4j.Element) lv.get(i);
                String k = e.attributeValue("cID");
                String v = e.attributeValue("cv");
                planCharacs.put(k, v);
            }
            map.put("userFilterValues", planCharacs);
        }

        return map;
    }

    /**
     * Each p element adds its n attribute as key and its v text as value, so a repeated n keeps
     * the last value. A p without a v child throws NullPointerException at getText.
     */
    private void getpropsFromXml(Map map, org.dom4j.Element root) {
        List rootProps = root.elements("p");
        for (int i = 0; i < rootProps.size(); i++) {
            org.dom4j.Element tmpe = (org.dom4j.Element) rootProps.get(i);
            map.put(tmpe.attributeValue("n"), tmpe.element("v").getText());
        }
    }

    private TeamCharacVO element2Vo(List lv, int i) {
        org.dom4j.Element tmpe = (org.dom4j.Element) lv.get(i);
        TeamCharacVO tcvo = new TeamCharacVO();
        tcvo.setCharacID(Integer.parseInt(tmpe.attributeValue("cID")));
        tcvo.setType(tmpe.attributeValue("t"));
        if (tcvo.getType() == null
                || (tcvo.getType().equals("S") || tcvo.getType().equals("T"))) {
            tcvo.setStringValue(tmpe.attributeValue("cv"));
        } else if (tcvo.getType() != null && tcvo.getType().equals("I")) {
            tcvo.setIntValue(Integer.parseInt(tmpe.attributeValue("cv")));
        } else if (tcvo.getType() != null && tcvo.getType().equals("D")) {
            tcvo.setDateTimeValue(tmpe.attributeValue("cv"));
        } else if (tcvo.getType() != null && tcvo.getType().equals("L")) {
            tcvo.setCharacValueID(tmpe.attributeValue("cv"));
        } else if (tcvo.getType() != null && tcvo.getType().equals("C")) {
            tcvo.setCharacValueID(tmpe.attributeValue("cv"));
        }
        return tcvo;
    }

    public static void main(String args[]) throws DocumentException {
        UserFilter uf = new UserFilter();
    }

    /**
     * Removes only userfilter rows; publication and subscription rows for these ids are not
     * touched here. Returns the delete result from dbm.
     */
    public int delUserFilters(DBManager dbm, String ids) throws SQLException {

        String sql = "delete from userfilter where filterid in (" + toIdList(ids) + ")";

        return dbm.delete(sql);

    }
    /**
     * Every user's subscriptions to these filters are removed first, without the userid condition.
     * Then only this user's publication rows are removed, and only that second delete's result is
     * returned.
     */
    public int delUserFiltersPublish(DBManager dbm, String ids,int userid) throws SQLException {

        String idList = toIdList(ids);
        String sql = "delete from userfilter_pub  where userid="+userid+" and filterid in (" + idList + ")";
        dbm.delete("delete from userfilter_sub  where filterid in (" + idList + ")");
        return dbm.delete(sql);

    }
    /**
     * Removes only this user's subscriptions to the given filter ids.
     */
    public int delUserFiltersSub(DBManager dbm, String ids,int userid) throws SQLException {

        String sql = "delete from userfilter_sub  where userid="+userid+" and filterid in (" + toIdList(ids) + ")";

        return dbm.delete(sql);

    }
 /**
  * True when the id belongs to a system filter, meaning one stored with userid -1.
  */
 public boolean isSystemFilter(DBManager dbm, String filterid) throws SQLException,Exception {

     String sql="select count(filterid) from userfilter where filterid="+toIdList(filterid)+" and userid=-1";
     return dbm.executeQueryInt(sql)>0;
   
 }
 /**
  * Publishes each id not already in userfilter_pub for this user and type, comparing ids as
  * strings. If "5" is already published and ids is ["5","8"], only 8 is inserted. Repeats within
  * ids are not filtered, so ["8","8"] queues two inserts. All inserts run in one executeBatch.
  */
 public void addUserFilterPublish(DBManager dbm, int userid, int objecttype,ArrayList ids) throws Exception {
     try {
         ArrayList sqllist=new ArrayList();

         // The time is taken once, so every row in this batch gets the same pubdate, converted to
         // SQL text by DateUtil.convertDate.
         String nowtime = DateUtil.getTimeNow(new Date());
         List list =dbm.executeQueryVector3("select filterid from userfilter_pub where userid="+userid+" and objecttype="+objecttype);
         ArrayList pubfilterid=new ArrayList();
         for(int i=0;i<list.size();i++){
             pubfilterid.add((String)((Map) list.get(i)).get("FILTERID"));
         }
         
         for (int i=0;i<ids.size();i++) {
             if(!pubfilterid.contains(ids.get(i).toString()))
                 sqllist.add("insert into userfilter_pub(userid, filterid, objecttype,pubdate)"
                         + " values (" + userid + ", "
                         + Long.parseLong(ids.get(i).toString().trim()) + ", " + objecttype + ", "
                         + DateUtil.convertDate(nowtime) + ")"); 
         }
         dbm.executeBatch(sqllist);
     }catch (Exception e) {
         log.error(e.getMessage());
         throw e;
     }
 }

 /**
  * Queues one subscription insert per id, sharing one subdate, and runs them in a single
  * executeBatch. Unlike addUserFilterPublish, no check against existing rows is made here. Each id
  * must parse as a long after trimming, or the batch is never run.
  */
 public void addUserFilterSub(DBManager dbm, int userid, int objecttype,ArrayList ids) throws Exception {
     try {
         ArrayList sqllist=new ArrayList();

         String nowtime = DateUtil.getTimeNow(new Date());

         for (int i=0;i<ids.size();i++) {
            sqllist.add("insert into userfilter_sub(userid, filterid, objecttype,subdate)"
                     + " values (" + userid + ", "
                     + Long.parseLong(ids.get(i).toString().trim()) + ", " + objecttype + ", "
                     + DateUtil.convertDate(nowtime) + ")"); 
         }
         dbm.executeBatch(sqllist);
     }catch (Exception e) {
         log.error(e.getMessage());
         throw e;
     }
 }
}

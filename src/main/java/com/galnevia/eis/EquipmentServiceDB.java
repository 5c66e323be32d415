/*
 * Loads, checks and writes equipment records, equipment types and models, equipment
 * characteristics and hourly rates, using SQL text built in the code and run through one shared
 * DBManager connection. Public methods that open their own connection (getEquipUseView,
 * deleteEquip, insertequipType) call openDB first and closeDB on both the success and exception
 * paths. The lookup helpers, getCharacList and importEquipmentInfo use dbm as it stands, so a
 * caller must call openDB before them and closeDB after. Failures are mostly swallowed: each is
 * logged and appended as an XML errormsg fragment to errorlist, which the caller reads through
 * geterrorlist.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;
import com.galnevia.process.equipment.vo.EquipmentVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * <p>Title: EquipmentServiceDB</p>
 * <p>Description: 设备</p>
 */
@SuppressWarnings("unchecked")
public class EquipmentServiceDB {
    /**
     * One logger shared by every instance; each catch block in this class writes the exception
     * message here before recording an errormsg entry.
     */
    private static ILogger log = LoggerManager.getInstance().create(EquipmentServiceDB.class.getName());
    /**
     * Collects XML errormsg fragments from every failed call on this instance. The class only
     * appends to it, so entries from earlier calls stay until the instance is discarded.
     */
    private ArrayList errorlist = new ArrayList();
    /**
     * Null until openDB runs. Every query method dereferences it, so calling any of them before
     * openDB throws a NullPointerException.
     */
    private DBManager dbm = null;

    /**
     * 连接数据库
     */
    public void openDB() {
        // A fresh DBManager replaces any earlier one, so calling openDB twice without closeDB
        // leaves the first connection unclosed by this class.
        dbm = new DBManager();
        try {
            dbm.newConnection();

        } catch (SQLException e) {
            // A failed connect is only printed. dbm is still assigned, so the error surfaces
            // later, at the first query that uses the missing connection.
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // Needs a prior openDB; with dbm still null this line throws a NullPointerException.
        dbm.closeConnection(dbm.conn);
    }

    /**
     * Returns the live list, not a copy, so the caller sees entries added by later calls as well.
     */
    public ArrayList geterrorlist() {
        return errorlist;
    }

    /**
     * 字符串值写入SQL文本时转义单引号
     */
    private static String escapeSql(Object value) {
        // Doubling each single quote keeps a value inside its SQL string literal, so it''s becomes
        // it''''s in the SQL text and reads back as it''s. A null value turns into the
        // four-character text null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * @param equipmentgroupname
     * @return
     */
    public int getEquipmentGroupID(String equipmentgroupname) {
        // Stays 0 when the query throws, so a caller cannot tell a lookup failure from a name with
        // no group; the errorlist entry is the only sign of a failure.
        int equipid = 0;
        try {
            // The name is embedded as an escaped literal and the first matching equipmentgroupid
            // is returned as an int.
            equipid = dbm.executeQueryInt("select equipmentgroupid from eq_equipmentgroupinfo where equipmentgroupname ='" +
                                          escapeSql(equipmentgroupname) + "'");
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
        return equipid;
    }

    /**
     * @param equipmentcode
     * @return
     */
    public int getEquipmentID(String equipmentcode) {
        // Shares the failure behaviour of getEquipmentGroupID: 0 on exception, with an errormsg
        // entry numbered 1000.
        int equipid = 0;
        try {
            // The match is on equipmentcode alone, with no delflag filter, so a row marked deleted
            // can still yield an id.
            equipid = dbm.executeQueryInt("select equipmentid from eq_equipmentinfo where equipmentcode ='" +
                                          escapeSql(equipmentcode) + "'");
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
        return equipid;
    }

    /**
     * @param departmentcode
     * @return
     */
    public int getDepartmentID(String departmentcode) {
        // Same pattern as the other lookups: the department code maps to departmentID, and any
        // exception leaves 0 with a 1000 errormsg entry.
        int departmentid = 0;
        try {
            departmentid = dbm.executeQueryInt(
                    "select departmentID from dpt_department where departmentcode ='" +
                    escapeSql(departmentcode) + "'");
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
        return departmentid;
    }

    /**
     * @param equiptypename
     * @return
     */
    @SuppressWarnings("unused")
	public int getEqtypeID(String equiptypename) {
        // The type is found by its display name in eq_typeinfo; 0 comes back when the query
        // throws.
        int eqtypeid = 0;
        try {
            eqtypeid = dbm.executeQueryInt("select eqtypeid from  eq_typeinfo where eqtypename='" + escapeSql(equiptypename) +
                                           "'");
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
        return eqtypeid;
    }

    /**
     * @param equipmodelname
     * @param equiptypeid
     * @return
     */
    @SuppressWarnings("unused")
	public int getEqmodelID(String equipmodelname, int equiptypeid) {
        // The model name is only looked up within the given type id, so the same model name under
        // two types resolves to different ids.
        int eqmodelid = 0;
        try {
            eqmodelid = dbm.executeQueryInt("select eqmodelid from  eq_modelinfo where eqtypeid=" +
                                            equiptypeid + " and eqmodelname='" + escapeSql(equipmodelname) +
                                            "'");
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
        return eqmodelid;
    }

    /**
     * 获取设备特性
     * @param list
     * @return
     */
    public ArrayList getCharacList(ArrayList list) {
        // Holds only the VOs whose characteristic name resolves to a positive charaid. Items with
        // unknown names are dropped without an error entry.
        ArrayList characlist = new ArrayList();
        try {
            // Any exception ends the whole loop, so the returned list holds only the items handled
            // before the failure.
            for (int i = 0; i < list.size(); i++) {
                TeamCharacVO vo = (TeamCharacVO) list.get(i);
                // charaid and datatype come from two separate queries with the same filter: a
                // module name containing EQUIPMENTE, not deleted, and an exact characteristic
                // name.
                int charaid = dbm.executeQueryInt(
                        "select charaid from CFG_CHARAC where modulename like '%EQUIPMENTE%' AND delflag=0 and name='" +
                        escapeSql(vo.getName()) + "'");
                String datatype = dbm.executeQueryString(
                        "select datatype from CFG_CHARAC where modulename like '%EQUIPMENTE%' AND delflag=0 and name='" +
                        escapeSql(vo.getName()) + "'");
                if (charaid > 0) {
                    vo.setCharacID(charaid);
                    // S and T values are kept as the given string; the setter call stores the
                    // value it just read.
                    if (datatype.equals("S") || datatype.equals("T")) {
                        vo.setStringValue(vo.getStringValue());
                    } else if (datatype.equals("I")) {
                        // Only plain digits are accepted once commas are removed. 1,234 becomes
                        // 1234, while -5 or 1.5 fail the match.
                        Pattern p = Pattern.compile("\\d+");
                        if (p.matcher(vo.getStringValue().replaceAll(",", "")).matches()) {
                            // Values longer than int range still match the digit pattern, and then
                            // parseInt throws, which ends the loop through the outer catch.
                            vo.setIntValue(Integer.parseInt(vo.getStringValue().
                                    replaceAll(",", "")));
                        } else {
                            // A bad integer records error 1008, but the VO is still added to
                            // characlist below, with its int value left unset.
                            errorlist.add(
                                    "<errormsg code=\"\" errornumber=\"1008\"  msg=\"特性异常错误," +
                                    vo.getName() + ":该特性为数据类型\"></errormsg>");
                        }
                    } else if (datatype.equals("D")) {
                        String temp = vo.getStringValue();
                        // The pattern needs four digits, a month from 00 to 12 and a day from 00
                        // to 31. A month of 13 is rejected, while a day of 31 in a 30-day month is
                        // accepted.
                        Pattern format = Pattern.compile(
                                "(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])");
                        // An empty date string is allowed and leaves the date value unset, with no
                        // error recorded.
                        if (!temp.equals("")) {
                            if (format.matcher(temp).matches()) {
                                vo.setDateTimeValue(temp);
                            } else {
                                errorlist.add(
                                        "<errormsg code=\"\" errornumber=\"1008\"  msg=\"" +
                                        vo.getName() + ":该特性为日期类型,格式为:YYYY-MM-DD\"></errormsg>");
                            }
                        }

                    } else if (datatype.equals("L")) { //取特性值ID
                        String temp = vo.getStringValue();
                        // A characvalueid above 0 shows that the text is a defined option of this
                        // characteristic; the second query then reads that option's characvalue
                        // code.
                        if (dbm.executeQueryInt(
                            "select characvalueid from CFG_CHARACVALUE where charaid=" +
                            charaid + " and stringvalue='" + escapeSql(temp) + "'") > 0) {
                            vo.setCharacValueID(String.valueOf(dbm.executeQueryInt(
                                    "select characvalue from CFG_CHARACVALUE where charaid=" +
                                    charaid + " and stringvalue='" + escapeSql(temp) + "'")));
                        } else {
                            // Unknown option text gives an empty value id instead of an error, so
                            // the item is still returned.
                            vo.setCharacValueID("");
                        }
                    } else if (datatype.equals("C")) { //取特性值ID
                        String Cid = "";
                        // Multi-choice values arrive joined by underscores. Each part is resolved
                        // on its own, and codes are rejoined with underscores.
                        String[] cvalue = vo.getStringValue().split("_");
                        for (int m = 0; m < cvalue.length; m++) {
                            if (dbm.executeQueryInt(
                                    "select characvalueid from CFG_CHARACVALUE where charaid=" +
                                    charaid + " and stringvalue='" + escapeSql(cvalue[m]) + "'") > 0) {
                                int characvalue = dbm.executeQueryInt(
                                        "select characvalue from CFG_CHARACVALUE where charaid=" +
                                        charaid + " and stringvalue='" + escapeSql(cvalue[m]) + "'");
                                // Parts with no matching option are skipped. For a_b_c where only
                                // b is unknown, the result is the codes of a and c joined by a
                                // single underscore.
                                if (Cid.equals("")) {
                                    Cid = String.valueOf(characvalue);
                                } else {
                                    Cid = Cid + "_" + String.valueOf(characvalue);
                                }
                            }
                        }
                        vo.setCharacValueID(Cid);
                    }
                    // Every datatype branch, including the ones that recorded a 1008 error,
                    // reaches this add, so a VO can be returned with a validation error against
                    // it.
                    characlist.add(vo);
                }
            }
        } catch (Exception e) {
            log.error("[接口调用异常][getCharacList:" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
        return characlist;
    }

    /**
     * Reads every row of EQUIP_USE_VIEW into EquipmentVO objects on a connection of its own; rows
     * that fail mapping end the read and leave the rows mapped so far.
     */
    public ArrayList getEquipUseView() {
        ArrayList list = new ArrayList();
        Vector vector = null;
        try {
            openDB();
            // equipmentcode,equipmentname | 设备信息
            // departmentcode,departmentname	| 部门信息
            // equipmenttype	| 类型
            // equipmentmodel	| 型号
            // repeat | 重复类别
            // initvalue,surplusvalue | 原值、剩余价值
            // startupdate | 启用日期
            // startdate,finishdate		| 使用开始、结束日期
            // equipstat			| 状态
            StringBuffer sqlstr = new StringBuffer();
            // The selected columns must match the uppercase keys read below, because each row
            // arrives as a Hashtable keyed by column name.
            sqlstr.append("select ")
                    .append("equipmentcode, equipmentname,departmentname,departmentcode,equipmenttype,equipmentmodel")
                    .append(",repeat,initvalue,surplusvalue,startupdate,equipstat,startdate,finishdate")
                    .append(" from EQUIP_USE_VIEW ");
            // Each element of the returned Vector is one row; the loop below casts it to a
            // Hashtable.
            vector = dbm.executeQueryVector3(sqlstr.toString());
            Iterator import1 = vector.iterator();
            Hashtable hables = null;
            EquipmentVO EquipmentVO = null;
            while (import1.hasNext()) {
                EquipmentVO = new EquipmentVO();
                // A key missing from the row makes get return null, and the following toString
                // throws. The catch then ends the read, keeping the rows already added.
                hables = (Hashtable) import1.next();
                // 设备编号
                EquipmentVO.setEquipmentcode(hables.get("equipmentcode".toUpperCase()).toString());
                // 设备名称
                EquipmentVO.setEquipmentname(hables.get("equipmentname".toUpperCase()).toString());
                // 设备部门名称
                EquipmentVO.setDepartmentName(hables.get("departmentname".toUpperCase()).toString());
                // 设备部门编码
                EquipmentVO.setDepartmentcode(hables.get("departmentcode".toUpperCase()).toString());
                // 设备类型
                EquipmentVO.setEquipmenttypeName(hables.get("equipmenttype".toUpperCase()).toString());
                // 设备型号
                EquipmentVO.setEquipmentmodelName(hables.get("equipmentmodel".toUpperCase()).toString());
                // 设备重复
                EquipmentVO.setRepeatName(hables.get("repeat".toUpperCase()).toString());
                // 原价
                EquipmentVO.setInitvalue(CommonUtilFunction.parseDouble(hables.get("initvalue".toUpperCase()).toString()));
                // 剩余价值
                EquipmentVO.setSurplusvalue(CommonUtilFunction.parseDouble(hables.get("surplusvalue".toUpperCase()).toString()));
                // 启用日期
                String startupdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate((String) hables.get("STARTUPDATE")));
                // This test compares string references, not contents.
                if (startupdate != "") {
                    EquipmentVO.setStartdate(startupdate);
                }
                // 使用开始时间
                String startdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate((String) hables.get("STARTDATE")));
                if (startdate != "") {
                    EquipmentVO.setEuserstartdate(startdate);
                }
                // 使用结束时间
                String finishdate = DateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate((String) hables.get("FINISHDATE")));
                if (finishdate != "") {
                    EquipmentVO.setEuserfinshdate(finishdate);
                }
                // 设备状态
                EquipmentVO.setStatName(hables.get("equipstat".toUpperCase()).toString());
                list.add(EquipmentVO);
            }
            // The connection is closed on both paths, so the method leaves no connection open
            // whether it succeeds or fails.
            closeDB();
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
            closeDB();
        }
        return list;
    }

    /**
     * @param list
     * @return returnMsg
     */
    public String deleteEquip(ArrayList list) {
        // Delete statements are only gathered here. They run together at the end, and only when no
        // code produced an error.
        ArrayList sqllist = new ArrayList();
        StringBuffer errmsg = new StringBuffer();
        try {
            openDB();
            for (int i = 0; i < list.size(); i++) {
                // A result of 0 is treated as an unknown equipment code.
                int lequipmentid = dbm.executeQueryInt(
                        "select equipmentid from eq_equipmentinfo where equipmentcode='" +
                        escapeSql(list.get(i).toString()) + "'");
                if (lequipmentid == 0) {
                    errmsg.append("<errormsg code=\"" + list.get(i).toString() +
                                  "\" errornumber=\"2001\"  msg=\"设备编号不存在\"></errormsg>");
                } else {
                    // Statuses 0, 4 and 5 in eq_pjinfo count as current use, and statuses 2 and -1
                    // count as past use. One piece of equipment can get both messages, 2002 and
                    // 2003.
                    if (dbm.executeQueryInt(
                            "select count(*) from eq_pjinfo where stat in (0,4,5) and EQUIPMENTID=" +
                            lequipmentid) > 0) {
                        errmsg.append("<errormsg code=\"" + list.get(i).toString() +
                                      "\" errornumber=\"2002\"  msg=\"该设备正在使用中不能被删除\"></errormsg>");
                    }
                    if (dbm.executeQueryInt(
                            "select count(*) from eq_pjinfo where stat in (2,-1) and EQUIPMENTID=" +
                            lequipmentid) > 0) {
                        errmsg.append("<errormsg code=\"" + list.get(i).toString() +
                                      "\" errornumber=\"2003\"  msg=\"该设备有使用记录不能被删除\"></errormsg>");
                    }
                    // The delete is queued even after a use error. The errmsg check below still
                    // stops it, because any error cancels the whole batch.
                    sqllist.add("delete from eq_equipmentinfo where equipmentid=" + lequipmentid);
                }
            }
            // All or nothing: one bad code among many means no equipment in the list is deleted.
            // An empty errmsg is what signals success.
            if (errmsg.toString().equals("")) {
                dbm.executeBatch(sqllist);
            }
            closeDB();
        } catch (Exception e) {
            // A failure is recorded in errorlist with number 2000, not in the returned text. The
            // caller can get an empty string back even though nothing was deleted.
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"2000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
            closeDB();
            return errmsg.toString();
        }
        return errmsg.toString();
    }


    /**
     * 导入设备信息
     * @param list
     * @param modifyperson
     */
    public void importEquipmentInfo(List list, int modifyperson) {
        // Kept outside the try so the catch blocks can log the last SQL built when a statement
        // fails.
        StringBuffer sql = new StringBuffer();
        DateUtil dateutil = new DateUtil();
        // One timestamp is used for modifydate and crtdate of every row in this import.
        String newtime = dateutil.getTimeNow(new Date());
        EquipmentVO EquipmentVO = null;
        // Maps each equipment code to the id used for it, new or existing. When a code repeats in
        // the list, the first id is kept.
        Map map = new HashMap();
        try {
            UIDGenerator uIDg = new UIDGenerator();
            // Asks for as many ids as there are list entries. New rows then take equipmentid - i,
            // so ids count down: with 1000 returned and three new rows first, they get 1000, 999
            // and 998. An update row still uses up its offset.
            long equipmentid = uIDg.getNewID(dbm, "equipmentid", list.size());
            // Autocommit is switched off so every insert, update, characteristic and rate written
            // for the list commits together or rolls back together.
            dbm.conn.setAutoCommit(false);
            for (int i = 0; i < list.size(); i++) {
                EquipmentVO = (EquipmentVO) list.get(i);
                // Finds another live row with the same code but a different id. For a new row the
                // id is 0, so any existing live row with that code counts as a duplicate.
                String strQuery = dbm.executeQueryString(
                        "select equipmentcode from eq_equipmentinfo where delflag=0 and equipmentcode='" +
                        escapeSql(EquipmentVO.getEquipmentcode()) + "' and equipmentid!=" +
                        EquipmentVO.getEquipmentid());
                if (strQuery == null || strQuery.equals("")) {
                    ;
                } else {
                    // One duplicate code throws, and the generic catch rolls back every row
                    // already written in this call.
                    throw new Exception(EquipmentVO.getEquipmentcode() + "编号出现重复，请确认该设备编号是否唯一");
                }
                // An id of 0 marks a new record; any other id updates that existing row.
                if (EquipmentVO.getEquipmentid() == 0) {
                    if (!map.containsKey(EquipmentVO.getEquipmentcode()))
                        map.put(EquipmentVO.getEquipmentcode(), String.valueOf(equipmentid - i));
                    sql = new StringBuffer();
                    // Numeric fields go into the SQL unquoted, and the text fields are escaped.
                    // creation and modification both use the same timestamp and person.
                    sql.append("insert into eq_equipmentinfo(equipmentid,equipmentname,equipmentcode,description")
                            .append(",managerflag,equipmentgroupid,departmentid,modifydate,modifyperson,crtdate,crtuserid,delflag")
                            .append(",equipmenttype,equipmentmodel,repeat,initvalue,surplusvalue,startdate")
                            .append(") values(").append(equipmentid - i).append(",'")
                            .append(escapeSql(EquipmentVO.getEquipmentname())).append("'").append(",'")
                            .append(escapeSql(EquipmentVO.getEquipmentcode())).append("'").append(",'")
                            .append(escapeSql(EquipmentVO.getDescription())).append("'").append(",")
                            .append(EquipmentVO.getManagerflag()).append(",")
                            .append(EquipmentVO.getEquipmentgroupid()).append(",")
                            .append(EquipmentVO.getDepartmentid()).append(",")
                            .append(dateutil.convertDate(newtime)).append(",").append(modifyperson)
                            .append(",").append(dateutil.convertDate(newtime)).append(",")
                            .append(modifyperson).append(",0").append(",")
                            .append(EquipmentVO.getEquipmenttype()).append(",")
                            .append(EquipmentVO.getEquipmentmodel()).append(",")
                            .append(EquipmentVO.getRepeat()).append(",")
                            .append(EquipmentVO.getInitvalue()).append(",")
                            .append(EquipmentVO.getSurplusvalue()).append(",")
                            .append(dateutil.convertDate(EquipmentVO.getStartdate())).append(")");
                    dbm.insert(sql.toString());
                    //插入设备特性
                    ObjectCharac.addCharac("EQUIPMENTE", equipmentid - i,
                                           EquipmentVO.getCharaclist(), dbm);
                    // A null or empty rate list leaves the equipment's rates untouched. Only a
                    // non-empty list replaces them, through insertRate.
                    if (EquipmentVO.getRatelist() != null &&
                        EquipmentVO.getRatelist().size() > 0) {
                        insertRate(dbm, EquipmentVO.getRatelist(), modifyperson, equipmentid - i);
                    }
                } else {
                    if (!map.containsKey(EquipmentVO.getEquipmentcode()))
                        map.put(EquipmentVO.getEquipmentcode(),
                                String.valueOf(EquipmentVO.getEquipmentid()));
                    sql = new StringBuffer();
                    // Updates every editable column, including the code itself, and never changes
                    // crtdate, crtuserid or delflag.
                    sql.append("update eq_equipmentinfo set ")
                            .append("equipmentname='" + escapeSql(EquipmentVO.getEquipmentname()) + "'")
                            .append(",equipmentcode='" + escapeSql(EquipmentVO.getEquipmentcode()) + "'")
                            .append(",description='" + escapeSql(EquipmentVO.getDescription()) + "'")
                            .append(",equipmentgroupid=" + EquipmentVO.getEquipmentgroupid())
                            .append(",departmentid=" + EquipmentVO.getDepartmentid())
                            .append(",equipmenttype=" + EquipmentVO.getEquipmenttype())
                            .append(",equipmentmodel=" + EquipmentVO.getEquipmentmodel())
                            .append(",repeat=" + EquipmentVO.getRepeat())
                            .append(",initvalue=" + EquipmentVO.getInitvalue())
                            .append(",surplusvalue=" + EquipmentVO.getSurplusvalue())
                            .append(",startdate=").append(dateutil.convertDate(EquipmentVO.getStartdate()))
                            .append(",modifydate=").append(dateutil.convertDate(newtime))
                            .append(",modifyperson=" + modifyperson)
                            .append(" where equipmentid=" + EquipmentVO.getEquipmentid());
                    dbm.update(sql.toString());
                    //特性
                    ObjectCharac.addCharac("EQUIPMENTE", EquipmentVO.getEquipmentid(),
                                           EquipmentVO.getCharaclist(), dbm);
                    if (EquipmentVO.getRatelist() != null &&
                        EquipmentVO.getRatelist().size() > 0) {
                        //费用
                        insertRate(dbm, EquipmentVO.getRatelist(), modifyperson, EquipmentVO.getEquipmentid());
                    }
                }
            }
            // Autocommit is only turned back on after a successful commit.
            dbm.commit();
            dbm.conn.setAutoCommit(true);
        } catch (SQLException e) {
            try {
                // Rolls back only when the connection is still in manual-commit mode, so a failure
                // before setAutoCommit(false) does not try to roll back.
                if (!dbm.conn.getAutoCommit()) {
                    dbm.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // The log tag names addContractInfo, although this is the SQLException path of
            // importEquipmentInfo.
            log.error("addContractInfo()[message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + sql);
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");

        } catch (Exception e) {
            try {
                if (!dbm.conn.getAutoCommit()) {
                    dbm.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            log.error("importEquipmentInfo() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + sql);
            errorlist.add("<errormsg code=\"\" errornumber=\"1000\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
        }
    }

    /**
     * 插入费用
     * @param manager
     * @param list
     * @param modifyperson
     * @param equipmentid
     * @throws Exception
     */
    public void insertRate(DBManager manager, List list, int modifyperson,
                           long equipmentid) throws Exception {
        // Declared before the try so both catch blocks can log the statement that failed.
        StringBuffer sql = new StringBuffer();
        DateUtil dateutil = new DateUtil();
        String newtime = dateutil.getTimeNow(new Date());
        try {
            ResourceRateVO voDetail2 = null;
            ResourceRateVO vo = null;
            // All existing rates for the equipment are deleted first, so the list fully replaces
            // them and an empty list leaves none.
            manager.delete("delete from eq_rate where equipmentid=" + equipmentid);
            for (int i = 0; i < list.size(); i++) {
                vo = (ResourceRateVO) list.get(i);
                // These setters change the caller's VO objects in place, stamping them with the
                // person, time and equipment id.
                vo.setModifyperson(modifyperson);
                vo.setModifydate(newtime);
                // The equipment id is narrowed to int, so an id beyond int range would be stored
                // in typeValue truncated.
                vo.setTypeValue((int) equipmentid);
                sql = new StringBuffer();
                // Converts the fiscal period names on the VO into years and period numbers before
                // the insert.
                voDetail2 = getVoDetail(dbm, vo);
                UIDGenerator uIDg = new UIDGenerator();
                // Each rate row asks UIDGenerator for its own rateid, one call per row.
                long rateid = uIDg.getNewID(dbm, "rateid");
                // The statement writes start and end year with period number, the hourly rate,
                // delflag 0, the modify date, the equipment id and the modifier.
                sql.append(
                        "insert into eq_rate(rateid,startyear,endyear,hourrate,startnumber,EndNumber,delflag,modifydate,equipmentid,modifyperson")
                        .append(") values(").append(rateid).append(",")
                        .append(voDetail2.getStartYear()).append(",")
                        .append(voDetail2.getEndYear()).append(",")
                        .append(voDetail2.getHourRate()).append(",")
                        .append(voDetail2.getStartNumber()).append(",")
                        .append(voDetail2.getEndNumber()).append(",").append(0).append(",")
                        .append("").append(dateutil.convertDate(voDetail2.getModifydate()))
                        .append(" ").append(",").append(voDetail2.getTypeValue()).append(",")
                        .append(voDetail2.getModifyperson()).append(")");
                manager.insert(sql.toString());
            }
        } catch (SQLException e) {
            log.error("insertRate() [message]:" + e.getMessage() + " [String]:" + e.toString() +
                      " [sql]:" + sql);
            // Both catch blocks rethrow as a plain Exception carrying only the message, which
            // sends importEquipmentInfo to its generic rollback path.
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("insertRate() [message]:" + e.getMessage() + " [String]:" + e.toString() +
                      " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 取费用明细（开始、结束年度）
     * @param manager
     * @param vo
     * @return
     * @throws Exception
     */
    public ResourceRateVO getVoDetail(DBManager manager
                                      , ResourceRateVO vo) throws Exception {
        StringBuffer sql = new StringBuffer();
        // Builds a new VO instead of changing the input: fiscal fields come from the database and
        // the rest is copied across.
        ResourceRateVO vo1 = new ResourceRateVO();
        //开始年度name
        sql.append("select fiscalyear,fiscalnumber from cfg_fiscalyearpara where delflag=0 and fiscalname")
                .append("=").append("'")
                .append(escapeSql(vo.getStartFiscalName())).append("'");
        // Only the first row for the start fiscal name is used. With no match, the start year and
        // number stay unset on vo1.
        Vector vector = manager.executeQueryVector3(sql.toString());
        Iterator import1 = vector.iterator();
        if (import1.hasNext()) {
            Hashtable hables = (Hashtable) import1.next();
            // fiscalnumber and fiscalyear are parsed as ints; a non-numeric value throws to the
            // caller.
            vo1.setStartNumber(Integer.parseInt(hables.get("fiscalnumber".toUpperCase()).toString()));
            vo1.setStartYear(Integer.parseInt(hables.get("fiscalyear".toUpperCase()).toString()));
        }
        //结束年度name
        StringBuffer sql1 = new StringBuffer();
        // Same lookup for the end fiscal name, with the same rule that only the first row is used.
        sql1.append("select fiscalyear,fiscalnumber from cfg_fiscalyearpara where delflag=0 and fiscalname")
                .append("=").append("'")
                .append(escapeSql(vo.getEndFiscalName())).append("'");
        Vector vector1 = manager.executeQueryVector3(sql1.toString());
        Iterator import2 = vector1.iterator();
        if (import2.hasNext()) {
            Hashtable hables = (Hashtable) import2.next();
            vo1.setEndYear(Integer.parseInt(hables.get("fiscalyear".toUpperCase()).toString()));
            vo1.setEndNumber(Integer.parseInt(hables.get("fiscalnumber".toUpperCase()).toString()));
        }
        // The remaining fields are copied unchanged from the input VO so that insertRate can read
        // everything from vo1.
        vo1.setRateId(vo.getRateId());
        vo1.setHourRate(vo.getHourRate());
        vo1.setType(vo.getType());
        vo1.setTypeValue(vo.getTypeValue());
        vo1.setModifydate(vo.getModifydate());
        vo1.setModifyperson(vo.getModifyperson());
        vo1.setEndFiscalName(vo.getEndFiscalName());
        vo1.setStartFiscalName(vo.getStartFiscalName());
        return vo1;
    }
    /**
     * 插入设备类型信息
     * @param list
     * @return returnMsg
     */
    @SuppressWarnings("unused")
	public String insertequipType(ArrayList list) {
        // Collects every insert, update and delete statement, which run in one batch at the end.
        ArrayList typelist = new ArrayList();
        // Nothing is ever appended, so the method returns an empty string whether it succeeds or
        // fails; failures appear only in errorlist.
        StringBuffer errmsg = new StringBuffer();
        try {
            openDB();
            //取设备类型，以判断是否有删除的设备信息
            HashMap eqListType = getEquiptypeList(dbm);
            // This is the same map object, not a copy. Removals from eqListType below also remove
            // from eqListmodel, so what remains after the loop is the set of live types not named
            // in the input.
            HashMap eqListmodel=eqListType;
            StringBuffer sql = new StringBuffer();
            UIDGenerator uIDg = new UIDGenerator();
            for (int i = 0; i < list.size(); i++) {
                EquipmentTypeVO eqtypemodel = (EquipmentTypeVO) list.get(i);
                long eqtypeid = 0;
                //同一编号已存在只做修改
                int eqtypeValue = 0;
                 // A matched type is removed at once. A type name repeated in the input therefore
                 // finds nothing the second time and is inserted again as a new type.
                 if(eqListType.get(eqtypemodel.getEqtypename())!=null){
                        eqtypeValue=Integer.parseInt(eqListType.get(eqtypemodel.getEqtypename()).toString());
                        eqListType.remove(eqtypemodel.getEqtypename());
                    }
                if (eqtypeValue == 0) {
                    // Every new type gets a new id, and each of its models gets its own eqmodelid
                    // below.
                    eqtypeid = uIDg.getNewID(dbm, "eqtypeid");
                    sql = new StringBuffer();
                    sql.append("insert into eq_typeinfo(eqtypeid,eqtypename,delflag")
                            .append(") values(").append(eqtypeid).append(",'")
                            .append(escapeSql(eqtypemodel.getEqtypename())).append("'").append(",0)");
                    typelist.add(sql.toString());
                    long eqmodelid = 0;
                    for (int j = 0; j < eqtypemodel.getList().size(); j++) {
                        sql = new StringBuffer();
                        eqmodelid = uIDg.getNewID(dbm, "eqmodelid");
                        sql.append("insert into eq_modelinfo(eqtypeid,eqmodelname,eqmodelid,delflag")
                                .append(") values(").append(eqtypeid).append(",'")
                                .append(escapeSql(eqtypemodel.getList().get(j).toString())).append("'")
                                .append(",").append(eqmodelid).append(",0)");
                        typelist.add(sql.toString());
                    }
                } else {
                    sql = new StringBuffer();
                    // Sets eqtypename to the name it was matched by, so the row's text stays the
                    // same.
                    sql.append("update eq_typeinfo set ")
                            .append("eqtypename='" + escapeSql(eqtypemodel.getEqtypename()) + "'")
                            .append(" where eqtypeid=" + eqtypeValue);
                    typelist.add(sql.toString());
                    // Model names map to their ids for this type. Unlike the type list, this query
                    // has no delflag filter.
                    HashMap eqListModel = getEquipmodelList(dbm,
                            eqtypeValue);
                   
                    for (int m = 0; m < eqtypemodel.getList().size(); m++) {
                        sql = new StringBuffer();
                        //判断设备型号是否存在
                        if (eqListModel.get(eqtypemodel.getList().get(m).toString()) == null) {
                            long eqmodelid = uIDg.getNewID(dbm, "eqmodelid");
                            sql.append("insert into eq_modelinfo(eqtypeid,eqmodelname,eqmodelid,delflag")
                                    .append(") values(").append(eqtypeValue).append(",'")
                                    .append(escapeSql(eqtypemodel.getList().get(m).toString())).append("'")
                                    .append(",").append(eqmodelid).append(",0)");
                            typelist.add(sql.toString());
                        }else{
                            eqListModel.remove(eqtypemodel.getList().get(m).toString());
                        }
                    }
                     // Each leftover model of an existing type is queued for deletion, so the
                     // input list becomes the complete model list for that type.
                     if(eqListModel!=null){
                        for(Iterator ite1 = eqListModel.entrySet().iterator();ite1.hasNext();){
                            Map.Entry entry = (Map.Entry) ite1.next();
                            typelist.add("delete eq_modelinfo where eqmodelid="+entry.getValue());
                        }
                    }
                }
            }
             // Types never named in the input are removed with all their models, so the input is
             // treated as the complete set of types.
             if(eqListmodel!=null){
                for(Iterator ite = eqListmodel.entrySet().iterator();ite.hasNext();){
                    Map.Entry entry = (Map.Entry) ite.next();
                    typelist.add("delete eq_typeinfo where eqtypeid="+entry.getValue());
                    typelist.add("delete eq_modelinfo where eqtypeid="+entry.getValue());
                }
            }
            // Every collected statement runs in one executeBatch call, after all ids have been
            // generated.
            dbm.executeBatch(typelist);
            closeDB();
        } catch (Exception e) {
            log.error("[接口调用异常][" + e.getMessage() + "]");
            errorlist.add("<errormsg code=\"\" errornumber=\"\"  msg=\"" + e.getMessage() +
                          "\"></errormsg>");
            closeDB();
            return errmsg.toString();
        }
        return errmsg.toString();
    }

    /**
     * 取设备类型
     * @param manager
     * @return
     * @throws Exception
     */
    private HashMap getEquiptypeList(DBManager manager) throws Exception {
        StringBuffer sql = new StringBuffer();
        // Keyed by type name; if two live rows share a name, the later row's id replaces the
        // earlier one.
        HashMap maphash = new HashMap();
        try {
            sql.append("select eqtypeid,eqtypename from eq_typeinfo where delflag=0");
            Vector vector = manager.executeQueryVector3(sql.toString());
            int i = 0;
            Hashtable tables = null;
            while (i < vector.size()) {
                tables = (Hashtable) vector.get(i);
                // Ids are stored as strings, so insertequipType parses them back with
                // Integer.parseInt.
                maphash.put(tables.get("eqtypename".toUpperCase()).toString(),tables.get("eqtypeid".toUpperCase()).toString());
                i++;
            }
            return maphash;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error("getEquiptypeList() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + sql);
            // The SQLException is rethrown as a plain Exception with its message, and
            // insertequipType's catch reports it.
            throw new Exception(e.getMessage());
        }
    }
   /**
     * 取设备型号
     * @param manager
     * @param eqtypeid
     * @return
     * @throws Exception
     */
    private HashMap getEquipmodelList(DBManager manager,int eqtypeid) throws Exception {
        StringBuffer sql = new StringBuffer();
        // Keyed by model name within one type; a repeated name keeps the id of the last row read.
        HashMap maphash= new HashMap();
        try {
            // Covers all rows of the type regardless of delflag, so models marked deleted also
            // count as present.
            sql.append("select eqmodelid,eqmodelname from eq_modelinfo where eqtypeid=" + eqtypeid);
            Vector vector = manager.executeQueryVector3(sql.toString());
            int i = 0;
            Hashtable tables = null;
            while (i < vector.size()) {
                tables = (Hashtable) vector.get(i);
                maphash.put(tables.get("eqmodelname".toUpperCase()).toString(),tables.get("eqmodelid".toUpperCase()).toString());
                i++;
            }
            return maphash;
        } catch (SQLException e) {
            e.printStackTrace();
            // The log line reuses the getEquiptypeList tag, so a model-list failure is logged
            // under the type-list name.
            log.error("getEquiptypeList() [message]:" + e.getMessage() + " [String]:" +
                      e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

}

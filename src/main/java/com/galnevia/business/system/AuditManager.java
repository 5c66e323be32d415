/*
 * Records field-level change history for business objects by comparing a record taken before an
 * edit with the record read after it. The constructor loads five caches from the database once:
 * object type to table mapping, audited plain columns per type, characteristic definitions,
 * characteristic value labels and user display names. A caller runs snap before the edit and audit
 * after it; audit diffs plain columns and characteristic rows against the stored snapshot, builds
 * one hisaudit insert per difference and runs them as a batch. getAuditRecList and getFieldList
 * read back history and the audited field names.
 */
package com.galnevia.business.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AuditManager
{
  /**
   * Created in the static block, so it exists before the constructor's init runs any query.
   */
  private static ILogger log;
  private DBManager dbm;
  /**
   * Object type id (Integer) to ObjTableMap, which names the type's table, id column and module.
   */
  private HashMap objtableHM;
  /**
   * Object type id (Integer) to the AuditFieldList of plain columns audited for that type.
   */
  private HashMap sysfldHM;
  private CharacInfoList characlist;
  /**
   * Characteristic id as a String to its CharacValList; the key comes from String.valueOf of the
   * parsed id.
   */
  private HashMap characvallistHM;
  /**
   * Object type id (Integer) to the AuditFieldList of characteristics whose module list contains
   * that type's module; filled by CharacInfoList.transField.
   */
  private HashMap characfldHM;
  /**
   * User id (Integer) to a display string such as "admin(Operations)".
   */
  private HashMap userInfoHM;
  /**
   * Snapshot of plain columns per object type; it is keyed by type only, so a later snap of
   * another object of the same type replaces it.
   */
  private HashMap snaprec;
  /**
   * Snapshot per object type of characteristic rows, each keyed by characteristic id.
   */
  private HashMap snapCharacrec;
  /**
   * DiffField entries gathered by diff and diffCharac during one audit call and read back by it.
   */
  private ArrayList diffFldList;

  public AuditManager(DBManager dbm)
  {
    this.objtableHM = new HashMap();
    this.sysfldHM = new HashMap();
    this.characlist = new CharacInfoList();
    this.characvallistHM = new HashMap();
    this.characfldHM = new HashMap();
    this.userInfoHM = new HashMap();
    this.snaprec = new HashMap();
    this.snapCharacrec = new HashMap();
    this.diffFldList = new ArrayList();
    this.dbm = dbm;
    // The caches are loaded only here; rows added to the configuration tables later are not seen
    // by this instance.
    init();
  }

  /**
   * Query failures in the loaders below are logged and swallowed, so a cache can be left partial
   * or empty without the constructor failing.
   */
  private void init()
  {
    // Must run before getCharacFieldList, whose transField call walks objtableHM to assign
    // characteristics to object types.
    getObjtableList();
    getSysFieldList();
    getCharacFieldList();
    getCharacValList();
    getUserInfoList();
  }

  /**
   * Stores the current plain and characteristic records as the baseline for a later audit of the
   * same type, and returns one flat table of both.
   */
  public Hashtable snap(int objectTypeId, long objectId) throws Exception
  {
    Hashtable sysRecord = getSysRec(objectTypeId, objectId);
    this.snaprec.put(new Integer(objectTypeId), sysRecord);
    Hashtable characRecord = getCharacRec(objectTypeId, objectId);
    this.snapCharacrec.put(new Integer(objectTypeId), characRecord);
    Collection values = characRecord.values();
    Iterator iterator = values.iterator();
    while (iterator.hasNext())
    {
      Hashtable characValueList = (Hashtable)iterator.next();
      if (sysRecord == null)
        sysRecord = new Hashtable();
      // sysRecord is the same table stored in snaprec, so the characteristic rows are merged into
      // the snapshot too; diff only looks up configured field ids in it.
      sysRecord.putAll(characValueList);
    }
    return sysRecord;
  }

  /**
   * Returns the insert statements it ran; an object type with no configured fields yields no
   * differences and an empty batch.
   */
  public List audit(int objectTypeId, long objectId, Date modifyDate, int modifyPerson) throws Exception
  {
    ArrayList result = new ArrayList();
    // Cleared first because diff and diffCharac only append to this list.
    this.diffFldList.clear();
    // Null for an unknown user; escapeSql passes null through and StringBuffer.append then writes
    // the text null into the person column.
    String personName = (String)this.userInfoHM.get(new Integer(modifyPerson));
    Hashtable nowSysRec = getSysRec(objectTypeId, objectId);
    Hashtable snapSysRec = (Hashtable)this.snaprec.get(new Integer(objectTypeId));
    AuditFieldList sysFldlist = (AuditFieldList)this.sysfldHM.get(new Integer(objectTypeId));
    // Plain columns go first, so their differences precede characteristic differences in the
    // batch.
    diff(nowSysRec, snapSysRec, sysFldlist);
    Hashtable nowCharacRec = getCharacRec(objectTypeId, objectId);
    Hashtable snapCharacRec = (Hashtable)this.snapCharacrec.get(new Integer(objectTypeId));
    AuditFieldList characFldlist = (AuditFieldList)this.characfldHM.get(new Integer(objectTypeId));
    diffCharac(nowCharacRec, snapCharacRec, characFldlist);
    for (Iterator iterator = this.diffFldList.iterator(); iterator.hasNext(); ) { 
        DiffField diffField = (DiffField)iterator.next();
      result.add(audit(objectTypeId, objectId, modifyDate, personName, diffField));
    }
    // The statements run only after every difference is built; if building one throws, none are
    // executed.
    this.dbm.executeBatch(result);
    return result;
  }

  /**
   * Compares only the field ids listed for the type, so other keys in either record are ignored;
   * null records count as empty.
   */
  private void diff(Hashtable nowRec, Hashtable snapRec, AuditFieldList fldlist)
  {
    if (fldlist == null)
      return;
    if (snapRec == null)
      snapRec = new Hashtable();
    if (nowRec == null)
      nowRec = new Hashtable();
    AuditField auditFld = null;
    for (Iterator iterator = fldlist.fldHM.iterator(); iterator.hasNext(); ) { 
        auditFld = (AuditField)iterator.next();
      // A column whose value is null in both records produces no entry.
      Object nowObj = nowRec.get(auditFld.fieldid);
      Object snapObj = snapRec.get(auditFld.fieldid);
      if ((nowObj != null) && (snapObj == null))
      {
        DiffField df = new DiffField();
        df.add(auditFld.fieldname, 1, "", nowObj.toString());
        this.diffFldList.add(df);
      }
      else if ((nowObj == null) && (snapObj != null))
      {
        DiffField df = new DiffField();
        df.add(auditFld.fieldname, 2, snapObj.toString(), "");
        this.diffFldList.add(df);
      }
      else if ((nowObj != null) && (snapObj != null))
        if (!nowObj.toString().equals(snapObj.toString()))
        {
          DiffField df = new DiffField();
          df.add(auditFld.fieldname, 0, snapObj.toString(), nowObj.toString());
          this.diffFldList.add(df);
        }
    }
  }

  /**
   * Turns a characteristic row into display text, choosing the column by the characteristic's data
   * type; an unlisted data type gives an empty string.
   */
  private String getCharacValue(Hashtable characValue)
  {
    String nowValue = "";
    CharacInfo characinfo = this.characlist.findInfo(characValue.get("CHARACID").toString());
    if ((characinfo.datatype.equals("S")) || (characinfo.datatype.equals("T")))
      nowValue = characValue.get("STRINGVALUE").toString();
    else if (characinfo.datatype.equals("I"))
      nowValue = characValue.get("INTVALUE").toString();
    else if (characinfo.datatype.equals("D"))
      nowValue = characValue.get("DATETIMEVALUE").toString();
    else if ((characinfo.datatype.equals("L")) || (characinfo.datatype.equals("C")))
    {
      String characValueId = characValue.get("CHARACVALUEID").toString();
      CharacValList characvallist = (CharacValList)this.characvallistHM.get(characinfo.characid);
      // Multi-value ids are joined with underscores; each part is mapped to its label and the
      // labels are joined with commas.
      String[] valueStr = characValueId.split("_");
      for (int i = 0; i < valueStr.length; i++)
      {
        String value = valueStr[i];
        if (nowValue.length() > 0)
          nowValue = nowValue + ",";
        // An id with no label adds an empty string, so "3_9" with only 3 labelled "Red" gives
        // "Red,".
        nowValue = nowValue + (characvallist == null ? "" : characvallist.getVal(value));
      }
    }
    return nowValue;
  }

  /**
   * Like diff, but each side is a whole obj_charac row, and values are compared after conversion
   * by getCharacValue, so two rows with the same display text count as unchanged.
   */
  private void diffCharac(Hashtable nowRec, Hashtable snapRec, AuditFieldList fldlist)
  {
    if (fldlist == null)
      return;
    if (snapRec == null)
      snapRec = new Hashtable();
    if (nowRec == null)
      nowRec = new Hashtable();
    AuditField auditFld = null;
    for (Iterator iterator = fldlist.fldHM.iterator(); iterator.hasNext(); ) { 
        auditFld = (AuditField)iterator.next();
      Object nowObj = nowRec.get(auditFld.fieldid);
      Object snapObj = snapRec.get(auditFld.fieldid);
      if ((nowObj != null) && (snapObj == null))
      {
        Hashtable nowChara = (Hashtable)nowObj;
        DiffField df = new DiffField();
        df.add(auditFld.fieldname, 1, "", getCharacValue(nowChara));
        this.diffFldList.add(df);
      }
      else if ((nowObj == null) && (snapObj != null))
      {
        Hashtable snapChara = (Hashtable)snapObj;
        DiffField df = new DiffField();
        df.add(auditFld.fieldname, 2, getCharacValue(snapChara), "");
        this.diffFldList.add(df);
      }
      else if ((nowObj != null) && (snapObj != null))
      {
        Hashtable nowChara = (Hashtable)nowObj;
        Hashtable snapChara = (Hashtable)snapObj;
        String nowValue = getCharacValue(nowChara);
        String snapValue = getCharacValue(snapChara);
        if (!nowValue.equals(snapValue))
        {
          DiffField df = new DiffField();
          df.add(auditFld.fieldname, 0, snapValue, nowValue);
          this.diffFldList.add(df);
        }
      }
    }
  }

  /**
   * Returns field names, plain columns first, then characteristics; an unknown type gives an empty
   * list.
   */
  public List getFieldList(int objectTypeId) throws Exception
  {
    List result = new ArrayList();
    AuditFieldList sfl = (AuditFieldList)this.sysfldHM.get(new Integer(objectTypeId));
    if (sfl != null)
      result.addAll(sfl.values());
    AuditFieldList afl = (AuditFieldList)this.characfldHM.get(new Integer(objectTypeId));
    if (afl != null)
      result.addAll(afl.values());
    return result;
  }

  public List getAuditRecList(int objectTypeId, long objectId) throws Exception
  {
    return getAuditRecList(objectTypeId, objectId, "");
  }

  /**
   * fieldName must not be null; an empty string means every field. Rows come newest first, and a
   * query failure is logged and yields whatever rows were already added.
   */
  public List getAuditRecList(int objectTypeId, long objectId, String fieldName) throws Exception
  {
    List result = new ArrayList();
    StringBuffer sql = new StringBuffer();
    sql.append("select fieldname, modifydate, modifyperson, newvalue");
    sql.append(" from hisaudit where ");
    sql.append(" objecttypeid = ").append(objectTypeId);
    sql.append(" and objectid = ").append(objectId);
    if (fieldName.length() > 0)
      sql.append(" and fieldname = '").append(escapeSql(fieldName)).append("'");
    sql.append(" order by modifydate DESC");
    log.debug(sql.toString());
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      Hashtable ht = null;
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          ht = (Hashtable)iterator.next();
        AuditRecord auditRec = new AuditRecord();
        auditRec.fieldname = ht.get("FIELDNAME").toString();
        auditRec.modifydate = DateUtil.convertStringToString(ht.get("MODIFYDATE").toString());
        // The person column holds the display name written by audit, not a user id.
        auditRec.modifyperson = ht.get("MODIFYPERSON").toString();
        auditRec.newvalue = ht.get("NEWVALUE").toString();
        result.add(auditRec);
      }

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
    return result;
  }

  /**
   * Columns are aliased so the row keys read back below match those names in upper case.
   */
  private void getObjtableList()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select objecttypeid, modulename fieldname, tablename valuetablename, objectidname valueidname");
    sql.append(" from obj_tablelist order by objecttypeid");
    log.debug(sql.toString());
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      Hashtable ht = null;
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          ht = (Hashtable)iterator.next();
        int objectTypeId = Integer.parseInt(ht.get("OBJECTTYPEID").toString());
        ObjTableMap objtable = new ObjTableMap();
        objtable.objecttypeid = objectTypeId;
        objtable.modulename = ht.get("FIELDNAME").toString();
        objtable.tablename = ht.get("VALUETABLENAME").toString();
        objtable.objectidname = ht.get("VALUEIDNAME").toString();
        this.objtableHM.put(new Integer(objectTypeId), objtable);
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
  }

  /**
   * Builds one AuditFieldList per object type by grouping consecutive rows, which depends on the
   * query ordering by objecttypeid.
   */
  private void getSysFieldList()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select objecttypeid, fieldid, fieldname, valuetablename, valueidname, valuename");
    sql.append(", condidname, condname");
    sql.append(" from hisaudit_field order by objecttypeid, fieldname");
    log.debug(sql.toString());
    // Set to -1 until the first row, so the first row never triggers a store.
    int objectTypeId = -1;
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      AuditFieldList fldList = new AuditFieldList();
      Hashtable ht = null;
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          ht = (Hashtable)iterator.next();
        int otid = Integer.parseInt(ht.get("OBJECTTYPEID").toString());
        // A new type id means the previous type's list is complete, so it is stored and a fresh
        // list begun.
        if ((objectTypeId != -1) && (otid != objectTypeId))
        {
          this.sysfldHM.put(new Integer(objectTypeId), fldList);
          fldList = new AuditFieldList();
        }
        AuditField auditFld = new AuditField();
        auditFld.fieldid = ht.get("FIELDID").toString();
        auditFld.fieldname = ht.get("FIELDNAME").toString();
        auditFld.valuetablename = ht.get("VALUETABLENAME").toString();
        auditFld.valueidname = ht.get("VALUEIDNAME").toString();
        auditFld.valuename = ht.get("VALUENAME").toString();
        auditFld.condidname = ht.get("CONDIDNAME").toString();
        auditFld.condname = ht.get("CONDNAME").toString();
        fldList.add(auditFld);
        objectTypeId = otid;
      }
      // Stores the last group; with no rows at all this stores an empty list under -1.
      this.sysfldHM.put(new Integer(objectTypeId), fldList);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
  }

  private void getCharacFieldList()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select charaid, name, modulename, datatype");
    sql.append(" from cfg_charac where delflag = 0");
    log.debug(sql.toString());
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      Hashtable ht = null;
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          ht = (Hashtable)iterator.next();
        CharacInfo characinfo = new CharacInfo();
        characinfo.characid = ht.get("CHARAID").toString();
        characinfo.characname = ht.get("NAME").toString();
        characinfo.modulename = ht.get("MODULENAME").toString();
        characinfo.datatype = ht.get("DATATYPE").toString();
        this.characlist.add(characinfo);
      }

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
    // Runs even when the query failed, so characfldHM is built from whatever definitions were
    // loaded.
    this.characlist.transField();
  }

  /**
   * Groups value labels per characteristic the same way getSysFieldList groups fields, relying on
   * the order by charaid.
   */
  private void getCharacValList()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select charaid, characvalue, stringvalue");
    sql.append(" from cfg_characvalue order by charaid");
    log.debug(sql.toString());
    int characid = -1;
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      CharacValList charlist = new CharacValList();
      Hashtable ht = null;
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          ht = (Hashtable)iterator.next();
        int cid = Integer.parseInt(ht.get("CHARAID").toString());
        if ((characid != -1) && (cid != characid))
        {
          // The key is the parsed id turned back into text, so "07" in the data is stored as "7".
          this.characvallistHM.put(String.valueOf(characid), charlist);
          charlist = new CharacValList();
        }
        charlist.add(ht.get("CHARACVALUE").toString(), ht.get("STRINGVALUE").toString());
        characid = cid;
      }
      this.characvallistHM.put(String.valueOf(characid), charlist);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
  }

  private void getUserInfoList()
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select userid, username, Description");
    sql.append(" from org_userinfo");
    log.debug(sql.toString());
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      Hashtable ht = null;
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          ht = (Hashtable)iterator.next();
        int userid = Integer.parseInt(ht.get("USERID").toString());
        String username = ht.get("USERNAME").toString();
        String description = ht.get("DESCRIPTION").toString();
        StringBuffer buf = new StringBuffer();
        buf.append(username);
        // With description "Operations" and name "admin" the stored string is "admin(Operations)";
        // an empty description leaves just the name.
        if ((description != null) && (description.length() > 0))
          buf.append("(").append(description).append(")");
        this.userInfoHM.put(new Integer(userid), buf.toString());
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
  }

  /**
   * Builds the select list for a type's plain columns; with no configured fields it selects every
   * column.
   */
  private String getSysFldSQL(int objectTypeId)
  {
    StringBuffer sql = new StringBuffer();
    AuditFieldList fldList = (AuditFieldList)this.sysfldHM.get(new Integer(objectTypeId));
    if (fldList == null)
      return "*";
    for (Iterator iterator = fldList.fldHM.iterator(); iterator.hasNext(); ) { 
        AuditField field = (AuditField)iterator.next();
      // An empty valuetablename means the raw column value is audited as is.
      if (field.valuetablename.length() == 0)
      {
        if (sql.length() > 0)
          sql.append(",");
        sql.append(field.fieldid);
      }
      else
      {
        if (sql.length() > 0)
          sql.append(",");
        // A lookup field becomes a scalar subquery aliased to the field id, so the row key stays
        // the field id; for example fieldid deptid, table org_dept, id column id and value column
        // name give "(select name from org_dept where a.deptid=id and delflag=0) deptid".
        if (field.condidname.length() == 0)
          sql.append("(select ").append(field.valuename).append(" from ").append(field.valuetablename).append(" where a.").append(field.fieldid).append("=").append(field.valueidname).append(" and delflag=0) ").append(field.fieldid);
        else
          sql.append("(select ").append(field.valuename).append(" from ").append(field.valuetablename).append(" where a.").append(field.fieldid).append("=").append(field.valueidname).append(" and ").append(field.condidname).append("='").append(field.condname).append("'").append(" and delflag=0) ").append(field.fieldid);
      }

    }
    return sql.toString();
  }

  /**
   * Returns null when the object type is unknown or no row matches. A failed query throws.
   */
  private Hashtable getSysRec(int objectTypeId, long objectId)
  {
    ObjTableMap objtable = (ObjTableMap)this.objtableHM.get(new Integer(objectTypeId));
    if (objtable == null)
      return null;
    String tablename = objtable.tablename;
    String objectidname = objtable.objectidname;
    StringBuffer sql = new StringBuffer();
    // The alias a declared on the next line is what the lookup subqueries refer to.
    sql.append("select ").append(getSysFldSQL(objectTypeId));
    sql.append(" from ").append(tablename).append(" a");
    sql.append(" where ").append(objectidname).append(" = ").append(objectId);
    log.debug(sql.toString());
    Hashtable ht = null;
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      // keeps the last row of the result
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) ht = (Hashtable)iterator.next();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
      throw new RuntimeException(exception);
    }
    return ht;
  }

  /**
   * Reads the object's characteristic rows for the type's module, keyed by characteristic id; a
   * query failure is logged and yields an empty table, unlike getSysRec, which throws.
   */
  private Hashtable getCharacRec(int objectTypeId, long objectId)
  {
    ObjTableMap objtable = (ObjTableMap)this.objtableHM.get(new Integer(objectTypeId));
    if (objtable == null)
      return null;
    // Characteristics for every object type share this one table, separated by module name.
    String tablename = "obj_charac";
    String objectidname = "objectid";
    StringBuffer sql = new StringBuffer();
    sql.append("select characid, stringvalue, intvalue, datetimevalue, characvalueid");
    sql.append(" from ").append(tablename).append(" a");
    sql.append(" where ").append(objectidname).append(" = ").append(objectId);
    sql.append(" and modulename = '").append(objtable.modulename).append("'");
    log.debug(sql.toString());
    Hashtable ht = new Hashtable();
    try
    {
      Vector rs = this.dbm.executeQueryVector3(sql.toString());
      for (Iterator iterator = rs.iterator(); iterator.hasNext(); ) { 
          Hashtable h = (Hashtable)iterator.next();
        // One row per characteristic id; a second row with the same id replaces the first.
        ht.put(h.get("CHARACID").toString(), h);
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      log.warn(sql.toString());
      log.error(exception.getMessage());
    }
    return ht;
  }

  /**
   * Builds one positional insert, so the values must follow the column order of hisaudit: type,
   * object, field, date, person, operation, old value, new value.
   */
  private String audit(int objectTypeId, long objectId, Date modifyDate, String personName, DiffField df) throws Exception
  {
    StringBuffer sql = new StringBuffer();
    sql.append("insert into hisaudit values(");
    sql.append(objectTypeId);
    sql.append(", ").append(objectId);
    sql.append(", '").append(escapeSql(df.fieldname)).append("'");
    // The converted date is inserted as is, without quotes or escaping.
    sql.append(", ").append(DateUtil.convertDate(modifyDate));
    sql.append(", '").append(escapeSql(personName)).append("'");
    // The operation code is numeric and needs no quoting.
    sql.append(", ").append(df.operation);
    sql.append(", '").append(escapeSql(df.oldvalue)).append("'");
    sql.append(", '").append(escapeSql(df.newvalue)).append("'");
    sql.append(")");
    return sql.toString();
  }

  // doubles single quotes so the value stays inside an SQL string literal
  private static String escapeSql(String value)
  {
    // A null argument is returned unchanged rather than as an empty string.
    if (value == null)
      return null;
    return value.replace("'", "''");
  }

  static
  {
    log = LoggerManager.getInstance().create(AuditManager.class.getName());
  }

  /**
   * Ordered list of audited fields for one object type; the order fixes the order of diff entries.
   */
  private class AuditFieldList
  {
    private ArrayList fldHM;

    private AuditFieldList()
    {
      this.fldHM = new ArrayList();
    }

    private void add(AuditManager.AuditField auditFld)
    {
      this.fldHM.add(auditFld);
    }

    /**
     * Returns the field names only, not the AuditField objects.
     */
    private List values()
    {
      List result = new ArrayList();
      for (Iterator iterator = this.fldHM.iterator(); iterator.hasNext(); ) { AuditManager.AuditField f = (AuditManager.AuditField)iterator.next();
        result.add(f.fieldname);
      }
      return result;
    }
  }

  /**
   * Characteristic definitions keyed by id; a repeated id replaces the earlier definition.
   */
  private class CharacInfoList
  {
    private HashMap infolist;

    private CharacInfoList()
    {
      this.infolist = new HashMap();
    }

    private void add(AuditManager.CharacInfo chainfo)
    {
      this.infolist.put(chainfo.characid, chainfo);
    }

    private AuditManager.CharacInfo findInfo(String characid)
    {
      return (AuditManager.CharacInfo)this.infolist.get(characid);
    }

    /**
     * Gives each object type the characteristics whose comma-separated module list names that
     * type's module; types with no match get no entry, so diffCharac returns early for them.
     */
    private void transField()
    {
      Collection values = AuditManager.this.objtableHM.values();
      AuditManager.AuditFieldList fldlist = null; for (Iterator objIterator = values.iterator(); objIterator.hasNext(); ) { AuditManager.ObjTableMap objtbl = (AuditManager.ObjTableMap)objIterator.next();
        fldlist = new AuditManager.AuditFieldList();
        for (Iterator infoIterator = this.infolist.values().iterator(); infoIterator.hasNext(); ) { AuditManager.CharacInfo chainfo = (AuditManager.CharacInfo)infoIterator.next();
          String[] modules = chainfo.modulename.split(",");
          for (int i = 0; i < modules.length; i++)
          {
            String module = modules[i];
            if (module.equals(objtbl.modulename))
            {
              AuditManager.AuditField auditfld = new AuditManager.AuditField();
              // The characteristic id becomes the field id, matching the CHARACID keys built by
              // getCharacRec.
              auditfld.fieldid = String.valueOf(chainfo.characid);
              auditfld.fieldname = chainfo.characname;
              fldlist.add(auditfld);
            }
          }
        }
        if (fldlist.fldHM.size() > 0)
          AuditManager.this.characfldHM.put(new Integer(objtbl.objecttypeid), fldlist); }
    }
  }

  /**
   * Maps a characteristic value id to its label for one characteristic.
   */
  private class CharacValList
  {
    private HashMap vallist;

    private CharacValList()
    {
      this.vallist = new HashMap();
    }

    private void add(String characvalue, String stringvalue)
    {
      this.vallist.put(characvalue, stringvalue);
    }

    /**
     * Returns an empty string for an unknown value id instead of null.
     */
    private String getVal(String value) {
      Object obj = this.vallist.get(value);
      if (obj != null)
        return (String)obj;
      return "";
    }
  }

  private class CharacInfo
  {
    private String characid;
    private String characname;
    private String datatype;
    private String modulename;
  }

  /**
   * Where an object type's records live: table, id column and module name; defaults to empty
   * strings.
   */
  private class ObjTableMap
  {
    private int objecttypeid;
    private String modulename;
    private String tablename;
    private String objectidname;

    private ObjTableMap()
    {
      this.modulename = "";
      this.tablename = "";
      this.objectidname = "";
    }
  }

  /**
   * One audited difference; all four fields are set together by add.
   */
  private class DiffField
  {
    private String fieldname;
    // 0 = changed, 1 = added, 2 = removed
    private int operation;
    private String oldvalue;
    private String newvalue;

    private DiffField()
    {
    }

    private void add(String fieldName, int operation, String oldvalue, String newvalue)
    {
      this.fieldname = fieldName;
      this.operation = operation;
      this.newvalue = newvalue;
      this.oldvalue = oldvalue;
    }
  }

  private class AuditField
  {
    private String fieldid;
    private String fieldname;
    private String valuetablename;
    private String valueidname;
    private String valuename;
    private String condidname;
    private String condname;

    /**
     * Defaults to empty strings because characteristic fields set only fieldid and fieldname, and
     * getSysFldSQL reads the other fields' lengths.
     */
    private AuditField()
    {
      this.fieldid = "";
      this.fieldname = "";
      this.valuetablename = "";
      this.valueidname = "";
      this.valuename = "";
      this.condidname = "";
      this.condname = "";
    }
  }
}

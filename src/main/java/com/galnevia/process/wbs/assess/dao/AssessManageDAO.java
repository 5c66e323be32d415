/*
 * Stores and reads an assessment configuration of modules, level items, per-phase values and
 * resource values. Each method builds an SQL string and runs it through a DBManager. Reads go
 * through executeQueryVector3, which yields a Vector of Hashtables keyed by upper-case column
 * names, and each row is copied into bean objects. Writes gather their statements in a local list
 * and pass them to executeBatch together. Modules form a tree through sequencekey: top-level keys
 * are eight characters and each child's key is its parent's key plus four more. assessver numbers
 * a version, and creatNewBaseline copies the newest version's whole tree to assessver + 1.
 */
package com.galnevia.process.wbs.assess.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.assess.bean.AssessItem;
import com.galnevia.process.wbs.assess.bean.AssessModule;
import com.galnevia.process.wbs.assess.bean.AssessPhaseItem;
import com.galnevia.process.wbs.assess.bean.CfgMethodVo;
import com.galnevia.process.wbs.assess.bean.ResourceMod;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * DAO for the assessment configuration,
 * which is used for database operation.
 */

public class AssessManageDAO {
    /**
     * The logger is named after the runtime class. Most catch blocks below write only the message
     * to it before rethrowing.
     */
    private ILogger log =
        LoggerManager.getInstance().create(this.getClass().getName());


    /**
     * The get* readers that take no DBManager argument all query through this one. It is set by
     * the constructor and can be replaced by setDbm. The other methods use the DBManager passed to
     * them.
     */
    private DBManager _dbm = null;
    /**
     * getSqlBatch hands out this same list instance, so callers holding it all see the same
     * contents.
     */
    private List sqlBatch=new ArrayList();

    public AssessManageDAO(DBManager dbm) {
        super();
        this._dbm = dbm;
    }

    /**
     * @param assessVer
     * @param type
     * @return
     * @throws Exception
     */
    public ArrayList getAssessTree(long assessVer,long type) throws Exception {

        // Builds one AssessModule per row, in sequencekey order. An empty list comes back when
        // nothing matches.
        ArrayList al = new ArrayList(0);
        StringBuffer sbSql = new StringBuffer("");
        StringBuffer sb = new StringBuffer("");

        // This is an inner join to cfg_method, so a module whose methodid has no template row is
        // left out of the tree.
        sb.append("SELECT a.subsystemid, a.systemname, a.assessver, a.sequencekey, a.type,a.methodid, templatename");
        sb.append(" FROM cfg_assessmodule a, cfg_method");
        sb.append(" WHERE a.methodid = methodtemplateid ");

        // A positive assessVer selects that version exactly. Zero or a negative value falls
        // through to the newest version.
        if(assessVer>0)
        {
            sb.append(" AND a.assessver = " + assessVer);
        }
        else
        {
            // When cfg_assessmodule is empty, MAX gives NULL and nvl turns it into 1, so the query
            // still runs and returns no rows.
            sb.append(" AND a.assessver = nvl ((SELECT MAX (assessver) FROM cfg_assessmodule),1) ");
        }

        // Zero or a negative type adds no filter, so modules of every type are returned.
        if(type>0)
        {
            sb.append(" AND a.type = " + type);
        }

        // When the keys compare as text, each parent sorts directly before its children:
        // "10000001" < "100000010001" < "10000002".
        sb.append(" ORDER BY a.sequencekey ");

        try {

            // Each row is a Hashtable whose keys are upper-case column names, which is why every
            // lookup below upper-cases its name.
            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;
            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                AssessModule assessModule = new AssessModule();
                // A value that Long.parseLong cannot read makes the exception path below end the
                // whole call, and no partial list is returned.
                assessModule.setId(Long.parseLong(obj.get("subsystemid".
                    toUpperCase()).
                    toString()));
                assessModule.setSystemName(obj.get("systemname".toUpperCase()).
                                           toString());
                assessModule.setAssessVer(Long.parseLong(obj.get(
                    "assessver".toUpperCase()).toString()));
                assessModule.setSequenceKey(obj.get("sequencekey".toUpperCase()).
                                            toString());
                assessModule.setType(Long.parseLong(obj.get("type".
                    toUpperCase()).toString()));
                assessModule.setMethodId(Long.parseLong(obj.get("methodid".toUpperCase()).toString()));
                assessModule.setMethodName(obj.get("templatename".toUpperCase()).toString());
                al.add(assessModule);
            }

        } catch (Exception e) {
            // Only the message survives. The rethrown Exception loses the original type and stack
            // trace, and the same holds for the similar catch blocks below.
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return al;
    }

    /**
     * @param subSystemId
     * @return
     * @throws Exception
     */
    public AssessModule getAssessModuleById(long subSystemId) throws Exception {

        // The bean is created before the query. When no row has this id, the caller gets this bean
        // with default field values, not null.
        AssessModule assessModule = new AssessModule();

        StringBuffer sb = new StringBuffer("");

        sb.append(
            "SELECT a.subsystemid, a.systemname, a.assessver, a.sequencekey, a.type,a.methodid, ");
        sb.append(" a.customermature, a.engineerlevel, a.otheraccording, ");
        // The subquery takes the module whose key equals the first eight characters of this key,
        // in the same version. For "100000010002" that is "10000001". For a top-level module it is
        // the module itself.
        sb.append(
            " (SELECT systemname FROM cfg_assessmodule ");
        sb.append(" WHERE sequencekey = NVL ( ");
        sb.append(
            " substr (a.sequencekey, 1, 8), '') AND a.assessver = cfg_assessmodule.assessver) AS parentsystemname ");
        sb.append(
            " FROM cfg_assessmodule a  WHERE a.subsystemid = " + subSystemId);

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;
            // subsystemid selects a single module, so only the first row is read.
            if (it.hasNext()) {
                obj = (Hashtable) it.next();
                assessModule.setId(Long.parseLong(obj.get("subsystemid".
                    toUpperCase()).
                    toString()));
                assessModule.setSystemName(obj.get("systemname".toUpperCase()).
                                           toString());
                assessModule.setAssessVer(Long.parseLong(obj.get(
                    "assessver".toUpperCase()).toString()));
                assessModule.setSequenceKey(obj.get("sequencekey".toUpperCase()).
                                            toString());
                assessModule.setType(Long.parseLong(obj.get("type".
                    toUpperCase()).toString()));
                assessModule.setMethodId(Long.parseLong(obj.get("methodid".toUpperCase()).toString()));
                assessModule.setCustomerMature(obj.get("customermature".
                    toUpperCase()).toString());
                assessModule.setEngineerLevel(obj.get("engineerlevel".
                    toUpperCase()).toString());
                assessModule.
                    setOtherAccording(obj.get("otheraccording".toUpperCase()).toString());
                // parentsystemname comes from the subquery above, so it names the top-level
                // ancestor even for modules two levels down.
                assessModule.setParentSystemName(obj.get("parentsystemname".toUpperCase()).toString());

            }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return assessModule;
    }

    /**
     * @param subSystemId
     * @return
     * @throws Exception
     */
    public AssessItem[] getAssessItemById(long subSystemId) throws Exception {

        // The result always has three slots. Rows fill them in levelid order, and unused slots
        // stay null: two rows give [item, item, null].
        AssessItem[] assessItems = new AssessItem[3];

        StringBuffer sb = new StringBuffer("");

        sb.append(
            "SELECT   levelitemid, levelid, levelremark, subsystemid, assessver");
        sb.append(" FROM cfg_assessitem WHERE subsystemid = " + subSystemId);
        // This ordering decides which slot each level takes. Slot 0 holds the lowest levelid.
        sb.append(" ORDER BY levelid ");

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;
            int i = 0;
            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                AssessItem assessItem = new AssessItem();
                assessItem.setId(Long.parseLong(obj.get("levelitemid".
                    toUpperCase()).
                    toString()));
                assessItem.setLevelId(Long.parseLong(obj.get("levelid".
                    toUpperCase()).toString()));
                assessItem.setLevelRemark(obj.get("levelremark".toUpperCase()).
                                          toString());
                assessItem.setSubSystemId(Long.parseLong(obj.get("subsystemid".
                    toUpperCase()).toString()));
                assessItem.setAssessVer(Long.parseLong(obj.get("assessver".
                    toUpperCase()).toString()));
                assessItems[i] = assessItem;
                i = i + 1;
                // After the third row, i becomes 3 and the loop stops, so a fourth row or any
                // later one is ignored instead of overrunning the array.
                if (i > 2) {
                    break;
                }

            }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return assessItems;
    }

    /**
     * @param levelItemId
     * @param methodTemplateId
     * @return
     * @throws Exception
     */
    public ArrayList getAssessPhaseItemById(long levelItemId,long methodTemplateId) throws Exception {

        // Returns the phase values of one level item for one method template. Only phases with
        // delflag 0, phaseorstep 0 and no project are used. A phase with no stored value for this
        // level item comes back new (id -1, value 0), as getAssessPhaseItem gives it.
        ArrayList al = new ArrayList(0);

        StringBuffer sb = new StringBuffer("");

        // The NVL defaults fill the columns that the outer join leaves empty. That is how a phase
        // with no stored row gets id -1 and value 0.
        sb.append(
            "SELECT NVL(assesstemplateid,-1) assesstemplateid, pj_phase.phaseid, pj_phase.phasename,");
        sb.append(" NVL(methodid,0) methodid, NVL(levelitemid,0) levelitemid, NVL(assessver,0) assessver, NVL(VALUE,0) VALUE ");
        sb.append(" FROM pj_phase LEFT JOIN cfg_assessphaseitem ON");
        sb.append(
            " cfg_assessphaseitem.phaseid = pj_phase.phaseid ");
        // The levelitemid test sits in the ON clause, so phases without a matching row survive the
        // LEFT JOIN. The same test in WHERE would remove them.
        sb.append(" AND levelitemid = " + levelItemId);
        sb.append(
                        " WHERE pj_phase.delflag = 0 AND pj_phase.phaseorstep = 0 AND projectid IS NULL ");
        // The method-template filter applies to pj_phase itself, so it limits which phases are
        // listed, not which values are joined.
        sb.append(" AND pj_phase.methodtemplateid = " + methodTemplateId);

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;

            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                AssessPhaseItem assessItem = new AssessPhaseItem();

                // Each column is parsed the same way as in getAssessPhaseItem, because both
                // queries return the same column names.
                assessItem.setId(Long.parseLong(obj.get("assesstemplateid".
                    toUpperCase()).toString()));
                assessItem.setPhaseId(Long.parseLong(obj.get("phaseid".
                    toUpperCase()).toString()));
                assessItem.setPhaseName(obj.get("phasename".toUpperCase()).
                                        toString());
                assessItem.setMethodId(Long.parseLong(obj.get("methodid".toUpperCase()).
                    toString()));
                assessItem.setLevelItemId(Long.parseLong(obj.get("levelitemid".
                    toUpperCase()).toString()));
                assessItem.setAssessVer(Long.parseLong(obj.get("assessver".
                    toUpperCase()).toString()));
                assessItem.setValue(Double.parseDouble(obj.get("VALUE".toUpperCase()).
                                                toString()));

                al.add(assessItem);
               }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return al;
    }

    /**
     * @param methodTemplateId
     * @return
     * @throws Exception
     */
    public ArrayList getAssessPhaseItem(long methodTemplateId) throws Exception {

        ArrayList al = new ArrayList(0);

        StringBuffer sb = new StringBuffer("");

        // phases of the method template, with placeholder assessment values
        sb.append(
            "SELECT -1 as assesstemplateid, pj_phase.phaseid, pj_phase.phasename,");
        // The constant columns give the rows the same shape as getAssessPhaseItemById, so the same
        // parsing applies. Every row comes back with id -1, method 0, level item 0, version 0 and
        // value 0.0.
        sb.append(" 0 as methodid, 0 as levelitemid, 0 as assessver, 0.0 as VALUE ");
        sb.append(" FROM pj_phase");
        sb.append(
                        " WHERE pj_phase.delflag = 0 AND pj_phase.phaseorstep = 0 AND projectid IS NULL ");
        sb.append(" AND pj_phase.methodtemplateid = " + methodTemplateId);

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;

            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                AssessPhaseItem assessItem = new AssessPhaseItem();

                // "-1" parses to -1, which marks each item as not yet stored.
                assessItem.setId(Long.parseLong(obj.get("assesstemplateid".
                    toUpperCase()).toString()));
                assessItem.setPhaseId(Long.parseLong(obj.get("phaseid".
                    toUpperCase()).toString()));
                assessItem.setPhaseName(obj.get("phasename".toUpperCase()).
                                        toString());
                assessItem.setMethodId(Long.parseLong(obj.get("methodid".toUpperCase()).
                    toString()));
                assessItem.setLevelItemId(Long.parseLong(obj.get("levelitemid".
                    toUpperCase()).toString()));
                assessItem.setAssessVer(Long.parseLong(obj.get("assessver".
                    toUpperCase()).toString()));
                assessItem.setValue(Double.parseDouble(obj.get("VALUE".toUpperCase()).
                                                toString()));

                al.add(assessItem);
               }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return al;
    }


    /**
     * @param subSystemId
     * @param levelId
     * @param projectId
     * @return
     * @throws Exception
     */
    public ArrayList getAssessPhaseItemByProjectId(long subSystemId,long levelId,long projectId) throws Exception {

        ArrayList al = new ArrayList(0);

        StringBuffer sb = new StringBuffer("");
        // One row per (levelitemid, assessver) for the module's level items with this levelId.
        // Each row holds the sum over all phases, so stored phase values of 0.3 and 0.5 give 0.8.
        sb.append(" SELECT sum(VALUE) value,assessver  FROM  cfg_assessphaseitem ");
        sb.append(" WHERE levelitemid " );
        sb.append(" IN (SELECT levelitemid FROM cfg_assessitem WHERE subsystemid = ");
        sb.append(subSystemId + " AND levelid = " + levelId + ") ");
        // Grouping keeps versions apart. A level item copied into later baselines therefore gives
        // one summed row per version.
        sb.append(" group by cfg_assessphaseitem.levelitemid,assessver");

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;

            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                AssessPhaseItem assessItem = new AssessPhaseItem();
                assessItem.setAssessVer(Long.parseLong(obj.get("assessver".toUpperCase()).toString()));
                // The cast needs the row map to hold the sum as a String. The value is read at
                // float precision, where the other readers here use Double.parseDouble.
                assessItem.setValue(Float.parseFloat((String)obj.get("value".toUpperCase())));
                al.add(assessItem);
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return al;
    }

    /**
     * @param levelItemId
     * @return
     * @throws Exception
     */
    public ResourceMod[] getResourceModById(long levelItemId) throws Exception {

        // This uses the same three-slot pattern as getAssessItemById. Rows fill the slots in
        // resourceid order, missing slots stay null, and rows past the third are dropped.
        ResourceMod[] resourceMods = new ResourceMod[3];

        StringBuffer sb = new StringBuffer("");

        sb.append(
            "SELECT engmodid, resourceid, resourcename, levelitemid, assessver, VALUE");

        sb.append(" FROM cfg_resourcemod ");
        sb.append(" WHERE levelitemid = " + levelItemId);
        // The ordering fixes which resource lands in which array slot.
        sb.append(" ORDER BY resourceid ");

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;
            int i = 0;
            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                ResourceMod resourceMod = new ResourceMod();
                resourceMod.setId(Long.parseLong(obj.get("engmodid".toUpperCase()).
                                                 toString()));
                resourceMod.setResourceId(Long.parseLong(obj.get("resourceid".
                    toUpperCase()).toString()));
                resourceMod.setResourceName(obj.get("resourcename".toUpperCase()).
                                            toString());
                resourceMod.setLevelItemId(Long.parseLong(obj.get("levelitemid".
                    toUpperCase()).toString()));
                resourceMod.setAssessVer(Long.parseLong(obj.get("assessver".
                    toUpperCase()).toString()));
                resourceMod.setValue(Double.parseDouble(obj.get("VALUE".toUpperCase()).
                                                 toString()));

                resourceMods[i] = resourceMod;
                i = i + 1;
                // The loop breaks once i reaches 3, so the array bound of three is never passed.
                if (i > 2) {
                    break;
                }
               }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return resourceMods;
    }


    /**
     * @param methodId
     * @return
     * @throws Exception
     */
    public ArrayList getAssessOptions(long methodId) throws Exception {

        // Lists modules of one method template, taken from the newest version only, in sequencekey
        // order.
        ArrayList al = new ArrayList(0);
        StringBuffer sbSql = new StringBuffer("");
        StringBuffer sb = new StringBuffer("");

        sb.append("SELECT a.subsystemid, a.systemname, a.assessver, a.type ");
        sb.append(" FROM cfg_assessmodule a, cfg_method");
        sb.append(" WHERE a.methodid = methodtemplateid ");
        // The newest version is chosen the same way as in getAssessTree when assessVer is not
        // positive. An empty table yields version 1 and no rows.
        sb.append(" AND a.assessver = NVL ((SELECT MAX (assessver) FROM cfg_assessmodule),1) ");
        sb.append(" AND a.methodid = " +  methodId);
        sb.append(" ORDER BY a.sequencekey ");

        try {

            Vector vec = this._dbm.executeQueryVector3(sb.toString());

            Iterator it = vec.iterator();
            Hashtable obj = null;
            while (it.hasNext()) {
                obj = (Hashtable) it.next();
                AssessModule assessModule = new AssessModule();
                // Only the id, name, version and type are filled. sequenceKey, methodId and the
                // method name keep their defaults.
                assessModule.setId(Long.parseLong(obj.get("subsystemid".
                    toUpperCase()).
                    toString()));
                assessModule.setSystemName(obj.get("systemname".toUpperCase()).
                                           toString());
                assessModule.setAssessVer(Long.parseLong(obj.get(
                    "assessver".toUpperCase()).toString()));
                assessModule.setType(Long.parseLong(obj.get("type".
                    toUpperCase()).toString()));
                al.add(assessModule);
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return al;
    }

    /**
     * @param projectId
     * @return
     * @throws Exception
     */
    public long getProjectMethodId(long projectId)  throws Exception
    {
        StringBuffer sb=new StringBuffer();
        // The value read and returned is the project's phaseid column from pj_baseInfo.
        sb.append("select phaseid from pj_baseInfo");
        sb.append(" where projectid = " + projectId);
        // When the project has no pj_baseInfo row, this 0 is returned.
        long phaseid = 0;
        try
        {
            Vector vec=_dbm.executeQueryVector3(sb.toString());
            Iterator it=vec.iterator();
            if(it.hasNext())
            {
                Hashtable obj=(Hashtable)it.next();
                phaseid = Long.parseLong(obj.get("phaseid".toUpperCase()).toString());
            }
        }
        catch(Exception e)
        {
            // Unlike the other readers, this one rethrows the exception unchanged and logs
            // nothing.
            throw e;
        }
        return phaseid;
    }

    /**
     * @param dbm
     * @param ary
     * @throws Exception
     */
    public boolean save( DBManager dbm,ArrayList ary) throws Exception {
         // An empty list counts as success without touching the database.
         if(ary.isEmpty())
         {
           return true;
         }
         try
         {
        	// All statements in the list go to the DBManager passed in, not to _dbm, in a single
        	// executeBatch call.
        	dbm.executeBatch(ary);
           return true;
         }
         catch(SQLException e)
         {
             // A failed batch is reported as false with a printed stack trace. Exceptions other
             // than SQLException still reach the caller.
             e.printStackTrace();
             return false;
         }
      }

    /**
     * @return Returns the _dbm.
     */
    public DBManager getDbm() {
        return _dbm;
    }

    /**
     * @param _dbm The _dbm to set.
     */
    public void setDbm(DBManager _dbm) {
        // Replacing it redirects every later call of the get* readers that use _dbm.
        this._dbm = _dbm;
    }

    /**
     * A null or empty string gives 0. Any other text goes to Long.parseLong, which throws
     * NumberFormatException for input such as "5a".
     */
    private long convertLong(String num) {
        long rtn = 0L;
        if (num != null && !num.equals("")) {
          rtn = Long.parseLong(num);
        }
        return rtn;
      }

    // doubles single quotes so the value can be embedded in an SQL string literal
    private String escapeSql(String value) {
        // A null comes back as null, and the callers' string concatenation then writes the text
        // null between the quotes.
        if (value == null) {
          return null;
        }
        return value.replace("'", "''");
      }

    /**
     * The field's own list is returned, not a copy, so callers' changes show up in this DAO.
     */
    public List getSqlBatch() {
      return sqlBatch;
    }

    /**
       * 获取系统模块
       * @param dbm DBManager
       * @param subSystemId long
       * @return AssessModule
       * @throws Exception
       */
      public AssessModule getAssessModule(DBManager dbm, long subSystemId) throws Exception
      {
        // If no row has this id, the bean is returned with its default field values. Callers such
        // as getSequencekey then read a default sequenceKey.
        AssessModule AssessModuleBean= new AssessModule();
        StringBuffer sql=new StringBuffer();
        sql.append("select subSystemId,systemName,assessver,sequencekey,type,methodId ");
        sql.append(" from cfg_assessmodule where subSystemId="+subSystemId );
        try
        {
          Vector vec=dbm.executeQueryVector3(sql.toString());
          Iterator it=vec.iterator();
          Hashtable obj=null;
          if(it.hasNext())
          {
             obj=(Hashtable)it.next();
             // The id goes into subSystemId here, whereas getAssessModuleById fills id. Callers of
             // each must read the matching getter.
             AssessModuleBean.setSubSystemId(Long.parseLong(obj.get("subSystemId".toUpperCase()).toString()));
             AssessModuleBean.setAssessVer(Long.parseLong(obj.get("assessver".toUpperCase()).toString()));
             AssessModuleBean.setType(Long.parseLong(obj.get("type".toUpperCase()).toString()));
             // Only methodId is guarded. A NULL or empty value leaves it at its default instead of
             // failing the parse.
             if(obj.get("methodId".toUpperCase())!=null&&!obj.get("methodId".toUpperCase()).toString().equals(""))
             AssessModuleBean.setMethodId(Long.parseLong(obj.get("methodId".toUpperCase()).toString()));
             AssessModuleBean.setSystemName(obj.get("systemName".toUpperCase()).toString());
             AssessModuleBean.setSequenceKey(obj.get("sequenceKey".toUpperCase()).toString());
          }
        }
        catch(SQLException sqle)
        {
          // Both catch blocks include the SQL text in the log, which helps match a failure to the
          // statement.
          log.error("getAssessModule()" + " [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" +
            sql);
          throw new Exception(sqle.getMessage());

        }
        catch(Exception e)
        {
          log.error("getAssessModule()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" +
            sql);
          throw new Exception(e.getMessage());
        }
        return AssessModuleBean;
      }

      /**
       * 获取方法模板列表
       * @param dbm DBManager
       * @return List
       * @throws Exception
       */
    public List searchCfgMethodList(DBManager dbm) throws Exception
    {
      // Lists method templates with delflag 0, ordered by methodtemplateid, as CfgMethodVo
      // objects.
      List phaselist=new ArrayList();
      StringBuffer sql=new StringBuffer();

      sql.append("select methodtemplateid,templatename ");
      sql.append(" from cfg_method where delflag=0");
      sql.append(" order by methodtemplateid");
      try
      {
        Vector vec=dbm.executeQueryVector3(sql.toString());
        Iterator it=vec.iterator();
        Hashtable obj=null;
        while(it.hasNext())
        {
          CfgMethodVo cfg=new CfgMethodVo();
          obj=(Hashtable)it.next();

          // The id is kept as a String here, unlike the long method ids on AssessModule.
          cfg.setId(obj.get("methodtemplateid".toUpperCase()).toString());
          cfg.setName(obj.get("templatename".toUpperCase()).
                                  toString());
          phaselist.add(cfg);
        }
      }
      catch(SQLException sqle)
      {
        // Errors from this method are logged under the label searchPhaseList(), so search the logs
        // for that name.
        log.error("searchPhaseList()" + " [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" +
          sql);
        throw new Exception(sqle.getMessage());

      }
      catch(Exception e)
      {
        log.error("searchPhaseList()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" +
          sql);
        throw new Exception(e.getMessage());
      }
      return phaselist;
    }

     /**
      * Inserts a new module when getSubSystemId() is 0 and updates the existing row otherwise. All
      * statements run as one batch through the given DBManager. It returns true, or throws after
      * logging.
      */
     public boolean editAssessModule(DBManager dbm, AssessModule AssessModuleBean) throws
       Exception {
       // Statements are only collected until the final executeBatch. If anything fails while they
       // are being built, nothing has been written.
       List batch = new ArrayList();
       try {
         StringBuffer sql = new StringBuffer();
         long subSystemId = 0;
         long assessver = 0;
         String sequenckey = "";
         // A subSystemId of 0 marks an unsaved bean, so a new row is inserted.
         if (AssessModuleBean.getSubSystemId() == 0) { //新增
           UIDGenerator uidg=new UIDGenerator();
           // The new primary key comes from UIDGenerator under the SUBSYSTEMID counter, not from
           // the database.
           subSystemId = uidg.getNewID(dbm,"SUBSYSTEMID");
           // A parentId of 0 asks for the next top-level key. Any other value asks for the next
           // key under that parent.
           sequenckey = getSequencekey(dbm, AssessModuleBean.getParentId());
           // New modules are always added to the newest version, never to an older baseline.
           assessver = getMaxAssessver(dbm);
           long methodId=AssessModuleBean.getMethodId();
           // A child always takes its parent's methodId, whatever method the bean carries. Only
           // top-level modules keep the method chosen on the bean.
           if (AssessModuleBean.getParentId()!=0) {
             methodId=getAssessModule(dbm,AssessModuleBean.getParentId()).getMethodId();
           }
           // An empty key means no top-level module existed yet, so the first one gets "10000001".
           if (sequenckey.equals("")) {
             sequenckey = "10000001";
           }
           // getMaxAssessver returns 0 on an empty table, and the first module then starts version
           // 1.
           if (assessver == 0) {
             assessver = 1;
           }
           sql.append(
               "insert into cfg_assessmodule(subSystemId,systemName,assessver,sequencekey,type,methodId) values(");
           sql.append(subSystemId + "," + "'" + escapeSql(AssessModuleBean.getSystemName()) +
                      "'," + assessver + "," + "'" + sequenckey + "'" + "," + AssessModuleBean.getType() + "," +
                      methodId + ")");
           batch.add(sql.toString());
         } else { //修改
           subSystemId = AssessModuleBean.getSubSystemId();
           // For a type-0 module the name and method are updated, and then the method is copied to
           // every module whose key begins with this key in the same version. For "10000001" that
           // covers "10000001" itself, "100000010001" and so on.
           if (AssessModuleBean.getType() == 0) {
             sql.append("update cfg_assessmodule set systemName='" +
                        escapeSql(AssessModuleBean.getSystemName()) + "'," +
                        "methodId=" + AssessModuleBean.getMethodId() +
                        " where subSystemId=" + subSystemId);
             batch.add(sql.toString());
             StringBuffer sql1 = new StringBuffer();
             AssessModule ms=getAssessModule(dbm,AssessModuleBean.getSubSystemId());
             // The key is read before the batch runs. This is safe because neither update changes
             // sequencekey.
             sql1.append("update cfg_assessmodule set methodId=" +
                      AssessModuleBean.getMethodId() + " " +
                      "where sequencekey like '" + ms.getSequenceKey() +
                      "%'" + " and assessver=" +
                      "(select assessver from cfg_assessmodule where subSystemId=" +
                      subSystemId + ")");
             batch.add(sql1.toString());

           } else {
             // For any type other than 0 only the name changes. The method and any modules below
             // it are left alone.
             sql.append("update cfg_assessmodule set systemName='" +
                        escapeSql(AssessModuleBean.getSystemName()) + "'");
             sql.append(" where subSystemId=" +
                        subSystemId);
             batch.add(sql.toString());
           }
         }
         // Runs the single insert, or the one or two updates, together.
         dbm.executeBatch(batch);
         return true;
       } catch (SQLException sqle) {
         log.error("editAssessModule()" + " [message]:" + sqle.getMessage());
         throw new Exception(sqle.getMessage());

       } catch (Exception e) {
         log.error("editAssessModule()" + " [message]:" + e.getMessage());
         throw new Exception(e.getMessage());
       }
     }

     /**
      * Returns the next sequence key. With subSystemId 0, it is the key after the largest
      * eight-character key: "10000003" gives "10000004". Otherwise it is based on the largest of
      * the parent's own key and its direct children's keys (four digits longer), across all versions.
      */
     public String getSequencekey(DBManager dbm, long subSystemId) throws Exception {
       // Stays empty when the final query finds no row, for example a top-level request on an
       // empty table. editAssessModule then substitutes "10000001".
       String sequencekey = "";
       String parentKey = null;
       StringBuffer sql = new StringBuffer();
       try {
         if (subSystemId == 0) { //新增一级模块
           // The same key appears once per version, so this can match several rows. Only the first
           // row's type and key are read below.
           sql.append("select type,sequencekey from cfg_assessmodule where sequencekey=" +
                      "(select max(sequencekey) from cfg_assessmodule where  length(sequencekey)=8)");

         } else { //新增子模块或者功能
           // The parent's key is read first, because both the bind values and the appending rule
           // compare against it.
           AssessModule ms = getAssessModule(dbm, subSystemId);
           parentKey = ms.getSequenceKey();
           // Each underscore in the LIKE pattern matches exactly one character. With parent
           // "10000001", "100000010003" matches but "1000000100010001" does not, so grandchildren
           // never count.
           sql.append("select type,sequencekey from cfg_assessmodule where sequencekey=" +
                      "(select max(sequencekey) from cfg_assessmodule where sequencekey=? or sequencekey like ?)");
         }

         // Only the child query has placeholders. The three-argument call binds the exact key and
         // the four-character pattern in that order.
         Vector vec = subSystemId == 0 ? dbm.executeQueryVector3(sql.toString())
             : dbm.executeQueryVector3(sql.toString(), parentKey, parentKey + "____");
         Iterator it = vec.iterator();
         Hashtable obj = null;
         // No row leaves the result empty, and the caller decides the fallback.
         if (it.hasNext()) {
           obj = (Hashtable) it.next();
           // When that largest key is a type-0 parent's own (no children yet), four digits are
           // appended: "10000001" yields "100000010001". Otherwise the key is incremented as a
           // number: "100000010003" yields "100000010004". The top-level case always increments.
           if (obj.get("type".toUpperCase()).toString().equals("0")&&
                  subSystemId!=0 && obj.get("sequencekey".toUpperCase()).toString().equals(parentKey)) {
             sequencekey = obj.get("sequencekey".toUpperCase()).toString() + "0001";
           } else {
             // Adding 1 to the parsed long and joining with "" gives the key back as digits, with
             // no padding added.
             sequencekey = Long.parseLong(obj.get("sequencekey".toUpperCase()).
                                          toString()) + 1 + "";
           }
         }
       } catch (SQLException sqle) {
         log.error("getSequencekey()" + " [message]:" + sqle.getMessage() +
                   " [String]:" +
                   sqle.toString() + " [sql]:" + sql);
         throw new Exception(sqle.getMessage());

       } catch (Exception e) {
         log.error("getSequencekey()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" +
                   sql);
         throw new Exception(e.getMessage());
       }
       return sequencekey;
     }

     /**
      * Returns the highest assessver in cfg_assessmodule, or 0 when the table has no rows.
      */
     public long getMaxAssessver(DBManager dbm) throws Exception {
       long assessver = 0;
       StringBuffer sql = new StringBuffer();
       try {

           sql.append("select max(assessver) as ver from cfg_assessmodule");


         Vector vec = dbm.executeQueryVector3(sql.toString());
         Iterator it = vec.iterator();
         Hashtable obj = null;
         if (it.hasNext()) {
           obj = (Hashtable) it.next();
           // MAX over an empty table yields NULL, so the guard keeps the 0 default instead of
           // failing the parse.
           if(obj.get("ver".toUpperCase())!=null&&!obj.get("ver".toUpperCase()).toString().equals(""))
             assessver =Long.parseLong(obj.get("ver".toUpperCase()).toString());
         }
       } catch (SQLException sqle) {
         log.error("getMaxAssessver()" + " [message]:" + sqle.getMessage() +
                   " [String]:" +
                   sqle.toString() + " [sql]:" + sql);
         throw new Exception(sqle.getMessage());

       } catch (Exception e) {
         log.error("getMaxAssessver()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() +
                   " [sql]:" +
                   sql);
         throw new Exception(e.getMessage());
       }
       return assessver;
     }


/**
 * 删除模块
 * @param dbm DBManager
 * @param subSystemId long
 * @return boolean
 * @throws Exception
 */
     public boolean deleteAssessve(DBManager dbm, long subSystemId) throws Exception {
       // Deletes the module's phase values, its resource values, its level items and then the
       // module row, in one batch.
       StringBuffer sql = new StringBuffer();
       List batch = new ArrayList();
       try {
         // The first two deletes find their rows through cfg_assessitem. They must run before that
         // table's rows are removed, or they would match nothing and leave rows behind.
         sql.append("delete from cfg_assessPhaseItem where levelItemId in" +
             "(select levelItemId from cfg_assessitem where subSystemId="+subSystemId+")");
         batch.add(sql.toString());
         sql = new StringBuffer();
         sql.append("delete from cfg_resourcemod where levelItemId in" +
             "(select levelItemId from cfg_assessitem where subSystemId="+subSystemId+")");
         batch.add(sql.toString());
         sql = new StringBuffer();
         // Only this module's rows are removed. Modules below it in the key tree keep theirs, and
         // checkDeleteAssessve reports false while such modules exist in the newest version.
         sql.append("delete from cfg_assessitem where subSystemId="+subSystemId);
         batch.add(sql.toString());
         sql = new StringBuffer();
         sql.append("delete from cfg_assessmodule where subSystemId="+subSystemId);
         batch.add(sql.toString());

         // The message written to the log on failure carries only the last statement built, the
         // cfg_assessmodule delete.
         dbm.executeBatch(batch);
         return true;
       } catch (SQLException sqle) {
         log.error("deleteAssessve()" + " [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" +
                   sql);
         throw new Exception(sqle.getMessage());

       } catch (Exception e) {
         log.error("deleteAssessve()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" +
                   sql);
         throw new Exception(e.getMessage());
       }
     }

     /**
      * Returns true for a type-1 module. For any other module it returns true only when the module
      * is in the newest version and no module there has a larger key starting with its key, that
      * is, it has no children.
      */
     public boolean checkDeleteAssessve(DBManager dbm, long subSystemId) throws Exception {
       StringBuffer sql = new StringBuffer();
       try {
         AssessModule ms = getAssessModule(dbm, subSystemId);
         // A type-1 module passes at once, without the key lookup.
         if(ms.getType()==1)
         {
           return true;
         }
         long subSystemIdCheck = 0;
         // The child check looks at the newest version only. Children in older baselines do not
         // block the check.
         long assessver = getMaxAssessver(dbm);
         // Child keys start with this key and are longer, so they are larger. With module
         // "10000001" and child "100000010002" present, the query returns the child's id.
         sql.append("select subSystemId from cfg_assessmodule where assessver="+assessver+" and sequencekey=" +
                    "(select max(sequencekey) from cfg_assessmodule where sequencekey like '" + ms.getSequenceKey() +
                    "%' and assessver="+assessver+")");

         Vector vec = dbm.executeQueryVector3(sql.toString());
         Iterator it = vec.iterator();
         Hashtable obj = null;
         if (it.hasNext()) {
           obj = (Hashtable) it.next();
           if(obj.get("subSystemId".toUpperCase())!=null&&!obj.get("subSystemId".toUpperCase()).toString().equals(""))
             subSystemIdCheck =Long.parseLong(obj.get("subSystemId".toUpperCase()).toString());
         }
         // A different id means a child exists. A 0 means the module is not in the newest version.
         // Both return false.
         if(subSystemIdCheck!=subSystemId)
         {
           return false;
         }
         }
           catch (SQLException sqle) {
               log.error("checkDeleteAssessve()" + " [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" +
                         sql);
               throw new Exception(sqle.getMessage());

             } catch (Exception e) {
               log.error("checkDeleteAssessve()" + " [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" +
                         sql);
               throw new Exception(e.getMessage());
             }
         return true;
          }



  /**
   * Copies the newest version's modules, level items, phase values and resource values into
   * version + 1 under fresh ids. All inserts go into one batch, and true is returned once it has
   * run.
   */
  public boolean creatNewBaseline(DBManager dbm) throws Exception
  {
    try{
        StringBuffer sql = new StringBuffer();
        // Every insert for the whole tree is collected here and run once at the end, so a failure
        // while building means no copy is written.
        List batch = new ArrayList();
        // The returned modules already carry assessver + 1, because queryAssessModule adds it, as
        // do the other query* readers used below.
        List am = queryAssessModule(dbm);
        if(!am.isEmpty()&&am.size()>0)
        {
         UIDGenerator uidg=new UIDGenerator();
         // getNewID is asked for a block of am.size() ids. The code treats the returned value as
         // the last id of that block.
         long subSystemId=uidg.getNewID(dbm,"SUBSYSTEMID",am.size());
         // Steps back to the first id of the block: a return of 120 for 5 modules gives ids 116 to
         // 120.
         subSystemId=subSystemId-am.size()+1;
         for(int i=0;i<am.size();i++)
         {
            AssessModule ams=(AssessModule)am.get(i);
            sql = new StringBuffer();
            sql.append(
                          "insert into cfg_assessmodule(subSystemId,systemName,assessver,sequencekey,type,methodId,customerMature,otherAccording,engineerLevel) values(");
                      // Evaluated left to right, subSystemId + i adds as numbers before the string
                      // starts. The copy keeps the old sequencekey, which is how
                      // queryAssessverDistinct links versions.
                      sql.append( subSystemId + i+ "," + "'" +
                                 escapeSql(ams.getSystemName()) +
                                 "'," + ams.getAssessVer() + "," + "'" + ams.getSequenceKey() + "',"+ams.getType()+"," +
                                 ams.getMethodId() + "," +"'"+escapeSql(ams.getCustomerMature()) +"','"+escapeSql(ams.getOtherAccording())+"','"+
                                 escapeSql(ams.getEngineerLevel())+"'" + ")");
                      batch.add(sql.toString());
             // Items are read with the old module id and written under the new id subSystemId + i.
             List ai = queryAssessItem(dbm,ams.getSubSystemId());
              if(!ai.isEmpty()&&ai.size()>0)
             {
                // Each module gets its own block of LEVELITEMID values, worked out the same way as
                // the module ids.
                long levelItemId=uidg.getNewID(dbm,"LEVELITEMID",ai.size());
                levelItemId=levelItemId-ai.size()+1;
                for(int j=0;j<ai.size();j++)
                {
                    AssessItem as=(AssessItem)ai.get(j);
                    sql=new StringBuffer();
                    sql.append("insert into cfg_assessitem(levelItemId,assessVer,levelId,levelRemark,subSystemId) values(");
                    // The parentheses make subSystemId + i add as numbers inside the string.
                    // Without them, 116 and 2 would become "1162".
                    sql.append(levelItemId+j+","+as.getAssessVer()+","+as.getLevelId()+","+"'"+escapeSql(as.getLevelRemark())+"',"+(subSystemId + i)+")");
                    batch.add(sql.toString());
                    // Phase values are read by the old level item id and linked to the new one,
                    // levelItemId + j.
                    List aq= queryAssessPhaseItem(dbm,as.getLevelItemId());
                    if(!aq.isEmpty()&&aq.size()>0)
                    {
                        long assessTemplateId=uidg.getNewID(dbm,"ASSESSTEMPLATEID",aq.size());
                        assessTemplateId=assessTemplateId-aq.size()+1;
                        for(int m=0;m<aq.size();m++)
                        {
                             AssessPhaseItem ap=(AssessPhaseItem)aq.get(m);
                             sql=new StringBuffer();
                             sql.append("insert into cfg_assessphaseitem(assessTemplateId,phaseId,methodId,LevelItemId,assessVer,value) values(");
                             // The methodId and phase of each phase value are copied unchanged.
                             // Only the id, level item and version are new.
                             sql.append(assessTemplateId+m+","+ap.getPhaseId()+","+ap.getMethodId()+","+(levelItemId+j)+","+ap.getAssessVer()+","+ap.getValue()+")");
                             batch.add(sql.toString());
                        }
                    }
                    // Resource values are copied the same way, with their own ENGMODID block and
                    // the new level item id.
                    List ar=queryResourceMod(dbm,as.getLevelItemId());
                    if(!ar.isEmpty()&&ar.size()>0)
                    {
                        long engmodId=uidg.getNewID(dbm,"ENGMODID",ar.size());
                        engmodId=engmodId-ar.size()+1;
                        for(int n=0;n<ar.size();n++)
                        {
                             ResourceMod rm=(ResourceMod)ar.get(n);
                             sql=new StringBuffer();
                             sql.append("insert into cfg_resourcemod(engmodId,assessVer,resourceId,resourceName,value,levelItemId) values(");
                             sql.append(engmodId+n+","+rm.getAssessVer()+","+rm.getResourceId()+","+"'"+escapeSql(rm.getResourceName())+"',"+rm.getValue()+","+(levelItemId+j)+")");
                             batch.add(sql.toString());
                        }
                    }
                }
             }
         }
      }
        // Runs every collected insert together. With no modules in the table, the list is empty.
        dbm.executeBatch(batch);
      return true;
    }
       catch (SQLException sqle) {
        log.error("creatNewBaseline()" + " [message]:" + sqle.getMessage());
        throw new Exception(sqle.getMessage());

      } catch (Exception e) {
        log.error("creatNewBaseline()" + " [message]:" + e.getMessage() );
        throw new Exception(e.getMessage());
      }

  }

  public  List queryAssessModule(DBManager dbm) throws Exception
    {
      StringBuffer sql=new StringBuffer();
      List list = new ArrayList();
      try
      {
        // Selects all columns of the newest version in subsystemid order. An empty table yields no
        // rows, since the MAX is NULL.
        sql.append("select * from cfg_assessmodule where assessver=(select max(assessver) from cfg_assessmodule) order by subsystemid");
        Vector vec = dbm.executeQueryVector3(sql.toString());
        Iterator it = vec.iterator();
        Hashtable obj = null;
        while (it.hasNext()) {
          AssessModule am = new AssessModule();
          obj = (Hashtable) it.next();
          am.setSubSystemId(Long.parseLong(obj.get("subSystemId".toUpperCase()).toString()));
          am.setSystemName(obj.get("systemName".toUpperCase()).toString());
          // The version is raised by one as it is read, so version-3 rows come back as 4, ready
          // for creatNewBaseline to insert.
          am.setAssessVer(Long.parseLong(obj.get("assessver".toUpperCase()).toString())+1);
          am.setSequenceKey(obj.get("sequenceKey".toUpperCase()).toString());
          am.setCustomerMature(obj.get("customerMature".toUpperCase()).toString());
          am.setEngineerLevel(obj.get("engineerLevel".toUpperCase()).toString());
          am.setType(Long.parseLong(obj.get("type".toUpperCase()).toString()));
          am.setOtherAccording(obj.get("otherAccording".toUpperCase()).toString());
          am.setMethodId(Long.parseLong(obj.get("methodId".toUpperCase()).toString()));
          list.add(am);
         }
      }
      catch (SQLException sqle) {
       log.error("queryAssessModule()" + " [message]:" + sqle.getMessage());
       throw new Exception(sqle.getMessage());
     }
     catch (Exception e) {
       log.error("queryAssessModule()" + " [message]:" + e.getMessage());
       throw new Exception(e.getMessage());
     }
      return list;
    }

    public  List queryAssessItem(DBManager dbm,long subSystemId) throws Exception
    {
        StringBuffer sql=new StringBuffer();
        List list = new ArrayList();
        try
        {
          // IN with a single value acts as equality on subsystemid.
          sql.append("select * from cfg_assessitem where subsystemid in "+""+subSystemId+"");
          sql.append(" order by levelitemid");
          Vector vec = dbm.executeQueryVector3(sql.toString());
          Iterator it = vec.iterator();
          Hashtable obj = null;
          while (it.hasNext()) {
            AssessItem ai = new AssessItem();
            obj = (Hashtable) it.next();
            ai.setLevelItemId(Long.parseLong(obj.get("levelItemId".toUpperCase()).toString()));
            ai.setLevelId(Long.parseLong(obj.get("levelId".toUpperCase()).toString()));
            ai.setLevelRemark(obj.get("levelRemark".toUpperCase()).toString());
            ai.setSubSystemId(Long.parseLong(obj.get("subSystemId".toUpperCase()).toString()));
            // The version is raised by one for the baseline copy, as in queryAssessModule.
            ai.setAssessVer(Long.parseLong(obj.get("assessVer".toUpperCase()).toString())+1);
            list.add(ai);
           }
          }
          catch (SQLException sqle) {
         log.error("queryAssessItem()" + " [message]:" + sqle.getMessage());
         throw new Exception(sqle.getMessage());
        }
        catch (Exception e) {
         log.error("queryAssessItem()" + " [message]:" + e.getMessage());
         throw new Exception(e.getMessage());
         }
        return list;
     }

       public List queryAssessPhaseItem(DBManager dbm,long levelItemId) throws Exception
        {
      StringBuffer sql=new StringBuffer();
      List list = new ArrayList();
      try
      {
        // Selects the stored phase values of one level item. IN with a single id acts as equality.
        sql.append("select * from cfg_assessphaseitem where levelitemid in "+""+levelItemId+"");
        sql.append(" order by levelitemid");
        Vector vec = dbm.executeQueryVector3(sql.toString());
        Iterator it = vec.iterator();
        Hashtable obj = null;
        while (it.hasNext()) {
          AssessPhaseItem api = new AssessPhaseItem();
          obj = (Hashtable) it.next();
          api.setAssessTemplateId(Long.parseLong(obj.get("assessTemplateId".toUpperCase()).toString()));
          api.setPhaseId(Long.parseLong(obj.get("phaseId".toUpperCase()).toString()));
          api.setMethodId(Long.parseLong(obj.get("methodId".toUpperCase()).toString()));
          api.setLevelItemId(Long.parseLong(obj.get("levelItemId".toUpperCase()).toString()));
          // The version is raised by one for the baseline copy.
          api.setAssessVer(Long.parseLong(obj.get("assessVer".toUpperCase()).toString())+1);
          api.setValue(Double.parseDouble(obj.get("value".toUpperCase()).toString()));
        list.add(api);
       }
      }
      catch (SQLException sqle) {
     log.error("queryAssessPhaseItem()" + " [message]:" + sqle.getMessage());
     throw new Exception(sqle.getMessage());
    }
    catch (Exception e) {
     log.error("queryAssessPhaseItem()" + " [message]:" + e.getMessage());
     throw new Exception(e.getMessage());
     }
    return list;
       }

    public List queryResourceMod(DBManager dbm,long levelItemId) throws Exception
    {
      StringBuffer sql=new StringBuffer();
      List list = new ArrayList();
        try
        {
          // Selects the resource values of one level item in engmodid order.
          sql.append("select * from cfg_resourcemod where levelitemid in "+""+levelItemId+"");
          sql.append(" order by engmodid");
          Vector vec = dbm.executeQueryVector3(sql.toString());
          Iterator it = vec.iterator();
          Hashtable obj = null;
          while (it.hasNext()) {
            ResourceMod rm = new ResourceMod();
            obj = (Hashtable) it.next();
            rm.setEngmodId(Long.parseLong(obj.get("engmodId".toUpperCase()).toString()));
            rm.setResourceName(obj.get("resourceName".toUpperCase()).toString());
            rm.setValue(Double.parseDouble(obj.get("value".toUpperCase()).toString()));
            rm.setLevelItemId(Long.parseLong(obj.get("levelItemId".toUpperCase()).toString()));
            // The version is raised by one for the baseline copy.
            rm.setAssessVer(Long.parseLong(obj.get("assessVer".toUpperCase()).toString())+1);
            rm.setResourceId(Long.parseLong(obj.get("resourceId".toUpperCase()).toString()));
          list.add(rm);
         }
      }
      catch (SQLException sqle) {
       log.error("queryResourceMod()" + " [message]:" + sqle.getMessage());
       throw new Exception(sqle.getMessage());
      }
      catch (Exception e) {
       log.error("queryResourceMod()" + " [message]:" + e.getMessage());
       throw new Exception(e.getMessage());
       }
     return list;
        }

  public List queryPhaseIdDistinct(DBManager dbm,long subSystemId) throws Exception
       {
     StringBuffer sql=new StringBuffer();
     StringBuffer sql1=new StringBuffer();
     List list=new ArrayList();
     try
     {
        // Lists each phase once if it has a stored value for any level item of the module, ordered
        // by the phase's sequencekey.
        sql.append("select distinct api.phaseid,ph.sequencekey from cfg_assessphaseitem api,cfg_assessitem ai,pj_phase ph "
                   + "where api.levelitemid = ai.levelitemid and api.phaseid=ph.phaseid and ai.subsystemid='"+subSystemId+"' order by ph.sequencekey");
        Vector vec = dbm.executeQueryVector3(sql.toString());
        Iterator it = vec.iterator();
        Hashtable obj=null;
        while(it.hasNext()){
           AssessPhaseItem api = new AssessPhaseItem();
           obj=(Hashtable)it.next();
           api.setPhaseId(Long.parseLong(obj.get("phaseId".toUpperCase()).toString()));
           StringBuffer sb=new StringBuffer();
           sb.append("select phasename from pj_phase where phaseid=" +api.getPhaseId());
           // A second query per phase fetches its name. A phase whose name is NULL keeps the
           // bean's default name.
           Iterator itr=dbm.executeQueryVector3(sb.toString()).iterator();
           if(itr.hasNext()){
              Hashtable ht=(Hashtable)itr.next();
              if(ht.get("phasename".toUpperCase())!=null)
                api.setPhaseName(ht.get("phasename".toUpperCase()).toString());
           }
           list.add(api);
           // Clearing these does not affect the loop, which keeps using the iterator it already
           // holds.
           sql = null;
           vec = null;
        }

      }
      catch (SQLException sqle) {
     log.error("queryPhaseIdDistinct()" + " [message]:" + sqle.getMessage());
     throw new Exception(sqle.getMessage());
    }
    catch (Exception e) {
     log.error("queryPhaseIdDistinct()" + " [message]:" + e.getMessage());
     throw new Exception(e.getMessage());
    }
      return list;
       }

public List queryAssessverDistinct(DBManager dbm,long subSystemId) throws Exception
        {
      StringBuffer sql=new StringBuffer();
      List list=new ArrayList();
      try
      {
         // Copies made by creatNewBaseline keep the sequencekey but get new ids. Matching on the
         // key therefore lists this module's id in every version, oldest first. An unknown id
         // gives no rows.
         sql.append("select subsystemid,assessver from cfg_assessmodule where sequencekey= "
                    + " (select sequencekey from cfg_assessmodule where subsystemid="+subSystemId+") order by assessver");
         Vector vec = dbm.executeQueryVector3(sql.toString());
         Iterator it = vec.iterator();
         Hashtable obj=null;
         while(it.hasNext()){
            AssessModule am = new AssessModule();
            obj=(Hashtable)it.next();
            am.setSubSystemId(Long.parseLong(obj.get("subSystemId".toUpperCase()).toString()));
            am.setAssessVer(Long.parseLong(obj.get("assessver".toUpperCase()).toString()));
            list.add(am);
         }
       }
       catch (SQLException sqle) {
      log.error("queryAssessverDistinct()" + " [message]:" + sqle.getMessage());
      throw new Exception(sqle.getMessage());
     }
     catch (Exception e) {
      log.error("queryAssessverDistinct()" + " [message]:" + e.getMessage());
      throw new Exception(e.getMessage());
     }
       return list;
        }

public List queryAssessItemList(DBManager dbm, long subSystemId) throws
       Exception {
     StringBuffer sql = new StringBuffer();
     List list = new ArrayList();
     try {
       // Returns only the id and levelid of each level item, ordered by levelid.
       sql.append(
           "select levelitemid,levelid from cfg_assessitem where subsystemid=" +
           subSystemId + " order by  levelid");
       Vector vec = dbm.executeQueryVector3(sql.toString());
       Iterator it = vec.iterator();
       Hashtable obj = null;
       while (it.hasNext()) {
         AssessItem ai = new AssessItem();
         obj = (Hashtable) it.next();
         ai.setLevelItemId(Long.parseLong(obj.get("levelItemId".toUpperCase()).
                                          toString()));
         ai.setLevelId(Long.parseLong(obj.get("levelId".toUpperCase()).toString()));
         list.add(ai);
       }
     } catch (SQLException sqle) {
       log.error("queryAssessItemList()" + " [message]:" + sqle.getMessage());
       throw new Exception(sqle.getMessage());
     } catch (Exception e) {
       log.error("queryAssessItemList()" + " [message]:" + e.getMessage());
       throw new Exception(e.getMessage());
     }
     return list;
   }

 /**
  * Looks up one stored value for a phase, version and level. It searches the level items of every
  * module that shares subSystemId's sequencekey, so the module can be named by its id in any
  * version.
  */
 public AssessPhaseItem queryPhaseItemOne(DBManager dbm,AssessItem ai,long phaseId,long assessver,long levelId,long subSystemId)
         throws Exception
       { StringBuffer  sql=new StringBuffer();
         AssessPhaseItem ap = new AssessPhaseItem();
         try {
           // The version and level are matched on the rows in cfg_assessphaseitem and
           // cfg_assessitem. The shared key links the module across versions.
           sql.append("select value from cfg_assessphaseitem where phaseid="+phaseId+" and assessver='"+assessver+"' "
           +"and levelitemid in (select levelitemid from cfg_assessitem where levelid='"+levelId+"' "
           +" and subsystemid in (select subsystemid from cfg_assessmodule where sequencekey in (select sequencekey from cfg_assessmodule where subsystemid='"+subSystemId+"')))");
           Vector vec = dbm.executeQueryVector3(sql.toString());
           Iterator it = vec.iterator();
           Hashtable obj = null;
           // Only the first match is read. With no match, or a NULL or empty value, the bean keeps
           // its default value.
           if (it.hasNext()) {
             obj = (Hashtable) it.next();
             if (obj.get("value".toUpperCase()) != null &&
                 !obj.get("value".toUpperCase()).toString().equals(""))
               ap.setValue(Double.parseDouble(obj.get("value".toUpperCase()).
                                               toString()));
           }
         // The level and level item come from the passed AssessItem, not from the row that
         // supplied the value.
         ap.setLevelId(ai.getLevelId());
         ap.setLevelItemId(ai.getLevelItemId());
         } catch (SQLException sqle) {
           log.error("queryPhaseItemOne()" + " [message]:" + sqle.getMessage());
           throw new Exception(sqle.getMessage());
         } catch (Exception e) {
           log.error("queryPhaseItemOne()" + " [message]:" + e.getMessage());
           throw new Exception(e.getMessage());
         }
         return ap;
       }


public List queryAllAssessVer(DBManager dbm) throws Exception
        { StringBuffer  sql=new StringBuffer();
          List list = new ArrayList();
          try{
             // Each version appears once, newest first.
             sql.append("select distinct assessver from cfg_assessmodule order by ASSESSVER desc");
             Vector vec = dbm.executeQueryVector3(sql.toString());
             Iterator it=vec.iterator();
             Hashtable obj=null;
            while(it.hasNext()) {
                   String assessver="";
                   obj=(Hashtable)it.next();
                   // A NULL version is added as an empty string, so the list always holds one
                   // entry per distinct row.
                   if(obj.get("assessver".toUpperCase())!=null){
                     assessver=obj.get("assessver".toUpperCase()).toString();
                   }
                   list.add(assessver);

                 }
          }
            catch (SQLException sqle) {
           log.error("queryAllAssessVer()" + " [message]:" + sqle.getMessage());
           throw new Exception(sqle.getMessage());
         } catch (Exception e) {
           log.error("queryAllAssessVer()" + " [message]:" + e.getMessage());
           throw new Exception(e.getMessage());
         }
        return list;
        }

}

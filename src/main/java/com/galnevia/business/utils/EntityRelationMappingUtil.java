/*
 * Static helpers that read entity-relation settings and related instance rows through DBManager,
 * using SQL built by string concatenation. Ids that go into SQL pass through toNumber, which
 * parses them as long, so a non-numeric id fails with NumberFormatException before a query runs.
 * The source-instance queries choose a key column from the entity type code, join the type's base
 * table to its field table on that key and itemid, and filter to one instance. Result rows are
 * read as Hashtables keyed by upper-case column names. Every query method turns a null result into
 * an empty Vector.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.workitem.vo.EntityMappingFieldVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class EntityRelationMappingUtil {
    /**
     * Logs the generated SQL of the mapping and source queries at info level, and errors from
     * getRelationEntitySQL.
     */
    private static ILogger log = LoggerManager.getInstance().create(com.galnevia.business.utils.EntityRelationMappingUtil.class.getName());

    public EntityRelationMappingUtil()
    {
    }

    /**
     * Returns one EntityMappingFieldVO per rule row for the relation and side. Rows with a null
     * source field name are excluded in SQL, but a null in any other column read here throws
     * NullPointerException.
     */
    public static List getEntityRelationMapping(DBManager tool, String relationID, String isMainEntity)
        throws Exception
    {
        List ret = new ArrayList();
        String sql = "select * from entity_rel_regulationmapping where srcentityfieldname is not null and relationid=" + toNumber(relationID) + " and ismainentity=" + toNumber(isMainEntity);
        log.info(sql);
        Vector v = tool.executeQueryVector3(sql);
        if(v == null)
            v = new Vector();
        for(int i = 0; i < v.size(); i++)
        {
            Hashtable ht = (Hashtable)v.get(i);
            EntityMappingFieldVO oEntityFieldMapping = new EntityMappingFieldVO();
            oEntityFieldMapping.setSrcEntityFieldName(ht.get("srcEntityFieldName".toUpperCase()).toString());
            oEntityFieldMapping.setSrcEntityFieldType(ht.get("srcEntityFieldDataType".toUpperCase()).toString());
            oEntityFieldMapping.setIsMainEntity(ht.get("IsMainEntity".toUpperCase()).toString());
            oEntityFieldMapping.setRelationID(ht.get("relationid".toUpperCase()).toString());
            oEntityFieldMapping.setDesEntityFieldName(ht.get("desEntityFieldName".toUpperCase()).toString());
            oEntityFieldMapping.setDesEntityFieldType(ht.get("desEntityFieldDataType".toUpperCase()).toString());
            ret.add(oEntityFieldMapping);
        }

        return ret;
    }

    /**
     * Joins the srcentityfieldname values of rule rows with commas, skipping blank names. For
     * example, rows "A", " ", "B" give "A,B", and a null or empty vector gives "".
     */
    public static String getSrcEntityMappingField(Vector v)
        throws Exception
    {
        StringBuffer stb = new StringBuffer("");
        if(v != null && v.size() != 0)
        {
            for(int i = 0; i < v.size(); i++)
            {
                String field = ((Hashtable)v.get(i)).get("srcentityfieldname".toUpperCase()).toString();
                if(field == null || field.trim().length() <= 0)
                    continue;
                if(stb.length() > 0)
                    stb.append(",");
                stb.append(field);
            }

        }
        return stb.toString();
    }

    /**
     * Same as getSrcEntityMappingField, but joins desentityfieldname values.
     */
    public static String getDesEntityMappingField(Vector v)
        throws Exception
    {
        StringBuffer stb = new StringBuffer("");
        if(v != null && v.size() != 0)
        {
            for(int i = 0; i < v.size(); i++)
            {
                String field = ((Hashtable)v.get(i)).get("desentityfieldname".toUpperCase()).toString();
                if(field == null || field.trim().length() <= 0)
                    continue;
                if(stb.length() > 0)
                    stb.append(",");
                stb.append(field);
            }

        }
        return stb.toString();
    }

    /**
     * The select list is the comma-joined source field names of the rules. An empty or null rule
     * list, or one with only blank names, returns an empty Vector without querying.
     */
    public static Vector getSrcEntityInstanceVector(DBManager tool, List list, String srcType, String srcInstanceID)
        throws Exception
    {
        Vector v = new Vector();
        if(list != null && list.size() != 0)
        {
            StringBuffer stb = new StringBuffer("");
            for(int i = 0; i < list.size(); i++)
            {
                String field = ((EntityMappingFieldVO)list.get(i)).getSrcEntityFieldName();
                if(field == null || field.trim().length() <= 0)
                    continue;
                if(stb.length() > 0)
                    stb.append(",");
                stb.append(field);
            }

            if(stb.length() == 0)
                return v;
            String filedName = "";
            // The branches are tried in order and the first match wins. Codes 0, 1 and 2 key on
            // projectid, 6 on departmentid, 7 on userid and 9 on contractid, and the rest go by
            // EntityUtils categories, which need srcType to parse as an int.
            if("0".equals(srcType) || "1".equals(srcType) || "2".equals(srcType))
                filedName = "projectid ";
            else
            if("6".equals(srcType))
                filedName = "departmentid ";
            else
            if("7".equals(srcType))
                filedName = "userid ";
            else
            if("9".equals(srcType))
                filedName = "contractid ";
            else
            if(EntityUtils.isPhaseObject(Integer.parseInt(srcType)))
                filedName = "phaseid ";
            else
            if(EntityUtils.isWorkitemObject(Integer.parseInt(srcType)))
                filedName = "id ";
            else
            if(EntityUtils.isWBSObject(Integer.valueOf(srcType)))
                filedName = "taskid ";
            else
            if(EntityUtils.isSimpleObject(Integer.valueOf(srcType)))
                filedName = "id ";
            else
            if(EntityUtils.isDocObject(Integer.parseInt(srcType)))
                filedName = "docid";
            else
            if(EntityUtils.isFinObject(Integer.parseInt(srcType)))
                filedName = "id";
            else
                filedName = "id";
            // Example: srcType "6" and id " 15 " give a join on "a.departmentid = b.itemid" with
            // the filter "a.departmentid =15". The trailing space in the key name only affects
            // spacing.
            String sql = "select " + stb.toString() + " from " + EntityUtils.getTableName(Integer.valueOf(srcType).intValue()) + " a left join " + EntityUtils.getTableFieldName(Integer.valueOf(srcType).intValue()) + " b on a." + filedName + "= b.itemid where a." + filedName + "=" + toNumber(srcInstanceID);
            log.info(sql);
            v = tool.executeQueryVector3(sql);
            if(v == null)
                v = new Vector();
        }
        return v;
    }

    /**
     * Returns every column of both joined tables for the instance. The WBS check comes before the
     * workitem check here but after it in getSrcEntityInstanceVector, so a code in both categories
     * keys on taskid here and on id there.
     */
    public static Vector getSrcEntityInstanceAllFieldVector(DBManager tool, String srcType, String srcInstanceID)
        throws Exception
    {
        Vector v = new Vector();
        String filedName = "";
        if("0".equals(srcType) || "1".equals(srcType) || "2".equals(srcType))
            filedName = "projectid ";
        else
        if("6".equals(srcType))
            filedName = "departmentid ";
        else
        if("7".equals(srcType))
            filedName = "userid ";
        else
        if("9".equals(srcType))
            filedName = "contractid ";
        else
        if(EntityUtils.isPhaseObject(Integer.parseInt(srcType)))
            filedName = "phaseid ";
        else
        if(EntityUtils.isWBSObject(Integer.parseInt(srcType)))
            filedName = "taskid ";
        else
        if(EntityUtils.isWorkitemObject(Integer.parseInt(srcType)))
            filedName = "id ";
        else
        if(EntityUtils.isSimpleObject(Integer.valueOf(srcType)))
            filedName = "id ";
        else
        if(EntityUtils.isDocObject(Integer.parseInt(srcType)))
            filedName = "docid";
        else
        if(EntityUtils.isFinObject(Integer.parseInt(srcType)))
            filedName = "id";
        else
            filedName = "id";
        String sql = "select * from " + EntityUtils.getTableName(Integer.valueOf(srcType).intValue()) + " a left join " + EntityUtils.getTableFieldName(Integer.valueOf(srcType).intValue()) + " b on a." + filedName + "= b.itemid where a." + filedName + "=" + toNumber(srcInstanceID);
        log.info(sql);
        v = tool.executeQueryVector3(sql);
        if(v == null)
            v = new Vector();
        return v;
    }

    /**
     * Returns all rows for the relation. Callers in DoEntityFieldMapping use only the first.
     */
    public static Vector getRelationInfo(DBManager tool, String relationID)
        throws Exception
    {
        Vector v = new Vector();
        v = tool.executeQueryVector3("select * from entity_rel_entityrelation where relationid=" + toNumber(relationID));
        if(v == null)
            v = new Vector();
        return v;
    }

    /**
     * Returns the text "null" for null input, and otherwise the trimmed value re-printed as a
     * long. For example, " 042 " becomes "42", and "abc" throws NumberFormatException.
     */
    private static String toNumber(String value)
    {
        if(value == null)
            return "null";
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Collects the instance ids linked to instanceId through the relation and turns them into a
     * condition on the module's key column. The id list always starts with -1, so it is never
     * empty even when no links exist.
     */
    public static String getMainEntityRelationIDSql(DBManager tool, String relationid, String instanceId, String moudleId, String isMainEntity)
        throws Exception
    {
        StringBuffer minstanceId = new StringBuffer("-1");
        Vector vrelation = new Vector();
        String strWhere = "";
        if("1".equals(isMainEntity))
        {
            // When both sides of the relation are the same entity, instanceId may sit on either
            // side, so the opposite id is taken. For example, links (m=5, r=8) and (m=8, r=3) with
            // instanceId "8" give "-1,5,3". That comparison uses instanceId as passed, without
            // trimming.
            if("1".equals(tool.executeQueryString("select a.issameentity from entity_rel_entityrelation a where a.relationid =" + toNumber(relationid))))
            {
                vrelation = tool.executeQueryVector3("select * from entity_rel_instanceRelation a where a.relationid=" + toNumber(relationid) + " and (a.minstanceid=" + toNumber(instanceId) + " or a.rinstanceid=" + toNumber(instanceId) + ")");
                if(vrelation != null)
                {
                    for(int i = 0; i < vrelation.size(); i++)
                    {
                        Hashtable hrelation = (Hashtable)vrelation.get(i);
                        if(hrelation.get("rinstanceid".toUpperCase()).toString().equals(instanceId))
                            minstanceId.append("," + hrelation.get("minstanceid".toUpperCase()).toString());
                        else
                            minstanceId.append("," + hrelation.get("rinstanceid".toUpperCase()).toString());
                    }

                }
            } else
            {
                // On the main side of a relation between different entities, only links where
                // instanceId is the main instance count, and their related ids are collected.
                vrelation = tool.executeQueryVector3("select * from entity_rel_instanceRelation a where a.relationid=" + toNumber(relationid) + " and a.minstanceid=" + toNumber(instanceId));
                if(vrelation != null)
                {
                    for(int i = 0; i < vrelation.size(); i++)
                    {
                        Hashtable hrelation = (Hashtable)vrelation.get(i);
                        minstanceId.append("," + hrelation.get("rinstanceid".toUpperCase()).toString());
                    }

                }
            }
        } else
        {
            // On the related side, only links where instanceId is the related instance count, and
            // their main ids are collected.
            vrelation = tool.executeQueryVector3("select * from entity_rel_instanceRelation a where a.relationid=" + toNumber(relationid) + " and a.rinstanceid=" + toNumber(instanceId));
            if(vrelation != null)
            {
                for(int i = 0; i < vrelation.size(); i++)
                {
                    Hashtable hrelation = (Hashtable)vrelation.get(i);
                    minstanceId.append("," + hrelation.get("minstanceid".toUpperCase()).toString());
                }

            }
        }
        // moudleId chooses the column, with branches tried in order. When none matches, "" is
        // returned; a moudleId that is not 0, 1, 9, 6 or 7 must parse as an int.
        if("1".equals(moudleId) || "0".equals(moudleId))
            strWhere = (new SQLUtils()).convertInStatement("pj.projectID", minstanceId.toString());
        else
        if("9".equals(moudleId))
            strWhere = (new SQLUtils()).convertInStatement("fin_cbs_baseinfo.contractid", minstanceId.toString());
        else
        if("6".equals(moudleId))
            strWhere = (new SQLUtils()).convertInStatement("a.departmentid", minstanceId.toString());
        else
        if("7".equals(moudleId))
            strWhere = (new SQLUtils()).convertInStatement("userid", minstanceId.toString());
        else
        if(EntityUtils.isWBSObject(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("taskid", minstanceId.toString());
        else
        if(EntityUtils.isPhaseObject(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("phaseid", minstanceId.toString());
        else
        if(EntityUtils.isDocObject(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("docid", minstanceId.toString());
        else
        if(EntityUtils.isFinObject(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("id", minstanceId.toString());
        else
        if(EntityUtils.isSimpleObject(Integer.parseInt(moudleId)) || EntityUtils.isWorkitemObject(Integer.parseInt(moudleId)) || EntityUtils.isWorkItem4vn(Integer.parseInt(moudleId)) || EntityUtils.isSimpObj4vn(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("a.id", minstanceId.toString());
        else
        if(EntityUtils.isSimpleObject(Integer.parseInt(moudleId)) || EntityUtils.isWorkitemObject(Integer.parseInt(moudleId)) || EntityUtils.isWorkItem4vn(Integer.parseInt(moudleId)) || EntityUtils.isSimpObj4vn(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("a.id", minstanceId.toString());
        else
        if(EntityUtils.isWorkitemObject4phase(Integer.parseInt(moudleId)))
            strWhere = (new SQLUtils()).convertInStatement("a.id", minstanceId.toString());
        return strWhere;
    }

    /**
     * Builds one equality condition on the module's key column. The value is read from the
     * fieldName column of the related entity's field table for the given instance. When the
     * relation record is missing, or moudleId matches no branch, the default " 1=1 " is returned.
     */
    public static String getRelationEntitySQL(DBManager tool, String relationid, String instanceId, String moudleId, String fieldName)
        throws Exception
    {
        String strWhere = " 1=1 ";
        try
        {
            Hashtable hr = tool.executeQueryHashtable("select * from entity_rel_entityrelation a where a.relationid =" + toNumber(relationid));
            if(hr.size() > 0)
            {
                // The field table is chosen by the relation's RENTITYID and the row by itemid;
                // fieldName is inserted into the select as given.
                String id = tool.executeQueryString("select " + fieldName + " from " + EntityUtils.getTableFieldName(Integer.parseInt(hr.get("RENTITYID").toString())) + " where itemid=" + toNumber(instanceId));
                if(id != null && id.length() > 0 && !"null".equals(id))
                {
                    if("1".equals(moudleId) || "0".equals(moudleId))
                        strWhere = "pj.projectID=" + id;
                    else
                    if("9".equals(moudleId))
                        strWhere = "fin_cbs_baseinfo.contractid=" + id;
                    else
                    if("6".equals(moudleId))
                        strWhere = "a.departmentid=" + id;
                    else
                    if("7".equals(moudleId))
                        strWhere = "userid=" + id;
                    else
                    if(EntityUtils.isWBSObject(Integer.parseInt(moudleId)))
                        strWhere = "taskid=" + id;
                    else
                    if(EntityUtils.isPhaseObject(Integer.parseInt(moudleId)))
                        strWhere = "phaseid=" + id;
                    else
                    if(EntityUtils.isDocObject(Integer.parseInt(moudleId)))
                        strWhere = "docid=" + id;
                    else
                    if(EntityUtils.isFinObject(Integer.parseInt(moudleId)))
                        strWhere = "id=" + id;
                    else
                    if(EntityUtils.isSimpleObject(Integer.parseInt(moudleId)) || EntityUtils.isWorkitemObject(Integer.parseInt(moudleId)) || EntityUtils.isWorkItem4vn(Integer.parseInt(moudleId)) || EntityUtils.isSimpObj4vn(Integer.parseInt(moudleId)))
                        strWhere = "a.id=" + id;
                } else
                {
                    // A missing, empty or "null" value yields "1=2", a condition that matches no
                    // rows.
                    strWhere = "1=2";
                }
            }
        }
        catch(Exception e)
        {
            // Errors are logged with a "message:" prefix and rethrown unchanged.
            log.error((new StringBuilder("message:")).append(e.getMessage()).toString());
            throw e;
        }
        return strWhere;
    }
}

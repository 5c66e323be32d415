/*
 * Reads self-service report configuration and data through the given DBManager, where each query
 * result is a Vector of Hashtable rows keyed by upper-case column names. getEntityCFG copies the
 * table and column names of a workitem entity into an EntityCFG. getDataBySql runs SQL supplied by
 * the caller. genDefaultColorMap fetches a stored list query for a field, runs it, and gives each
 * row's LISTID a color from a fixed palette. getRptEntityFields selects field definitions and
 * turns each row into a RptEntityFieldVO through parseRptEntityFieldVO. The only state shared
 * across calls is the static logger.
 */
package com.galnevia.report.selfreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.workitem.dao.EntityDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.EntityTableVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

public class SelfReportDAO {
    //添加日志功能
    private static ILogger log =LoggerManager.getInstance() .create(EntityDAO.class
            .getName());
	public EntityCFG getEntityCFG(DBManager dbm,int entityid){
		EntityCFG cfg = new EntityCFG();
		try{
			// Entity ids 16 and 17 skip the workitem configuration lookup, so only the entity id
			// is set and every other field keeps its EntityCFG default.
			if(entityid!=16&&entityid!=17){
			EntityTableVO entity = WorkitemConfiguration.getWorkitemTable(entityid);
			cfg.setEntityId(entity.entityid);
			cfg.setAccessTable(entity.accesstable);
			cfg.setFileTable(entity.filetable);
			cfg.setFldId(entity.itemid);
			cfg.setFldTable(entity.fldtable);
			cfg.setMainId(entity.mainid);
			cfg.setMainName(entity.mainname);
			cfg.setMainTable(entity.maintable);
			cfg.setRecTable(entity.rectable);
			}
			else{
				cfg.setEntityId(entityid);
			}
		}catch(Exception e){
			// The exception is printed and swallowed, so the caller still gets the config object
			// with whatever setters ran before the failure.
			e.printStackTrace();
		}
		return cfg;
	}
	public Vector getDataBySql(DBManager dbm, String sql){
		// Empty SQL returns an empty Vector without touching the database.
		if(sql.equals("")){
			return new Vector();
		}
		Vector datavec  = null;
       try {
           datavec = dbm.executeQueryVector3(sql);
       }catch (Exception e){
           System.out.println(sql);
           e.printStackTrace();
           //记录错误日志
           log.error("getDataBySql() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql) ;
       }
		// If the query threw, datavec is still null here and null is returned.
		return datavec;
	}

    //  获取自定义字段自动生成的默认色系
    public JSONObject genDefaultColorMap(DBManager dbm,int entityId,RptEntityFieldVO valFieldvo) {
        this.getEntityCFG(dbm,entityId);
        String sql="";
        Vector datavec=new Vector();
        //这里获取到的是sql，执行后才是datavec
        try {
            // The result is itself SQL, stored in listsql, and the next line runs it to get the
            // list rows.
            sql = dbm.executeQueryString("select listsql from report_entity_field_list where entityid="+entityId+" " +
            		"and fldname='"+valFieldvo.getFldname()+"'");
            datavec = dbm.executeQueryVector3(sql);
        }catch (Exception e){
            e.printStackTrace();
            //记录错误日志
            log.error("genDefaultColorMap() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql) ;
        }

        JSONObject colorMap= new JSONObject();
        int i=0;
        String[] color={"#45d2f0","#Af16f3","#f1A54E","#f01f9B","#3D96AE",
                        "#cB843D","#1218CD","#147D7C","#05CA92","#417217",
                        "#A0e643","#80A54E","#8069fB","#30960E","#D0140D",
                        "#90380D","#Af7D0C","#B0CA02","#a572A7","#3A4643"};
        Hashtable ht=null;
        for (Iterator it = datavec.iterator(); it.hasNext();) {
            ht = (Hashtable) it.next();
            // Wraps the index back to 0 after all 20 palette entries, so rows 0 to 19 get color[0]
            // to color[19] and row 20 gets color[0] again.
            i = (i==color.length)?0:i;
            if(ht.get("LISTID")!=null){
            	String listid = ht.get("LISTID").toString();
                colorMap.put("color_"+listid, color[i]);//颜色
                colorMap.put("color_"+listid+"_index", listid);//索引值
            }
            // The index advances even for a row without LISTID, so that row still uses up a
            // palette slot.
            i++;
        }

        return colorMap;
    }


    /**
     * 根据实体ID获取可查询字段定义
     * @param dbm
     * @param entityID
     * @param query
     * @return
     * @throws Exception
     */
    public List getRptEntityFields(DBManager dbm, int entityID, String query) throws Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT distinct * FROM REPORT_ENTITY_FIELD WHERE ENTITYID = ");
        sql.append(entityID);
        sql.append(" AND FLDNAME in(");
        // The query text goes into IN(...) as given, so the caller must pass quoted,
        // comma-separated names such as 'A','B'.
        sql.append(query);
        sql.append(")");
        Vector dataVector = null;
        try {
            dataVector = dbm.executeQueryVector3(sql.toString());
        }catch (Exception e){
            e.printStackTrace();
            // Unlike getDataBySql, the failure is passed on to the caller after printing.
            throw e;
        }
        List fileds = new ArrayList();
        for (Iterator<Hashtable> it = dataVector.iterator(); it.hasNext();) {
            Hashtable dataSet = it.next();
            fileds.add(parseRptEntityFieldVO(dataSet));
        }
        return fileds;
    }

    /**
     * Every column read here must be present and non-null, or toString throws. FLDTYPE and ISIMAGE
     * must parse as integers. rptid is always set to 0.
     */
    private RptEntityFieldVO parseRptEntityFieldVO(Hashtable _table) throws Exception {
        RptEntityFieldVO _fieldvo = new RptEntityFieldVO();

        _fieldvo.setRptid(0);
        _fieldvo.setFldname(_table.get("FLDNAME").toString());
        _fieldvo.setDisplayname(_table.get("DISPLAYNAME").toString());
        _fieldvo.setFldtype(Integer.parseInt(_table.get("FLDTYPE").toString()));
        _fieldvo.setValsql(_table.get("VALSQL").toString());
        _fieldvo.setDspvalsql(_table.get("DSPVALSQL").toString());
        _fieldvo.setIsimage(Integer.parseInt(_table.get("ISIMAGE").toString()));
        _fieldvo.setImagename(_table.get("IMAGENAME").toString());
        return _fieldvo;
    }
}

/*
 * Builds SQL that registers a report in rpt_reginfo and that deletes a report group together with
 * its members by name. getTableSQL fills a ReportVO, turns it into an ordered map of column names
 * to SQL value text, joins that map into a column list and a value list, and wraps them in one
 * insert. The one-argument constructor leaves rptid 0 and the sequence key null.
 */
package com.galnevia.business.entity;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.report.utils.SqlUtils;
import com.galnevia.process.system.report.vo.ReportVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RptInfo
{
    private int rptid;
    private String name ;
    private String newSequenceKey;
    private static Integer KEY_FIELDSEXP = new Integer(1);
    private static Integer KEY_VALUESEXP = new Integer(2);
    
    public RptInfo(String name)
    {
        this.name = name;
    }
    public RptInfo(int rptid,String name,String newSequenceKey)
    {
        this.rptid = rptid;
        this.name = name;
        this.newSequenceKey = newSequenceKey;
    }
    
    public List<String> getTableSQL()
    {
        List<String> ret = new ArrayList<String>();
        ReportVO reportVO = new ReportVO();
        //报表属性初始化
        reportVO.setName(name);
        reportVO.setRptid(rptid);
        reportVO.setModifyDate(new Date());
        reportVO.setGroup(true);
        ReportVO group = new ReportVO();
        // The group reference has rptid 0, so the row is written with groupid 0 as well as isgroup
        // 1.
        group.setRptid(new Integer(0));
        reportVO.setGroup(group);
        reportVO.setQuickRpt(true);
        reportVO.setDefShowInQk(true);
        reportVO.setSequenceKey(newSequenceKey);
        Map map = fieldExpMap2InsertSqlExp(vo2FieldExpMap(reportVO));
        String fieldExp = (String)map.get(SqlUtils.KEY_FIELDSEXP);
        String valueExp = (String)map.get(SqlUtils.KEY_VALUESEXP);
        // A null id is written as the literal null; any other id is quoted with its single quotes
        // doubled.
        ret.add("INSERT INTO rpt_reginfo(rptid,id," + fieldExp + ") VALUES(" + reportVO.getRptid() + "," + (reportVO.getId() == null ? "null" : "'" + escapeLiteral(String.valueOf(reportVO.getId())) + "'") + "," + valueExp + ")");
        return ret;
    }
    
    /**
     * 用于删除报表注册信息
     * 
     * @return
     */
    public List<String> getDropSQL()
    {
        List<String> ret = new ArrayList<String>();
        // Members go first because their subquery finds the group by name; deleting the group row
        // first would leave the members behind.
        ret.add("delete from rpt_reginfo where isgroup = 0 and groupid in (select rptid from rpt_reginfo where isgroup = 1 and name = '" + escapeLiteral(name) + "')");
        ret.add("delete from rpt_reginfo where isgroup = 1 and name = '" + escapeLiteral(name) + "'");
        return ret;
    }
    
    public Map vo2FieldExpMap(ReportVO reportVO)
    {
        // Each value is already SQL text: strings are quoted and escaped, a null code, description
        // or url becomes '', and null ids stay null, which later string concatenation prints as
        // null.
        Map ret = new LinkedHashMap();
        ret.put("code", "'" + (reportVO.getCode() == null ? "" : escapeLiteral(reportVO.getCode())) + "'");
        ret.put("name", "'" + escapeLiteral(reportVO.getName()) + "'");
        ret.put("description", "'" + (reportVO.getDescription() == null ? "" : escapeLiteral(reportVO.getDescription())) + "'");
        ret.put("isgroup", reportVO.isGroup() ? 1 : 0);
        ret.put("groupid", reportVO.getGroup() == null ? null : reportVO.getGroup().getRptid());
        ret.put("statusid", reportVO.getStatus() == null ? null : reportVO.getStatus().value);
        ret.put("typeid", reportVO.getType() == null ? null : reportVO.getType().value);
        ret.put("datatypeid", reportVO.getDataType() == null ? null : reportVO.getDataType().value);
        ret.put("styletypeid", reportVO.getStyleType() == null ? null : reportVO.getStyleType().value);
        ret.put("url", "'" + (reportVO.getUrl() == null ? "" : escapeLiteral(reportVO.getUrl())) + "'");
        // Without a sequence key the bare word sequencekey is written instead of a quoted literal.
        ret.put("sequencekey",reportVO.getSequenceKey()==null ? "sequencekey":"'"+escapeLiteral(reportVO.getSequenceKey())+"'");
        ret.put("modifyperson", "1");
        ret.put("modifydate", DateUtil.convertDate(reportVO.getModifyDate()));
        ret.put("isquickrpt", reportVO.isQuickRpt() ? 1 : 0);
        ret.put("defshowinqk", reportVO.isDefShowInQk() ? 1 : 0);
        return ret;
    }
    
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
    private Map fieldExpMap2InsertSqlExp(Map map)
    {
        Map ret = null;
        StringBuffer fieldExp = new StringBuffer();
        StringBuffer valueExp = new StringBuffer();
        String field = null;
        Object value = null;
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
        {
            field = (String)iter.next();
            // Every key and value is followed by a comma, and the last comma of each list is
            // removed below; {code:'', name:'Sales'} gives code,name and '','Sales'.
            fieldExp.append(field + ",");
            value = map.get(field);
            valueExp.append(value + ",");
        }
        // An empty map leaves both buffers empty, and the method then returns null instead of a
        // map.
        if (fieldExp.length() > 0)
        {
            ret = new HashMap();
            fieldExp.deleteCharAt(fieldExp.length() - 1);
            valueExp.deleteCharAt(valueExp.length() - 1);
            ret.put(KEY_FIELDSEXP, fieldExp.toString());
            ret.put(KEY_VALUESEXP, valueExp.toString());
        }
        
        return ret;
    }
    
}

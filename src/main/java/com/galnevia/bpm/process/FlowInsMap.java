/*
 * Converts between engineering flow and step codes (strings) and VP flow and step IDs (ints)
 * through the static FlowMapUtils cache, always with map type 2. The constructor loads that shared
 * cache from the database only when it is still empty, so later instances reuse it. Lookups that
 * return an int turn an empty or null result into -1. The add and remove methods change the
 * map_flow and map_flowstep tables first and update the cache only after the SQL call returns, so
 * a failing statement leaves the cache unchanged.
 */
package com.galnevia.bpm.process;

import com.galnevia.bpm.process.vo.FlowMapUtils;
import com.galnevia.business.utils.DBManager;

/**
 * Class FlowInsMap
 */
public class FlowInsMap
{
    private DBManager dbm;
    /**
     * Passed to every cache call and stored in map_flow, keeping these lookups apart from other
     * map types.
     */
    private int maptype=2;
    public FlowInsMap(DBManager dbm)
    {
        this.dbm = dbm;
        if(FlowMapUtils.isNull())
            FlowMapUtils.init(dbm);
    }
    /*
     * 工程流程ID换VP流程ID
     * */
    public int toVPFlow(String fEng) throws Exception
    {
        // An unmapped code becomes -1 through format; a non-numeric cached value makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(format(FlowMapUtils.getFlow4VP(fEng,maptype)));
    }
    
    /*
     * 工程步骤ID换VP步骤ID
     * fEng:工程流程ID,sEng:工程步骤ID
     * */
    public int toVPFlowStep(String fEng,String sEng) throws Exception
    {
        return Integer.parseInt(format(FlowMapUtils.getFlowStep4VP(maptype,fEng,sEng)));
    }
    
    /**
     * Same lookup keyed by a numeric VP flow ID instead of an engineering flow code.
     */
    public int toVPFlowStep(int flowid,String vp) throws Exception
    {
        return Integer.parseInt(format(FlowMapUtils.getFlowStep4VP(maptype,flowid,vp)));
    }
    
    /*
     * VP流程ID换工程流程ID
     * */
    public String toEngFlow(int fVP) throws Exception
    {
       return FlowMapUtils.getFlow4Eng(fVP,maptype);
    }
    
    /*
     * VP步骤ID换工程步骤ID
     * fEng:工程流程ID,sVP:VP步骤ID
     * */
    public String toEngFlowStep(String fEng,int sVP) throws Exception
    {
       // The flow code is first turned into its VP flow ID; an unmapped code gives -1, and the
       // step is then looked up under -1.
       return toEngFlowStep(toVPFlow(fEng),sVP);
    }
    
    /*
     * VP步骤ID换工程步骤ID
     * fVP:VP流程ID,sVP:VP步骤ID
     * */
    public String toEngFlowStep(int fVP,int sVP) throws Exception
    {
        return FlowMapUtils.getFlowStep4Eng(maptype,fVP,sVP);
    }
    
    /*
     * 增加工程流程ID和VP流程ID的记录
     * fEng:工程流程ID,fVP:VP流程ID
     * */
    public void addFlow(int fVP,String fEng) throws Exception
    {
        // The flow code goes into a quoted SQL literal, so escape is applied to it first.
        dbm.insert("insert into map_flow(flowid, flowcode,maptype) values("+fVP+",'"+escape(fEng)+"',"+maptype+")");
        FlowMapUtils.putFlow(fVP,fEng,maptype);
    }
    
    /*
     * 增加工程步骤ID和VP步骤ID的记录
     * fVP:VP流程ID,sVP:VP步骤ID,sEng:工程步骤ID
     * */
    public void addFlowStep(int fVP,int sVP,String sEng) throws Exception
    {
        dbm.insert("insert into map_flowstep(flowid, stepid, stepcode) values("+fVP+","+sVP+",'"+escape(sEng)+"')");
        FlowMapUtils.putFlowStep(fVP,sVP,sEng,maptype);
    }
    
    /*
     * 删除工程步骤ID和VP步骤ID的记录
     * fVP:VP流程ID,sVP:VP步骤ID,sEng:工程步骤ID
     * */
    public void rmFlowStep(int fVP,int sVP,String sEng) throws Exception
    {
        // All three values must match for a row to be deleted; the cache entry is removed even
        // when no row matched.
        dbm.delete("delete from map_flowstep where flowid="+fVP+" and stepid="+sVP+" and stepcode='"+escape(sEng)+"'");
        FlowMapUtils.rmFlowStep(fVP,sVP,sEng,maptype);
    }
    
    private String format(String sid)
    {
        // Example: null or "" becomes "-1", which parseInt turns into -1.
        if(sid==null||sid.length()==0)
            sid="-1";//返回值不可能为空，空用-1表示。
        return sid;
    }
    
    //SQL字符串字面量中的单引号转义
    private String escape(String s)
    {
        // Doubles each single quote, so O'Brien becomes O''Brien; null passes through and is
        // concatenated as the text null.
        return s==null ? null : s.replace("'","''");
    }
}

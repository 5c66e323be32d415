/*
 * Collects the configuration that a workflow step's before and after actions need, and turns
 * action codes into display names. getStepInfo reads the step's action rows, the object type's
 * status list, the function map, the condition map and the base-table templates, and returns them
 * together in one HashMap. getFuncPara, getCondCodeName and getFuncCodeName each turn a stored
 * code or parameter into a readable name. Every query goes through the DBManager passed to the
 * constructor.
 */
package com.galnevia.bpm.config.dao;

import com.galnevia.bpm.config.WorkflowManager;
import com.galnevia.bpm.config.vo.WStepAction;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.util.VPObjectUtil;
import com.galnevia.workflow.vo.VPNameList;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 步骤的前后触发事件的管理DAO
 * */
public class WFStepActionManagerDAO {

    private static ILogger log = LoggerManager.getInstance().create(WFStepActionManagerDAO.class.getName());

    /**
     * Shared by all methods; it is set once by the constructor and never closed here.
     */
    private DBManager dbm = null;
    
    public WFStepActionManagerDAO(DBManager argDbm){
        this.dbm = argDbm;
    }
    /**
     * 根据某一个步骤的信息,以及流程的信息，得到该步骤前或者后的触发事件
     * 
     * 
     * */
    public HashMap getStepInfo(HashMap ht,WorkflowManager flowM) throws Exception{
            
            // The map must hold String values under these keys. objecttype and steptype must be
            // integer text, or Integer.parseInt throws NumberFormatException further down.
            String steptype = (String)ht.get("steptype");
            String flowid   = (String)ht.get("flowid");
            String stepid   = (String)ht.get("stepid");
            String sequencekey = (String)ht.get("sequencekey");
            String objecttype = (String)ht.get("objecttype");
//步骤的触发事件信息            
            String mySQL ="select * from cfg_wfs_action where flowid=? and stepid=? and sequencekey=?";
            // A parameterized query with flowid, stepid and sequencekey bound in order. It is
            // wrapped in a one-element array, and only element 0 is read.
            Vector vRtuInfo[] = {this.dbm.executeQueryVector3(mySQL, flowid, stepid, sequencekey)};           
           
        
//状态信息            
            mySQL = "select statid paravalue,statname paraname,description from workprocess_stat where objectid='" + objecttype + "' and delflag=0 order by statid";
            VPObjectUtil statU = new VPObjectUtil();
            // The status list comes from VPObjectUtil for the numeric object type.
            List stv = statU.getObjectStatList(dbm,Integer.parseInt(objecttype));
        
//函数信息                         
            mySQL = WStepAction.getFuncMapSQL(Integer.parseInt(objecttype));
            Vector vFuncMap = this.dbm.executeQueryVector3(mySQL);
        
//条件信息            
            mySQL = WStepAction.getCondMapSQL(Integer.parseInt(steptype));
            Vector vCondMap = this.dbm.executeQueryVector3(mySQL);
        
            // Template rows use a different object numbering: type 4 is looked up as 5, type 9 as
            // 4, and every other type unchanged.
            String strObjectType = objecttype;
            if(objecttype.equals("4")){
                    strObjectType = "5";                
            }else if(objecttype.equals("9")){
                    strObjectType = "4";
            }
//取出基表信息            
            mySQL = "select * from cfg_procconverttemp where relatedobject="+strObjectType+" and typename=0 order by tempconvertid asc ";
            Vector vBaseTable = this.dbm.executeQueryVector3(mySQL);
              //总的返回值
              HashMap htRtu = new HashMap();
              // Result keys: postInfo holds the action rows, ls the function map, stv the
              // statuses, wcond the conditions and base the template rows.
              htRtu.put("postInfo",vRtuInfo[0]);
              htRtu.put("ls",vFuncMap);
              htRtu.put("stv",stv);
              htRtu.put("wcond",vCondMap);
              htRtu.put("base",vBaseTable);
            return htRtu;
        
    }
    /**
     * For SYS_BASE, funcpara is a comma-separated list of template ids, and their object names are
     * joined with commas. For the four status function codes, funcpara is a status id matched
     * against the VPNameList entries in funcmap; if several entries match, the last one wins. Any
     * other code returns "".
     */
    public String getFuncPara(WStepAction store,List funcmap) throws Exception{
        //取参数名称
        String paraname = "";
        if (store.funccode.equals("SYS_BASE")) 
        {
            Vector vBasePara = this.dbm.executeQueryVector3("select objectname from cfg_procconverttemp where tempconvertid in ("+store.funcpara+")");
            
            for(int j=0;j<vBasePara.size();j++){
                Hashtable htBasePara = (Hashtable)vBasePara.get(j);
                if(paraname.equals(""))
                    paraname = htBasePara.get("OBJECTNAME").toString();
                else
                    paraname = paraname + ","+ htBasePara.get("OBJECTNAME").toString();
            }
        }else if(store.funccode.equals("SYS_STAT") ||
                store.funccode.equals("ChangeCurrentPhaseStatFunction")||
                store.funccode.equals("PhaseNextStatFunction")||
                store.funccode.equals("ChangeStatInclChildrenFunction"))
        {
            // A null or empty parameter is written back into store as "0", so the caller's object
            // changes.
            if(store.funcpara == null || store.funcpara.equals(""))
                store.funcpara = "0";
            //取状态名称
            
            for(int j=0;j<funcmap.size();j++){
                VPNameList nameL = (VPNameList) funcmap.get(j);
                if(nameL.id == Integer.parseInt(store.funcpara))
                {
                    paraname = nameL.name;
                }
            }
        }
        
        return paraname;
    }

    public String getCondCodeName(String condcode) throws Exception{
      //条件名称:
        String condname = "";
        // Single quotes in the code are doubled so it stays one SQL string literal; a null code
        // becomes the text "null".
        String mySQL = "select condname from cfg_wfs_cond where condcode = '" + String.valueOf(condcode).replace("'", "''") + "'";
        
        condname = this.dbm.executeQueryString(mySQL);
        return condname;
       
    }
    /**
     * 根据功能函数的代码，取得功能函数的名称
     * */
    public String getFuncCodeName(String funccode) throws Exception{
        //函数名称:
          String funcname = "";
          // Quotes are doubled in the same way as in getCondCodeName.
          String mySQL = "select funcname from cfg_wfs_func where funccode = '" + String.valueOf(funccode).replace("'", "''") + "'";
          funcname = this.dbm.executeQueryString(mySQL);
          return funcname;
    }
}

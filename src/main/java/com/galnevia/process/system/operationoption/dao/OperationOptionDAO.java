/*
 * Reads and writes system-wide operation options held in cfg_system, keyed rows of
 * cfg_system_config, cfg_modetable and cfg_optiontable. The read path fills one OperationOptionVO
 * from the first cfg_system row, then overlays it with config rows chosen by systemid. Separate
 * methods return the mode, the stored option ids as a comma string, and a fixed set of dictionary
 * entries. The write path only collects SQL strings in one list: the main update, one statement
 * per config key, the mode, option table rows from insertURL and navigation link URLs from
 * updateURL. It then runs all of them in a single executeBatch call.
 */
package com.galnevia.process.system.operationoption.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.operationoption.vo.OperationOptionVO;
import com.galnevia.process.system.operationoption.vo.SearchforidVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Holds no instance state; every method takes the DBManager it should use.
 */
public class OperationOptionDAO {
    
    private static ILogger log = LoggerManager.getInstance().create(OperationOptionDAO.class.getName());
    
    public OperationOptionDAO() {
        super();
    }
    
    /**
     * Returns true only when all collected statements reach executeBatch without an exception. Any
     * exception, including one from the query inside updateURL, is logged and turned into false,
     * so the caller never sees the cause.
     */
    public boolean updateOperaionOption(DBManager dbm, OperationOptionVO vo) {
        ArrayList list = new ArrayList();
        StringBuffer sql = new StringBuffer();
        
        // Option values are appended unquoted, and the UPDATE has no WHERE clause, so it applies
        // to every cfg_system row. Column names must match the ones getOperaionOption reads; note
        // that phaseYS is written to jhys and phaseSG to gcjhsg.
        sql.append("UPDATE cfg_system").append(" SET portfoliotMode= ").append(vo.getPortfoliotMode()).append(
                ",projectMode=").append(vo.getProjectMode()).append(",taskMode=").append(vo.getTaskMode()).append(
                ",mspMode=").append(vo.getMspMode()).append(",trackMode=").append(vo.getTrackMode())
                .append(",effortMode=").append(vo.getEffortMode()).append(",nonLaborCostMode=").append(
                vo.getNonLaborCostMode()).append(",timeSheetMode=").append(vo.getTimeSheetMode()).append(
                ",laborCostMode=").append(vo.getLaborCostMode()).append(",resourCerateMode=").append(
                vo.getResourCerateMode()).append(",resourceMode=").append(vo.getResourceMode()).append(
                ",convertflag=" + vo.getConvertflag())
                .append(",feetrackmode=" + vo.getFeetrackmode()).append(",costtrackmode=" + vo.getCosttrackmode())
                .append(",admintrackmode=" + vo.getAdmintrackmode()).append(",pptype=" + vo.getPptype()).append(
                        ",tracktype=" + vo.getTracktype()).append(",finmilstone=" + vo.getFinmilstone()).append(
                        ",modifyperson=").append(vo.getModifyperson()).append(",modifydate=").append("").append(
                        DateUtil.convertDate(vo.getModifydate())).append("").append(",xtjh=").append(vo.getXtjh()).append(
                        ",jhsjld=").append(vo.getJhsjld()).append(",jhxx=").append(vo.getJhxx()).append(",jhsjly=").append(
                        vo.getJhsjly()).append(",jhys=").append(vo.getPhaseYS()).append(",jhsg=").append(vo.getJhsg()).append(
                        ",gcjhsg=").append(vo.getPhaseSG()).append(",xmzysq=").append(vo.getXmzysq()).append(
                        ",projectfolderaccess=").append(vo.getProjectfolderaccess())
                //工时填报审核
                .append(",timeSheetApprovalMode=" + vo.getTimeSheetApprovalMode())
                //工时填报周期
                .append(",timesheetcycle=" + vo.getTimesheetcycle());
        
        // Statements are queued in this order: the cfg_system update first, then config rows,
        // mode, option table rows and link URLs. The batch receives them in that same order.
        try {
            //更新cfg_system中的系统参数
            list.add(sql.toString());
            
            //更新cfg_system_config表中的计费参数
            list.add("update cfg_system_config set opvalue='" + vo.getLaborCostMode() + "' where systemid=1");
            // LaborCountMode is the one config value kept as text, since the read path stores
            // systemid 2 without parsing it. Its single quotes are doubled to keep the quoted
            // literal intact, so a'b becomes a''b.
            list.add("update cfg_system_config set opvalue='" + String.valueOf(vo.getLaborCountMode()).replace("'", "''") + "' where systemid=2");
            list.add("update cfg_system_config set opvalue='" + vo.getLaborFeetMode() + "' where systemid=3");
            list.add("update cfg_system_config set opvalue='" + vo.getMaterialCostMode() + "' where systemid=4");
            list.add("update cfg_system_config set opvalue='" + vo.getCommonCostMode() + "' where systemid=5");
            list.add("update cfg_system_config set opvalue='" + vo.getEquipmentCostMode() + "' where systemid=6");
            list.add("update cfg_system_config set opvalue='" + vo.getActuallaborCostMode() + "' where systemid=7");
            list.add("update cfg_system_config set opvalue='" + vo.getActuallaborCountMode() + "' where systemid=8");
            list.add("update cfg_system_config set opvalue='" + vo.getActuallaborFeetMode() + "' where systemid=9");
            list.add("update cfg_system_config set opvalue='" + vo.getActualmaterialCostMode() + "' where systemid=10");
            list.add("update cfg_system_config set opvalue='" + vo.getActualcommonCostMode() + "' where systemid=11");
            list.add("update cfg_system_config set opvalue='" + vo.getActualequipmentCostMode() + "' where systemid=12");
            list.add("update cfg_system_config set opvalue='" + vo.getFileconfig() + "' where systemid=13");
            
            //项目计划mode,allocation
            list.add("update cfg_system_config set opvalue='" + vo.getPhasemode() + "' where systemid=21");
            list.add("update cfg_system_config set opvalue='" + vo.getPhasemutual() + "' where systemid=22");
            list.add("update cfg_system_config set opvalue='" + vo.getMilestonemode() + "' where systemid=23");
            
            //单个工时审批方式
            list.add("update cfg_system_config set opvalue='" + vo.getSingleTimeSheetApprovalMode() + "' where systemid=24");
            
            // Has no WHERE clause, so every cfg_modetable row gets the new modevalue; modechoose
            // reads it back.
            list.add("update cfg_modetable set modevalue=" + vo.getMode());
            // These two helpers append to the same list instead of executing anything, so their
            // statements take effect only when the batch below runs.
            this.insertURL(list, dbm, vo.getIdnumber(), vo.getMode());
            this.updateURL(list, dbm, vo.getMode());
            
            dbm.executeBatch(list);
            
            return true;
        } catch (Exception e) {
            // The stack trace and the fatal log entry are the only record of the failure; the
            // caller just gets false.
            e.printStackTrace();
            log.fatal(e.getMessage());
            return false;
        }
    }
    
    /**
     * Throws a RuntimeException wrapping the cause in three cases: cfg_system has no rows
     * (iter.next fails), any selected column is null (toString fails), or a value is not an
     * integer.
     */
    public OperationOptionVO getOperaionOption(DBManager dbm) {
        StringBuffer sql = new StringBuffer();
        OperationOptionVO operationOption = new OperationOptionVO();
        
        sql
                .append("SELECT portfoliotMode,projectMode,taskMode,mspMode,trackMode,").append(
                        "effortMode,nonLaborCostMode,timeSheetMode,timeSheetApprovalMode,pptype,tracktype,").append(
                        "laborCostMode,resourCerateMode,resourceMode,feetrackmode,admintrackmode,costtrackmode,convertflag,timesheetcycle, finmilstone, xtjh, jhsjld, jhxx, jhsjly,gcjhsg,jhsg,jhys,xmzysq,projectfolderaccess from cfg_system");
        
        try {
            // Rows come back as Hashtables keyed by uppercase column names, which is what every
            // lookup below assumes.
            Vector list = dbm.executeQueryVector3(sql.toString());
            Iterator iter = list.iterator();
            // Only the first row is used; any further rows are ignored.
            Hashtable hash = (Hashtable) iter.next();
            
            operationOption.setEffortMode(Integer.parseInt(hash.get("EffortMode".toUpperCase()).toString()));
            operationOption.setLaborCostMode(Integer.parseInt(hash.get("LaborCostMode".toUpperCase()).toString()));
            operationOption.setMspMode(Integer.parseInt(hash.get("MspMode".toUpperCase()).toString()));
            operationOption.setNonLaborCostMode(Integer.parseInt(hash.get("NonLaborCostMode".toUpperCase()).toString()));
            operationOption.setPortfoliotMode(Integer.parseInt(hash.get("PortfoliotMode".toUpperCase()).toString()));
            operationOption.setProjectMode(Integer.parseInt(hash.get("ProjectMode".toUpperCase()).toString()));
            operationOption.setResourceMode(Integer.parseInt(hash.get("ResourceMode".toUpperCase()).toString()));
            operationOption.setResourCerateMode(Integer.parseInt(hash.get("ResourCerateMode".toUpperCase()).toString()));
            operationOption.setTaskMode(Integer.parseInt(hash.get("TaskMode".toUpperCase()).toString()));
            operationOption.setPptype(Integer.parseInt(hash.get("PPTYPE").toString()));
            operationOption.setTracktype(Integer.parseInt(hash.get("TRACKTYPE").toString()));
            operationOption.setTimeSheetApprovalMode(Integer.parseInt(hash.get("TimeSheetApprovalMode".toUpperCase()).toString()));
            
            operationOption.setTrackMode(Integer.parseInt(hash.get("TrackMode".toUpperCase()).toString()));
            operationOption.setTimeSheetMode(Integer.parseInt(hash.get("TimeSheetMode".toUpperCase()).toString()));
            operationOption.setFeetrackmode(Integer.parseInt(hash.get("feetrackmode".toUpperCase()).toString()));
            operationOption.setAdmintrackmode(Integer.parseInt(hash.get("admintrackmode".toUpperCase()).toString()));
            operationOption.setCosttrackmode(Integer.parseInt(hash.get("costtrackmode".toUpperCase()).toString()));
            operationOption.setConvertflag(Integer.parseInt(hash.get("convertflag".toUpperCase()).toString()));
            operationOption.setTimesheetcycle(Integer.parseInt(hash.get("timesheetcycle".toUpperCase()).toString()));
            operationOption.setFinmilstone(Integer.parseInt(hash.get("finmilstone".toUpperCase()).toString()));
            operationOption.setXtjh(Integer.parseInt(hash.get("xtjh".toUpperCase()).toString()));
            operationOption.setJhsjld(Integer.parseInt(hash.get("jhsjld".toUpperCase()).toString()));
            operationOption.setJhxx(Integer.parseInt(hash.get("jhxx".toUpperCase()).toString()));
            operationOption.setJhsjly(Integer.parseInt(hash.get("jhsjly".toUpperCase()).toString()));
            operationOption.setPhaseYS(Integer.parseInt(hash.get("jhys".toUpperCase()).toString()));
            operationOption.setJhsg(Integer.parseInt(hash.get("jhsg".toUpperCase()).toString()));
            operationOption.setPhaseSG(Integer.parseInt(hash.get("gcjhsg".toUpperCase()).toString()));
            operationOption.setXmzysq(Integer.parseInt(hash.get("xmzysq".toUpperCase()).toString()));
            operationOption.setProjectfolderaccess(Integer.parseInt(hash.get("PROJECTFOLDERACCESS").toString()));
            
            // Config rows are applied after the cfg_system columns, so systemid 1 overrides the
            // LaborCostMode read above. For example, a row with systemid "1" and opvalue "3"
            // leaves LaborCostMode at 3 whatever cfg_system held.
            Vector vsconfig = dbm.executeQueryVector3("select * from cfg_system_config");
            Iterator iterconfig = vsconfig.iterator();
            
            while (iterconfig.hasNext()) {
                Hashtable h = (Hashtable) iterconfig.next();
                // systemid is compared by its text form. Ids with no branch, such as 14 to 20, are
                // skipped, and config keys with no row are not set here.
                String systemid = h.get("systemid".toUpperCase()).toString();
                String opvalue = h.get("opvalue".toUpperCase()).toString();
                
                if (systemid.equals("1")) {
                    operationOption.setLaborCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("2")) {
                    // Systemid 2 is kept as a string, matching the quoted, escaped write in
                    // updateOperaionOption. Every other matched opvalue must parse as an int, or
                    // the whole read fails.
                    operationOption.setLaborCountMode(opvalue);
                } else if (systemid.equals("3")) {
                    operationOption.setLaborFeetMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("4")) {
                    operationOption.setMaterialCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("5")) {
                    operationOption.setCommonCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("6")) {
                    operationOption.setEquipmentCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("7")) {
                    operationOption.setActuallaborCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("8")) {
                    operationOption.setActuallaborCountMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("9")) {
                    operationOption.setActuallaborFeetMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("10")) {
                    operationOption.setActualmaterialCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("11")) {
                    operationOption.setActualcommonCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("12")) {
                    operationOption.setActualequipmentCostMode(Integer.parseInt(opvalue));
                } else if (systemid.equals("13")) {
                    operationOption.setFileconfig(Integer.parseInt(opvalue));
                } else if (systemid.equals("21")) {
                    operationOption.setPhasemode(Integer.parseInt(opvalue));
                } else if (systemid.equals("22")) {
                    operationOption.setPhasemutual(Integer.parseInt(opvalue));
                } else if (systemid.equals("23")) {
                    operationOption.setMilestonemode(Integer.parseInt(opvalue));
                } else if (systemid.equals("24")){
                	operationOption.setSingleTimeSheetApprovalMode(Integer.parseInt(opvalue));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw new RuntimeException(e);
        }
        
        return operationOption;
    }
    
    /**
     * Returns the int that executeQueryInt gives for cfg_modetable. On failure it logs and
     * rethrows a plain Exception that carries only the message.
     */
    public int modechoose(DBManager dbm) throws Exception {
    	int result = 1;
        String sql = "select * from cfg_modetable";
        
        try {
            result = dbm.executeQueryInt(sql);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("modechoose() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        
        return result;
    }
    
    /**
     * Builds the OPTIONID list with a comma after each value: rows 3 and 7 give "3,7," and an
     * empty table gives "". When insertURL splits this string, split drops the trailing empty
     * token.
     */
    public String returnid(DBManager dbm) throws Exception {
        String ids = "";
        Vector vs;
        String sql = "select * from cfg_optiontable";
        
        try {
            vs = dbm.executeQueryVector3(sql);
            for (int i = 0; i < vs.size(); i++) {
                Hashtable hasnavigation = (Hashtable) vs.get(i);
                // The value is cast to String, and a null OPTIONID is appended as the text null.
                ids = ids + (String) hasnavigation.get("OPTIONID") + ',';
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("returnid() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        
        return ids;
    }
    
    /**
     * Returns SearchforidVO entries for the ten fixed paraid values 146101 to 146110, in ascending
     * paraid order. Ids not present in cfg_DictionaryPara are simply absent from the list.
     */
    public LinkedList searchforid(DBManager dbm) throws Exception {
        Vector vs;
        LinkedList list = new LinkedList();
        String sql = "select paraid,paraname from cfg_DictionaryPara where paraid in (146101,146102,146103,146104,146105,146106,146107,146108,146109,146110)order by paraid";
        
        try {
            vs = dbm.executeQueryVector3(sql);
            list = this.convertVectorToList(vs);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("searchforid() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        
        return list;
    }
    
    /**
     * Keeps the query's row order, one SearchforidVO per row; an empty result gives an empty list.
     */
    private LinkedList convertVectorToList(Vector vs) {
        LinkedList list = new LinkedList();
        Hashtable hash;
        Iterator ir = vs.iterator();
        
        while (ir.hasNext()) {
            hash = (Hashtable) ir.next();
            list.add(this.convertHasToSearchforid(hash));
        }
        
        return list;
    }
    
    /**
     * PARAID must be an integer and neither column may be null. Otherwise the
     * NumberFormatException or NullPointerException reaches searchforid, which logs it and
     * rethrows.
     */
    private SearchforidVO convertHasToSearchforid(Hashtable hash) {
        SearchforidVO me = new SearchforidVO();
        me.setParaname(hash.get("PARANAME").toString());
        me.setParaid(Integer.parseInt(hash.get("PARAID").toString()));
        
        return me;
    }
    
    /**
     * For each TIMESHEET_LIKE row whose TIMESHEETTYPE equals mode, queues an update that copies
     * that row's URL onto the NAVIGATION_LINK with id LINKID. With no matching rows it adds
     * nothing.
     */
    private void updateURL(ArrayList list, DBManager dbm, int mode) throws Exception {
        String sql = "SELECT * FROM TIMESHEET_LIKE WHERE TIMESHEETTYPE = " + mode;
        
        // This query runs immediately, before the batch, and a failure here stops
        // updateOperaionOption before anything is executed.
        Vector vs = dbm.executeQueryVector3(sql);
        for (int i = 0; i < vs.size(); i++) {
            Hashtable hasUrl = (Hashtable) vs.get(i);
            sql = "UPDATE NAVIGATION_LINK SET URL='" + hasUrl.get("URL").toString() + "' WHERE ID = " + hasUrl.get("LINKID").toString();
            list.add(sql);
        }
    }
    
    /**
     * With a non-empty idnumber1, queues a delete of all cfg_optiontable rows followed by one
     * insert per numeric token, so the table holds exactly those ids once the batch runs. For
     * example, " 12, x,-3" queues inserts for 12 and -3 and skips x. With null or empty input the
     * table is cleared only when mode is 1, and left as it is otherwise.
     */
    private void insertURL(ArrayList list, DBManager dbm, String idnumber1, int mode) throws Exception {
        if ((idnumber1 != null) && (idnumber1.length() > 0)) {
            // The delete is queued before the inserts, so the new ids replace the old set instead
            // of adding to it.
            list.add("delete from cfg_optiontable");
            String numbers[] = idnumber1.split(",");
            
            for (int i = 0; i < numbers.length; i++) {
                // 只写入数字编号
                String number = numbers[i].trim();
                // Only optionally signed digit strings are inserted. This also drops the empty
                // token from input such as "3,,7".
                if (number.matches("-?\\d+")) {
                    list.add("INSERT INTO CFG_OPTIONTABLE (OPTIONID)VALUES (" + number + ")");
                }
            }
        } else {
            if (mode == 1) {
                list.add("delete from cfg_optiontable");
            }
        }
        
        return;
    }
}

package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.finance.bean.ContractTrack;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for phase relation rows in wbs_map. Every statement runs through the caller's
 * DBManager, so the caller owns the connection and the transaction.
 */
public class PhaseManageDAO{

    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

    /**
     * 删除相关的计划关系对应MAP数据(根据数据库事务提交)
     *
     * @param dbmanager
     * @param mapids
     * @throws Exception
     */
    public void deletemap(DBManager dbmanager, List mapids) throws Exception {
        List _vec_sql = new ArrayList();
        try {
            StringBuffer _sql = new StringBuffer();
            for (int i = 0; i < mapids.size(); i++) {
                _sql.delete(0, _sql.length());
                // Every id is parsed before executeBatch runs, so one non-numeric id throws and no
                // delete is sent.
                _sql.append("delete from wbs_map where wbsmapid=").append(Long.parseLong(String.valueOf(mapids.get(i)).trim()));
                _vec_sql.add(_sql.toString());
            }
            dbmanager.executeBatch(_vec_sql);
        }
        catch (SQLException e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            // Callers get only the message text; the SQLException type and cause are not kept.
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 方法描述：重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param project_id
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String project_id) throws Exception {
        // A phaseid of -1 means no phase filter, and a changeType of -1 is passed on to
        // ContractTrack as the string "-1".
        updatePhasePlan(dbmanager, project_id, -1L, -1);
    }

    /**
     * 方法描述：重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param project_id
     * @param changeType
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String project_id, int changeType) throws Exception {
        updatePhasePlan(dbmanager, project_id, -1L, changeType);
    }

    /**
     * 重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param current_projectid
     * @param phaseid
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String current_projectid, long phaseid) throws Exception {
        updatePhasePlan(dbmanager, current_projectid, phaseid, -1);
    }

    /**
     * 重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param current_projectid
     * @param phaseid
     * @param changeType
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String current_projectid, long phaseid, int changeType) throws Exception {
        StringBuffer _sql = new StringBuffer();
        // 记录阶段关系对应记录的前置阶段
        List map_list = new ArrayList();
        // 记录要更新阶段SQL
        List list = new ArrayList();
        try {
            PhaseRelationMapVO _map = null;
            Hashtable<?, ?> table = null;
            long projectid = Long.parseLong(current_projectid.trim());
            // 查询关系表数据
            _sql.append("select preprojectid,prewbsid ");
            _sql.append(" from wbs_map where preprojectid=" + projectid);
            // A phaseid of zero or less drops the filter, so every predecessor phase of the
            // project is recalculated.
            if (phaseid > 0) _sql.append(" and prewbsid=").append(phaseid);
            // Grouping leaves one row per predecessor phase, so each phase gets a single update
            // even if it has several successors.
            _sql.append(" group by preprojectid,prewbsid");

            Iterator iter = dbmanager.executeQueryVector3(_sql.toString()).iterator();

            while (iter.hasNext()) {
                _map = new PhaseRelationMapVO();
                table = (Hashtable<?, ?>) iter.next();
                // Result rows are keyed by upper-case column names. Integer.parseInt throws for
                // ids beyond int range.
                _map.setPrephaseid(Integer.parseInt(table.get("prewbsid".toUpperCase()).toString()));
                _map.setPreprojectid(Integer.parseInt(table.get("preprojectid".toUpperCase()).toString()));
                map_list.add(_map);
            }

            _sql.delete(0, _sql.length());
            _sql.append("select projectname from pj_baseinfo where projectid=" + projectid);
            dbmanager.executeQueryString(_sql.toString());

            HashMap map = null;
            double workhour = 0;
            for (int i = 0; i < map_list.size(); i++) {
                _map = (PhaseRelationMapVO) map_list.get(i);
                // 调用关系表公用方法，根据前置阶段找到后置阶段信息
                map = countPhasePlan(dbmanager, String.valueOf(_map.getPreprojectid()), String.valueOf(_map.getPrephaseid()));

                // Skips predecessors with no relation rows, or with no computed planned start.
                if (map.get("size").equals("0") || map.get("planstartdate") == null) continue;
                _sql.delete(0, _sql.length());
                // The computed plan dates go into the forecast columns, and the computed forecast
                // dates go into the PLAN columns.
                _sql.append("update pj_phase set forecastdate=" + DateUtil.convertDate(map.get("planstartdate").toString()));
                _sql.append(",forecastenddate=" + DateUtil.convertDate(map.get("planenddate").toString()));

                // A missing or empty actual date clears the stored column instead of keeping the
                // old value.
                if (map.get("actualstratdate") != null && !map.get("actualstratdate").equals("")) _sql
                                .append(",ACTUALSTARTDATE=" + DateUtil.convertDate(map.get("actualstratdate").toString()));
                else _sql.append(",ACTUALSTARTDATE = null");
                if (map.get("actualenddate") != null && !map.get("actualenddate").equals("")) _sql
                                .append(",ACUTALENDDATE=" + DateUtil.convertDate(map.get("actualenddate").toString()));
                else _sql.append(",ACUTALENDDATE = null");

                // Forecast values are written only when present; otherwise the existing
                // PLANSTARTDATE and PLANENDDATE stay as they are.
                if (map.get("forecaststartdate") != null) _sql
                                .append(",PLANSTARTDATE=" + DateUtil.convertDate(map.get("forecaststartdate").toString()));
                if (map.get("forecastenddate") != null) _sql
                                .append(",PLANENDDATE=" + DateUtil.convertDate(map.get("forecastenddate").toString()));
                // 工作量按每天8小时换算
                String workload = map.get("planworkload").toString();
                if (workload == null || workload.equals("")) {
                    workload = "0";
                }
                // Hours are converted to days and kept to at most two decimals, for example 20
                // hours gives 2.5 and 10 hours gives 1.25.
                workhour = Double.parseDouble(workload) / 8.0;
                DecimalFormat df = new DecimalFormat("#.##");
                // The update targets the predecessor phase itself in the project being
                // recalculated.
                _sql.append(",planworkload=" + String.valueOf(df.format(workhour)) + " where projectid=" + projectid + " and phaseid=" + _map.getPrephaseid());
                list.add(_sql.toString());
                //收入计划随阶段计划顺延处理
                String forecastEndDate = map.get("planenddate").toString();
                // A date-only value of ten characters or fewer gets a midnight time added, so the
                // string is converted as a full timestamp.
                if (forecastEndDate != null && forecastEndDate.length() <= 10)
                    forecastEndDate = forecastEndDate + " 00:00:00";

                //更新收入计划
                ContractTrack.changeContractForecastDateAndSendIncomeMsg(dbmanager, String.valueOf(_map.getPrephaseid()), String.valueOf(changeType), DateUtil.convertStringToDate(forecastEndDate));
            }
            // The batch is sent only when at least one phase qualified.
            if (list.size() > 0) dbmanager.executeBatch(list);

        }
        catch (SQLException e) {
            log.error("updatePhasePlan() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("updatePhasePlan() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 发送阶段变更消息
     *
     * @param dbmanager
     * @param projectid         当前项目整体对象ID
     * @param currentobject     归属业务对象
     * @param current_object_id 当前业务对象ID
     * @param map_object        高层计划元素
     * @param map_object_type   高层计划元素类型
     * @param planstartdate     高层计划元素开始日期
     * @param planenddate       高层计划元素结束日期
     * @param send_user_id      发送消息人
     * @return
     * @throws Exception
     */
    private List sendPhaseChangeMsg(DBManager dbmanager, long projectid, String currentobject, int current_object_id,
                                    String map_object, int map_object_type, String planstartdate, String planenddate, int send_user_id) throws Exception {
        String main_msg = "阶段";
        // 设置自接其他业务对象信息
        Hashtable otherini = new Hashtable();
        otherini.put("归属业务对象", currentobject);
        otherini.put("高层计划元素", map_object);
        // Types outside 0 to 3 leave the type entry out of the message.
        if (map_object_type == 0) otherini.put("高层计划元素类型", "阶段");
        else if (map_object_type == 1) otherini.put("高层计划元素类型", "步骤");
        else if (map_object_type == 2) otherini.put("高层计划元素类型", "交付物");
        else if (map_object_type == 3) otherini.put("高层计划元素类型", "里程碑");

        // Hashtable rejects null values, so absent dates are left out instead of being stored.
        if (planstartdate != null) otherini.put("高层计划元素开始日期", planstartdate);

        if (planenddate != null) otherini.put("高层计划元素结束日期", planenddate);

        SystemMsgManager sms = new SystemMsgManager();
        return sms.addSystemMsg(dbmanager,
                send_user_id,
                main_msg,
                61,
                current_object_id, projectid, 0L,
                0L, "0", otherini);
    }

    /**
     * 计算当前前置阶段对应后置阶段的计划日期
     *
     * @param dbmanager
     * @param preprojectid
     * @param prephaseid
     * @return
     * @throws Exception
     */
    public HashMap countPhasePlan(DBManager dbmanager, String preprojectid, String prephaseid) throws Exception {
        // Returns a single map built across all successors of the predecessor, plus a "size" flag
        // that is "0" when no relation row exists and "1" otherwise, whatever the count.
        StringBuffer _sql = new StringBuffer();
        // 根据当前阶段查询关系表前置阶段项
        List map_list = new ArrayList();
        HashMap map = new HashMap();
        try {

            PhaseRelationMapVO _map = null;
            Hashtable<?, ?> table = null;
            // 根据前置阶段查询映射关系阶段
            long preprojectidValue = Long.parseLong(preprojectid.trim());
            long prephaseidValue = Long.parseLong(prephaseid.trim());
            // All columns are fetched because every id and type field is read below.
            _sql.append("select wbs_map.*").append(" from wbs_map where preprojectid=" + preprojectidValue + " and prewbsid=" + prephaseidValue);
            Iterator iter = dbmanager.executeQueryVector3(_sql.toString()).iterator();

            while (iter.hasNext()) {
                _map = new PhaseRelationMapVO();
                table = (Hashtable<?, ?>) iter.next();
                _map.setWbsmapid(Integer.parseInt(table.get("wbsmapid".toUpperCase()).toString()));
                _map.setPrephaseid(Integer.parseInt(table.get("prewbsid".toUpperCase()).toString()));
                _map.setPreprojectid(Integer.parseInt(table.get("preprojectid".toUpperCase()).toString()));

                _map.setPostphaseid(Integer.parseInt(table.get("postwbsid".toUpperCase()).toString()));
                _map.setPostprojectid(Integer.parseInt(table.get("postprojectid".toUpperCase()).toString()));
                _map.setPrewbstype(Integer.parseInt(table.get("prewbstype".toUpperCase()).toString()));
                _map.setPostwbstype(Integer.parseInt(table.get("postwbstype".toUpperCase()).toString()));
                map_list.add(_map);
            }
            for (int i = 0; i < map_list.size(); i++) {
                _map = (PhaseRelationMapVO) map_list.get(i);
                // 计算关系日期
                map = countPhasePlanDate(dbmanager, map, _map.getPostprojectid(), _map.getPostphaseid(), _map.getPrewbstype(), _map.getPostwbstype());
            }

            if (map_list.size() == 0) map.put("size", "0");
            else map.put("size", "1");
            return map;
        }
        catch (SQLException e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
    }

}

/*
 * Answers self-defined report requests: service picks one of four handlers by action name, and
 * each handler reads its parameters from the request's data map and puts a result map on the
 * response. Report configuration and report data both start from the RptOutputVO that RptConfigDAO
 * loads for the report id. They then ask GraphFactory for a graph, optionally limit it to one
 * project, and let the graph build JSON. Data loading also applies drill-down, paging and the
 * report's stored filters, and values typed by the user take precedence over stored ones. An
 * exception from a handler becomes an error response instead of propagating.
 */
package com.galnevia.report.selfreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.report.dao.RptConfigDAO;
import com.galnevia.process.system.report.dao.RptFilterDAO;
import com.galnevia.process.system.report.dao.RptMgrDAO;
import com.galnevia.process.system.report.vo.ReportVO;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;
import com.galnevia.process.system.report.vo.RptFilterFieldVO;
import com.galnevia.process.system.report.vo.RptOutputVO;
import com.galnevia.report.selfreport.graph.AbstractGraph;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.LinkedList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SelfDefineReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

	/**
	 * An action name outside the four below calls no handler and returns the freshly created
	 * CommandResponse as it is.
	 */
	public CommandResponse service(Command request)throws CommandException {
		CommandRequest _request = (CommandRequest) request;
		CommandResponse _res = new CommandResponse();
        _request.getUserInfo();
        String actionName = _request.getActionName();
        HashMap map = _request.getData();
        HashMap data = new HashMap();
	    try {
	        // The loop body runs exactly once (i = 1), and each break leaves after the matching
	        // handler.
	        for (int i = 1; i < 2; i++) {
	            if (actionName.equals("getReportConfig")) {
	                getReportConfig(map, _res);
	                break;
	            } else if (actionName.equals("loadReportData")) {
	                loadReportData(map, _res);
	                break;
	            } else if (actionName.equals("getCondition")) {
	                getCondition(map, _res);
	                break;
	            } else if (actionName.equals("loadRptInfo")) {
	            	loadRptInfo(map, _res);
	            	break;
	            }
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
	
	        // The error map holds the exception object itself, while the error code and the return
	        // message both carry its message text.
	        data.put("errorMsg", e);
	        _res.setData(data);
	        _res.setIsException(true);
	        _res.setErrorCode(e.getMessage());
	        _res.setRetMsg(e.getMessage());
	    }
	    return _res;

	}
	/**
	 * Replies with only the report's description under "desc". reportId must arrive as a numeric
	 * String, otherwise the parse throws and service turns that into an error response.
	 */
	private void loadRptInfo(HashMap data, CommandResponse _res) throws Exception{
		UserInfo user = (UserInfo) data.get("user");
        int reportid = Integer.valueOf((String)data.get("reportId")).intValue();
        HashMap map1 = new HashMap();
        RptMgrDAO rptdao = new RptMgrDAO();
        ReportVO rpt = rptdao.get(dbm, reportid, user);
        map1.put("desc", rpt.getDescription());
        _res.setData(map1);
	}
    /**
     * Returns the filter fields stored for this report and user under "data". userId must be an
     * Integer, while reportId is a numeric String.
     */
    private void getCondition(HashMap data, CommandResponse _res) throws Exception {
        int userid = ((Integer)data.get("userId")).intValue();
        int rptid = Integer.valueOf((String) data.get("reportId")).intValue();

        RptFilterDAO rptFilterDAO = new RptFilterDAO(dbm);
        LinkedList dataList = rptFilterDAO.getRptFilter(rptid,userid, false);

        HashMap map = new HashMap();
        map.put("data", dataList);
        _res.setData(map);
    }

    private void getReportConfig(HashMap data, CommandResponse _res) throws Exception {
        int userId = ((Integer)data.get("userId")).intValue();
        String reportId = (String) data.get("reportId");
        // projectId is optional here: a missing value becomes 0, which convert2JSONCFG treats as
        // no project limit.
        int projectId = data.get("projectId")==null?0:((Integer)data.get("projectId")).intValue();
        RptConfigDAO configDAO = new RptConfigDAO(dbm);
        RptOutputVO rptOutputVO = configDAO.getOutputVO(reportId);

        HashMap out = new HashMap();
        out.put("reportCfg", convert2JSONCFG(rptOutputVO,projectId));
        _res.setData(out);
    }

    /**
     * Unlike getReportConfig, userId, drillDown, projectId and pageno are all required Integers
     * here, because unboxing a missing value throws NullPointerException.
     */
    private void loadReportData(HashMap data, CommandResponse _res) throws Exception {
        int userId = ((Integer) data.get("userId")).intValue();
        String reportId = (String) data.get("reportId");
        int drillDown = ((Integer) data.get("drillDown")).intValue();
        int projectId = ((Integer) data.get("projectId")).intValue();
        JSONArray drillPara = (JSONArray) data.get("drillPara");
        int pageno = ((Integer) data.get("pageno")).intValue();

        JSONArray condition = null;//用户输入的条件
        if(data.get("condition")!=null){
            condition = (JSONArray)data.get("condition");
        }

        String pagenum = null;//每页显示数
        if(data.get("pagenum")!=null){
            // pagenum may arrive as any type; String.valueOf turns it into text that getData later
            // parses with Integer.parseInt.
            pagenum = String.valueOf(data.get("pagenum"));
        }

        JSONArray tableData = getData(reportId, userId, drillDown, projectId, drillPara, pageno,condition,pagenum);

        HashMap map = new HashMap();
        map.put("data", tableData);
        _res.setData(map);
    }
    /**
     * Configures the graph step by step before querying it: project limit, drill condition, page
     * size, page number, then the report's stored filters, and finally restorePage once the result
     * is in hand.
     */
    private JSONArray getData(String reportId, int userId, int drillDown, int projectId, JSONArray drillPara,int pageno,JSONArray condition,String pagenum) throws Exception{
        RptConfigDAO configDAO = new RptConfigDAO(dbm);
        RptOutputVO rptOutputVO = configDAO.getOutputVO(reportId);

        SelfReportDAO dao = new SelfReportDAO();
        EntityCFG cfg = dao.getEntityCFG(dbm,rptOutputVO.getEntityID());
        AbstractGraph graph = GraphFactory.getGraph(dbm, rptOutputVO);
        // Having no graph for this output configuration yields an empty array rather than an
        // error.
        if (graph == null) {
            return new JSONArray();
        }
        if(projectId>0){
            // Example: projectId 42 adds the limit "projectid=42" under the key "projectid"; 0 or
            // a negative id adds none.
            graph.limit("projectid", "projectid="+projectId);
        }

        if(drillDown!=0){
            GraphCondition drillCondition = graph.getDrillCondition(drillPara);
            graph.setDrillCondition(drillCondition);
        }

        if(pagenum!=null){
            graph.setPageCount(Integer.parseInt(pagenum));
        }

        // A page number of 0 or below leaves the graph's page unchanged.
        if(pageno>0){
            graph.setPageNo(pageno);
        }

        // Maps each user-entered fieldName to its fieldValue; a repeated fieldName keeps the last
        // value.
        HashMap hm = new HashMap();
        if(condition!=null){
	        for(int i=0;i<condition.size();i++){
	            JSONObject obj = (JSONObject)condition.get(i);
	            hm.put(obj.getString("fieldName"),obj.getString("fieldValue"));
	        }
        }

        int rptId = Integer.parseInt(reportId);
        RptFilterDAO rptFilterDAO = new RptFilterDAO(dbm);
        LinkedList rptFilterFields = rptFilterDAO.getRptFilter(rptId, userId, false);
        // User conditions are only looked up by field name inside this loop, so they take effect
        // only for fields that have a stored filter.
        if(rptFilterFields.size()>0){
            GraphCondition cond = new GraphCondition();

            HashMap resFlds = configDAO.getRptEntityAllField(rptOutputVO.getEntityID());
            LinkedList resRef = new LinkedList();//保存关联的字段不重复

            for(int i=0;i<rptFilterFields.size();i++){
                RptFilterFieldVO filedVO = (RptFilterFieldVO)rptFilterFields.get(i);
                RptEntityFieldVO field = filedVO.getFieldVO();
                String fld = field.getFldname();
                String condValue = filedVO.getValue();

                // Example: a stored value '10' for field AMOUNT, together with a user condition
                // {fieldName: AMOUNT, fieldValue: '20'}, searches with '20'.
                if(hm.containsKey(fld)){
                    condValue = (String)hm.get(fld);
                }
              String newFld = fld;
              // Fields whose type code is 8 are compared through to_date with the yyyy-MM-dd
              // pattern instead of as the raw column.
              if(field.getFldtype() == 8){
                  newFld = "to_date("+ field.getFldname() + ",'yyyy-MM-dd')";
              }

              String[] usrCond = EntityUtils.getSearchConditionSQL(dbm, userId, newFld,String.valueOf(field.getFldtype()),condValue);


              // usrCond[0] and usrCond[1] are joined with a space into one condition. An optional
              // third element lists comma-separated field names, and their entity field
              // definitions are collected in resRef.
              if(usrCond!=null){//没有条件，则算不过滤
                  cond.add4(field, usrCond[0]+" "+usrCond[1]);

                  if(usrCond.length>2){
                    // Example: usrCond[2] = "A,B,A" adds the definitions for A and B once each,
                    // and only if resFlds has them.
                    String[] adds = usrCond[2].split(",");
                    for(int k=0;k<adds.length;k++){
                        if(resFlds.containsKey(adds[k])){
                            RptEntityFieldVO addRef = (RptEntityFieldVO)resFlds.get(adds[k]);
                            if(!resRef.contains(addRef)){//判断指定的字段在resRef中是否已经存在
                                resRef.add(addRef);
                            }
                        }
                    }
                  }
              }

            }
            graph.setCondition(cond);
            // A reference grid is set only when at least one referenced field was found.
            if(resRef.size()>0){
                graph.setRefGrid(new GraphGrid(resRef));
            }
        }

        // Without drill-down the data is requested in graph form; any non-zero drillDown asks for
        // table form.
        JSONArray result = graph.getData(dbm, rptOutputVO, cfg, drillDown==0?AbstractGraph.DATA_GRAPH:AbstractGraph.DATA_TABLE);
        graph.restorePage();
        return result;
    }

    /**
     * Uses the same graph lookup and project limit as getData, without paging, drill-down or
     * filters. Having no graph yields an empty JSONObject.
     */
    private JSONObject convert2JSONCFG(RptOutputVO _vo,int projectId) throws Exception {
        SelfReportDAO dao = new SelfReportDAO();
        EntityCFG cfg = dao.getEntityCFG(dbm,_vo.getEntityID());
        AbstractGraph graph = GraphFactory.getGraph(dbm,_vo);
        if(graph==null){
            return new JSONObject();
        }
        if(projectId>0){
            graph.limit("projectid", "projectid="+projectId);
        }
        return graph.getConfig(dbm,_vo,cfg);
    }
}

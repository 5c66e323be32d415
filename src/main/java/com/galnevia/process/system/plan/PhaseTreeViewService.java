/*
 * Routes phase-tree commands by action name to private handlers. Each handler reads the request
 * data and user id, calls PhaseTreeViewDAO or dbm queries, and returns a CommandResponse whose
 * data map holds the results. A handler turns any failure into a CommandException, which service
 * logs and converts into a response with the fail flag and message set instead of propagating it.
 * getUserProjeectPhase builds extra SQL conditions from a filter id and quick-search text. It then
 * returns either the phase JSON or, on an export request, the name of an Excel file written by
 * ExportExcel4Phase.
 */
package com.galnevia.process.system.plan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MyTaskTreeService;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.plan.dao.PhaseTreeViewDAO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.sf.json.JSONArray;

public class PhaseTreeViewService extends AbstractService
{

    /**
     * A class-wide logger, created once in the static block, used only to record failed commands.
     */
    private static ILogger log;

    static
    {
        log = LoggerManager.getInstance().create(
                PhaseTreeViewService.class.getName());
    }

    public PhaseTreeViewService()
    { }

    @Override
	public CommandResponse service(Command command) throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse result = new CommandResponse();
        String actionName = request.getActionName();
        // A new DAO over dbm is created for each command, and the matched handler is its only
        // user.
        PhaseTreeViewDAO dao = new PhaseTreeViewDAO(dbm);
        try
        {
            if ("getShowColumn".equals(actionName))
            {
                return getShowColumn(command, dao);
            }
            if ("getUserProjeectPhase".equals(actionName))
            {
                return getUserProjeectPhase(command, dao);
            }
            if ("isOwner".equals(actionName))
            {
                return isOwner(command, dao);
            }
            if ("isShowPhaseTreeView".equals(actionName))
            {
                return isShowPhaseTreeView(command, dao);
            }
            if ("savephasetreeowner".equals(actionName))
            {
                return savePhasetreeowner(command, dao);
            }
            // An unknown action name fails inside the try, so the response carries this message
            // rather than an exception.
            throw new CommandException(actionName + "命令不存在");
        }
        catch (CommandException e)
        {
            log.error("[message]:" + e.getMessage());
            result.setFailFlag(true);
            result.setRetMsg(e.getMessage());
        }
        return result;
    }

    private CommandResponse getShowColumn(Command command, PhaseTreeViewDAO dao)
            throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse ret = null;
        HashMap retData = new HashMap();
        ret = new CommandResponse();
        ret.setData(retData);
        try
        {
            // The user id must be numeric; otherwise NumberFormatException becomes a
            // CommandException below.
            int creator = Integer.parseInt(request.getUserInfo().getUserID());
            HashMap recData = request.getData();/*请求数据*/
            LinkedList list = dao.getShowColumns();
            String projectId = (String)recData.get("projectID");
            if (projectId != null)
            {
                // only a numeric id goes into the query
                projectId = String.valueOf(Long.parseLong(projectId.trim()));
            }
            UserFilter filter = new UserFilter();
            // Filter type 20 is used for both the full filter list and the last filter. It is the
            // same value getUserProjeectPhase passes as typeid.
            List userFilters = filter.getUserFiltersAll(dbm, creator,20);
            String lastFilter = filter.getLastFilter(dbm, creator, 20);
            // The project's planned start and end dates come from two single-value queries that
            // only consider rows with delflag 0.
            String startplandate = dbm.executeQueryString("select  planstartdate  from pj_baseinfo where projectid="+projectId+" and delflag=0");
            String endplandate = dbm.executeQueryString("select  planenddate  from pj_baseinfo where projectid="+projectId+" and delflag=0");
            HashMap tempHashMap = new HashMap();
            tempHashMap.put("startplandate", startplandate);
            tempHashMap.put("endplandate", endplandate);
            tempHashMap.put("showColumn", list);
            tempHashMap.put("userFilters", userFilters);
            tempHashMap.put("lastFilter", lastFilter);
            // The map built here replaces the empty data map set above.
            ret.setData(tempHashMap);
            return ret;
        }
        catch (Exception $e)
        {
            $e.printStackTrace();
            throw new CommandException("" + $e.getMessage());
        }
    }

    private CommandResponse getUserProjeectPhase(Command command,
            PhaseTreeViewDAO dao) throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse ret = null;
        HashMap retData = new HashMap();
        ret = new CommandResponse();
        ret.setData(retData);
        try
        {
            int creator = Integer.parseInt(request.getUserInfo().getUserID());
            int maxcount =20;
            HashMap recData = request.getData();/*请求数据*/
            HashMap tempHashMap = new HashMap();
            String searchByFilterid = (String)recData.get("searchByFilterid");
            String quickSearchText = (String)recData.get("quickSearchText");
            String isvisibleprase = (String)recData.get("exportExcel");
            String searchByFilterWhereSql = "";
            // Saved-filter conditions come first, and the quick-search condition is appended after
            // them. Each fragment starts with " and " so it can be appended to the DAO's where
            // clause.
            if (searchByFilterid!= null&&!"".equals(searchByFilterid))
            {
                searchByFilterWhereSql = searchByFilterWhereSql+getSearchByFilterWhereSql(searchByFilterid,creator,maxcount);
            }
            // Any non-null quick-search text, including an empty string, adds a like condition on
            // both the phase name and the description.
            if (quickSearchText!= null)
            {
                // escape single quotes inside the SQL string literal
                String escapedText = quickSearchText.replace("'", "''");
                searchByFilterWhereSql = searchByFilterWhereSql+" and (pj_phase.phasename like '%"+escapedText+"%' or pj_phase.description like '%"+escapedText+"%')";
            }
            String jsonStr = dao.getUserProjectPhase(creator,searchByFilterWhereSql);
            // Line breaks are removed from the JSON text before it is returned or parsed.
            jsonStr  = jsonStr.replaceAll("\n", "").replaceAll("\r", "");
            if("exportExcel".equals(isvisibleprase)){
            	// The export directory is realRootPath/download/workItem, with backslashes turned
            	// into forward slashes.
            	String _dir= GlobalVariable.realRootPath
                .concat("/download").replaceAll("\\\\", "/");
            	_dir=_dir+"/workItem";// 文件所在的目录
            	LinkedList list = dao.getShowColumns();
            	// The DAO string is wrapped in brackets to parse it as a JSON array, so it is
            	// expected to be a comma-separated list of objects.
            	JSONArray array = JSONArray.fromObject("["+jsonStr+"]");
            	// A new exporter is created for each request, so its row counter and file name
            	// start fresh.
            	ExportExcel4Phase exportExcel4Project=new ExportExcel4Phase();
            	String path=exportExcel4Project.export(_dir,list,array);
            	// Only the generated file name is returned, not the directory path.
            	tempHashMap.put("fileName", path);
            }else{
            	tempHashMap.put("phaseJson", jsonStr);
            }
            ret.setData(tempHashMap);
            return ret;
        }
        catch (Exception $e)
        {
        	$e.printStackTrace();
            throw new CommandException("" + $e.getMessage());
        }
    }
    
    private CommandResponse isOwner(Command command,
            PhaseTreeViewDAO dao) throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse ret = null;
        HashMap retData = new HashMap();
        ret = new CommandResponse();
        ret.setData(retData);
        try
        {
            int creator = Integer.parseInt(request.getUserInfo().getUserID());
            HashMap recData = request.getData();/*请求数据*/
            // A missing phaseID skips the DAO call, and the response reports isOwner as false.
            String phaseID = (recData.get("phaseID") == null)?"":recData.get("phaseID").toString();
            HashMap tempHashMap = new HashMap();
            boolean isOwner =false;
            if(!"".equals(phaseID)){
             isOwner = dao.isOwner(creator,phaseID);
            }
            tempHashMap.put("isOwner", isOwner);
            ret.setData(tempHashMap);
            return ret;
        }
        catch (Exception $e)
        {
        	$e.printStackTrace();
            throw new CommandException("" + $e.getMessage());
        }
    }
    
    
    private CommandResponse isShowPhaseTreeView(Command command,
            PhaseTreeViewDAO dao) throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse ret = null;
        HashMap retData = new HashMap();
        ret = new CommandResponse();
        ret.setData(retData);
        try
        {
             // The parse result is discarded; a non-numeric user id still fails the command
             // through the catch block.
             Integer.parseInt(request.getUserInfo().getUserID());
            HashMap recData = request.getData();/*请求数据*/
            HashMap tempHashMap = new HashMap();
            tempHashMap.put("isShow", dao.isShowPhaseTreeView());
            ret.setData(tempHashMap);
            return ret;
        }
        catch (Exception $e)
        {
        	$e.printStackTrace();
            throw new CommandException("" + $e.getMessage());
        }
    }
    
    /**
     * 待办事宜的典型筛选sql生成
     */
    private String getSearchByFilterWhereSql(String searchByFilterid,int creator,int typeid){
    	String ret = "";
    	// A subquery fragment that reads the status flag for the row's phasestatus. Its objectid
    	// is chosen by phaseorstep through the CASE, and each branch below appends the comparison
    	// to it.
    	String phaseStateStatus = " and (select flag from workprocess_stat where statid=phasestatus and objectid = (case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end))";
		MyTaskTreeService myTaskTreeService = new MyTaskTreeService();
		try{
    	   UserFilter filter = new UserFilter();
    	  // Only a positive id is recorded as the user's last accessed filter of this type. A
    	  // non-numeric id throws here, and the exception is rethrown as a RuntimeException.
    	  if (Integer.parseInt(searchByFilterid)>0) {
    		  filter.lastaccessedUserFilter(dbm, creator, typeid, searchByFilterid);
    	   }
    	  DateUtil dateUtil = new DateUtil();
    	    // Ids 202 to 205 keep phases whose flag is not 2 and whose forecast span overlaps the
    	    // period. The phase must start on or before the period's last day and end on or after
    	    // its first day. For example, a phase running from before Monday into the week
    	    // matches.
    	    if ("202".equals(searchByFilterid)){//本周事宜
    	    	ret = ret+phaseStateStatus+"<> 2";
    	    	 String first_day=myTaskTreeService.getWeekFirstAndLastDay()[0];String last_day=myTaskTreeService.getWeekFirstAndLastDay()[1];
    	    	 ret = ret + " and pj_phase.forecastdate <="+DateUtil.convertDate(last_day)+" and pj_phase.forecastenddate >="+DateUtil.convertDate(first_day);
    	    }else if("203".equals(searchByFilterid)){//上周事宜
    	    	ret = ret+phaseStateStatus+"<> 2";
    	    	 String first_day=myTaskTreeService.getPrevWeekFirstAndLastDay()[0];String last_day=myTaskTreeService.getPrevWeekFirstAndLastDay()[1];
    	    	 ret = ret + " and pj_phase.forecastdate <="+DateUtil.convertDate(last_day)+" and pj_phase.forecastenddate >="+DateUtil.convertDate(first_day);
    	    }else if("204".equals(searchByFilterid)){//下周事宜
    	    	ret = ret+phaseStateStatus+"<> 2";
    	    	 String first_day=myTaskTreeService.getNextWeekFirstAndLastDay()[0];String last_day=myTaskTreeService.getNextWeekFirstAndLastDay()[1];
    	    	 ret = ret + " and pj_phase.forecastdate <="+DateUtil.convertDate(last_day)+" and pj_phase.forecastenddate >="+DateUtil.convertDate(first_day);
    	    }else if("205".equals(searchByFilterid)){//本月事宜
    	    	ret = ret+phaseStateStatus+"<> 2";
   	    	     String first_day=myTaskTreeService.getMonthFirstAndLastDay()[0];String last_day=myTaskTreeService.getMonthFirstAndLastDay()[1];
   	    	     ret = ret + " and pj_phase.forecastdate <="+DateUtil.convertDate(last_day)+" and pj_phase.forecastenddate >="+DateUtil.convertDate(first_day);
    	    }else if("206".equals(searchByFilterid)){//已完成事宜
    	    	ret = ret+phaseStateStatus+"= 2";
    	    }else{
    	    	ret = ret+phaseStateStatus+"<> 2";
    	    }
    	}catch (Exception $e){
    		$e.printStackTrace();
    		throw new RuntimeException($e);
    	}
    	return ret;
    }
    
    
    
    private CommandResponse savePhasetreeowner(Command command,
            PhaseTreeViewDAO dao) throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse ret = null;
        HashMap retData = new HashMap();
        ret = new CommandResponse();
        ret.setData(retData);
        try
        {
            String userID = request.getUserInfo().getUserID();
            HashMap recData = request.getData();/*请求数据*/
            String useridstr = (String) recData.get("useridstr");
            // phaseid must be present and numeric; a missing key throws NullPointerException,
            // which is reported as a CommandException.
            long phaseid = Long.valueOf(recData.get("phaseid").toString());
            
            // The user-id string, the phase id and the caller's id go to the DAO, and the response
            // carries only the empty data map.
            dao.getphasetreeOwner(useridstr, phaseid, userID);
            return ret;
        }
        catch (Exception $e)
        {
        	$e.printStackTrace();
            throw new CommandException("" + $e.getMessage());
        }
    }

}

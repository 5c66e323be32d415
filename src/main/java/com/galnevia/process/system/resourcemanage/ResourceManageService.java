/*
 * Serves the resource management screens through ResourceManageDao. It dispatches on the action
 * name to one of six handlers, and each handler writes a HashMap to the response. The four paged
 * queries share one parameter layout and end in setData, which reads page and row totals from the
 * DAO that ran the query. For that reason each handler creates a fresh DAO and queries it before
 * reporting totals. Handler exceptions become an error response in service. The department lookups
 * instead fall back to empty lists when their DAO calls fail.
 */
package com.galnevia.process.system.resourcemanage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.system.resourcemanage.dao.ResourceManageDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceManageService extends AbstractService {
	
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	@Override
	public CommandResponse service(Command cmd) throws CommandException {

		CommandRequest request = (CommandRequest) cmd;
	    CommandResponse response = new CommandResponse();
	    request.getUserInfo();
	    String actionName = request.getActionName();
	    HashMap data = request.getData();
	    HashMap output = new HashMap();
	    try
	    {
	      // A single-pass loop: i takes only the value 1, and each matching branch breaks out so
	      // later action names are not compared. If no name matches, no handler runs and the
	      // response goes back without data being set.
	      for (int i = 1; i < 2; i++)
	      {
	    	  if (actionName.equals("initSearchPage")) {
	  			initSearchPage(data, response);
	  			break;
	  		}	
	    	  if (actionName.equals("getResourceLoads")) {//加载单页全部资源负载
	  			getResourceLoads(data, response);
	  			break;
	  		}
	    	  if (actionName.equals("getUserDepartments")) {//获取用户所有的部门
		  			getUserDepartments(data, response);
		  			break;
		  		}
	    	  if (actionName.equals("getStartDayOfweek")) {//获取星期几是一周的第一天
		  			getStartDayOfweek(response);
		  			break;
		  		}
	    	  if (actionName.equals("getProjectWorkloadDetail")) {//获取项目中工作量详情.
		  			getProjectWorkloadDetail(data, response);
		  			break;
		  		}
	    	  if (actionName.equals("getProjectTeamWorkloadDetail")) {//获取项目团队中工作量详情.
		  			getProjectTeamWorkloadDetail(data, response);
		  			break;
		  		}
		}
	    }
	    catch (Exception e)
	    {
	      // Collects any exception a handler throws, such as a failed integer parse or a null
	      // action name. The exception goes under errorMsg, and its message fills both the error
	      // code and the return message.
	      output.put("errorMsg", e);
	      response.setData(output);
	      response.setIsException(true);
	      response.setErrorCode(e.getMessage());
	      response.setRetMsg(e.getMessage());
	    }
	    
	    return response;
	}
	
	/**
	 * 初始化查询的页面
	 * @param data
	 * @param response
	 */
	private void initSearchPage(HashMap data,CommandResponse response){
		List dpts;
		List rTypes;
		// Parsed before the try, so a bad or missing userId surfaces through service's catch, not
		// as empty lists.
		int userId = Integer.valueOf((String)data.get("userId"));
		UserDAO uDao = new UserDAO(dbm);
		ResourceManageDao rDao = new ResourceManageDao();
		try {
			dpts = rDao.getUserWorkDpts(dbm, userId);
			rTypes = uDao.getResourcetype(dbm);
		} catch (Exception e) {
			// One empty list is shared by both keys. A failure in either call leaves dpts and
			// rTypes empty, including departments fetched before the failure.
			dpts = rTypes =new ArrayList();
			e.printStackTrace();
		}
		HashMap rmap = new HashMap();
		rmap.put("dpts", dpts);
		rmap.put("rTypes", rTypes);
		response.setData(rmap);
	}
	
	/**
	 * 获取用户部门
	 * @param data
	 * @param response
	 */
	private void getUserDepartments(HashMap data,CommandResponse response){
		// Expects the user id under the key uerId, not userId as the other handlers use.
		int userId = Integer.valueOf((String)data.get("uerId"));
		ResourceManageDao rDao = new ResourceManageDao();
		List dpts;
		try {
			dpts = rDao.getUserWorkDpts(dbm, userId);
		} catch (Exception e) {
			dpts =new ArrayList();
			e.printStackTrace();
		}
		HashMap rmap = new HashMap();
		rmap.put("dpts", dpts);
		response.setData(rmap);
	}
	
	/**
	 * 获取项目工作量的详情
	 * @param data
	 * @param response
	 */
	private void getProjectWorkloadDetail(HashMap data,CommandResponse response){
		ResourceManageDao rDao = new ResourceManageDao();
		// Six values (subdpt, pageNo, pageSize, userId, timeInterval, withpage) are parsed with
		// Integer.parseInt and throw on null or non-digits. The remaining strings reach the DAO as
		// given, null included.
		String keyDptId = (String) data.get("dptskey");
		int sudDptId = Integer.parseInt((String) data.get("subdpt"));
		String startDate =(String) data.get("sdate");
		String endDate =(String) data.get("edate");
		int pageNum = Integer.parseInt((String)data.get("pageNo"));
		int pageSize = Integer.parseInt((String)data.get("pageSize"));
		int userId =Integer.parseInt((String)data.get("userId"));
		String searchText =(String) data.get("quickSearchText");
		String rti =(String)data.get("resourcetypes");
		int timeInterval =Integer.parseInt((String)data.get("timeInterval"));
		// The withpage value fills the DAO's deptKey argument.
		int deptKey =Integer.parseInt((String)data.get("withpage"));
		String projectId =(String)data.get("projectId");
		List list  = rDao.getProjectWorkloadDetail(dbm,userId,keyDptId,
				sudDptId,startDate,endDate,pageNum,pageSize,searchText,timeInterval,rti,deptKey,projectId);
		// setData reads totals from this rDao, so it can only run after the query above.
		setData(rDao,response,list);
	}
	
	/**
	 * 获取项目团队工作量的详情
	 * @param data
	 * @param response
	 */
	private void getProjectTeamWorkloadDetail(HashMap data,CommandResponse response){
		ResourceManageDao rDao = new ResourceManageDao();
		String keyDptId = (String) data.get("dptskey");
		int sudDptId = Integer.parseInt((String) data.get("subdpt"));
		String startDate =(String) data.get("sdate");
		String endDate =(String) data.get("edate");
		int pageNum = Integer.parseInt((String)data.get("pageNo"));
		int pageSize = Integer.parseInt((String)data.get("pageSize"));
		int userId =Integer.parseInt((String)data.get("userId"));
		String searchText =(String) data.get("quickSearchText");
		String rti =(String)data.get("resourcetypes");
		int timeInterval =Integer.parseInt((String)data.get("timeInterval"));
		int deptKey =Integer.parseInt((String)data.get("withpage"));
		String projectId =(String)data.get("projectId");
		// Takes the same thirteen arguments as getProjectWorkloadDetail but calls the team variant
		// of the DAO query. Its totals are likewise read from this rDao afterwards.
		List list  = rDao.getProjectTeamWorkloadDetail(dbm,userId,keyDptId,
				sudDptId,startDate,endDate,pageNum,pageSize,searchText,timeInterval,rti,deptKey,projectId);
		setData(rDao,response,list);
	}
	
	/**
	 * 获取每周的第一天
	 * @param response
	 */
	private void getStartDayOfweek(CommandResponse response){
		HashMap rmap = new HashMap();
		ResourceManageDao rDao = new ResourceManageDao();
		// Whatever the DAO returns is stored as-is under dayofweek; this action reads nothing from
		// the request data.
		rmap.put("dayofweek", rDao.getStartDayOfweek(dbm));
		
		response.setData(rmap);
	}
	
	/**
	 * 加载单页资源负载
	 * @param data
	 * @param response
	 */
	private void getResourceLoads(HashMap data,CommandResponse response){
		ResourceManageDao rDao = new ResourceManageDao();
		String keyDptId = (String) data.get("dptskey");
		int sudDptId = Integer.parseInt((String) data.get("subdpt"));
		String startDate =(String) data.get("sdate");
		String endDate =(String) data.get("edate");
		int pageNum = Integer.parseInt((String)data.get("pageNo"));
		int pageSize = Integer.parseInt((String)data.get("pageSize"));
		int userId =Integer.parseInt((String)data.get("userId"));
		String searchText =(String) data.get("quickSearchText");
		String rti =(String)data.get("resourcetypes");
		int timeInterval =Integer.parseInt((String)data.get("timeInterval"));
		int deptKey =Integer.parseInt((String)data.get("withpage"));
		String projectId =(String)data.get("projectId");
		// Parses its parameters identically to the two workload detail handlers; only
		// loadResourceLoad differs.
		List list  = rDao.loadResourceLoad(dbm,userId,keyDptId,
				sudDptId,startDate,endDate,pageNum,pageSize,searchText,timeInterval,rti,deptKey,projectId);
		setData(rDao,response,list);
	}
	
	/**
	 * 设置页面要显示的数据信息
	 * @param rDao
	 * @param response
	 * @param list
	 */
	private void setData(ResourceManageDao rDao,CommandResponse response,List list){
		HashMap rmap = new HashMap();
		// Zero pages is shown as one page, e.g. getPageTotal 0 yields pageTotal 1 while 3 yields
		// 3. The row total and the list are copied over unchanged.
		int pn = rDao.getPageTotal() == 0 ? 1 : rDao.getPageTotal();
		int rn = rDao.getRowTotal();
		rmap.put("pageTotal",pn);
		rmap.put("rowTotal",rn);
		rmap.put("datas", list);
		response.setData(rmap);
	}
}

/*
 * Dispatches stock plan command requests by action name to a StockPlanDAO built on the inherited
 * dbm, covering paged listing, add, bulk delete, update and single-record fetch. Each branch fills
 * a HashMap that becomes the response data and sets a status message. Listing and delete share
 * getStocks, which reads paging keys from the request map and adds the page of rows and the page
 * total. An exception thrown inside the dispatch is logged and turns the response into a failure
 * carrying the exception's message.
 */
package com.galnevia.process.wbs.stockplan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.stockplan.dao.StockPlanDAO;
import com.galnevia.process.wbs.stockplan.vo.StockPlanVO;

import java.util.HashMap;
import java.util.List;

public class StockPlanService extends AbstractService {
	
	private ILogger log = LoggerManager.getInstance().create(StockPlanService.class.getName());

	public StockPlanService() {
	}

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap hm = request.getData();
		// This parse runs outside the try, so a non-numeric user ID propagates out of service
		// instead of producing a failed response.
		int userid = Integer.parseInt(request.getUserInfo().getUserID());
		StockPlanVO stock = null;
		try {
			if(action.equals("getStocks")){
				HashMap ret = new HashMap();
				StockPlanDAO dao = new StockPlanDAO(dbm);
				// This count only feeds the message; getStocks queries the count again for its
				// page total.
				int count = dao.getStocksCount(((Integer)hm.get("projectID")).intValue(),((Integer)hm.get("type")).intValue());
				getStocks(hm,ret,dao);
				response.setData(ret);
				response.setRetMsg("成功查询" + count + "条记录");
				return response;
			}else if(action.equals("addStock")){
				stock = (StockPlanVO)hm.get("vo");
				// The ID is drawn from the "stockid" sequence before the insert, so the returned
				// vo carries it whether or not the insert succeeds.
				stock.setStockid(((int)(new UIDGenerator()).getNewID(dbm,"stockid")));
				StockPlanDAO dao = new StockPlanDAO(dbm);
				HashMap ret = new HashMap();
				// Success puts "ret"=0 in the data and failure puts "action"="addStock" instead,
				// so the two outcomes leave different keys.
				if(dao.addStock(stock)){
					response.setRetMsg("成功保存");
					ret.put("ret",new Integer(0));
				}else{
					response.setRetMsg("插入项目采购计划失败");
					ret.put("action","addStock");
				}
				ret.put("vo",stock);
				response.setData(ret);
				return response;
			}else if(action.equals("delStocks")){
				int stockids[] = (int[])hm.get("stockids");
				StockPlanDAO dao = new StockPlanDAO(dbm);
				boolean flag = dao.delStocks(stockids);
				if(flag)
					response.setRetMsg("成功删除" + stockids.length + "条记录");
				else
					response.setRetMsg("删除项目采购计划失败");
				HashMap ret = new HashMap();
				// The current page is reloaded even when the delete failed, so this request must
				// also carry projectID, type, currentPage and pageSize.
				getStocks(hm,ret,dao);
				ret.put("stockids",stockids);
				response.setData(ret);
				return response;
			}else if(action.equals("updateStock")){
				stock = (StockPlanVO)hm.get("vo");
				StockPlanDAO dao = new StockPlanDAO(dbm);
				HashMap ret = new HashMap();
				if(dao.updateStock(stock)){
					response.setRetMsg("成功更新");
					ret.put("action","updateStock");
				}else{
					response.setRetMsg("更新项目采购计划失败");
					ret.put("action","updateStock");
				}
				ret.put("vo",stock);
				response.setData(ret);
				return response;
			}else if(action.equals("getStock")){
				int projectid = ((Integer)hm.get("projectID")).intValue();
				int stockid = ((Integer)hm.get("stockid")).intValue();
				int type = ((Integer)hm.get("type")).intValue();
				StockPlanDAO dao = new StockPlanDAO(dbm);
				stock = (StockPlanVO)hm.get("vo");
				HashMap ret = new HashMap();
				StockPlanVO vo;
				// A zero or negative stockid means a new record: an empty VO is returned with
				// action "addStock" instead of a database lookup.
				if(stockid <= 0){
					ret.put("action","addStock");
					vo = new StockPlanVO();
				}else{
					ret.put("action","updateStock");
					vo = dao.getPlan(stockid,type);
				}
				ret.put("vo",vo);
				response.setData(ret);
				response.setRetMsg("成功查询");
				return response;
			}
		}catch(Exception e){
			log.error("["+e+"]",e);
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		// Reached after a caught exception or when no action name matches, in which case no data
		// is set and the fail flag is left as constructed.
		return response;
	}
	private void getStocks(HashMap sinfo,HashMap ret,StockPlanDAO dao)throws Exception{
		int projectId = ((Integer)sinfo.get("projectID")).intValue();
		int type = ((Integer)sinfo.get("type")).intValue();
		int currentPage = ((Integer)sinfo.get("currentPage")).intValue();
		int pageSize = ((Integer)sinfo.get("pageSize")).intValue();
		List stocks = dao.getStocks(projectId,type,currentPage,pageSize);
		int totalnum = dao.getStocksCount(projectId,type);
		// Ceiling division: 25 rows at pageSize 10 gives 2, then 2.5 > 2 raises it to 3. A
		// pageSize of 0 throws ArithmeticException, which service catches.
		int pageTotal = totalnum / pageSize;
		if(((float)totalnum / (float)pageSize) > pageTotal)
			pageTotal++;
		ret.put("pageTotal",new Integer(pageTotal));
		ret.put("stocks",stocks);
	}

}

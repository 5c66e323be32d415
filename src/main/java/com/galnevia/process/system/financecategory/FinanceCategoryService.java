/*
 * Handles two actions on the finance category settings. getFinanceCategory reads every row through
 * FinanceCategoryDAO and returns them under financeCategoryList. updateFinanceCategory turns a
 * list of FinanceCategoryVO into UPDATE statements and runs them as one batch on dbm, which this
 * class does not declare itself. Any exception is logged and reported by setting the response
 * message and the fail flag.
 */
package com.galnevia.process.system.financecategory;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.financecategory.dao.FinanceCategoryDAO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class FinanceCategoryService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			FinanceCategoryService.class.getName());

	public FinanceCategoryService() {


	}

	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse rsp = new CommandResponse();
		String actionName = req.getActionName();
		HashMap data = req.getData();
		try {
			
			if (actionName.equals("getFinanceCategory")) {
                   List list = new FinanceCategoryDAO().getFinanceCategory(dbm);
                   HashMap map = new HashMap();
                   map.put("financeCategoryList", list);
                   // The message carries the row count; for example, three categories give
                   // 成功查询3条记录.
                   rsp.setRetMsg("成功查询" + list.size() + "条记录");
                   rsp.setData(map);
			} else if (actionName.equals("updateFinanceCategory")) {
				    //更新财务科目设置表的操作
					List financeCategoryValues = (List)data.get("financeCategoryValues");				
					// A new DAO starts with an empty SQL list, so the batch run below holds only
					// the statements built for this request.
					FinanceCategoryDAO dao = new FinanceCategoryDAO();
					dao.updateFianaceCategoryList(dbm,financeCategoryValues);
					dbm.executeBatch(dao.getSqlBatch());
			        rsp.setRetMsg("成功保存/更新" + financeCategoryValues.size() + "条记录");

			}
	   } catch (SQLException e) {
		        log.error("FinanceCategoryService [message]" + e.getMessage()
				                    + " [String]" + e.toString());
		       rsp.setRetMsg(e.getMessage());
	           rsp.setFailFlag(true);
           } catch (Exception e) {
		       log.error("FinanceCategoryService [message]" + e.getMessage()
				      + " [String]" + e.toString());
			    rsp.setRetMsg(e.getMessage());
			    rsp.setFailFlag(true);
            }
	  return rsp;

    }

}

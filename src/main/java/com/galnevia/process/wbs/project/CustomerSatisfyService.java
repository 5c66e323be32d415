/*
 * Handles customer-satisfaction commands by picking a branch by action name, reading its inputs
 * from the request data map, calling a CustomerSatisfyDAO built over the inherited dbm and filling
 * the CommandResponse. Insert, update and delete set only a message. The list and by-ID queries
 * set only data and leave the message unset. Exceptions inside the branches become a failed
 * response that carries the exception message.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.dao.CustomerSatisfyDAO;
import com.galnevia.process.wbs.project.vo.CustomerSatisfyVO;

import java.util.HashMap;
import java.util.List;

public class CustomerSatisfyService extends AbstractService {

	@Override
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();

		CustomerSatisfyVO vo = null;
		// This parse is outside the try block, so a non-numeric user ID escapes as
		// NumberFormatException rather than a failed response.
		int operatorID = Integer.parseInt(request.getUserInfo().getUserID());
		try {
			// ************************************************************************************
			// ** 插入客户满意度 ***
			// ************************************************************************************
			if (actionName.equals("insertCustomerSatisfy")) {
				vo = (CustomerSatisfyVO) data.get("vo");

				// The ID is generated under the key "id" and narrowed to int before the insert,
				// replacing any ID the request's VO carried.
				long newID = new UIDGenerator().getNewID(dbm, "id");
				vo.setId((int) newID);
				CustomerSatisfyDAO dao = new CustomerSatisfyDAO(dbm);
				if (dao.insertCustomerSatisfy(vo))
					response.setRetMsg("插入成功");
				else
					response.setRetMsg("插入失败");

			}
			// ************************************************************************************
			// ** 更新客户满意度 ***
			// ************************************************************************************
			else if (actionName.equals("updateCustomerSatisfy")) {
				vo = (CustomerSatisfyVO) data.get("vo");
				CustomerSatisfyDAO dao = new CustomerSatisfyDAO(dbm);
				if (dao.updateCustomerSatisfy(vo))
					response.setRetMsg("更新成功");
				else
					response.setRetMsg("更新失败");

			}
			// ************************************************************************************
			// ** 删除客户满意度 ***
			// ************************************************************************************
			else if (actionName.equals("delCustomerSatisfy")) {
				String[] ids = (String[]) data.get("ids");
				CustomerSatisfyDAO dao = new CustomerSatisfyDAO(dbm);
				// The array is read under the key "ids". The DAO's boolean alone picks the reply,
				// which carries no count.
				if (dao.delCustomerSatisfy(ids))
					response.setRetMsg("删除成功");
				else
					response.setRetMsg("删除失败");
			}
			// ************************************************************************************
			// ** 根据项目ID和类型分页查询客户满意度列表 ***
			// ************************************************************************************
			else if (actionName.equals("getCustomerSatisfyList")) {
				String currentPageS = (String) data.get("currentPage");
				String pageSizeS = (String) data.get("pageSize");
				String projectIDS = (String) data.get("projectID");
				String typeS = (String) data.get("type");
				int currentPage = Integer.parseInt(currentPageS);
				int pageSize = Integer.parseInt(pageSizeS);
				int projectID = Integer.parseInt(projectIDS);
				int type = Integer.parseInt(typeS);
				List list = null;
				CustomerSatisfyDAO dao = new CustomerSatisfyDAO(dbm);
				// The arguments go in the order project ID, page, page size, type. A missing or
				// non-numeric input string makes one of the parses above throw, and the request
				// fails through the catch.
				list = dao.getCustomerSatisfyList(projectID, currentPage, pageSize, type);
				HashMap express = new HashMap();
				express.put("list", list);
				// The page total comes from the DAO instance that just ran the list query, and is
				// returned as a string next to the list.
				express.put("pageTotal", String.valueOf(dao.getPageTotal()));
				response.setData(express);
			}
			// ************************************************************************************
			// ** 根据客户满意度ID查询客户满意度 ***
			// ************************************************************************************
			else if (actionName.equals("getCustomerSatisfyByID")) {
				String id = (String) data.get("id");
				CustomerSatisfyVO customerSatisfyVO = null;
				CustomerSatisfyDAO dao = new CustomerSatisfyDAO(dbm);
				// The ID goes to the DAO as the raw string from the request, without parsing, and
				// whatever the DAO returns is placed under "vo".
				customerSatisfyVO = dao.getCustomerSatisfyByID(id);
				HashMap express = new HashMap();
				express.put("vo", customerSatisfyVO);
				response.setData(express);
			}

		} catch (Exception e) {
			// A failure sets the fail flag and uses the exception message, which can be null, as
			// the reply text.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}

		return response;
	}

}

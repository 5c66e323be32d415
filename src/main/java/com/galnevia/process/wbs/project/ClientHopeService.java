/*
 * Handles client-expectation commands by reading the action name and data map from the request,
 * running the matching branch and returning a CommandResponse with a message and, for queries, a
 * data map. Each branch builds its own ClientHopeDAO over the inherited dbm, so no DAO state
 * carries over between calls. Any exception thrown inside the branches becomes a failed response
 * instead of propagating. An action name that matches no branch yields a response with no message
 * or data set.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.dao.ClientHopeDAO;
import com.galnevia.process.wbs.project.vo.clientHopeVO;

import java.util.HashMap;
import java.util.List;

public class ClientHopeService  extends AbstractService {
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		// This parse sits before the try block, so a non-numeric user ID throws
		// NumberFormatException to the caller instead of producing a failed response.
		int operatorID = Integer.parseInt( request.getUserInfo().getUserID() );
		//************************************************************************************
		//** 增加客户期待                                                                   **
		//************************************************************************************	
		try {
			if ( actionName.equals("insertClientHope") ) {
				clientHopeVO vo = (clientHopeVO)data.get("vo");
				// The new ID comes from the generator keyed by "expectid" and is cast to int
				// before it is stored. The record's ID is therefore assigned here, not by the
				// caller.
				long newID = new UIDGenerator().getNewID(dbm,"expectid");
				vo.setExpectID((int)newID);
				ClientHopeDAO dao = new ClientHopeDAO(dbm);
				if( dao.insertClientHope(vo) )
					response.setRetMsg("成功保存");
				else
					response.setRetMsg("插入客户期待失败");
					
			}
			//************************************************************************************
			//** 更新客户期待操作                                                                                    **
			//************************************************************************************
			else if ( actionName.equals("updateClientHope") ) {
				clientHopeVO vo = (clientHopeVO)data.get("vo");
				ClientHopeDAO dao = new ClientHopeDAO(dbm);
				if( dao.updateClientHope(vo) )
					response.setRetMsg("成功更新");
				else
					response.setRetMsg("更新客户期待失败");
			}
			//************************************************************************************
			//** 删除客户期待操作                                                                  	**
			//************************************************************************************
			else if ( actionName.equals("delClientHope") ) {
				String[] expectIDS = (String[])data.get("expectIDS");
				ClientHopeDAO dao = new ClientHopeDAO(dbm);
				// The success message reports how many IDs were passed in, taken from the array
				// length rather than from the DAO. For example, three IDs give a count of 3.
				if( dao.delClientHope(expectIDS) )
					response.setRetMsg("成功删除"+expectIDS.length+"条记录");
				else
					response.setRetMsg("删除客户期待失败");
			}
			//************************************************************************************
			//** 根据预期ID查询客户期待                                                                                                   	**
			//************************************************************************************
			else if ( actionName.equals("getClientHopeByID") ) {
				String eID = (String)data.get("expectID");
				int ID = Integer.parseInt(eID);
				ClientHopeDAO dao = new ClientHopeDAO(dbm);
				clientHopeVO vo = (clientHopeVO)data.get("vo");
				
				// The DAO result replaces the VO read from the request on the line above, and is
				// returned under the key "vo".
				vo = dao.getClientHopeByID(ID);
				HashMap express = new HashMap();
				express.put("vo",vo);
				response.setData(express);
				response.setRetMsg("成功查询");
			}
			//************************************************************************************
			//** 根据类型和项目ID分页查询客户期待                                                                                   	**
			//************************************************************************************
			else if ( actionName.equals("getClientHope") ) {
				String currentPageS = (String)data.get("currentPage");
				String pageSizeS = (String)data.get("pageSize");
				String ProjectIDS = (String)data.get("projectID");
				String typeS = (String)data.get("type");
				// All four paging and filter values arrive as strings. A missing or non-numeric
				// one makes parseInt throw, which the catch below turns into a failed response.
				int currentPage = Integer.parseInt(currentPageS);
				int pageSize = Integer.parseInt(pageSizeS);
				int projectID = Integer.parseInt(ProjectIDS);
				int type = Integer.parseInt(typeS);
				ClientHopeDAO dao = new ClientHopeDAO(dbm);
				List list = null;
				list = dao.getClientHope(type,projectID,currentPage,pageSize);
				HashMap express = new HashMap();
				express.put("list",list);
				// The page total is read from the same DAO instance after the query has run, and
				// is sent as a string.
				express.put("pageTotal",String.valueOf(dao.getPageTotal()));
				response.setData(express);
				response.setRetMsg("成功查询"+list.size()+"条记录");
			}
			

		} catch(Exception e) {
			// The exception's message becomes the reply text and the fail flag marks the failure.
			// For an exception without a message, the text is null.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;	
	}
	
}

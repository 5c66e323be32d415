/*
 * Handles requests that configure which fields a named view shows and how those fields map to
 * entity fields. It routes each action name to a private handler backed by one PhaseViewConfigDAO.
 * Every handler reads string values from the request's data map, calls one DAO method, and puts
 * the DAO's result into a fresh HashMap that becomes the response data. Handlers turn any
 * exception into a CommandException, which service() catches, logs and converts into a failed
 * response carrying the message, so callers get a response object rather than an exception for
 * errors thrown inside a handler.
 */
package com.galnevia.process.system.workitem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.PhaseViewConfigDAO;
import com.galnevia.process.treeView.dao.TreeViewShowFieldDAO;

import java.util.HashMap;
import java.util.LinkedList;

public class PhaseViewConfigService extends AbstractService {

	/**
	 * Shared by all instances; it records the message of each failed command.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			PhaseViewConfigService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;

		CommandResponse response = new CommandResponse();

		String sServiceName = request.getActionName();
		
		TreeViewShowFieldDAO treeshowFiledDAO = new TreeViewShowFieldDAO(dbm);
		// A new DAO is built on the inherited dbm for every command and passed to whichever
		// handler runs; it is created before the try, so a failure here is not turned into a
		// failed response.
		PhaseViewConfigDAO phaseDAO = new PhaseViewConfigDAO(dbm);
		try {
			
			// Action names are matched exactly and case-sensitively; a null action name matches
			// none of them and falls through to the unknown-command branch.
			if ("getShowFiledList".equals(sServiceName)) {
				return getShowFiledList(command, phaseDAO);
			} else if ("addTreeShowFiledList".equals(sServiceName)) {
				return addTreeShowFiledList(command,phaseDAO);
			} else if ("saveTreeShowFileds".equals(sServiceName)) {
				return saveTreeShowFileds(command, phaseDAO);
			}else if("updateShowFiledList".equals(sServiceName)){
				return updateShowFiledList(command,phaseDAO);
			}else if("appointFileds".equals(sServiceName)){
				return appointFileds(command,phaseDAO);
			}else if("delShowFiledorAppoint".equals(sServiceName)){
				return delShowFiledorAppoint(command,phaseDAO);
			}else if("sortDashShowFiled".equals(sServiceName)){
				return sortDashShowFiled(command,phaseDAO);
			}else if("appontcCount".equals(sServiceName)){
				return appontcCount(command,phaseDAO);
			}else {
				// Thrown inside the try so the catch below handles it; a null action name produces
				// the text null in front of the message.
				throw new CommandException(sServiceName + "命令不存在");
			}

		} catch (CommandException e) {
			// Only CommandException is caught here, but the handlers wrap every other exception
			// into one, so runtime failures inside a handler also end up as a failed response.
			log.error("[message]:" + e.getMessage());

			// The response created at the top is returned with no data set, only the fail flag and
			// the exception text.
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());

			return response;
		}
	}

	/**
	 * 显示字段
	 * @throws CommandException 
	 */
	private CommandResponse getShowFiledList(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		// The empty map is only a placeholder: it is replaced by returnVal on success, and on
		// failure this response is discarded because the method throws.
		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
		HashMap data = request.getData();
		String treeViewID = (String)data.get("treeViewID");
		String viewName = (String)data.get("viewName");
		
		// Both lookups use only viewName; the response data holds the entity list under names and
		// the column list under list.
		LinkedList names = phaseDAO.getShowEntitys(viewName);
		LinkedList list =  phaseDAO.getShowColumns(viewName);
		HashMap returnVal = new HashMap();
		returnVal.put("names", names);
		returnVal.put("list", list);
		response.setData(returnVal);
		
		}catch (Exception e) {
			e.printStackTrace();
			// Concatenating with an empty string keeps the message non-null: an exception without
			// a message produces the text null.
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}
	/**
	 * 二级显示字段
	 * @throws CommandException 
	 */
	private CommandResponse addTreeShowFiledList(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			// The value under entityIDs is passed as a single string to the two-argument
			// getShowColumns overload, so how several IDs are encoded is decided by the DAO.
			String  entityID = (String) data.get("entityIDs");
			String  viewName = (String) data.get("viewName");
		LinkedList list =  phaseDAO.getShowColumns(entityID,viewName);
		HashMap returnVal = new HashMap();
		returnVal.put("list", list);
		response.setData(returnVal);
		
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}  
		return response;
	}
	
	/**
	 * 新增二级显示字段
	 * @throws CommandException 
	 */
	private CommandResponse saveTreeShowFileds(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			String entityid = (String) data.get("entityid");
			String displayName = (String) data.get("displayName");
			String fieldName = (String) data.get("fieldName");
			String fieldType= (String) data.get("fieldType");
			String width= (String) data.get("width");
			String bj= (String) data.get("bj");
			String viewName = (String) data.get("viewName");
			String returnVal  = "";
		// The DAO receives displayName, width and viewName, and its string result is passed back
		// unchanged under returnVal.
		returnVal =  phaseDAO.saveTreeShowFiledMultiples(displayName,width,viewName);
		HashMap valu = new HashMap();
		valu.put("returnVal", returnVal);
		
		response.setData(valu);
		
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
		
	}
	/**
	 * 修改二级显示字段
	 * @throws CommandException 
	 */
	private CommandResponse updateShowFiledList(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			String id = (String) data.get("id");
			String bj = (String) data.get("bj");
			String showFiledmk ="";
			// A bj of 1 only reads the current settings for id; any other value, including a
			// missing bj, updates name and width.
			if("1".equals(bj)){
				showFiledmk =phaseDAO.getShowFiledmk(id);
			}else{
				String name = (String) data.get("name");
				String width = (String) data.get("width");
				showFiledmk = phaseDAO.updateShowFiledmk(id,name,width);
			}
			
			HashMap returnVal = new HashMap();
			// Unlike the other handlers, this one returns its result under the key str.
			returnVal.put("str", showFiledmk);
		response.setData(returnVal);
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}
	/**
	 * 指定字段
	 * @throws CommandException 
	 */
	private CommandResponse appointFileds(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			String entityid = (String) data.get("entityid");
			// Request keys are case-sensitive: this action reads showfiledid in lower case, while
			// delShowFiledorAppoint reads showFiledid.
			String showFiledid = (String) data.get("showfiledid");
			String name = (String) data.get("name");
			String fieldType= (String) data.get("fieldType");
			String entityfiledid= (String) data.get("entityfiledid");
			String viewName = (String) data.get("viewName");
			
			String returnVal  = "";
			// An entityfiledid of -1 or empty means no mapping exists yet, so one is inserted; any
			// other value updates that mapping, and a missing key (null) matches neither test and
			// also takes the update branch.
			if("-1".equals(entityfiledid) || "".equals(entityfiledid) ){
				returnVal = phaseDAO.insertEntityfieldAttriOrAnddate(entityid, showFiledid, entityfiledid, name, fieldType, viewName);
			}else{
				returnVal = phaseDAO.updateEntityfieldAttri(name, entityfiledid, showFiledid,fieldType,viewName);
			}
		HashMap valu = new HashMap();
		valu.put("returnVal", returnVal);
		response.setData(valu);
		
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
		
	}
	/**
	 * 删除二级显示字段或者指定字段
	 * 
	 * @throws CommandException 
	 */
	private CommandResponse delShowFiledorAppoint(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			String entityid = (String) data.get("entityid");
			String showFiledid = (String) data.get("showFiledid");
			String entityfiledid= (String) data.get("entityfiledid");
			String id= (String) data.get("id");
			String bj= (String) data.get("bj");
			String returnVal  = "";
		// A bj of 1 removes the mapping identified by showFiledid and entityfiledid; any other
		// value deletes the show field itself by id.
		if("1".equals(bj)){
			returnVal = phaseDAO.deleteAppoint(showFiledid,entityfiledid);
		}else{
			returnVal = phaseDAO.delShowFiled(id);
		}
		
		HashMap valu = new HashMap();
		valu.put("returnVal", returnVal);
		response.setData(valu);
		
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
		
	}
	/**
	 * 展现字段的拖拽
	 * @throws CommandException 
	 */
	private CommandResponse sortDashShowFiled(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {
		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			// The whole ordering string goes to the DAO as is; its format is defined there.
			String sequenceStr = (String) data.get("sequenceStr");
			String returnVal = phaseDAO.sortDashShowFiled(sequenceStr);
			HashMap valu = new HashMap();
			valu.put("returnVal", returnVal);
			response.setData(valu);
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	}
	/**
	 * Passes showfiledid, entityfiledid and viewName to the DAO method of the same name and
	 * returns its string result under returnVal; the key showfiledid is lower case, as in
	 * appointFileds.
	 */
	private CommandResponse appontcCount(Command command, PhaseViewConfigDAO phaseDAO) throws CommandException {

		CommandRequest request = (CommandRequest) command;

		HashMap values = new HashMap();

		CommandResponse response = new CommandResponse();
		response.setData(values);
		try{
			HashMap data = request.getData();
			String showFiledid = (String) data.get("showfiledid");
			String entityfiledid = (String) data.get("entityfiledid");
			String viewName = (String) data.get("viewName");
			String returnVal  = "";
			returnVal =  phaseDAO.appontcCount(showFiledid,entityfiledid,viewName);
			HashMap valu = new HashMap();
			valu.put("returnVal", returnVal);
			response.setData(valu);
		}catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return response;
	
	}
}

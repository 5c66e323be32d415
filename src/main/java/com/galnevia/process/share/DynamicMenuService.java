/*
 * Builds dynamic menu data for a project page, chosen by the request's action name. For "menuList"
 * it takes the user's function list from AccessChecker and has DynamicMenuDAO build a menu XML
 * document, which it returns under "functiondoc". For "resmenuList" it checks several permission
 * expressions through ServiceManager and returns a Vector of numbers for the resource entries that
 * may show. Exceptions inside the try block set the fail flag and message on the response.
 */
package com.galnevia.process.share;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.login.dao.DynamicMenuDAO;

import java.util.HashMap;
import java.util.Vector;

import org.jdom.Document;

/**
 * 项目数控POD动态菜单Service。
 */
public class DynamicMenuService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			DynamicMenuService.class.getName());

	/**
	 * 项目数控POD动态菜单。
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();

		String uniqueID = "";
		String flowid = "";
		String stepid = "";
		String actionName = req.getActionName();
		HashMap data = req.getData();
		String userID = req.getUserInfo().getUserID();
		// The user id is parsed outside the try block, so a non-numeric id throws
		// NumberFormatException out of service instead of setting the fail flag.
		int n_UserID = Integer.parseInt(userID);
		Document doc = null;
		Document functiondoc = null;
		XMLUtils xmlUtils = null;
		String s_typeid = "";
		int typeID = 0;
		boolean s_mainPage = false;

		try {
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbm);
			HashMap functionList ;
			// projectID must be present and numeric for both actions. If it is missing or bad, the
			// exception is caught below and reported through the fail flag.
			int n_ProjectID = Integer.parseInt(data.get("projectID").toString());
			// 射面功能使用的权限。
			if (actionName.equals("menuList")) {
				functionList = ac.getUserFuncList(n_UserID, 4, n_ProjectID);
				uniqueID = (String) data.get("UID");
				typeID = 0;
				if(data.get("typeID")!=null){
					s_typeid = (String) data.get("typeID");
					// Only text before the first semicolon is kept when that semicolon is not at
					// position 0. For example "12;34" gives 12. A value such as ";5" is left
					// whole, fails to parse, and ends in the fail flag.
					if(s_typeid.indexOf(";")>0) s_typeid = s_typeid.substring(0, s_typeid.indexOf(";"));
					typeID = Integer.parseInt(s_typeid);
				}
				// The main page flag is set only when channel equals "mainPage", ignoring letter
				// case.
				if(data.get("channel")!=null&&((String) data.get("channel")).equalsIgnoreCase("mainPage")) {s_mainPage = true;}
				flowid = (String) data.get("flowid");
				stepid = (String) data.get("stepid");
				// A missing UID becomes an empty string before it reaches the DAO. flowid and
				// stepid may still be null.
				if (uniqueID==null) {uniqueID = "";}
				DynamicMenuDAO dmdao = new DynamicMenuDAO(dbm);
				functiondoc = dmdao.getMenuDocument(n_UserID, n_ProjectID, functionList, uniqueID,typeID,s_mainPage,flowid,stepid);
				xmlUtils = new XMLUtils("");
				doc = functiondoc;

				// xml格式转换
				String functionStr = xmlUtils.getString(functiondoc);

				// 输出结果放入data对象中
				HashMap returnData = new HashMap();
				returnData.put("functiondoc", doc);
				res.setData(returnData);
				// doc and functiondoc point to the same Document, so the caller gets the menu XML
				// object itself rather than its string form.
				return res;
			} else if(actionName.equals("resmenuList")){
				ServiceManager sm=new ServiceManager();				
				// Each check passes the user id, the request data and a permission expression. A
				// result above 0 means the matching entry is shown.
				int indi = sm.ObjectDisPlayFlag(dbm,String.valueOf(n_UserID), data, "80101 or 40401");
				int resmgt = sm.ObjectDisPlayFlag(dbm,String.valueOf(n_UserID), data, "80101 or 40906 or 40401");
				int resplmgt = sm.ObjectDisPlayFlag(dbm,String.valueOf(n_UserID), data, "80101 or 40906 or 40401");
				// This value is fixed at 2, so entry 4 is added to the result every time.
				int resplmgtmembord = 2;
				int resloadstatmgt = sm.ObjectDisPlayFlag(dbm,String.valueOf(n_UserID), data, "80101 or 40200");

				Vector ret = new Vector();
				if(indi>0){
					ret.add(Integer.valueOf(1));
				}
				if(resmgt>0){
					ret.add(Integer.valueOf(2));
				}
				if(resplmgt>0){
					ret.add(Integer.valueOf(3));
				}
				if(resplmgtmembord>0){
					ret.add(Integer.valueOf(4));
				}
				if(resloadstatmgt>0){
					ret.add(Integer.valueOf(5));
				}
				HashMap returnData = new HashMap();
				returnData.put("functions", ret);				
				res.setData(returnData);
				return res;
			}
		} catch (Exception e) {
			log.error("DynamicMenuService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}

		// An unknown action name, or a caught exception, reaches this point and returns a response
		// with no data set by this method.
		return res;
	}

}

/*
 * Dispatches data dictionary requests by action name to ParaManagerDAO, which shares this
 * service's inherited dbm, and packs the results into the CommandResponse data map. getParaList
 * returns the module tree, the two getDicParaList actions return one dictionary's entries with its
 * ISREAD flag, status choices, title and repeatable ids, and updateParaList writes edits and then
 * reloads ParameterManager. Unknown actions and exceptions raised inside the try come back as a
 * response with the fail flag and a message.
 */
package com.galnevia.process.system.paramanager;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.paramanager.dao.ParaManagerDAO;

import java.util.HashMap;
import java.util.List;

/**
 * 数字字典管理的处理类
 */
public class ParaManagerService extends AbstractService
{
    /**
     * 日志记录器
     */
    private static ILogger log = LoggerManager.getInstance().create(
	    ParaManagerService.class.getName());

    /*
     * (non-Javadoc)
     * 
     * @see com.galnevia.business.service.AbstractService#service(com.galnevia.command.Command)
     */
    public CommandResponse service(Command command) throws CommandException
    {
	CommandRequest request = (CommandRequest) command;
	// 构造返回的对象
	CommandResponse response = new CommandResponse();

	String actionName = request.getActionName();

	HashMap map = request.getData();

	try
	{
	    // The DAO works on the same dbm as the direct queries below.
	    ParaManagerDAO dao = new ParaManagerDAO(dbm);// 新建dao
	    if (actionName.equals("getParaList"))
	    {
		List modulelist = dao.getParaList();// 取一级
		HashMap newmap = new HashMap();
		newmap.put("paraList", modulelist);
		response.setData(newmap);
		response.setRetMsg("");
		return response;
	    } else if (actionName.equals("getDicParaList")
		    || actionName.equals("getDicParaListWBS"))
	    {
		// ID is the CFG_DICTIONARYCONFIG id; non-numeric text makes getDicParaList throw, which
		// the catch turns into a failure response.
		String cfgDicFartherID = (String) map.get("ID");
		List dicParaList = dao.getDicParaList(cfgDicFartherID);// 取二级
		String[] dicParaDesc = dao.getConfigpara(cfgDicFartherID);// 取二级描述
		// Slot 0 is ISREAD and slot 1 PARATYPENAME; if getConfigpara failed, both are null and the
		// comparison below throws into the catch.
		String isRead = dicParaDesc[0];
		List statueList = null;
		if (dicParaDesc[1].equalsIgnoreCase("project_type_dc")
			|| dicParaDesc[1].equalsIgnoreCase("pf_type_dc")
			|| dicParaDesc[1].equalsIgnoreCase("OPTPJ_TYPE_DC"))
		{
		    // Each type picks a CFG_PROJECTSTATUS TYPE: project_type_dc 1, pf_type_dc 0,
		    // OPTPJ_TYPE_DC 4; any other type leaves statueList null in the map.
		    if (dicParaDesc[1].equalsIgnoreCase("project_type_dc")) {
				statueList = dao.getStatueList(1);
			} else if (dicParaDesc[1].equalsIgnoreCase("pf_type_dc")) {
				statueList = dao.getStatueList(0);
			} else {
				statueList = dao.getStatueList(4);
			}
		}
		// 刷选项描述标题
		String dspTitle = dbm
			.executeQueryString("select dsptitle from cfg_dictionaryconfig where id="
				+ Long.parseLong(cfgDicFartherID.trim()));
		if (dspTitle == null || dspTitle.equals("")) {
			dspTitle = "选项描述";
		}

		HashMap newmap = new HashMap();
		newmap.put("isRead", isRead);
		newmap.put("paraValueList", dicParaList);
		newmap.put("statueList", statueList);
		newmap.put("dsptitle", dspTitle);
		
		List repeatableList=dbm.executeQueryVector("select id from cfg_dictionaryconfig  WHERE repeatable=1");
		// Always starts with [0], then one bracketed id per repeatable dictionary; ids 12 and 40
		// give [0][12][40].
		String repeatValuesStr="[0]";
		for(int i = 0;i<repeatableList.size();i++)
		{
			repeatValuesStr=repeatValuesStr+"["+repeatableList.get(i)+"]";
		}
		newmap.put("unCheckValueDuplicate",repeatValuesStr);

		response.setData(newmap);
		response.setRetMsg("查询数字字典成功");
		return response;
	    }
	    else if (actionName.equals("updateParaList"))
	    {
		// isRead holds the ID entry, the dictionary config id passed to the DAO.
		String isRead = (String) map.get("ID");
		if (!dao.updateParaList((List) map.get("paraValueList"), isRead,
			request.getUserInfo()))
		{
		    response.setRetMsg("更新数字字典失败！");
		    response.setFailFlag(true);
		    return response;
		} else
		{
		    // Only config id 168 also renames function components, in a second executeBatch after
		    // the dictionary batch has run; the reload below follows every successful update.
		    if (isRead.equals("168"))
		    {
			List sqlList = dao.updateFunctionComponent(dbm);
			this.dbm.executeBatch(sqlList);
		    }
		    //重新加载ParameterManager的参数
		    ParameterManager.reload();
		}
		response.setData(new HashMap());
		response.setRetMsg("更新数字字典成功");
		return response;
	    } else if (actionName.equals("getDisplayFlag"))
	    {
		// Returns the bare response with no data, message or fail flag.
		return response;
	    }
	    log.error("无效的动作名称[" + actionName + "]");
	    response.setRetMsg("无效的动作名称[" + actionName + "]");
	    response.setFailFlag(true);
	} catch (Exception e)
	{
	    log.error("ParaManagerService [message]" + e.getMessage()
		    + " [String]" + e.toString());
	    response.setRetMsg(e.getMessage());
	    response.setFailFlag(true);
	}
	return response;// 返回对象
    }
}

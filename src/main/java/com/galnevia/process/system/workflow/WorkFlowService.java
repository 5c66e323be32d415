/*
 * Dispatches workflow administration requests by action name to WorkFlowDAO, TasksDAO and
 * VPStatUserUtil, and returns a CommandResponse whose data map holds the results. Every branch
 * works through the inherited dbm connection. Each branch reads its inputs from the request's data
 * map and sets a message. The addStatus, delStatus and delType branches first call a DAO check
 * method and stop with a failed response if it returns a non-empty message. Exceptions raised
 * inside the dispatch are logged and turned into a failed response that carries the exception
 * message, so callers read success or failure from the fail flag rather than from a thrown error.
 */
package com.galnevia.process.system.workflow;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;
import com.galnevia.process.system.workflow.bean.WorkFlowXML;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.DomainVO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.workflow.VPStatUserUtil;
import com.galnevia.workflow.vo.StatUserDefVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;

/**
 * Stateless apart from the shared static logger and the inherited dbm. A new DAO is created per
 * call, so no state carries over from one request to the next.
 */
public class WorkFlowService extends AbstractService
{

  private static ILogger log = LoggerManager.getInstance().create(WorkFlowService.class.getName());

  /**
   * Picks one branch with an if/else chain of exact, case-sensitive string matches on the action
   * name. An unknown name falls through to the final else and produces a failure response.
   */
  @Override
  public CommandResponse service(Command command) throws CommandException
  {
    // The cast and the reads below run before the try block. A command that is not a
    // CommandRequest therefore throws ClassCastException to the caller instead of producing a
    // failed response.
    CommandRequest commandRequest = (CommandRequest) command;
    CommandResponse commandResponse = new CommandResponse();
    String actionName = commandRequest.getActionName();
    HashMap paras = commandRequest.getData();

    try
    {
      if (actionName.equals("getWorkFlowTree"))
      {
        // Builds the tree from the tasks view and returns it as an XML string under the key
        // "xmlStr".
        String xml = new WorkFlowXML().getXMLData(new TasksDAO().getTasksView(dbm));
        HashMap retMap = new HashMap();
        retMap.put("xmlStr", xml);
        commandResponse.setRetMsg("成功查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("checkAccess"))
      {
      }
      else if (actionName.equals("getWorkFlowTreeJson"))
      {
        // Reads the same tasks view as getWorkFlowTree, but returns it as a JSON array under
        // "jArr".
        JSONArray jsonArr = new WorkFlowXML().getJsonData(new TasksDAO().getTasksView(dbm));
        HashMap retMap = new HashMap();
        retMap.put("jArr", jsonArr);
        commandResponse.setRetMsg("成功查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("addStatus"))
      {
        StatusVO vo = (StatusVO) paras.get("vo");
        StatUserDefVO statUserDefVO = (StatUserDefVO) paras.get("statVo");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // An empty string from the check means the status may be added. Any other text is returned
        // to the caller as the failure message, and nothing is saved.
        String msg = wfdao.checkAddStat(dbm, vo);
        if (msg.length() > 0)
        {
          commandResponse.setRetMsg(msg);
          commandResponse.setFailFlag(true);
          return commandResponse;
        }
        // The current user's id is parsed from a string. A non-numeric id raises
        // NumberFormatException, which the generic catch turns into a failed response.
        wfdao.addStatusinfo(dbm, vo, statUserDefVO, Integer.parseInt(commandRequest.getUserInfo().getUserID()));
        HashMap retMap = new HashMap();
        commandResponse.setRetMsg("成功保存");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("addType"))
      {
        TypeVO vo = (TypeVO) paras.get("vo");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        wfdao.addTypeinfo(dbm, vo);
        HashMap retMap = new HashMap();
        commandResponse.setRetMsg("成功保存");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("delStatus"))
      {
        // objectid is read through toString(), so any value type whose text is numeric works. A
        // missing key throws NullPointerException, which is caught below.
        String parentid = paras.get("objectid").toString();
        ArrayList ids = (ArrayList) paras.get("ids");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        String msg = wfdao.checkDelStat(dbm, Integer.parseInt(parentid), ids);
        if (msg.length() > 0)
        {
          commandResponse.setRetMsg(msg);
          commandResponse.setFailFlag(true);
          return commandResponse;
        }
        // Auto-commit is switched off so that the component update and the status deletion run on
        // one transaction.
        dbm.setAutoCommit(false);
        try
        {
        	// The components are updated before the statuses are deleted. Both calls receive the
        	// same ids and parentid.
        	wfdao.updateOrgFunctionComponent(dbm, ids, parentid);
          wfdao.delStatus(dbm, ids, parentid, Integer.parseInt(commandRequest.getUserInfo().getUserID()));
        }
        catch (Exception e)
        {
          // Rolls back, then rethrows so that the outer catch logs the error and marks the
          // response as failed.
          dbm.rollback();
          throw e;
        }
        finally
        {
          dbm.commit();
        }
        HashMap retMap = new HashMap();
        // The count comes from the requested ids, not from rows reported by the DAO. Three ids
        // give a message containing 3.
        commandResponse.setRetMsg("成功删除" + ids.size() + "条记录");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("delType"))
      {
        String parentid = paras.get("objectid").toString();
        ArrayList ids = (ArrayList) paras.get("ids");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        String msg = wfdao.checkDelType(dbm, Integer.parseInt(parentid), ids);
        if (msg.length() > 0)
        {
          commandResponse.setRetMsg(msg);
          commandResponse.setFailFlag(true);
          return commandResponse;
        }
        // Unlike delStatus, this passes parentid as an int and does not switch off auto-commit.
        wfdao.delType(dbm, ids, Integer.parseInt(parentid));
        HashMap retMap = new HashMap();
        commandResponse.setRetMsg("成功删除" + ids.size() + "条记录");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getStatus"))
      {
        String id = (String) paras.get("id");
        String objectid = (String) paras.get("objectid");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        StatusVO vo = wfdao.getStatusinfo(dbm, id, objectid);

        // The helper is bound to the current user. getStatUser parses objectid and id, so both
        // must be numeric strings.
        VPStatUserUtil statUtil = new VPStatUserUtil(dbm, Integer.parseInt(commandRequest.getUserInfo().getUserID()));
        StatUserDefVO statUserDefVO = statUtil.getStatUser(Integer.parseInt(objectid), Integer.parseInt(id));
        String userName = "";
        // Init user type 1 looks up a user name, and type 3 looks up a group name. Any other type
        // leaves the name empty. The id goes through String.valueOf, trim and parseInt, so only an
        // integer is placed in the query text.
        if (statUserDefVO.getInitusertype() == 1)
          userName = dbm.executeQueryString("select username from org_userInfo where userid = " + Integer.parseInt(String.valueOf(statUserDefVO.getInituserid()).trim()));
        if (statUserDefVO.getInitusertype() == 3)
          userName = dbm.executeQueryString("select groupname from obj_wfgroup where groupid = " + Integer.parseInt(String.valueOf(statUserDefVO.getInituserid()).trim()));
        // A null query result becomes an empty string, so the response always carries a String
        // under "userName".
        if (userName == null)
          userName = "";

        HashMap retMap = new HashMap();
        retMap.put("vo", vo);
        retMap.put("statVo", statUserDefVO);
        retMap.put("userName", userName);
        commandResponse.setRetMsg("查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getType"))
      {
        String id = (String) paras.get("id");
        String objectid = (String) paras.get("objectid");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        TypeVO vo = wfdao.getTypeinfo(dbm, id, objectid);
        // When id is "0" and objectid is above 499, the class name and description are replaced
        // with the task-type name and remark. For example, objectid "500" takes this path and
        // "499" does not.
        if (id.equals("0") && Integer.parseInt(objectid) > 499)
        {
          TSTypeVO tsTypeVO = new TasksDAO().getTSTypeVO(dbm, objectid);
          vo.setClassname(tsTypeVO.getTsname());
          vo.setDescription(tsTypeVO.getRemark());
        }
        // The start-status list for the same objectid is returned under "list" next to the type
        // record.
        ArrayList list = wfdao.getStartStatuslist(dbm, objectid);
        HashMap retMap = new HashMap();
        retMap.put("vo", vo);
        retMap.put("list", list);
        commandResponse.setRetMsg("查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getStatuslist"))
      {
        String id = (String) paras.get("id");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // The statuses for the given id are returned under "list".
        ArrayList alList = wfdao.getStatuslist(dbm, id);
        HashMap retMap = new HashMap();
        retMap.put("list", alList);
        commandResponse.setRetMsg("查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getTypelist"))
      {
        String id = (String) paras.get("id");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // The types for the given id are returned under "list".
        ArrayList alList = wfdao.getTypelist(dbm, id);
        HashMap retMap = new HashMap();
        retMap.put("list", alList);
        commandResponse.setRetMsg("查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getVarilist"))
      {
        String id = (String) paras.get("id");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // The variables for the given id are returned under "list".
        ArrayList alList = wfdao.getVarilist(dbm, id);
        HashMap retMap = new HashMap();
        retMap.put("list", alList);
        commandResponse.setRetMsg("查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getVari"))
      {
        String id = (String) paras.get("id");
        String objectid = (String) paras.get("objectid");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // The variable record is returned together with the status list under "list" and the type
        // list under "list0", all for the same objectid.
        VariVO vo = wfdao.getVariinfo(dbm, id, objectid);
        ArrayList list = wfdao.getStatuslist(dbm, objectid);
        ArrayList list0 = wfdao.getTypelist(dbm, objectid);
        HashMap retMap = new HashMap();
        retMap.put("vo", vo);
        retMap.put("list", list);
        retMap.put("list0", list0);
        commandResponse.setRetMsg("查询成功");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("addVari"))
      {
        VariVO vo = (VariVO) paras.get("vo");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        wfdao.addVariinfo(dbm, vo);
        HashMap retMap = new HashMap();
        commandResponse.setRetMsg("成功保存");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("delVari"))
      {
        ArrayList ids = (ArrayList) paras.get("ids");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // Unlike delStatus, objectid is cast to String here, so a non-String value throws
        // ClassCastException. No check method runs before this deletion.
        String parentid = (String) paras.get("objectid");
        wfdao.delVari(dbm, ids, parentid);

        HashMap retMap = new HashMap();
        commandResponse.setRetMsg("成功删除" + ids.size() + "条记录");
        commandResponse.setData(retMap);
      }
      else if (actionName.equals("getDomain"))
      {
        // objectid must be numeric text, because the tree, access map and lists below all take
        // this int.
        int parentId = Integer.parseInt(paras.get("objectid").toString());
        String className = (String) paras.get("domainName");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // If an accessid is present, both the domain tree and the access-level map must be
        // non-null to succeed. Otherwise the branch fails with an initialisation message.
        if (paras.get("accessid") != null)
        {
          DomainVO domainVO = wfdao.getDomainInfoTree(dbm, parentId, className);
          int AccessId = Integer.parseInt(paras.get("accessid").toString());
          HashMap rightMap = wfdao.getDomainAccessLevel(dbm, AccessId, parentId);
          if (domainVO != null && rightMap != null)
          {
            HashMap retMap = new HashMap();
            ArrayList domainList = new ArrayList();
            // The single domain tree is wrapped in a one-element list under "domainInfoTree".
            domainList.add(domainVO);
            retMap.put("domainInfoTree", domainList);
            retMap.put("domainAccess", rightMap);
            // The "typelist" key holds the getVarilist result, and "statlist" holds the status
            // list.
            ArrayList varilist = wfdao.getVarilist(dbm, String.valueOf(parentId));
            ArrayList statlist = wfdao.getStatuslist(dbm, String.valueOf(parentId));
            retMap.put("typelist", varilist);
            retMap.put("statlist", statlist);
            commandResponse.setData(retMap);
            return commandResponse;
          }
          commandResponse.setRetMsg("访问控制初始化失败");
          commandResponse.setFailFlag(true);
          return commandResponse;
        }
        // Without an accessid, only the domain tree is required. An empty map is placed under
        // "domainAccess" so that the response carries the same keys as the access branch.
        DomainVO domainVO = wfdao.getDomainInfoTree(dbm, parentId, className);
        if (domainVO != null)
        {
          HashMap retMap = new HashMap();
          ArrayList domainList = new ArrayList();
          domainList.add(domainVO);
          retMap.put("domainInfoTree", domainList);
          retMap.put("domainAccess", new HashMap());
          ArrayList varilist = wfdao.getVarilist(dbm, String.valueOf(parentId));
          ArrayList statlist = wfdao.getStatuslist(dbm, String.valueOf(parentId));
          retMap.put("typelist", varilist);
          retMap.put("statlist", statlist);
          commandResponse.setData(retMap);
        }
        else
        {
          commandResponse.setRetMsg("访问控制初始化失败");
          commandResponse.setFailFlag(true);
        }
      }
      else if (actionName.equals("addDomain"))
      {
        ArrayList domainAccessList = (ArrayList) paras.get("domainAccessList");
        String domainid = (String) paras.get("accessid");
        String objectid = (String) paras.get("objectid");
        WorkFlowDAO wfdao = new WorkFlowDAO();
        // The access list, objectid and accessid are passed through as received. accessid and
        // objectid are cast to String.
        wfdao.addDomainInfo(dbm, domainAccessList, objectid, domainid);
        HashMap retMap = new HashMap();
        commandResponse.setRetMsg("成功保存");
        commandResponse.setData(retMap);
      }
      else
      {
        // The unknown name is both logged and echoed in the failure message.
        log.error("无效的动作名称[" + actionName + "]");
        commandResponse.setRetMsg("无效的动作名称[" + actionName + "]");
        commandResponse.setFailFlag(true);
      }

    }
    catch (SQLException e)
    {
      // This catch must precede the Exception catch because SQLException is a subclass of
      // Exception. Both handlers log the message and fail the response the same way.
      log.error("WorkFlowService [message]" + e.getMessage() + " [String]" + e.toString());
      commandResponse.setRetMsg(e.getMessage());
      commandResponse.setFailFlag(true);
    }
    catch (Exception e)
    {
      log.error("WorkFlowService [message]" + e.getMessage() + " [String]" + e.toString());
      commandResponse.setRetMsg(e.getMessage());
      commandResponse.setFailFlag(true);
    }

    // Branches that do not return early reach this point, including those that failed via a caught
    // exception.
    return commandResponse;
  }

}

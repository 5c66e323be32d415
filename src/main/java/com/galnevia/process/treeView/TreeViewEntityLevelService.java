/*
 * Routes tree-view level requests to handlers by action name, where each handler reads fields from
 * the request's data map, makes one DAO call and returns the result under a fixed key. Every
 * handler wraps any exception in a CommandException, and the dispatcher turns that into a failed
 * response carrying the message, so callers get a response rather than an exception for handler
 * errors. Reads go through TreeViewEntityLevelDAO; the lower-level entity list and node details
 * also use TreeViewConfigDAO. Both DAOs are built on the inherited dbm.
 */
package com.galnevia.process.treeView;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.dao.TreeViewConfigDAO;
import com.galnevia.process.treeView.dao.TreeViewEntityLevelDAO;
import com.galnevia.process.treeView.vo.LowerLevelEntityVO;
import com.galnevia.process.treeView.vo.TreeViewEntityLevel;
import com.galnevia.process.treeView.vo.TreeViewEntityLevelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.MapUtils;

/**
 * 树视图级联实现类.
 *
 */
public class TreeViewEntityLevelService extends AbstractService {

  /**
   * Shared logger named after this class; only the dispatcher's catch block writes to it.
   */
  private static ILogger log = LoggerManager.getInstance().create(TreeViewEntityLevelService.class.getName());

  @Override
  public CommandResponse service(Command command)
      throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    CommandResponse cmdRes = new CommandResponse();

    String actionName = cmdReq.getActionName();
    // A new DAO is built for each command on the inherited dbm and passed to whichever handler
    // runs, so no DAO state carries over between commands.
    TreeViewEntityLevelDAO treeViewEntityLevelDAO = new TreeViewEntityLevelDAO(this.dbm);

    try {
      // Action names are matched exactly and case-sensitively, and each matching branch returns at
      // once; a name that matches none falls through to the throw below.
      if ("getTreeViewEntityLevelList".equals(actionName)) {
        return getTreeViewEntityLevelList(command, treeViewEntityLevelDAO);
      } else if ("getLevelInfo".equals(actionName)) {
        return getLevelInfo(command, treeViewEntityLevelDAO);
      } else if ("getParentid".equals(actionName)) {
        return getParentid(command, treeViewEntityLevelDAO);
      } else if ("getXjEntityList".equals(actionName)) {
        return getXjEntityList(command, treeViewEntityLevelDAO);
      } else if ("saveTreeViewXj".equals(actionName)) {
        return saveTreeViewXj(command, treeViewEntityLevelDAO);
      } else if ("updateTreeViewLevel".equals(actionName)) {
        return updateTreeViewLevel(command, treeViewEntityLevelDAO);
      } else if ("deleteTreeViewLevel".equals(actionName)) {
        return deleteTreeViewLevel(command, treeViewEntityLevelDAO);
      } else if ("selectTreeViewLevelShu".equals(actionName)) {
        return selectTreeViewLevelShu(command, treeViewEntityLevelDAO);
      } else if ("updateTreeViewLevelShu".equals(actionName)) {
        return updateTreeViewLevelShu(command, treeViewEntityLevelDAO);
      } else if ("moveTreeViewEntityLevel".equals(actionName)) {
        return moveTreeViewEntityLevel(command, treeViewEntityLevelDAO);
      } else if ("getXjEntityEnable".equals(actionName)) {
        return getXjEntityEnable(command, treeViewEntityLevelDAO);
      } else {
        // This throw sits inside the try, so an unknown action is handled like a failing handler:
        // it is logged and comes back as a failed response whose message is the action name plus a
        // not-found note.
        throw new CommandException(actionName + "命令不存在");
      }
    } catch (CommandException e) {
      // Handlers turn every exception into a CommandException, so this is where handler errors
      // (missing keys, bad numbers, DAO failures) end up; the fail flag and message tell the
      // caller what went wrong.
      log.error("[message]:" + e.getMessage());
      cmdRes.setFailFlag(true);
      cmdRes.setRetMsg(e.getMessage());
      return cmdRes;
    }
  }

  /**
   * 获取树视图的字段列表.
   **/
  private CommandResponse getTreeViewEntityLevelList(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {

      // The request map is raw, so each field is cast to String; a value of another type causes a
      // ClassCastException, which the catch below turns into a CommandException.
      HashMap data = cmdReq.getData();
      String treeID = (String) data.get("treeViewID");
      //获取树形视图的级联结构
      TreeViewEntityLevelVO returnVal = treeViewEntityLevelDAO.getTreeViewEntityLevelList(treeID);

      HashMap retMap = new HashMap();
      // The whole level structure returned by the DAO goes back as one object under the key
      // "root".
      retMap.put("root", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      // Appending an empty string turns a null exception message into the text "null", so the
      // failure response always carries a non-null message.
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }

  /**
   * 查询树视图显示层级数.
   **/
  private CommandResponse selectTreeViewLevelShu(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {

      HashMap data = cmdReq.getData();
      String treeID = (String) data.get("treeViewID");
      // The display level count comes back as a String under the key "showlevel", lower-case l,
      // while the update handler reads its input from "showLevel".
      String showlevel = treeViewEntityLevelDAO.getShowlevel(treeID);

      HashMap retMap = new HashMap();
      retMap.put("showlevel", showlevel);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }

  /**
   * 更新树视图显示层级数.
   **/
  private CommandResponse updateTreeViewLevelShu(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {

      HashMap data = cmdReq.getData();
      String treeID = (String) data.get("treeViewID");
      // The new level count is passed to the DAO as the raw string, without parsing, with the tree
      // id as the second argument.
      String showLevel = (String) data.get("showLevel");
      String returnVal = treeViewEntityLevelDAO.updateTreeViewLevelShu(showLevel, treeID);

      HashMap retMap = new HashMap();
      retMap.put("returnVal", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }


  /**
   * 获取下级实体的列表.
   **/
  private CommandResponse getXjEntityList(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      // Calling toString on the map values throws a NullPointerException when "entityId" or "id"
      // is missing; that is wrapped like any other handler error.
      String sjEntityID = data.get("entityId").toString();
      String sjID = data.get("id").toString();
      //获取出父id的实体id,过滤这个实体
      List<TreeViewEntityLevelVO> pidList = treeViewEntityLevelDAO.getpidList(sjID, new ArrayList<String>());
      List<TreeViewEntityLevelVO> tjList = treeViewEntityLevelDAO.getTjList(sjID);

      // The entity ids of both lists are joined with commas: for parent entities 3 and 5 and
      // sibling entity 7 the string builds as "3,5,7," and the trailing comma is then cut, giving
      // "3,5,7".
      String entityId = "";
      for (int i = 0; i < pidList.size(); i++) {
        entityId += pidList.get(i).getEntityID() + ",";
      }
      for (int i = 0; i < tjList.size(); i++) {
        entityId += tjList.get(i).getEntityID() + ",";
      }
      if (entityId.length() > 0) {
        entityId = entityId.substring(0, entityId.length() - 1);
      } else {
        // When both lists are empty, "-1" is passed instead of an empty string, so the id list
        // handed to the config DAO always holds at least one value.
        entityId = "-1";
      }


      // The upper entity id must parse as an int; a non-numeric value throws
      // NumberFormatException, which the catch wraps.
      LinkedList list = new TreeViewConfigDAO(this.dbm).getLowerLevelEntityList(Integer.parseInt(sjEntityID), entityId);


      HashMap retMap = new HashMap();
      retMap.put("list", list);
      cmdRes.setData(retMap);

    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }

  /**
   * 获取实体名称.
   **/
  private CommandResponse getParentid(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      String id = (String) data.get("id");
      // The "id" field is used to look up an entity name, which is returned under the key
      // "entity".
      String returnVal = treeViewEntityLevelDAO.getEntityName(id);

      HashMap retMap = new HashMap();
      retMap.put("entity", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }


  /**
   * 创建级联以及维护.
   **/
  private CommandResponse saveTreeViewXj(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      String treeViewID = (String) data.get("treeViewID");
      String sjEntityID = (String) data.get("sjEntityID");
      String mainEntityID = (String) data.get("mainEntityID");
      String oneselfLevel = (String) data.get("oneselfLevel");
      String relationID = (String) data.get("relationID");
      String fluctuaterelationid = (String) data.get("fluctuaterelationid");

      // The sequence key is fetched from the parent id and tree id before the level object is
      // built, so the new level gets its ordering value at the moment it is created.
      String sequenceKey = treeViewEntityLevelDAO.getSequenceKey(sjEntityID, treeViewID);

      TreeViewEntityLevel levelVO = new TreeViewEntityLevel();
      // Each numeric field is parsed here; a missing or non-numeric value throws
      // NumberFormatException before anything is saved, and the catch turns it into a failed
      // response.
      levelVO.setTreeID(Long.parseLong(treeViewID));
      levelVO.setEntityID(Integer.parseInt(mainEntityID));
      // The upper entity id from the request is stored as the level's parent id, as a long.
      levelVO.setParentID(Long.parseLong(sjEntityID));
      levelVO.setOneselfLevel(Integer.parseInt(oneselfLevel));
      levelVO.setRelationID(Integer.parseInt(relationID));
      levelVO.setFluctuateRelationID(Integer.parseInt(fluctuaterelationid));
      levelVO.setSequenceKey(sequenceKey);

      String returnVal = treeViewEntityLevelDAO.saveTreeViewXj(levelVO);
      HashMap retMap = new HashMap();
      retMap.put("returnVal", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }

  /**
   * 获取节点详细信息.
   **/
  private CommandResponse getLevelInfo(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      String id = (String) data.get("id");
      String treeViewID = (String) data.get("treeViewID");

      //查询出信息
      LowerLevelEntityVO lvo = new TreeViewConfigDAO(this.dbm).getLevelInfo(id);

      HashMap retMap = new HashMap();
      retMap.put("lvo", lvo);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }


  /**
   * 修改树视图节点.
   **/
  private CommandResponse updateTreeViewLevel(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      String id = (String) data.get("id");
      String oneselfLevel = (String) data.get("oneselfLevel");
      String relationID = (String) data.get("relationID");
      String fluctuaterelationid = (String) data.get("fluctuaterelationid");


      // The DAO takes its arguments in a different order from the one they are read in:
      // fluctuating relation id, relation id, own level, then id. Keep this order if the signature
      // changes.
      String returnVal = treeViewEntityLevelDAO.updateTreeViewEntity(fluctuaterelationid, relationID, oneselfLevel, id);

      HashMap retMap = new HashMap();
      retMap.put("returnVal", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }


  /**
   * 删除级联.
   **/
  private CommandResponse deleteTreeViewLevel(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      // The value is read from the "id" field and passed straight to the DAO delete call; its
      // result string is returned under "returnVal".
      String treeViewID = (String) data.get("id");

      String returnVal = treeViewEntityLevelDAO.deleteTreeViewEntity(treeViewID);

      HashMap retMap = new HashMap();
      retMap.put("returnVal", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }

  /**
   * 移动当前级联的相对顺序.
   **/
  private CommandResponse moveTreeViewEntityLevel(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap reqData = cmdReq.getData();

      // MapUtils.getLong accepts a Number or a numeric String and gives null when the key is
      // absent, so the DAO can receive null ids instead of the handler failing here.
      Long id = MapUtils.getLong(reqData, "id");
      Long parentId = MapUtils.getLong(reqData, "parentId");
      Long targetId = MapUtils.getLong(reqData, "targetId");
      Long targetParentId = MapUtils.getLong(reqData, "targetParentId");
      // The drop position is passed through unchanged as a string, together with the moved node,
      // its parent, the target node and the target's parent.
      String point = MapUtils.getString(reqData, "point");

      String returnVal = treeViewEntityLevelDAO.updateTreeViewLevelSort(id, parentId, targetId, targetParentId, point);

      HashMap retMap = new HashMap();
      retMap.put("returnVal", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }

  /**
   * 查询实体是否支持树视图.
   **/
  private CommandResponse getXjEntityEnable(Command command, TreeViewEntityLevelDAO treeViewEntityLevelDAO) throws CommandException {
    CommandRequest cmdReq = (CommandRequest) command;
    HashMap<String, String> retData = new HashMap<>();
    CommandResponse cmdRes = new CommandResponse();
    cmdRes.setData(retData);
    try {
      HashMap data = cmdReq.getData();
      // The entity id is read from "entityID", spelled differently from the "entityId" key used
      // when listing lower-level entities, and the DAO's answer is returned as a string under
      // "returnVal".
      String entityID = (String) data.get("entityID");

      String returnVal = treeViewEntityLevelDAO.getXjEntityEnable(entityID);

      HashMap retMap = new HashMap();
      retMap.put("returnVal", returnVal);
      cmdRes.setData(retMap);
    } catch (Exception e) {
      e.printStackTrace();
      throw new CommandException(e.getMessage() + "");
    }
    return cmdRes;
  }
}

/*
 * Dispatches home-page module configuration commands by action name, checks the caller's level
 * before each one, and hands the work to MainPageModuleDao using the inherited dbm. Each handler
 * reads the request's data map and calls the DAO. It then returns the resulting list under the key
 * "userModuleList". Exceptions inside a handler are logged and reported through the fail flag and
 * message rather than thrown. Read actions need level 1 and save actions need level 2, while an
 * unknown action name throws CommandException.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.MainPageModuleDao;

import java.util.HashMap;
import java.util.List;

/**
 * 我的业务查询
 *
 */
public class MyMainPageService extends AbstractService {

    /**
     * 日志对像
     */
    private static ILogger log = LoggerManager.getInstance().create(
            MyMainPageService.class.getName());


	/**
	 * Routes by action name and runs the access check before the handler, so a rejected caller
	 * gets a CommandException and the DAO is never reached. For example, "setUserMainPageSettings"
	 * with a display level of 1 fails the level-2 check and throws.
	 */
	public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        Object returnObject = null;
		String actionName = request.getActionName();
        if ("loadMainPage".equals(actionName)) {//得到首页的配置信息
            accessCheck(1);
            return loadMainPage(command);
		}if ("getUserMainPageSettings".equals(actionName)) {//查询用户首页配置信息
			accessCheck(1);
			return getUserMainPageSettings(command);
		}else if ("setUserMainPageSettings".equals(actionName)) {//保存用户首页配置信息
            accessCheck(2);
            return setUserMainPageSettings(command);
        } else if ("getDefaultMainPageSettings".equals(actionName)) {//查询默认首页的配置信息
            accessCheck(1);
            return getDefaultMainPageSettings(command);
        }else if ("setDefaultMainPageSettings".equals(actionName)) {//保存默认首页的配置信息
            accessCheck(2);
            return setDefaultMainPageSettings(command);
        } else {
			// A null or unrecognised action name fails every equals test and ends here, with the
			// name put into both the log and the exception text.
			log.debug(actionName + "命令不存在");
			throw new CommandException(actionName + "命令不存在");
		}
	}

    /**
     * 得到首页显示的数据
     * @param command
     * @return
     * @throws CommandException
     */
    private CommandResponse loadMainPage(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        try {
            HashMap mp = request.getData();
            // The value under "userID" is cast directly, so the caller must supply an Integer. Any
            // other type raises ClassCastException, which the catch below turns into a failed
            // response.
            Integer userID = (Integer)mp.get("userID");
            //查询用户当前的配置信息
            MainPageModuleDao dao = new MainPageModuleDao();
            // Uses the two-argument DAO lookup, while getUserMainPageSettings passes an extra
            // "defSerial" argument; both results are returned under the same key.
            List moduleList = dao.getModuleListByUserID(dbm,userID);
            HashMap map = new HashMap();
            map.put("userModuleList",moduleList);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyMainPageService.loadMainPage()! Error message is:" + e.getMessage());
            // Failures come back in the response instead of being thrown, so callers must check
            // the fail flag; the message ends with the exception's own text.
            response.setFailFlag(true);
            response.setRetMsg("获得主页分区时发生错误！" + e.getMessage());
        }
        return response;
    }

    /**
     * 查询用户首页配置信息
     * @param command
     * @return
     * @throws CommandException
     */
    private CommandResponse getUserMainPageSettings(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        try {
            HashMap mp = request.getData();
            Integer userID = (Integer)mp.get("userID");
            //查询用户当前的配置信息
            MainPageModuleDao dao = new MainPageModuleDao();
            // Same lookup as loadMainPage plus the "defSerial" argument.
            List moduleList = dao.getModuleListByUserID(dbm,userID,"defSerial");
            HashMap map = new HashMap();
            map.put("userModuleList",moduleList);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyMainPageService.getUserMainPageSettings()! Error message is:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg("获得主页分区配置时发生错误" + e.getMessage());
        }
        return response;
    }

    /**
     * 查询默认首页的配置信息
     * @param command
     * @return
     * @throws CommandException
     */
    private CommandResponse getDefaultMainPageSettings(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        try {
            HashMap mp = request.getData();
            //查询默认的配置信息
            MainPageModuleDao dao = new MainPageModuleDao();
            // Default settings are not tied to a user, so only the database manager is passed to
            // the DAO.
            List moduleList = dao.getModuleList(dbm);
            HashMap map = new HashMap();
            // Stored under "userModuleList" like the per-user queries, so the caller reads every
            // result from one key.
            map.put("userModuleList",moduleList);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyMainPageService.getDefaultMainPageSettings()! Error message is:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg("获得主页分区配置时发生错误！" + e.getMessage());
        }
        return response;
    }

    /**
     * 保存或更新用户首页配置
     * @param command
     * @return
     * @throws CommandException
     */
    private CommandResponse setUserMainPageSettings(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        try {
            HashMap mp = request.getData();
            Integer userID = (Integer) mp.get("userID");
            // The list is expected under "MainPageModuleVOList". The variable is then replaced by
            // the DAO's return value, so the response carries the list the DAO gives back after
            // saving.
            List moduleList = (List) mp.get("MainPageModuleVOList");
            //保存用户当前的配置信息
            MainPageModuleDao dao = new MainPageModuleDao();
            moduleList = dao.saveUserModuleSettings(dbm,userID,moduleList);
            HashMap map = new HashMap();
            map.put("userModuleList", moduleList);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyMainPageService.setUserMainPageSettings()! Error message is:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg("保存时发生错误！" + e.getMessage());
        }
        return response;
    }

    /**
     * 保存或更新默认首页配置
     * @param command
     * @return
     * @throws CommandException
     */
    private CommandResponse setDefaultMainPageSettings(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        try {
            HashMap mp = request.getData();
            Integer userID = (Integer) mp.get("userID");
            List moduleList = (List) mp.get("MainPageModuleVOList");
            //保存模块配置信息
            MainPageModuleDao dao = new MainPageModuleDao();
            // Only the module list goes to the DAO; the default configuration is saved without the
            // user ID.
            moduleList = dao.saveModuleSettings(dbm, moduleList);
            HashMap map = new HashMap();
            map.put("userModuleList", moduleList);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occur on MyMainPageService.setDefaultMainPageSettings()! Error message is:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg("保存时发生错误！" + e.getMessage());
        }
        return response;
    }

    /**
     * 确认用户的权限.
     *
     * @param requireLevel
     * @return
     * @throws CommandException
     */
    private int accessCheck(int requireLevel) throws CommandException {
        // 得到用户权限
        int level = getDisplayFlag();
        // A level equal to the requirement passes. For example, level 2 allows both reads (1) and
        // saves (2), while level 1 allows only reads.
        if (level < requireLevel) {
            // 如果用户权限不够,弹出异常.
            throw new CommandException("没有足够的权限！");
        }
        // The level is returned, but service ignores it and relies only on the exception.
        return level;
    }

}

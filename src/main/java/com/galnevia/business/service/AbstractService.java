/*
 * Base for business services: init opens a connection on the shared DBManager field, service is a
 * stub answering null for subclasses to override, and destroy closes that connection, so callers
 * are expected to call init before use and destroy afterwards. Alongside, each instance holds
 * settings a dispatcher reads: an access map, an activation string and an integer display level
 * that starts at 0.
 */
package com.galnevia.business.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块功能描述:　定义业务Bean的基类
 * 
 */

public abstract class AbstractService implements IService {
    private String isActived = new String("true");
    private HashMap accessCheck = new HashMap();
	
    //页面显示的控制
    private int displayFlag = 0;
	
    //流程查看的标志
    public boolean flowflag = false;

    //保存数据库连接
    public DBManager dbm = new DBManager();

    //日志管理对象
    private ILogger log = LoggerManager.getInstance().create(ServiceManager.class.getName());

    /**
     * 　初始化
     * @return void
     */
    public void init() throws CommandException {
        try {
            dbm.newConnection();
        } catch (Exception e) {
            log.debug("无法实现数据库连接的初始化");
            // Any exception from opening the connection is logged at debug level and replaced by a
            // CommandException carrying only a fixed message.
            throw new CommandException("无法实现数据库连接的初始化");
        }
    }

  
    /**
     * @function 函数功能描述:业务模块的主处理函数
     * @return CommandResponse
     */
    public CommandResponse service(Command po) throws CommandException {
        return null;
    }

    /**
     * 　释放资源
     * @return void
     */
    public void destroy() throws CommandException {
        try {
            dbm.closeConnection();
        } catch (Exception e) {
            log.debug("无法实现对数据库连接的释放");
            throw new CommandException("无法实现对数据库连接的释放");
        }
    }

    /**
     * 获得用户权限集合
     */
    public Map getAccessCheck() {
        return accessCheck;
    }
	
    /**
     * 设置用户权限集合
     */
    public void setAccessCheck(Map map) {
        // Merges into the existing map rather than replacing it, so keys already present stay
        // unless the argument overwrites them.
        accessCheck.putAll(map);
    }

    public String getIsActived() {
        return isActived;
    }

    public void setIsActived(String isActived) {
        this.isActived = isActived;
    }

    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }
		
    public int getDisplayFlag()
    {
        return displayFlag;
    }
}

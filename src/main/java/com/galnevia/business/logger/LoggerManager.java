package com.galnevia.business.logger;

/**
 * 
 * 类LoggerManager.java的实现描述：日志信息管理器，负责日志信息的创建
 */
public class LoggerManager {
    /**
     *  最近一次创建的实例
     */
    private static LoggerManager loggerManager = null;
    
    /**
     * 构造器
     */
    private LoggerManager() {
    }
    
    /**
     * 根据指定名称返回一个日志信息记录器
     * @param name 日志信息记录器名字
     * @return ILogger 返回日志记录器
     */
    public ILogger create(String name) {
        // Each call returns a new wrapper; the log4j category beneath it is shared by name.
        return new Logger(name);
    }
    
    /**
     * 创建并返回一个新的日志管理器实例
     * @return LoggerManager 返回日志管理器实例
     */
    public static LoggerManager getInstance() {
        // Each call creates a new manager and replaces the stored one, so no instance is shared.
        loggerManager = new LoggerManager();
        return loggerManager;
    }
}

/*
 * Logging operations at five levels, each with and without a Throwable, plus a switch for whether
 * messages also reach parent loggers' appenders.
 */
package com.galnevia.business.logger;

/**
 * 
 * 类ILogger.java的实现描述：日志接口，提供一些日志的基本操作
 */
public interface ILogger {
    public void info(Object msg);

    public void debug(Object msg);

    public void error(Object msg);

    public void fatal(Object msg);

    public void warn(Object msg);

    public void info(Object msg, Throwable t);

    public void debug(Object msg, Throwable t);

    public void error(Object msg, Throwable t);

    public void fatal(Object msg, Throwable t);

    public void warn(Object msg, Throwable t);

    public void setAdditivity(boolean additivity);
}

/*
 * Implements ILogger by forwarding each call to a log4j Category looked up by name. Debug and info
 * first check whether that level is enabled, while warn, error and fatal forward directly.
 */
package com.galnevia.business.logger;

import org.apache.log4j.Category;

/**
 * 
 * 类Logger.java的实现描述：基于log4j Category的日志实现
 */
public class Logger implements ILogger {
    private Category cat = null;
    
    static {
        init();
    }
    
    public Logger(String name) {
        // Reuses an existing Category with that name; getInstance creates and registers one only
        // when exists returns null.
        cat = Category.exists(name);
        if (cat == null) {
            cat = Category.getInstance(name);
        }
    }
    
    public static void init() {
    }
    
    public void debug(Object msg) {
        // The enabled check skips the call when debug is off, but the caller has already built the
        // message object.
        if (cat.isDebugEnabled()) {
            cat.debug(msg);
        }
    }
    
    public void debug(Object msg, Throwable t) {
        if (cat.isDebugEnabled()) {
            cat.debug(msg, t);
        }
    }
    
    public void warn(Object msg) {
        cat.warn(msg);
    }
    
    public void warn(Object msg, Throwable t) {
        cat.warn(msg, t);
    }
    
    public void info(Object msg) {
        if (cat.isInfoEnabled()) {
            cat.info(msg);
        }
    }
    
    public void info(Object msg, Throwable t) {
        if (cat.isInfoEnabled()) {
            cat.info(msg, t);
        }
    }
    
    public void error(Object msg) {
        cat.error(msg);
    }
    
    public void error(Object msg, Throwable t) {
        cat.error(msg, t);
    }
    
    public void fatal(Object msg) {
        cat.fatal(msg);
    }
    
    public void fatal(Object msg, Throwable t) {
        cat.fatal(msg, t);
    }
    
    public void setAdditivity(boolean additivity) {
        cat.setAdditivity(additivity);
    }

}

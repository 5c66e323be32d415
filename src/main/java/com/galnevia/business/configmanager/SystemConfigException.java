/*
 * Checked exception with an optional message, raised by SystemConfig and ConfigHelper when loading
 * or saving parameters fails.
 */
package com.galnevia.business.configmanager;

/**
 * 系统参数异常类
 * <p>
 *
 */
public class SystemConfigException extends Exception {
  public SystemConfigException(){};
  public SystemConfigException(String msg){
    super(msg);
  }
}

/*
 * Parses an XML system configuration file through Castor into a Systemconfig and indexes its
 * Parameter entries by name in a Hashtable. It also tells callers when the file should be reread.
 * reload records the file's modification time and the load time, and shouldReload compares them
 * against the refresh interval, so callers poll shouldReload and then call reload. saveConfig
 * replaces the parameter set and writes it back as XML. The two static methods do the parsing and
 * indexing for the constructors and for reload.
 */
package com.galnevia.business.configmanager;

import com.galnevia.business.configmanager.datatype.Parameter;
import com.galnevia.business.configmanager.datatype.Systemconfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class ConfigHelper {
  private int _refreshTime = 0;        //装载时间间隔毫秒
  private long _lastModify;       //属性文件最后一次修改时间
  private long _lastLoad;         //系统上次加载属性文件时间
  private File _file = null;
  private String _fileName = null;
  private Systemconfig _sysconfig = null;
  private Hashtable _hash = null;
  private static ILogger cat = null;
  static {
        cat=LoggerManager.getInstance().create(ConfigHelper.class.getName());
        cat.setAdditivity(false);
  }

  public ConfigHelper() {
  }

  public ConfigHelper(String fileName, int refreshTime) throws IOException,
      NullPointerException, FileNotFoundException,SystemConfigException {
    // A missing path or a directory is rejected before any parsing. Because reload swallows parse
    // errors, a malformed file surfaces here as a plain IOException.
    _file = new File(fileName);
    if (!_file.isFile()) {
      _file = null;
      cat.error(fileName + " not found.");
      throw new FileNotFoundException(fileName + " not found.");
    }
    if(!reload()){
      cat.error("Failed to read " + fileName);
      throw new IOException("Failed to read " + fileName);
    }
    _sysconfig=ConfigHelper.systemConfig2xml(_file);
    _hash=ConfigHelper.dumpSystemconfig(_sysconfig);
    setRefreshTime(refreshTime);
  }

  /**
   * This constructor leaves _refreshTime at 0, so shouldReload compares the file timestamp on
   * every call.
   */
  public ConfigHelper(String fileName) throws IOException,
         NullPointerException, FileNotFoundException,SystemConfigException{
    _file = new File(fileName);
     if (!_file.isFile ()) {
          cat.error(fileName + " not found.");
          _file = null;
          throw new FileNotFoundException (fileName + " not found.");
     }
    if(!reload()){
      cat.error("Failed to read " + fileName);
      throw new IOException("Failed to read " + fileName);
    }
    _sysconfig=ConfigHelper.systemConfig2xml(_file);
    _hash=ConfigHelper.dumpSystemconfig(_sysconfig);
  }
  /**
  	设置属性文件被装载的刷新时间
    * @param	refreshTime		时间（秒）
    */
  public void setRefreshTime(int refreshTime) {
    // Negative values become 0, and seconds become milliseconds, so 5 gives 5000. Values above
    // 2147483 overflow int.
    if(refreshTime<0) refreshTime=0;
    _refreshTime = refreshTime*1000;
  }
   /**
   * 判断属性文件是否需要重新装载
   *
   * @return  ture/false
   */
  public boolean shouldReload() {
    // Within the interval since the last successful load, the file is not examined. For example,
    // with _refreshTime 5000 and the last load 3000 ms ago, this returns false.
    if ((System.currentTimeMillis()-this._lastLoad) < this._refreshTime) {
      System.getProperties().elements();
      return false;
    }
    if (_file == null) {
      return false;
    }
    // Only equality is tested, so any timestamp change, even to an older time, asks for a reload.
    if (_file.lastModified() == this._lastModify) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * 重新取得属性文件
   *
   * @return  ture/false
   */
  public boolean reload(){
    if (_file == null) {
      return false;
    }
    // On failure the previous _sysconfig, table and timestamps stay as they were. shouldReload
    // therefore keeps returning true once the interval passes, until a parse succeeds.
    try {
        _sysconfig=ConfigHelper.systemConfig2xml(_file);
        _hash=ConfigHelper.dumpSystemconfig(_sysconfig);
        _lastModify = _file.lastModified();
        _lastLoad = System.currentTimeMillis();
        return true;
    } catch(SystemConfigException s){
        return false;
    } catch (java.lang.SecurityException e){
        return false;
    }
  }

/**
 * The parameter table shadows the field, and every value must be a Parameter or the cast fails.
 * _sysconfig must already be loaded, so a helper from the no-argument constructor throws
 * NullPointerException. The supplied table becomes this helper's table by reference.
 */
public boolean saveConfig(String fileName,Hashtable _hash)
    throws SystemConfigException{
    Parameter[] _psm=new Parameter[_hash.size()];
    Enumeration _e=_hash.keys();
    for(int i=0;i<_psm.length;i++){
      String key=(String)_e.nextElement();
      _psm[i]=(Parameter)(_hash.get(key));
    }
    this._hash=_hash;
    _sysconfig.setParameter(_psm);
    // The target may differ from the file being watched, and no timestamps are updated. If it is
    // the same file, the next shouldReload after the interval rereads it. Any write or marshal
    // failure becomes SystemConfigException.
    try{
      File file=new File(fileName);
      FileWriter pw = new FileWriter(file);
      try{
        _sysconfig.marshal(pw);
      }finally{
        pw.close();
      }
      return true;
    }catch(Exception e){
    cat.error("修改系统参数文件错误");
    throw new SystemConfigException("修改系统参数文件错误");
    }
}

  public Systemconfig getConfig(){
    return this._sysconfig;
  }
  /**
   * 返回系统参数的键值集
   *
   * @return
   */
  public Hashtable getParam(){
    // Returns the live table, so changes made by the caller alter this helper's parameters.
    return this._hash;
  }

  //下面两个为静态类方法
  public static Systemconfig systemConfig2xml(File file)
      throws SystemConfigException{
        Systemconfig sc=null;
    try{
      FileReader fr = new FileReader(file);
      try{
        sc=Systemconfig.unmarshal(fr);
      }finally{
        fr.close();
      }
    }catch(org.exolab.castor.xml.ValidationException e){//语法
            cat.error("XML文件语法错");
            throw new SystemConfigException("XML文件语法错");
    }catch(org.exolab.castor.xml.MarshalException e){//match schema
        cat.error("XML文件定义错误");
        throw new SystemConfigException("XML文件定义错误");
    }catch(java.io.FileNotFoundException e){
        cat.error("XML文件"+file+"没有找到");
        throw new SystemConfigException("XML文件"+file+"没有找到");
    }catch(java.io.IOException e){
        cat.error("XML文件定义错误");
        throw new SystemConfigException("XML文件定义错误");
    }catch(Exception e){//other
          cat.error("XML文件解析错误");
          throw new SystemConfigException("XML文件解析错误");
        }
    return sc;
  }

  /**
   * If two parameters share a name, the later one replaces the earlier. A null name makes
   * Hashtable throw NullPointerException.
   */
  public static Hashtable dumpSystemconfig(Systemconfig sc){
        Hashtable _hash=new Hashtable();
        Parameter _psm;
        for(int i=0; i<sc.getParameterCount(); i++) {
          _psm=sc.getParameter(i);
            _hash.put(_psm.getName(), _psm);
        }
        return _hash;
  }
}

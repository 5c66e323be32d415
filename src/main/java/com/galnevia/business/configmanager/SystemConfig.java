/*
 * Process-wide singleton that serves system parameters loaded from an XML file through
 * ConfigHelper. In each value, a ${name} reference is replaced by a JVM system property.
 * getInstance builds it once, from the path in system property pmcenter.config.file or from a
 * given path. init loads and converts the table, seeds the shared Environment and sets the reload
 * interval. getParameter rereads the file when ConfigHelper reports a change. Static per-thread
 * values hold a message bundle name and a flow flag, and getMsg looks messages up in properties
 * bundles loaded once from the classpath.
 */
package com.galnevia.business.configmanager;

import com.galnevia.business.configmanager.datatype.Parameter;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** <p>Param Config解析类 </p>
 *
 *用法：<br>
 *SystemConfig _sc=SystemConfig.getInstance();
 *Parameter _sm=_sc.getParameter(name);
 *_sm.getName();<br>
 *_sm.getValue() 参数值;
 *_sm.setValue(String value);<br>
 *_sc.updateParamter(Parameter _psm)
**/
public class SystemConfig {
	
	private static ILogger log = LoggerManager.getInstance().create(SystemConfig.class.getName());
	
	//为基本解析类设置缺省的资源包
	static String defaultValueNoBundle="NO_BUNDLE";
	static Map vpI18N=null;
	
	static{
		// The bundle names are fixed. Each loads <name>.properties from the classpath. A missing
		// file makes load throw, which leaves that entry null, so getMsg returns keys unchanged.
		vpI18N= new HashMap();
		vpI18N.put("en_US",null);
		vpI18N.put("zh_CN",null);	
		
		  Set set=vpI18N.keySet();
		  Iterator itr=set.iterator();
		  while(itr.hasNext()){
			  String bundleName=(String)itr.next();
			  InputStream is=SystemConfig.class.getClassLoader().getResourceAsStream(bundleName+".properties");
			  Properties prput=new Properties();
				try {
					prput.load(is);
					vpI18N.put(bundleName,prput);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ioe) {
						}
					}
				}
		  } 
	}	
    /**
     * Per-thread state: a thread that never calls setBundle gets null, and getMsg then finds no
     * bundle and returns the key itself.
     */
    private static ThreadLocal mybundle=new  ThreadLocal();    
    private static ThreadLocal myflowflag=new ThreadLocal();       
   private static String _configPropertyName= "pmcenter.config.file";//系统启动时配置文件的指定参数名
   private static String _configFileName ;                     //配置文件名
   private static String _ConfigRefreshProperty = "SystemConfig.Configuration.Refresh";
   private static volatile SystemConfig _systemConfig = null;             //系统配置参数
   private int _refresh = 10;                     //刷新时间
   private static int _defaultRefresh=5;      //缺省刷新时间
   private ConfigHelper _pfh = null;              //配置文件辅助方法
   public static Environment _env = null;           //系统环境参数
   private Hashtable _hash = null;
   private static ILogger cat = LoggerManager.getInstance().create(SystemConfig.class.getName());
   static {
	   cat.setAdditivity(false);
   }
   
   public static void setFlowflag(boolean newflowflag)
   {
	   myflowflag.set(newflowflag?"1":"0");
   }
   /**
    * Throws NullPointerException on a thread that has not called setFlowflag.
    */
   public static boolean getFlowflag()
   {
	   return myflowflag.get().toString().equals("1");
   }
     
   
   
   
   
   
   public static  String getBundle()
   {
  	 return (String)mybundle.get();
   } 
   //根据消息字典本地化代码与消息关键字，返回相应的本地化消息。
   private static String getMsg(String key,String bundleName)
   {
		   Properties prp=(Properties)vpI18N.get(bundleName);
		   if(prp!=null)
		   {
			   return prp.getProperty(key,key);
		   }else
		   {
			   return key;
		   }
   }
   public static String getMsg(String key)
   {    	
     return getMsg(key,(String)mybundle.get());
   }
	
  public static void setBundle(String newbundleName)
  {
 	 mybundle.set(newbundleName);
  } 
   
   
   
   
  private  SystemConfig(){
  }
  
  /**设定属性文件名
   */
  private  SystemConfig(String fileName){
    _configFileName=fileName;
  }


 /**
  * 得到系统参数对象
  *
  * @param 无
  * @return 系统参数类
  * @exception SystemConfigException 配置装载失败
  */
  public  static SystemConfig getInstance() throws SystemConfigException{
    // Double-checked locking on the volatile field. Only the first successful call chooses the
    // file, and later calls return that instance whatever path they pass.
    if(_systemConfig==null){
      synchronized(SystemConfig.class){
          if(_systemConfig==null){
                  // The instance is published only after init succeeds, so a failed init leaves
                  // the field null and the next call tries again.
                  SystemConfig sc=new SystemConfig(System.getProperty(_configPropertyName));
                  sc.init();
                  _systemConfig=sc;
          }
      }
    }
    return _systemConfig;
  }

 /**
  * 得到系统参数对象根据文件路径名
  * 指定路径以实际项目为准
  * @param 配置文件名
  * @return 系统参数类
  * @exception SystemConfigException 配置装载失败
  */
  public  static SystemConfig getInstance(String fileName) throws SystemConfigException{
    if(_systemConfig==null){
      synchronized(SystemConfig.class){
          if(_systemConfig==null){
            _systemConfig=new SystemConfig(fileName);
                _systemConfig.init();
          }
       }
    }
    return _systemConfig;
  }

 /**
  * 建立系统参数对象
  *
  * @return 得系统参数类
  * @exception SystemConfigException 配置装载失败
  */
  private boolean init() throws SystemConfigException{
    // Steps run in order. The helper parses with a 5-second interval, values are converted, and
    // Environment is seeded, but only if none exists yet. The refresh parameter then replaces the
    // interval. If that parameter is absent, the lookup throws NullPointerException, so init
    // fails.
    String file =SystemConfig._configFileName;
    try {
      this._pfh = new ConfigHelper(file, this._defaultRefresh);
      this._hash = this._pfh.getParam();
      convertParams(this._hash);
      this.loadEnvironment();
      String value = ( (Parameter) this._hash.get(_ConfigRefreshProperty)).getValue();
      if (value != null) {
        try {
          // The value is in seconds, so "30" gives a 30000 ms reload interval.
          int beat = Integer.parseInt(value);
          this._pfh.setRefreshTime(beat);
        } catch (NumberFormatException nfe) {
          cat.error("System config error: ", nfe);
          throw new SystemConfigException("System config error: SystemConfigException");
        }
      }
    }catch (FileNotFoundException fne) {
      cat.error("System config error: Config file \"" + file + "\" not found.",
                fne);
      throw new SystemConfigException(
          "System config error: Config file \"" + file + "\" not found.");
    }catch (IOException ioe) {
      cat.error("System config error: Failed to read " + file, ioe);
      throw new SystemConfigException("System config error: Failed to read " +
                                 file + ioe);
    }catch (java.lang.NullPointerException npe) {
      cat.error("System config error",npe);
      throw new SystemConfigException("System config error: NullPointerException");
    }catch (Exception exp){
      cat.error("System config error",exp);
    	throw new SystemConfigException(
          "System config error: SystemConfigException");
    }
    return true;
  }

 /**
  * 返回对应的系统参数
  * @param 参数名
  * @return 参数对象
  * @exception 无
  */
  public Parameter getParameter(String name){
    if (this._hash == null ||name==null) {
      return null;
    }
    // The reload check runs lazily on each lookup. Whether or not the reload succeeds, the current
    // table is converted again before the lookup.
    if (this._pfh.shouldReload()) {
      this._pfh.reload();
      this._hash = this._pfh.getParam();
      convertParams(this._hash);
    }
    return (Parameter) this._hash.get(name);
  }

 /**
  * 更新参数
  * @param 新的参数对象
  * @return
  * @exception SystemConfigException 保存配置文件失败
  */
  public boolean updateParamter(Parameter sm) throws SystemConfigException {
    // The in-memory table changes first and the whole table is then saved, so a failed save still
    // leaves the new value in memory. Only parameters whose type equals _UPDATE are also pushed to
    // Environment.
    this._hash.put(sm.getName(), sm);
      this._pfh.saveConfig(this._configFileName, this._hash);
      if (sm.getType() == _UPDATE){
        this._env.setParameter(sm);
      }
    return true;
  }

 /**
  * 得到所有的参数对象
  * @param
  * @return 参数向量
  * @exception 无
  */
  public java.util.Vector getAll() {
    // Hashtable enumeration order is unspecified, so callers should not rely on the order of the
    // returned parameters.
    java.util.Vector vt = new java.util.Vector(32);
    Enumeration _e = this._hash.keys();
    while (_e.hasMoreElements()) {
      String key = (String) _e.nextElement();
      vt.add( (Parameter) this._hash.get(key));
    }
    return vt;
  }

 /**
  * 得到所有的参数名
  * @return 参数名向量
  * @exception 无
  */
  public java.util.Vector getAllName() {
    java.util.Vector vt = new java.util.Vector(32);
    Enumeration _e = this._hash.keys();
    while (_e.hasMoreElements()) {
      vt.add( (String) _e.nextElement());
    }
    return vt;
  }

  /**
   * 解析是否有系统转换参数
   *
   * @return 转换参数
   */
  private String convertSystemProperty(String value) {
    // Only the first ${...} is replaced, and unset properties leave the value unchanged. For
    // example, "${user.home}/conf" with user.home set to /home/a gives "/home/a/conf". The end is
    // the first "}" anywhere, so in "a}${x}" it falls before the start and the value is returned
    // as is.
    String start="${";
    String end="}";
      if(value==null) return null;
      int s = value.indexOf(start);
      if (s == -1) {
          return value;
      }
      int e = value.indexOf(end);
      if (e == -1 || e < s) {
          return value;
      }
      //get the property name
      String pn = value.substring(s + 2, e);
      if (pn == null) {
          return value;
      }
      //get the property value
      String pv = System.getProperty(pn.trim());
      if (pv == null) {
          return value;
      }
      String ret;
      if (s == 0) {
          ret = pv + value.substring(e + 1);
      } else {
          String a = value.substring(0, s);
          String b = value.substring(e + 1);
          ret = a + pv + b;
      }

      return ret;
  }

 /**
  * 转变系统参数
  *
  * @param 系统参数对象
  * @return
  * @exception 无
  */
  private void convertParams(Hashtable params) {
    // The Parameter objects are changed in place under the same keys, so the table's shape never
    // changes during the enumeration.
    if(params==null) return;
      String key;
      Parameter sm;
      for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
          key = (String) e.nextElement();
          sm = (Parameter) params.get(key);
          sm.setValue(this.convertSystemProperty(sm.getValue()));
          params.put(key, sm);
      }
  }
  void loadEnvironment() {
    // Environment is built once per JVM from the first table loaded. Later reloads or instances do
    // not replace it.
    if (SystemConfig._env == null) {
      SystemConfig._env = new Environment (this._hash);
    }
   //make a environment instance
  }
  /**
   * A type of 0 makes updateParamter also push the parameter into Environment, and 1 keeps the
   * change in the file only.
   */
  static final int _UPDATE = 0;
  static int _NO_UPDATE = 1;

}

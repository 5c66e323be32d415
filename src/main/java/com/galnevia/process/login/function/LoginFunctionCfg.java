/*
 * Loads definLogin.properties from the classpath into one static Properties object shared by every
 * instance. It then reads the custom-login switch and the name of the implementation class from
 * that object. The constructor runs the load only when nothing is loaded yet, so the getters are
 * meant to be called on a constructed instance.
 */
package com.galnevia.process.login.function;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.InputStream;
import java.util.Properties;

/**
 *  调用登陆验证功能的实现类(若用户自定义登录验证功能则通过此类获取验证功能类)
 *
 */

public class LoginFunctionCfg {
   
	ILogger log= LoggerManager.getInstance().create(LoginFunctionCfg.class.getName());
     
	/**
	 * Static, so one successful load serves every later instance; it stays null until a load
	 * succeeds.
	 */
	private static  Properties  properties = null;
	/**
	 * 构造函数
	 * @throws Exception 
	 */
	public LoginFunctionCfg() throws Exception{
		// An empty result counts as not loaded, so a file with no entries is read again on each
		// construction.
		if( properties == null || properties.isEmpty()){
			load();
		}
	}
	/**
	 * 配置属性
	 * @return
	 */
	public  Properties getProperties(){
		return  properties;
	}
	/**
	 *判断是否自定义登陆验证功能
	 * @return
	 */
	public  boolean isUserDefinedLogin(){
		String  tmpUserValidator = properties.getProperty("login.user-defined");
		// Only the exact lowercase value true turns this on; TRUE, yes or a missing key all give
		// false.
		if(tmpUserValidator!=null && "true".equals(tmpUserValidator)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 *	返回用户自定义登录验证功能类名，若没有或者为空串返回null
	 * @return
	 */
	public  String getFunctionClassName(){
		String tmpclassname= properties.getProperty("login.function.className");
		// A missing key already gives null; this turns an empty value into null too, so callers
		// need to check only for null.
		if("".equals(tmpclassname)){
			tmpclassname = null;
		}
		return tmpclassname;
	}
    
    
	/**
	 * 加载验证功能配置属性文件definLogin.properties
	 * @throws Exception
	 */
	public  void load() throws Exception  {

		Properties  tmporderSentenceProp = new Properties();

		InputStream is = null;
		String fileroute ="";
		try {
			// path is used only to build the error message below.
			String path = LoginFunctionFactory.class.getClassLoader().getResource("").getPath();
			is = LoginFunctionFactory.class.getClassLoader().getResourceAsStream("definLogin.properties");
			if(is==null) throw new Exception("Fild is not found! "+path+"definLogin.properties");
			tmporderSentenceProp.load(is);
			
			// Assigned only after the load succeeds, so a failed read leaves any earlier
			// properties in place.
			LoginFunctionCfg.properties = tmporderSentenceProp;
			
		} catch (Exception e) {
			log.error("获取自定义登录验证配置失败，异常信息："+e.getMessage());
			e.printStackTrace();
			// The exception is rethrown after logging, so the constructor that called load fails
			// too.
			throw e;
		}
		finally{
			// Closing in finally releases the stream whether or not loading succeeded.
			if(is!=null){
				is.close();
			}
		}
	}
}

/*
 * Holds one process-wide Spring ApplicationContext in static state: setContext must run first,
 * taking the web application's context or, if there is none, loading an XML file-system context
 * from the ServiceConfig parameter. getApplicationContext hands that context out and, when an
 * expiry date is configured, checks it at most once every 24 hours, ending the process on a failed
 * check.
 */
package com.galnevia.business.service;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;

import java.util.Date;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 模块功能描述:　SpringContext管理器
 */
public class ServiceManagerHelper {
    private static ServiceManagerHelper smh = null;

    private static ApplicationContext applicationContext = null;
    private static long currentDate = 0;
    /**
     * 单例中的私有构造函数
     */
    private ServiceManagerHelper() {
    }

    /**
     * 获得自身实例
     * @return ServiceManagerHelper
     */
    public static ServiceManagerHelper getInstance() {
        // The instance carries no state of its own; the context and the last check time are static
        // and shared by every caller.
        if (smh == null) {
            smh = new ServiceManagerHelper();
        }
        return smh;
    }

    /**
     * 启动设置SpringFramework　Context
     * @param sc ServletContext
     */
    public static void setContext(ServletContext sc) throws Exception{
        try {
            //得到Web应用的Spring Context
            applicationContext = WebApplicationContextUtils.
                                 getWebApplicationContext(sc);

            if (applicationContext == null) {
                Object obj = null;
                
                String domainDir = Environment.getInstance().getParameter("ServiceConfig").getValue();                
                applicationContext = new FileSystemXmlApplicationContext(domainDir);
            }
        } catch (Exception ex) {
            System.out.println("无法获取tranconfig目录位置");
            throw ex;
        }
    }

    /**
     * 得到SpringFramework　Context
     * @return ApplicationContext
     */
    public ApplicationContext getApplicationContext() {
    	try
    	{
    		// No configured expiry means no checks at all.
    		if(GlobalVariable.expiresDate==null||GlobalVariable.expiresDate.length()<=0)
    			return applicationContext;
    		long currentTimeMillis = System.currentTimeMillis();
    		// 86400000 ms is 24 hours; the first call only records the time, so the first real
    		// check comes on a call more than a day later.
    		if(currentDate!=0&&currentTimeMillis-currentDate>86400000)
    		{
    			String endTimeTemp = GlobalVariable.expiresDate;
    			if(!endTimeTemp.equals("never")){
    				Date date = new Date();
    				// A last check time at or after the current time means the clock went
    				// backward, which stops the process.
    				if(currentDate>=date.getTime()){
    					System.out.println("系统时间已经发生改变，请重新申请license.");
    					System.exit(1);
    				}	
    				String sysdate = DateUtil.getTimeNow(date);
    				int leftdays = DateUtil.getDays(endTimeTemp ,sysdate);
    				if(leftdays<0){ 
    					System.out.println("License已经过期，请重新申请License");   
    					System.exit(1);
    				}    				
    			}
    			// Moved forward only after a passed check, which restarts the 24-hour window.
    			currentDate = currentTimeMillis;
    		}
    		else if(currentDate==0)
    			currentDate = currentTimeMillis;
    	}catch(Exception ex)
    	{
    		// A failing check is only reported, and the context is still returned.
    		System.out.println("无法验证License信息");
    	}		
        return applicationContext;
    }
}

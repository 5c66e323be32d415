/*
 * Quartz job that, on each firing, reads the license.vp file under GlobalVariable.realRootPath
 * into a new LicenseManager and publishes the resulting license through setGlobalValue. Any
 * exception, including a missing or unreadable file, is rethrown as JobExecutionException with its
 * message.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.business.license.LicenseManager;
import com.galnevia.business.utils.GlobalVariable;

import java.io.File;
import java.io.FileReader;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class U8LicenseTrigger  extends QuartzJobBean {
	
	private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
	 * 执行定时任务
	 */
    @SuppressWarnings("finally")
	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
    	try{
			// This sets timeout to 3 × 60 × 60 = 10800 on every run, replacing any configured
			// value.
			setTimeout(3 * 60 * 60);
			LicenseManager licenseManager = new LicenseManager();
			// The path is joined with "/", so realRootPath must not already end in a separator to
			// avoid a doubled one.
			FileReader license = new FileReader(new File(GlobalVariable.realRootPath +"/license.vp"));  //获得已读取的授权文件
			licenseManager.initialize(license);
			licenseManager.setGlobalValue(licenseManager.getLicense());
    	}catch (Exception ex){
    		throw new JobExecutionException(ex.getMessage());
    	}
	}
    
    
}

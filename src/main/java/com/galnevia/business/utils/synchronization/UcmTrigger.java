package com.galnevia.business.utils.synchronization;

import com.galnevia.linkalm.LifeCycleLinkAdapter;
import com.galnevia.linkalm.LifeCycleLinkFactory;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 同步UCM的定时任务
 *
 */
public class UcmTrigger  extends QuartzJobBean {
	
	private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
	private DataSynchronization dataSyn = null;
	
	/**
	 * 执行定时任务
	 */
    @SuppressWarnings("finally")
	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
    	// Exceptions from update() are rethrown as JobExecutionException so the job fails. Only a failure to obtain the
    	// adapter reaches the outer catch, which prints to stdout and lets the job finish
    	// normally.
    	try{
			LifeCycleLinkAdapter ucm = LifeCycleLinkFactory.getAdapter("UCMAdapter");
			try{
			 ucm.update();
			}catch (Exception e) {
				throw new JobExecutionException(e);
			}
    	}catch (JobExecutionException jex){
    		throw jex;
    	}catch (Exception ex){
    		System.out.print("同步ucm失败:" + "[message]:" +ex.getMessage() +" [String]:" + ex.toString() + " [sql]:");
    	}
	}
	

}

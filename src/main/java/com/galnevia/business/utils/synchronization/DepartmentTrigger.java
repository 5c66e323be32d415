/*
 * Quartz job that fetches the "dataSynchronization" bean from ServiceManagerHelper's application
 * context on each firing and runs its department step. A failed lookup, a null bean or a thrown
 * step all become a JobExecutionException with the underlying message, which Quartz records as a
 * failed run.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.business.service.ServiceManagerHelper;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 同步“部门”的定时任务
 *
 */
public class DepartmentTrigger  extends QuartzJobBean {
	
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
    	DataSynchronization dataSyn = null; 
    	try{
			dataSyn = (DataSynchronization)ServiceManagerHelper.getInstance().getApplicationContext().getBean("dataSynchronization");
    	}catch (Exception ex){
    		throw new JobExecutionException("无法获取ApplicationContext:"+ex.getMessage());
    	}
		if(dataSyn != null){
			try{
				//同步部门
				dataSyn.department();
				
			}catch (Exception e) {
				throw new JobExecutionException(e.getMessage());
			}
		}else{
			throw new JobExecutionException("DataSynchronization 初始化失败");
		}
	}

}

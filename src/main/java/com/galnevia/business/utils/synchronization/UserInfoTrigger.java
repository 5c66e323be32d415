/*
 * Quartz job that fetches the dataSynchronization bean from the application context held by
 * ServiceManagerHelper and runs its userInfo sync. Each failure (the context lookup, a missing
 * bean or an error in the sync) is rethrown as a JobExecutionException, so Quartz records the run
 * as failed.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.business.service.ServiceManagerHelper;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class UserInfoTrigger extends QuartzJobBean {
	
	private int timeout;
	private DataSynchronization dataSyn = null;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext ctx)
			throws JobExecutionException {
		ApplicationContext ac = null;
		try {
			ac = ServiceManagerHelper.getInstance().getApplicationContext();
			dataSyn = (DataSynchronization) ac.getBean("dataSynchronization");
		} catch (Exception e) {
			throw new JobExecutionException("无法获取ApplicationContext:"+e.getMessage());
		}

		// A null bean stops the job here, before userInfo is ever called.
		if (dataSyn == null) {
			throw new JobExecutionException("DataSynchronization 初始化失败");
		}

		try {
			dataSyn.userInfo();
		} catch (Exception e) {
			// Only the message is passed on, not the original exception.
			throw new JobExecutionException(e.getMessage());
		}
	}
}

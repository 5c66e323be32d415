/*
 * Runs the semicolon-separated Kettle scripts named in panFile through Pan as a Quartz job and
 * logs each script's return code. panFile is supplied through its setter before the job fires, and
 * any failure reaches Quartz as a JobExecutionException.
 */
package com.galnevia.report.standard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.report.standard.kettle.Pan;

import org.pentaho.di.core.exception.KettleException;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class StdETLScheduleWeek extends QuartzJobBean {

	private int timeout;
	// 拉数脚本
	String panFile;
	private static ILogger log = LoggerManager.getInstance().create(
			StdETLScheduleWeek.class.getName());

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		try {
			setTimeout(timeout);

			System.out.println("Start StdETLScheduleWeek");
			panStart();
			System.out.println("End StdETLScheduleWeek");
		} catch (Exception e) {
			// Only the message is carried over, so the cause's stack trace does not reach Quartz.
			throw new JobExecutionException(e.getMessage());
		}
	}

	@SuppressWarnings("static-access")
	public void panStart() {
		// Read only so it can be reported in the closing log line; it may be null.
		String OL = System.getProperty("java.naming.factory.initial");
		try {
			Pan pan = new Pan();
			log.info("ETL抽取数据开始..[" + panFile + "]");
			// For "a.ktr;b.ktr" this gives two files, and results[i] is reported against files[i];
			// a null panFile throws here.
			String[] files = panFile.split(";");
			int[] results = pan.pan(files);
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < results.length; i++) {
				buff.append(files[i]).append(",ret=").append(results[i]);
			}
			log.info("ETL抽取数据结束，处理结果：" + buff.toString() + ",ol=" + OL);
		} catch (KettleException e) {
			log.error(e.fillInStackTrace());
			System.err.println(e.fillInStackTrace());
			// Rethrown unchecked so executeInternal converts it into a JobExecutionException.
			throw new RuntimeException(e);
		}
	}

	public String getPanFile() {
		return panFile;
	}

	public void setPanFile(String panFile) {
		this.panFile = panFile;
	}
}

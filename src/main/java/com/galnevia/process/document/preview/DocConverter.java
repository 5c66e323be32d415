/*
 * Runs DocPreviewDAO.convertAllDocs with the given database handle, and lets only one run proceed
 * at a time across all instances through a static flag.
 */
package com.galnevia.process.document.preview;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.preview.dao.DocPreviewDAO;

import java.sql.SQLException;

/**
 * 文档转换
 */
public class DocConverter{
	private static volatile boolean running = false;
	private DBManager db;
	
	public DocConverter(DBManager db){
		this.db = db;
	}
	
	private boolean isRunning(){
		return running;
	}
	
	private void start(){
		running = true;
	}
	
	private void doWork() throws SQLException, Exception{
		DocPreviewDAO dao = new DocPreviewDAO();
		dao.convertAllDocs(db);
	}
	
	private void stop(){
		running = false;
	}
	
	public void convert() throws SQLException, Exception{
		// The check and the set share the class lock, so two callers cannot both start; a second
		// caller returns at once instead of waiting.
		synchronized(DocConverter.class){
			if(isRunning()){
				return;
			}
			start();
		}
		try {
			doWork();
		} catch (Exception e) {
			throw e;
		}finally{
			// Clears the flag even when the work throws, so later calls are not locked out.
			stop();
		}
	}
}

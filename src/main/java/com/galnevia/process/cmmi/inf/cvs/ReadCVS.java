/*
 * Turns cvs log output into one CMMICVSVO per file, each holding its revisions keyed by revision
 * number. readCVSLog reads the process's standard output line by line while a StreamBubble thread
 * drains its error stream. "Working file:" and "head:" lines set the current file's name and head,
 * and a "-----" line starts reading revisions until a "=====" line, which emits the file's record.
 * A parse failure closes the output, destroys the process and is rethrown as a plain Exception.
 */
package com.galnevia.process.cmmi.inf.cvs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.cmmi.inf.cvs.vo.CMMICVSRevisionVO;
import com.galnevia.process.cmmi.inf.cvs.vo.CMMICVSVO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReadCVS {
    private static ILogger log = LoggerManager.getInstance().create(ReadCVS.class.getName());
    
	/**
	 * Blocks until the process closes its output; records come out in log order.
	 */
	public List readCVSLog(Process pr) throws Exception{
    	InputStreamReader is = new InputStreamReader(pr.getInputStream()); 
    	// Started before reading, so a full error pipe cannot stall the process while stdout is
    	// read.
    	StreamBubble streamBubble = new StreamBubble(pr.getErrorStream());
    	streamBubble.start();
		List listVO = new ArrayList();
		try{
            BufferedReader br = new BufferedReader(is);
            String fieldName = "";
            String line = "";
            String head = "";
            // Set to 1 by any dead revision of the current file and reset once its record is
            // emitted.
            int deleted = 0;
            HashMap row = new HashMap();//存放当前文件的各修订版信息
            while (true){
                line = br.readLine();
                if (line == null){
                    break;
                }
                // Blank lines and lines starting with "?" carry no file data and are skipped.
                if ((line.indexOf("?")==0)||(line.trim().equals(""))){
                    continue;
                }    
                //读取总文件名
                else if (line.indexOf("Working file:") == 0)
	            {
                    fieldName = line.substring("Working file:".length()).trim();  
                    continue;            
	            }                 
                //读取总的修订版本号
                else if (line.indexOf("head:") == 0)
                {
                    head = line.substring("head:".length()).trim();  
                    continue;            
                } 
                //读取各修订版信息，直到=====分隔行
                else if (line.indexOf("-----") == 0)
                {
                    CMMICVSRevisionVO cvsrvo = null;
                    String strTemp;
                    // Reads every line up to one starting with "=====", including commit messages
                    // and the inner "-----" separators, and acts only on lines starting with
                    // "revision"; if output ends first, readLine returns null and indexOf throws
                    // into the catch below.
                    do{
                        cvsrvo = new CMMICVSRevisionVO();
                        strTemp = br.readLine();
                        
                        //读取版本号
                        if (strTemp.indexOf("revision") == 0){
                            cvsrvo.setRevision(strTemp.substring("revision".length()).trim());  
                            // The next line holds semicolon-separated fields such as date:,
                            // author: and state:, and each field is trimmed before its prefix is
                            // tested.
                            String strRows[] = br.readLine().trim().split(";");
                            for ( int i=0; i<strRows.length; i++)
                            {
                                String strRow = strRows[i].trim();
                                //读取提交版本的时间
                                if (strRow.indexOf("date:") == 0){
                                    // Only the text before the first space, the day, is kept, so
                                    // the time of day is dropped.
                                    String dates[] = strRow.substring("date:".length()).trim().split(" ");
                                    cvsrvo.setDate(new Date(dates[0]));                                    
                                }
                                //读取提交版本状态
                                else if (strRow.indexOf("state:") == 0){
                                    String state = strRow.substring("state:".length()).trim();
                                    cvsrvo.setState(state);                                    
                                    if (state.equals("dead"))
                                        deleted = 1;
                                }
                            } 
                        	// Keyed by revision number, so a number seen twice keeps only its last
                        	// entry.
                        	row.put(cvsrvo.getRevision(), cvsrvo);
                        }
                    } while (strTemp.indexOf("=====") != 0);
                    
                    //把数据行放入返回的List中
                    CMMICVSVO cvsvo = new CMMICVSVO();
                    cvsvo.setFileName(fieldName);//总文件名						
                    cvsvo.setHead(head);
        			cvsvo.setIsDelete(deleted);
        			// Cloned because row is cleared for the next file; without the clone every
        			// record would share one emptied map.
        			HashMap hashTmp = (HashMap)row.clone();
                    cvsvo.setRevisionList(hashTmp);
                    row.clear();  
                    deleted = 0;
                    listVO.add(cvsvo);
                            
                }
                   
            }  
		    // On success only the reader is closed; the process is not destroyed.
		    br.close();
			return listVO;
		}catch(Exception ex){
			ex.printStackTrace();
			try { is.close(); } catch (Exception closeEx) { }
			pr.destroy();
			// The cause is appended as text only, after its stack trace was printed above.
			throw new Exception("读取CVS的log文件失败! "+ex);
			
		}
	}
	
		
	/**
	 * Reads and discards lines until end of stream, and any exception ends the thread silently.
	 */
	private class StreamBubble extends Thread 
    { 
        InputStream eval = null; 
        StreamBubble( InputStream stream ) 
        { 
            this.eval = stream; 
        } 
        public void run() 
        { 
            InputStreamReader streamReader = new InputStreamReader( this.eval ); 
            BufferedReader bufferedReader = new BufferedReader( streamReader ); 
            try 
            { 
                while ( bufferedReader.readLine() != null ) 
                { 
                ; 
                } 
            } 
            catch( Exception e ) 
            { 
            } 
        } 
    }     
}

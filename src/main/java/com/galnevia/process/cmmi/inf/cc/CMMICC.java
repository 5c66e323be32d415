/*
 * Counts and lists files of a version-control history by running the ccScript command and parsing
 * its output with ReadCC into CMMICCVO records. Each query reruns the command, stores the records
 * in the shared ccVO field, releases the process, and only then filters by date. Revision key "1"
 * marks a file's creation and state "del" a deletion. Failures are printed, and the method returns
 * what it has reached.
 */
package com.galnevia.process.cmmi.inf.cc;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.cmmi.inf.CMMIIFCfg;
import com.galnevia.process.cmmi.inf.cc.vo.CMMICCRevisionVO;
import com.galnevia.process.cmmi.inf.cc.vo.CMMICCVO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 对ClearCase的调用
 */
public class CMMICC implements CMMIIFCfg{
	/**
	 * Keeps its initial value when the ccScript lookup throws SystemConfigException in the
	 * constructor.
	 */
	String script = "";
	/**
	 * Replaced by each query; getChange also trims the revision maps of the records it holds.
	 */
	ArrayList ccVO = new ArrayList();
	
	
	public CMMICC(){
		try{
			script = Environment.getInstance().getParameter("ccScript").getValue();
		}catch(SystemConfigException ex){
			
		}
	}	
	public int getCFGSum(HashMap map) {
		int num = 0;
		try{
			Process pr = null;
			Date endDate = (Date)map.get("Date");
						
			pr = Runtime.getRuntime().exec(script);			
			InputStreamReader is = new InputStreamReader(pr.getInputStream());
			try{
				ccVO = (ArrayList)new ReadCC().readCVSLog(is);
			}finally{
				// Done in finally so the process is destroyed even when parsing throws.
				release(pr, is);
			}

            //统计在指定日期之前创建且未被删除（isDelete = 0）的文件数
			for (int i = 0; i < ccVO.size(); i++){ 
				CMMICCVO ccvo = (CMMICCVO)ccVO.get(i);					
				// If a record lacks key "1", rvo is null and the resulting exception ends the
				// loop, so the method returns the count reached so far.
				CMMICCRevisionVO rvo = (CMMICCRevisionVO)ccvo.getRevisionList().get("1");
				// Strictly before: a file created exactly at endDate is not counted, and neither
				// is any file whose isDelete is 1.
				if (rvo.getDate().before(endDate)){
					if (ccvo.getIsDelete() == 0 )
						num += 1;
				}
			}			
		}catch(Exception ex){
			ex.printStackTrace();			
		}
		return num;
	}
	public HashMap getConfigData(HashMap map) {
		HashMap hm = new HashMap();
		try{
			Date startDate = (Date)map.get("Date1");
			Date endDate = (Date)map.get("Date2");
			int add = 0;
			int del = 0;
			int upt = 0;	
			Process pr = null;
			
			pr = Runtime.getRuntime().exec(script);			
			InputStreamReader is = new InputStreamReader(pr.getInputStream());
			
			ReadCC readCC = new ReadCC();
			try{
				ccVO = (ArrayList)readCC.readCVSLog(is);
			}finally{
				release(pr, is);
			}
            
			for (int i = 0; i < ccVO.size(); i++){
				CMMICCVO ccvo = (CMMICCVO)ccVO.get(i);
                HashMap revisions = ccvo.getRevisionList();
				CMMICCRevisionVO r0 = (CMMICCRevisionVO)revisions.get("1");
                // Both bounds are exclusive here: a revision dated exactly Date1 or Date2 is not
                // counted, unlike in getChange.
                if ((r0.getDate().after(startDate))&&(r0.getDate().before(endDate)))
                    add += 1;
                // Each other revision in range counts once, so a file edited three times in range
                // adds three to upt.
                Iterator it = revisions.keySet().iterator();
                while (it.hasNext()){
                    String sKey = it.next().toString();
                    if (sKey.equals("1"))
                        continue;
                    else{
                        CMMICCRevisionVO r = (CMMICCRevisionVO) revisions.get(sKey); 
                        if ((r.getDate().after(startDate))&&(r.getDate().before(endDate))){
                            if (r.getState().equals("del"))
                                del += 1;
                            else
                                upt += 1;
                        }
                    }
                }    
            }
            
            // Written only after every record is processed, so a failure returns a map with no
            // entries.
            hm.put("add", new Integer(add));
            hm.put("del", new Integer(del));
            hm.put("upt", new Integer(upt));
		}catch(Exception ex){
			ex.printStackTrace();			
		}
		return hm;
	}
	
	public ArrayList getChange(HashMap map) {
		ArrayList listVO = new ArrayList();
		try{
			Date startDate = (Date)map.get("Date1");
			Date endDate = (Date)map.get("Date2");
			Process pr = null;
			
			pr = Runtime.getRuntime().exec(script);			
			InputStreamReader is = new InputStreamReader(pr.getInputStream());
			
			ReadCC readCC = new ReadCC();
			try{
				ccVO = (ArrayList)readCC.readCVSLog(is);
			}finally{
				release(pr, is);
			}
            
            //1版本总是保留，其余版本只保留在日期范围内的
			for (int i = 0; i < ccVO.size(); i++){
				CMMICCVO ccvo = (CMMICCVO)ccVO.get(i);					
                HashMap revisions = ccvo.getRevisionList();
                HashMap hmRevision = new HashMap();
                Iterator it = revisions.keySet().iterator();
                while (it.hasNext()){
                    String sKey = it.next().toString();
                    CMMICCRevisionVO r = (CMMICCRevisionVO) revisions.get(sKey);
                    if (sKey.equals("1")){
                        hmRevision.put(sKey, r);
                        continue;
                    }    
                    else{
                        // Inclusive: a revision dated exactly startDate or endDate is kept, while
                        // revision "1" above is kept whatever its date.
                        if (!r.getDate().before(startDate))
                            if (!r.getDate().after(endDate))
                                hmRevision.put(sKey, r);     
                    }        
                }
                // Replaces the record's map in place; the list returned is the ccVO field itself.
                ccvo.setRevisionList(hmRevision);           
            }
            listVO = ccVO;
		}catch(Exception ex){		    
			ex.printStackTrace();	
		}
		return	listVO;
    }
	/**
	 * Closes the reader over stdout, then stdin and stderr, ignoring close errors, and then kills
	 * the process whether or not it has finished.
	 */
	private static void release(Process pr, InputStreamReader is) {
		try { is.close(); } catch (IOException ex) { }
		try { pr.getOutputStream().close(); } catch (IOException ex) { }
		try { pr.getErrorStream().close(); } catch (IOException ex) { }
		pr.destroy();
	}
	public void setVPDBManager(DBManager dbm) {
		
	}

}

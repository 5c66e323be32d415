/*
 * Answers the CMMIIFCfg queries from a cvs log history that is read only once, at construction.
 * init runs the cvsScript command with the product name as its one argument and lets ReadCVS turn
 * the process output into CMMICVSVO records kept in cvsVO. The query methods then only walk that
 * list, with revision "1.1" standing for a file's creation and state "dead" for a deletion.
 * Because getChange rewrites each record's revision map, counts taken after it see only the
 * revisions it kept.
 */
package com.galnevia.process.cmmi.inf.cvs;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.cmmi.inf.CMMIIFCfg;
import com.galnevia.process.cmmi.inf.cvs.vo.CMMICVSRevisionVO;
import com.galnevia.process.cmmi.inf.cvs.vo.CMMICVSVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 实现对cvs接口的调用
 */
public class CMMIIfCVS implements CMMIIFCfg {
	
	/**
	 * Loaded once by init and read by every query; it stays empty if init fails, so queries then
	 * give zero counts or an empty list.
	 */
	ArrayList cvsVO = new ArrayList();
	String script = "";
	private String productname = "";
	
	public CMMIIfCVS(){
		init();
	}
	
	public CMMIIfCVS(String productname){
		this.productname = productname;
		init();
	}
	
	private void init(){
		try{
	        //取得命令行字串
            script = Environment.getInstance().getParameter("cvsScript").getValue();
            // An array keeps script and productname as separate arguments, so a name containing
            // spaces reaches the script as one argument.
            String[] cmd = new String[2];
            cmd[0] = script;
            cmd[1] = productname;
            
            Process pr = null;
            
            //执行命令行命令
        	pr = Runtime.getRuntime().exec(cmd);			
            
            ReadCVS readCVS = new ReadCVS();
            //取得返回的VO数据
            cvsVO = (ArrayList)readCVS.readCVSLog(pr);	
        }catch(Exception ex){
			ex.printStackTrace();			
		}       
	}
	
	//测试方法
	public static void main(String[] args){
		CMMIIfCVS cvs = new CMMIIfCVS("网络银行证券交易系统");
		HashMap map = new HashMap();
		map.put("Date", new Date("2007/07/31"));		
		map.put("Date1", new Date("2007/07/01"));
		map.put("Date2", new Date("2007/07/30"));
		try{
			System.out.println(cvs.getCFGSum(map));
			HashMap hm = cvs.getConfigData(map);
			// If getConfigData failed, hm has no entries, so hm.get returns null and toString
			// throws; the empty catch then ends the output silently.
			System.out.println("add: "+hm.get("add").toString());
			System.out.println("del: "+hm.get("del").toString());
			System.out.println("upt: "+hm.get("upt").toString());	
			System.out.println("end!");	
		}catch(Exception ex){
			
		}
	}
	
	
	/*
	 * @see com.galnevia.process.cmmi.inf.CMMIIFCfg#getCFGSum(java.util.HashMap)
	 * 取得指定日期之前文件总数量的方法
	 */
	public int getCFGSum(HashMap map) {
	    int num = 0;
		try{			
			Date endDate = (Date)map.get("Date");						
			for (int i=0; i < cvsVO.size(); i++){
			    
				CMMICVSVO cvsvo = (CMMICVSVO)cvsVO.get(i);	
				//判断日期及是否是已经删除了的文件
				CMMICVSRevisionVO rvo = (CMMICVSRevisionVO)cvsvo.getRevisionList().get("1.1");	
				// Strictly before: ReadCVS keeps only the day, so a file first committed on the
				// same day as a midnight endDate is not counted.
				if (rvo.getDate().before(endDate)){
					// isDelete is 1 when any revision is dead, so a file deleted even after
					// endDate is left out.
					if (cvsvo.getIsDelete() == 0 ){
					    num+=1;//符合条件，累加1
					}
				}
			}			
		}
		catch (Exception ex){
			ex.printStackTrace();
		
		}
		return num;		
	}
	
	/*
	 * Hashmap中的，add表示新增加的文件，del表示被删除的文件，upt表示被修改过的文件，这3个分类不能出现叠加情况，
	 * 具体的，在同一个修订版版本中，要么只有del、要么只有add、要么是upt
	 * @see com.galnevia.process.cmmi.inf.CMMIIFCfg#getConfigData(java.util.HashMap)
	 */
	public HashMap getConfigData(HashMap map) {
		// Both bounds are inclusive, as in getChange (ReadCVS keeps the day only). One file can add
		// one to add and any number to del and upt. Any failure returns the map without entries.
		HashMap hm = new HashMap();
		try{
		    //get parameters
			Date startDate = (Date)map.get("Date1");
			Date endDate = (Date)map.get("Date2");
			int add = 0;
			int del = 0;
			int upt = 0;	

			for (int i = 0; i < cvsVO.size(); i++){//取出一个row
			    //取得修订版的Map
				HashMap hmRevision = ((CMMICVSVO)cvsVO.get(i)).getRevisionList();
				CMMICVSRevisionVO revision = (CMMICVSRevisionVO)hmRevision.get("1.1");
				
				//判断新建时间，如果在范围内，增加
                if (!revision.getDate().before(startDate)&&!revision.getDate().after(endDate))
                    add += 1;
                Iterator it = hmRevision.keySet().iterator();
                while (it.hasNext()){
                    String sKey = it.next().toString();
                    if (sKey.equals("1.1"))
                        continue;
                    else{
                        CMMICVSRevisionVO r = (CMMICVSRevisionVO) hmRevision.get(sKey); 
                        //判断修订版时间，如果在范围内，增加
                        if (!r.getDate().before(startDate)&&!r.getDate().after(endDate)){
                            // cvs marks a removed file's revision with state dead; any other
                            // state, such as Exp, counts as an update.
                            if (r.getState().equals("dead"))//根据状态位判断属于删除还是修改
                                del += 1;
                            else
                                upt += 1;
                        }
                    }
                }    
            }        
			//返回相应的hashmap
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
			
			for (int i = 0; i < cvsVO.size(); i++){
				CMMICVSVO cvsvo = (CMMICVSVO)cvsVO.get(i);					
                HashMap hmRevision = cvsvo.getRevisionList();
                HashMap hmItems = new HashMap();
                Iterator it = hmRevision.keySet().iterator();
                while (it.hasNext()){
                    String sKey = it.next().toString();
                    CMMICVSRevisionVO r = (CMMICVSRevisionVO) hmRevision.get(sKey);
                    if (sKey.equals("1.1")){//1.1：表示第一个修订版，总是保留
                        hmItems.put(sKey, r);
                        continue;
                    }    
                    else{
                        // Inclusive on both ends; when endDate is a midnight, a revision made at
                        // any time on that day is kept.
                        if (!r.getDate().before(startDate))
                            if (!r.getDate().after(endDate))
                                hmItems.put(sKey, r);     
                    }        
                }
                // Overwrites the stored record's map, so later getConfigData or getChange calls on
                // this object see only the kept revisions.
                cvsvo.setRevisionList(hmItems);           
            }
            // Returns the field itself, not a copy.
            listVO = cvsVO;//把所有的listVO返回
		}catch(Exception ex){		    
			ex.printStackTrace();	
		}
		return	listVO;
	}
	/**
	 * The DBManager argument is ignored.
	 */
	public void setVPDBManager(DBManager dbm) {
		
	}

}

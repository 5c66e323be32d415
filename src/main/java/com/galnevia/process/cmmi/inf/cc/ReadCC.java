/*
 * Reads a text stream of "Key: value" records, each ending with a line that starts with ";", and
 * turns them into one CMMICCVO per file name. Only records with version "0" that are either
 * "create version" events or carry an "Uncataloged" line are kept; the rest are skipped when their
 * ";" line is reached. Uncataloged records become deletion entries kept apart, and after the whole
 * stream is read each one is merged into every matching file record, which is then flagged
 * deleted.
 */
package com.galnevia.process.cmmi.inf.cc;

import com.galnevia.process.cmmi.inf.cc.vo.CMMICCRevisionVO;
import com.galnevia.process.cmmi.inf.cc.vo.CMMICCVO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReadCC {
	/**
	 * Any exception is printed and the list built up to that point is returned; because records
	 * are copied into the list only after the whole stream is read, an exception inside the read
	 * loop returns an empty list.
	 */
	public List readCVSLog(InputStreamReader isReader){
    	HashMap hmFile = new HashMap();
        HashMap hmDeleteFile = new HashMap();
    	SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
    	CMMICCVO ccvo = null;
    	List listCCVO = new ArrayList();
    	String line = "";
		try{
			BufferedReader br = new BufferedReader(isReader);
			while ((line = br.readLine()) != null){
				// Fully blank lines between records are skipped; the field values below start
				// empty again for each record.
				if (line.trim().equals("")) continue;
				String fileName = "", version = "", date = "";
				String state = "", predecessor = "", comment = "", ea = "";	
				// Each pass examines one line; a line not starting with ";" is set to "" so the
				// next pass reads the following line, and field values carry over until the ";"
				// line closes the record. Every record must end with a ";" line: at end of stream
				// readLine returns null and startsWith throws.
				do{	  
				  if (line.equals("")){
				      line = br.readLine();
				  }
				  if (line.startsWith("Name:")){
					  fileName = line.replaceAll("Name: ", "").trim();  
				  } 
				  if (line.startsWith("Version:")){
					  version = line.replaceAll("Version: ", "").trim(); 
				  }
				  if (line.startsWith("Date:")){
					  date = line.replaceAll("Date: ", "").trim();  
				  } 
				  if (line.startsWith("Event:")){
					  state = line.replaceAll("Event: ", "").trim();  
				  } 
				  if (line.startsWith("Type:")){
					  predecessor = line.replaceAll("Type: ", "").trim();  
				  } 
				  if (line.startsWith("Comment:")){
					  comment = line.replaceAll("Comment: ", "").trim();  
				  } 
				  if (line.startsWith("Uncataloged")){
					  ea = line.trim();  
				  } 				  
				  if (line.startsWith(";")){
					  //只处理0版本的记录
					  if (!version.equals("0") || (!state.equals("create version") && ea.equals(""))) {
						  break;
					  }
					  if (!ea.equals(";") && !ea.equals("")) {//有Uncataloged记录，记录该文件被删除
						        // The key joins the file name and the text between the first pair
						        // of double quotes in the Uncataloged line, so Name "dir" with a
						        // quoted "x" gives "dir;x"; the merge below splits this key back
						        // at ";".
						        String file = fileName+";" + ea.split("\"")[1];
		                        ccvo = (CMMICCVO)hmDeleteFile.get(file); //检查是否已经存在了记录
		                        if (ccvo == null){
		                            ccvo = new CMMICCVO();
		                            hmDeleteFile.put(file, ccvo);
		                        }   
		                        ccvo.setFileName(file);                       
		                        CMMICCRevisionVO ccrvo = (CMMICCRevisionVO)ccvo.getRevisionList().get("0");
		                        if (ccrvo == null){
		                            ccrvo = new CMMICCRevisionVO();
		                            ccvo.getRevisionList().put("0",ccrvo);
		                        }               
		                        // The date must be in yyyyMMdd form; a value that cannot be parsed
		                        // throws and ends the whole parse.
		                        ccrvo.setDate(fmt.parse(date));
		                        ccrvo.setRevision(version);
		                        ccrvo.setState("del");
					  }
					  else
					  {
						    //把记录放入HashMap中存放起来
						    ccvo = (CMMICCVO)hmFile.get(fileName);
	                        if (ccvo == null){
	                            ccvo = new CMMICCVO();
	                            hmFile.put(fileName, ccvo);
	                        }   
	                        ccvo.setFileName(fileName);                    
	                        CMMICCRevisionVO ccrvo = (CMMICCRevisionVO)ccvo.getRevisionList().get(version);
	                        if (ccrvo == null){
	                            ccrvo = new CMMICCRevisionVO();
	                            ccvo.getRevisionList().put(version,ccrvo);
	                        }
	                        ccrvo.setDate(fmt.parse(date));
	                        ccrvo.setRevision(version);
	                        // An empty state marks a non-deletion revision; CMMICC counts any
	                        // state other than "del" as an update.
	                        ccrvo.setState("");
					  }
					  break;
				  }else{
				      line = "";
				  }
				}while(true);					
			}	
			//把HashMap中的记录读入到List中
            Iterator it = hmFile.keySet().iterator();
            while (it.hasNext()){
                String sKey = it.next().toString();
                listCCVO.add(hmFile.get(sKey));                       
            }           
            it = hmDeleteFile.keySet().iterator();
            while (it.hasNext()){
                String sKey = it.next().toString();
                CMMICCVO cvo = (CMMICCVO)hmDeleteFile.get(sKey);
                // A deletion entry "dir;x" matches every file whose name starts with "dir" and
                // ends with "x", so one entry can mark several files, and it is stored under its
                // own revision string, replacing any revision with the same key.
                for (int i=0 ; i < listCCVO.size(); i++){
                	CMMICCVO cvo0 = (CMMICCVO)listCCVO.get(i);
                	String[] ea = cvo.getFileName().split(";");
                	if (cvo0.getFileName().startsWith(ea[0]))
                        if (cvo0.getFileName().endsWith(ea[1])){
                            CMMICCRevisionVO cvrvo = (CMMICCRevisionVO)cvo.getRevisionList().get("0");
                            cvo0.getRevisionList().put(cvrvo.getRevision(), cvrvo);
                            cvo0.setIsDelete(1);  
                        }
                }
            }
            // The reader is closed only when parsing succeeds; the exception path skips this line.
            br.close();
		}catch(Exception ex){
			ex.printStackTrace();			
		}	
		return listCCVO;
	}
}

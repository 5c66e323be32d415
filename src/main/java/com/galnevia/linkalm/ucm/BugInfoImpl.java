/*
 * Implements IBugInfo by turning a task XML document into a new bug or change record. It parses
 * the text with dom4j and reads the objecttype of the first TaskSche. It takes a fresh id from
 * UIDGenerator under "changeid" or "bugid", gets the insert statements from ObjectUtil, and runs
 * them as one batch. The new id is returned in the success XML.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.eis.EisUtils;
import com.galnevia.linkalm.defect.IBugInfo;

import java.sql.SQLException;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BugInfoImpl  implements IBugInfo{
  private static ILogger log = LoggerManager.getInstance().create(BugInfoImpl.class.getName());

  public BugInfoImpl()
  {
  }

  public String updateBug(String bugxml){
	 
	 bugxml = EisUtils.legalXMLStr(bugxml);
	 
	 ArrayList<String> sqlList = new ArrayList<String>();
	 Document document = null;
	     try {
	       document = DocumentHelper.parseText(bugxml);
		} catch (DocumentException e) {
			log.error("[接口调用异常][" + e.fillInStackTrace() + "]");
		  	return  "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}
		String str_return ="";
		DBManager db =null;
		try {
			db= new  DBManager ();
			db.newConnection();
			// If the node or its objecttype attribute is missing, the NullPointerException is
			// caught below and reported with code 0000.
			Element objectel = (Element)document.getRootElement().selectSingleNode("//TaskScheInfo/TaskSches/TaskSche");
			String GigraType = objectel.attributeValue("objecttype").toString();
			
			int bugid=0;
			ObjectUtil objectUtil = new ObjectUtil();
			System.out.println(GigraType);
			// Types other than CHANGE and BUG allocate no id and run nothing, yet still return
			// success with msg "0".
			if(GigraType.equals("CHANGE")){
		            UIDGenerator idctrl=new UIDGenerator();
					bugid=(int)idctrl.getNewID(db, "changeid");
					 sqlList.addAll(objectUtil.insertChangesql(db, document, bugid));
			}
			else if(GigraType.equals("BUG")){
				UIDGenerator idctrl=new UIDGenerator();
				bugid=(int)idctrl.getNewID(db, "bugid");
				 sqlList.addAll(objectUtil.insertBugsql(db, document, bugid));
			}
			// The batch runs only when ObjectUtil produced statements.
			if(sqlList.size()>0){
				db.executeBatch(sqlList);
			}
			
			// The new record id is returned in the msg attribute.
			str_return = "<?xml version=\"1.0\" encoding=\"GB2312\"?><result type=\"success\" msg=\""+bugid+"\"/>";
			
		} catch (SQLException e) {
			e.printStackTrace();
			return this.returnFailStr(e.toString(), "0000");
		} catch (Exception e) {
			e.printStackTrace();
			return this.returnFailStr(e.toString(), "0000");
		}
		finally{
			db.closeConnection(db.conn);
		}
	    
	   
		return str_return;
	}

	private String returnFailStr(String exception, String exCode) {
		StringBuffer result = new StringBuffer();
		// Same GB2312 error reply as in BugCRService, with entity-escaped exception text and the
		// given error number.
		result.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		result.append("<result type=\"fail\" >");
		String msg = "<errormsg code=\"\" " + "errornumber=\"" + exCode+ "\"  msg=\"" + exception.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				+ "\"></errormsg>";
		result.append(msg);
		result.append("</result>");
		log.error("[接口调用异常][" + result.toString() + "]");
		return result.toString();
	}

	
}

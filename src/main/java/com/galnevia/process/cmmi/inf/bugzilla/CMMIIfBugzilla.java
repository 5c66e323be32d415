/*
 * Reads bug data from a Bugzilla database for the bug-tool interface. Each data method creates a
 * new CMMIIFDBManager for "BugZilla", opens it, hands it to CMMIBugzillaDAO and closes it in a
 * finally block before returning. getParam parses a fixed XML skeleton of seven Condition elements
 * and fills each one with Keyword children from the DAO's cond1 to cond7 lists. The dbm field is
 * replaced on every call, so calls on one instance share it. Exceptions are caught, so data
 * methods return an empty list and getParam returns the document as far as it was built.
 */
package com.galnevia.process.cmmi.inf.bugzilla;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.cmmi.inf.CMMIIFBug;
import com.galnevia.process.cmmi.inf.CMMIIFDBManager;
import com.galnevia.process.cmmi.inf.bugzilla.dao.CMMIBugzillaDAO;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Bugzilla工具接口实现类
 */
public class CMMIIfBugzilla implements CMMIIFBug {

	/* Bugzilla连接管理器 */
	CMMIIFDBManager dbm = null;
	
	/* 获取Bugzilla参数信息 */
	CMMIBugzillaDAO bugzilladao = new CMMIBugzillaDAO();
	
	/**
	 * Does nothing because the DAO is already created when the field is initialized.
	 */
	public CMMIIfBugzilla(){

	}

	/**
	 * Ignores the manager it is given, since each method below builds its own Bugzilla connection
	 * manager.
	 */
	@Override
	public void setVPDBManager(DBManager dbm2){};
	
	/**
	 * Builds a Conditions root holding Condition1 to Condition7, each named Key1 to Key7. getParam
	 * looks these elements up by these exact names, so a renamed element here must be renamed
	 * there too.
	 */
	private String getParamStructrue(){				
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		buffer.append("<Conditions xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		buffer.append("<Condition1>");	
		buffer.append("<Name>Key1</Name>");
		buffer.append("</Condition1>");
		buffer.append("<Condition2>");
		buffer.append("<Name>Key2</Name>");
		buffer.append("</Condition2>");
		buffer.append("<Condition3>");
		buffer.append("<Name>Key3</Name>");
		buffer.append("</Condition3>");
		buffer.append("<Condition4>");
		buffer.append("<Name>Key4</Name>");
		buffer.append("</Condition4>");
		buffer.append("<Condition5>");
		buffer.append("<Name>Key5</Name>");
		buffer.append("</Condition5>");
		buffer.append("<Condition6>");
		buffer.append("<Name>Key6</Name>");
		buffer.append("</Condition6>");
		buffer.append("<Condition7>");
		buffer.append("<Name>Key7</Name>");
		buffer.append("</Condition7>");

		buffer.append("</Conditions>");
		return buffer.toString();
	}
	/**
	 * 获取细化参数：每个Condition节点下附加从Bugzilla读取的Keyword子节点
	 * @return : 参数结构的XML字符串
	 */
	@Override
	public String getParam(String str) {
		Document doc = null;
		XMLUtils xml = new XMLUtils();
		Element root = null;
		String strUrlPara = str;		
		try {
			doc = xml.createDocument(getParamStructrue());
			root = xml.getRootElement(doc);
			// Looks up all seven Condition elements before any query runs, so the loops below only
			// need to append to them.
			Element e_key1 = xml.getChild(root, "Condition1");
			Element e_key2 = xml.getChild(root, "Condition2");
			Element e_key3 = xml.getChild(root, "Condition3");
			Element e_key4 = xml.getChild(root, "Condition4");
			Element e_key5 = xml.getChild(root, "Condition5");
			Element e_key6 = xml.getChild(root, "Condition6");
			Element e_key7 = xml.getChild(root, "Condition7");

			// The connection is opened only after the skeleton has parsed, so a parse failure
			// never opens one.
			dbm = new CMMIIFDBManager("BugZilla");
			dbm.newConnection();		
			//以下获得bugzilla条件
			bugzilladao = new CMMIBugzillaDAO();
			try {
				// Fills the DAO's cond1 to cond7 lists, which the loops below read after the
				// connection has closed.
				bugzilladao.getAllCond(dbm,strUrlPara);
			} finally {
				// Closing in finally releases the connection even when getAllCond throws. That
				// exception then reaches the outer catch, and no Keywords are added.
				dbm.closeConnection();
			}

			for(int i=0;i<bugzilladao .cond1.size();i++){
				Element child = xml.createElement("Keyword");
				// Each entry must read "text,id": the text before the last comma becomes the Keyword
				// text and the rest its id attribute. An entry with no comma throws here, and later
				// Keywords are not added.
				String[] strparam=bugzilladao .cond1.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key1, child);
			}			
			// Condition2 to Condition7 repeat the same split. For example, "a,b,12" splits at its
			// last comma only, giving the text "a,b" and the id "12".
			for(int i=0;i<bugzilladao .cond2.size();i++){
				Element child = xml.createElement("Keyword");
				String[] strparam=bugzilladao .cond2.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);	
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key2, child);
			}
			for(int i=0;i<bugzilladao .cond3.size();i++){
				Element child = xml.createElement("Keyword");
				String[] strparam=bugzilladao .cond3.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);	
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key3, child);
			}
			for(int i=0;i<bugzilladao .cond4.size();i++){
				Element child = xml.createElement("Keyword");
				String[] strparam=bugzilladao .cond4.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);	
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key4, child);
			}
			for(int i=0;i<bugzilladao .cond5.size();i++){
				Element child = xml.createElement("Keyword");
				String[] strparam=bugzilladao .cond5.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);	
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key5, child);
			}
			for(int i=0;i<bugzilladao .cond6.size();i++){
				Element child = xml.createElement("Keyword");
				String[] strparam=bugzilladao .cond6.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);	
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key6, child);
			}
			for(int i=0;i<bugzilladao .cond7.size();i++){
				Element child = xml.createElement("Keyword");
				String[] strparam=bugzilladao .cond7.get(i).toString().split(",(?=[^,]*$)");
				xml.setText(child,strparam[0]);	
				xml.setAttribute(child,"id",strparam[1]);//适用于下拉列表绑定参数支持
				xml.addContent(e_key7, child);
			}
		} catch (Exception e) {
		}

		// Any exception above was discarded without a trace, so this XML may hold only some of the
		// Keywords, or none.
		return xml.getString(doc, true);
	}
   
	/**
	 * 从BugZilla数据库获取测试数据
	 * @param： hashmap parm项目名、状态、父项目等基本信息
	 * @return： arraylist 查询结果
	 */
	@Override
	public ArrayList getTestData(HashMap parm) {
		// Starts empty so that a failed connection or query still returns a list.
		ArrayList result = new ArrayList();
		try {
			dbm = new CMMIIFDBManager("BugZilla");
			dbm.newConnection();
			try {
				// Uses the DAO held in the field rather than a new one.
				result = bugzilladao.getBugzillaData(dbm, parm);
			} finally {
				dbm.closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public ArrayList getStayTestData(HashMap parm) {
		// Follows the same open, query and close-in-finally order as getTestData, but reads
		// through getStayData.
		ArrayList result = new ArrayList();
		try {
			dbm = new CMMIIFDBManager("BugZilla");
			dbm.newConnection();
			try {
				result = bugzilladao.getStayData(dbm, parm);
			} finally {
				dbm.closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
   
	@Override
	public ArrayList getOpenClose(HashMap parm) {
		// Opens and closes a connection with no query in between, so the caller always gets back
		// the empty list created here.
		ArrayList result = new ArrayList();
		try {
			dbm = new CMMIIFDBManager("BugZilla");
			dbm.newConnection();
			dbm.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void main(String[] args){
		
		//获取细化参数的接口
		CMMIIfBugzilla ifBugzilla = new CMMIIfBugzilla();
		HashMap params = new HashMap();
		params.put("Key1","major");				
		params.put("productName","visual project");
		
		String xml;
		try{
			// Only the productName value reaches getParam, where it becomes the filter passed to
			// getAllCond.
			xml = ifBugzilla.getParam(params.get("productName").toString());//获取细化参数的接口
			System.out.print(xml);
		}catch(Exception e){
			
		}
	}
}

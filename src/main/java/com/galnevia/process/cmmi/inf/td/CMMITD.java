/*
 * Serves bug statistics from a per-product test-management database through the CMMIIFBug
 * interface. Each public call resolves the product to a database name, opens a CMMIIFTDDBManager
 * on it, passes it to a CMMITDDAO and closes it in a finally block, so no connection outlives the
 * call. getParam turns the DAO's seven condition lists into XML whose Keyword id attributes are
 * the item ids that callers later send back as Key1 to Key7 in the parameter maps of the query
 * methods. Exceptions are printed and swallowed, so callers get an empty list or a partly built
 * document.
 */
package com.galnevia.process.cmmi.inf.td;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.cmmi.inf.CMMIIFBug;
import com.galnevia.process.cmmi.inf.CMMIIFDBManager;
import com.galnevia.process.cmmi.inf.td.dao.CMMIIFTDDBManager;
import com.galnevia.process.cmmi.inf.td.dao.CMMITDDAO;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

public class CMMITD implements CMMIIFBug{
	
    CMMIIFDBManager dbm = null;
    /**
     * Reassigned by each call with a manager that the same call closes before returning.
     */
    CMMIIFTDDBManager dbmqc = null;
    /**
     * Used by the three query methods; getParam replaces it with a fresh instance before loading,
     * since getAllCond appends to the DAO's lists and reusing one would repeat every keyword.
     */
    CMMITDDAO qcdao = new CMMITDDAO();

    
    /**
     * Ignores the manager given; each call opens its own connection from the product's database
     * name.
     */
    @Override
    public void setVPDBManager(DBManager vDBM){

	}

    /**
     * Uses the environment parameter named after the product as the database name; an exception
     * during the lookup, a null value or an empty value each fall back to "default_tdtest_db".
     */
    private String getDBName(String productName){
    	String dbName = "";
    	try{
    		dbName = Environment.getInstance().getParameter(productName).getValue();
    	}catch(Exception ex){
    		
    	}
    	if( dbName == null || dbName.equalsIgnoreCase("") ){
    		dbName = "default_tdtest_db";
    	}
    	return dbName;
    }
    
    /**
     * Builds the XML skeleton: a Conditions root with Condition1 to Condition7, each holding the
     * Name KeyN, which getParam then fills with Keyword children.
     */
    private String getParamStructrue(){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append("<Conditions xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
		sb.append("<Condition1><Name>Key1</Name></Condition1>");
		sb.append("<Condition2><Name>Key2</Name></Condition2>");
		sb.append("<Condition3><Name>Key3</Name></Condition3>");
		sb.append("<Condition4><Name>Key4</Name></Condition4>");
		sb.append("<Condition5><Name>Key5</Name></Condition5>");
		sb.append("<Condition6><Name>Key6</Name></Condition6>");
		sb.append("<Condition7><Name>Key7</Name></Condition7>");
		sb.append("</Conditions>");

		return sb.toString();
	}
	
	
	/**
	 * Fills ConditionN with one Keyword per entry of condN, keeping the DAO's al_absolute_path
	 * order; an entry "Critical,12" becomes a Keyword with text Critical and id 12. If loading the
	 * conditions throws, the fill loops are skipped and the skeleton alone is returned.
	 */
	@Override
	public String getParam(String productName){

		XMLUtils xmlUtils = new XMLUtils();
		
		Document doc = null;
		
		try {
			
			doc = xmlUtils.createDocument(getParamStructrue());
			
			Element root = xmlUtils.getRootElement(doc);
			
			Element cond1 = xmlUtils.getChild(root, "Condition1");
			Element cond2 = xmlUtils.getChild(root, "Condition2");
			Element cond3 = xmlUtils.getChild(root, "Condition3");
			Element cond4 = xmlUtils.getChild(root, "Condition4");
			Element cond5 = xmlUtils.getChild(root, "Condition5");
			Element cond6 = xmlUtils.getChild(root, "Condition6");
			Element cond7 = xmlUtils.getChild(root, "Condition7");
        	
            String dbName = this.getDBName(productName);
            if( dbName.length() > 0 ){

    	      dbmqc = new CMMIIFTDDBManager(dbName);
    	      dbmqc.newConnection();
              qcdao = new CMMITDDAO();
              try{
                // Closing in finally runs even when a query fails; the exception then goes on to
                // the outer catch.
                qcdao.getAllCond(dbmqc);
              }finally{
                dbmqc.closeConnection();
              }
  	        
            }
			
			for(int i=0;i<qcdao.cond1.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				// The DAO builds each entry as "description,itemId". The text takes the part before
				// the last comma, and the id attribute the part after it, the item id that
				// CMMITDDAO.getSQLKey matches for KeyN.
				String data[] = qcdao.cond1.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond1, keyWord);
			}
			
			for(int i=0;i<qcdao.cond2.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				String data[] = qcdao.cond2.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond2, keyWord);
			}
			
			for(int i=0;i<qcdao.cond3.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				String data[] = qcdao.cond3.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond3, keyWord);
			}
			
			for(int i=0;i<qcdao.cond4.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				String data[] = qcdao.cond4.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond4, keyWord);
			}
			
			for(int i=0;i<qcdao.cond5.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				String data[] = qcdao.cond5.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond5, keyWord);
			}
			
			for(int i=0;i<qcdao.cond6.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				String data[] = qcdao.cond6.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond6, keyWord);
			}
			
			for(int i=0;i<qcdao.cond7.size();i++){
				Element keyWord = xmlUtils.createElement("Keyword");
				String data[] = qcdao.cond7.get(i).toString().split(",(?=[^,]*$)");
				xmlUtils.setText(keyWord, data[0]);
				xmlUtils.setAttribute(keyWord, "id",data[1]);
				xmlUtils.addContent(cond7, keyWord);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlUtils.getString(doc, true);
	}
	
	/**
	 * Returns one count per item of the GroupBy field's list, in list order, filtered by the Key1
	 * to Key7 item ids and the Date1 to Date2 detection range; see CMMITDDAO.getQCData. Empty on
	 * any exception.
	 */
	@Override
	public ArrayList getTestData(HashMap parameters) {

		ArrayList sinterval = new ArrayList();

        try{
          String productName = (String)parameters.get("productName");
          String dbName = this.getDBName(productName);
          if( dbName.length() > 0 ){

	        dbmqc = new CMMIIFTDDBManager(dbName);
	        dbmqc.newConnection();
	        try{
	          sinterval = qcdao.getQCData(dbmqc, parameters);
	        }finally{
	          dbmqc.closeConnection();
	        }
          }
	}catch(Exception ex){
		ex.printStackTrace();
	}
    return sinterval;
  }
	

	/**
	 * Returns the five open-age bucket counts from CMMITDDAO.getStayData under the same key and
	 * date filters; empty on any exception.
	 */
	@Override
	public ArrayList getStayTestData(HashMap parameters) {
		ArrayList sinterval = new ArrayList();

        try{
          String productName = (String)parameters.get("productName");
          String dbName = this.getDBName(productName);
          if( dbName.length() > 0 ){

	        dbmqc = new CMMIIFTDDBManager(dbName);
	        dbmqc.newConnection();
	        try{
	          sinterval = qcdao.getStayData(dbmqc, parameters);
	        }finally{
	          dbmqc.closeConnection();
	        }
          }
	}catch(Exception ex){
		ex.printStackTrace();
	}
    return sinterval;
	}

	
	/**
	 * Returns the detected and closed counts for Date1 to Date2; the DAO catches its own query
	 * errors, so this catch sees failures such as opening the connection.
	 */
	@Override
	public ArrayList getOpenClose(HashMap parameters) {
		ArrayList sinterval = new ArrayList();

        try{
          String productName = (String)parameters.get("productName");
          String dbName = this.getDBName(productName);
          if( dbName.length() > 0 ){

	        dbmqc = new CMMIIFTDDBManager(dbName);
	        dbmqc.newConnection();
	        try{
	          sinterval = qcdao.getOpenClose(dbmqc, parameters);
	        }finally{
	          dbmqc.closeConnection();
	        }
          }
	}catch(Exception ex){
		ex.printStackTrace();
	}
    return sinterval;
	}

}

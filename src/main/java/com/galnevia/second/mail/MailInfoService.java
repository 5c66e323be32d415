/*
 * Keeps one shared instance that reads mail settings from the Spring bean file, looks up user
 * email addresses and records mail send results. getMailInfo finds the bean file through the
 * ServiceConfig environment parameter and parses it with dom4j, resolving Spring's bean DTD from
 * the same directory. It then copies the mailHandler bean's property values into a MailHandler.
 * getUserEmail and updateStats each open and close their own DBManager connection and swallow
 * exceptions, returning what was gathered or false.
 */
package com.galnevia.second.mail;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.mail.MailHandler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 邮件服务
 */

public class MailInfoService  {
	/**
	 * The one instance is created when the class loads, and the private constructor keeps others
	 * from being made.
	 */
	private static MailInfoService service = new MailInfoService();

    private MailInfoService() {
    }

    public static MailInfoService getInstance() {
        return service;
    }

    /**
     * 功能：从Spring配置文件的mailHandler中获取邮件信息
     * @return
     */
    public MailHandler getMailInfo() {

        String SpringConfigPath = "";
        Document doc = null;
         // Returned even when reading fails, holding whatever setters ran before the failure.
         MailHandler mailInfo = new MailHandler();
         Object o = new Object();
        try {
          SpringConfigPath = Environment.getInstance().getParameter("ServiceConfig").getValue();
          // Doubled slashes collapse, so conf//beans.xml becomes conf/beans.xml.
          SpringConfigPath = SpringConfigPath.replaceAll("//", "/");
        
            SAXReader sr = new SAXReader();
            // Spring的DTD从配置文件所在目录加载
	        sr.setEntityResolver(new EntityResolver()
			{
					public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId)
							{
									// Only Spring's bean DTD public ID is served locally;
									// returning null for any other entity leaves the parser to its
									// default lookup.
									if (publicId.equals("-//SPRING//DTD BEAN//EN"))
									{
                       
										String dtd ="";
										DataInputStream dd = null;
										
                        try {
											dtd =  Environment.getInstance().getParameter("ServiceConfig").getValue();
											// The DTD is spring-beans.dtd in the directory of the
											// ServiceConfig path, so /opt/conf/services.xml gives
											// /opt/conf/spring-beans.dtd; a path with no slash
											// makes substring throw, and null is returned.
											dtd =  dtd.substring(0,dtd.lastIndexOf("/"))+"/spring-beans.dtd";
											dd = new DataInputStream(new BufferedInputStream(new FileInputStream(dtd)));
                        }catch(Exception e){
											e.printStackTrace();
											return null;
										}
										return new InputSource(dd);  
									}else {
													return null;
									}
							}
			});
            doc = sr.read(SpringConfigPath);

            Element root = doc.getRootElement();
			
			// Only direct children of the root are scanned; each one with id mailHandler is read
			// in turn, and later values overwrite earlier ones.
			List beanList = root.elements();
			
            for (Iterator header = beanList.iterator(); header.hasNext();) {
              Element headerElement = (Element) header.next();
			
				
                if ("mailHandler".equals(headerElement.attributeValue("id"))) {
                  
				  for (Iterator i = headerElement.elementIterator(); i.hasNext();) {
                    Element pro = (Element) i.next();
                    if (! "property".equalsIgnoreCase(pro.getName())) {
                      continue;
                    }
					
                    // Names match exactly and unknown names are ignored, and only the value
                    // attribute is read; a property without a name attribute throws here, ending
                    // the scan with the fields set so far.
                    if (pro.attributeValue("name").equals("mail_smtp_host")){
                    mailInfo.setMail_smtp_host(pro.attributeValue("value"));
                    }
                    else if (pro.attributeValue("name").equals("mail_smtp_port")){
                    mailInfo.setMail_smtp_port(pro.attributeValue("value"));
                    }
                    else if(pro.attributeValue("name").equals("mail_smtp_auth")){
                    mailInfo.setMail_smtp_auth(pro.attributeValue("value"));
                    }
                    else if(pro.attributeValue("name").equals("username")){
                    mailInfo.setUsername(pro.attributeValue("value"));
                    }
                    else if (pro.attributeValue("name").equals("pswd")){
                    mailInfo.setPswd(pro.attributeValue("value"));
                    }
                    else if(pro.attributeValue("name").equals("fromaddr")){
                    mailInfo.setFromaddr(pro.attributeValue("value"));
                    }
                    else if (pro.attributeValue("name").equals("mailflag")){
                    mailInfo.setMailflag(pro.attributeValue("value"));
                    }
					  
                }
			

              }

            }

		}catch(Exception e){
			e.printStackTrace();
		}
		return mailInfo;

      }
 public String getUserEmail(String users_id){
    DBManager dbm = new DBManager();
    // Each comma-free run of the id list becomes a placeholder, so "u1,u2,u3" gives in (?,?,?); a
    // null list gives one placeholder bound to null.
    String strsql = "select email from org_userinfo where userid in ("+String.valueOf(users_id).replaceAll("[^,]+", "?")+")";
    String result =new String("");
    StringBuffer sbf=new StringBuffer(result);
    try {
      dbm.newConnection();
      Vector emailInfo=dbm.executeQueryVector3LowerCase(strsql, users_id == null ? new Object[] {null} : users_id.split(","));
      if(emailInfo!=null){
        for(int i=0;i<emailInfo.size();i++){
          Hashtable ht=(Hashtable)emailInfo.get(i);
          // Every address is followed by a comma, so two rows give "e1,e2,", while no rows or an
          // early failure give an empty string.
          sbf.append(ht.get("email")).append(",");
        }

      }
    }catch(SQLException sqle){
      sqle.printStackTrace();
    }catch (Exception e){
      e.printStackTrace();
    }finally{
      // The connection is closed on every path, including after a swallowed exception.
      if (null != dbm) {
        dbm.closeConnection();
        dbm = null;
      }
    }
    result =sbf.toString();
    return result;
  }
  public boolean updateStats(String receipt,int resource_id,String mail_address,int send_result){
    DBManager dbm =new DBManager();
    boolean result=false;
    try {
      dbm.newConnection();
      // The new id is one more than the current maximum, or 0 when the table is empty, so ids 1 to
      // 5 give 6.
      int id = dbm.executeQueryInt("select decode(max(id+1),'',0,max(id+1)) from mail_send_stat");
        StringBuffer isql = new StringBuffer(
            "insert into mail_send_stat values (");
        // Values go in by table column position: the new id, resource_id, receipt, send_result,
        // the database time, then mail_address; only the two strings are bound as parameters.
        isql.append(id).append(",");
        isql.append(resource_id).append(",");
        isql.append("?,");
        isql.append(send_result).append(",");
        isql.append("sysdate,?)");
        dbm.update(isql.toString(), receipt, mail_address);
        // True only when the insert ran without an exception; any exception returns false, and
        // finally still closes the connection.
        result=true;
         
    }catch(SQLException sqle){
      return result;
    }catch (Exception e){
      return result;
    }finally{
      if (null != dbm) {
        dbm.closeConnection();
        dbm = null;
      }
    }
    return result;
  }
 
 
	 }

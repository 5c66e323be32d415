/*
 * Exports and imports configuration data between installations, and also holds two project
 * maintenance actions and a bulk re-publish of all projects. Export reads module and table
 * definitions from ImportData.xml, turns the selected tables' rows into SQL text, appends the
 * service config's cron timers and handler settings, and serializes the whole list into
 * exportdata.vp. Import reads importdata.vp, groups the statements by module, writes the timers
 * and handler settings back into the service config file and the running beans, then runs each
 * selected module's statements after the modules it links to. Progress goes to export.log or
 * import.log in the config directory, which both flows recreate at start.
 */
package com.galnevia.process.system.tools.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManagerHelper;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.tools.vo.ModuleVO;
import com.galnevia.process.system.tools.vo.TableInfoVO;
import com.galnevia.process.system.workitem.dao.EntityDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.project.vo.ResetmppVO;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.quartz.Scheduler;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.scheduling.quartz.CronTriggerBean;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ToolsDAO {
	private static ILogger log = LoggerManager.getInstance().create(ToolsDAO.class.getName());
	/**
	 * Ids of modules whose statements have already been queued during one importModuleData run. It
	 * is reset at the start of that run's module loop and shared by every recursive
	 * importOneModuleData call, so a linked module is executed at most once per run.
	 */
	private ArrayList addid = new ArrayList();
	/**
	 * Class names accepted when reading an import file. They match what getModuleData writes: an
	 * outer ArrayList of Strings, a HashMap of timers, and a LinkedHashSet of LinkedHashMap beans
	 * that hold HashMap properties.
	 */
	private static final List<String> IMPORT_DATA_CLASSES = Arrays.asList(
			"java.util.ArrayList", "java.util.HashMap", "java.util.LinkedHashMap",
			"java.util.HashSet", "java.util.LinkedHashSet", "java.lang.String");
	
	/**
	 * Wraps the import file stream so that deserialization resolves only the classes listed in
	 * IMPORT_DATA_CLASSES.
	 */
	private ObjectInputStream openImportDataStream(FileInputStream is) throws IOException {
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any other class name in the stream stops reading with InvalidClassException
				// before the class is loaded. That exception reaches the caller's catch block like
				// any other read failure.
				if (!IMPORT_DATA_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in import data");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Used in finally blocks so that a failure while closing is only logged and does not replace
	 * the exception already being thrown. The import methods also close their streams explicitly
	 * before this runs.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				log.error("closeQuietly:" + e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Lists projects for the reset screen. projectname and projectcode must be non-null, and an
	 * empty string skips that filter. Results are always limited to projects that have at least
	 * one tk_baseinfo row with timesheetflag=0.
	 */
	public ArrayList getProjectList(DBManager dbManager, String projectname, String projectcode) throws Exception {
		ArrayList returnList=new ArrayList();
		String sql="";
		
		if(!projectname.equals("")){
			// Single quotes are doubled before being placed in the LIKE literal, so a name ab'c
			// becomes like '%ab''c%'.
			sql = sql +" and projectname like '%"+projectname.replace("'", "''")+"%'";
		}
		if(! projectcode.equals("")){
			sql = sql + " and projectCode like '%" + projectcode.replace("'", "''") +"%'";
		}
		sql += " and projectid in (select distinct t.projectid from tk_baseinfo t where t.timesheetflag=0 )";
		try{
			// Keeps undeleted projects of type 1, 3 or 4 whose current status is not one of the
			// flag=2 statuses for object ids 0, 1, 3 and 4. The optional filter clauses are
			// appended after that.
			Vector result=dbManager.executeQueryVector3("select * from pj_baseinfo where delflag=0 and type in (1,3,4) and CURRENTSTATUS not in (select STATID from workprocess_stat where delflag=0 and flag=2 and OBJECTID in (0,1,3,4)) "+sql);
			for(Iterator it=result.iterator();it.hasNext();){
				// The row keys are read in upper case. If any of the four read columns is null,
				// toString throws and the catch below rethrows it.
				Hashtable ims=(Hashtable)it.next();
				ResetmppVO rprohdVO=new ResetmppVO();
				rprohdVO.setProjectname(ims.get("projectname".toUpperCase()).toString());
				rprohdVO.setProjectcode(ims.get("projectcode".toUpperCase()).toString());
				rprohdVO.setProjectid(Long.parseLong(ims.get("projectID".toUpperCase()).toString()));
				rprohdVO.setPptype(Integer.parseInt(ims.get("pptype".toUpperCase()).toString()));
				returnList.add(rprohdVO);
			}
		}catch(SQLException e){
			log.error("getProjectList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("getProjectList() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return returnList;
	}
	
	/**
	 * Toggles pptype and clears the checkout fields in one update. A current pptype of 0 becomes
	 * 1, and any other value becomes 0. projectID is inserted into the SQL as it stands, so it
	 * must be numeric text.
	 */
	public void updateSetret(DBManager dbManager,String projectID) throws Exception{
		String sql="";
		try{
			int pptype=dbManager.executeQueryInt("select pptype from pj_baseinfo where projectID="+projectID);
			if(pptype==0){
				sql="update pj_baseinfo set checkoutflag=null,checkoutuserid=null,pptype=1 where projectid="+projectID;
				dbManager.update(sql);
			}else{
				sql="update pj_baseinfo set checkoutflag=null,checkoutuserid=null,pptype=0 where projectid="+projectID;
				dbManager.update(sql);
			}
		}catch(SQLException e){
			log.error("updateSetret() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("updateSetret() [message]:" + e.getMessage() + " [String]:"
					+ e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}
	}
	/**
	 *将所有项目发布为新项目,之前发布失败的也需要重新发布 
	 */
	public String updateNewPorject(DBManager dbManager)throws Exception {
		// The returned text is the success message unless an exception occurs. Because the catch
		// is outside the loop, the first failing project stops the run, leaves the later projects
		// unpublished, and returns the failure message.
		String flag = "升级成功";
		try{
			// There is no where clause, so every row of pj_baseinfo is published, whatever its
			// delflag or type.
			String sql = "select projectid from pj_baseinfo";
			Vector v = dbManager.executeQueryVector3(sql);
			if(v != null && v.size() != 0){
				for (int i = 0; i < v.size(); i ++){
					Hashtable table = (Hashtable)v.get(i);
					String projectid = (table.get("projectid".toUpperCase())).toString();
					if(projectid != null && projectid.trim().length() != 0){
						// A new ProjectIndicator is built for each project. The id must parse as
						// an int.
						ProjectIndicator projectIndicator = new ProjectIndicator(dbManager);
						projectIndicator.publish(Integer.parseInt(projectid), 1);	
					}
				}
			}
			
		}catch (Exception ex){
			flag = "升级失败";
			log.error("Error for update EMP2.0 project updateNewPorject:" + ex);
		}
		return flag;
	}
	
	/**
	 * Parses ImportData.xml in the config directory. The root's children are module elements,
	 * their children are table elements, and the tables' children are column elements. A missing
	 * required attribute makes attribute(...) return null and getValue throw, which is rethrown
	 * after the log entry.
	 */
	public ArrayList getModuleDataXml(DBManager dbManager) throws Exception{
		ArrayList modulelist = new ArrayList();
		try {
			String path = getConfigPath();
			SAXReader saxReader = new SAXReader();
			Document document = saxReader.read(path + "/ImportData.xml");
			Element element = document.getRootElement();
			List module = element.elements();
			for (int i = 0; i < module.size(); i++) {
				ModuleVO vo = new ModuleVO();
				Element moduleelement = (Element) module.get(i);
				String id = moduleelement.attribute("id").getValue();
				String modulename = moduleelement.attribute("modulename")
						.getValue();
				String description = moduleelement.attribute("description")
						.getValue();
				String linkmodule = moduleelement.attribute("linkmodule")
						.getValue();
				String modulepath = moduleelement.attribute("modulepath").getValue();
				vo.id = id;
				vo.modulename = modulename;
				vo.description = description;
				vo.linkmodule = linkmodule;
				vo.modulepath = modulepath;
				List table = moduleelement.elements();
				ArrayList listtable = new ArrayList();
				log.info("modulename=" + modulename);
				
				/*
				 * 每个table元素：tablename、keyid，可选importtype和search；
				 * 其下的column元素列出要更新的列，元素文本为该列的固定值
				 */
				for (int j = 0; j < table.size(); j++) {
					Element tableelement = (Element) table.get(j);
					TableInfoVO infovo = new TableInfoVO();
					String tablename = tableelement.attribute("tablename")
							.getValue();
					String keyid = tableelement.attribute("keyid")
							.getValue();
					log.info("tablename=" + tablename);
					
					infovo.tablename = tablename;
					infovo.keyid = keyid;
					// importtype and search are optional. When either is absent, the field keeps
					// whatever TableInfoVO sets it to, and getModuleDataSql compares it with
					// equals.
					if(tableelement.attribute("importtype")!=null){
						infovo.importtype = tableelement.attribute("importtype").getValue();
					}
					if(tableelement.attribute("search")!=null){
						infovo.search = tableelement.attribute("search").getValue();
					}
					List column = tableelement.elements();
					
					for (int k = 0; k < column.size(); k++) {
						Element columnelement = (Element) column.get(k);
						String columnname = columnelement.attribute("columnname")
								.getValue();
						String columndefault = columnelement.getText();
						
						// Column names are stored in upper case so that getModuleDataSql can match
						// them against fieldname.toUpperCase(). The fixed values keep the XML
						// spelling and are later looked up case-insensitively.
						infovo.column.add(columnname.toUpperCase());
						// An element with empty text means the column has no fixed value and is
						// exported from the database.
						if(!columndefault.equals("")){
							infovo.columndefault.put(columnname,columndefault);
						}
					}
					listtable.add(infovo);
				}
				/*当表关联数组大于0的时候命令才是有效的，否则不添加进结果集中*/
				if(listtable.size()>0){
					vo.tablelist = listtable;
					modulelist.add(vo);
				}
			}
		} catch (Exception e) {
			log.error("getModuleDataXml() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " 解析ImportData.xml文件失败",e);
			throw new Exception(e.getMessage());
		}
		return modulelist;
	}
	
	/**
	 * 获取定时器配置
	 * @throws Exception 
	 * */
	private HashMap getTimer() throws Exception {
		// Maps each top-level bean id in the service config to the value of its cronExpression
		// property.
		HashMap timer = new HashMap();
		try {
			String path = Environment.getInstance().getParameter("ServiceConfig").getValue();
			// Collapses doubled slashes in the configured path, so a//b/x.xml becomes a/b/x.xml.
			path = path.replaceAll("//", "/");
			SAXReader saxReader = new SAXReader();
			// Lets the Spring beans DTD be read from a local spring-beans.dtd file instead of
			// being fetched. Other public ids return null, which leaves the parser's default
			// resolution in place.
			saxReader.setEntityResolver(new EntityResolver() {
				@SuppressWarnings("deprecation")
				@Override
				public InputSource resolveEntity(String publicId,String systemId) {
				    if(publicId.equals("-//SPRING//DTD BEAN//EN")) {
				    	String filePath = "";
						DataInputStream stream = null;
				    	try {
							String classPath = Environment.getInstance().getParameter("ServiceConfig").getValue();
							classPath = classPath.substring(0, classPath.lastIndexOf("/"));
				            filePath = classPath +"/spring-beans.dtd";
				            stream = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
						} catch (Exception e) {
						}
				        return new InputSource(stream);
				    }else {
				        return null;
				    }
				}
			});
			Document document = saxReader.read(path);
			Element element = document.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> modules = element.elements();
			for (Element module : modules) {
				// Beans without an id are skipped. If a bean has several cronExpression
				// properties, the last one wins.
				if(module.attributeValue("id") == null) continue;
				Iterator it = module.elementIterator();
				while(it.hasNext()) { 
					Element ele = (Element)it.next(); 
					if(ele.attributeValue("name") != null && ele.attributeValue("name").equals("cronExpression")) {
						timer.put(module.attributeValue("id"), ele.attributeValue("value"));
					}
				}
			}
		} catch (DocumentException e) {
			log.error("获取定时器配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("获取定时器配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
		return timer;
	}
	
	/**
	 * 设置定时器配置
	 * @throws Exception 
	 * */
	private void setTimer(HashMap timer) throws Exception {
		// Writes each bean's new cron expression into the DOM and into the live CronTriggerBean
		// with the same id, then reschedules it on the Scheduler bean named fact. Only after every
		// bean has been handled is the whole file rewritten. A failure midway leaves the earlier
		// triggers rescheduled in memory while the file stays unchanged.
		try {
			String path = Environment.getInstance().getParameter("ServiceConfig").getValue();
			path = path.replaceAll("//", "/");
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(new EntityResolver() {
				@SuppressWarnings("deprecation")
				@Override
				public InputSource resolveEntity(String publicId,String systemId) {
				    if(publicId.equals("-//SPRING//DTD BEAN//EN")) {
				    	String filePath = "";
						DataInputStream stream = null;
				    	try {
							String classPath = Environment.getInstance().getParameter("ServiceConfig").getValue();
							classPath = classPath.substring(0, classPath.lastIndexOf("/"));
				            filePath = classPath +"/spring-beans.dtd";
				            stream = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
						} catch (Exception e) {
						}
				        return new InputSource(stream);
				    }else {
				        return null;
				    }
				}
			});
			Document document = saxReader.read(path);
			Element element = document.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> modules = element.elements();
			for (Element module : modules) {
				if(module.attributeValue("id") == null) continue;
				Iterator it = module.elementIterator();
				while(it.hasNext()) { 
					Element ele = (Element)it.next(); 
					if(ele.attributeValue("name") != null && ele.attributeValue("name").equals("cronExpression")) {
						// Beans with no entry in the map keep their current expression, both in
						// the file and in memory.
						if(timer.get(module.attributeValue("id")) != null) {
							ele.setAttributeValue("value",(String)timer.get(module.attributeValue("id")));
							CronTriggerBean trigger=(CronTriggerBean)ServiceManagerHelper.getInstance().getApplicationContext().getBean(module.attributeValue("id"));
							trigger.setCronExpression((String)timer.get(module.attributeValue("id")));
							((Scheduler)ServiceManagerHelper.getInstance().getApplicationContext().getBean("fact")).rescheduleJob(trigger.getName(), trigger.getGroup(), trigger);
						}
					}
				}
			}
			// The file is rewritten pretty-printed in gb2312 with the platform line separator, so
			// its original formatting is not kept.
			OutputFormat outputformat = OutputFormat.createPrettyPrint();
			outputformat.setLineSeparator(System.getProperty("line.separator"));
			outputformat.setEncoding("gb2312");
			XMLWriter output = new XMLWriter(new FileOutputStream(new File(path)),outputformat);
			output.write(document);
			output.close();
		} catch (DocumentException e) {
			log.error("设置定时器配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("设置定时器配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 获取外系统配置
	 * @throws Exception 
	 * */
	private Set getHandler() throws Exception {
		// Collects every bean whose id ends in Handler as an ordered map of id, description and a
		// property set. setHandler must later rebuild the same beanId_name_description keys from
		// this data.
		Set s = new LinkedHashSet();
		try {
			String path = Environment.getInstance().getParameter("ServiceConfig").getValue();
			path = path.replaceAll("//", "/");
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(new EntityResolver() {
				@SuppressWarnings("deprecation")
				@Override
				public InputSource resolveEntity(String publicId,String systemId) {
				    if(publicId.equals("-//SPRING//DTD BEAN//EN")) {
				    	String filePath = "";
						DataInputStream stream = null;
				    	try {
							String classPath = Environment.getInstance().getParameter("ServiceConfig").getValue();
							classPath = classPath.substring(0, classPath.lastIndexOf("/"));
				            filePath = classPath +"/spring-beans.dtd";
				            stream = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
						} catch (Exception e) {
						}
				        return new InputSource(stream);
				    }else {
				        return null;
				    }
				}
			});
			Document document = saxReader.read(path);
			@SuppressWarnings("unchecked")
			List<Attribute> modules = document.selectNodes("/beans/bean/@id");
			for (Attribute aModule : modules) {
				// matches needs the whole id to match, so the id must end in Handler. The next
				// check is an exact match on mailHandler.
				if(!aModule.getValue().matches(".*Handler")) continue;
				if(aModule.getValue().matches("mailHandler")) {
					Element module = aModule.getParent();
					Map bean = new LinkedHashMap();
					bean.put("id", module.attributeValue("id"));
					bean.put("description", module.elementText("description"));
					List<Element> properties = module.elements("property");
					Set propertyset = new LinkedHashSet();
					for (int i = 0; i < properties.size(); i++) {
						Element property = properties.get(i);
						Map propertymap = new HashMap();
						// For the mail bean, each property element gives its name and value
						// attributes and the text of its description child.
						propertymap.put("name", property.attribute("name").getText());
						propertymap.put("value", property.attribute("value").getText());
						propertymap.put("description", property.elementText("description"));
						propertyset.add(propertymap);
					}
					bean.put("property", propertyset);
					s.add(bean);
				}else {
					Element module = aModule.getParent();
					Map bean = new LinkedHashMap();
					bean.put("id", module.attributeValue("id"));
					bean.put("description", module.elementText("description"));
					List<Element> modulelist = module.elements("property");
					// Other handlers are read only from the first property, and it must be named
					// jobDataAsMap. A Handler bean with no property element makes get(0) throw,
					// which ends the whole read.
					Element p = modulelist.get(0);
					/*命令只取"jobDataAsMap"的数据*/
					if(!p.attributeValue("name").equals("jobDataAsMap")) continue;
					List<Element> element =  ((Element) p.elements("map").get(0)).elements("entry");
					Set propertyset = new LinkedHashSet();
					for (int i = 0; i < element.size(); i++) {
						Element entry = element.get(i);
						Map propertymap = new HashMap();
						propertymap.put("name", entry.attribute("key").getText());
						String value = entry.attribute("value").getText();
						// Entry values are kept as description#value. Timeout#30 gives description
						// Timeout and value 30. Timeout and Timeout# both give one part, because
						// split drops trailing empty strings, so the value is empty. a#b#c gives
						// three parts, so both fields are empty.
						String valuearr[]= value.split("#");
						if(valuearr.length==2){
							propertymap.put("value", valuearr[1]);
							propertymap.put("description", valuearr[0]);
						}else if(valuearr.length==1){
							propertymap.put("value", "");
							propertymap.put("description", valuearr[0]);
						}else{
							propertymap.put("value", "");
							propertymap.put("description", "");
						}
						propertyset.add(propertymap);
					}
					bean.put("property", propertyset);
					s.add(bean);
				}
			}
		} catch (Exception e) {
			log.error("获取外系统配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
		return s;
	}
	
	/**
	 * 设置外系统配置
	 * @throws Exception 
	 * */
	private void setHandler(Set s) throws Exception {
		// Flattens the imported beans into one map keyed beanId_name_description. For example, key
		// timeout with description Timeout on bean xHandler is stored under
		// xHandler_timeout_Timeout.
		HashMap propertyValue = new HashMap();
		HashMap mailValues = new HashMap();
		Iterator it = s.iterator();
		while(it.hasNext()) {
			Map bean = (Map)it.next();
			String beanDescription = (String)bean.get("description");
			String beanId = (String)bean.get("id");
				Set properties = (Set)bean.get("property");
				Iterator itp = properties.iterator();
				while(itp.hasNext()) { 
					Map property = (Map)itp.next();
					String name = (String)property.get("name");
					String value = (String)property.get("value");
					String description = (String)property.get("description");
					propertyValue.put(beanId+"_"+name+"_"+description, value);
				}
		} 
		try {
			String path = Environment.getInstance().getParameter("ServiceConfig").getValue();
			path = path.replaceAll("//", "/");
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(new EntityResolver() {
				@SuppressWarnings("deprecation")
				@Override
				public InputSource resolveEntity(String publicId,String systemId) {
				    if(publicId.equals("-//SPRING//DTD BEAN//EN")) {
				    	String filePath = "";
						DataInputStream stream = null;
				    	try {
							String classPath = Environment.getInstance().getParameter("ServiceConfig").getValue();
							classPath = classPath.substring(0, classPath.lastIndexOf("/"));
				            filePath = classPath +"/spring-beans.dtd";
				            stream = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));
						} catch (Exception e) {
						}
				        return new InputSource(stream);
				    }else {
				        return null;
				    }
				}
			});
			Document document = saxReader.read(path);
			@SuppressWarnings("unchecked")
			List<Attribute> modules = document.selectNodes("/beans/bean/@id");
			for (Attribute aModule : modules) {
				// Selects the same beans as getHandler, so the keys built here line up with the
				// imported ones.
				if(!aModule.getValue().matches(".*Handler")) continue;
				/*判断是否为单个邮箱的情况*/
				if(aModule.getValue().matches("mailHandler")) {
					Element module = aModule.getParent();
					String beanId = module.attributeValue("id");
					List<Element> properties = module.elements("property");
					Set propertyset = new LinkedHashSet();
					for (int i = 0; i < properties.size(); i++) {
						Element property = properties.get(i);
						Map propertymap = new HashMap();
						String name = property.attribute("name").getText();
						String description = property.elementText("description");
						// The key is rebuilt from the current file's description text. mailValues
						// gathers the same values by property name to apply to the live mail
						// handler.
						property.setAttributeValue("value",(String)propertyValue.get(beanId+"_"+name+"_"+description));
						mailValues.put(name, propertyValue.get(beanId+"_"+name+"_"+description));
					}
				}else {
					Element module = aModule.getParent();
					String beanId = module.attributeValue("id");
					List<Element> modulelist = module.elements("property");
					Element p = modulelist.get(0);
					if(!p.attributeValue("name").equals("jobDataAsMap")) continue;
					List<Element> element =  ((Element) p.elements("map").get(0)).elements("entry");
					for (int i = 0; i < element.size(); i++) {
						Element entry = element.get(i);
						String name = entry.attribute("key").getText();
						String value = entry.attribute("value").getText();
						String valuearr[]= value.split("#");
						// The description before # is kept and the imported value is put after it.
						// If the key is missing, Java string concatenation writes the text null
						// after the #.
						entry.setAttributeValue("value",valuearr[0]+"#"+propertyValue.get(beanId+"_"+name+"_"+valuearr[0]));
					}
				}
			}
			OutputFormat outputformat = OutputFormat.createPrettyPrint();
			outputformat.setLineSeparator(System.getProperty("line.separator"));
			outputformat.setEncoding("gb2312");
			XMLWriter output = new XMLWriter(new FileOutputStream(new File(path)),outputformat);
			output.write(document);
			output.close();
			// Runs after the file has been written. Each collected value is set by property name
			// on the running MailHandler instance.
			new BeanWrapperImpl(MailHandler.createMailHandler()).setPropertyValues(mailValues);
		} catch (DocumentException e) {
			log.error("设置外系统配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("设置外系统配置错误:" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * selectedtable is a comma-separated list of module ids. Modules are exported in
	 * ImportData.xml order, and only those whose id is in that list are included.
	 */
	public void getModuleData(DBManager dbManager,String selectedtable) throws Exception{
		try {
			newLogfile("/export.log");
			toolExplog("开始导出系统配置信息、用户信息、部门信息......");
			ArrayList modulelist = getModuleDataXml(dbManager);
			ArrayList sql = new ArrayList();
			DictionaryPara registerPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
			// The product version is taken from dictionary entry 999101 and written first as
			// version:<value>. getimportModuleData compares it with the running system's value.
			ParaInfo pp = registerPara.getValueByID("999101");
			sql.add("version:"+pp.value);
			toolExplog("产品版本号："+pp.value);
			ArrayList selectids = new ArrayList();
			String selectid[] = selectedtable.split(",");
			for(int i=0;i<selectid.length;i++){
				selectids.add(selectid[i]);
			}
			for (int i = 0; i < modulelist.size(); i++) {
				ModuleVO vo = (ModuleVO) modulelist.get(i);
				if (selectids.contains(vo.id)) {
					toolExplog("正在导出" +vo.modulename+ "模块数据......");
					log.info("start 导出"+vo.modulename+"模块数据");
					ArrayList moduledatalist = getModuleDataSql(dbManager, vo);
					sql.addAll(moduledatalist);
					log.info("end 导出"+vo.modulename+"模块数据");
					toolExplog("完成导出" +vo.modulename+ "模块数据++++++");
				}
			}
			// The timer map and then the handler set must follow all the String entries.
			// importModuleData finds them as the first non-String element and the one after it.
			sql.add(getTimer());
			sql.add(getHandler());
			toolExplog("正在输出到文件中......");
			// exportDataToTxt opens the file in append mode, so the file is recreated first to
			// make it hold exactly one serialized list.
			newfile();
			
			exportDataToTxt(sql);
			
			// These messages are written after the timer and handler data are already in the file.
			toolExplog("正在导出定时器数据......");
			toolExplog("完成导出定时器数据++++++");
			
			toolExplog("正在导出外系统配置数据......");
			toolExplog("完成导出外系统配置数据++++++");
			
			toolExplog("结束导出系统配置信息、用户信息、部门信息");
			
		} catch (SQLException e) {
			log.error("getModuleData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			log.error("导出初始化数据失败.error=" + e.getMessage());
			toolExplog("出现错误，中止导出。错误描述["+e.getMessage()+"]");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getModuleData() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			log.error("导出初始化数据失败.error=" + e.getMessage());
			toolExplog("出现错误，中止导出。错误描述["+e.getMessage()+"]");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns one module block: the header line, start<id>, each table's statements in XML order,
	 * then end<id>. Each table gives an optional delete, one insert or update per row, and an
	 * optional UIDGENERATOR update.
	 */
	public ArrayList getModuleDataSql(DBManager dbManager, ModuleVO vo) throws Exception {
		ResultSet rs = null;
		String sql = "";
		ArrayList sqllist = new ArrayList();
		try {
			//存储要导出的语句：delete、insert 或者update
			ArrayList exportsqlsize = new ArrayList();
			ArrayList listtable = vo.tablelist;
			ArrayList columnname = new ArrayList();
			ArrayList columntype = new ArrayList();
			ArrayList columnsize = new ArrayList();

			for (int i = 0; i < listtable.size(); i++) {
				TableInfoVO infovo = (TableInfoVO) listtable.get(i);
				columnname = new ArrayList();
				columntype = new ArrayList();
				columnsize = new ArrayList();
				
				ArrayList column = infovo.column;
				// Copied into a case-insensitive map because the column names from the metadata
				// may be cased differently from the XML.
				Map columndefault = new TreeMap(String.CASE_INSENSITIVE_ORDER);
				columndefault.putAll(infovo.columndefault);
				String tablename = infovo.tablename;
				
				StringBuffer querystring = new StringBuffer();
				querystring.append("select * from "+infovo.tablename);
				if(!infovo.search.equals("")){
					querystring.append(" where "+ infovo.search);
				}
				// importtype update (case-sensitive) exports no delete. part (any case) with a
				// search condition deletes only the matching rows. Any other value, including part
				// without a search, deletes the whole table.
				if(!infovo.importtype.equals("update")){
					if(infovo.importtype.equalsIgnoreCase("part")&&!infovo.search.equals("")){
						exportsqlsize.add("delete "+infovo.tablename +" where " + infovo.search);
					}else{
						exportsqlsize.add("delete "+infovo.tablename);
					}
				}
				rs = dbManager.read(querystring.toString());
				// Column names, types and sizes are read once per table. The metadata indexes
				// start at 1.
				int size = rs.getMetaData().getColumnCount();
				// 第一块：字段信息 名称 类型 大小
				for (int j = 1; j < (size + 1); j++) {
					String fieldname = rs.getMetaData().getColumnName(j).toString();
					String fieldtype = String.valueOf(rs.getMetaData().getColumnType(j));
					String fieldsize = String.valueOf(rs.getMetaData().getColumnDisplaySize(j));

					columnname.add(fieldname);
					columntype.add(fieldtype);
					columnsize.add(fieldsize);
				}

				while (rs.next()) {
					StringBuffer sbcolumnname = new StringBuffer();
					StringBuffer sbcolumnvalue = new StringBuffer();

					for (int j = 0; j < columnname.size(); j++) {
						String fieldname = columnname.get(j).toString();
						String fieldtype = columntype.get(j).toString();

						String fieldvalue = "";

						// Builds the SQL literal for each column from its JDBC type. A fixed value
						// from the XML replaces the database value for every listed type except
						// VARCHAR. Types not listed here keep fieldvalue as an empty string.
						switch (Integer.parseInt(fieldtype)) {
						case Types.BIGINT:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								fieldvalue = String.valueOf(rs.getLong(fieldname));
								// wasNull is needed because getLong returns 0 for SQL NULL, which
								// would otherwise export as 0.
								if(rs.wasNull()) fieldvalue = "NULL";
							}
							break;
						case Types.INTEGER:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								fieldvalue = String.valueOf(rs.getInt(fieldname));
								if(rs.wasNull()) fieldvalue = "NULL";
							}
							break;
						case Types.DATE:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = DateUtil.convertDate(columndefault.get(fieldname).toString());
							}else{
								fieldvalue = DateUtil.convertDate(rs.getDate(fieldname));
							}
							// Dates go through DateUtil. An empty result or '' becomes the
							// unquoted literal null.
							if(fieldvalue == null || fieldvalue.length() == 0 || fieldvalue.equalsIgnoreCase("''"))fieldvalue ="null";
							break;
						case Types.VARCHAR:
							String fieldvarchar = String.valueOf(rs.getObject(fieldname));
							// String.valueOf turns a database null into the text null. This check
							// therefore also turns a stored string null, in any case, into SQL
							// NULL.
							if(fieldvarchar == null || fieldvarchar.equalsIgnoreCase("null")){
								fieldvalue = "NULL";
							}else{
								// Embedded quotes are doubled, so it's becomes 'it''s'.
								fieldvalue = "'"+ String.valueOf(rs.getObject(fieldname)).replaceAll("'","''") + "'";
							}
							
							break;
						case Types.FLOAT:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								fieldvalue = String.valueOf(rs.getFloat(fieldname));
								if(rs.wasNull()) fieldvalue = "NULL";
							}
							break;
						case Types.NUMERIC:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								// No wasNull check is needed here, because String.valueOf on a
								// null BigDecimal already gives the text null.
								fieldvalue = String.valueOf(rs.getBigDecimal(fieldname));
							}
							break;
						case Types.DECIMAL:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								fieldvalue = String.valueOf(rs.getDouble(fieldname));
								if(rs.wasNull()) fieldvalue = "NULL";
							}
							break;
						case Types.REAL:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								fieldvalue = String.valueOf(rs.getDouble(fieldname));
								if(rs.wasNull()) fieldvalue = "NULL";
							}
							break;
						case Types.DOUBLE:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = columndefault.get(fieldname).toString();
							}else{
								fieldvalue = String.valueOf(rs.getDouble(fieldname));
								if(rs.wasNull()) fieldvalue = "NULL";
							}
							break;
						case Types.CHAR:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = "'"+columndefault.get(fieldname).toString() + "'";
							}else{
								String fieldvarbit = rs.getString(fieldname);
								if(fieldvarbit == null || fieldvarbit.equalsIgnoreCase("null")){
									fieldvalue = "NULL";
								}else{
									fieldvalue = "'"+ fieldvarbit.replaceAll("'","''") + "'";
								}
							}
							break;
						case Types.TIME:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = DateUtil.convertDate(columndefault.get(fieldname).toString());
							}else{
								fieldvalue = DateUtil.convertDate(rs.getDate(fieldname));
							}
							if(fieldvalue == null || fieldvalue.length() == 0 || fieldvalue.equalsIgnoreCase("''"))fieldvalue ="null";
							break;
						case Types.TIMESTAMP:
							if(columndefault.get(fieldname)!=null){
								fieldvalue = DateUtil.convertDate(columndefault.get(fieldname).toString());
							}else{
								fieldvalue = DateUtil.convertDate(rs.getDate(fieldname));
							}
							if(fieldvalue == null || fieldvalue.length() == 0 || fieldvalue.equalsIgnoreCase("''"))fieldvalue ="null";
							break;
						}
						// An empty name buffer means no column has been appended yet, so no
						// leading comma is needed. In update mode with a column list, leading
						// columns outside the list leave it empty, and the first listed column is
						// then treated as the first one.
						if (sbcolumnname.toString().equals("")) {
							if(infovo.importtype.equals("update")){
								// An empty column list means every column goes into the SET
								// clause.
								if(column.size()>0){
									if(column.contains(fieldname.toUpperCase())){
										sbcolumnname.append(fieldname + "=" + fieldvalue);
									}
								}else{
									sbcolumnname.append(fieldname + "=" + fieldvalue);
								}
							}else{
								sbcolumnname.append(fieldname);
								sbcolumnvalue.append(fieldvalue);
							}
						} else {
							if(infovo.importtype.equals("update")){
								if(column.size()>0){
									if(column.contains(fieldname.toUpperCase())){
										sbcolumnname.append("," + fieldname + "=" + fieldvalue);
									}
								}else{
									sbcolumnname.append("," + fieldname + "=" + fieldvalue);
								}
							}else{
								sbcolumnname.append("," + fieldname);
								sbcolumnvalue.append("," + fieldvalue);
							}
						}
					}
					StringBuffer getvalue = new StringBuffer();
					// An update uses the table's search condition as its where clause. Without
					// one, each exported row becomes an update of every row in the table.
					if(infovo.importtype.equals("update")){
						getvalue.append("update ").append(tablename)
								.append(" set ").append(sbcolumnname.toString());
						if(!infovo.search.equals("")){
							getvalue.append(" where "+infovo.search);
						}
					}else{
						getvalue.append("insert into ").append(tablename)
						.append(" (").append(sbcolumnname.toString())
						.append(")values(").append(sbcolumnvalue.toString())
						.append(")");
					}
					// Rows that produced no assignments are not exported, for example when an
					// update table lists no column the query returns.
					if(!sbcolumnname.toString().equals("")){
						exportsqlsize.add(getvalue.toString());
					}
				}
				rs.close();
				// For a table with a keyid, the exported counter is one past its current value. A
				// uidvalue of 500 gives uidvalue=1+500.
				if(!infovo.keyid.equals("")){
					//取得数据库中自增长字段的ID数
					int uidvalue = dbManager.executeQueryInt("select uidvalue from UIDGENERATOR where UIDNAME ='"+infovo.keyid+"'");
					//导出脚本
					exportsqlsize.add("update UIDGENERATOR set uidvalue=1+"+uidvalue+" where UIDNAME ='"+infovo.keyid+"'");
				}
			}
			
			// Header fields are joined as name=value with #. The import side splits on # and then
			// on =, so a value that contains either character produces more than two parts and is
			// left unset.
			StringBuffer modulestring = new StringBuffer();
			modulestring.append("modulename="+vo.modulename);
			modulestring.append("#").append("id="+vo.id);
			modulestring.append("#").append("linkmodule="+vo.linkmodule);
			modulestring.append("#").append("description="+vo.description);
			modulestring.append("#").append("modulepath="+vo.modulepath);
			sqllist.add(modulestring.toString());
			sqllist.add("start"+vo.id);
			sqllist.addAll(exportsqlsize);
			sqllist.add("end"+vo.id);
			
		} catch (SQLException e) {
			log.error("getModuleDataSql() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			log.error("导出初始化数据失败. " + e.getMessage());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getModuleDataSql() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:");
			log.error("导出初始化数据失败.error=" + e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					log.error("getModuleDataSql:" + e.getMessage(), e);
				}
			}
		}

		return sqllist;
	}
	
	/**
	 * Each call appends a complete ObjectOutputStream, header included, to exportdata.vp. This is
	 * why getModuleData recreates the file before its single call.
	 */
	private void exportDataToTxt(Object value) throws Exception{
		try{
			String path = getConfigPath();
			ObjectOutputStream outputStream =null;  
		    FileOutputStream out=
		        new FileOutputStream(path+"/exportdata.vp",true);  
	        outputStream = new ObjectOutputStream(out);  
	        outputStream.writeObject(value);  
	        outputStream.flush();  
	        outputStream.close(); 
	        out.close();
		}catch(IOException e){
			log.error("exportDataToTxt:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("exportDataToTxt:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Deletes and recreates exportdata.vp, so every export starts from an empty file.
	 */
	private void newfile() throws Exception{
		try{
			String path = getConfigPath();
			File importdatafile =new File(path+"/exportdata.vp");
			if(!importdatafile.exists()) {
				importdatafile.createNewFile();
			}else {
				importdatafile.delete();
				importdatafile.createNewFile();
			}
		}catch(IOException e){
			log.error("newfile:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("newfile:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Opens export.log in append mode on each call and adds one line. A failure is rethrown, so it
	 * stops the export that called it.
	 */
	private void toolExplog(String s) throws Exception{
		try{
			String path = getConfigPath();
			String configPath = path;
			File configFile = new File(configPath+"/export.log");
			FileWriter fw = null;
			BufferedWriter bw = null;
			fw = new FileWriter(configFile,true);
			bw = new BufferedWriter(fw);
			bw.write(s);
			bw.newLine();
			bw.flush();
			fw.close();
		}catch(IOException e){
			log.error("toolExplog:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("toolExplog:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Does the same as toolExplog for import.log.
	 */
	private void toolImplog(String s) throws Exception{
		try{
			String path = getConfigPath();
			String configPath = path;
			File configFile = new File(configPath+"/import.log");
			FileWriter fw = null;
			BufferedWriter bw = null;
			fw = new FileWriter(configFile,true);
			bw = new BufferedWriter(fw);
			bw.write(s);
			bw.newLine();
			bw.flush();
			fw.close();
		}catch(IOException e){
			log.error("toolImplog:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("toolImplog:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * logname is appended directly to the config directory, so it must start with /.
	 */
	private void newLogfile(String logname) throws Exception{
		try{
			String path = getConfigPath();
			File importdatafile =new File(path+logname);
			if(!importdatafile.exists()) {
				importdatafile.createNewFile();
			}else {
				importdatafile.delete();
				importdatafile.createNewFile();
			}
		}catch(IOException e){
			log.error("newLogfile:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}catch(Exception e){
			log.error("newLogfile:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Lists the module headers found in importdata.vp in the config directory, checking the file's
	 * version first. Reading stops at the first non-String element, the timer map, so statements
	 * are scanned but not collected.
	 */
	public ArrayList getimportModuleData() throws Exception{
		ArrayList selectedtable = new ArrayList();
		FileInputStream is = null;
		ObjectInputStream ois = null;
		try{
			newLogfile("/import.log");
			String path = getConfigPath();
			String filename = path +"/importdata.vp";
			DictionaryPara registerPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
			ParaInfo pp = registerPara.getValueByID("999101");
			DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");
			toolImplog("产品版本号："+pp.value);
			is=new FileInputStream(filename);
			ois=openImportDataStream(is);
			// The top-level object must be an ArrayList, otherwise the cast throws and the catch
			// rethrows the error.
			ArrayList sql = (ArrayList) ois.readObject();
	
			String listname="";
			for(int i=0;i<sql.size();i++){
				Object obj= sql.get(i);
				if((obj instanceof String)==false){
					break;
				}
				String s=(String)obj;
				if(s.startsWith("modulename")){
					ModuleVO vo = new ModuleVO();
					String modulestring[] = s.split("#");
					for(int j=0;j<modulestring.length;j++){
						String str[]=modulestring[j].toString().split("=");
						if(str!=null&&str.length==2){
							if(str[0].equals("modulename")){
								vo.modulename = str[1];
							}else if(str[0].equals("id")){
								vo.id = str[1];
							}else if(str[0].equals("linkmodule")){
								vo.linkmodule = str[1];
							}else if(str[0].equals("description")){
								vo.description = str[1];
							}else if(str[0].equals("modulepath")){
								vo.modulepath = str[1];
							}
						}
					}
					selectedtable.add(vo);
				}else if(s.startsWith("version")){
					// A version line that differs from dictionary entry 999101 stops the listing
					// with an exception naming the file's version.
					String version=s.replace("version:", "");
					toolImplog("导入的产品版本号为:"+version);
					if(!pp.value.equals(version)){
						toolImplog("版本不一致，停止导入");
						ois.close();
						is.close();
						throw new Exception("版本不一致：数据文件版本为:"+version);
					}
				}
			}
			ois.close();
			is.close();
		}catch(Exception e){
			log.error("getimportModuleData:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}finally{
			closeQuietly(ois);
			closeQuietly(is);
		}
		return selectedtable;
	}
	
	/**
	 * Derives the config directory by removing the last 17 characters of the system property
	 * pmcenter.config.file. A 40-character value keeps its first 23 characters. If the property is
	 * unset, substring on null throws, and the error is logged and rethrown.
	 */
	public String getConfigPath() throws Exception{
		String path="";
		try{
			path = System.getProperty("pmcenter.config.file");
			path = path.substring(0, path.length()-17);
		}catch(Exception e){
			log.error("getConfigPath:"+e.getMessage(),e);
			throw new Exception(e.getMessage());
		}
		return path;
	}
	
	/**
	 * Imports the modules whose ids appear in the comma-separated selectedtable. Unlike
	 * getimportModuleData, no version check is made here.
	 */
	public void importModuleData(DBManager dbManager, String selectedtable) throws Exception{
		ArrayList selectedtablename = new ArrayList();
		String linkmodule="";
		FileInputStream is = null;
		ObjectInputStream ois = null;
		try {
			newLogfile("/import.log");
			toolImplog("开始导入系统配置信息、用户信息、部门信息......");
			String path = getConfigPath();
			String filename = path +"/importdata.vp";
			ArrayList selectids = new ArrayList();
			String selectid[] = selectedtable.split(",");
			for(int i=0;i<selectid.length;i++){
				selectids.add(selectid[i]);
			}
			HashMap sqllist = new HashMap();
			
			is=new FileInputStream(filename);
			ois=openImportDataStream(is);
			ArrayList sql = (ArrayList) ois.readObject();
			
			String listname="";
			ArrayList listsql = new ArrayList();
			// selected is set by a matching header and read at the next end<id>. Each module's
			// statements are stored only when its header came before its start and end markers and
			// its id was selected.
			int selected = 0;
			int lastindex = 0;
			for(int i=0;i<sql.size();i++){
				Object obj= sql.get(i);
				// When the loop breaks, lastindex points at the first non-String element, the
				// timer map written by getModuleData. If the list has none, it points at the last
				// entry and the cast below fails.
				lastindex = i;
				if((obj instanceof String)==false){
					break;
				}
				String s=(String)obj;
				if(s.startsWith("modulename")){
					ModuleVO vo = new ModuleVO();
					String modulestring[] = s.split("#");
					for(int j=0;j<modulestring.length;j++){
						String str[]=modulestring[j].toString().split("=");
						if(str!=null&&str.length==2){
							if(str[0].equals("modulename")){
								vo.modulename = str[1];
							}else if(str[0].equals("id")){
								vo.id = str[1];
							}else if(str[0].equals("linkmodule")){
								vo.linkmodule = str[1];
							}else if(str[0].equals("description")){
								vo.description = str[1];
							}
						}
					}
					if(selectids.contains(vo.id)){
						selected = 1;
						selectedtablename.add(vo);
					}
				}else if(s.startsWith("start")){
					listsql = new ArrayList();
				}else if(s.startsWith("end")){
					if(selected != 0){
						sqllist.put(s.replaceFirst("end", ""), listsql);
					}
					selected = 0;
				}else if(!s.startsWith("version")){
					listsql.add(s);
				}
			}
			// 语句之后依次为定时器配置和外系统配置
			toolImplog("开始导入定时器数据......");
			// Timers and handler settings are applied before any module SQL runs. The config file
			// and the live beans are already changed if a later module batch fails.
			setTimer((HashMap) sql.get(lastindex));
			toolImplog("结束导入定时器数据......");
			toolImplog("开始导入外系统配置数据......");
			setHandler((Set) sql.get(lastindex + 1));
			toolImplog("结束导入外系统配置数据......");
			ois.close();
			is.close();
			// Reset so that modules queued by an earlier call on the same instance are not
			// skipped.
			addid = new ArrayList();
			for(int i=0;i<selectedtablename.size();i++){
				ModuleVO vo = (ModuleVO)selectedtablename.get(i);
				// Module id 21 is never imported here, even when it is selected.
				if(vo.id.equals("21"))
					continue;
				importOneModuleData(dbManager,selectedtablename,sqllist,vo.id);
				log.info("module id = "+vo.id);
				// After module 10 is imported, entity info 6 and 7 are each unpublished and then
				// published again.
				if(vo.id.equals("10")){
					EntityDAO edao = new EntityDAO();
					edao.unPublishEntityInfo(dbManager, "6");
					edao.publishEntityInfo(dbManager, "6");
					edao.unPublishEntityInfo(dbManager, "7");
					edao.publishEntityInfo(dbManager, "7");
				}
			}
			// Runs after all modules are imported. Each TIMESHEET_LIKE row for the current mode
			// value copies its URL into the NAVIGATION_LINK row whose id is that row's LINKID.
			Vector v = dbManager.executeQueryVector3("SELECT * FROM TIMESHEET_LIKE WHERE TIMESHEETTYPE = (select modevalue from cfg_modetable)");
			for(int i=0;i<v.size();i++){
				Hashtable temphast = (Hashtable)v.get(i);
				dbManager.update("UPDATE NAVIGATION_LINK SET URL='"+temphast.get("URL").toString()+"' WHERE ID = "+temphast.get("LINKID").toString());
			}
			toolImplog("结束导入系统配置信息、用户信息、部门信息");
		} catch (Exception e) {
			toolImplog("出现错误，中止导入，错误描述["+ e.getMessage() + "]");
			log.error("导入初始化数据失败.error=" + e.getMessage(),e);
			throw new Exception(e.getMessage());
		} finally {
			closeQuietly(ois);
			closeQuietly(is);
		}
	}
	
	/**
	 * Runs one module's statements as its own batch, after first recursing into each id in its
	 * linkmodule list that is not yet in addid. If the id is not among the selected modules,
	 * nothing runs.
	 */
	public void importOneModuleData(DBManager dbManager,
			ArrayList selectedtable, HashMap sqllist, String id) throws Exception {
		try {
			ArrayList modulesql = new ArrayList();
			ModuleVO vo = null;
			for(int i=0;i<selectedtable.size();i++){
				ModuleVO tempvo = (ModuleVO)selectedtable.get(i);
				if(tempvo.id.equals(id)){
					vo=tempvo;
					break;
				}
			}
			if(vo!=null){
				ArrayList listsql = new ArrayList();
				log.info("start 导入"+vo.modulename+"模块数据");
				toolImplog("开始导入"+vo.modulename+"模块数据......");
				/*判断是否存在引用关系，如果存在引用关系则先导入引用数据*/
				if(vo.linkmodule.equals("")){
					if(!addid.contains(vo.id)){
						listsql.addAll((ArrayList)sqllist.get(vo.id));
						addid.add(vo.id);
					}
				}else{
					String linkid[]=vo.linkmodule.split(",");
					for(int i=0;i<linkid.length;i++){
						if(!addid.contains(linkid[i])){
							// Linked ids that were not selected are skipped, because the recursive
							// call finds no ModuleVO for them.
							importOneModuleData(dbManager,selectedtable,sqllist,linkid[i]);
						}
					}
					if(!addid.contains(vo.id)){
						listsql.addAll((ArrayList)sqllist.get(vo.id));
						addid.add(vo.id);
					}
				}
				// Each module's statements go to the database as one executeBatch call.
				dbManager.executeBatch(listsql);
				log.info("end 导入"+vo.modulename+"模块数据 总共导入"+listsql.size()+"条数据");
				toolImplog("结束导入"+vo.modulename+"模块数据++++++");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("导入初始化数据失败.error=" + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
}

/*
 * Builds a user's navigation bar as a JDOM tree and returns it converted to JSON. The static
 * getOutlookBar clones a cached navigation document, expands the data node whose id is 999 into
 * one data node per enabled vocation, then prunes body and child nodes the user's function list
 * does not permit. The instance method getOutlookBarNew instead assembles the tree from navigation
 * tables through createNavigation and crNavigation, can swap the first data node for the user's
 * own entries, and prunes the same way while also dropping nodes whose link id is in a platform
 * link list. getWorkItemCoount instantiates the class named in a node's classnName attribute to
 * get a count or suffix for its text. The fields userid and urlmap are written by getOutlookBarNew
 * and getLinkMap and read later by crNavigation and the element builders, so the private builders
 * depend on that call order.
 */
package com.galnevia.process.login;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.entity.LinkVO;
import com.galnevia.business.entity.NaviVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Constants;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.business.utils.vn.GetVNIcon;
import com.galnevia.menu.handle.MenuItemHandle;
import com.galnevia.menu.handle.MenuItemVO;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.system.report.bean.RptAccessCheckerFactory;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.vframe.tools.XmlTojson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class OutlookBar {
	
	private static ILogger log = LoggerManager.getInstance().create(
			OutlookBar.class.getName());
	
	/**
	 * Set at the start of getOutlookBarNew and read by crNavigation when deciding whether link
	 * rows with linkid 28 pass hasRptAccess.
	 */
	private int userid;
	
	/**
	 * Keyed by the objid of each navigation_link row as a string and filled by getLinkMap as a
	 * side effect; a later row with the same objid overwrites an earlier one. The newWorkitemEl,
	 * newSimpobjEl and newVNWorkitemEl builders prefer a URL found here over their built-in
	 * patterns.
	 */
	private HashMap<String,LinkVO> urlmap = new HashMap<String,LinkVO>();
	
	/**
	 * Skeleton root for createNavigation; its selectItemID is overwritten by crNavigation with the
	 * id of the first link row, when one exists.
	 */
	private static final String xmlstr = "<?xml version=\"1.0\" encoding=\"gb2312\"?><navigationBar selectItemID=\"20\" rightIcon=\"nav_01_03_b.gif\"></navigationBar>";
	
	/**
	 * Returns JSON for the cached navigation after removing what user xuid may not see.
	 * SQLException from the access check, and any exception in the tree work, are logged and
	 * rethrown.
	 */
	public static String getOutlookBar(DBManager dbm, int xuid) throws Exception {
		HashMap funcList = null;
		try {
			AccessChecker ser = AccessChecker.getInstance();
			ser.setDBM(dbm);
			// The function list drives every hasComponent check below; a null list short-circuits
			// pruning further down.
			funcList = ser.getUserFuncList(xuid);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("getOutlookBar() [message]:" + e.getMessage() + " [String]:"
					+ e.toString());
			throw e;
		}
		String dir = "0";
		
		// The file configuration of the first SystemInfo entry is passed to each hasComponent
		// call; null or empty becomes "0".
		SystemPara para = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
		SystemInfo sysinfo = (SystemInfo)para.getAllValue().get(0);
		dir = sysinfo.fileconfig;
		
		if((dir==null) || (dir.equals("")))
			dir = "0";
		
		// The per-bundle document is preferred, with Constants.naviDoc as the fallback. The clone
		// matters because this method inserts and removes elements; editing the cached instance
		// would carry one user's pruning into later calls.
		Document doc = (Document)Constants.naviDocMap.get(SystemConfig.getBundle());
		if( doc != null)
			doc = (Document)doc.clone();
		else
			doc = (Document)Constants.naviDoc.clone();
		XMLUtils xmlUtils = new XMLUtils();
		try {
			Element rootelement = null;
			if (xmlUtils == null) {
				log.error("获取Navigation.xml失败！请确认路径是否正确。");
			}
			// With no function list the clone is returned through doc.toString() rather than the
			// JSON conversion at the end, so callers receive a different format in this case.
			if (funcList == null) {
				return doc.toString();
			}

			rootelement = xmlUtils.getRootElement(doc);
			List datalist = rootelement.getChildren("data");
			List workitemList = null;
			WorkitemConfiguration wiconfig = null;
			EntityComponentManager ectl = new EntityComponentManager();
			// Scans from the end so removals cannot shift elements not yet visited; the break
			// below means only the last data element with id 999 is expanded.
			for (int i = datalist.size(); i > 0; i--) {
				// 获得父节点
				Element data_element = (Element) datalist.get(i - 1);

				// Skips data elements without an id or with an id other than 999, compared
				// ignoring case.
				if(data_element.getAttribute("id")==null || (!data_element.getAttribute("id").getValue().equalsIgnoreCase("999")))
					continue;
				
				// One row per vocation with its navigation picture, in code order; that order is
				// what the insertion below keeps.
				Vector vc = dbm.executeQueryVector3("select a.id, a.code, a.name, b.navipic from vocation_info a, vocation_navi b where b.id = a.id order by a.code");
				Iterator it = vc.iterator();
				int index = 0;
				while(it.hasNext())
				{
					Hashtable ht = (Hashtable)it.next();
					String vCode = ht.get("CODE").toString();
					// Vocations that GlobalVariable.hasVocation rejects get no node at all.
					if(!GlobalVariable.hasVocation(vCode)) continue;
					Element vocation_element = xmlUtils.createElement("data");
					vocation_element.setAttribute("text", ht.get("NAME").toString());
					vocation_element.setAttribute("icon", ht.get("NAVIPIC").toString());
					vocation_element.setAttribute("rightIcon", "position_other.gif");
					vocation_element.setAttribute("expand", "false");
					
					// Each property row becomes a body when its workitem exists with open status
					// 1; the id attribute doubles as objid.
					List proplist = ectl.getPropList(ht.get("ID").toString());
					if(proplist!=null)
					{
						// This configuration stays in wiconfig, so the pruning pass below sees it
						// as non-null and does not load another.
						wiconfig = new WorkitemConfiguration();
						workitemList = wiconfig.getWorkitemList();
						for(int k=0;k<proplist.size();k++)
						{
							Properties pp = (Properties)proplist.get(k);
							WorkItem vo = wiconfig.getWorkitem(Integer.parseInt(pp.get("id").toString()));
							if(vo!= null && vo.getStat().getOpenStat() == 1)
							{
								Element body_element = xmlUtils.createElement("body");
								body_element.setAttribute("id", pp.get("id").toString());
								body_element.setAttribute("text", pp.get("displayname").toString());
								body_element.setAttribute("objid", pp.get("id").toString());

								EntityComponent e1 = ectl.getEntity(pp.get("id").toString());
								body_element.setAttribute("cpID", e1.getAccessComponentList());
								body_element.setAttribute("rightIcon", e1.getRightIcon());
								body_element.setAttribute("url", e1.getListURL());
								
								xmlUtils.addContent(vocation_element, body_element);
							}
						}
					}
					// indexOf is recomputed each time while index grows: with the placeholder at
					// 3, the first vocation goes to 3 and pushes the placeholder to 4, the second
					// goes to 5, the third to 6. Once the placeholder is removed the vocations
					// stand in query order where it was.
					xmlUtils.addContent(rootelement, vocation_element, rootelement.indexOf(data_element)+(index ++));
					
				}
				// The placeholder is dropped after its expansion and the search stops.
				xmlUtils.removeContent(rootelement, data_element);
				break;
			}
			
			// Read again after the expansion so the pruning pass also covers the inserted vocation
			// nodes.
			List datalists = rootelement.getChildren("data");
			// Prunes three levels, data then body then child, each scanned from the end so removal
			// keeps unvisited indexes valid.
			for (int i = datalists.size(); i > 0; i--) {
				// 获得父节点
				Element data_element = (Element) datalists.get(i - 1);

				// 获得子节点列表
				List children = data_element.getChildren("body");
				// mm counts bodies still standing; a data element whose count reaches zero,
				// including one that had no bodies to begin with, is removed after the loop.
				int mm = children.size();
				// 获取底层显示内容
				for (int k = children.size(); k > 0; k--) {
					Element body_element = (Element) children.get(k - 1);
					
					UserOutlookBar menuitem = new UserOutlookBar(
							body_element);
					boolean authenflag = menuitem.hasComponent(funcList, dir);
					// A non-empty class name decides visibility as well as text: null hides the
					// body, otherwise the suffix is appended, e.g. "Tasks" plus "[3]" gives
					// "Tasks[3]"; an empty result keeps the body with no suffix.
					if(!menuitem.getClassnName().equals(""))
					{
						String str = getWorkItemCoount(dbm,xuid,menuitem.getClassnName(),menuitem.getObjID());
						if(str==null)
							authenflag = false;
						else
							body_element.getAttribute("text").setValue(menuitem.getComponentName()+str);
					}
						
					if (authenflag == false) {
						xmlUtils.removeContent(data_element, body_element);
						mm--;
						continue;
					}

					// needworkitem is fixed to true, so the workitem configuration is loaded the
					// first time any body passes its checks, unless the vocation expansion already
					// loaded it.
					boolean needworkitem = true;
					if(needworkitem && wiconfig==null)
					{
						wiconfig = new WorkitemConfiguration();
						workitemList = wiconfig.getWorkitemList();
					}
					
					// Dynamic bodies get one child per distinct entity in vocation_entity whose
					// workitem has etype 4 and open status 1. Each child carries
					// MyWorkitemCountImpl as classnName, so the child loop below fetches its
					// count.
					if(menuitem.hasMyDynamicNode())
					{
						Vector v = dbm.executeQueryVector3("select distinct entityid from vocation_entity order by entityid");
						Iterator it = v.iterator();
						while(it.hasNext())
						{
							Hashtable h = (Hashtable) it.next();
							//判断是否是工作项对象，如果是的话就要判断是否是开放的
							WorkItem wi = wiconfig.getWorkitem(Integer.parseInt(h.get("ENTITYID").toString()));
							if(wi!=null)
							{
								if(wi.getEtype()==4 && wi.getStat().getOpenStat() == 1)
								{
									EntityComponent e2 = ectl.getEntity(wi.getKey());
									if(e2!=null)
									{
										Element child_element = xmlUtils.createElement("child");
										child_element.setAttribute("id", wi.getKey());
										child_element.setAttribute("text", wi.getName());
										child_element.setAttribute("cpID", e2.getAccessComponentList());
										child_element.setAttribute("objid", wi.getKey());
										child_element.setAttribute("url", e2.getListURL());
										child_element.setAttribute("rightIcon", e2.getRightIcon());
										child_element.setAttribute("classnName", "com.galnevia.process.login.MyWorkitemCountImpl");
										xmlUtils.addContent(body_element, child_element);
									}
								}
							}
						}
					}
					
					// mm2 keeps the original child count and nn the survivors; the two together
					// decide whether the body is dropped.
					List children2 = body_element.getChildren("child");
					int mm2 = children2.size();
					int nn = children2.size();
					for (int m = children2.size(); m > 0; m--) {
						Element child_element = (Element) children2.get(m - 1);
						UserOutlookBar sitem = new UserOutlookBar(child_element);
						if(needworkitem)
						{
							
							// Without a workitem list every child of this body is removed.
							if(workitemList==null)
							{
								xmlUtils.removeContent(body_element, child_element);
								nn--;
								continue;
							}
							else
							{
								// Children whose objid is null, empty or "-1" bypass the
								// membership test and go straight to the access check. Others must
								// appear in the workitem list, and simple or workitem objects take
								// their display name from the configuration.
								if(sitem.getObjID() != null && !"".equals(sitem.getObjID()) && !"-1".equals(sitem.getObjID()))
									if(!workitemList.contains(sitem.getObjID()))
									{
										xmlUtils.removeContent(body_element, child_element);
										nn--;
										continue;
									}
									else
									{
										if(wiconfig!=null)
										{
											if(sitem.getObjID() != null && !"".equals(sitem.getObjID()) && !"-1".equals(sitem.getObjID()))
											{
												int objid = Integer.parseInt(sitem.getObjID());
												if(EntityUtils.isSimpleObject(objid) || EntityUtils.isWorkitemObject(objid))
												{
													WorkItem workitem = wiconfig.getWorkitem(objid);
													log.debug(sitem.getObjID()+".name="+workitem.getDisplayname());
													sitem.setComponentName(workitem.getDisplayname());
												}
											}
										}
									}
							}
						}
						
						// Evaluated after any rename above, so the name fed to the text below is
						// the configured display name where one applied.
						boolean authenflag2 = sitem.hasComponent(funcList, dir);
						//判断是否有服务类存在，如果有的话提取相应信息
						if(!sitem.getClassnName().equals(""))
						{
							String str = getWorkItemCoount(dbm,xuid,sitem.getClassnName(),sitem.getObjID());
							if(str==null)
								authenflag2 = false;
							else
								child_element.getAttribute("text").setValue(sitem.getComponentName()+str);
						}
						else
						{
							// Without a class name the text is reset to the component name, which
							// puts the configured display name on screen.
							child_element.getAttribute("text").setValue(sitem.getComponentName());
						}
							
						if (authenflag2 == false) {
							xmlUtils.removeContent(body_element, child_element);
							nn--;
							continue;
						}

					}
					// A body is removed only when it had children and lost them all: mm2 3 with nn
					// 0 removes it, while mm2 0 keeps a body that never had children.
					if(mm2>0 && nn<=0)
					{
						xmlUtils.removeContent(data_element, body_element);
						mm--;
					}
						

				}
				if(mm<=0)
				{
					xmlUtils.removeContent(rootelement, data_element);
				}
			}

		} catch (Exception e2) {
			e2.printStackTrace();
			log.error("getOutlookBar() [message]:" + e2.getMessage()
					+ " [String]:" + e2.toString());
			throw e2;
		}
		// The pruned clone is serialised to a string and then converted to JSON.
		XMLUtils xml2j = new XMLUtils();
		return new XmlTojson().toJson(xml2j.getString(doc));
	}
	
	/**
	 * Loads class name by reflection with its no-argument constructor and asks it for a text
	 * suffix. IWorkItem is tested first, then IWorkItemCount, which also receives obj; both give
	 * "[count]", e.g. 5 becomes "[5]". A MenuItemHandle supplies its name postfix, or null when it
	 * returns no item, which callers treat as hiding the node. Any other class, or any exception
	 * while loading or counting, yields "", so the node stays without a suffix.
	 */
	public static String getWorkItemCoount(DBManager dbm, int userid, String name, String obj)
	{
		String value = "";
		try
		{
			int count = 0;
	        Class newoneClass = Class.forName(name);
	        Object newoneObject = newoneClass.newInstance();
	        // The test order matters: a class implementing both count interfaces is counted
	        // through IWorkItem and never receives obj.
	        if(newoneObject instanceof IWorkItem)
	        {
	        	count = ((IWorkItem)newoneObject).initWorkItemCount(dbm, userid);
		        return "["+count+"]";
	        }
	        if(newoneObject instanceof IWorkItemCount)
	        {
	        	count = ((IWorkItemCount)newoneObject).initWorkItemCount(dbm, userid,obj);
		        return "["+count+"]";
	        }
	        if(newoneObject instanceof MenuItemHandle)
	        {
	        	MenuItemVO mitem = ((MenuItemHandle)newoneObject).process(dbm, userid, null);
	        	if(mitem != null) return mitem.getNamepostfix();
	        	else
	        		return null;
	        }
			
	        return value;
		}
		catch(Exception e)
		{
			log.fatal(name);
			log.fatal(e.getMessage());
			e.printStackTrace();
			return value;
		}
	}

	
	
	/**
	 * Builds the navigation from tables instead of the cached document, then prunes it for user
	 * xuid and returns JSON. userid is assigned first because crNavigation reads it for the report
	 * access check.
	 */
	public String getOutlookBarNew(DBManager dbm, int xuid) throws Exception {
		userid = xuid;
		HashMap funcList = null;
		try {
			AccessChecker ser = AccessChecker.getInstance();
			ser.setDBM(dbm);
			funcList = ser.getUserFuncList(xuid);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("getOutlookBar() [message]:" + e.getMessage() + " [String]:"
					+ e.toString());
			throw e;
		}
		String dir = "0";
		
		SystemPara para = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
		SystemInfo sysinfo = (SystemInfo)para.getAllValue().get(0);
		dir = sysinfo.fileconfig;
		
		if((dir==null) || (dir.equals("")))
			dir = "0";
		
		XMLUtils xmlUtils = new XMLUtils();
		Element rootelement = null;
		Document doc = null;
		try {
			// 创建快捷方式菜单
			doc = createNavigation(dbm);
			if (doc == null) {
				log.error("获取Navigation.xml失败！请确认路径是否正确。");
			}
			if (funcList == null) {
				// As in getOutlookBar, a missing function list returns doc.toString() instead of
				// JSON.
				return doc.toString();
			}

			rootelement = xmlUtils.getRootElement(doc);
			List datalist = rootelement.getChildren("data");
			
			//判断是否有用户自定义的我的工作
			int selfdefine = dbm.executeQueryInt("select useSelfdefiningMywork from navigation_user_cfg where userid="+xuid);
			if(selfdefine == 1 && datalist.size()>0)
			{
				Element exdata_element = (Element) datalist.get(0);
				// The product's first data node is replaced by the user's list inserted at
				// position 0, and datalist is read again so the loop covers the new nodes.
				xmlUtils.removeContent(rootelement, exdata_element);
				List userlist = createUserNavigation(dbm, xuid, xmlUtils);
				xmlUtils.addContent(rootelement, userlist, 0);
				datalist = rootelement.getChildren("data");
			}
			
			List workitemList = null;
			WorkitemConfiguration wiconfig = null;
			// Links listed by this platform query act as an exclusion list: any body or child
			// whose link id isHasLink finds there is removed even when access allows it.
			ArrayList links = PlatformUtils.convert2LinkList(dbm.executeQueryVector3(PlatformUtils.getPlatformSQL(3)));
			for (int i = datalist.size(); i > 0; i--) {
				// 获得父节点
				Element data_element = (Element) datalist.get(i - 1);

				// 获得子节点列表
				List children = data_element.getChildren("body");
				// Same bookkeeping as in getOutlookBar: mm counts surviving bodies and a data
				// element reaching zero is removed.
				int mm = children.size();
				// 获取底层显示内容
				for (int k = children.size(); k > 0; k--) {
					Element body_element = (Element) children.get(k - 1);
					
					UserOutlookBar menuitem = new UserOutlookBar(
							body_element);
					boolean authenflag = menuitem.hasComponent(funcList, dir);
					if(!menuitem.getClassnName().equals(""))
					{
						String str = getWorkItemCoount(dbm,xuid,menuitem.getClassnName(),menuitem.getObjID());
						if(str==null)
							authenflag = false;
						else
							body_element.getAttribute("text").setValue(menuitem.getComponentName()+str);
					}
						
					if (authenflag == false || PlatformUtils.isHasLink(links, menuitem.getLinkID())) {
						xmlUtils.removeContent(data_element, body_element);
						mm--;
						continue;
					}

					// Loaded lazily once the first body survives and shared by every later child.
					if(wiconfig==null)
					{
						wiconfig = new WorkitemConfiguration();
						workitemList = wiconfig.getWorkitemList();
					}

					// Unlike getOutlookBar, no dynamic children are generated here; crNavigation
					// already added them while building the tree.
					List children2 = body_element.getChildren("child");
					int mm2 = children2.size();
					int nn = children2.size();
					for (int m = children2.size(); m > 0; m--) {
						Element child_element = (Element) children2.get(m - 1);
						UserOutlookBar sitem = new UserOutlookBar(child_element);
						if(workitemList==null)
						{
							xmlUtils.removeContent(body_element, child_element);
							nn--;
							continue;
						}
						else
						{
							// Same rule as in getOutlookBar: blank or "-1" objids bypass the
							// workitem list, while others must be listed and may be renamed from
							// the configuration.
							if(sitem.getObjID() != null && !"".equals(sitem.getObjID()) && !"-1".equals(sitem.getObjID()))
								if(!workitemList.contains(sitem.getObjID()))
								{
									xmlUtils.removeContent(body_element, child_element);
									nn--;
									continue;
								}
								else
								{
									if(wiconfig!=null)
									{
										if(sitem.getObjID() != null && !"".equals(sitem.getObjID()) && !"-1".equals(sitem.getObjID()))
										{
											int objid = Integer.parseInt(sitem.getObjID());
											if(EntityUtils.isSimpleObject(objid) || EntityUtils.isWorkitemObject(objid))
											{
												WorkItem workitem = wiconfig.getWorkitem(objid);
												log.debug(sitem.getObjID()+".name="+workitem.getDisplayname());
												sitem.setComponentName(workitem.getDisplayname());
											}
										}
									}
								}
						}
						
						boolean authenflag2 = sitem.hasComponent(funcList, dir);
						//判断是否有服务类存在，如果有的话提取相应信息
						if(!sitem.getClassnName().equals(""))
						{
							String str = getWorkItemCoount(dbm,xuid,sitem.getClassnName(),sitem.getObjID());
							if(str==null)
								authenflag2 = false;
							else
								child_element.getAttribute("text").setValue(sitem.getComponentName()+str);
						}
						else
						{
							child_element.getAttribute("text").setValue(sitem.getComponentName());
						}
							
						// The platform link exclusion applies to children as well as bodies.
						if (authenflag2 == false||PlatformUtils.isHasLink(links, sitem.getLinkID())) {
							xmlUtils.removeContent(body_element, child_element);
							nn--;
							continue;
						}

					}
					// Drops a body only when it had children and none survived.
					if(mm2>0 && nn<=0)
					{
						xmlUtils.removeContent(data_element, body_element);
						mm--;
					}
						

				}
				if(mm<=0)
				{
					xmlUtils.removeContent(rootelement, data_element);
				}
			}

		} catch (Exception e2) {
			e2.printStackTrace();
			log.error("getOutlookBar() [message]:" + e2.getMessage()
					+ " [String]:" + e2.toString());
			throw e2;
		}
		XMLUtils xml2j = new XMLUtils();
		return new XmlTojson().toJson(xml2j.getString(doc));
	
	}
	
	//获取用户自定义的Navigation
	private List createUserNavigation(DBManager dbm, int xuid, XMLUtils utils) throws Exception
	{
		// The user's rows in sequenceKey order, built without a root so selectItemID is left
		// alone.
		Vector vc = dbm.executeQueryVector3("select * from navigation_user_mywork where userid="+xuid+" order by sequenceKey");
		
		return crNavigation(dbm, vc, utils, null);
	}
	
	//获取公共的Navigation
	private Document createNavigation(DBManager dbm) throws Exception
	{
		// Creates a new document from xmlstr, fills it from navigation_product in sequenceKey
		// order and puts the resulting data nodes at the front of the root.
		Document doc = null;
		XMLUtils utils = new XMLUtils();
		doc = utils.createDocument(xmlstr);
		Element root = utils.getRootElement(doc);
		Vector vc = dbm.executeQueryVector3("select * from navigation_product order by sequenceKey");
		
		List datalist = crNavigation(dbm, vc, utils, root);
		utils.addContent(root, datalist, 0);
		return doc;
	}
	
	/**
	 * Turns rows sorted by sequenceKey into data elements, returned in a list and not yet attached
	 * to any root. BUSINESSTYPE 1 starts a data node, 2 adds a body under the latest data node and
	 * 3 adds a link under the latest body, so rows must arrive in tree order. Dynamic workitem
	 * children are added in a second pass, and when root is given its selectItemID becomes the id
	 * of the first link row.
	 */
	private List crNavigation(DBManager dbm, Vector vc, XMLUtils utils, Element root) throws Exception
	{
		int activeid = -1;
		
		List datalist = new ArrayList();
		// Icon URLs and link rows are read once per call; getLinkMap also refills urlmap for the
		// element builders.
		HashMap iconmap = getIconMap(dbm);
		HashMap linkmap = getLinkMap(dbm);
		Iterator it = vc.iterator();
		
		Element data_element = null;
		Element body_element = null;
		
		// Records which row owns a dynamic element; bodies found among the values escape the
		// empty-body pruning of the first pass, since their children only arrive in the second.
		HashMap dynchild = new HashMap();
		
		// Updated by each type-2 row from its hidden flag. Rows after a hidden body reach the
		// branch further down that places them as bodies directly under the data node: a hidden
		// body followed by two links gives two bodies in that data node.
		boolean infomodhide = false;
		
		while(it.hasNext())
		{
			NaviVO vo = parseNavi(dbm,(Hashtable)it.next());
			if(vo.type==2)
			{
				if(vo.hidden==1)
					infomodhide = true;
				else
					infomodhide = false;
			}
			if(vo.type==2 && infomodhide)
				continue;
			if(vo.type==1)
			{
				Element _element = utils.createElement("data");
				newDataEl(_element, iconmap, vo);
				datalist.add(_element);
				// Before moving on, the previous body is removed when it ended up with no children
				// and is not dynamic.
				if(data_element != null) 
				{
					if(body_element != null && !dynchild.containsValue(body_element))
					{
						if(utils.getChilden(body_element).size()==0)
						{
							log.info("节点["+body_element.getAttributeValue("text")+"]没有子节点");
							utils.removeContent(data_element, body_element);
						}
					}
				}
				data_element = _element;	
			}
			else
			if(vo.type==2)
			{
				Element _element = utils.createElement("body");
				newBodyEl(_element, iconmap, vo);
				utils.addContent(data_element, _element);
				// The same empty check runs on the previous body before body_element moves to the
				// new one.
				if(data_element != null) 
				{
					if(body_element != null && !dynchild.containsValue(body_element))
					{
						if(utils.getChilden(body_element).size()==0)
						{
							log.info("节点["+body_element.getAttributeValue("text")+"]没有子节点");
							utils.removeContent(data_element, body_element);
						}
					}
				}
				body_element = _element;
			}
			else
			if(vo.type==3 && infomodhide)
			{
				// Link 28 is kept only when hasRptAccess finds report access for the userid field.
				if(vo.linkid==28 && !hasRptAccess(dbm, userid)) continue;
				Element _element = utils.createElement("body");
				newLinkEl(_element, linkmap, iconmap, vo);
				utils.addContent(data_element, _element);
			}
			else
			if(vo.type==3)
			{
				if(vo.linkid==28 && !hasRptAccess(dbm, userid)) continue;
				Element _element = utils.createElement("child");
				newLinkEl(_element, linkmap, iconmap, vo);
				utils.addContent(body_element, _element);
			}
			
			// Type-1 rows register their data node, type-2 rows the body just created, and type-3
			// rows the current body through the initial value of e.
			if(vo.dynworkitem > 0 || vo.dynsimple > 0)
			{
				Element e = body_element;
				if(vo.type==2)
				{
					e = body_element;
				}
				else
				if(vo.type==1)
				{
					e = data_element;
				}
				dynchild.put(vo,e);
			}
			// activeid latches on the first type-3 row even without a root, so later links never
			// change selectItemID.
			if(activeid == -1 && vo.type == 3) 
			{
				activeid = vo.id;
				if(root != null) root.setAttribute("selectItemID", String.valueOf(activeid));
			}
		}
		
		// The last body has no following row to trigger the empty check, so it is checked here.
		if(data_element != null) 
		{
			if(body_element != null && !dynchild.containsValue(body_element))
			{
				if(utils.getChilden(body_element).size()==0)
				{
					log.info("节点["+body_element.getAttributeValue("text")+"]没有子节点");
					utils.removeContent(data_element, body_element);
				}
			}
		}
		//动态workitem解析
		Iterator it2 = dynchild.keySet().iterator();
		while(it2.hasNext())
		{
			NaviVO vo = (NaviVO) it2.next();
			Element e = (Element) dynchild.get(vo);
			// Adds user, vocation or phase workitems; under row id 95 only user workitems qualify.
			// A type-2 owner gets child elements and a type-1 owner body elements, while any other
			// type adds nothing.
			if(vo.dynworkitem==1 && PlatformUtils.isVPAccess())
			{
				Element child_element = null;
				WorkitemConfiguration wiconfig = new WorkitemConfiguration();
				List workitemList = wiconfig.getWorkitemList();
				for(int mi=0;mi<workitemList.size();mi++)
				{
					String obj = workitemList.get(mi).toString();
					child_element = null;
					if((EntityUtils.isWorkitemObject4User(Integer.parseInt(obj)) || EntityUtils.isWorkitemObject4Voc(Integer.parseInt(obj)) || EntityUtils.isWorkitemObject4phase(Integer.parseInt(obj)))
							&&(vo.id != 95 || EntityUtils.isWorkitemObject4User(Integer.parseInt(obj))))
					{
						log.info(e.getAttributeValue("text")+"下添加workitem:"+obj);
						
						WorkItem wi = wiconfig.getWorkitem(Integer.parseInt(obj));
						if(vo.type==2)
						{
							child_element = utils.createElement("child");
							utils.addContent(e, child_element);
						}
						else if(vo.type==1)
						{
							child_element = utils.createElement("body");
							utils.addContent(e, child_element);
						}
						if(child_element!=null)
							newWorkitemEl(child_element, obj, wi.getDisplayname());
					}
				}
			}
			// Adds user and vocation simple objects in the same way, restricted to user simple
			// objects under row id 96.
			if(vo.dynsimple==1 && PlatformUtils.isVPAccess())
			{
				Element child_element = null;
				WorkitemConfiguration wiconfig = new WorkitemConfiguration();
				List workitemList = wiconfig.getWorkitemList();
				for(int mi=0;mi<workitemList.size();mi++)
				{
					String obj = workitemList.get(mi).toString();
					child_element = null;
					if((EntityUtils.isSimpleObject4User(Integer.parseInt(obj)) || EntityUtils.isSimpleObject4Voc(Integer.parseInt(obj)))
							&&(vo.id != 96 || EntityUtils.isSimpleObject4User(Integer.parseInt(obj))))
					{
						log.info(e.getAttributeValue("text")+"下添加simple:"+obj);
						
						WorkItem wi = wiconfig.getWorkitem(Integer.parseInt(obj));
						if(vo.type==2)
						{
							child_element = utils.createElement("child");
							utils.addContent(e, child_element);
						}
						else if(vo.type==1)
						{
							child_element = utils.createElement("body");
							utils.addContent(e, child_element);
						}
						if(child_element!=null)
							newSimpobjEl(child_element, obj, wi.getDisplayname());
					}
				}
			}
			
			// VN workitems, leaving out 222.
			if(vo.dynworkitem==2 && PlatformUtils.isVNAccess())
			{
				Element child_element = null;
				WorkitemConfiguration wiconfig = new WorkitemConfiguration();
				List workitemList = wiconfig.getWorkitemList();
				for(int mi=0;mi<workitemList.size();mi++)
				{
					String obj = workitemList.get(mi).toString();
					child_element = null;
					if(EntityUtils.isWorkItem4vn(Integer.parseInt(obj)) && Integer.parseInt(obj) != 222)
					{
						log.info(e.getAttributeValue("text")+"下添加VNworkitem:"+obj);
						
						WorkItem wi = wiconfig.getWorkitem(Integer.parseInt(obj));
						if(vo.type==2)
						{
							child_element = utils.createElement("child");
							utils.addContent(e, child_element);
						}
						else if(vo.type==1)
						{
							child_element = utils.createElement("body");
							utils.addContent(e, child_element);
						}
						if(child_element!=null)
							newVNWorkitemEl(child_element, obj, wi.getDisplayname());
					}
				}
			}
			// VN simple objects, leaving out 201 and 221.
			if(vo.dynsimple==2 && PlatformUtils.isVNAccess())
			{
				Element child_element = null;
				WorkitemConfiguration wiconfig = new WorkitemConfiguration();
				List workitemList = wiconfig.getWorkitemList();
				for(int mi=0;mi<workitemList.size();mi++)
				{
					String obj = workitemList.get(mi).toString();
					child_element = null;
					if( EntityUtils.isSimpObj4vn(Integer.parseInt(obj)) &&  Integer.parseInt(obj) != 201 && Integer.parseInt(obj) != 221)
					{
						log.info(e.getAttributeValue("text")+"下添加VNsimpleobj:"+obj);
						
						WorkItem wi = wiconfig.getWorkitem(Integer.parseInt(obj));
						if(vo.type==2)
						{
							child_element = utils.createElement("child");
							utils.addContent(e, child_element);
						}
						else if(vo.type==1)
						{
							child_element = utils.createElement("body");
							utils.addContent(e, child_element);
						}
						if(child_element!=null)
							newVNSimpleObjEl(child_element, obj, wi.getDisplayname());
					}
				}
			}
			// Both flags at 3 add just the entries for 221 and 222.
			if(vo.dynworkitem==3 && vo.dynsimple==3 && PlatformUtils.isVNAccess())
			{
				Element child_element = null;
				WorkitemConfiguration wiconfig = new WorkitemConfiguration();
				List workitemList = wiconfig.getWorkitemList();
				for(int mi=0;mi<workitemList.size();mi++)
				{
					String obj = workitemList.get(mi).toString();
					child_element = null;
					if(Integer.parseInt(obj) == 221 || Integer.parseInt(obj) == 222)
					{
						log.info(e.getAttributeValue("text")+"下添加VN变更对象:"+obj);
						
						WorkItem wi = wiconfig.getWorkitem(Integer.parseInt(obj));
						if(vo.type==2)
						{
							child_element = utils.createElement("child");
							utils.addContent(e, child_element);
						}
						else if(vo.type==1)
						{
							child_element = utils.createElement("body");
							utils.addContent(e, child_element);
						}
						if(child_element!=null)
							newVNChangeEl(child_element, obj, wi.getDisplayname());
					}
				}
			}
			
			// A dynamic node left empty is removed from its parent. Data nodes have no parent yet,
			// because they are attached only after this method returns, so an empty dynamic data
			// node stays.
			if(e.getChildren().size()==0)
			{
				log.info("动态节点["+e.getAttributeValue("text")+"]没有子节点");
				if(e.getParentElement()!=null)
					utils.removeContent(e.getParentElement(), e);
			}
		}
		
		return datalist;
	}

	/**
	 * True when the report access checker returns at least one entry for the user with arguments 1
	 * and -1.
	 */
	private boolean hasRptAccess(DBManager dbm, int userid) throws Exception
	{
		if(RptAccessCheckerFactory.getAccessChecker().getAllArrive(dbm, userid, 1, -1).length>0)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads each column by its upper-case key; a missing column makes toString throw
	 * NullPointerException and a non-numeric value makes parseInt throw, which ends crNavigation.
	 */
	private NaviVO parseNavi(DBManager dbm, Hashtable ht)
	{
		NaviVO vo = new NaviVO();
		vo.id  = Integer.parseInt(ht.get("ID").toString());
		vo.seq = ht.get("SEQUENCEKEY").toString();
		vo.name = ht.get("NAME").toString();
		vo.type = Integer.parseInt(ht.get("BUSINESSTYPE").toString());
		vo.expand = Integer.parseInt(ht.get("EXPAND").toString());
		vo.hidden = Integer.parseInt(ht.get("HIDDEN").toString());
		vo.linkid = Integer.parseInt(ht.get("LINKID").toString());
		vo.parentid = Integer.parseInt(ht.get("PARENTID").toString());
		vo.iconid = Integer.parseInt(ht.get("ICONID").toString());
		vo.righticonid = Integer.parseInt(ht.get("RIGHTICONID").toString());
		vo.dynworkitem = Integer.parseInt(ht.get("DYNWORKITEM").toString());
		vo.dynsimple = Integer.parseInt(ht.get("DYNSIMPLEENTITY").toString());
		
		//添加对我的变更和我的问题的兼容
		vo = getNewName(dbm, vo);
		
		return vo;
	}
	
	/**
	 * For link ids 201 to 205 the name becomes a fixed prefix plus the display name of entity
	 * linkid + 10, e.g. 203 reads entity 213. Any failure leaves the name as read.
	 */
	private NaviVO getNewName(DBManager dbm, NaviVO vo)
	{
		try
		{
			if(vo.linkid>=201 && vo.linkid<=205)
			{
				String name = dbm.executeQueryString("select displayname from entity_info where entityid = "+(vo.linkid+10));
				vo.name = "我的"+name;
			}
			return vo;
		}
		catch(Exception e)
		{
			return vo;
		}
	}
	
	/**
	 * vo.iconid autoboxes to Integer, matching the Integer keys built by getIconMap; an id with no
	 * entry simply omits the attribute.
	 */
	private void newDataEl(Element elemt, HashMap iconmap, NaviVO vo)
	{
		elemt.setAttribute("text", vo.name);
		elemt.setAttribute("linkid", String.valueOf(vo.linkid));
		if(iconmap.get(vo.iconid)!=null)
			elemt.setAttribute("icon", iconmap.get(vo.iconid).toString());
		if(iconmap.get(vo.righticonid)!=null)
			elemt.setAttribute("rightIcon", iconmap.get(vo.righticonid).toString());
		elemt.setAttribute("expand", vo.expand==1?"true":"false");
	}

	/**
	 * Bodies carry their row id but only a right icon, with no left icon.
	 */
	private void newBodyEl(Element elemt, HashMap iconmap, NaviVO vo)
	{
		elemt.setAttribute("id", String.valueOf(vo.id));
		elemt.setAttribute("text", vo.name);
		elemt.setAttribute("linkid", String.valueOf(vo.linkid));
		if(iconmap.get(vo.righticonid)!=null)
			elemt.setAttribute("rightIcon", iconmap.get(vo.righticonid).toString());
		elemt.setAttribute("expand", vo.expand==1?"true":"false");
	}
	
	/**
	 * The id is "4" prepended as text, so objid 57 gives "457". The URL comes from urlmap first
	 * and then from the workitem category; phase workitems also switch classnName to the phase
	 * count class. When neither source applies, no url attribute is set.
	 */
	private void newWorkitemEl(Element elemt, String objid, String name)
	{
		elemt.setAttribute("id", "4"+objid);
		elemt.setAttribute("text", name);
		elemt.setAttribute("cpID", getCPID(Integer.parseInt(objid)));
		elemt.setAttribute("objid", objid);
		elemt.setAttribute("classnName", "com.galnevia.process.login.MyWorkitemCountImpl");
		
		if(urlmap.get(objid)!=null)
			elemt.setAttribute("url", urlmap.get(objid).url);
		else
		if(EntityUtils.isWorkitemObject4User(Integer.parseInt(objid)))
			elemt.setAttribute("url", "/project/vocation/workItem/workItemListToolbarAction.do?objectID="+objid);
		else
		if(EntityUtils.isWorkitemObject4Voc(Integer.parseInt(objid)))
			elemt.setAttribute("url", "/project/vocation/workItem/workItemListToolbarAction.do?objectID="+objid);
		else
		if(EntityUtils.isWorkitemObject4phase(Integer.parseInt(objid)))
		{
			elemt.setAttribute("url", "/project/system/newplan/workItem/workItemListToolbarAction.do?objectID="+objid);
			elemt.setAttribute("classnName", "com.galnevia.process.login.MyWorkitem4PhaseCountImpl");
		}
			
		elemt.setAttribute("rightIcon", getIcon(Integer.parseInt(objid)));
		elemt.setAttribute("expand", "false");
	}
	
	/**
	 * Ids are "8" plus objid, and no classnName is set, so these nodes never get a count suffix.
	 */
	private void newSimpobjEl(Element elemt, String objid, String name)
	{
		elemt.setAttribute("id", "8"+objid);
		elemt.setAttribute("text", name);
		elemt.setAttribute("cpID", getCPID(Integer.parseInt(objid)));
		elemt.setAttribute("objid", objid);
		
		if(urlmap.get(objid)!=null)
			elemt.setAttribute("url", urlmap.get(objid).url);
		else
		if(EntityUtils.isSimpleObject4User(Integer.parseInt(objid)))
			elemt.setAttribute("url", "/project/vocation/workItem/workItemListToolbarAction.do?objectID="+objid);
		else
		if(EntityUtils.isSimpleObject4Voc(Integer.parseInt(objid)))
			elemt.setAttribute("url", "/project/vocation/workItem/workItemListToolbarAction.do?objectID="+objid);
			
		elemt.setAttribute("rightIcon", getIcon(Integer.parseInt(objid)));
		elemt.setAttribute("expand", "false");
	}
	
	/**
	 * Ids are "19" plus objid; classnName is set in every case, so these nodes are counted by the
	 * VN count class.
	 */
	private void newVNWorkitemEl(Element elemt, String objid, String name)
	{
		elemt.setAttribute("id", "19"+objid);
		elemt.setAttribute("text", name);
		elemt.setAttribute("cpID", getCPID(Integer.parseInt(objid)));
		elemt.setAttribute("objid", objid);
		
		if(urlmap.get(objid)!=null)
			elemt.setAttribute("url", urlmap.get(objid).url);
		else
		if(EntityUtils.isWorkItem4vn(Integer.parseInt(objid)))
			elemt.setAttribute("url", "/project/vn/workItem/workItemListToolbarAction.do?objectID="+objid);
		
		elemt.setAttribute("classnName", "com.galnevia.vn.utils.MyWorkitem4vnCountImpl");
		elemt.setAttribute("rightIcon", getIcon(Integer.parseInt(objid)));
		elemt.setAttribute("expand", "false");
	}
	
	/**
	 * The URL is fixed to the VN requirement list for this entity, and the icon comes from
	 * GetVNIcon with size 32.
	 */
	private void newVNSimpleObjEl(Element elemt, String objid, String name)
	{
		elemt.setAttribute("id", "19"+objid);
		elemt.setAttribute("text", "我的"+name);
		elemt.setAttribute("cpID", getCPID(Integer.parseInt(objid)));
		elemt.setAttribute("objid", objid);
		elemt.setAttribute("url", "/project/vn/mywork/myReqListAction.do?method=getCardName&entityId="+objid);
		elemt.setAttribute("rightIcon", GetVNIcon.getVNEntityIcon(Integer.parseInt(objid), 32));
		elemt.setAttribute("expand", "false");
	}
	
	/**
	 * Object 221 goes to the personal change list and any other object to the general change list.
	 */
	private void newVNChangeEl(Element elemt, String objid, String name)
	{
		elemt.setAttribute("id", "19"+objid);
		elemt.setAttribute("text", "我的"+name);
		elemt.setAttribute("cpID", getCPID(Integer.parseInt(objid)));
		elemt.setAttribute("objid", objid);
		if(Integer.parseInt(objid) == 221)
			elemt.setAttribute("url", "/project/vn/change/myWorkItemListToolbarAction.do?objectID="+objid);
		else
			elemt.setAttribute("url", "/project/vn/change/workItemListToolbarAction.do?objectID="+objid);
		elemt.setAttribute("rightIcon", GetVNIcon.getVNEntityIcon(Integer.parseInt(objid), 32));
		elemt.setAttribute("expand", "false");
	}
	
/**
 * The row's linkid must exist in navigation_link, since lvo is dereferenced without a check; the
 * link's classname supplies the count class used during pruning.
 */
private void newLinkEl(Element elemt, HashMap linkmap, HashMap iconmap, NaviVO vo)
{
	LinkVO lvo = (LinkVO)linkmap.get(vo.linkid);
	elemt.setAttribute("id", String.valueOf(vo.id));
	elemt.setAttribute("text", vo.name);
	elemt.setAttribute("cpID", lvo.cpid);
	elemt.setAttribute("objid", String.valueOf(lvo.objid));
	elemt.setAttribute("linkid", String.valueOf(vo.linkid));
	elemt.setAttribute("url", lvo.url);
	elemt.setAttribute("classnName", lvo.classname);
	if(iconmap.get(vo.righticonid)!=null)
		elemt.setAttribute("rightIcon", iconmap.get(vo.righticonid).toString());
	elemt.setAttribute("expand", vo.expand==1?"true":"false");
}

	/**
	 * Defaults to position_work.gif; 92 and 91 are checked before any category. Vocation objects
	 * use their entity's right icon when non-empty, and phase objects build a name from the id,
	 * e.g. 301 gives position_plan301.gif.
	 */
	private String getIcon(int objid)
	{
		String icon = "position_work.gif";
		if(objid==92)
			icon = "position_risk.gif";
		else
		if(objid==91)
			icon = "position_question.gif";
		else
		if(EntityUtils.isWorkitemObject4Voc(objid))
		{
			EntityComponent ec = new EntityComponentManager().getEntity(String.valueOf(objid));
			if(ec!=null)
			{
				String s = ec.getRightIcon();
				if(s!=null && s.length() > 0) icon = s;
			}
		}
		else
		if(EntityUtils.isSimpleObject4Voc(objid))
		{
			EntityComponent ec = new EntityComponentManager().getEntity(String.valueOf(objid));
			if(ec!=null)
			{
				String s = ec.getRightIcon();
				if(s!=null && s.length() > 0) icon = s;
			}
		}
		else
		if(EntityUtils.isWorkitemObject4phase(objid))
		{
			icon = "position_plan"+objid+".gif";
		}
		return icon;
	}
	
	/**
	 * Defaults to "*", which 222 keeps through its empty branch. The category checks come before
	 * the numeric ranges, so an id matching both takes the earlier branch, and vocation objects
	 * with no entity get "-1".
	 */
	private String getCPID(int objid)
	{
		String cpid = "*";
		if(objid==92)
			cpid = "120801,120802,120803,80106";
		else
		if(objid==91)
			cpid = "120501,120502,120503,80106";
		else
		if(EntityUtils.isWorkitemObject4User(objid))
		{
			cpid = DefaultVCComponent.getCreate(objid)+","+DefaultVCComponent.getProperty(objid)+","+
			 				DefaultVCComponent.getDelete(objid)+","+
			 				DefaultVCComponent.getRelation(objid);
		}
		else
		if(EntityUtils.isWorkitemObject4Voc(objid))
		{
			EntityComponent ec = new EntityComponentManager().getEntity(String.valueOf(objid));
			if(ec!=null)
				cpid = ec.getAccessComponentList();
			else
				cpid = "-1";
		}
		else
		if(EntityUtils.isSimpleObject4User(objid))
		{
			cpid = DefaultVCComponent.getCreate(objid)+","+
   DefaultVCComponent.getDelete(objid)+","+
   DefaultVCComponent.getProperty(objid)+","+
   DefaultVCComponent.getDocument(objid)+","+
   DefaultVCComponent.getFlow(objid)+","+
   DefaultVCComponent.getAccessControl(objid)+","+DefaultVCComponent.getRelation(objid);
		}
		else
		if(EntityUtils.isSimpleObject4Voc(objid))
		{
			EntityComponent ec = new EntityComponentManager().getEntity(String.valueOf(objid));
			if(ec!=null)
				cpid = ec.getAccessComponentList();
			else
				cpid = "-1";
		}
		else
		if(objid == 221)
		{
			cpid = "1922101,1922102,1922103,1922104,1922105,1922106";
		}
		else
		if(objid == 222)
		{
		}
		else
		if(objid >= 211 && objid <= 215)
		{
			// For 212 this gives "1921201" and then 1921203 through 1921216, because 1900000 + 212
			// * 100 + i is 1921200 + i.
			cpid = "19"+objid+"01";
			for(int i=3;i<=16;i++)
			cpid = cpid +","+(1900000+objid*100+i);
		}
		else
		if(objid >= 231 && objid <= 235)
		{
			// For 231 this gives "1923101" and then 1923102 through 1923106.
			cpid = "19"+objid+"01";
			for(int i=2;i<=6;i++)
			cpid = cpid +","+(1900000+objid*100+i);
		}
		else
		if(EntityUtils.isWorkitemObject4phase(objid))
		{
			cpid = DefaultVCComponent.getCreate(objid)+","+
			DefaultVCComponent.getDelete(objid)+","+
			DefaultVCComponent.getProperty(objid)+","+
			DefaultVCComponent.getAccessControl(objid)+","+DefaultVCComponent.getRelation(objid);
		}
		
		return cpid;
	}
	
	/**
	 * Maps icon id to its URL; if two rows share an id, the later one wins.
	 */
	private HashMap<Integer,String> getIconMap(DBManager dbm) throws Exception
	{
		HashMap icons = new HashMap();
		Vector v = dbm.executeQueryVector3("select * from navigation_icon");
		Iterator it = v.iterator();
		while(it.hasNext())
		{
			Hashtable h = (Hashtable)it.next();
			icons.put(Integer.valueOf(h.get("ID").toString()), h.get("URL").toString());
		}
		return icons;
	}
	
	/**
	 * Maps link id to a LinkVO and, as a side effect, records each link in urlmap under its objid.
	 */
	private HashMap<Integer,LinkVO> getLinkMap(DBManager dbm) throws Exception
	{
		HashMap links = new HashMap();
		Vector v = dbm.executeQueryVector3("select * from navigation_link");
		Iterator it = v.iterator();
		while(it.hasNext())
		{
			Hashtable h = (Hashtable)it.next();
			LinkVO link = new LinkVO();
			link.id = Integer.valueOf(h.get("ID").toString());
			link.name = h.get("NAME").toString();
			// Full-width ampersands stored in the table are turned into ASCII ampersands so the
			// query strings in the URLs work.
			link.url = h.get("URL").toString().replaceAll("＆", "&");
			link.cpid = h.get("CPID").toString();
			link.righticonid = Integer.valueOf(h.get("RIGHTICONID").toString());
			link.objid = Integer.valueOf(h.get("OBJID").toString());
			link.classname = h.get("CLASSNAME").toString();
			links.put(Integer.valueOf(h.get("ID").toString()), link);
			urlmap.put(String.valueOf(link.objid), link);
		}
		return links;
	}
}

/*
 * Filters and rewrites a left-menu XML document for one user and one object type, then serializes
 * it as a GB2312 string. getString walks every body element under each data element and lets an
 * optional MenuItemHandle, named by the element's className attribute, drop or decorate the item.
 * It then resolves the item's cpID attribute into a numeric display flag through an access checker
 * chosen by the kind of objectID. getComponentid supplies the value substituted into cpID
 * placeholders, and getDocDisplay refines flags for document objects. Items whose computed flag is
 * zero or less are removed in place, so the Document passed in is changed as well as printed.
 */
package com.galnevia.vframe.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.menu.handle.MenuItemHandle;
import com.galnevia.menu.handle.MenuItemVO;
import com.galnevia.process.document.DocumentReaderAccess;
import com.galnevia.process.document.auth.DocAccessChecker;
import com.galnevia.process.finance.bean.FinanceAccessChecker;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.org.bean.VNObjectAccessChecker;
import com.galnevia.process.system.newplan.NewPlanUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlLeftMenu {
	private static ILogger log = LoggerManager.getInstance().create(
			"FrameService");

	/**
	 *  处理componentid
	 */
	private String getComponentid(String objectid){
		// Maps an object id to the value that replaces XXXX in cpID, and the first matching check
		// wins. The six fixed work-item types give an empty string, user and phase work items add
		// 40000, user simple objects add 80000, vn types add 19000, and anything else is returned
		// unchanged. Example: if 123 is a user work item, "123" becomes "40123". A non-numeric id
		// that matches none of the constants makes Integer.parseInt throw NumberFormatException.
		String componentid = "";
		if(objectid.equals(WorkitemConfiguration.OBJTYPE_REQUIRE)){
			componentid = "";
		}else if(objectid.equals(WorkitemConfiguration.OBJTYPE_CHANGE)){
			componentid = "";
		}else if(objectid.equals(WorkitemConfiguration.OBJTYPE_PRESERVE)){
			componentid = "";
		}else if(objectid.equals(WorkitemConfiguration.OBJTYPE_FAULTS)){
			componentid = "";
		}else if(objectid.equals(WorkitemConfiguration.OBJTYPE_PROBLEM)){
			componentid = "";
		}else if(objectid.equals(WorkitemConfiguration.OBJTYPE_RISK)){
			componentid = "";
		}else if(EntityUtils.isWorkitemObject4User(Integer.parseInt(objectid))){
			componentid = String.valueOf(40000 + Integer.parseInt(objectid));
		}else if(EntityUtils.isWorkitemObject4phase(Integer.parseInt(objectid))){
			componentid = String.valueOf(40000 + Integer.parseInt(objectid));
		}else if(EntityUtils.isSimpleObject4User(Integer.parseInt(objectid))){
			componentid = String.valueOf(80000 + Integer.parseInt(objectid));
		}else if(EntityUtils.isWorkItem4vn(Integer.parseInt(objectid))|| EntityUtils.isSimpObj4vn(Integer.parseInt(objectid))){
			componentid = String.valueOf(19000 + Integer.parseInt(objectid));
		}else{
			componentid = objectid;
		}
		return componentid;
	}
	/**
	 * paramMap carries the top-level keys objectID, newObjMenu, workItemID, docId and channel,
	 * plus a nested map under "paramMap". That nested map is handed to menu handles and read for
	 * workItemID and pageName. loginID must parse as an int, and objectID must parse once any item
	 * has a cpID attribute.
	 */
	public String getString(DBManager dbm, String loginID, HashMap paramMap,
			Document doc) throws Exception {
		// Raw format adds no indentation; the XML declaration of the result names gb2312.
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat()
				.setEncoding("gb2312"));
		XMLUtils xmlUtils = new XMLUtils();
		ServiceManager serviceManager = new ServiceManager();
		String objectID="";
		if(paramMap.get("objectID")!=null && !paramMap.get("objectID").toString().equals("")){
			objectID=paramMap.get("objectID").toString();
		}
		Element root = xmlUtils.getRootElement(doc);
		// Used at the end to drop enabled items whose objid is not a configured work item.
		List<String> workitemList=new WorkitemConfiguration().getWorkitemList();
		// Both checkers are created on first need and reused for the remaining items of this call.
		FinanceAccessChecker financeChecker = null;
		DocAccessChecker docChecker = null;
		
		List datas = root.getChildren("data");
		// Walking from the end means removing the current element does not shift the indices of
		// elements still to be visited.
		for (int i = datas.size(); i > 0; i--) {
			Element data = (Element) datas.get(i - 1);
			List body = data.getChildren("body");
			// Captured before any removal, so the check at the bottom drops a data element only
			// when it had no body children to begin with, not when all of them were filtered out.
			int length = body.size();
			for (int n = body.size(); n > 0; n--) {
				Element temp = (Element) body.get(n - 1);
				String className=temp.getAttributeValue("className");
				
				if(className!=null && !"".equals(className)){
					try {
						// A null result removes the item. Otherwise the handle's postfix and URL
						// parameter are appended to text and url. If the handle fails, the warning
						// is logged and the item keeps its original text and url and goes on to
						// the cpID check.
						MenuItemVO vo=evalClass(dbm,new Integer(loginID),(Map)paramMap.get("paramMap"),className);
						if(vo==null){
							xmlUtils.removeContent(data, temp);
							continue;
						}
						temp.setAttribute("text",temp.getAttributeValue("text")+(vo.getNamepostfix()==null?"":vo.getNamepostfix()));
						temp.setAttribute("url",temp.getAttributeValue("url")+(vo.getUrlparam()==null?"":vo.getUrlparam()));
					} catch (Exception e) {
						e.printStackTrace();
						log.warn("Error occur when process MenuItemHandle! Error message is:"+e.getMessage());
					}
				}
				
				// Without a cpID attribute the item keeps "*" and is marked readable below.
				String cpID = "*";
				if (temp.getAttribute("cpID") != null) {
					cpID = temp.getAttribute("cpID").getValue();
					// Placeholder substitution happens only for these object kinds.
					if(EntityUtils.isWorkitemObject(Integer.parseInt(objectID))
					   || EntityUtils.isSimpleObject(Integer.parseInt(objectID))
					   || EntityUtils.isWorkItem4vn(Integer.parseInt(objectID))
					   || EntityUtils.isSimpObj4vn(Integer.parseInt(objectID))
					   || EntityUtils.isWorkitemObject4phase(Integer.parseInt(objectID))){//添加componentid处理
						String componentid=this.getComponentid(objectID);
						
						//如果是新建页面，componentid为空。
						Map parammap = (Map)paramMap.get("paramMap");
						// This reads workItemID from the nested map, while the checks below read
						// the top-level workItemID.
						if(parammap.get("workItemID").toString().equals("0")){
							componentid = "";
						}
						
						if(componentid.length()>0){
							// Example: cpID "XXXX01" with component id "40123" becomes "4012301".
							cpID = cpID.replaceAll("XXXX", componentid);
						}else{//componentid为空，取 默认值 *
							// A lone "XXXX03" turns into "*" here and is then treated like an item
							// without a cpID.
							cpID = cpID.replaceAll("XXXX01", "*")
							.replaceAll("XXXX02", "*")
							.replaceAll("XXXX03", "*")
							.replaceAll("XXXX04", "*")
							.replaceAll("XXXX05", "*")
							.replaceAll("XXXX06", "*")
							.replaceAll("XXXX07", "*")
							.replaceAll("XXXX08", "*");
						}
					}
				}
				// When newObjMenu is set, items are left as they are: no displayflag is written
				// and nothing is removed.
				if ((paramMap.get("newObjMenu") == null)
						|| (paramMap.get("newObjMenu").toString().equals(""))) { // 页面上直接生成的菜单
					if (cpID.equals("*")) {
						temp.setAttribute("displayflag", "2"); // 可读
					} else {
						int displayflag = 0;
						// Example: "4012301,4012302" becomes "4012301 or 4012302". Only the vn
						// branch splits the list again; the other checkers parse cpID as a single
						// integer.
						cpID = cpID.replaceAll(",", " or ");
						for (String key : (Set<String>) paramMap.keySet()) {
						}
						
						// Work items and simple objects go to the VCObjectAccessChecker in the
						// final else. Other kinds are split into phase, document, finance, generic
						// and vn handling.
						if (!EntityUtils.isWorkitemObject(Integer.parseInt(objectID))
								&& !EntityUtils.isSimpleObject(Integer.parseInt(objectID))){
							
							if(EntityUtils.isWorkitemObject4phase(Integer.parseInt(objectID))){//新需求规划
								// cpID values "21" and "22" bypass the access map and take their
								// flag straight from NewPlanUtils.
								if(cpID.equals("21")) {//导入工时表权限
									String workItemID = "0";
									NewPlanUtils obj=new NewPlanUtils(dbm);
									if (paramMap.get("workItemID") != null && !paramMap.get("workItemID").toString().equals(""))
										workItemID=paramMap.get("workItemID").toString();
									displayflag=obj.isTimeSheet(objectID,loginID,workItemID);//判断是否显示--导入工时表权限
								}else if(cpID.equals("22")){//下级需求规划
									String workItemID = "0";
									NewPlanUtils obj=new NewPlanUtils(dbm);
									if (paramMap.get("workItemID") != null && !paramMap.get("workItemID").toString().equals(""))
										workItemID=paramMap.get("workItemID").toString();
									displayflag=obj.isLowerWorkitem(objectID);
								}else{
									VCObjectAccessChecker accessCheck = new VCObjectAccessChecker();
									WorkItem workItem = null;
									Map map = null;
									workItem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
									if(workItem == null){
										//如果工作项为空，displayflag保持为0
									}else{
										String workItemID = "0";
										if (paramMap.get("workItemID") != null && !paramMap.get("workItemID").toString().equals(""))
											workItemID=paramMap.get("workItemID").toString();

										map = accessCheck.getAccessLevel(dbm, Integer.parseInt(objectID), 
												Integer.parseInt(loginID), workItem, 
												Integer.parseInt(workItemID),paramMap.get("channel").toString());
									}
									// A flag is taken only for a positive level under this cpID;
									// otherwise it stays 0 and the item is removed below.
									if(map != null && map.get(Integer.valueOf(cpID)) != null && 
											((Integer)map.get(Integer.valueOf(cpID))).intValue() > 0){
										displayflag = ((Integer)map.get(Integer.valueOf(cpID))).intValue();//只取判断信息，不应该进行+1
									}

								}
							}
							else	
							if (!EntityUtils.isWorkItem4vn(Integer.parseInt(objectID)) && !EntityUtils.isSimpObj4vn(Integer.parseInt(objectID))){
								// 文档阅读服务中的控件权限
								if(EntityUtils.isDocObject(Integer.parseInt(objectID))){
									if(docChecker == null){
										docChecker = new DocAccessChecker();
									}
									String docId="0";
									if(paramMap.get("docId")!=null&&!paramMap.get("docId").toString().equals("")){
										docId=paramMap.get("docId").toString();
									}
									// docId defaults to 0, and the request channel is passed as
									// true only when it equals "mainPage", ignoring case.
									displayflag = docChecker.getAccessLevel(dbm, Integer.parseInt(objectID), 
											Integer.parseInt(loginID), Integer.parseInt(docId),
											Integer.valueOf(cpID),"mainPage".equalsIgnoreCase(paramMap.get("channel").toString()));
									displayflag = this.getDocDisplay(temp,paramMap, displayflag,dbm);
								}
								else if(EntityUtils.isFinObject(Integer.parseInt(objectID))){
									if(financeChecker == null){
										financeChecker = new FinanceAccessChecker();
									}
									String workItemID="0";
									if(paramMap.get("workItemID")!=null&&!paramMap.get("workItemID").toString().equals("")){
										workItemID=paramMap.get("workItemID").toString();
									}
									displayflag = financeChecker.getAccessLevel(dbm, Integer.parseInt(objectID), 
											Integer.parseInt(loginID), Integer.parseInt(workItemID),
											Integer.valueOf(cpID),"mainPage".equalsIgnoreCase(paramMap.get("channel").toString()));
								}
								else{
									// Any other object kind is decided by ServiceManager from the
									// whole paramMap and the possibly or-joined cpID.
									displayflag=serviceManager.ObjectDisPlayFlag(dbm, loginID, paramMap,
											cpID);
								}
							}
							else{

								VNObjectAccessChecker accessCheck = new VNObjectAccessChecker();
								WorkItem workItem = null;
								Map map = null;
								workItem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
								if(workItem == null){
									//如果工作项为空，displayflag保持为0
								}else{
									String workItemID = "0";
									if (paramMap.get("workItemID") != null && !paramMap.get("workItemID").toString().equals(""))
										workItemID=paramMap.get("workItemID").toString();

									// The vn checker gets the fixed channel "xmlMenu" instead of
									// the request channel.
									map = accessCheck.getAccessLevel(dbm, Integer.parseInt(objectID), 
											Integer.parseInt(loginID), workItem, 
											Integer.parseInt(workItemID),"xmlMenu");
								}
								// A positive level under key 90 overrides every key listed in
								// cpID.
								boolean isLogAccess=false;
								if(map != null && map.get(Integer.valueOf(90)) != null && 
										((Integer)map.get(Integer.valueOf(90))).intValue() > 0){
									isLogAccess=true;
								}
								if(!isLogAccess){
									// Otherwise the first listed key with a positive level wins.
									// Example: "5 or 7" with levels {5:0, 7:3} gives 3.
									String[] cpIDList=cpID.split(" or ");
									for(String key:cpIDList){
										
										if(map != null && map.get(Integer.valueOf(key)) != null && 
												((Integer)map.get(Integer.valueOf(key))).intValue() > 0){
											displayflag = ((Integer)map.get(Integer.valueOf(key))).intValue() ;
											break;
										}
									}
								}
								else{
									displayflag = ((Integer)map.get(Integer.valueOf(90))).intValue() ;
								}
							}

						}
						else{
							VCObjectAccessChecker accessCheck = new VCObjectAccessChecker();
							WorkItem workItem = null;
							Map map = null;
							workItem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
							if(workItem == null){
								//如果工作项为空，displayflag保持为0
							}else{
								String workItemID = "0";
								if (paramMap.get("workItemID") != null && !paramMap.get("workItemID").toString().equals(""))
									workItemID=paramMap.get("workItemID").toString();

								map = accessCheck.getAccessLevel(dbm, Integer.parseInt(objectID), 
										Integer.parseInt(loginID), workItem, 
										Integer.parseInt(workItemID),paramMap.get("channel").toString());
							}
							if(map != null && map.get(Integer.valueOf(cpID)) != null && 
									((Integer)map.get(Integer.valueOf(cpID))).intValue() > 0){
								displayflag = ((Integer)map.get(Integer.valueOf(cpID))).intValue();//只取判断信息，不应该进行+1
							}

						}
						
						// The flag is written before the removal decision, so surviving items
						// carry it in the output.
						temp.setAttribute("displayflag", String
								.valueOf(displayflag));
						if (displayflag <= 0) {
							xmlUtils.removeContent(data, temp);
						}else{
							String objectid="-1";
							// An enabled item with an objid attribute is still removed when that
							// objid is not in the configured work-item list; items without objid
							// stay.
							if(temp.getAttribute("objid")!=null && !workitemList.contains(temp.getAttribute("objid").getValue())){
								xmlUtils.removeContent(data, temp);
							}
						}
					}
				}
			}
			if (length <= 0) {
				xmlUtils.removeContent(root, data);
			}
		}
		// Prints the whole document, including every change made above.
		return outputter.outputString(doc);
	}
	private MenuItemVO evalClass(DBManager dbm,int loginId, Map param,String className) throws Exception {
		MenuItemVO vo=null;
		MenuItemHandle handle=null;
		try {
			// The class needs a public no-arg constructor and must implement MenuItemHandle; a
			// lookup, instantiation or cast failure lands in the catch below.
			handle =(MenuItemHandle) Class.forName(className).newInstance();
			vo=handle.process(dbm,loginId, param);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Error occur when processing MenuItemHandle! Message:"+e.getMessage());
			// Rethrowing lets getString also log a warning and keep the item unchanged.
			throw e;
		}
		return vo;
	}
	/**
	 * 获取文档阅读服务的权限
	 */
	private int getDocDisplay(Element node, Map params, int v, DBManager dbManager) {

		// Starts from the checker's flag, so any failure below returns the incoming value
		// unchanged.
		int value = v;
		try {
			DocumentReaderAccess docAccess = new DocumentReaderAccess(dbManager);

			String controlID = node.getAttributeValue("id");
			// The document id comes from the nested map's pageName, not from the top-level docId.
			String docID = ((Map)params.get("paramMap")).get("pageName").toString();

			value = docAccess.getLeftMenuDisplayFlag(controlID, docID, value);

			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}

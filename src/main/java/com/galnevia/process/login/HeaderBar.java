/*
 * Builds the header navigation XML for one user. It loads the user's function map through the
 * shared AccessChecker, then loads ShortcutMenu.xml, or clones Constants.naviDoc when that file
 * gives no document. It then walks each data group's body nodes from last to first, dropping nodes
 * the user may not use and renaming dynamic nodes from the workitem configuration. If the function
 * map is null, the menu is returned unfiltered. Errors are logged and rethrown.
 */
package com.galnevia.process.login;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Constants;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.vframe.tools.XmlTojson;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 获取HeaderBar中navi的数据
 *
 *
 */
public class HeaderBar {
    private static ILogger log = LoggerManager.getInstance().create(HeaderBar.class.getName());

    /**
     * 获取User对象的HeaderBar
     *
     * @param dbm
     *            数据库管理器
     * @param userid
     *            用户ID
     * @return String XML格式的HeaderNavi
     */
    public String getHeaderBar(DBManager dbm, int userid) throws Exception {
        XMLUtils xmlUtils = null;
        Document naviDoc = null;
        HashMap userFnMap = null;

        Document returnDoc = null;
        try {
            // AccessChecker is a singleton, so setDBM changes shared state; it must run before
            // getUserFuncList, which reads through that connection.
            AccessChecker checker = AccessChecker.getInstance();
            checker.setDBM(dbm);

            // The map's keys are function ids, matched below against the comma-separated tokens of
            // each body node's cpID.
            userFnMap = checker.getUserFuncList(userid);

        } catch (java.sql.SQLException sqle) {
            sqle.printStackTrace();
            log.error("getOutlookBar() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString());
            throw sqle;
        }
        String enginetype = "0";
        List allData;
        SystemPara systemPara = (SystemPara) ParameterManager.getInstance().getPara("SystemPara");
        allData = systemPara.getAllValue();

        SystemInfo systeminfo = (SystemInfo) allData.get(0);
        String fileconfig = systeminfo.fileconfig;
        if (fileconfig == null || fileconfig.equals(""))
            fileconfig = "0";
        
        
		String xmlpath = "";
		// Backslashes are replaced only in the root plus "/WEB-INF/classes" part, before the file
		// name is appended, so "C:\app" becomes "C:/app/WEB-INF/classes/ShortcutMenu.xml".
		xmlpath = GlobalVariable.realRootPath.concat(
				"/WEB-INF/classes").replaceAll("\\\\", "/")+"/ShortcutMenu.xml";
		
		
		XMLUtils tempUtils = new XMLUtils(xmlpath);
		
		Document docTemp= tempUtils.getDocument();
		// JDOM's clone is a deep copy, so pruning below never alters the loaded document or the
		// shared Constants.naviDoc.
		if(docTemp != null)
			naviDoc = (Document)docTemp.clone();
		else
			naviDoc = (Document)Constants.naviDoc.clone();
		
    xmlUtils = new XMLUtils();
    try {

        if (xmlUtils == null) {
            log.error("获取ShortcutMenu.xml失败！请确认路径是否正确。");
        }

        // With no permission map there is nothing to filter against, so the whole menu is
        // returned.
        if (userFnMap == null) {
            return tempUtils.getString(naviDoc);
        }

        //read naviDoc
        Element naviFather = xmlUtils.getRootElement(naviDoc);
        java.util.List datagroup = naviFather.getChildren("data");

        //循环读取data
        WorkitemConfiguration wiconfig = new WorkitemConfiguration();
        java.util.List validatewiList = wiconfig.getWorkitemList();

        // Walking from the last index down means removing a node from the live child list only
        // shifts entries that were already visited.
        for (int i = datagroup.size(); i > 0; i--) {
            Element datagrout = (Element) datagroup.get(i - 1);
            String main = "";

            // The group's text attribute, compared ignoring case, picks the prefix later put
            // before dynamic node names; any other group gets an empty prefix.
            if(datagrout.getAttributeValue("text").equalsIgnoreCase("newobj"))
              main = "新建";
            else if(datagrout.getAttributeValue("text").equalsIgnoreCase("searchobj"))
              main = "查找";

            java.util.List body = datagrout.getChildren("body");

            int size = body.size();

            for (int j = body.size(); j > 0; j--) {
                Element bodynode = (Element) body.get(j - 1);

                // A node without cpID defaults to "*", which makes it visible to every user.
                String cpid = "*";
                if (bodynode.getAttribute("cpID") != null) {
                    cpid = bodynode.getAttribute("cpID").getValue();
                }

                int hasfunc = 0;
                if (cpid.equals("*")) {
                    hasfunc = 1;
                }

                // One matching token is enough. For example, "12,15" is kept when the map holds
                // "15". Tokens are not trimmed, so "12, 15" would look up " 15".
                String[] cpids = cpid.split(",");
                for (int k = 0; k < cpids.length; k++) {
                    if (userFnMap.get(cpids[k]) != null) {
                        hasfunc = 1;
                        break;
                    }
                }

                if (hasfunc == 0) { //没有权限则不生成该节点
                	xmlUtils.removeContent(datagrout, bodynode);
                    size = size - 1;
                } else {
                  if(bodynode.getAttribute("dynnode") != null)
                  {
                    String dynxmlname = bodynode.getAttribute("dynnode").getValue();

                    // A dynamic node survives only if its dynnode value is in the configured
                    // workitem list; a null list removes every dynamic node.
                    if (validatewiList == null || !validatewiList.contains(dynxmlname)) { //没有权限则不生成该节点
                    	xmlUtils.removeContent(datagrout,  bodynode);
                        size = size - 1;
                    }
                    else if(wiconfig != null)
                    {
                      // The dynnode value must parse as an int here, because it is used as the
                      // workitem index.
                      String workitemName = wiconfig.getWorkitem(Integer.parseInt(dynxmlname)).getDisplayname();
                      String url = bodynode.getAttributeValue("url");

                      // The node's text becomes the group prefix plus the workitem display name,
                      // and the fixed placeholder text in its url is replaced with that same name.
                      bodynode.getAttribute("text").setValue(main + workitemName);
                      bodynode.setAttribute("url",url.replaceAll("\u5de5\u4f5c\u9879", workitemName));
                    }
                  }
                }
            }
        }

    } catch (Exception sqle) {
        sqle.printStackTrace();
        log.error("getOutlookBar() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString());
        throw sqle;
    }
    XmlTojson json = new XmlTojson();
    // Returns the pruned clone, not the file's own document.
    return tempUtils.getString(naviDoc);
}

}

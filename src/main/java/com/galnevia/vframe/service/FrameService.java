/*
 * Dispatches frame commands by action name: it returns the navigation tree or a menu bar as JSON,
 * the project type of a phase, or a WBS window description. Menu bars come from XML files under
 * WEB-INF/classes/menu. WBS task menus are taken from the MenuBarReader cache, pruned by the
 * user's WBS access and tagged with read/write flags. All menus except those named workbar* then
 * get extra rows from temp_menu_workitem before XmlLeftMenu and XmlTojson turn them into JSON. Any
 * exception inside the dispatch becomes a failed response that carries the exception message.
 */
package com.galnevia.vframe.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.access.WBSAccess;
import com.galnevia.process.wbs.access.WBSAccessChecker;
import com.galnevia.vframe.beans.MenuBarReader;
import com.galnevia.vframe.tools.XmlLeftMenu;
import com.galnevia.vframe.tools.XmlTojson;
import com.galnevia.vframe.vo.WinInfoWBS;
import com.galnevia.vframe.vo.WinLeftInfoWBS;
import com.galnevia.vframe.vo.WinTopInfoWBS;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;
import org.jdom.Document;
import org.jdom.Element;

public class FrameService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(FrameService.class.getName());

    public FrameService() {
    }

    /**
     * Static and set once on first use from GlobalVariable.realRootPath, so all instances share it
     * and a later change to realRootPath is never picked up.
     */
    private static String classPath = null;

    private String getClassPath() throws Exception {
        if (classPath == null) {
            classPath = GlobalVariable.realRootPath + "WEB-INF/classes";
        }
        return classPath;
    }

    public CommandResponse service(Command command) throws CommandException {
        //把命令对象转换为命令请求对象
        CommandRequest request = (CommandRequest)command;
        //初始化应答对象
        CommandResponse response = new CommandResponse();
        UserInfo localMember = request.getUserInfo();
        String actionName = request.getActionName();
        //获取请求数据
        HashMap map = request.getData();

        // This runs before the try, so a non-numeric user ID throws NumberFormatException out of
        // service instead of producing a failed response.
        int iUserID = Integer.parseInt(localMember.getUserID());
        try {

            if (actionName.equals("getNavigationBar")) {//获取导航树

                HashMap<String, Object> resultMap = new HashMap<String, Object>();

                // The navigation file is read again on every call rather than cached, then
                // serialized and converted to JSON under the key jsonStr.
                XMLUtils objXML = new XMLUtils(getClassPath() + "/nav/navigationBar.xml");
                Document doc = objXML.getDocument();
                String xmlString = objXML.getString(doc);

                XmlTojson xml_json = new XmlTojson();
                String jsonStr = xml_json.toJson(xmlString);
                resultMap.put("jsonStr", jsonStr);

                response.setData(resultMap);
                response.setRetMsg("");
                return response;

            } else if (actionName.equals("getMenuBar")) {//获取菜单条

                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                String xmlName = (String)map.get("fileName");
                String fullPath = getClassPath() + "/menu/" +
                                  map.get("fileName") + ".xml";
                // Rejects names that resolve outside the menu directory. For example, fileName
                // "../../web" gives menu/../../web.xml, which canonicalizes to WEB-INF/web.xml, so
                // an IllegalArgumentException ends in the catch below.
                checkMenuPath(fullPath);
                XMLUtils objXML = new XMLUtils(fullPath);
                Document doc = null;

                // With no fileName, xmlName is null and this call throws, which the catch turns
                // into a failed response.
                if (xmlName.startsWith("workItem")) {

                    doc = objXML.getDocument();

                } else if (xmlName.startsWith("wbs_task")) {
                    // A missing wbsObjId defaults to 0, which readWbsDom treats as a new task. A
                    // fromType of "mywork" sets the read flag so users without leader, own or
                    // other access still get a read-only menu, and it forces item 27 as the
                    // selection.
                    Integer taskId = MapUtils.getInteger(map, "wbsObjId",new Integer(0));
                    int wbsReadFlag=0;
                    String selectItemId="";
                    if (map.get("fromType")!=null && map.get("fromType").toString().equalsIgnoreCase("mywork")){
                        wbsReadFlag=1;
                        selectItemId ="27";
                    }
                    doc = readWbsDom(fullPath, taskId, localMember, wbsReadFlag,selectItemId);
                } else {
                    doc = objXML.getDocument();
                }
                
                // Every menu except workbar* is extended with rows from temp_menu_workitem for the
                // entity given by objectID; a missing or empty objectID means entity 0.
                if (xmlName!=null && !(xmlName.startsWith("workbar"))){
                    int wfEntityID = 0;
                    if (map.get("objectID") != null && 
                        !map.get("objectID").toString().equals("")) {
                        wfEntityID =Integer.parseInt(map.get("objectID").toString());
                    }
                    //获取XML根节点，外加表格生成
                    List listData = doc.getRootElement().getChildren("data");
                    if (listData != null && listData.size() > 0) {
                        Element dataNode = (Element)listData.get(0);
                        // wfEntityID is an int, so only digits are concatenated into the SQL.
                        Vector vMenuItem=dbm.executeQueryVector3("select menuid,text,url, cpid, preid from temp_menu_workitem where entityid="+wfEntityID+" order by menuid");
                        for (int i=0;i<vMenuItem.size();i++){
                            Hashtable hMenuItem = (Hashtable)vMenuItem.get(i);
                            Element body = new Element("body");
                            body.setAttribute("id",(String) hMenuItem.get("MENUID") );
                            body.setAttribute("text",(String) hMenuItem.get("TEXT"));
                            body.setAttribute("url",(String)hMenuItem.get("URL"));
                            body.setAttribute("cpID",(String)hMenuItem.get("CPID"));
                            String preMenuId=(String) hMenuItem.get("PREID");
                            // Rows with no predecessor (null, empty or -1) are appended at the end
                            // of the data node in query order.
                            if (preMenuId==null ||preMenuId.length()==0 || preMenuId.equals( "-1")){
                                dataNode.addContent(body);
                            }else{
                                boolean bInsert=true;
                                List listBody = dataNode.getChildren("body");                              
                                // The loop stops before the last body child, so a predecessor that
                                // is currently last is not matched and the row is appended at the
                                // end instead. A match inserts the row right after its
                                // predecessor. For example, rows B and C that both follow X (not
                                // last) end up as X, C, B, because each one is inserted directly
                                // after X.
                                for (int j =0;j< listBody.size()-1;j++){
                                    if (preMenuId.equalsIgnoreCase(((Element)listBody.get(j)).getAttributeValue("id"))){
                                        bInsert=false;                                        
                                        dataNode.addContent(dataNode.indexOf((Element)listBody.get(j))+1,body);
                                        break;
                                    }
                                }                               
                                if (bInsert){  // 如果找不到前置节点 放在末尾
                                    dataNode.addContent(body);
                                }
                            }
                        }


                    }
                    
                }

                // XmlLeftMenu builds the final menu XML from the edited document, the user ID and
                // the request map; that XML is then converted to JSON.
                XmlLeftMenu xml_table = new XmlLeftMenu();
                String xmlString = xml_table.getString(dbm,
                                                       localMember.getUserID(),
                                                       map, doc);
                XmlTojson xml_json = new XmlTojson();
                String jsonStr = xml_json.toJson(xmlString);
                resultMap.put("jsonStr", jsonStr);

                response.setData(resultMap);
                response.setRetMsg("");
                return response;

            } else if ("getPhaseProjectType".equalsIgnoreCase(actionName)) { //获取项目类型

                String phaseId = (String)map.get("objectid");
                // 只允许数字编号进入 SQL
                if (phaseId != null && phaseId.length() > 0) {
                    // Parsing to long and back means only digits reach the SQL below. A
                    // non-numeric value throws NumberFormatException, which becomes a failed
                    // response.
                    phaseId = String.valueOf(Long.parseLong(phaseId.trim()));
                }
                HashMap<String, Object> resultMap = new HashMap<String, Object>();

                resultMap.put("projecttype",
                              dbm.executeQueryString("select type from pj_baseinfo a, pj_phase b where b.phaseid=" +
                                                     phaseId +
                                                     " and a.projectid=b.projectid"));

                response.setData(resultMap);
                response.setRetMsg("");
                return response;

            } else if ("getWbsFrameInfo".equals(actionName)) { //WBS 信息框架
                WBSAccess access = null;
                Integer taskId = MapUtils.getInteger(map, "wbsObjId",new Integer(0));

                WBSAccessChecker checker = new WBSAccessChecker(dbm);

                // A task ID of 0 asks for new-task access. Without access, the RuntimeException is
                // turned into a failed response by the catch below.
                if (taskId.intValue()==0){
                    access = checker.getNewTaskAccess();
                }else
                    access = checker.getAccess(taskId, Integer.parseInt(localMember.getUserID()));
                if (access.noAccess()){
                      throw new RuntimeException("没有权限！");
                }
                
                WinInfoWBS wininfoWbs = new WinInfoWBS();
                WinTopInfoWBS topInfoWBS = new WinTopInfoWBS();
                WinLeftInfoWBS leftInfoWBS = new WinLeftInfoWBS();


                wininfoWbs.setUserId(Integer.parseInt(localMember.getUserID()));
                wininfoWbs.setTitle("WBS元素");
                wininfoWbs.setRightFrameURL(MapUtils.getString(map, "rightFrame", ""));

                String params = (String)map.get("params");

                 int projectID= dbm.executeQueryInt("select projectid from tk_baseinfo where taskid="+taskId.intValue());
                 String projectType= dbm.executeQueryString("select pptype from pj_baseinfo where projectid="+projectID);
                     
                 // Fills in the real project of an existing task when the params carry a zero
                 // placeholder. For example, "a=1&projectID=0&b=2" with projectID 57 becomes
                 // "a=1&projectID=57&b=2". A match at index 0 is not replaced, because the test
                 // needs an index above 0.
                 if (taskId.intValue()>0 && params.indexOf("&projectID=0&")>0)
                     params= params.replaceFirst("&projectID=0&","&projectID="+projectID+"&");

                wininfoWbs.setParams(params);
                
                
                
                // The object kind sets the title, icon and metaType (task 0, deliverable 3,
                // milestone 1, summary null); if no kind matches, these keep their defaults.
                if (access.isTask()){ // 任务
                    topInfoWBS.setObjTitle("任务");
                    topInfoWBS.setObjIcon("open_taskgz.gif");
                    leftInfoWBS.setMetaType(new Integer(0));
                }else if (access.isGoods()){ //交付物
                    topInfoWBS.setObjTitle("交付物");
                    topInfoWBS.setObjIcon("");
                    leftInfoWBS.setMetaType(new Integer(3));
                }else if (access.isMileStone()){ //里程碑
                    topInfoWBS.setObjTitle("里程碑");
                    topInfoWBS.setObjIcon("open_task_milestone.gif");
                    leftInfoWBS.setMetaType(new Integer(1));
                }else if (access.isSummaryTask()){ //摘要任务
                    topInfoWBS.setObjTitle("摘要任务");
                    topInfoWBS.setObjIcon("open_taskzy.gif");
                    leftInfoWBS.setMetaType(null);
                }
                topInfoWBS.setObjName(access.getTaskName());
                topInfoWBS.setObjType((String)map.get("objType"));
                wininfoWbs.setTopFrame(topInfoWBS);

                String fileName = (String)map.get("fileName");
                leftInfoWBS.setFileName(fileName);
                // An absent selectItemID defaults to 20. Both 20 and 21 are turned into null so
                // the left frame uses its own default selection; any other value, such as 27, is
                // passed through.
                Integer selectItem = MapUtils.getInteger(map,"selectItemID",new Integer( Integer.parseInt( "20" )) );  //普通用户默认是我的工作
                if (selectItem.intValue()==Integer.parseInt( "20" ) || selectItem.intValue()==Integer.parseInt( "21" ))  // 默认时取空
                    selectItem =null;
                leftInfoWBS.setSelectItemID(selectItem); 
                
                leftInfoWBS.setWbsObjId(access.getTaskId());
                // Only the two standard task menus store projectType as the STD window type; every
                // other file stores it as the 2ND type.
                if ("wbs_task_std".equals(fileName) ||"wbs_task_std2".equals(fileName) ){  //判断任务类型: 标准项目、非标准项目
                	leftInfoWBS.setWinTypeSTD(projectType);
                }else{
                	leftInfoWBS.setWinType2ND(projectType);  	
                }
                wininfoWbs.setLeftFrame(leftInfoWBS);

                HashMap<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("WinInfo", wininfoWbs);

                response.setData(resultMap);
                response.setRetMsg("");
                return response;

            } else {
                //无效的动作,返回一个错误
                log.error("无效的动作名称[" + actionName + "]");
                // The failed response is returned by the final return below, just like responses
                // from the catch.
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.error("ContractAccessService [message]" + e.getMessage() +
                      " [String]" + e.toString());
            //设置错误应答标识及出错信息
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }
    
    
    
    /**
     * Edits a cloned WBS menu document to match the user's access to the task. It finds the basic,
     * related and quick-operation data groups by their text, removes items the user may not use,
     * sets the default selectItemID, and adds an rwFlag of 2 (editable) or 1 (read-only) to item
     * URLs.
     */
    private Document readWbsDom(String fullPath,Integer wbsObjId,UserInfo localMember,int wbsReadFlag,String selectItemId) throws Exception{
        Document wbsDoc =MenuBarReader.getBarDom(fullPath);
        Element wbsDom = wbsDoc.getRootElement();
        List baseData = wbsDom.getChildren("data");
        // This is set before the basic-view check, so even an early return carries selChangeRight.
        wbsDom.setAttribute("selChangeRight","true");
        
        Element basicEL = null;
        Element relatedEL=null;
        Element quickEL = null;
       
        
        // If two data groups share the same text, the later one wins.
        for (int i =0 ;i <baseData.size();i++){
            Element elem = (Element) baseData.get(i);
            if ("基本视图".equals(elem.getAttributeValue("text")))
                   basicEL = elem;
            else if ("关联视图".equals(elem.getAttributeValue("text")))
                     relatedEL = elem;
            else if ("快捷操作".equals(elem.getAttributeValue("text")))
                      quickEL = elem; 
        }
        
        // Without a basic view group, the document is returned with no access checks or flags
        // applied.
        if (basicEL==null){ // 基本视图不在
            return  wbsDoc;
            }
         
        Element myWorkEL =null;
        Element taskInfoEL = null;
        Element finishEL = null;
        Element basicPlanEL =null;
        Element addAttachEL=null;
        Element setReadEL=null;
        Element listInfoEL=null;
        
        WBSAccess access = null;
        WBSAccessChecker checker = new WBSAccessChecker(dbm);

        if (wbsObjId.intValue()==0){
            access = checker.getNewTaskAccess();
        }else
            access = checker.getAccess(wbsObjId, Integer.parseInt(localMember.getUserID()));
        
        List children = basicEL.getChildren("body");
        // Items are matched by id: 20 my work, 21 task info, 22 finish, 23 basic plan, 24 add
        // attachment, 25 set read, 27 list info.
        for (int icount =0;icount< children.size();icount++){
            Element body = (Element) children.get(icount);
            if ("20".equals(body.getAttributeValue("id")))
                myWorkEL =body;
            else if ("21".equals(body.getAttributeValue("id")))
                taskInfoEL =body;
            else if ("22".equals(body.getAttributeValue("id")))
                 finishEL = body;
            else if ("23".equals(body.getAttributeValue("id")))
                 basicPlanEL = body;
            else if ("24".equals(body.getAttributeValue("id")))
                addAttachEL=body;
            else if ("25".equals(body.getAttributeValue("id")))
                setReadEL =body;
            else if ("27".equals(body.getAttributeValue("id")))
                listInfoEL=body;
        }
        
        // Leaders and owners keep my work and lose task info. Other users lose my work and default
        // to item 21. Anyone else is only allowed in through the read flag from the mywork path,
        // again defaulting to 21; otherwise this throws.
        if (access.isLeader() || access.isMy()){
                if (taskInfoEL!=null)
                    basicEL.getContent().remove(taskInfoEL);                 
        }else if (access.isOther() ){
            if (myWorkEL!=null)            
                basicEL.getContent().remove(myWorkEL);
            wbsDom.setAttribute("selectItemID", "21");
        } else{
            if (wbsReadFlag >0){
                if (myWorkEL!=null)            
                    basicEL.getContent().remove(myWorkEL);
                wbsDom.setAttribute("selectItemID", "21");
            }else{
                throw new RuntimeException("没有权限！");    
            }
        }
        
        // A selection from the caller, such as 27 from the mywork path, overrides the 21 set
        // above.
        if (selectItemId!=null && selectItemId.length()>0)
             wbsDom.setAttribute("selectItemID", selectItemId);
       
        int iFlag =(access.isMy()||access.isLeader()) ? 2 : 1; // 能够操作为2 只读为1
        // The finish item is removed for users who cannot divide the task; otherwise it gets the
        // shared flag.
        if (  finishEL!=null){
            if (!access.canDivide())
                basicEL.getContent().remove(finishEL);
            else{
                appendRWFlag(finishEL,iFlag);                
            }
           }

        if (!GlobalVariable.global_high_wbs && listInfoEL!=null){
            basicEL.getContent().remove(listInfoEL);
            // Setting this to null stops the flag step below from touching the removed element.
            listInfoEL=null;}
        
        // My work is always editable (2), while task info and basic plan are always read-only (1),
        // whatever the user's role.
        if (myWorkEL!=null) appendRWFlag(myWorkEL,2);
        if (taskInfoEL!=null) appendRWFlag(taskInfoEL,1);
        if (basicPlanEL!=null) appendRWFlag(basicPlanEL,1);   
        if (addAttachEL!=null) appendRWFlag(addAttachEL,iFlag) ; 
        if (setReadEL!=null) appendRWFlag(setReadEL,iFlag);
        if (listInfoEL!=null) appendRWFlag(listInfoEL,iFlag);
        
        // Every item under the related view gets the same flag as the other role-dependent items.
        if (relatedEL!=null){         
            List relatedBody = relatedEL.getChildren("body");
            for (int icount=0;icount<relatedBody.size();icount++){
                    Element body =(Element) relatedBody.get(icount);
                     appendRWFlag(body,iFlag);
            }
        }
        

        
        return wbsDoc;
    } 
    
    /**
     * Both paths are canonicalized, so ".." segments are resolved before comparing. Adding the
     * separator rejects the menu directory itself and sibling folders whose names start with
     * "menu".
     */
    private void checkMenuPath(String fullPath) throws Exception {
        String menuDir = new File(getClassPath(), "menu").getCanonicalPath();
        String target = new File(fullPath).getCanonicalPath();
        if (!target.startsWith(menuDir + File.separator)) {
            throw new IllegalArgumentException("无效的菜单文件名称");
        }
    }

    /**
     * A URL without '?' at an index above 0 gets "?rwFlag=", and any other URL gets "&rwFlag=".
     * For example, "task.jsp" with 1 becomes "task.jsp?rwFlag=1", and "task.jsp?id=5" with 2
     * becomes "task.jsp?id=5&rwFlag=2". Elements without a url are left unchanged.
     */
    private void appendRWFlag(Element body,int RW){
        String sUrl = body.getAttributeValue("url");
        if (sUrl==null) return;
        
        if (sUrl.indexOf("?")>0)
            body.setAttribute("url",sUrl+"&rwFlag="+RW);
           else
               body.setAttribute("url",sUrl+"?rwFlag="+RW); 
            
    }  
}

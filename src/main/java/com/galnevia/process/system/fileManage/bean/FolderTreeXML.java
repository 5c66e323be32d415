/*
 * Builds the XML for a folder tree table shown to one user in document management. getXMLData
 * parses the skeleton from getDeptStructrue, then fills its NodeTypes element with one NodeType
 * per tree entry and its TableData element with one RowData per folder. Up to four sections
 * (document library, projects, contracts, lifecycle templates) are emitted, chosen by folderlevel
 * and removefolder. Each folder row is disabled or given a context menu id from the user's ACL
 * map, read through the has* helpers, and a ContextMenus element mapping those ids to menu items
 * is appended last. setData must supply the connection and user before getXMLData runs.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.vo.FIlePathVO;
import com.galnevia.process.system.fileManage.vo.FileACLVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 生成文档管理文件夹树型结构的 XML 数据
 */
public class FolderTreeXML{
    /**
     * Shared by every instance; getXMLData uses it only to log the message of a failure before
     * re-throwing.
     */
    private static ILogger log = LoggerManager.getInstance().create(FolderTreeXML.class.getName());
    /**
     * Handed to FileACLService and AccessChecker inside getXMLData; it stays null until setData
     * runs.
     */
    private DBManager dbm;
    /**
     * User whose access level and ACL maps decide which rows are disabled and which menu each row
     * gets; it is 0 until setData runs.
     */
    private int userid;

    public FolderTreeXML() {
    }

    /**
     * Only stores the connection and user for later getXMLData calls; nothing is queried here, so
     * a bad dbm shows up only when getXMLData runs.
     */
    public void setData(DBManager dbm,int userid){
        this.dbm=dbm;
        this.userid=userid;
    }

    /**
     * Looks up the ACL entry for key, which callers build as "1_" plus the folder id, and returns
     * its read flag. A key with no entry counts as no read, so a folder missing from the map ends
     * up disabled. Like its siblings, it casts every value to FileACLVO, so any other value type
     * throws ClassCastException.
     */
    private boolean hasRead(HashMap aclMap,String key){
        Object obj = aclMap.get(key);
        if(obj != null){
            return ((FileACLVO)obj).hasRead();
        }
        return false;
    }

    /**
     * Write flag of the ACL entry for key, or false when the map has no entry; it drives the
     * choice of CM1, CM3, CM4, CM5, CMGX and CMGX3.
     */
    private boolean hasWrite(HashMap aclMap,String key){
        Object obj = aclMap.get(key);
        if(obj != null){
            return ((FileACLVO)obj).hasWrite();
        }
        return false;
    }

    /**
     * Manage flag of the ACL entry for key, or false when absent; combined with hasWrite it picks
     * among the CM3/CMGX/CMGL and CM4/CMGX3/CMGL3 menus.
     */
    private boolean hasManage(HashMap aclMap,String key){
        Object obj = aclMap.get(key);
        if(obj != null){
            return ((FileACLVO)obj).hasManage();
        }
        return false;
    }

    /**
     * Baseline flag of the ACL entry for key, or false when the map has no entry.
     */
    private boolean hasBaseline(HashMap aclMap,String key){
        Object obj = aclMap.get(key);
        if(obj != null){
            return ((FileACLVO)obj).hasBaseline();
        }
        return false;
    }

    /**
     * Returns the filled tree-table XML as a string. "194" turns on all four sections and "190" to
     * "193" one each. "11" turns on each section whose code is in removefolder ("40" document,
     * "0"/"1"/"3"/"4" project, "9" contract, "29" template), or all of them when removefolder is
     * empty. directory equal to -1 hides the document folders even when their section is on. Each
     * folder list is walked twice with the same index.
     */
    public String getXMLData(FIlePathVO filePathVO,String path,int directory,String folderlevel,
                             ArrayList removefolder) throws Exception{
        XMLUtils xmlUtils = new XMLUtils();
        try {


            // The skeleton already holds empty NodeTypes and TableData elements; the getChild
            // lookups below depend on those exact names.
            Document doc = xmlUtils.createDocument(this.getDeptStructrue());
            Element root = xmlUtils.getRootElement(doc);
            Element child,data;
            Element parent,rowdata;
            Element node;
            int icount = 0;
            int inode = path.split("/").length;


            //生成 NodeType 节点的值
            parent = xmlUtils.getChild(root,"NodeTypes");

            //-100 文档库
            child = xmlUtils.createElement("NodeType");
            // Root node type -100 sits at level 0 and is added whatever folderlevel is; the fixed
            // top row refers to it by nodetypeid.
            xmlUtils.setAttribute(child,"id","-100");
            node = xmlUtils.createElement("Level");
            xmlUtils.setText(node,String.valueOf(0));
            xmlUtils.addContent(child, node);
            xmlUtils.addContent(parent,child);


            /**
             * 文档管理目录的节点类型
             */
            if (
                    (
                            (folderlevel.equals("190") || folderlevel.equals("194")) || //文档管理
                            (folderlevel.equals("11") && (
                                    removefolder.size() == 0 || (removefolder.size() > 0 && (removefolder.contains(
                                            "40")))))
                            )
                            && (directory != -1)) {//有查询权限则显示
                // One NodeType per document folder, with ids "-1-0", "-1-1" and so on; the row
                // loop later sets nodetypeid from the same index, so both loops must walk
                // getAllfoldersList in the same order.
                for (int i = 0; i < filePathVO.getAllfoldersList().size(); i++) {
                    FloderInfoVO tempfolder = (FloderInfoVO) filePathVO.
                                              getAllfoldersList().get(i);
                    child = xmlUtils.createElement("NodeType");
                    xmlUtils.setAttribute(child, "id", "-1-" + i);
                    node = xmlUtils.createElement("Level");
                    // Level is the sequence key length divided by 4 with integer division: "1000"
                    // gives 1, "10000003" gives 2, and a 6-character key would also give 1.
                    xmlUtils.setText(node,
                                     String.valueOf(tempfolder.getSequencekey().length() / 4));
                    xmlUtils.addContent(child, node);
                    xmlUtils.addContent(parent, child);
                }
            }

            /**
             * 项目
             */
            if (folderlevel.equals("191") || folderlevel.equals("194") || //项目
                    folderlevel.equals("11") &&
                    (removefolder.size() == 0 || removefolder.size() > 0 &&
                     (removefolder.contains("0") || removefolder.contains("1") ||
                      removefolder.contains("3") || removefolder.contains("4")))) { //项目
                //-2 项目文档库
                int nodelevel = 1;
                // The project header type -2 sits at level 1, one below the root.
                child = xmlUtils.createElement("NodeType");
                xmlUtils.setAttribute(child, "id", "-2");
                node = xmlUtils.createElement("Level");
                xmlUtils.setText(node, String.valueOf(nodelevel));
                xmlUtils.addContent(child, node);
                xmlUtils.addContent(parent, child);
                for (int i = 0; i < filePathVO.getProjectfoldersList().size(); i++) {
                    FloderInfoVO obj = (FloderInfoVO) filePathVO.
                                       getProjectfoldersList().get(i);
                    nodelevel = 1;
                    // Project folder levels are one deeper than the header: key "0" gives 1+1 = 2,
                    // a 4-character key gives 4/4+1+1 = 3, and an 8-character key gives 4. The
                    // reset to 1 at the top of the loop is overwritten in every case.
                    if (obj.getSequencekey().equals("0")) {
                        nodelevel = 1;
                    }
                    else
                        nodelevel = obj.getSequencekey().length() / 4 + 1;
                    nodelevel = nodelevel + 1;
                    child = xmlUtils.createElement("NodeType");
                    xmlUtils.setAttribute(child, "id", "-2-" + i);
                    node = xmlUtils.createElement("Level");
                    xmlUtils.setText(node, String.valueOf(nodelevel));
                    xmlUtils.addContent(child, node);
                    xmlUtils.addContent(parent, child);
                }
            }

            /**
             * 合同
             */
            if (folderlevel.equals("192") || folderlevel.equals("194") || //合同
                    folderlevel.equals("11") &&
                    (removefolder.size() == 0 || removefolder.size() > 0 &&
                     removefolder.contains("9"))) { //合同
                //-3 合同
                int nodelevel = 1;
                child = xmlUtils.createElement("NodeType");
                xmlUtils.setAttribute(child, "id", "-3");
                node = xmlUtils.createElement("Level");
                xmlUtils.setText(node, String.valueOf(nodelevel));
                xmlUtils.addContent(child, node);
                xmlUtils.addContent(parent, child);
                // Contract folder types follow the project numbering: ids "-3-" plus the index,
                // key "0" at level 2, and each further 4 characters one level deeper.
                for (int i = 0; i < filePathVO.getContractlist().size(); i++) {
                    FloderInfoVO obj = (FloderInfoVO) filePathVO.
                                       getContractlist().
                                       get(i);
                    nodelevel = 1;
                    if (obj.getSequencekey().equals("0")) {
                        nodelevel = 1;
                    }
                    else
                        nodelevel = obj.getSequencekey().length() / 4 + 1;
                    nodelevel = nodelevel + 1;
                    child = xmlUtils.createElement("NodeType");
                    xmlUtils.setAttribute(child, "id",
                                          "-3-" + String.valueOf(i));
                    node = xmlUtils.createElement("Level");
                    xmlUtils.setText(node, String.valueOf(nodelevel));
                    xmlUtils.addContent(child, node);
                    xmlUtils.addContent(parent, child);
                }
            }



            /**
             * 生命周期模板
             */
            if (folderlevel.equals("193") || folderlevel.equals("194") || //模板
                    folderlevel.equals("11") &&
                    (removefolder.size() == 0 || removefolder.size() > 0 && removefolder.contains("29"))) { //模板
                //-4 模板
                int nodelevel = 1;
                child = xmlUtils.createElement("NodeType");
                xmlUtils.setAttribute(child, "id", "-4");
                node = xmlUtils.createElement("Level");
                xmlUtils.setText(node, String.valueOf(nodelevel));
                xmlUtils.addContent(child, node);
                xmlUtils.addContent(parent, child);
                // Template folder types use ids "-4-" plus the index with the same level rule, so
                // a 4-character key lands at level 3.
                for (int i = 0; i < filePathVO.getMethodteList().size(); i++) {
                    FloderInfoVO obj = (FloderInfoVO) filePathVO.
                                       getMethodteList().
                                       get(i);
                    nodelevel = 1;
                    if (obj.getSequencekey().equals("0")) {
                        nodelevel = 1;
                    }
                    else
                        nodelevel = obj.getSequencekey().length() / 4 + 1;
                    nodelevel = nodelevel + 1;
                    child = xmlUtils.createElement("NodeType");
                    xmlUtils.setAttribute(child, "id",
                                          "-4-" + String.valueOf(i));
                    node = xmlUtils.createElement("Level");
                    xmlUtils.setText(node, String.valueOf(nodelevel));
                    xmlUtils.addContent(child, node);
                    xmlUtils.addContent(parent, child);
                }
            }

            /**
             * 生成 data 节点值
             */
            data = xmlUtils.getChild(root, "TableData");

            //表格数据: 文档库
            rowdata = xmlUtils.createElement("RowData");
            //生成 name 节点
            node = xmlUtils.createElement("name");
            // Fixed top row "文档库": nodeid and nodetypeid -100, always disabled, with an empty
            // filecount cell and no menu element.
            xmlUtils.setText(node, "文档库");
            xmlUtils.addContent(rowdata, node);
            //生成 NodeData 节点
            node = xmlUtils.createElement("NodeData");
            xmlUtils.setAttribute(node, "nodeid", "-100");
            xmlUtils.setAttribute(node, "nodetypeid", "-100");
            xmlUtils.setAttribute(node, "image", "09");
            xmlUtils.setAttribute(node, "disable", "1");
            //生成 CellData 节点
            Element cdata = xmlUtils.createElement("CellData");
            Element cell = xmlUtils.createElement("Cell");
            xmlUtils.setText(cell, "");
            xmlUtils.setAttribute(cell, "colid", "filecount");
            xmlUtils.addContent(cdata, cell);

            xmlUtils.addContent(rowdata, cdata);
            xmlUtils.addContent(rowdata, node);
            xmlUtils.addContent(data, rowdata);

            // A single ACL service serves all sections; the document and project sections each
            // fetch their own map from it.
            FileACLService aclservice = new FileACLService(this.dbm);
            //1级文档
            if (
                    (
                            (folderlevel.equals("190") || folderlevel.equals("194")) || //文档管理
                            (folderlevel.equals("11") && (
                                    removefolder.size() == 0 || (removefolder.size() > 0 && (removefolder.contains(
                                            "40")))))
                            )
                            && (directory != -1)) {//有查询权限则显示
                //权限控制
                AccessChecker bzChecker = AccessChecker.getInstance();
                bzChecker.setDBM(this.dbm);
                // The user's level on 20811 is used twice below: at 0 or less it lets folder 40 be
                // disabled, and exactly 2 gives the "1000" folder the CM3 menu without consulting
                // its ACL.
                int accesslevel = bzChecker.
                                  getAccessLevel(this.userid,
                                                 20811,
                                                 new HashMap());

                // ACL map for the document folders, keyed "1_" plus the folder id as the has*
                // helpers expect.
                HashMap mFiles = aclservice.getUserFileList(this.userid, 40,
                        0);

                for (int i = 0; i < filePathVO.getAllfoldersList().size(); i++) {
                    FloderInfoVO tempfolder = (FloderInfoVO)filePathVO.
                                              getAllfoldersList().
                                              get(i);
                    rowdata = xmlUtils.createElement("RowData");
                    //生成 name 节点
                    node = xmlUtils.createElement("name");
                    xmlUtils.setText(node, tempfolder.getFoldename());
                    xmlUtils.addContent(rowdata, node);
                    //生成 NodeData 节点
                    node = xmlUtils.createElement("NodeData");
                    // nodeid packs path, id and section marker. Folder path "设计" with id 57 gives
                    // "/文档管理/设计*57*1". The trailing 1 marks the document section, as 2, 3 and 4
                    // mark projects, contracts and templates below.
                    xmlUtils.setAttribute(node, "nodeid",
                                          "/文档管理/" +
                                          tempfolder.getFolderpath() +
                                          "*" + tempfolder.getFoldeID()+"*1");
                    xmlUtils.setAttribute(node, "nodetypeid", "-1-" + i);
                    // The first listed folder gets image 09 and every other one gets 29.
                    xmlUtils.setAttribute(node, "image", (i==0)?"09":"29");
                    // Folder 40 stays enabled when either the access level is above 0 or its ACL
                    // grants read; every other folder depends only on its ACL read flag.
                    if (tempfolder.getFoldeID() == 40) { //文档库
                        if ((accesslevel <= 0) &&
                            !hasRead(mFiles, "1_" + tempfolder.getFoldeID())) {
                            xmlUtils.setAttribute(node, "disable", "1");
                        }
                    }
                    else {
                        if (!hasRead(mFiles, "1_" + tempfolder.getFoldeID())) { //没有读的权限则不可用
                            xmlUtils.setAttribute(node, "disable", "1");
                        }
                    }
                    xmlUtils.addContent(rowdata, node);
                    //生成 CellData 节点
                    cdata = xmlUtils.createElement("CellData");
                    cell = xmlUtils.createElement("Cell");
                    // The count is taken from the folder object as is; the header rows leave this
                    // cell empty instead and set no align.
                    xmlUtils.setText(cell, String.valueOf(tempfolder.
                            getFilecount()));
                    xmlUtils.setAttribute(cell, "colid", "filecount");
                    xmlUtils.setAttribute(cell, "align", "right");
                    xmlUtils.addContent(cdata, cell);

                    xmlUtils.addContent(rowdata, cdata);
                    //生成菜单节点
                    Element cm = xmlUtils.createElement("CMenu");
                    // The folder keyed "1000" uses the CM3/CMGX/CMGL/CM2 family, none of which has
                    // the delete item. All other folders use CM4/CMGX3/CMGL3/CM2, where write also
                    // brings delete.
                    if (tempfolder.getSequencekey().equals("1000")) {
                        if (accesslevel == 2) { //全部控制则全部菜单
                            xmlUtils.setText(cm, "CM3");
                        }
                        else {
                            // Write and manage together give CM3 (new folder and access settings),
                            // write alone CMGX (new folder), manage alone CMGL (access settings),
                            // and neither gives the empty CM2.
                            if (hasWrite(mFiles, "1_" + tempfolder.getFoldeID()) &&
                                hasManage(mFiles, "1_" + tempfolder.getFoldeID())) {
                                xmlUtils.setText(cm, "CM3");
                            }
                            else if (hasWrite(mFiles, "1_" + tempfolder.getFoldeID())) {
                                xmlUtils.setText(cm, "CMGX");
                            }
                            else if (hasManage(mFiles, "1_" + tempfolder.getFoldeID())) {
                                xmlUtils.setText(cm, "CMGL");
                            }
                            else {
                                xmlUtils.setText(cm, "CM2");
                            }
                        }
                    }
                    else {
                        // Write and manage give CM4 (new, delete, access settings), write alone
                        // CMGX3 (new, delete), manage alone CMGL3 (access settings), and neither
                        // gives CM2.
                        if (hasWrite(mFiles, "1_" + tempfolder.getFoldeID()) && hasManage(mFiles, "1_" + tempfolder.getFoldeID())) {
                            xmlUtils.setText(cm, "CM4");
                        }
                        else if (hasWrite(mFiles, "1_" + tempfolder.getFoldeID())) {
                            xmlUtils.setText(cm, "CMGX3");
                        }
                        else if (hasManage(mFiles, "1_" + tempfolder.getFoldeID())) {
                            xmlUtils.setText(cm, "CMGL3");
                        }
                        else {
                            xmlUtils.setText(cm, "CM2");
                        }
                    }
                    xmlUtils.addContent(rowdata, cm);

                    xmlUtils.addContent(data, rowdata);
                }
            }
            /**
             * 项目文档库
             */
            if (folderlevel.equals("191") || folderlevel.equals("194") || //项目
                    folderlevel.equals("11") &&
                    (removefolder.size() == 0 || removefolder.size() > 0 &&
                     (removefolder.contains("0") || removefolder.contains("1") ||
                      removefolder.contains("3") || removefolder.contains("4")))) { //项目
                //表格数据：项目文档库
                rowdata = xmlUtils.createElement("RowData");
                //生成 name 节点
                node = xmlUtils.createElement("name");
                xmlUtils.setText(node, "项目");
                xmlUtils.addContent(rowdata, node);
                //生成 NodeData 节点
                node = xmlUtils.createElement("NodeData");
                // Project header row -2: always disabled, with an empty count and the empty CM2
                // menu.
                xmlUtils.setAttribute(node, "nodeid", "-2");
                xmlUtils.setAttribute(node, "nodetypeid", "-2");
                xmlUtils.setAttribute(node, "image", "09");
                xmlUtils.setAttribute(node, "disable", "1");

                xmlUtils.addContent(rowdata, node);
                //生成 CellData 节点
                cdata = xmlUtils.createElement("CellData");
                cell = xmlUtils.createElement("Cell");
                xmlUtils.setText(cell, String.valueOf(""));
                xmlUtils.setAttribute(cell, "colid", "filecount");
                xmlUtils.addContent(cdata, cell);

                xmlUtils.addContent(rowdata, cdata);
                //生成菜单节点
                Element cm = xmlUtils.createElement("CMenu");
                xmlUtils.setText(cm, "CM2");
                xmlUtils.addContent(rowdata, cm);

                xmlUtils.addContent(data, rowdata);
                // The project ACL map is fetched with only the user id, unlike the document map;
                // rows look up "1_" plus the folder id in it.
                HashMap m = aclservice.getUserFileList(this.userid);
                for (int i = 0; i < filePathVO.getProjectfoldersList().size(); i++) {
                    String sType = "2";
                    FloderInfoVO obj = (FloderInfoVO) filePathVO.
                                       getProjectfoldersList().
                                       get(i);
                    // sType sorts rows: 4-character keys become "8" when folderpath is exactly
                    // "项目文档库" and "9" otherwise; every other key, including "0", stays "2".
                    if (obj.getSequencekey().length() == 4) { //项目文档库
                        if (obj.getFolderpath().equals("项目文档库")) { //项目文档库目录
                            sType = "8";
                        }
                        else { //项目目录
                            sType = "9";
                        }
                    }
                    rowdata = xmlUtils.createElement("RowData");
                    //生成 name 节点
                    node = xmlUtils.createElement("name");
                    xmlUtils.setText(node, obj.getFoldename());
                    xmlUtils.addContent(rowdata, node);
                    //生成 NodeData 节点
                    node = xmlUtils.createElement("NodeData");
                    // Project 12, path "图纸" and folder id 88 give "/文档管理/项目/12/图纸*88*2"; unlike
                    // contracts and templates, the path segment is kept even for key "0".
                    xmlUtils.setAttribute(node, "nodeid",
                                          "/文档管理/项目/" +
                                          obj.getObjectID() + "/" +
                                          obj.getFolderpath() +
                                          "*" + obj.getFoldeID()+"*2");
                    xmlUtils.setAttribute(node, "nodetypeid", "-2-" + i);
                    // Rows keyed "0" get image 09 and are always disabled; all others get image
                    // 29.
                    xmlUtils.setAttribute(node,"image",(obj.getSequencekey().equals("0"))?"09":"29");
                    if (obj.getSequencekey().equals("0"))
                        xmlUtils.setAttribute(node, "disable", "1");
                    // Only "8" and "2" rows are disabled for lacking read, so "9" rows
                    // (4-character keys, never "0") are never disabled.
                    if (sType.equals("8") || sType.equals("2")) {
                        if (!hasRead(m, "1_" + obj.getFoldeID()))
                            xmlUtils.setAttribute(node, "disable", "1");
                    }

                    xmlUtils.addContent(rowdata, node);
                    //生成 CellData 节点
                    cdata = xmlUtils.createElement("CellData");
                    cell = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell, String.valueOf(obj.getFilecount()));
                    xmlUtils.setAttribute(cell, "colid", "filecount");
                    xmlUtils.setAttribute(cell, "align", "right");
                    xmlUtils.addContent(cdata, cell);

                    xmlUtils.addContent(rowdata, cdata);
                    //生成菜单节点
                    cm = xmlUtils.createElement("CMenu");
                    if (obj.getSequencekey().length() == 4) { //项目文档库
                        // At 4-character depth only the "项目文档库" folder with write access gets CM5
                        // (new folder only), and the rest get CM2. Deeper keys and key "0" get CM1
                        // (new, delete) when writable, else CM2.
                        if (obj.getFolderpath().equals("项目文档库") && hasWrite(m,"1_"+obj.getFoldeID())) { //项目文档库目录
                            xmlUtils.setText(cm, "CM5");
                        }
                        else { //项目目录
                            xmlUtils.setText(cm, "CM2");
                        }
                    }
                    else {
                        if (hasWrite(m, "1_" + obj.getFoldeID())) //可以写则有全部菜单
                            xmlUtils.setText(cm, "CM1");
                        else
                            xmlUtils.setText(cm, "CM2");
                    }
                    xmlUtils.addContent(rowdata, cm);

                    xmlUtils.addContent(data, rowdata);
                }
            }
            /**
             * 合同
             */
            if (folderlevel.equals("192") || folderlevel.equals("194") || //合同
                    folderlevel.equals("11") &&
                    (removefolder.size() == 0 || removefolder.size() > 0 &&
                     removefolder.contains("9"))) { //合同
                //表格数据：合同
                //-3  合同
                rowdata = xmlUtils.createElement("RowData");
                //生成 name 节点
                node = xmlUtils.createElement("name");
                xmlUtils.setText(node, "合同");
                xmlUtils.addContent(rowdata, node);
                //生成 NodeData 节点
                node = xmlUtils.createElement("NodeData");
                // Contract header row -3 mirrors the project header: disabled, empty count, CM2.
                xmlUtils.setAttribute(node, "nodeid", "-3");
                xmlUtils.setAttribute(node, "nodetypeid", "-3");
                xmlUtils.setAttribute(node, "image", "09");
                xmlUtils.setAttribute(node, "disable", "1");

                xmlUtils.addContent(rowdata, node);
                //生成 CellData 节点
                cdata = xmlUtils.createElement("CellData");
                cell = xmlUtils.createElement("Cell");
                xmlUtils.setText(cell, String.valueOf(""));
                xmlUtils.setAttribute(cell, "colid", "filecount");
                xmlUtils.addContent(cdata, cell);

                xmlUtils.addContent(rowdata, cdata);
                //生成菜单节点
                Element cm = xmlUtils.createElement("CMenu");
                xmlUtils.setText(cm, "CM2");
                xmlUtils.addContent(rowdata, cm);

                xmlUtils.addContent(data, rowdata);
                for (int i = 0; i < filePathVO.getContractlist().size(); i++) {
                    FloderInfoVO obj = (FloderInfoVO) filePathVO.
                                       getContractlist().
                                       get(i);
                    rowdata = xmlUtils.createElement("RowData");
                    //生成 name 节点
                    node = xmlUtils.createElement("name");
                    xmlUtils.setText(node, obj.getFoldename());
                    xmlUtils.addContent(rowdata, node);
                    //生成 NodeData 节点
                    node = xmlUtils.createElement("NodeData");
                    // Rows keyed "0" omit the folder path: object 7 with folder id 90 gives
                    // "/文档管理/合同/7*90*3", while other rows insert "/" plus folderpath before the
                    // first "*".
                    if (obj.getSequencekey().equals("0")) {
                        xmlUtils.setAttribute(node, "nodeid",
                                              "/文档管理/合同/" +
                                              obj.getObjectID() +
                                              "*" + obj.getFoldeID()+"*3");
                    }
                    else
                        xmlUtils.setAttribute(node, "nodeid",
                                              "/文档管理/合同/" +
                                              obj.getObjectID() + "/" +
                                              obj.getFolderpath() +
                                              "*" + obj.getFoldeID()+"*3");
                    xmlUtils.setAttribute(node, "nodetypeid", "-3-" + i);
                    // Both branches yield image 09; contract rows get no disable attribute and
                    // always get CM2.
                    xmlUtils.setAttribute(node,"image",(obj.getSequencekey().equals("0"))?"09":"09");
                    if (obj.getSequencekey().equals("0"))
                        ;
                    xmlUtils.addContent(rowdata, node);
                    //生成 CellData 节点
                    cdata = xmlUtils.createElement("CellData");
                    cell = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell, String.valueOf(obj.getFilecount()));
                    xmlUtils.setAttribute(cell, "colid", "filecount");
                    xmlUtils.setAttribute(cell, "align", "right");
                    xmlUtils.addContent(cdata, cell);

                    xmlUtils.addContent(rowdata, cdata);
                    //生成菜单节点
                    cm = xmlUtils.createElement("CMenu");
                    xmlUtils.setText(cm, "CM2");
                    xmlUtils.addContent(rowdata, cm);

                    xmlUtils.addContent(data, rowdata);
                }
            }

            /**
             * 生命周期模版
             */
            if (folderlevel.equals("193") || folderlevel.equals("194") || //模板
                    folderlevel.equals("11") &&
                    (removefolder.size() == 0 || removefolder.size() > 0 && removefolder.contains("29"))) { //模板
                //表格数据：模板
                //-4  模板
                rowdata = xmlUtils.createElement("RowData");
                //生成 name 节点
                node = xmlUtils.createElement("name");
                xmlUtils.setText(node, "生命周期模板");
                xmlUtils.addContent(rowdata, node);
                //生成 NodeData 节点
                node = xmlUtils.createElement("NodeData");
                // Template header row -4 mirrors the other headers: disabled, empty count, CM2.
                xmlUtils.setAttribute(node, "nodeid", "-4");
                xmlUtils.setAttribute(node, "nodetypeid", "-4");
                xmlUtils.setAttribute(node, "image", "09");
                xmlUtils.setAttribute(node, "disable", "1");

                xmlUtils.addContent(rowdata, node);
                //生成 CellData 节点
                cdata = xmlUtils.createElement("CellData");
                cell = xmlUtils.createElement("Cell");
                xmlUtils.setText(cell, String.valueOf(""));
                xmlUtils.setAttribute(cell, "colid", "filecount");
                xmlUtils.addContent(cdata, cell);

                xmlUtils.addContent(rowdata, cdata);
                //生成菜单节点
                Element cm = xmlUtils.createElement("CMenu");
                xmlUtils.setText(cm, "CM2");
                xmlUtils.addContent(rowdata, cm);

                xmlUtils.addContent(data, rowdata);
                for (int i = 0; i < filePathVO.getMethodteList().size(); i++) {
                    // sType stays "4" for every template row; it ends each nodeid as the section
                    // marker and is tested for the menu below.
                    String sType = "4";
                    FloderInfoVO obj = (FloderInfoVO) filePathVO.
                                       getMethodteList().
                                       get(i);
                    rowdata = xmlUtils.createElement("RowData");
                    //生成 name 节点
                    node = xmlUtils.createElement("name");
                    xmlUtils.setText(node, obj.getFoldename());
                    xmlUtils.addContent(rowdata, node);
                    //生成 NodeData 节点
                    node = xmlUtils.createElement("NodeData");
                    // As with contracts, rows keyed "0" skip the folder path: object 3 with folder
                    // id 15 gives "/文档管理/生命周期模板/3*15*4".
                    if (obj.getSequencekey().equals("0")) {
                        xmlUtils.setAttribute(node, "nodeid",
                                              "/文档管理/生命周期模板/" + obj.getObjectID() + "*" + obj.getFoldeID()+"*"+sType);
                    }
                    else
                        xmlUtils.setAttribute(node, "nodeid",
                                              "/文档管理/生命周期模板/" + obj.getObjectID() + "/" +
                                              obj.getFolderpath() +
                                              "*" + obj.getFoldeID()+"*"+sType);
                    xmlUtils.setAttribute(node, "nodetypeid", "-4-" + i);
                    xmlUtils.setAttribute(node,"image",(obj.getSequencekey().equals("0"))?"09":"09");
                    if (obj.getSequencekey().equals("0"))
                        ;
                    xmlUtils.addContent(rowdata, node);
                    //生成 CellData 节点
                    cdata = xmlUtils.createElement("CellData");
                    cell = xmlUtils.createElement("Cell");
                    xmlUtils.setText(cell, String.valueOf(obj.getFilecount()));
                    xmlUtils.setAttribute(cell, "colid", "filecount");
                    xmlUtils.setAttribute(cell, "align", "right");
                    xmlUtils.addContent(cdata, cell);

                    xmlUtils.addContent(rowdata, cdata);
                    //生成菜单节点
                    cm = xmlUtils.createElement("CMenu");
                    // With sType fixed at "4" above, template rows get CM2.
                    if (sType.equals("4")) {
                        xmlUtils.setText(cm, "CM2");
                        xmlUtils.addContent(rowdata, cm);
                    }
                    else {
                        xmlUtils.setText(cm, "CM1");
                        xmlUtils.addContent(rowdata, cm);
                    }

                    xmlUtils.addContent(data, rowdata);
                }
            }
            /*
             * 生成 cm 节点的值
             */
            child = xmlUtils.createElement("Menu");
            // Each context menu gets its own Menu elements, even where the item repeats, since a
            // JDOM element can belong to only one parent at a time. The item values point at
            // MenuItem0 (new folder), MenuItem1 (delete folder) and MenuItem2 (access settings) in
            // the skeleton.
            xmlUtils.setAttribute(child, "item", "MenuItem0");
            node = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(node, "item", "MenuItem1");

            Element cm1 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cm1, "item", "MenuItem0");
            Element cm2 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cm2, "item", "MenuItem2");

            Element cm3 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cm3, "item", "MenuItem0");
            Element cm4 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cm4, "item", "MenuItem1");
            Element cm5 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cm5, "item", "MenuItem2");

            Element cmgx = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cmgx, "item", "MenuItem0");
            Element cmgl = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cmgl, "item", "MenuItem2");

            Element cmgx1 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cmgx1, "item", "MenuItem0");
            Element cmgl1 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cmgl1, "item", "MenuItem1");
            Element cmgx2 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cmgx2, "item", "MenuItem2");
            Element cmgx3 = xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(cmgx3, "item", "MenuItem0");

            // CM1 holds new and delete folder; it is given to writable deeper project folders and
            // is also named as DefaultCM below.
            Element cm10 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm10, "id", "CM1");
            xmlUtils.addContent(cm10, child);
            xmlUtils.addContent(cm10, node);

            // CM2 has no Menu children, so rows given it offer no items.
            Element cm20 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm20, "id", "CM2");

            Element cm30 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm30, "id", "CM3");
            xmlUtils.addContent(cm30, cm1);
            xmlUtils.addContent(cm30, cm2);

            // CM5 holds only new folder and is given to the writable "项目文档库" folder.
            Element cm50 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm50, "id", "CM5");
            xmlUtils.addContent(cm50, cmgx3);

            Element cm40 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm40, "id", "CM4");
            xmlUtils.addContent(cm40, cm3);
            xmlUtils.addContent(cm40, cm4);
            xmlUtils.addContent(cm40, cm5);

            Element cm60 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm60, "id", "CMGX");
            xmlUtils.addContent(cm60, cmgx);

            Element cm70 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm70, "id", "CMGL");
            xmlUtils.addContent(cm70, cmgl);

            Element cm80 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm80, "id", "CMGX3");
            xmlUtils.addContent(cm80, cmgx1);
            xmlUtils.addContent(cm80, cmgl1);

            Element cm90 = xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(cm90, "id", "CMGL3");
            xmlUtils.addContent(cm90, cmgx2);

            // ContextMenus is created here and appended to root after TableData, whereas NodeTypes
            // and TableData came from the skeleton.
            parent = xmlUtils.createElement("ContextMenus");
            xmlUtils.addContent(parent, cm10);
            xmlUtils.addContent(parent, cm20);
            xmlUtils.addContent(parent, cm30);
            xmlUtils.addContent(parent, cm40);
            xmlUtils.addContent(parent, cm50);
            xmlUtils.addContent(parent, cm60);
            xmlUtils.addContent(parent, cm70);
            xmlUtils.addContent(parent, cm80);
            xmlUtils.addContent(parent, cm90);

            // DefaultCM is set to CM1, the new/delete menu.
            node = xmlUtils.createElement("DefaultCM");
            xmlUtils.setText(node, "CM1");
            xmlUtils.addContent(parent, node);

            xmlUtils.addContent(root, parent);
            // Serialization is the final step, so any exception above leaves nothing returned and
            // goes to the catch.
            return xmlUtils.getString(doc, true);
        }
        catch (Exception e) {
            // A failure is logged by its message and re-thrown as a plain Exception carrying the
            // same text, so callers get the message without the original exception type.
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }

    }

    /**
     * Returns the fixed skeleton: the TreeTable root with its display attributes, a tree column
     * and a table column, the three menu items the Menu elements refer to, and empty NodeTypes and
     * TableData that getXMLData fills. It declares GB2312 encoding.
     */
    public String getDeptStructrue(){
        StringBuffer retValue = new StringBuffer();
        retValue.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        retValue.append(
                "<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        retValue.append("<Title>");
        retValue.append("<TreeCol>");
        retValue.append("<col id=\"folder\" width=\"150\">名称</col>");
        retValue.append("</TreeCol>");
        retValue.append("<TableCol>");
        // The id filecount must match the colid set on every Cell that getXMLData creates.
        retValue.append("<col id=\"filecount\" width=\"200\">文档数</col>");
        retValue.append("</TableCol>");
        retValue.append("</Title>");
        retValue.append("<Menus>");
        // getXMLData's Menu elements refer to these ids through their item attribute; renaming one
        // here would leave those references unmatched.
        retValue.append("<MenuItem id=\"MenuItem0\">新建文件夹</MenuItem>");
        retValue.append("<MenuItem id=\"MenuItem1\">删除文件夹</MenuItem>");
        retValue.append("<MenuItem id=\"MenuItem2\">设置访问权限</MenuItem>");
        retValue.append("</Menus>");
        // Left empty here; getXMLData finds NodeTypes and TableData by name and appends into them.
        retValue.append("<NodeTypes>");
        retValue.append("</NodeTypes>");
        retValue.append("<TableData>");
        retValue.append("</TableData>");
        retValue.append("</TreeTable>");
        return retValue.toString();
    }
}

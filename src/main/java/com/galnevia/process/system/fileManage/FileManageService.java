/*
 * Dispatches file-management commands by action name: each branch reads its inputs from the
 * request's data map, calls FileManageDAO, UserFilter, FileACLService or the access checker, and
 * packs the results into a CommandResponse data map together with a message and a fail flag. The
 * folder-tree actions first settle which saved filter applies, then load folders, read the user's
 * access level and render the tree as XML. The project folder action renders it as JSON. Write
 * permission read from folder or file ACLs decides display flags and whether a folder may be
 * deleted. Any exception raised inside a branch becomes a failed response, not a thrown error.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.bean.FolderPjTreeManagerXML;
import com.galnevia.process.system.fileManage.bean.FolderPjTreeXML;
import com.galnevia.process.system.fileManage.bean.FolderTreeXML;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.FIlePathVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.upload.FormFile;

/**
 * Stateless apart from the inherited dbm connection and the shared logger; a new FileManageDAO is
 * created for every command, so nothing carries over between calls.
 */
public class FileManageService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(FileManageService.class.getName());

    public FileManageService() {
    }

    /**
     * Picks exactly one branch by comparing actionName against fixed strings in order; an action
     * that matches nothing falls through to the last else, which logs it and returns a failed
     * response naming the unknown action.
     */
    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse resp = new CommandResponse();
        String actionName = request.getActionName();
        // Values are read as hs.get(key).toString(), so a missing key throws NullPointerException,
        // which the catch below turns into a failure response carrying the exception message.
        HashMap hs = request.getData();

        try {
            // Created before the dispatch so every branch shares one DAO instance for the whole
            // call, which getObjectpjFiles relies on when it reads getPageTotal after
            // getPjfolders.
            FileManageDAO fileDao = new FileManageDAO();
            // These locals are reused by unrelated branches for different values: sqlWhere holds
            // systemPath in folderTree but fileinfoid in deletefile, and tmpFilterMainId is a
            // filter group, an access level, a user id or a display flag depending on the branch.
            UserFilter filterer;
            String tmpSearchFilterId;
            String tmpFilterCondxml;
            int tmpFilterMainId;
            String sqlWhere;
            String fileType;
            if (actionName.equals("folderTree")) {
                sqlWhere = hs.get("systemPath").toString();
                fileType = hs.get("viewType").toString();
                String userID = hs.get("userID").toString();
                HashMap fileInfoVoList = new HashMap();
                String hasW;
                // The search view either saves a filter or runs an ad-hoc search; any other
                // viewType takes the saved-filter path further down.
                if (fileType != null && fileType.equals("searchFlie")) {
                    filterer = new UserFilter();
                    // With isFilter "1" the conditions are only saved, not searched: a filterid
                    // other than null, "" or "0" updates that filter, otherwise a new one is added
                    // under group 190, and the response carries just the two filter lists, with no
                    // tree XML.
                    if (hs.get("isFilter") != null && hs.get("isFilter").equals("1")) {
                        tmpFilterCondxml = filterer.getFiltercondXML(hs);
                        tmpFilterMainId = 190;
                        tmpSearchFilterId = (String)hs.get("filterid");
                        if (tmpSearchFilterId != null && !tmpSearchFilterId.equals("") && !tmpSearchFilterId.equals("0")) {
                            filterer.updateUserFilter(this.dbm, tmpSearchFilterId, (String)hs.get("filtername"), (String)hs.get("filterdescription"), tmpFilterCondxml);
                        } else {
                            filterer.addUserFilter(this.dbm, Integer.parseInt(userID), tmpFilterMainId, (String)hs.get("filtername"), (String)hs.get("filterdescription"), tmpFilterCondxml);
                        }

                        fileInfoVoList.put("userFilters", filterer.getUserFiltersA(this.dbm, Integer.parseInt(userID), 190));
                        fileInfoVoList.put("userFiltersSub", filterer.getUserFiltersSub(this.dbm, Integer.parseInt(userID), 190));
                    } else {
                        // The ad-hoc conditions are stored as the user's search-result filter
                        // before the folders are queried with filter id "900" and the raw request
                        // map as the condition map.
                        tmpFilterCondxml = filterer.getFiltercondXML(hs);
                        filterer.addSearcHUserFilter(this.dbm, Integer.parseInt(userID), 190, "查询结果", "", tmpFilterCondxml);
                        FIlePathVO vo = new FIlePathVO();
                        vo = fileDao.getfolders(this.dbm, sqlWhere, userID, "900", hs);
                        AccessCheckerDAO tmpdao = new AccessCheckerDAO(this.dbm);
                        HashMap tmpfunclist = tmpdao.getUserFuncList(Integer.parseInt(userID));
                        // Starts at -1 and takes the access level of the function entry keyed
                        // "20811" when the user has one; since any level is at least -1, a present
                        // entry always replaces it, so -1 means the user has no such entry.
                        tmpFilterMainId = -1;
                        tmpSearchFilterId = String.valueOf(20811);
                        Object o = tmpfunclist.get(tmpSearchFilterId);
                        if (o != null) {
                            FunctionListItem litem = (FunctionListItem)o;
                            if (litem.getAccessLevel() >= tmpFilterMainId) {
                                tmpFilterMainId = litem.getAccessLevel();
                            }
                        }

                        FolderTreeXML treeBean = new FolderTreeXML();
                        treeBean.setData(this.dbm, Integer.parseInt(userID));
                        // relateObj is a comma list of ids, e.g. "3,7" becomes ["3","7"]; when it
                        // is missing or empty the list stays empty and the tree is built with no
                        // ids in hasWriteAccess.
                        if (hs.get("relateObj") == null) {
                            hasW = "";
                        } else {
                            hasW = hs.get("relateObj").toString();
                        }

                        String tmpStrs = hasW;
                        ArrayList hasWriteAccess = new ArrayList();
                        int i;
                        if (!tmpStrs.equals("")) {
                            String[] tmps = tmpStrs.split(",");

                            for(i = 0; i < tmps.length; ++i) {
                                hasWriteAccess.add(tmps[i]);
                            }
                        }

                        // The ad-hoc search always renders with filter id "11", the same value
                        // used below after a saved filter above 500 is applied.
                        String xmlStr = treeBean.getXMLData(vo, sqlWhere, tmpFilterMainId, "11", hasWriteAccess);
                        fileInfoVoList.put("xmlStr", xmlStr);
                        fileInfoVoList.put("accesslevel", String.valueOf(tmpFilterMainId));
                        fileInfoVoList.put("userFilters", filterer.getUserFiltersAll(this.dbm, Integer.parseInt(userID), 190));
                    }
                } else {
                    // Filter resolution order: a missing or empty searchByFilterid becomes "0",
                    // "0" is replaced by the user's last accessed filter in group 190, and if that
                    // is null or "0" the group id "190" itself is used.
                    tmpSearchFilterId = (String)hs.get("searchByFilterid");
                    filterer = new UserFilter();
                    if (tmpSearchFilterId == null || tmpSearchFilterId.equals("")) {
                        tmpSearchFilterId = "0";
                    }

                    if (tmpSearchFilterId.equals("0")) {
                        tmpSearchFilterId = filterer.getLastaccessedUserFilter(this.dbm, Integer.parseInt(userID), 190);
                    }

                    ArrayList hasWriteAccess = new ArrayList();
                    if (tmpSearchFilterId == null || tmpSearchFilterId.equals("0")) {
                        tmpSearchFilterId = "190";
                    }

                    // The filter id must parse as an integer here; an empty string from
                    // getLastaccessedUserFilter would throw NumberFormatException and end up in
                    // the catch.
                    Map tmpFilterCondMap = filterer.getFiltercondMapList(this.dbm, Integer.parseInt(tmpSearchFilterId));
                    // Recorded as last accessed before the tree is built, so the next folderTree
                    // call without searchByFilterid reopens the same filter.
                    filterer.lastaccessedUserFilter(this.dbm, Integer.parseInt(userID), 190, tmpSearchFilterId);
                    FIlePathVO filepathvo = new FIlePathVO();
                    int i;
                    // Ids above 500 are read with their stored conditions, and the relateObj
                    // condition feeds hasWriteAccess; ids of 500 or less query with an empty
                    // condition map, leave hasWriteAccess empty and pass the id on to getXMLData
                    // unchanged.
                    if (Integer.parseInt(tmpSearchFilterId) > 500) {
                        filepathvo = fileDao.getfolders(this.dbm, sqlWhere, userID, tmpSearchFilterId, tmpFilterCondMap);
                        hasW = tmpFilterCondMap.get("relateObj") == null ? "" : tmpFilterCondMap.get("relateObj").toString();
                        String tmpStrs = hasW;
                        if (!tmpStrs.equals("")) {
                            String[] tmps = tmpStrs.split(",");

                            for(i = 0; i < tmps.length; ++i) {
                                hasWriteAccess.add(tmps[i]);
                            }
                        }

                        // After a saved filter above 500 has been applied, the tree renderer
                        // receives "11" instead of that filter's id, matching the ad-hoc search
                        // path.
                        tmpSearchFilterId = "11";
                    } else {
                        filepathvo = fileDao.getfolders(this.dbm, sqlWhere, userID, tmpSearchFilterId, new HashMap());
                    }

                    // Same access-level lookup as the search path: -1 if the user has no function
                    // entry keyed "20811", otherwise that entry's level, returned to the client as
                    // accesslevel.
                    AccessCheckerDAO dao = new AccessCheckerDAO(this.dbm);
                    tmpFilterMainId = -1;
                    HashMap hashlist = dao.getUserFuncList(Integer.parseInt(userID));
                    Object o = hashlist.get(String.valueOf(20811));
                    if (o != null) {
                        FunctionListItem item = (FunctionListItem)o;
                        if (item.getAccessLevel() >= tmpFilterMainId) {
                            tmpFilterMainId = item.getAccessLevel();
                        }
                    }

                    FolderTreeXML treeBean = new FolderTreeXML();
                    treeBean.setData(this.dbm, Integer.parseInt(userID));
                    String xmlStr = treeBean.getXMLData(filepathvo, sqlWhere, tmpFilterMainId, tmpSearchFilterId, hasWriteAccess);
                    fileInfoVoList.put("xmlStr", xmlStr);
                    fileInfoVoList.put("accesslevel", String.valueOf(tmpFilterMainId));
                    fileInfoVoList.put("userFilters", filterer.getUserFiltersAll(this.dbm, Integer.parseInt(userID), 190));
                }

                resp.setData(fileInfoVoList);
                resp.setRetMsg("");
            } else if (actionName.equals("fileview")) {
                // Lists the files of one folder and sets displayFlag to 2 when the user has write
                // access to the folder's owning object, or 0 otherwise.
                sqlWhere = hs.get("folderPath").toString();
                fileType = hs.get("systempath").toString();
                tmpSearchFilterId = hs.get("userID").toString();
                tmpFilterCondxml = hs.get("folderID").toString();
                tmpFilterMainId = 0;
                List list = fileDao.getfiles(this.dbm, sqlWhere, fileType, Integer.parseInt(tmpSearchFilterId));
                // folderID goes through Integer.parseInt before it is put into the SQL, so a
                // non-numeric value throws NumberFormatException and yields a failed response.
                String sql = "select objecttype, objectid from cfg_folde where foldeid=" + Integer.parseInt(tmpFilterCondxml);
                Vector vector = this.dbm.executeQueryVector3(sql);
                Iterator iterator = vector.iterator();

                // Each row overwrites the flag, so the value sent back reflects the final row
                // returned; with no rows for the folder it stays 0.
                while(iterator.hasNext()) {
                    Hashtable hashtable = (Hashtable)iterator.next();
                    FileACLService fileACLService = new FileACLService(this.dbm);
                    // Column names come back in upper case from executeQueryVector3, so the row
                    // must be read with OBJECTTYPE and OBJECTID.
                    int objecttype = Integer.parseInt(hashtable.get("OBJECTTYPE").toString());
                    int objectid = Integer.parseInt(hashtable.get("OBJECTID").toString());
                    // The fourth argument is 1 here with a folder id last; getfileinfo passes 0
                    // with a file id instead.
                    if (fileACLService.getUserFileACL(Integer.parseInt(tmpSearchFilterId), objecttype, objectid, 1, Integer.parseInt(tmpFilterCondxml)).hasWrite()) {
                        tmpFilterMainId = 2;
                    } else {
                        tmpFilterMainId = 0;
                    }
                }

                HashMap fileInfoVoList = new HashMap();
                fileInfoVoList.put("filesList", list);
                fileInfoVoList.put("displayFlag", String.valueOf(tmpFilterMainId));
                resp.setData(fileInfoVoList);
                resp.setRetMsg("成功查询" + list.size() + "条记录");
            } else if (actionName.equals("insertFolder")) {
                sqlWhere = hs.get("folderPath").toString();
                fileType = hs.get("foldename").toString();
                tmpSearchFilterId = hs.get("systemPath").toString();
                tmpFilterCondxml = hs.get("foldeID").toString();
                String userID = hs.get("userID").toString();
                tmpFilterMainId = 2;
                if (tmpFilterMainId == 2) {
                    // insertfolder returning -100 is reported as a duplicate folder name; any
                    // other return counts as success with an empty data map.
                    if (fileDao.insertfolder(this.dbm, sqlWhere, fileType, tmpFilterCondxml, userID) == -100) {
                        resp.setRetMsg("文件夹名称重复！！");
                        resp.setFailFlag(true);
                    } else {
                        resp.setData(new HashMap());
                        resp.setRetMsg("");
                    }
                } else {
                    resp.setRetMsg("你没有权限在该目录下创建文件夹.请重新选择目录");
                    resp.setFailFlag(true);
                }
            } else if (actionName.equals("searchObject")) {
                sqlWhere = hs.get("relateobjecttype").toString();
                fileType = hs.get("busiobjectid").toString();
                tmpSearchFilterId = hs.get("infoobjectid").toString();
                // An empty infoobjectid is replaced by "0" so that the parseInt in the
                // detailobject case does not fail.
                if (tmpSearchFilterId.equals("")) {
                    tmpSearchFilterId = "0";
                }

                tmpFilterCondxml = hs.get("searchObject").toString();
                String userID = hs.get("userID").toString();
                List fileList = new ArrayList();
                // searchObject selects the lookup: busiobject, infoobject or detailobject. Any
                // other value returns an empty objectList without an error.
                if (tmpFilterCondxml.equals("busiobject")) {
                    fileList = fileDao.getObjectinfo(this.dbm, Integer.parseInt(sqlWhere), Integer.parseInt(userID));
                }

                if (tmpFilterCondxml.equals("infoobject")) {
                    fileList = fileDao.getInformationObject(this.dbm, Integer.parseInt(sqlWhere), Integer.parseInt(userID));
                }

                if (tmpFilterCondxml.equals("detailobject")) {
                    fileList = fileDao.getInformationObjects(this.dbm, Integer.parseInt(sqlWhere), Integer.parseInt(fileType), Integer.parseInt(tmpSearchFilterId), Integer.parseInt(userID));
                }

                HashMap fileInfoVoList = new HashMap();
                fileInfoVoList.put("objectList", fileList);
                resp.setData(fileInfoVoList);
                resp.setRetMsg("");
            } else if (actionName.equals("getfileinfo")) {
                sqlWhere = hs.get("fileinfoid").toString();
                fileType = hs.get("systempath").toString();
                tmpSearchFilterId = hs.get("userID").toString();
                FIleInfoVO infovo = fileDao.getfileinfo(this.dbm, sqlWhere, fileType, tmpSearchFilterId);
                tmpFilterMainId = 2;
                // displayFlag becomes 2 when the user may write the file's related object, else 1;
                // the ACL is checked against the relatedobject type, business object id and file
                // id read from the loaded file info.
                if ((new FileACLService(this.dbm)).getUserFileACL(Integer.parseInt(tmpSearchFilterId), infovo.getRelateobjecttype(), infovo.getBusiobjectid(), 0, infovo.getFileinfoid()).hasWrite()) {
                    tmpFilterMainId = 2;
                } else {
                    tmpFilterMainId = 1;
                }

                // A fileinfoid of "0" is the new-file case, so a user without write access is
                // refused. For an existing file the info is returned even when read-only, with
                // displayFlag 1.
                if (sqlWhere.equals("0") && tmpFilterMainId != 2) {
                    resp.setRetMsg("你没有权限在该目录下创建文件.请重新选择目录");
                    resp.setFailFlag(true);
                } else {
                    HashMap fileInfoVoList = new HashMap();
                    fileInfoVoList.put("vo", infovo);
                    fileInfoVoList.put("displayFlag", String.valueOf(tmpFilterMainId));
                    resp.setData(fileInfoVoList);
                    resp.setRetMsg("成功查询");
                }
            } else {
                int i;
                if (actionName.equals("addfile")) {
                    FIleInfoVO vo = (FIleInfoVO)hs.get("fileinfo");
                    FormFile formFile = (FormFile)hs.get("upload");
                    String systempath = hs.get("systempath").toString();
                    String fromtype = hs.get("fromtype").toString();
                    String wbsObjectID = hs.get("wbsObjectID").toString();
                    // A name over 255 characters is rejected before anything reaches the DAO; a
                    // null name skips this check.
                    if (vo.getOriginalFileName() != null && vo.getOriginalFileName().length() > 255) {
                        resp.setRetMsg("该文件名过长,不能新建");
                        resp.setFailFlag(true);
                    } else if (fileDao.insertfile(this.dbm, vo, formFile, systempath, fromtype, wbsObjectID) == 100) {
                        resp.setRetMsg("该文件名已经存在,不能新建");
                        resp.setFailFlag(true);
                    } else {
                        resp.setData(new HashMap());
                        resp.setRetMsg("成功保存");
                    }
                } else if (actionName.equals("editfile")) {
                    FIleInfoVO vo = (FIleInfoVO)hs.get("fileinfo");
                    // Updates the metadata only; no upload or name-length check happens here, and
                    // the DAO result is not inspected.
                    fileDao.updatefile(this.dbm, vo);
                    resp.setData(new HashMap());
                    resp.setRetMsg("成功保存");
                } else if (actionName.equals("updatefile")) {
                    FIleInfoVO vo = (FIleInfoVO)hs.get("fileinfo");
                    FormFile formFile = (FormFile)hs.get("upload");
                    // fromtype is optional for updatefile and defaults to "", unlike addfile where
                    // a missing value throws; the new version is stored through insertfile with a
                    // null wbsObjectID.
                    fileType = "";
                    if (hs.get("fromtype") != null) {
                        fileType = hs.get("fromtype").toString();
                    }

                    String systempath = hs.get("systempath").toString();
                    if (vo.getOriginalFileName() != null && vo.getOriginalFileName().length() > 255) {
                        resp.setRetMsg("该文件名过长,不能新建");
                        resp.setFailFlag(true);
                    } else if (fileDao.insertfile(this.dbm, vo, formFile, systempath, fileType, (String)null) == 100) {
                        resp.setRetMsg("该文件名已经存在,不能新建");
                        resp.setFailFlag(true);
                    } else {
                        resp.setData(new HashMap());
                        resp.setRetMsg("成功保存");
                    }
                } else if (actionName.equals("deletefile")) {
                    sqlWhere = hs.get("fileinfoid").toString();
                    fileType = hs.get("flag").toString();
                    String userID = hs.get("userID").toString();
                    // deletefile returning 100 is reported as lacking permission to delete the
                    // file; the success message always reports one deleted record.
                    if (fileDao.deletefile(this.dbm, sqlWhere, userID, fileType) == 100) {
                        resp.setRetMsg("你没有权限删除所选文件.请重新选择文件");
                        resp.setFailFlag(true);
                    } else {
                        resp.setData(new HashMap());
                        resp.setRetMsg("成功删除1条记录");
                    }
                } else if (actionName.equals("deletefolder")) {
                    sqlWhere = hs.get("folderPath").toString();
                    fileType = hs.get("systemPath").toString();
                    tmpSearchFilterId = hs.get("foldeID").toString();
                    String userID = hs.get("userID").toString();
                    // Deletion is allowed only if some owning-object row of the folder grants the
                    // flag 2 below; a folder with no cfg_folde row is refused.
                    tmpFilterMainId = 0;
                    Vector folderRows = this.dbm.executeQueryVector3("select objecttype, objectid from cfg_folde where foldeid=?", new Integer(Integer.parseInt(tmpSearchFilterId)));
                    for (Iterator it = folderRows.iterator(); it.hasNext();) {
                        Hashtable row = (Hashtable)it.next();
                        // Walks up folder_acl parents of ACL type 1 until the query yields zero or
                        // less, so aclFolder ends at the topmost folder in the chain. Example:
                        // folder 30 whose parent is 12, and 12 whose parent is 0, gives aclFolder
                        // 12.
                        int aclFolder = Integer.parseInt(tmpSearchFilterId), parent;
                        while ((parent = this.dbm.executeQueryInt("select parentfoldeID from folder_acl where ACLTYPE=1 and fileid=?", new Integer(aclFolder))) > 0) {
                            aclFolder = parent;
                        }
                        // 权限所取的文件夹尚无授权时照旧可以删除, 有授权时须有写权限
                        if (this.dbm.executeQueryInt("select count(*) from foldemgr_acl where objecttype=? and objectid=? and filetype=1 and fileid=?", row.get("OBJECTTYPE"), row.get("OBJECTID"), new Integer(aclFolder)) == 0
                                || (new FileACLService(this.dbm)).getUserFileACL(Integer.parseInt(userID), Integer.parseInt(row.get("OBJECTTYPE").toString()), Integer.parseInt(row.get("OBJECTID").toString()), 1, Integer.parseInt(tmpSearchFilterId)).hasWrite()) {
                            tmpFilterMainId = 2;
                        }
                    }
                    if (tmpFilterMainId == 2) {
                        // deletefolder codes: -50 means subfolders remain and must be deleted
                        // first, -100 means the folder may not be removed, and anything else is
                        // success.
                        i = fileDao.deletefolder(this.dbm, tmpSearchFilterId, sqlWhere);
                        if (i == -50) {
                            resp.setRetMsg("该文件夹下有子文件夹.请先删除子文件夹");
                            resp.setFailFlag(true);
                        } else if (i == -100) {
                            resp.setRetMsg("该文件夹不允许裁剪");
                            resp.setFailFlag(true);
                        } else {
                            resp.setData(new HashMap());
                            resp.setRetMsg("");
                        }
                    } else {
                        resp.setRetMsg("你没有权限删除该目录.请重新选择删除目录");
                        resp.setFailFlag(true);
                    }
                } else if (actionName.equals("checkoutfile")) {
                    sqlWhere = hs.get("fileinfoid").toString();
                    fileType = hs.get("checkoutType").toString();
                    tmpSearchFilterId = hs.get("userid").toString();
                    tmpFilterCondxml = hs.get("remark").toString();
                    // checkoutfile handles both check-out and check-in, selected by checkoutType;
                    // its numeric result maps to the messages below, e.g. 100 already checked out,
                    // 200 not checked out so it cannot be checked in, 300 the user checking in is
                    // not the one who checked it out.
                    int result = fileDao.checkoutfile(this.dbm, Integer.parseInt(tmpSearchFilterId), Integer.parseInt(sqlWhere), fileType, tmpFilterCondxml);
                    HashMap fileInfoVoList = new HashMap();
                    // Codes 100, 200, 300, 301 and 101 each fail with their own message; any other
                    // result is success with an empty data map.
                    if (result == 100) {
                        resp.setRetMsg("该文件已经被检出,请检入后再检出");
                        resp.setFailFlag(true);
                    } else if (result == 200) {
                        resp.setRetMsg("该文件没有被检出,无法检入");
                        resp.setFailFlag(true);
                    } else if (result == 300) {
                        resp.setRetMsg("检入人与检出人不一致无法检入");
                        resp.setFailFlag(true);
                    } else if (result == 301) {
                        resp.setRetMsg("该文件已经被添加到控制源");
                        resp.setFailFlag(true);
                    } else if (result == 101) {
                        resp.setRetMsg("该文件没有被检出");
                        resp.setFailFlag(true);
                    } else {
                        resp.setData(fileInfoVoList);
                        resp.setRetMsg("成功更新");
                    }
                } else {
                    String objectType;
                    if (actionName.equals("getObjectFiles")) {
                        sqlWhere = hs.get("infoobjectid").toString();
                        fileType = hs.get("systempath").toString();
                        tmpSearchFilterId = hs.get("busiobjectid").toString();
                        tmpFilterCondxml = hs.get("relateobjecttype").toString();
                        objectType = hs.get("detailobjectid").toString();
                        String fromtype = hs.get("flag").toString();
                        // Here tmpFilterMainId holds the numeric user id passed to getObjectfiles,
                        // not a filter group.
                        tmpFilterMainId = Integer.parseInt(hs.get("userID").toString());
                        String channel = (String)hs.get("channel");
                        // A request from the main page forces fromtype "mywork" whatever flag was
                        // sent.
                        if (channel != null && channel.equals("mainpage")) {
                            fromtype = "mywork";
                        }

                        List list = fileDao.getObjectfiles(this.dbm, sqlWhere, tmpSearchFilterId, objectType, tmpFilterCondxml, fileType, tmpFilterMainId, fromtype);
                        HashMap fileInfoVoList = new HashMap();
                        fileInfoVoList.put("filesList", list);
                        resp.setData(fileInfoVoList);
                        resp.setRetMsg("成功查询" + list.size() + "条记录");
                    } else if (actionName.equals("searchfile")) {
                        sqlWhere = hs.get("userID").toString();
                        List list = new ArrayList();
                        HashMap fileInfoVoList = new HashMap();
                        fileInfoVoList.put("filesList", list);
                        resp.setData(fileInfoVoList);
                        resp.setRetMsg("成功查询" + list.size() + "条记录");
                    } else if (!actionName.equals("getContract") && !actionName.equals("getPhase") && !actionName.equals("getTask") && !actionName.equals("getMyTask") && !actionName.equals("getmode") && !actionName.equals("getprojectfile") && !actionName.equals("getContract1")) {
                        if (actionName.equals("getProjectType")) {
                            sqlWhere = hs.get("projectID").toString();
                            fileType = hs.get("object").toString();
                            tmpSearchFilterId = hs.get("type").toString();
                            String pjOrtype = fileDao.getProjectType(this.dbm, sqlWhere, fileType, tmpSearchFilterId);
                            HashMap fileInfoVoList = new HashMap();
                            // For object "11" the task's ctlstat is returned next to infoobjectid;
                            // detailobjectid must then be numeric or parseInt throws.
                            if (fileType != null && fileType.equals("11")) {
                                fileInfoVoList.put("ctlstat", this.dbm.executeQueryString("select ctlstat from tk_baseinfo where taskid=" + Integer.parseInt(String.valueOf(hs.get("detailobjectid")))));
                            }

                            fileInfoVoList.put("infoobjectid", pjOrtype);
                            resp.setData(fileInfoVoList);
                            resp.setRetMsg("");
                        } else if (actionName.equals("folderTree")) {
                            sqlWhere = hs.get("userID").toString();
                            HashMap fileInfoVoList = new HashMap();
                            if (hs.get("isFilter") != null && hs.get("isFilter").equals("1")) {
                                filterer = new UserFilter();
                                tmpFilterCondxml = filterer.getFiltercondXML(hs);
                                tmpFilterMainId = 21;
                                tmpSearchFilterId = (String)hs.get("filterid");
                                if (tmpSearchFilterId != null && !tmpSearchFilterId.equals("") && !tmpSearchFilterId.equals("0")) {
                                    filterer.updateUserFilter(this.dbm, tmpSearchFilterId, (String)hs.get("filtername"), (String)hs.get("filterdescription"), tmpFilterCondxml);
                                } else {
                                    filterer.addUserFilter(this.dbm, Integer.parseInt(sqlWhere), tmpFilterMainId, (String)hs.get("filtername"), (String)hs.get("filterdescription"), tmpFilterCondxml);
                                }

                                fileInfoVoList.put("userFilters", filterer.getUserFiltersA(this.dbm, Integer.parseInt(sqlWhere), 190));
                                fileInfoVoList.put("userFiltersSub", filterer.getUserFiltersSub(this.dbm, Integer.parseInt(sqlWhere), 190));
                            } else {
                                tmpSearchFilterId = (String)hs.get("searchByFilterid");
                                filterer = new UserFilter();
                                fileInfoVoList.put("userFilters", filterer.getUserFiltersAll(this.dbm, Integer.parseInt(sqlWhere), 190));
                            }

                            resp.setData(fileInfoVoList);
                            resp.setRetMsg("");
                        } else {
                            ArrayList pjOrtype;
                            if (actionName.equals("getObjectpjFiles")) {
                                sqlWhere = hs.get("systempath").toString();
                                fileType = hs.get("viewType").toString();
                                String userID = hs.get("userID").toString();
                                String projectID = hs.get("projectID").toString();
                                objectType = hs.get("fromType").toString();
                                // Paging values come from pageSize and currentPage and must be
                                // numeric strings; a missing key makes parseInt throw
                                // NumberFormatException, which ends in the catch.
                                i = Integer.parseInt((String)hs.get("pageSize"));
                                int currentPage = Integer.parseInt((String)hs.get("currentPage"));
                                String searchViewType = hs.get("searchviewType").toString();
                                FolderPjTreeXML xmlData = new FolderPjTreeXML();
                                pjOrtype = new ArrayList();
                                String xmlStr = "";
                                HashMap fileInfoVoList = new HashMap();
                                // Same three-way split as folderTree but under filter group 191:
                                // save a filter, run an ad-hoc search, or apply a saved filter.
                                if (searchViewType != null && searchViewType.equals("searchFlie")) {
                                    filterer = new UserFilter();
                                    if (hs.get("isFilter") != null && hs.get("isFilter").equals("1")) {
                                        tmpFilterCondxml = filterer.getFiltercondXML(hs);
                                        tmpFilterMainId = 191;
                                        tmpSearchFilterId = (String)hs.get("filterid");
                                        if (tmpSearchFilterId != null && !tmpSearchFilterId.equals("") && !tmpSearchFilterId.equals("0")) {
                                            filterer.updateUserFilter(this.dbm, tmpSearchFilterId, (String)hs.get("filtername"), (String)hs.get("filterdescription"), tmpFilterCondxml);
                                        } else {
                                            filterer.addUserFilter(this.dbm, Integer.parseInt(userID), tmpFilterMainId, (String)hs.get("filtername"), (String)hs.get("filterdescription"), tmpFilterCondxml);
                                        }

                                        fileInfoVoList.put("userFilters", filterer.getUserFiltersA(this.dbm, Integer.parseInt(userID), 191));
                                        fileInfoVoList.put("userFiltersSub", filterer.getUserFiltersSub(this.dbm, Integer.parseInt(userID), 191));
                                    } else {
                                        tmpFilterCondxml = filterer.getFiltercondXML(hs);
                                        filterer.addSearcHUserFilter(this.dbm, Integer.parseInt(userID), 191, "查询结果", "", tmpFilterCondxml);
                                        // The ad-hoc search passes filter id "0" with the raw
                                        // request map as conditions; the page total is read from
                                        // the same DAO immediately afterwards.
                                        pjOrtype = fileDao.getPjfolders(this.dbm, sqlWhere, userID, projectID, fileType, "0", hs, objectType, i, currentPage);
                                        fileInfoVoList.put("pageTotal", String.valueOf(fileDao.getPageTotal()));
                                        fileInfoVoList.put("userFilters", filterer.getUserFiltersAll(this.dbm, Integer.parseInt(userID), 191));
                                    }
                                } else {
                                    tmpSearchFilterId = (String)hs.get("searchByFilterid");
                                    filterer = new UserFilter();
                                    if (tmpSearchFilterId == null || tmpSearchFilterId.equals("")) {
                                        tmpSearchFilterId = "0";
                                    }

                                    if (tmpSearchFilterId.equals("0")) {
                                        tmpSearchFilterId = filterer.getLastaccessedUserFilter(this.dbm, Integer.parseInt(userID), 191);
                                    }

                                    // Unlike folderTree there is no fallback to the group id: with
                                    // no saved or last accessed filter, "0" is used with an empty
                                    // condition map and nothing is recorded as last accessed.
                                    if (tmpSearchFilterId == null || tmpSearchFilterId.equals("")) {
                                        tmpSearchFilterId = "0";
                                    }

                                    Map tmpFilterCondMap = new HashMap();
                                    if (!tmpSearchFilterId.equals("0")) {
                                        tmpFilterCondMap = filterer.getFiltercondMapList(this.dbm, Integer.parseInt(tmpSearchFilterId));
                                        filterer.lastaccessedUserFilter(this.dbm, Integer.parseInt(userID), 191, tmpSearchFilterId);
                                    }

                                    pjOrtype = fileDao.getPjfolders(this.dbm, sqlWhere, userID, projectID, fileType, tmpSearchFilterId, tmpFilterCondMap, objectType, i, currentPage);
                                    fileInfoVoList.put("pageTotal", String.valueOf(fileDao.getPageTotal()));
                                    fileInfoVoList.put("userFilters", filterer.getUserFiltersAll(this.dbm, Integer.parseInt(userID), 191));
                                }

                                // In the save-only case pjOrtype is still the empty list, so the
                                // XML built here has no folder rows.
                                xmlData.setData(this.dbm, Integer.parseInt(userID));
                                xmlStr = xmlData.getXMLData(pjOrtype, sqlWhere, fileType, projectID);
                                fileInfoVoList.put("xmlStr", xmlStr);
                                resp.setData(fileInfoVoList);
                                resp.setRetMsg("");
                            } else if (actionName.equals("getObjectFolders")) {
                                sqlWhere = hs.get("userID").toString();
                                fileType = hs.get("projectID").toString();
                                tmpSearchFilterId = hs.get("systempath").toString();
                                HashMap fileInfoVoList = new HashMap();
                                List list = (List)fileDao.getPjfolders2(this.dbm, tmpSearchFilterId, sqlWhere, fileType);
                                fileInfoVoList.put("foldelist", list);
                                resp.setData(fileInfoVoList);
                                resp.setRetMsg("");
                            } else if (actionName.equals("getFileAllPath")) {
                                sqlWhere = hs.get("fileinfoid").toString();
                                fileType = hs.get("version").toString();
                                HashMap fileInfoVoList = new HashMap();
                                objectType = fileDao.getFileVersionPath(this.dbm, sqlWhere, fileType);
                                // An empty path, or one starting with the project document library
                                // prefix, fails with a download-failed message instead of
                                // returning the path.
                                if (!objectType.equals("") && !objectType.startsWith("项目文档库文档:")) {
                                    fileInfoVoList.put("filepath", objectType);
                                    resp.setData(fileInfoVoList);
                                    resp.setRetMsg("");
                                } else {
                                    resp.setRetMsg("下载失败");
                                    resp.setFailFlag(true);
                                }
                            } else {
                                if (actionName.equals("getObjectFolderTree1")) {
                                    sqlWhere = hs.get("systempath").toString();
                                    fileType = hs.get("objecttype").toString();
                                    tmpSearchFilterId = hs.get("userID").toString();
                                    tmpFilterCondxml = hs.get("projectID").toString();
                                    HashMap fileInfoVoList = new HashMap();
                                    pjOrtype = fileDao.getPjfolderTree(this.dbm, sqlWhere, tmpSearchFilterId, tmpFilterCondxml);
                                    FolderPjTreeManagerXML treeBean = new FolderPjTreeManagerXML();
                                    String xmlData = treeBean.getXMLData(pjOrtype, sqlWhere, tmpFilterCondxml);
                                    // Looks up the id of the project's root folder, the cfg_folde
                                    // row whose FOLDEPATH is the project document library for this
                                    // object id and type; projectID and objecttype must be numeric
                                    // for parseInt.
                                    String foldeID = String.valueOf(this.dbm.executeQueryInt("select foldeID from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID=" + Integer.parseInt(tmpFilterCondxml) + " and OBJECTTYPE=" + Integer.parseInt(fileType)));
                                    fileInfoVoList.put("foldeID", foldeID);
                                    fileInfoVoList.put("xmlStr", xmlData);
                                    resp.setData(fileInfoVoList);
                                    resp.setRetMsg("");
                                } else if (actionName.equals("getObjectFolderTree")) {
                                    sqlWhere = hs.get("systempath").toString();
                                    fileType = hs.get("objecttype").toString();
                                    tmpSearchFilterId = hs.get("userID").toString();
                                    tmpFilterCondxml = hs.get("projectID").toString();
                                    JSONArray jsonArr = new JSONArray();
                                    List folderList = fileDao.getPjfolderTree(this.dbm, sqlWhere, tmpSearchFilterId, tmpFilterCondxml);

                                    // Builds one JSON node per folder in list order; the leaf test
                                    // and parent links below depend on getPjfolderTree returning
                                    // each parent directly before its children.
                                    for(i = 0; i < folderList.size(); ++i) {
                                        JSONObject jsonObj = new JSONObject();
                                        jsonObj.put("folderId", ((FloderInfoVO)folderList.get(i)).getFoldeID());
                                        jsonObj.put("folderName", ((FloderInfoVO)folderList.get(i)).getFoldename());
                                        jsonObj.put("folderPath", ((FloderInfoVO)folderList.get(i)).getFolderpath());
                                        jsonObj.put("sequencekey", ((FloderInfoVO)folderList.get(i)).getSequencekey());
                                        jsonObj.put("filecount", ((FloderInfoVO)folderList.get(i)).getFilecount());
                                        jsonObj.put("parentId", ((FloderInfoVO)folderList.get(i)).getParentID());
                                        jsonObj.put("remark", ((FloderInfoVO)folderList.get(i)).getRemark());
                                        // a folder is a leaf unless the next folder in the list is its child
                                        jsonObj.put("_is_leaf", i + 1 == folderList.size() ? true : ((FloderInfoVO)folderList.get(i)).getFoldeID() != ((FloderInfoVO)folderList.get(i + 1)).getParentID());
                                        // The first folder is treated as the root and gets the
                                        // string "null" as parent; every other node points at
                                        // "json_folder_" plus its parent id, e.g. parent 12 gives
                                        // "json_folder_12", matching the _id format of that
                                        // parent.
                                        jsonObj.put("_parent", i == 0 ? "null" : "json_folder_" + ((FloderInfoVO)folderList.get(i)).getParentID());
                                        jsonObj.put("_id", "json_folder_" + ((FloderInfoVO)folderList.get(i)).getFoldeID());
                                        jsonArr.add(jsonObj);
                                    }

                                    // The wrapper carries the node array under root, the folder
                                    // count as totalProperty and a true successProperty, and is
                                    // sent back serialized as a string under json.
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("root", jsonArr);
                                    jsonObj.put("_id", "");
                                    jsonObj.put("totalProperty", folderList.size());
                                    jsonObj.put("successProperty", true);
                                    String foldeID = String.valueOf(this.dbm.executeQueryInt("select foldeID from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID=" + Integer.parseInt(tmpFilterCondxml) + " and OBJECTTYPE=" + Integer.parseInt(fileType)));
                                    HashMap fileInfoVoList = new HashMap();
                                    fileInfoVoList.put("foldeID", foldeID);
                                    fileInfoVoList.put("json", jsonObj.toString());
                                    resp.setData(fileInfoVoList);
                                    resp.setRetMsg("");
                                } else if (actionName.equals("getFileVersions")) {
                                    sqlWhere = hs.get("fileinfoid").toString();
                                    fileType = hs.get("systempath").toString();
                                    tmpSearchFilterId = hs.get("userID").toString();
                                    HashMap fileInfoVoList = new HashMap();
                                    FIleInfoVO infovo = fileDao.getfileinfo(this.dbm, sqlWhere, fileType, tmpSearchFilterId);
                                    fileInfoVoList.put("filepath", fileDao.getFilePath(this.dbm, sqlWhere));
                                    fileInfoVoList.put("vo", infovo);
                                    SCMRelateService scmRelateService = new SCMRelateService(this.dbm);
                                    // Versions are read from SCMRelateService with 0 as the first
                                    // argument and the numeric file id, so fileinfoid must parse
                                    // as an integer.
                                    fileInfoVoList.put("verList", scmRelateService.getFileVerList(0, Integer.parseInt(sqlWhere)));
                                    resp.setData(fileInfoVoList);
                                    resp.setRetMsg("");
                                } else if (actionName.equals("getFileBaselines")) {
                                    sqlWhere = hs.get("fileinfoid").toString();
                                    HashMap fileInfoVoList = new HashMap();
                                    fileInfoVoList.put("filepath", fileDao.getFilePath(this.dbm, sqlWhere));
                                    resp.setData(fileInfoVoList);
                                    resp.setRetMsg("");
                                } else if (actionName.equals("updatefilename")) {
                                    sqlWhere = hs.get("fileinfoid").toString();
                                    fileType = hs.get("filename").toString();
                                    tmpSearchFilterId = hs.get("systempath").toString();
                                    tmpFilterCondxml = hs.get("userID").toString();
                                    HashMap fileInfoVoList = new HashMap();
                                    // The DAO result is not inspected; the response is always an
                                    // empty data map with no message.
                                    fileDao.updateFileName(this.dbm, tmpSearchFilterId, sqlWhere, fileType, Integer.parseInt(tmpFilterCondxml));
                                    resp.setData(fileInfoVoList);
                                    resp.setRetMsg("");
                                } else {
                                    // Unknown actions are both logged and echoed back in the
                                    // failure message with the action name in brackets.
                                    log.error("无效的动作名称[" + actionName + "]");
                                    resp.setRetMsg("无效的动作名称[" + actionName + "]");
                                    resp.setFailFlag(true);
                                }
                            }
                        }
                    } else {
                        sqlWhere = hs.get("from").toString();
                        fileType = hs.get("object").toString();
                        tmpSearchFilterId = hs.get("detailobjectid").toString();
                        HashMap fileInfoVoList = new HashMap();
                        // The person in charge is read only when object is "11" and from is
                        // "mywork"; otherwise the data map is returned empty.
                        if (fileType.equals("11") && sqlWhere.equals("mywork")) {
                            objectType = "select INCHARGEPERSONID from tk_baseinfo where taskid=" + Integer.parseInt(tmpSearchFilterId);
                            fileInfoVoList.put("inchargepersonID", String.valueOf(this.dbm.executeQueryInt(objectType)));
                        }

                        resp.setData(fileInfoVoList);
                        resp.setRetMsg("");
                    }
                }
            }
        } catch (Exception e) {
            // Every exception in any branch, including NumberFormatException and
            // NullPointerException from missing or malformed inputs, ends here: it is logged, its
            // message becomes the response message and the fail flag is set, so service returns
            // normally.
            log.error("FileManageService [message]" + e.getMessage() + " [String]" + e.toString());
            resp.setRetMsg(e.getMessage());
            resp.setFailFlag(true);
        }

        return resp;
    }
}

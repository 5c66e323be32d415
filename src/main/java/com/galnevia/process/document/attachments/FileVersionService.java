/*
 * Serves a document's version pages: the toolbar access check, the next version number, saving
 * uploaded files as a new version, the paged version list and a check on a version string. The
 * service method tests the action name against independent if blocks and fills a result map.
 * FileInfoTools supplies access and version helpers, and FileVersionDAO reads version data. Saving
 * runs one batch through dbm, may then send notifications, and always writes a summary entry.
 * Every exception ends as an error response carrying its message.
 */
package com.galnevia.process.document.attachments;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.dao.FileVersionDAO;
import com.galnevia.process.document.attachments.vo.DocVerMsgAccessVO;
import com.galnevia.process.document.attachments.vo.DocVerMsgVO;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.document.auth.DocAccess;
import com.galnevia.process.document.dao.DocumentCreateDAO;
import com.galnevia.process.document.dao.DocumentSummaryDAO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

public class FileVersionService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(FileVersionService.class.getName());

    public FileVersionService() {
    }

    /**
     * handler业务
     *
     * @param command 输入参数
     * @return CommandResponse 输出参数
     * @throws CommandException
     */
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest commandReq = (CommandRequest) command;
        CommandResponse commandResp = new CommandResponse();

        UserInfo ui = commandReq.getUserInfo();
        String actionName = commandReq.getActionName();
        HashMap req = commandReq.getData();
        HashMap ret = new HashMap();
        // Both helpers are created fresh for every command.
        FileInfoTools fileinfotools = new FileInfoTools();
        FileVersionDAO fileVersionDao = new FileVersionDAO(dbm);
        try {

            if (actionName.equals("fileVersionListToolbar")) {
                int docid = Integer.parseInt(req.get("entityInstanceID").toString());
                String pageName = req.get("pageName").toString();
                DocAccess docAccess = FileInfoTools.getDocAccess(docid + "", dbm, Integer.parseInt(ui.getUserID()), pageName);
                // displayFlag is the document's version access level as a string. Level 0 is
                // refused, and the CommandException is caught below, so the client gets an error
                // response rather than a thrown exception.
                String displayFlag = docAccess.getVersion() + "";
                if (docAccess.getVersion() == 0) {
                    throw new CommandException("没有足够的权限！");
                }
                ret.put("displayFlag", displayFlag);
                commandResp.setData(ret);
            }

            // This action and the next return an empty result map.
            if (actionName.equals("fileVersionList")) {
                commandResp.setData(ret);
            }

            if (actionName.equals("newFileVersionToolbar")) {
                commandResp.setData(ret);
            }
            if (actionName.equals("saveNewFileVersion")) {
                // Every key is read with toString, so any missing one fails the action with a
                // NullPointerException before anything is written.
                String entityID = req.get("entityID").toString();
                String entityInstanceID = req.get("entityInstanceID").toString();
                String version = req.get("version").toString();
                String remark = req.get("remark").toString();
                String sendMsg = req.get("sendMsg").toString();
                String sendMe = req.get("sendMe").toString();
                String sendType = req.get("sendType").toString();
                String tids = req.get("tids").toString();
                String types = req.get("types").toString();
                List fileList = (List) req.get("fileList");
                FileUploadDAO fileUploadDao = new FileUploadDAO(dbm, "3");
                // The DAO supplies the statements linking the files to the document, and the loop
                // appends two more per file. They all run as one batch after the loop, so nothing
                // from this list runs if building fails partway.
                List list = fileUploadDao.getAddFileRelDocSQL(fileList, entityID, entityInstanceID, version, ui.getUserID(), remark);
                String newStr = "";
                if (list != null && list.size() != 0) {
                    // The loop walks fileList, not list. Afterwards newStr holds the name and
                    // extension of the last file, which the notification and summary show.
                    for (int i = 0; i < fileList.size(); i++) {
                        FileInfoVO fileInfoVo = fileUploadDao.getFileInfoVO(((PageFileInfoVO) fileList.get(i)).getFileid());
                        String sql1 = "";
                        String sql2 = "";
                        newStr = fileInfoVo.getFileName() + "." + fileInfoVo.getFileType();
                        FileVersionInfo fileversioninfo = new FileVersionInfo();
                        fileversioninfo.setFileid(fileInfoVo.getFileID());
                        fileversioninfo.setFilesize(fileInfoVo.getFileSize());
                        fileversioninfo.setFiletype(fileInfoVo.getFileType());
                        fileversioninfo.setRemark(remark);
                        fileversioninfo.setUploaddate(fileInfoVo.getUploadTime());
                        fileversioninfo.setUploaduser(fileInfoVo.getUploadUser());
                        fileversioninfo.setVersion(version);
                        sql1 = fileinfotools.getNewVersionInfoSQL(fileversioninfo);
                        // the document id is embedded in SQL, so only a numeric id is accepted
                        sql2 = "update doc_baseinfo set modifyperson=" + fileInfoVo.getUploadUser() + ",modifydate= to_date('" + fileInfoVo.getUploadTime() + "','yyyy-MM-dd HH24:mi:ss')" + " where docid=" + Integer.parseInt(entityInstanceID.trim());
                        list.add(sql1);
                        list.add(sql2);
                    }
                    dbm.executeBatch(list);
                    // Notifications go out only when sendMsg is exactly "true" and the batch has
                    // run. sendMe goes through Boolean.valueOf, which accepts "true" in any letter
                    // case.
                    if ("true".equals(sendMsg)) {
                        DocVerMsgVO docVerMsgVO = new DocVerMsgVO();
                        docVerMsgVO.setDocid(entityInstanceID);
                        docVerMsgVO.setDocname(fileVersionDao.getDocNameById(entityInstanceID));
                        docVerMsgVO.setDocpath(fileVersionDao.getDocPathById(entityInstanceID));
                        // Recipients come from the comma-separated tids and types, paired by
                        // position.
                        docVerMsgVO.setDocVerMsgAccessVO(getDocVerMsgAccessVOList(tids, types));
                        docVerMsgVO.setDocversion(version);
                        docVerMsgVO.setDocversionfilename(newStr);
                        docVerMsgVO.setIssendme(Boolean.valueOf(sendMe));
                        docVerMsgVO.setRemark(remark);
                        docVerMsgVO.setSendtype(sendType);
                        docVerMsgVO.setUserid(ui.getUserID());
                        docVerMsgVO.setUsername(ui.getUserName());
                        new DocumentCreateDAO().sendMessageForNewVersion(dbm, docVerMsgVO);
                    }
                }
                commandResp.setData(ret);
                // The summary entry is written even when the DAO produced no statements; then no
                // version was saved and fileName is an empty string.
                DocumentSummaryDAO documentSummaryDAO = new DocumentSummaryDAO();
                JSONObject newSummaryMsg = new JSONObject();
                newSummaryMsg.put("docId", entityInstanceID);
                newSummaryMsg.put("version", version);
                newSummaryMsg.put("fileName", newStr);
                newSummaryMsg.put("remark", remark);
                newSummaryMsg.put("type", "newVersion");
                newSummaryMsg.put("userId", ui.getUserID());
                newSummaryMsg.put("userName", ui.getUserName());
                documentSummaryDAO.addAllMsg(dbm, newSummaryMsg);
            }
            if (actionName.equals("newFileVersion")) {
                String entityID = req.get("entityID").toString();
                String entityInstanceID = req.get("entityInstanceID").toString();
                // Returns the proposed next version string with the send-message access list for
                // this document and user.
                String newVersionStr = fileinfotools.getNewVersionStr(entityID, entityInstanceID, dbm);
                List list = fileVersionDao.getDocSendMsgAccess(entityInstanceID, ui.getUserID());
                ret.put("newVersion", newVersionStr);
                ret.put("list", list);
                commandResp.setData(ret);
            }
            if (actionName.equals("fileVersionListData")) {
                String entityID = req.get("entityID").toString();
                String entityInstanceID = req.get("entityInstanceID").toString();
                String pageName = req.get("pageName").toString();
                // Here access only supplies the download flag returned with the page.
                DocAccess docAccess = FileInfoTools.getDocAccess(entityInstanceID, dbm, Integer.parseInt(ui.getUserID()), pageName);
                String sortName = req.get("sortName").toString();
                String sortDir = req.get("sortDir").toString();

                // pageNo and pageSize must be integer strings. The row total is read from the same
                // DAO instance after the page query has run.
                List fileVersionList = fileVersionDao.getFileVersionListData(entityID, entityInstanceID, Integer.parseInt(req.get("pageNo").toString()), Integer.parseInt(req.get("pageSize").toString()), sortName, sortDir);
                ret.put("fileVersionList", fileVersionList);
                int rowTotal = fileVersionDao.getRowTotal();
                ret.put("rowTotal", rowTotal);
                ret.put("downloadAccess", docAccess.getDownload());
                commandResp.setData(ret);
            }
            if (actionName.equals("checkVersion")) {
                boolean canUse = fileVersionDao.checkVersion(req.get("entityID").toString(), req.get("entityInstanceID").toString(), req.get("version").toString());
                ret.put("canUse", canUse);
                commandResp.setData(ret);
            }
        } catch (Exception e) {
            commandResp.setData(ret);
            commandResp.setIsException(true);
            commandResp.setErrorCode(e.getMessage());
            commandResp.setRetMsg(e.getMessage());
        }
        return commandResp;
    }

    /**
     * Pairs the comma-separated ids and types by index into access VOs: tids "5,9" with types
     * "1,2" gives (5,1) and (9,2). Blank or null tids give an empty list, and extra types are
     * ignored. Fewer types than ids throws ArrayIndexOutOfBoundsException, which the catch
     * rethrows unchanged.
     */
    private List getDocVerMsgAccessVOList(String tids, String types) throws Exception {
        List list = new ArrayList<>();
        try {
            if (tids != null && tids.trim().length() != 0) {
                String[] tid = tids.split(",");
                String[] type = types.split(",");

                for (int i = 0; i < tid.length; i++) {
                    DocVerMsgAccessVO docVerMsgAccessVo = new DocVerMsgAccessVO();
                    docVerMsgAccessVo.setTid(tid[i]);
                    docVerMsgAccessVo.setType(type[i]);
                    list.add(docVerMsgAccessVo);
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return list;

    }
}

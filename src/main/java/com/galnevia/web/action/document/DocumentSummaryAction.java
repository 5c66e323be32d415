/*
 * Serves asynchronous requests from document summary pages. execute picks an operation from the
 * request parameter themethod and copies that operation's request parameters, plus the session
 * user's ID, into a map. It passes the map, a command name and the service name
 * documentsummaryservice to TranUtil.doProcess, then checks the returned CommandResponse with
 * isError. On success a JSON string is written directly to the response by Write2Page, and execute
 * returns null so Struts renders nothing more. When isError reports a failed call, execute
 * forwards to the "error" mapping instead.
 */
package com.galnevia.web.action.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Apart from the static logger, the class keeps no fields; all request data lives in locals of
 * execute.
 */
public class DocumentSummaryAction extends Action {

    // logger
    private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

    /**
     * Each branch returns a forward only when isError reports a failed call; otherwise the body
     * has already been written. A themethod value that matches no branch falls through to the
     * final return null, leaving the response body empty.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        // Must run before any getParameter call, because the container decodes form parameters
        // with the encoding set when parameters are first read. Moving it later would garble
        // non-ASCII values such as document names and messages.
        setCharSet(request);
        // The session must hold a userInfo. This line and the getUserID call below sit outside the
        // try, so a missing session user throws out of execute rather than producing the JSON
        // failure body.
        UserInfo useinfo = (UserInfo) request.getSession().getAttribute("userInfo");
        String forwordpath = "";
        TranUtil tu = new TranUtil();
        // One fresh map per request. Each branch fills only the keys its command needs, and every
        // branch includes userId.
        HashMap params = new HashMap();
        String userId = useinfo.getUserID();
        String thismethod = request.getParameter("themethod");
        try {

            // themethod is compared case-insensitively. If the parameter is absent, calling
            // equalsIgnoreCase on null throws NullPointerException, which the catch below turns
            // into a failure response.
            if (thismethod.equalsIgnoreCase("addMsg")) {
                //add msg into doc
                params.put("entityId", request.getParameter("entityId"));
                params.put("docId", request.getParameter("docId"));
                params.put("userId", useinfo.getUserID());
                String msg = request.getParameter("msg");
                if (msg == null) {
                    // A missing msg becomes empty so that trim below cannot fail, and the stored
                    // message is always trimmed.
                    msg = "";
                }
                params.put("msg", msg.trim());
                // fileListLen is handed to getFileListFromPage as a count. A missing or
                // non-numeric value makes parseInt throw NumberFormatException, which is reported
                // through the catch block.
                int size = Integer.parseInt(request.getParameter("fileListLen"));
                params.put("fileList", new FileInfoTools().getFileListFromPage(size, request));
                // The command name (addInterActMsg) differs from themethod. The service's data
                // must contain msgid; if it is absent, toString on null throws and the catch
                // reports a failure.
                CommandResponse cr = tu.doProcess(params, "addInterActMsg", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                cr.getData();
                String mid = cr.getData().get("msgid").toString();
                // The body uses single-quoted keys and values, the same format the addMsgByType
                // branch writes.
                String data = "{'success':true,'msgid':'" + mid + "'}";

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("getDocBaseInfo")) {
                // base info
                params.put("docId", request.getParameter("docId"));
                params.put("userId", useinfo.getUserID());
                // The document comes back under doc and is cast to JSONObject. Another type causes
                // a ClassCastException, and a missing entry causes a NullPointerException on
                // toString; both end as failure JSON.
                CommandResponse cr = tu.doProcess(params, "getDocBaseInfo", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                // doc
                String data = ((JSONObject) cr.getData().get("doc")).toString();

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("getDocBaseInfos")) {
                //get multi--doc--info
                params.put("docIds", request.getParameter("docIds"));
                params.put("userId", useinfo.getUserID());
                // docIds is passed as the raw parameter string, so any splitting is up to the
                // service. The result under docs is a JSONArray, unlike the single-document
                // branches.
                CommandResponse cr = tu.doProcess(params, "getDocBaseInfos", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                // doc
                String data = ((JSONArray) cr.getData().get("docs")).toString();

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("getDocInfo")) {
                // base info
                params.put("docId", request.getParameter("docId"));
                params.put("userId", useinfo.getUserID());
                String pn = request.getParameter("pageName");
                // pageName defaults to empty, so the service always receives a non-null string.
                if (pn == null)
                    pn = "";
                params.put("pageName", pn);
                CommandResponse cr = tu.doProcess(params, "getDocInfo", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                // doc
                String data = ((JSONObject) cr.getData().get("doc")).toString();

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("updateDoc")) {
                // for update doc base info
                params.put("docId", request.getParameter("docId"));
                params.put("docName", request.getParameter("docName"));
                params.put("owner", request.getParameter("owner"));
                params.put("ownerName", request.getParameter("ownerName"));
                params.put("desc", request.getParameter("desc"));
                params.put("userId", useinfo.getUserID());
                CommandResponse cr = tu.doProcess(params, "updateDoc", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                // result
                cr.getData();
                // Success is reported as {"done":true}; nothing from the service's data reaches
                // the client.
                JSONObject data = new JSONObject();
                data.put("done", true);
                this.Write2Page(data.toString(), response);
                return null;
            } else if (thismethod.equalsIgnoreCase("addMsgByType")) {
                params.put("userId", useinfo.getUserID());
                // msgObj is URL-decoded as UTF-8 and then parsed as a JSON object. A missing
                // parameter makes URLDecoder.decode throw NullPointerException, and malformed JSON
                // makes fromObject throw; both are reported as failure.
                params.put("msgObj", JSONObject.fromObject(java.net.URLDecoder.decode(request.getParameter("msgObj"), "utf-8")));
                CommandResponse cr = tu.doProcess(params, "addInterActMsgByType", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                cr.getData();
                String mid = cr.getData().get("msgid").toString();
                String data = "{'success':true,'msgid':'" + mid + "'}";
                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("authDoc")) {
                // users must be a URL-encoded JSON array, while docIds stays a raw string.
                JSONArray users = JSONArray.fromObject(java.net.URLDecoder.decode(request.getParameter("users"), "utf-8"));
                String docIds = request.getParameter("docIds");
                params.put("users", users);
                params.put("docIds", docIds);
                params.put("userId", useinfo.getUserID());
                CommandResponse cr = tu.doProcess(params, "authDoc", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                cr.getData();
                JSONObject data = new JSONObject();
                data.put("done", true);
                this.Write2Page(data.toString(), response);
                return null;
            } else if (thismethod.equalsIgnoreCase("moveDoc")) {

                // The short parameters ids, cid, ctype and fid map onto the service's longer keys;
                // any absent one is passed to the service as null.
                String docIds = request.getParameter("ids");
                String containerId = request.getParameter("cid");
                String containerType = request.getParameter("ctype");
                String folderId = request.getParameter("fid");

                params.put("docIds", docIds);
                params.put("containerId", containerId);
                params.put("containerType", containerType);
                params.put("folderId", folderId);
                params.put("userId", useinfo.getUserID());
                CommandResponse cr = tu.doProcess(params, "moveDoc", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                cr.getData();
                JSONObject data = new JSONObject();
                data.put("done", true);
                this.Write2Page(data.toString(), response);
                return null;
            } else if (thismethod.equalsIgnoreCase("loadDocNextStas")) {
                //load doc next stas information
                params.put("docIds", request.getParameter("ids"));
                params.put("userId", useinfo.getUserID());

                CommandResponse cr = tu.doProcess(params, "loadDocNextStas", "documentsummaryservice", useinfo);
                if (this.isError(cr, request)) {
                    return mapping.findForward("error");
                }
                // Unlike getDocBaseInfos, the docs entry here is cast to JSONObject rather than
                // JSONArray.
                String data = ((JSONObject) cr.getData().get("docs")).toString();

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("changeDocNextStas")) {
                // change doc next stas
                String docIds = request.getParameter("ids");
                String stats = request.getParameter("stats");
                // Both name lists are URL-encoded JSON arrays and both must be present, since
                // decoding a null parameter throws. This is the only branch that also sends
                // userName.
                JSONArray statNames = JSONArray.fromObject(java.net.URLDecoder.decode(request.getParameter("statNames"), "utf-8"));
                JSONArray preStatNames = JSONArray.fromObject(java.net.URLDecoder.decode(request.getParameter("preStatNames"), "utf-8"));


                params.put("docIds", docIds);
                params.put("stats", stats);
                params.put("statNames", statNames);
                params.put("preStatNames", preStatNames);
                params.put("userId", useinfo.getUserID());
                params.put("userName", useinfo.getUserName());
                CommandResponse cr = tu.doProcess(params, "changeDocNextStas", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                cr.getData();
                JSONObject data = new JSONObject();
                data.put("done", true);
                this.Write2Page(data.toString(), response);
                return null;
            } else if (thismethod.equalsIgnoreCase("getConcernAndCollect")) {

                String docId = request.getParameter("docId");
                params.put("docId", docId);
                params.put("userId", useinfo.getUserID());

                CommandResponse cr = tu.doProcess(params, "getConcernAndCollect", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                // The res JSONObject is written unchanged, as in collectDocs, loadDocConcern and
                // concernDocs.
                String data = ((JSONObject) cr.getData().get("res")).toString();
                this.Write2Page(data, response);


                return null;
            } else if (thismethod.equalsIgnoreCase("collectDocs")) {
                String docIds = request.getParameter("docIds");
                String oper = request.getParameter("oper");
                params.put("docIds", docIds);
                params.put("oper", oper);
                params.put("userId", useinfo.getUserID());

                CommandResponse cr = tu.doProcess(params, "collectDocs", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                String data = ((JSONObject) cr.getData().get("res")).toString();

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("loadDocConcern")) {
                String docId = request.getParameter("docId");
                params.put("docId", docId);
                params.put("userId", useinfo.getUserID());

                CommandResponse cr = tu.doProcess(params, "loadDocConcern", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                String data = ((JSONObject) cr.getData().get("res")).toString();

                this.Write2Page(data, response);
                return null;
            } else if (thismethod.equalsIgnoreCase("concernDocs")) {

                String docIds = request.getParameter("docIds");
                String oper = request.getParameter("oper");
                // sys and mail are passed through as raw strings, and absent ones as null; the
                // concernDocs command decides what they mean.
                String sys = request.getParameter("sys");
                String mail = request.getParameter("mail");
                params.put("docIds", docIds);
                params.put("oper", oper);
                params.put("sys", sys);
                params.put("mail", mail);


                params.put("userId", useinfo.getUserID());

                CommandResponse cr = tu.doProcess(params, "concernDocs", "documentsummaryservice", useinfo);
                if (this.isError(cr, request))
                    return mapping.findForward("error");
                String data = ((JSONObject) cr.getData().get("res")).toString();

                this.Write2Page(data, response);
                return null;


            }

        } catch (Exception ex) {
            // On failure the client gets {"success":false,"failMsg":...}, and null is returned so
            // no forward follows.
            if (!forwordpath.equals("")) {
                return new ActionForward(forwordpath);
            } else {
                // If ex.getMessage() is null, string concatenation appends the text "null" after
                // the prefix.
                request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());

                try {
                    JSONObject fail = new JSONObject();
                    fail.put("success", false);
                    // The failure text is read back from the attribute just set, so it always
                    // equals errorMessage.
                    fail.put("failMsg", request.getAttribute("errorMessage").toString());
                    this.Write2Page(fail.toString(), response);
                } catch (IOException e) {
                    // If writing the failure body itself fails, the error is only printed and
                    // execute still returns null.
                    e.printStackTrace();
                }

                return null;
            }

        }
        return null;
    }


    /**
     * The checks run in a fixed order: no response, then the fail flag, then the exception flag.
     * The iserror == false guards skip the later checks once one matches, so cr is never
     * dereferenced when it is null, and only the first message is stored. For example, a response
     * with both getFailFlag and getIsException true stores the fail-flag message, not the
     * exception one.
     */
    private boolean isError(CommandResponse cr, HttpServletRequest request) {
        boolean iserror = false;

        if (iserror == false && cr == null) {


            request.setAttribute("errorMessage", "没有完成调用");

            iserror = true;
        }

        if (iserror == false && cr.getFailFlag()) {
            // The service's retMsg is appended to the prefix. execute then forwards to the error
            // mapping, where this request attribute can be read.
            request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
            iserror = true;
        }

        if (iserror == false && cr.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
            iserror = true;
        }


        return iserror;
    }

    // writes the string to the response and closes the writer
    private void Write2Page(String str, HttpServletResponse response) throws IOException {
        // Closing the writer commits the response, so nothing can be written after this call. This
        // is why every caller returns null right away.
        PrintWriter out = response.getWriter();
        out.write(str);
        out.close();
    }

    private void setCharSet(HttpServletRequest request) {
        try {
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is a charset every Java platform must support, so this handler is not expected
            // to run.
            e1.printStackTrace();
        }
    }

}

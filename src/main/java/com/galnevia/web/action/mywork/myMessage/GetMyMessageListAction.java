/*
 * Returns one page of the session user's messages as an object literal written directly into the
 * response. Request parameters for scope, message type, source, sort column and direction, start
 * offset and page size are turned into a page number and sent to the "getMyMessageList" command of
 * "mainPageService" through TranUtil. Each MyMessageVO in the returned "msgList" becomes one
 * object literal. The two helpers at the end escape its text fields, HTML first where the text is
 * shown as markup and then for single-quoted JavaScript strings. The rows and "rowTotal" are
 * wrapped in an envelope with totalProperty, successProperty and root; failures forward to "error"
 * instead.
 */
package com.galnevia.web.action.mywork.myMessage;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.MyMessageVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 得到我的消息列表绑定的类
 * 调用 getMyMessageList 命令
 */

public class GetMyMessageListAction extends Action {
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) {
        UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
        TranUtil tu = new TranUtil();

        //查询范围
        String scope = request.getParameter("scope");
        //查询消息类型
        String trigerType = request.getParameter("trigerType");
        //消息来源
        String fromType = request.getParameter("fromType");

        // Missing sort parameters become empty strings so the command always receives a non-null
        // sortName and sortDir.
        String sort = request.getParameter("sort") == null ? "" : request.getParameter("sort");
        String dir = request.getParameter("dir") == null ? "" : request.getParameter("dir");

        String start = request.getParameter("start");
        String limit = request.getParameter("limit");
        // Converts the offset to a 1-based page with integer division: start 40, limit 20 gives
        // 40/20+1 = 3, and start 30, limit 20 gives 2, so an offset inside a page maps to that
        // page.
        int istart = (Integer.parseInt(start) / Integer.parseInt(limit)) + 1;
        String curPage = String.valueOf(istart);

        HashMap inputHashMap = new HashMap();
        inputHashMap.put("scope", scope);
        inputHashMap.put("fromType", fromType);
        inputHashMap.put("trigerType", trigerType);
        inputHashMap.put("pageNo", curPage);
        // The page size is forwarded as the original limit string, not the parsed number.
        inputHashMap.put("pageSize", limit);
        inputHashMap.put("sortName", sort);
        inputHashMap.put("sortDir", dir);
        try {
            CommandResponse resp = tu.doProcess(inputHashMap, "getMyMessageList", "mainPageService", userInfo);

            HashMap outputHashMap = null;
            if (resp == null) {
                request.setAttribute("errorMessage", "没有完成调用");
                return actionMapping.findForward("error");
            }

            if (resp.getFailFlag()) {
                request.setAttribute("errorMessage", "调用错误信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }

            if (resp.getIsException()) {
                request.setAttribute("errorMessage", "调用异常信息!" + resp.getRetMsg());
                return actionMapping.findForward("error");
            }
            outputHashMap = resp.getData();

            List msgList = (List) outputHashMap.get("msgList");

            String jsonString = "";
            String rows = "";
            for (int i = 0; i < msgList.size(); i++) {
                MyMessageVO mvo = (MyMessageVO) msgList.get(i);
                // The first row opens with a bare brace and later rows with a comma, so the rows
                // join into a list without a trailing comma.
                if (i == 0) {
                    jsonString += "{";
                } else {
                    jsonString += ",{";
                }

                jsonString += "msgType:'" + jsText(mvo.getMsgType()) + "'";//消息类型
                jsonString += ",msgTypeName:'" + jsText(mvo.getMsgTypeName()) + "'";//消息类型名称
                jsonString += ",msgID:'" + jsText(mvo.getMsgID()) + "'";//消息ID
                jsonString += ",publishDate:'" + jsText(mvo.getPublishDate()) + "'";//发送日期
                // Title, sender and object name are HTML-escaped first and JavaScript-escaped
                // second; the entities this produces contain no quote or backslash, so the second
                // pass leaves them intact.
                jsonString += ",title:'" + jsText(htmlText(mvo.getTitle())) + "'";//标题
                jsonString += ",userName:'" + jsText(htmlText(mvo.getUserName())) + "'";//发送人
                String jp = htmlText(mvo.getPubliccontent());
                // Both replacements take regular expressions; the platform line separator becomes
                // a break tag and a percent followed by a space becomes the full-width percent
                // sign.
                jp = jp.replaceAll(System.getProperty("line.separator"), "<br>");
                jp = jp.replaceAll("% ", "％");
                jsonString += ",phublicContent:'" + jsText(jp) + "'";//内容
                jsonString += ",readFlag:'" + jsText(mvo.getReadFlag()) + "'";
                jsonString += ",readFlagStr:'" + jsText(mvo.getReadFlagStr()) + "'";
                jsonString += ",objtype:'" + jsText(mvo.getObjtype()) + "'";
                jsonString += ",objid:'" + jsText(mvo.getObjid()) + "'";
                jsonString += ",objectName:'" + jsText(htmlText(mvo.getObjectName())) + "'";
                jsonString += "}";
            }
            String rowTotal = outputHashMap.get("rowTotal").toString();
            // Any line feed or carriage return left in any field is turned into a break tag; with
            // a line separator of "\n", content holding "\r\n" first becomes "\r<br>" at the
            // earlier step and then "<br><br>" here.
            String rus = jsonString.toString().replaceAll("\n", "<br>");
            rus = rus.replaceAll("\r", "<br>");
            // totalProperty is taken from the command's rowTotal value rather than from the number
            // of rows built here.
            rows += "{totalProperty:" + rowTotal + ",successProperty:true,root:[" + rus + "]}";
            try {
                response.getWriter().write(rows);
                response.getWriter().close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return actionMapping.findForward("");

        } catch (CommandException e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return actionMapping.findForward("error");
        }
    }

    /**
     * Escapes text for a single-quoted JavaScript string: backslash, both quote kinds, and U+2028
     * and U+2029, which older JavaScript parsers treat as line ends. String.valueOf turns null
     * into the text "null". Line feeds and carriage returns are not escaped here; the caller
     * replaces them with break tags.
     */
    private static String jsText(Object value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, for example a<b becomes a&lt;b;
     * null becomes the text "null".
     */
    private static String htmlText(Object value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Serves a project's work-calendar entries as JSON, chosen by the themethod parameter compared
 * without case. saveCalItems decodes the citems JSON array, turns each object into a CalendarItem
 * and sends the list with projectID to workCalendarService. getCalItemsByPID fetches the cItems
 * list and writes it back as an array of dateL and isWorkday objects. Successful calls write
 * straight to the response and return null; failures set errorMessage and forward to error.
 */
package com.galnevia.web.action.system;

import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.vo.CalendarItem;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkCalendarAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        TranUtil cmdTran = new TranUtil();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Must run before any getParameter call, because the body encoding only applies to
        // parameters read after it is set.
        setCharSet(request);
        String method = request.getParameter("themethod");
        try {
            if (method.equalsIgnoreCase("saveCalItems")) {
                int projectID = Integer.valueOf(request.getParameter("projectID"));
                // codetype names the charset for URLDecoder; an unknown name throws
                // UnsupportedEncodingException, which the catch below turns into the error
                // forward.
                String citems = URLDecoder.decode(request.getParameter("citems"), request.getParameter("codetype"));
                params.put("cItems", convert2CIList(Integer.valueOf(userInfo.getUserID()), citems, projectID));
                params.put("projectID", projectID);
                if (!isError(cmdTran.doProcess(params, "saveCalItems", "workCalendarService", userInfo), request))
                    Write2Page("{\"success\":true}", response);
                else
                    return mapping.findForward("error");
            } else if (method.equalsIgnoreCase("getCalItemsByPID")) {
                params.put("projectID", Integer.valueOf(request.getParameter("projectID")).intValue());
                CommandResponse commandRes = cmdTran.doProcess(params, "getCalItemsByPID", "workCalendarService", userInfo);
                if (!isError(commandRes, request)) {
                    // The service must put a List of CalendarItem under cItems in its data map.
                    Write2Page(convertList((List<CalendarItem>) commandRes.getData().get("cItems")).toString(), response);
                } else
                    return mapping.findForward("error");
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }

        // Null tells Struts the response is already written. A themethod matching neither branch
        // also ends here with an empty response, while a missing themethod throws
        // NullPointerException into the catch.
        return null;
    }

    /**
     * Expects a JSON array of objects with dateL as epoch milliseconds and isWorkday as a boolean;
     * e.g. {"dateL":0,"isWorkday":true} becomes an item dated at the epoch with delflag 0 and
     * workflag 1. Every item shares one modification time, and an empty array gives an empty list.
     */
    private List convert2CIList(int userID, String items, int projectID) {
        JSONArray jArray = JSONArray.fromObject(items);
        List<CalendarItem> CIs = new ArrayList<CalendarItem>();
        if (jArray.size() >= 1) {
            Date newDate = new Date();
            for (int i = 0; i < jArray.size(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                CalendarItem citem = new CalendarItem();
                citem.setProjectid(projectID);
                citem.setCaldate(new Date(jObject.getLong("dateL")));
                citem.setDelflag(0);
                citem.setWorkflag(jObject.getBoolean("isWorkday") ? 1 : 0);
                citem.setModifyperson(userID);
                citem.setModifydate(newDate);
                CIs.add(citem);
            }
        }
        return CIs;
    }

    private void setCharSet(HttpServletRequest request) {
        try {
            request.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: null result, fail flag, exception flag. Each later check is guarded by
     * error, so a null result never reaches getFailFlag, and only the first match sets
     * errorMessage.
     */
    private boolean isError(CommandResponse commandRes, HttpServletRequest request) {
        boolean error = false;
        if (!error && commandRes == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            error = true;
        }
        if (!error && commandRes.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!"
                    + commandRes.getRetMsg());
            error = true;
        }
        if (!error && commandRes.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!"
                    + commandRes.getRetMsg());
            error = true;
        }
        return error;
    }

    private JSONArray convertList(List cI) {
        JSONArray jArray = new JSONArray();
        Iterator<CalendarItem> iter = cI.iterator();
        while (iter.hasNext()) {
            jArray.add(convertWCI2Json(iter.next()));
        }
        return jArray;
    }

    private JSONObject convertWCI2Json(CalendarItem citem) {
        JSONObject jObject = new JSONObject();
        jObject.put("dateL", citem.getCaldateL());
        // Only workflag 1 maps to true; any other value, such as 0 or 2, becomes false.
        jObject.put("isWorkday", citem.getWorkflag() == 1 ? true : false);
        return jObject;
    }

    private void Write2Page(String data, HttpServletResponse response) throws IOException {
        PrintWriter rw = response.getWriter();
        rw.write(data);
        // Closing the writer ends the response body; each branch writes once.
        rw.close();
    }
}

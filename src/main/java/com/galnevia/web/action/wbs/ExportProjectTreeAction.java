/*
 * Exports the project tree for one object: it reads the sort, direction, filter id and per-field
 * search parameters from the request, and builds an SQL condition fragment for each field. These
 * fragments are stored in a map keyed by column and sent, with the object id, to the
 * "exportProjectTree" operation of "projectTreeService" through TranUtil.doProcess. On success it
 * writes a single-quoted JSON-style object holding the returned file name. On failure it writes
 * the same shape with success false and the exception message.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *导出项目树节点
 */
public class ExportProjectTreeAction extends Action {

    public ExportProjectTreeAction() {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        // The user info is taken from the session without a null check and passed unchanged to
        // doProcess.
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        String result;
        String forwardString;
        forwardString = "";
        String objectID = request.getParameter("objectID");
        // A missing sort or dir becomes an empty string, while a missing objectID stays null in
        // the context.
        String sort = request.getParameter("sort") == null ? "" : request
                .getParameter("sort");
        String dir = request.getParameter("dir") == null ? "" : request
                .getParameter("dir");

        String searchByFilterid = request.getParameter("searchByFilterid");
        String quickSearchText = request.getParameter("quickSearchText");
        if (searchByFilterid == null) {
            // When no filter id is sent, "386" is used.
            searchByFilterid = "386";
        }
        if (quickSearchText == null) {
            quickSearchText = "";
        }

        // Everything put in this map is the whole input of the service call below.
        HashMap inputContext = new HashMap();
        inputContext.put("objectID", objectID);

        inputContext.put("sortName", sort);
        inputContext.put("sortDir", dir);
        inputContext.put("searchByFilterid", searchByFilterid);


        StringBuffer strBuff = new StringBuffer();
        int i = 1;
        String searchCondition = "";
        try {
            /**
             * 设置查询字段及值
             */
            String fieldName = request.getParameter("fieldName");
            String fieldType = request.getParameter("fieldType");
            String fieldValue = request.getParameter("fieldValue");
            Hashtable searchFieldMap = new Hashtable();
            if (fieldName != null) {

                String fieldCondition = "";
                // The three parameters are parallel lists joined by ";;;", so position i in each
                // belongs to one field. Values use limit -1 so trailing empties stay aligned:
                // "a;;;" gives ["a",""]. If types or values have fewer entries than names,
                // indexing throws and the catch below reports it.
                String[] fieldNames = fieldName.split(";;;");
                String[] fieldTypes = fieldType.split(";;;");
                String[] fieldValues = fieldValue.split(";;;", -1);
                for (i = 0; i < fieldNames.length; i++) {
                    String fName = fieldNames[i];
                    String fType = fieldTypes[i];
                    String fValue = fieldValues[i];

                    // 单引号转义后再拼入 SQL 字面量
                    fieldValue = fValue.replace("'", "''");
                    if (fieldValue.equals("")) {
                        continue;
                    }
                    // Only names made of letters, digits, underscores and dots become map keys;
                    // any other name is dropped.
                    if (!fName.matches("[A-Za-z0-9_.]+")) {
                        continue;
                    }
                    String fieldCol = fName;
                    // Resetting per field means an unmatched type still stores the column with an
                    // empty condition.
                    searchCondition = "";

                    if (fType.equals("0") || fType.equals("1")) {
                        searchCondition = " like '%" + fieldValue + "%'";
                    } else if (fType.equals("4") || fType.equals("11")
                            || fType.equals("15")
                            || fType.equals("999")) {
                        searchCondition = " = '" + fieldValue + "'";
                    } else if (fType.equals("12") || fType.equals("16")) {
                        // A comma list becomes an IN list: "a,b" gives " in ('a','b')".
                        searchCondition = " in ('"
                                + fieldValue.replaceAll(",", "','") + "')";
                    } else if (fType.equals("888")) {
                        // An empty date condition skips the field.
                        searchCondition = EntityUtils
                                .getDateSearcchCondition(fieldValue);
                        if (searchCondition.length() == 0) {
                            continue;
                        }
                    } else if (fType.equals("887")) {// number类型的范围查询
                        // The value is expected as flag_value1[_value2]. "5_10_20" gives " between
                        // '10' and '20'", and "1_ 7 " gives " > '7'". A value without "_" throws
                        // at index 1, and any flag outside 1-5 leaves the condition empty.
                        String fieldArray[] = fieldValue.split("_");

                        String searchFlag = fieldArray[0];
                        String fieldValue1 = fieldArray[1].trim();
                        String fieldValue2 = "";
                        if (fieldArray.length > 2) {
                            fieldValue2 = fieldArray[2].trim();
                        }
                        if (searchFlag.equals("0")) {
                            continue;
                        } else if (fieldValue1.equals("")) {
                            continue;
                        }
                        if (searchFlag.equals("1")) {
                            searchCondition = " > '" + fieldValue1 + "'";
                        } else if (searchFlag.equals("2")) {
                            searchCondition = " < '" + fieldValue1 + "'";
                        } else if (searchFlag.equals("3")) {
                            searchCondition = " = '" + fieldValue1 + "'";
                        } else if (searchFlag.equals("4")) {
                            searchCondition = " <> '" + fieldValue1 + "'";
                        } else if (searchFlag.equals("5")) {
                            if (fieldValue2.equals("")) {
                                continue;
                            }
                            searchCondition = " between '" + fieldValue1
                                    + "' and '" + fieldValue2 + "'";
                        }
                    }
                    // A Hashtable keeps one entry per column, so a repeated field name keeps only
                    // its last condition.
                    searchFieldMap.put(fieldCol, searchCondition);
                }

            }


            if (request.getParameter("quickSearchText") != null && !quickSearchText.equals("")) {
                String escapedSearchText = quickSearchText.replace("'", "''");
                // The key opens a parenthesis that the condition text closes, so read together
                // they group the two like tests under one or.
                searchFieldMap.put("(projectname", " like '%" + escapedSearchText + "%' or wi.description like '%" + escapedSearchText + "%')");
            }
            inputContext.put("searchCondition", searchFieldMap);
            // 快速搜索标志
            if (searchFieldMap == null || searchFieldMap.size() == 0) {
                inputContext.put("isQuickSearch", false);
            } else {
                inputContext.put("isQuickSearch", true);
            }
            String reqSid = null;

            CommandResponse response1 = null;
            response1 = util.doProcess(inputContext, "exportProjectTree",
                    "projectTreeService", userInfo);

            // A null response, the fail flag and the exception flag are each turned into
            // exceptions, so they reach the generic catch with the service message.
            if (response1 == null)
                throw new Exception("没有完成调用");
            if (response1.getFailFlag())
                throw new Exception("调用错误信息!" + response1.getRetMsg());
            if (response1.getIsException())
                throw new Exception("调用错误信息!" + response1.getRetMsg());

            HashMap retContext = response1.getData();
            // A missing fileName entry throws a NullPointerException, which the generic catch
            // turns into a failure result.
            String fileName = response1.getData().get("fileName").toString();

            result = "{'success':true,'fileName':'" + fileName + "'}";


        } catch (CommandException e) {
            // Command errors are reported without a stack trace; other exceptions print one first.
            result = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";

        } catch (Exception e) {
            e.printStackTrace();
            result = "{'success':false,'errMessage':'错误信息:" + e.getMessage() + "'}";

        }

        try {
            // Line breaks are removed from the whole text, so a multi-line error message arrives
            // as one line, and the writer is closed afterwards.
            response.getWriter().write(
                    result.replaceAll("\n", "").replaceAll("\r", ""));
            response.getWriter().close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // forwardString is still empty here, so the body written above is the real reply.
        return mapping.findForward(forwardString);

    }
}

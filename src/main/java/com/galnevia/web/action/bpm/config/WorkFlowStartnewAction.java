/*
 * Answers lookup requests chosen by the "checks" parameter and returns plain text. "1" reports
 * whether a flowcode already exists in cfg_wf_info, and "3" lists users by id, with their
 * department, as an array of JavaScript object literals. One DBManager connection is opened per
 * request and closed in finally. The text built up in data is then printed, so an unknown "checks"
 * value, no match or a caught error gives an empty body.
 */
package com.galnevia.web.action.bpm.config;

import com.galnevia.business.utils.DBManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkFlowStartnewAction extends Action {

    public WorkFlowStartnewAction() {
    }

    public ActionForward execute(ActionMapping actionmapping,
                                 ActionForm actionform,
                                 HttpServletRequest httpservletrequest,
                                 HttpServletResponse res) {
        res.setContentType("text/html;charset=gbk");
        DBManager dbManager = new DBManager();
        String data = "";
        String ichecks = httpservletrequest.getParameter("checks");

        try {
            dbManager.newConnection();

            // The two checks are separate ifs; since "checks" equals at most one of "1" or "3",
            // only one block runs per request.
            if (ichecks != null && ichecks.equals("1")) {
                try {
                    String sql = "";
                    // a non-numeric entityid skips the check
                    int entityid = Integer.parseInt(httpservletrequest.
                                                    getParameter("entityid"));
                    String flowcode = "";
                    flowcode = httpservletrequest.getParameter("flowcode");
                    if (flowcode != null && (!flowcode.equals(""))) {
                        sql =
                                "select count(*) from cfg_wf_info where flowcode='" +
                                flowcode.replace("'", "''") + "'";
                        int recordcount = dbManager.executeQueryInt(sql);
                        if (recordcount != 0) {
                            data += "流程ID已经存在!";
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (ichecks != null && ichecks.equals("3")) {
                String userid="";
                try {
                    userid=httpservletrequest.getParameter("userid");
                    // only a comma-separated list of numeric ids goes into the query
                    if (userid != null && userid.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) {
                   String   sql="select a.userid,a.username,b.departmentname,a.attachdepartmentid,a.phonenumber,a.email,a.description from  org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and a.delflag=0 and a.userid in ("+ userid + ")";
                      Vector  vectorusername = dbManager.executeQueryVector3(sql);
                  // An empty result leaves data as "" rather than "[]", so callers must handle an
                  // empty body.
                  if (vectorusername.size()>0) {
                      data +="[";
                      for (int i=0;i<vectorusername.size();i++){
                          Hashtable  h = (Hashtable) vectorusername.get(i);
                          // userid goes out unquoted and every other field inside single quotes;
                          // jsString escapes each value so it cannot end its quoted string early.
                          data += "{userid:"+jsString(h.get("USERID"))+",username:'"+jsString(h.get("USERNAME"))+"',departmentid:'"+jsString(h.get("ATTACHDEPARTMENTID"))+"',departmentname:'"+jsString(h.get("DEPARTMENTNAME"))+"',phonenumber:'"+jsString(h.get("PHONENUMBER"))+"',email:'"+jsString(h.get("EMAIL"))+"',description:'"+jsString(h.get("DESCRIPTION"))+"'}";
                            // A comma goes after each entry except the last, which closes the
                            // bracket; two rows give "[{...},{...}]".
                            if (i!=vectorusername.size()-1){
                               data += ",";
                            }else{
                               data +="]";
                            }
                      }
                  }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

            }


        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closing in finally releases the connection even when a query throws.
            dbManager.closeConnection(dbManager.conn);
        }
        // The write comes after the database work is done, so the reply goes out even if the
        // connection failed.
        try {
            PrintWriter writer = res.getWriter();
            writer.print(data);
        }
        catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return actionmapping.findForward("");

    }

    private static String jsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                case '<': case '>': case '&': case '\u2028': case '\u2029':
                    sb.append(String.format("\\u%04x", (int) c));
                    break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Collects team characteristic values from request parameters named "charac_<type>_<id>" into
 * TeamCharacVO objects. Each object is stamped with the session user's ID as modifier. The list is
 * stored in the session under "characList_by_searchProject", and the action forwards to "success".
 * Any exception on the way forwards to "error" with errorMessage set, and the session list is then
 * left unchanged.
 */
package com.galnevia.web.action;

import com.galnevia.process.resource.vo.TeamCharacVO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RightAction extends Action
{

    public RightAction()
    {
    }


    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        // userInfo must be in the session with a numeric userID; otherwise the parse inside the
        // try fails and the request goes to "error".
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        try
        {
            Enumeration en = request.getParameterNames();
            List characList = new ArrayList();
            while (en.hasMoreElements())
            {
                String name = (String) en.nextElement();
                String[] nameArr = name.split("_");
                if (nameArr[0].equals("charac"))
                {
                    TeamCharacVO teamCharac = new TeamCharacVO();
                    teamCharac.setCharacID(Integer.parseInt(nameArr[2]));
                    teamCharac.setModifyPerson(Integer.parseInt(userInfo.
                            getUserID()));

                    teamCharac.setType(nameArr[1]);
                    if (nameArr[1].equals("S") || nameArr[1].equals("T"))
                    {
                        teamCharac.setStringValue(request.getParameter(name));
                    } else if (nameArr[1].equals("I"))
                    {
                        if (request.getParameter(name)!=null && !request.getParameter(name).equals(""))
                        {
                            teamCharac.setIntValue(Integer.parseInt(request.getParameter(name)));
                        } else
                        {
                            teamCharac.setIntValue(0);
                        }

                    } else if (nameArr[1].equals("D"))
                    {
                        teamCharac.setDateTimeValue(request.getParameter(name));
                    } else if (nameArr[1].equals("L"))
                    {
                        String characValueID = "";
                        // All values of a multi-valued parameter are joined with '_', e.g. 3, 5
                        // and 9 give "3_5_9"; C below builds its value the same way.
                        String[] paramValue = request.getParameterValues(name);
                        for (int i = 0; i < paramValue.length; i++)
                        {
                            if (characValueID.equals(""))
                            {
                                characValueID = paramValue[i];
                            } else
                            {
                                characValueID += ("_" + paramValue[i]);
                            }

                        }
                        teamCharac.setCharacValueID(characValueID);

                    } else if (nameArr[1].equals("C"))
                    {
                        String characValueID = "";
                        String[] paramValue = request.getParameterValues(name);
                        for (int i = 0; i < paramValue.length; i++)
                        {
                            if (characValueID.equals(""))
                            {
                                characValueID = paramValue[i];
                            } else
                            {
                                characValueID += ("_" + paramValue[i]);
                            }
                        }
                        teamCharac.setCharacValueID(characValueID);
                    }

                    characList.add(teamCharac);
                }

            }
            session.setAttribute("characList_by_searchProject", characList);

        }catch (Exception e)
        {
            request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }
}

/*
 * Saves the custom form values posted as c_def parameters as a single flowstep_custom row for a
 * flow and step, then forwards to "success" with the new c_id or to "error". It first copies the
 * request parameters and uploaded files into request attributes for the next view. It then opens
 * its own DBManager connection and makes sure a column c_defN exists for each value. The old row
 * for that flowid and stepid is deleted and a new one inserted, and the connection is closed in
 * finally.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.DBManager;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.form.UploadFileArrayForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 
 * 生成新版本PLM后，当用户点击保存按钮后的调用的Action类
 * 
 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,org.apache.struts.action.ActionForm,javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)
 */
public class CustomFormAction extends Action
{

	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// The mapping must bind an UploadFileArrayForm, or this cast throws before anything else
		// runs.
		FormFile[] fm = ((UploadFileArrayForm) form).getFileTemp();
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String flowid = request.getParameter("flowid");
		String objecttype = request.getParameter("objecttype");
		String objectID = request.getParameter("objectID");
		String fstepid = request.getParameter("fstepid");
		String stepid = request.getParameter("stepid");
		String dotype = request.getParameter("dotype");
		String fromType = request.getParameter("fromType");
		String remark = request.getParameter("remark");

		request.setAttribute("upload", fm);
		request.setAttribute("flowid", flowid);
		request.setAttribute("objecttype", objecttype);
		request.setAttribute("objectID", objectID);
		request.setAttribute("fstepid", fstepid);
		request.setAttribute("stepid", stepid);
		request.setAttribute("dotype", dotype);
		request.setAttribute("fromType", fromType);
		request.setAttribute("remark", remark);
		
		
		// Marks the request as coming from the custom form path for the page this action forwards
		// to.
		request.setAttribute("custom","1");
		request.setAttribute("c_def", request.getParameterValues("c_def"));
		int c_id=0;
		DBManager db = new DBManager();
		try
		{	
			db.newConnection();
			String[] c_def = request.getParameterValues("c_def");
			String str = "";
			// Takes the next id as the largest c_id plus one; with a current maximum of 41 the new
			// row gets 42.
			c_id = db.executeQueryInt("select max(c_id) from flowstep_custom") + 1;

			if (c_def != null)
			{
				String str1 = "";
				String str2 = "";
				for (int i = 0; i < c_def.length; i++)
				{
					try
					{
						// A probe query on column c_defN; any exception is taken to mean that the
						// column does not exist yet.
						db.executeQueryString("select c_def" + i + " from flowstep_custom");
					} catch (Exception e)
					{
						System.out.println("c_def" + i + " 字段不存在,创建该字段进行");
						try
						{
							// Adds the missing column as varchar2(512); if this fails, the insert
							// below will most likely fail on that column.
							db.update("alter table flowstep_custom add (c_def" + i + " varchar2(512))");
						} catch (Exception e1)
						{
							System.out.println("c_def" + i + " 字段创建失败");
							e1.printStackTrace();
						}
					}

					// 单引号转义后再放入SQL字符串常量
					if (str2.equals(""))
					{
						// Doubles single quotes so each value stays inside its SQL literal; the
						// value it's becomes 'it''s'.
						str2 = "'" + c_def[i].replace("'", "''") + "'";
					} else
					{
						str2 += ",'" + c_def[i].replace("'", "''") + "'";
					}

					if (str1.equals(""))
					{
						// Builds the column list to match the value list; three values give
						// c_def0,c_def1,c_def2 and 'a','b','c'.
						str1 = "c_def" + i;
					} else
					{
						str1 += ",c_def" + i;
					}

				}

				// Non-numeric ids throw NumberFormatException here, which leads to the "error"
				// forward before anything is deleted.
				long flowNo = Long.parseLong(flowid.trim());
				long stepNo = Long.parseLong(stepid.trim());

				// Deleting first keeps at most one row per flowid and stepid in this table.
				str = "delete from flowstep_custom where flowid=" + flowNo
						+ " and stepid=" + stepNo;
				db.delete(str);

				// colcount stores the number of values, which returnCustomFormNumber later reads
				// to know how many C_DEF columns to check.
				str = "insert into flowstep_custom (c_id,modifydate,modifyperson,colcount,flowid,stepid,"
						+ str1
						+ ") "
						+ "values ("
						+ c_id
						+ ",sysdate,"
						+ userInfo.getUserID()
						+ ","
						+ c_def.length
						+ ","
						+ flowNo
						+ "," + stepNo + "," + str2 + ")";
				db.insert(str);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		} finally
		{
			// Runs on both the success and the error return, so the connection opened above is
			// always released.
			db.closeConnection(db.conn);

		}
		
		request.setAttribute("c_id", String.valueOf(c_id));
		return mapping.findForward("success");
	}
}

/*
 * Turns the HTTP request parameters of five project workflow forms (proposal, audit, change,
 * management close and finance close) into their value objects. Each method reads its parameters
 * one by one, keeps a default when a parameter is absent or empty, and swaps quote and ampersand
 * characters in free-text fields for look-alike characters. It then stamps the modifier date and
 * person held in this object's fields, so the setters should be called before any validate method.
 * Any exception while reading is replaced by a plain Exception with a fixed message naming the
 * form.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.process.wbs.project.vo.AuditFormVO;
import com.galnevia.process.wbs.project.vo.ChangeFormVO;
import com.galnevia.process.wbs.project.vo.FinanceCloseFormVO;
import com.galnevia.process.wbs.project.vo.ManageCloseFormVO;
import com.galnevia.process.wbs.project.vo.ProposalFormVO;

import javax.servlet.http.HttpServletRequest;

public class ValidateProcessForm
{
	/**
	 * Copied into every value object built below, but only when non-null, so a null leaves the
	 * object's own default date in place.
	 */
	private String modifydate;
	/**
	 * Copied unconditionally into every value object, so 0 is written when the setter was never
	 * called.
	 */
	private int modifyperson;
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	public int getModifyperson() {
		return modifyperson;
	}
	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}
	/**
	 * @return com.galnevia.process.wbs.project.vo.ProposalFormVO
	 */
	public ProposalFormVO validateProposalForm(HttpServletRequest req) throws Exception
	{  
		ProposalFormVO vo = new ProposalFormVO();
		try
		{ 
		    int projectid = 0;
				// Defaults to -10 when the projecttype parameter is missing or empty, which keeps
				// "not given" apart from a real 0.
				int projecttype= -10;
			double planincome = 0.0;
			String plancorp = "";
			String remark = "";
			// Both the null and the empty-string checks are needed: Integer.parseInt("") would
			// throw, and the catch below would turn that into a failed form. A non-numeric value
			// such as "12a" still throws and ends the same way.
			if(req.getParameter("projectID")!= null && !req.getParameter("projectID").equals(""))
				projectid = Integer.parseInt(req.getParameter("projectID"));
			if(req.getParameter("projecttype")!= null && !req.getParameter("projecttype").equals(""))
				projecttype = Integer.parseInt(req.getParameter("projecttype"));
			if(req.getParameter("planincome")!= null && !req.getParameter("planincome").equals(""))
				planincome = Double.parseDouble(req.getParameter("planincome"));
			// Set only when present and non-empty, so an empty date leaves whatever default
			// ProposalFormVO has rather than storing "".
			if(req.getParameter("planstartdate")!= null && !req.getParameter("planstartdate").equals("")){
				vo.setPlanstartdate(req.getParameter("planstartdate"));
			}
			// Unlike the numeric fields, an empty string is kept as it is; only a missing
			// parameter falls back to "".
			if(req.getParameter("plancorp")!= null){
				 plancorp = req.getParameter("plancorp");
				 if(plancorp!=null)
					if (plancorp.indexOf("'")>=0 || plancorp.indexOf("&")>=0||plancorp.indexOf("\"")>=0)
					{
						plancorp=plancorp.replaceAll("'","’");
						plancorp=plancorp.replaceAll("&","＆");
						plancorp=plancorp.replaceAll("\"","“");
					}
			}
			if(req.getParameter("remark")!= null){
				remark = req.getParameter("remark");
				if(remark!=null)
					if (remark.indexOf("'")>=0 || remark.indexOf("&")>=0||remark.indexOf("\"")>=0)
					{
						remark=remark.replaceAll("'","’");
						remark=remark.replaceAll("&","＆");
						remark=remark.replaceAll("\"","“");
					}
			}
			vo.setProjectid(projectid);
			vo.setProjecttype(projecttype);
			vo.setPlanincome(planincome);
			vo.setPlancorp(plancorp);
			vo.setRemark(remark);
			// Overwrites only when the field is set; modifyperson on the next line is always
			// written.
			if(this.modifydate!=null)
				vo.setModifydate(modifydate);
			vo.setModifyperson(modifyperson);
			return vo;
		} 
		catch (Exception e) 
		{
			// Any failure inside the try, such as a NumberFormatException from the parsing above
			// or a null request, surfaces as this one message.
			throw new Exception("获取项目立项申请对象表单信息错误！");
		} 
	}

	/**
	 * @return com.galnevia.process.wbs.project.vo.AuditFormVO
	 */
	public AuditFormVO validateAuditForm(HttpServletRequest req) throws Exception
	{
		AuditFormVO vo = new AuditFormVO();
		try
		{
			int projectid = 0;
			String remark = "";
			if(req.getParameter("projectID")!= null && !req.getParameter("projectID").equals(""))
				projectid = Integer.parseInt(req.getParameter("projectID"));
			if(req.getParameter("remark")!= null){
				remark = req.getParameter("remark");
				if(remark!=null)
					if (remark.indexOf("'")>=0 || remark.indexOf("&")>=0||remark.indexOf("\"")>=0)
					{
						remark=remark.replaceAll("'","’");
						remark=remark.replaceAll("&","＆");
						remark=remark.replaceAll("\"","“");
					}
			}
			vo.setProjectid(projectid);
			vo.setRemark(remark);
			if(this.modifydate!=null)
				vo.setModifydate(modifydate);
			vo.setModifyperson(modifyperson);
			return vo;			
		} 
		catch (Exception e) 
		{
			// Parsing projectID is the only step here that can fail on bad input.
			throw new Exception("获取计划审核对象表单信息错误！");
		} 
	}

	/**
	 * @return com.galnevia.process.wbs.project.vo.ChangeFormVO
	 */
	public ChangeFormVO validateChangeForm(HttpServletRequest req) throws Exception
	{
		ChangeFormVO vo = new ChangeFormVO();
		try
		{
			int projectid = 0;
			String changetype = "";
			String remark = "";
			double oldcontractincome = 0.0;
			double oldcostprice = 0.0;
			double oldprofit = 0.0;
			double newcontractincome = 0.0;
			double newcostprice = 0.0;
			double newprofit = 0.0;
			if(req.getParameter("projectID")!= null && !req.getParameter("projectID").equals(""))
				projectid = Integer.parseInt(req.getParameter("projectID"));
			// Stored verbatim, without the character replacement applied to remark, so quotes and
			// ampersands pass through.
			if(req.getParameter("changetype")!= null){
				changetype = req.getParameter("changetype");
			}
			// The old and new figures are each parsed on their own, and none is derived from
			// another. A missing newprofit stays 0.0 even if income and cost are given.
			if(req.getParameter("oldcontractincome")!= null && !req.getParameter("oldcontractincome").equals(""))
				oldcontractincome = Double.parseDouble(req.getParameter("oldcontractincome"));
			if(req.getParameter("oldcostprice")!= null && !req.getParameter("oldcostprice").equals(""))
				oldcostprice = Double.parseDouble(req.getParameter("oldcostprice"));
			if(req.getParameter("oldprofit")!= null && !req.getParameter("oldprofit").equals(""))
				oldprofit = Double.parseDouble(req.getParameter("oldprofit"));
			if(req.getParameter("newcontractincome")!= null && !req.getParameter("newcontractincome").equals(""))
				newcontractincome = Double.parseDouble(req.getParameter("newcontractincome"));
			if(req.getParameter("newcostprice")!= null && !req.getParameter("newcostprice").equals(""))
				newcostprice = Double.parseDouble(req.getParameter("newcostprice"));
			if(req.getParameter("newprofit")!= null && !req.getParameter("newprofit").equals(""))
				newprofit = Double.parseDouble(req.getParameter("newprofit"));
			if(req.getParameter("remark")!= null){
				remark = req.getParameter("remark");
				if(remark!=null)
					if (remark.indexOf("'")>=0 || remark.indexOf("&")>=0||remark.indexOf("\"")>=0)
					{
						remark=remark.replaceAll("'","’");
						remark=remark.replaceAll("&","＆");
						remark=remark.replaceAll("\"","“");
					}
			}
			vo.setProjectid(projectid);
			vo.setChangetype(changetype);
			vo.setOldcontractincome(oldcontractincome);
			vo.setOldcostprice(oldcostprice);
			vo.setOldprofit(oldprofit);
			vo.setNewcontractincome(newcontractincome);
			vo.setNewcostprice(newcostprice);
			vo.setNewprofit(newprofit);
			vo.setRemark(remark);
			if(this.modifydate!=null)
				vo.setModifydate(modifydate);
			vo.setModifyperson(modifyperson);
			return vo;
		} 
		catch (Exception e) 
		{
			throw new Exception("获取变更申请对象表单信息错误！");
		}
	}

	/**
	 * @return com.galnevia.process.wbs.project.vo.ManageCloseFormVO
	 */
	public ManageCloseFormVO validateManageCloseForm(HttpServletRequest req) throws Exception
	{
		ManageCloseFormVO vo = new ManageCloseFormVO();
		try
		{
			int projectid = 0;
			String plancorp = "";
			String summary = "";
			String materialdetail = "";
			String changetype = "";
			// These locals, like plancorp and changetype above, are never read from the request or
			// copied to the value object.
			String oldcontractincome = "";
			String oldcostprice = "";
			String oldprofit = "";
			String remark = "";
			String modifydate = "";
			int modifyperson = 0;
			String closetype = "";
			if(req.getParameter("projectID")!= null && !req.getParameter("projectID").equals(""))
				projectid = Integer.parseInt(req.getParameter("projectID"));
			if(req.getParameter("modifyperson")!=null && !req.getParameter("modifyperson").equals(""))
				modifyperson = Integer.parseInt(req.getParameter("modifyperson")) ;
			// An empty modifydate parameter is kept as "", unlike the numeric fields.
			if(req.getParameter("modifydate")!=null)
				modifydate = req.getParameter("modifydate");
			
			// The close type is read from the projecttype parameter and kept as a string, with no
			// numeric parsing.
			if(req.getParameter("projecttype")!= null && !req.getParameter("projecttype").equals(""))
				closetype = req.getParameter("projecttype");
			// summary and materialdetail are copied without the quote replacement applied to
			// remark.
			if(req.getParameter("summary")!= null){
				summary = req.getParameter("summary");
			}
			if(req.getParameter("materialdetail")!= null){
				materialdetail = req.getParameter("materialdetail");
			}

			if(req.getParameter("remark")!= null){
				remark = req.getParameter("remark");
				if(remark!=null)
					if (remark.indexOf("'")>=0 || remark.indexOf("&")>=0||remark.indexOf("\"")>=0)
					{
						remark=remark.replaceAll("'","’");
						remark=remark.replaceAll("&","＆");
						remark=remark.replaceAll("\"","“");
					}
			}
			vo.setProjectid(projectid);
			vo.setSummary(summary);
			vo.setMaterialdetail(materialdetail);
			vo.setRemark(remark);
			vo.setClosetype(closetype);
			vo.setModifyperson(modifyperson);
			vo.setModifydate(modifydate);
			// The request's modifydate, set just above, is replaced by the field whenever the
			// field is non-null. For example, a field of 2020-01-01 and a parameter of 2019-05-05
			// stores the field's value.
			if(this.modifydate!=null)
				vo.setModifydate(this.modifydate);
			// Always replaces the modifyperson taken from the request, so the parameter read
			// earlier only matters if parsing it throws.
			vo.setModifyperson(this.modifyperson);
			return vo;
		}catch (Exception e) 
		{
			throw new Exception("获取管理结项申请对象表单信息错误！");
		} 
	}

	/**
	 * @return com.galnevia.process.wbs.project.vo.FinanceCloseFormVO
	 */
	public FinanceCloseFormVO validateFinanceCloseForm(HttpServletRequest req) throws Exception
	{
		FinanceCloseFormVO vo = new FinanceCloseFormVO();
		try
		{
			int projectid = 0;
			String remark = "";
			// The three sums are taken as sent and not checked against each other or recomputed.
			double sumplanincome = 0;
			double sumactualincome = 0;
			double sumsalecost = 0;
			if(req.getParameter("projectID")!= null && !req.getParameter("projectID").equals(""))
				projectid = Integer.parseInt(req.getParameter("projectID"));
			if(req.getParameter("sumplanincome")!= null && !req.getParameter("sumplanincome").equals(""))
				sumplanincome = Double.parseDouble(req.getParameter("sumplanincome"));
			if(req.getParameter("sumactualincome")!= null && !req.getParameter("sumactualincome").equals(""))
				sumactualincome = Double.parseDouble(req.getParameter("sumactualincome"));
			if(req.getParameter("sumsalecost")!= null && !req.getParameter("sumsalecost").equals(""))
				sumsalecost = Double.parseDouble(req.getParameter("sumsalecost"));
			if(req.getParameter("remark")!= null){
				remark = req.getParameter("remark");
				if(remark!=null)
					if (remark.indexOf("'")>=0 || remark.indexOf("&")>=0||remark.indexOf("\"")>=0)
					{
						remark=remark.replaceAll("'","’");
						remark=remark.replaceAll("&","＆");
						remark=remark.replaceAll("\"","“");
					}
			}
			vo.setProjectid(projectid);
			vo.setSumactualincome(sumactualincome);
			vo.setSumplanincome(sumplanincome);
			vo.setSumsalecost(sumsalecost);
			vo.setRemark(remark);
			if(this.modifydate!=null)
				vo.setModifydate(modifydate);
			vo.setModifyperson(modifyperson);
			return vo;
		}
		catch (Exception e) 
		{
			// As in the other methods, only this message reaches the caller, whatever the
			// underlying error was.
			throw new Exception("获取财务结项申请对象表单信息错误！");
		} 
	}
}

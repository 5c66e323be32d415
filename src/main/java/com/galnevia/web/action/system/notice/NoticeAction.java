/*
 * Handles notice requests in a Struts DispatchAction, where the request's dispatch parameter picks
 * which public method runs. Each handler packs its inputs into a HashMap. It hands that map to
 * processService with a method name, the bean id "noticeService" and the session's "userInfo".
 * processService turns a null, failed or exception-flagged CommandResponse into a
 * CommandException. toListToobar and toAddNew put results into request attributes and forward to a
 * view; the other four write a single-quoted object literal straight to the response and return
 * null, and getNoticeList builds each list row with convert2Json.
 */
package com.galnevia.web.action.system.notice;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.notice.vo.NoticeVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.springframework.web.bind.RequestUtils;

public class NoticeAction extends DispatchAction
{
	/***************************************************************************
	 * 经理门户工具栏显示
	 **************************************************************************/
	public ActionForward toListToobar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		try
		{
			// The toolbar call needs no inputs, so an empty map is sent; only the response's
			// display flag is used afterwards.
			HashMap initValues = new HashMap();
			CommandResponse retData = processService(initValues,
					"toListToobar", "noticeService", (UserInfo) request
							.getSession().getAttribute("userInfo"));
			// Wrapped in an Integer because request attributes hold objects; the view reads it as
			// displayFlag.
			request.setAttribute("displayFlag", new Integer(
					retData.getDisplayFlag()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, including a CommandException from processService, sends its message to
			// the "error" view instead of the toolbar.
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}

		return mapping.findForward("toListToobar");
	}

	/***************************************************************************
	 * 添加一条信息
	 **************************************************************************/
	public ActionForward toAddNew(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		// A missing or non-numeric id falls back to 0 rather than throwing, so the service is then
		// asked for id 0.
		int id = RequestUtils.getIntParameter(request, "id", 0);

		try
		{
			HashMap  initValues = new HashMap();
			initValues.put("id",new Integer(id));
			CommandResponse retData=processService(initValues,"getById","noticeService",(UserInfo)request.getSession().getAttribute("userInfo"));
			
			// The service returns the notice under the key "NoticeVO"; it may be null, and a null
			// is still stored on the request below.
			NoticeVO noticeVO=(NoticeVO)retData.getData().get("NoticeVO");
			if(noticeVO!=null)
			{
				// The form shows the date as yyyy-MM-dd text, and a notice with no date gets an
				// empty string in place of null.
				if(noticeVO.getPubDate()!=null)
				{
					SimpleDateFormat  df = new SimpleDateFormat("yyyy-MM-dd");
					noticeVO.setPubDateStr(df.format(noticeVO.getPubDate()));
				}
				else
				{
					noticeVO.setPubDateStr("");
				}
			}
			request.setAttribute("NoticeVO",noticeVO);

			request
					.setAttribute("displayFlag", new Integer(retData
							.getDisplayFlag()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}
		return mapping.findForward("toAddNew");
	}
	
	public ActionForward doAddOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		// Declared outside the try so the catch can write the failure reply and the finally can
		// close the writer.
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
	
			UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
			
			// An absent or non-numeric id becomes 0, and that value goes into the VO for the
			// "save" call unchanged.
			int    id= RequestUtils.getIntParameter(request, "id", 0);
			//主题
			String topic= RequestUtils.getStringParameter(request, "topic", "");
			String content= RequestUtils.getStringParameter(request, "content", "");
			// When the client sends no pubUserName, the logged-in user's name is used.
			String pubUserName= RequestUtils.getStringParameter(request, "pubUserName", userInfo.getUserName());
			String pubDateStr= RequestUtils.getStringParameter(request, "pubDateStr", "");
			
			
			//对中文字符进行解码
			
			topic=java.net.URLDecoder.decode(topic,"UTF-8");
			content=java.net.URLDecoder.decode(content,"UTF-8");
			pubUserName=java.net.URLDecoder.decode(pubUserName,"UTF-8");
			pubDateStr=java.net.URLDecoder.decode(pubDateStr,"UTF-8");
			
			// Checked after decoding, so a topic that decodes to empty is rejected; the
			// exception's message reaches the client through the catch block.
			if("".equals(topic))
			{
				throw new RuntimeException("必须输入一个主题！");
			}
			
			Date pubDate=null;
			SimpleDateFormat   df = new SimpleDateFormat("yyyy-MM-dd");
			// An empty date leaves pubDate null; text that the yyyy-MM-dd pattern cannot parse
			// makes parse throw ParseException, reported as a failure.
			if(!"".equals(pubDateStr))
			{
				pubDate= df.parse(pubDateStr);
			}
			
			HashMap  initValues = new HashMap();
			NoticeVO noticeVO=new NoticeVO();
			noticeVO.setId(id);
			noticeVO.setTopic(topic);
			noticeVO.setContent(content);
			noticeVO.setPubUserName(pubUserName);
			noticeVO.setPubDate(pubDate);
			// The session user id is a string; Integer.valueOf throws NumberFormatException if it
			// is not numeric.
			noticeVO.setModifyUserId(Integer.valueOf(userInfo.getUserID()));
			initValues.put("NoticeVO",noticeVO);
			processService(initValues,"save","noticeService",userInfo);
	
			// The reply is a JavaScript object literal with single quotes, not strict JSON, so the
			// client must read it that way.
			out.write("{'success':true,'msg':'保存成功！'}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// String.valueOf turns a null message into "null", and each apostrophe becomes ’ so it
			// cannot close the quoted msg early.
			out.write("{'success':false,'msg':'错误！"+String.valueOf(e.getMessage()).replaceAll("'", "’")+"'}");
		}
		finally
		{
			out.close();//ajax 我们结束必须关闭page体
		}
	
			// Returning null tells Struts the response is already written, so no forward takes
			// place.
			return null;
		}
			
	/**
	 * 分页查询通知列表，以Json格式输出
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getNoticeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		PrintWriter out = null;
	
		try
		{
			out = response.getWriter();
			UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");
			String sort = RequestUtils.getStringParameter(request, "sort", "");	   //得到排序字段名字
	        String dir= RequestUtils.getStringParameter(request, "dir", "");      //得到排序方式
	        int start = RequestUtils.getIntParameter(request, "start", 0);	  	  //起始记录,从0开始
	        int limit = RequestUtils.getIntParameter(request, "limit", 30);      //每页尺寸
	        // Converts the 0-based record offset to a 1-based page number: start 60 with limit 30
	        // gives 60/30+1 = 3, and start 45 rounds down to page 2. A limit of 0 throws
	        // ArithmeticException and yields the failure reply.
	        int pageNo = start / limit+1;
	        
	        String filterCondition = RequestUtils.getStringParameter(request, "filterCondition", "");
	        
	            HashMap  initValues = new HashMap();
				initValues.put("sortName",sort); 		
				initValues.put("sortDir",dir); 		
				initValues.put("pageNo",new Integer(pageNo)); 		
				initValues.put("pageSize",new Integer(limit)); 		
				initValues.put("whereSubSql",filterCondition); 		
				
				// The service's data map is expected to hold "NoticeList" and "recordCount"; a
				// missing count prints as null in totalProperty.
				CommandResponse retData=processService(initValues,"getNoticeList","noticeService",userInfo);
	        	
	    	    HashMap retMap = retData.getData();
	    	    
	    	    List NoticeList =(List)retMap.get("NoticeList");
	    	    Integer recordCount =(Integer)retMap.get("recordCount");
	    	    
	    	    StringBuffer   retStrBuffer=new StringBuffer();
	    	    // root holds one object per notice, between the brackets opened here and closed
	    	    // after the loop.
	    	    retStrBuffer.append("{totalProperty:"+recordCount+", successProperty:true").append(" ,root:[");
	    	    
	    	    if(NoticeList!=null&&NoticeList.size()>0)
	    	    {
	    	    	for(int i=0;i<NoticeList.size();i++)
	    	    	{
	    	    		NoticeVO  noticeVO=(NoticeVO)NoticeList.get(i);
	    	    		retStrBuffer.append(convert2Json(noticeVO,"yyyy-MM-dd")+",");
	    	    	}
	    	    	
	    	    	// Removes the comma after the last row; done only when at least one row was
	    	    	// added, so the opening bracket is never removed.
	    	    	retStrBuffer.deleteCharAt(retStrBuffer.length()-1);
	    	    }
	    	    
	    	    retStrBuffer.append("]}");
	    	    
	    	    out.write(retStrBuffer.toString());
	    	}
	    	catch(Exception   e)
	    	{
	    		e.printStackTrace();
	    		// On any failure the client gets an empty list with a total of 0 and
	    		// successProperty false.
	    		out.write("{totalProperty:0,successProperty:false, root:[]}");
	    	}
	    	finally
	    	{	
	    		out.close();
	    	}

			return null;
		}

/**
 * 删除选中信息
 * @param mapping
 * @param form
 * @param request
 * @param response
 * @return
 * @throws Exception
 */
	public ActionForward doDeleteNotices(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response)
			throws Exception
		{
			PrintWriter out = null;
	
			try
			{
				out = response.getWriter();
			
				UserInfo userInfo = ((UserInfo) request.getSession().getAttribute("userInfo"));
				// idsLen only guards against an empty request; the ids themselves come from the
				// repeated ids[] parameter, and their count is not compared with idsLen.
				int idsLen=RequestUtils.getIntParameter(request, "idsLen", 0);
				if(idsLen==0)
				{
					throw new RuntimeException("没有要删除的数据");
				}
				
				List  idList=new ArrayList();
				// Each ids[] value is boxed into an Integer for the service's "idList".
				int[]  ids=RequestUtils.getIntParameters(request, "ids[]");
                for(int i=0;i<ids.length;i++)
                {
                    idList.add(new Integer(ids[i]));
                }
	            
			    HashMap  initValues = new HashMap();
			    initValues.put("idList",idList);
			    
			    processService(initValues,"deleteByIds","noticeService",userInfo);
	            out.write("{success:true,msg:'删除成功'}");//events of success
				
			}
			catch (Exception e)
			{
				// The failure reply carries the exception's message with apostrophes replaced by
				// ’.
				e.printStackTrace();
				// 处理额外异常
				out.write("{success:false,msg:'"+e.getMessage().replaceAll("'", "’")+"'}");
			}
			finally
			{
				out.close();
			}
			return null;
		}
		
	/**
	 * 发布通知信
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doUpdatePublishState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		PrintWriter out = null;

		try
		{
			out = response.getWriter();
		
			UserInfo userInfo=(UserInfo)request.getSession().getAttribute("userInfo");

			int idsLen=RequestUtils.getIntParameter(request, "idsLen", 0);
			if(idsLen==0)
			{
				throw new RuntimeException("没有要修改的数据！");
			}
			// Unlike the other parameters, state has no default, so a missing or non-numeric value
			// throws and is reported through the catch block.
			int state=RequestUtils.getIntParameter(request, "state");
			
			List  idList=new ArrayList();
			int[]  ids=RequestUtils.getIntParameters(request, "ids[]");
            for(int i=0;i<ids.length;i++)
            {
                idList.add(new Integer(ids[i]));
            }
		 
		    HashMap  initValues = new HashMap();
		    initValues.put("idList",idList);
		    // state is autoboxed to an Integer when put into the map.
		    initValues.put("state",state);
		    
		    processService(initValues,"updatePublishState","noticeService",userInfo);
            out.write("{success:true,msg:'修改成功'}");//events of success
		}
		catch (Exception e)
		{		
			e.printStackTrace();
			// 处理额外异常
			out.write("{success:false,msg:'修改发布状态时出现错误！错误信息："+String.valueOf(e.getMessage()).replaceAll("'", "’")+"'}");
		}
		finally
		{
			out.close();
		}
		return null;

	}

	/**
	 * Runs one service method through TranUtil and returns the response only when it succeeded.
	 * The null check comes first so getFailFlag is never called on null; a failed or
	 * exception-flagged response becomes a CommandException carrying its retMsg, and a null
	 * response becomes one with an empty message.
	 */
	private CommandResponse processService(HashMap initValues,
			String methodName, String beanId, UserInfo userInfo)
			throws CommandException
	{
		TranUtil tran = new TranUtil();
		HashMap retData = null;
		CommandResponse retResponse = tran.doProcess(initValues, methodName,
				beanId, userInfo);

		if (retResponse == null)
		{
			throw new CommandException("");
		}
		else if (retResponse.getFailFlag())
		{
			throw new CommandException(retResponse.getRetMsg());
		}
		else if (retResponse.getIsException())
		{
			throw new CommandException(retResponse.getRetMsg());
		}

		return retResponse;
	}
	
	//返回Json格式字符串
		private String  convert2Json(NoticeVO  vo,String  format)
		{
			// Builds one list row as an object literal. Text fields are escaped in a fixed order:
			// backslashes are first swapped for the character ﹨ so the backslashes added next are
			// left alone. Then line breaks become \n and \r and apostrophes become \', so It's
			// becomes 'It\'s'. Numeric fields go out unquoted, and a null text field throws, which
			// getNoticeList turns into its failure reply.
			SimpleDateFormat  df = new SimpleDateFormat(format);
			StringBuffer   retValue=new StringBuffer();
			retValue.append("{");
			retValue.append("id:"+vo.getId());
			retValue.append(",topic:'"+vo.getTopic().replaceAll("\\\\", "﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
			retValue.append(",content:'"+vo.getContent().replaceAll("\\\\", "﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
			retValue.append(",pubUserName:'"+vo.getPubUserName().replaceAll("\\\\", "﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
			// A notice with no date gets an empty pubDateOfOrder rather than a missing key.
			if(vo.getPubDate()!=null)
			{
				String  pubDateStr=df.format(vo.getPubDate());
				retValue.append(",pubDateOfOrder:'"+pubDateStr.replaceAll("\n", "\\n").replace("\r", "\\r").replaceAll("\\\\", "﹨")+"'");
			}
			else
			{
				retValue.append(",pubDateOfOrder:''");
			}
			retValue.append(",state:"+vo.getState());
			retValue.append(",stateName:'"+vo.getStateName().replaceAll("\\\\", "﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
			retValue.append(",modifyUserId:"+vo.getModifyUserId());
			retValue.append(",modifyUserName:'"+vo.getModifyUserName().replaceAll("\\\\", "﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
			retValue.append(",modifyDateStr:'"+vo.getModifyDateStr().replaceAll("\\\\", "﹨").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'")+"'");
		    retValue.append("}");
		    return retValue.toString();
		}
}

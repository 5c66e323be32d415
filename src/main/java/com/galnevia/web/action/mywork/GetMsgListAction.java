/*
 * Returns one page of message-board entries as a JavaScript object literal written straight to the
 * response instead of a rendered view. The paging offset start and the page size limit become a
 * 1-based page number, which is sent with scope, trigger type and sort options as "getMsgList" to
 * "mainPageService". Each MsgBoardVO becomes an object whose values pass through escapeJs, with a
 * link url only for entries whose msgfrom is 0. The array is wrapped with totalProperty from
 * "rowTotal" and successProperty true. Error paths forward to "error" without writing a body.
 */
package com.galnevia.web.action.mywork;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.mutualMessage.vo.MsgBoardVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMsgListAction extends Action 
{		
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) 
	{		
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");		
		
	    TranUtil lTU = new TranUtil();			   

	    String scope =request.getParameter("scope");	
	    String trigerType =request.getParameter("trigerType");	
	    // sort and dir default to empty strings when absent, while scope and trigerType are passed
	    // on as given, possibly null.
	    String sort = request.getParameter("sort")==null?"":request.getParameter("sort");
		String dir = request.getParameter("dir")==null?"":request.getParameter("dir");
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");		
		// Integer division gives pageNo = start/limit + 1; for example start=40 and limit=20 give
		// 3, and start=45 also gives 3. start and limit must be present and numeric, and limit
		// must be non-zero, because this runs before the try.
		String pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit) + 1);
		
	    HashMap params = new HashMap();
	    params.put("scope",scope);
	    params.put("trigerType",trigerType);
	    params.put("pageNo",pageNo);
	    params.put("pageSize",limit);
	    params.put("sortName",sort);
	    params.put("sortDir",dir);
		String serviceID = "getMsgList";
        try	
		{
			CommandResponse lResponse = lTU.doProcess(params,serviceID,"mainPageService",userInfo);	        
			
			if(lResponse == null) 
			{
	        	    request.setAttribute("errorMessage",	"没有完成调用");
	        	    return mapping.findForward("error");
			}	        	    
	        else if(lResponse.getFailFlag() == true) 
			{
	        	    request.setAttribute("errorMessage",	"调用错误信息!"+lResponse.getRetMsg());
	        	    return mapping.findForward("error");
			}
			else if(lResponse.getIsException() == true) 
			{
				request.setAttribute("errorMessage",	"调用异常信息!"+lResponse.getRetMsg());
				return mapping.findForward("error");									 
			}
			List msgList = (List)lResponse.getData().get("msgList");	
			String itemString = "";
			for (int i=0;i<msgList.size();i++)
			{
				MsgBoardVO msgBoardVO = (MsgBoardVO)msgList.get(i);
				// The first object has no leading comma, so the joined text is a valid array body;
				// an empty list leaves root as [].
				if (i==0)
				{
					itemString+="{";
				}
				else
				{
					itemString+=",{";
				}
				itemString+="title:'"+escapeJs(msgBoardVO.getTitle())+"'";
				itemString +=",msgfrom:'"+escapeJs(msgBoardVO.getMsgfrom())+"'";
				itemString+=",publishDate:'"+escapeJs(msgBoardVO.getPublishDate())+"'";
				itemString+=",projectName:'"+escapeJs(msgBoardVO.getProjectName())+"'";
				itemString+=",publishPersonName:'"+escapeJs(msgBoardVO.getPublishPersonName())+"'";
				itemString+=",readFlag:'"+escapeJs(msgBoardVO.getReadFlag())+"'";
				String tmpPublicContent = msgBoardVO.getPublicContent().replaceAll(System.getProperty("line.separator"),"<br>");
				tmpPublicContent = tmpPublicContent.replaceAll("% ","％");
				// The key is spelled phublicContent, and the client must read it under that name.
				itemString+=",phublicContent:'"+escapeJs(tmpPublicContent)+"'";
				itemString+=",msgID:'"+escapeJs(msgBoardVO.getMsgID())+"'";
				itemString+=",relateType:'"+escapeJs(msgBoardVO.getRelateType())+"'";
				itemString+=",trigerType:'"+escapeJs(msgBoardVO.getTrigerType())+"'";
				itemString+=",type:'"+escapeJs(msgBoardVO.getType())+"'";
				itemString+=",relateID:'"+escapeJs(msgBoardVO.getRelateID())+"'";
				itemString+=",phaseOrStep:'"+escapeJs(msgBoardVO.getPhaseOrStep())+"'";
				itemString+=",fix:'"+escapeJs(msgBoardVO.getFix())+"'";
				itemString+=",readFlag:'"+escapeJs(msgBoardVO.getReadFlag())+"'";		
				
				// The link points at the related message when relateMsgID is non-zero. For
				// example, msgID 7 with relateMsgID 3 gives msgID=3&readMsgID=7.
				int ID2 = msgBoardVO.getMsgID();
				if ( msgBoardVO.getRelateMsgID()!=0 )
				{ 
					ID2 = msgBoardVO.getRelateMsgID();
				}
				String urlstr = "";
				// Entries whose msgfrom is not 0 get an empty url string.
				if (msgBoardVO.getMsgfrom()==0)
				{
					urlstr = "/project/wbs/mutualMessage/readMsgInfoAction.do?mywork=&msgID="+ID2+"&projectID="+msgBoardVO.getProjectID()+"&readMsgID="+msgBoardVO.getMsgID()+"&readFlag="+msgBoardVO.getReadFlag();
				}
				itemString+=",url:'"+urlstr+"'";		
								
				itemString+="}";		
			}
			// rowTotal must be present in the data. The result looks like
			// {totalProperty:12,successProperty:true,root:[{...},{...}]}.
			itemString = "{totalProperty:"+lResponse.getData().get("rowTotal").toString()+",successProperty:true,root:["+itemString+"]}";
			try
			{
				// The body is written and the writer closed here, so it is fully sent before the
				// method returns.
				response.getWriter().write(itemString);
				response.getWriter().close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			return mapping.findForward("");
		}
		catch(CommandException ce)
		{
			// Unlike the failed-response branches above, these catches set no errorMessage.
			return mapping.findForward("error");
		}	
		catch(Exception ce)
		{
			return mapping.findForward("error");
		}		
	}	

	private static String escapeJs(Object value)
	{
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
					{
						String hex = Integer.toHexString(c);
						sb.append("\\u").append("0000".substring(hex.length())).append(hex);
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}

/*
 * Builds viewer URLs for a flow instance window, with objName as the window title and a fixed top
 * title, icon and wfInsInfo left frame. The three-argument form puts objectId in flowInsId, sets
 * the other ids to 0 and adds a right frame. The five-argument form carries all ids itself and has
 * no right frame.
 */
package com.galnevia.report.selfreport.graph;

public class FlowURL implements IURL {
	  
	/**
	 * projectId is ignored, so the result equals the three-argument form.
	 */
	public String loadURL(int objectType, int objectId, String objName, int projectId){
		return loadURL(objectType, objectId, objName);
	}
  
		public String loadURL(int objectType, int objectId, String objName) {
			String winTitle = objName;
			String objTitle = "流程实例";
			String objIcon = "wf_flow_l.gif";
			String leftframe = "wfInsInfo";
	
			StringBuffer rightUrl = new StringBuffer();
			// The right frame reuses the fee-manager toolbar URL, with objectType as objectID and
			// projectID fixed at 0.
			rightUrl.append("/project/finance/feeManager/feeManagerInfoToolbarAction.do?objectID=").append(objectType);
			rightUrl.append(";workItemID=").append(objectId);
			rightUrl.append(";projectID=").append(0);
	
			StringBuffer sb = new StringBuffer();
			sb.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
			sb.append("&topFrame=objTitle=").append(objTitle);
			sb.append(";objName=").append(objName);
			sb.append(";objType=信息").append(";objIcon=").append(objIcon);
			sb.append("&leftFrame=fileName=").append(leftframe);
			sb.append(";objectid=").append(0);
			sb.append(";objecttype=").append(0);
			sb.append(";flowInsId=").append(objectId);
			sb.append(";flowid=").append(0);
			sb.append("&rightFrame=").append(rightUrl.toString().replaceAll("&", ";"));
			return sb.toString();
		}
			
		  /**
		   * Unlike the other forms, objectid, objecttype and flowid are passed through rather than
		   * set to 0, and no rightFrame parameter follows.
		   */
		  public String loadURL(int objecttype,int objectid,String objName,int flowid,int flowInsId){
			String winTitle=objName;
			String objTitle="流程实例";
			String objIcon="wf_flow_l.gif";
			String leftframe="wfInsInfo";
	
			StringBuffer returnURL = new StringBuffer();
			returnURL.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
			returnURL.append("&topFrame=objTitle=").append(objTitle);
			returnURL.append(";objName=").append(objName);
			returnURL.append(";objType=信息").append(";objIcon=").append(objIcon);
			returnURL.append("&leftFrame=fileName=").append(leftframe);
			returnURL.append(";objectid=").append(objectid);
			returnURL.append(";objecttype=").append(objecttype);
			returnURL.append(";flowInsId=").append(flowInsId);
			returnURL.append(";flowid=").append(flowid);
			return returnURL.toString();
		}
}

/*
 * Builds the relative URL that opens a work item's window in the framed viewer. The URL has a top
 * frame with title, name and icon, a left frame naming a menu file plus ids, and a right frame
 * holding a nested toolbar URL. The window title is the work item's display name, looked up by
 * objectType.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.process.workitem.config.WorkitemConfiguration;

public class FeeURL implements IURL {
    
    public FeeURL() {}
        
    /**
     * projectId is dropped, so both overloads return the same URL, and projectID is always written
     * as 0.
     */
    public String loadURL(int objectType, int objectId, String objName, int projectId){
        return loadURL(objectType, objectId, objName);
    }
    
    public String loadURL(int objectType, int objectId, String objName){
        WorkitemConfiguration wc=new WorkitemConfiguration();
        String winTitle = wc.getWorkitem(objectType).getDisplayname();
        String objTitle = winTitle;
        String objIcon = "open_feeManager.gif";
        String leftframe = "feeManager";
        
        StringBuffer rightUrl = new StringBuffer();
        rightUrl.append("/project/finance/feeManager/feeManagerInfoToolbarAction.do?objectID=").append(objectType);
        rightUrl.append(";workItemID=").append(objectId);
    	rightUrl.append(";projectID=").append(0);
        
        
        StringBuffer sb = new StringBuffer();
        sb.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
        sb.append("&topFrame=objTitle=").append(objTitle);
        sb.append(";objName=").append(objName);
        sb.append(";objType=信息").append(";objIcon=").append(objIcon);
        sb.append("&leftFrame=fileName=").append(leftframe);
        sb.append(";objectID=").append(objectType);
        sb.append(";projectID=").append(0);
        sb.append(";workItemID=").append(objectId);
        sb.append(";disable=false");
        sb.append(";loadextramenu=1");
        sb.append(";display=1");
        sb.append(";start=1");
        sb.append(";limit=50");
        sb.append(";rtype=1");
        sb.append(";iid=").append(objectId);
        sb.append(";eid=").append(objectType);
        // The nested URL travels as one rightFrame value, so any & in it becomes ; and cannot
        // start a new outer parameter; the nested URL built here already uses only ;.
        sb.append("&rightFrame=").append(rightUrl.toString().replaceAll("&", ";"));
        return sb.toString();
    }
    
}

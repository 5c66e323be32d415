/*
 * Builds the viewer URL for a phase or one of its step kinds, with a right frame pointing at the
 * phase info toolbar. The object type picks the labels, icon, left frame and phaseOrStep value.
 * The name is screened by NameValider first.
 */
package com.galnevia.report.selfreport.graph;

public class PhaseURL implements IURL {
    
    public PhaseURL() {}
        
    /**
     * Delegates with projectId 0.
     */
    public String loadURL(int objectType, int objectId, String objName){
        return loadURL(objectType, objectId, objName, 0);
    }
    
    public String loadURL(int objectType, int objectId, String objName, int projectId){
        String winTitle = "阶段";
        String objTitle = "阶段名称";
        String objIcon = "open_phase.gif";
        String leftframe = "phasebar";
        int phaseStep = 0;
        
        // Types 24, 22 and 23 set phaseOrStep to 1, 2 and 3, each with its own labels, icon and
        // left frame; any other type keeps the phase defaults and 0.
        switch(objectType) {
            case 24: {
                winTitle = "活动";
                objTitle = "活动名称";
                objIcon = "open_gcjh.gif";
                leftframe = "taskbar";
                phaseStep = 1;
                break;
            }
            case 22: {
                winTitle = "交付物";
                objTitle = "交付物名称";
                objIcon = "open_object.gif";
                leftframe = "deliverablesbar";
                phaseStep = 2;
                break;
            }
            case 23: {
                winTitle = "里程碑";
                objTitle = "里程碑名称";
                objIcon = "open_milestone.gif";
                leftframe = "milestonebar";
                phaseStep = 3;
                break;
            }
        }
        
        StringBuffer rightUrl = new StringBuffer();
        // methodtemplateID is fixed at 0 and parentPhaseID at -1, and objectId serves as both
        // phaseID and objectID.
        rightUrl.append("/project/wbs/phase/phaseInfoToolbarAction.do?methodtemplateID=").append(0);
        rightUrl.append(";phaseOrStep=").append(phaseStep);
        rightUrl.append(";parentPhaseID=").append("-1");
        rightUrl.append(";phaseID=").append(objectId);
        rightUrl.append(";projectID=").append(projectId);
        rightUrl.append(";objectID=").append(objectId);
        rightUrl.append(";objecttype=").append(objectType);

        StringBuffer sb = new StringBuffer();
        sb.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
        sb.append("&topFrame=objTitle=").append(objTitle);
        // A name containing # % & + or ; is replaced by an empty string, since those characters
        // would break the ; and & separated parameters.
        sb.append(";objName=").append(NameValider.validName(objName));
        sb.append(";objType=基本信息").append(";objIcon=").append(objIcon);
        sb.append("&leftFrame=fileName=").append(leftframe);
        sb.append(";projectID=").append(projectId);
        sb.append(";objectid=").append(objectId);
        sb.append(";objecttype=").append(objectType);
        sb.append(";flag=phaseinfo");
        sb.append(";workItemID=").append(objectId);
        sb.append(";loadextramenu=1");
    	sb.append(";display=1");
        sb.append(";start=1");
        sb.append(";limit=50");
        sb.append(";rtype=1");
        sb.append(";iid=").append(objectId);
        sb.append(";eid=").append(objectType);
        // Any & in the nested URL becomes ;, so it stays a single rightFrame value.
        sb.append("&rightFrame=").append(rightUrl.toString().replaceAll("&", ";"));
        return sb.toString();
    }
}

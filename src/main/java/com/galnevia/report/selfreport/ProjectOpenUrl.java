/*
 * Holds a URL template for opening a project window. Its frame parameters embed {objectId} and
 * {entityName} placeholders, which must be replaced before the URL is used.
 */
package com.galnevia.report.selfreport;

public class ProjectOpenUrl {
    /**
     * Settings within each frame parameter are separated by semicolons rather than ampersands.
     */
    String url2="/project/vframe/openWindowAction.do?"+
            "winTitle=项目"+
    "&topFrame="+
    "objTitle=项目名称;"+
    "objName={entityName};"+
    "objType=基本信息;"+
    "objIcon=open_manager.gif"+
    "&leftFrame="+
    "fileName=pjinfos;"+
    "projectID={objectId};"+
    "selectItemID=20;"+
    "objectID=1;"+
    "workItemID={objectId};"+
    "loadextramenu=1;"+
    "display=1;"+
    "start=1;"+
    "limit=50;"+
    "rtype=1;"+
    "iid={objectId};"+
    "eid=1"+

    "&rightFrame="+
    "/project/wbs/projectManageMenuAction.do?"+
    "projectID={objectId};"+
    "projectName={entityName};"+
    "typeID=1;"+
    "parentID=0";

}

/*
 * Builds the relative link that opens a project or a project-group window from a report, with
 * separate top, left and right frame parameters for openWindowAction.do.
 */
package com.galnevia.report.selfreport.graph;

/**
 *<p>Name: ProjectURL</p> 
 *<p>Description:项目/项目群链接</p> 
 */
public class ProjectURL implements IURL
{

	public String loadURL(int objtype,int objectID,String name)
	{
		String winTitle = "项目" ;
		String objTitle = "项目名称" ;
		String objIcon = "open_manager.gif";
		String leftFile = "pjinfos" ;
		// Type 0 selects the project-group variant, with its own left file, titles and icon. Any
		// other type opens a project.
		if(objtype ==0 )
		{
			leftFile = "pfinfos";
			winTitle = "项目群" ;
			objTitle = "项目群名称" ;
			objIcon = "position_managerG.gif";
		}
		
		StringBuffer rightFrameParams = new StringBuffer();
		rightFrameParams.append("/project/wbs/projectManageMenuAction.do?projectID=").append(objectID);
		rightFrameParams.append(";projectName=").append(name);
		rightFrameParams.append(";typeID=").append(objtype);
		rightFrameParams.append(";parentID=0");
		
		StringBuffer url = new StringBuffer();
		url.append("/project/vframe/openWindowAction.do?winTitle=").append(winTitle);
		url.append("&topFrame=objTitle=").append(objTitle);
		url.append(";objName=").append(name);
		url.append(";objType=基本信息;objIcon=").append(objIcon);
		url.append("&leftFrame=fileName=").append(leftFile);
		url.append(";projectID=").append(objectID);
		url.append(";selectItemID=20");
		// Any '&' in the nested right-frame path, including one in the name, becomes ';' so that
		// it cannot split the outer '&'-separated query.
		url.append("&rightFrame=").append(rightFrameParams.toString().replaceAll("&", ";"));
		
		return url.toString();
	}

	
	/**
	 * entityID is ignored, so the link depends only on type, ID and name.
	 */
	public String loadURL(int objtype,int objectID,String name,int entityID) {
		return loadURL(objtype,objectID,name);
	}
}

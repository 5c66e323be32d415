/*
 * Decides which resource-management buttons are enabled for a given mode and builds the XML menu
 * definition for that mode. The constructor first sets the flags from the mode, then runs
 * InitMenus, which reads those flags to decide which context-menu entries to emit.
 * getProjectResBtnStat derives per-row flags from a status code and two booleans, returned on a
 * new instance of the same mode. getMenustr exposes the built XML.
 */
package com.galnevia.process.resource.vo;

public class ProjectResBtnStatVO {
	/**
	 * All flags start enabled. Each mode only turns some of them off.
	 */
	private boolean newnamedres = true;
	private boolean newvirtualres = true;
	private boolean delres = true;
	private boolean uptres = true;
	private boolean verify = true;
	private boolean refuse = true;
	private boolean resinfo = true;
	private boolean submit = true;
	private int mode;
	private StringBuffer menustr = new StringBuffer();
    /**
     * CM0 matches the DefaultCM id written at the end of InitMenus.
     */
    private String mymenu = "CM0";
	
	/**
	 * This constructor leaves every flag true, mode at 0 and the menu buffer empty, because
	 * InitMenus is not called.
	 */
	public ProjectResBtnStatVO(){}
	
	public ProjectResBtnStatVO(int mode){
        // Mode 0 disables new virtual resources, verify, refuse and submit. Mode 1 disables the
        // same except submit. Mode 2 disables only new named resources. Mode 3 and any other value
        // leave every flag enabled.
        switch(mode){
		  case 0:  //项目经理立项
			     newvirtualres = false;
			     verify = false;
			     refuse = false;
			     submit = false;
			     break; 
		  case 1: //项目经理
			     newvirtualres = false;
			     verify = false;
			     refuse = false;				     
			     break;
		  case 2: //经理或分配者
			     newnamedres = false;
			     break;
			     
		  case 3: //分配人员或资源
			     
			     break;
		}	
		this.mode = mode;
		// Must run after the switch, because addItem and addComm read the flags it sets.
		this.InitMenus();
	}
	
	public ProjectResBtnStatVO getProjectResBtnStat(int status,boolean isResource,boolean wreshow){
		// The new instance's menu XML is built inside its constructor from the mode flags alone,
		// before the row-specific flags below are assigned.
		ProjectResBtnStatVO d = new ProjectResBtnStatVO(this.mode);
		d.newnamedres = newnamedres;
		d.newvirtualres = newvirtualres;
		
		// Delete is disabled only for a resource with wreshow set and a status other than 1; in
		// every other case it stays enabled.
		if(isResource && wreshow && (wreshow && status != 1))
			  d.delres = false;
		else
			  d.delres = true;
			  
		if(isResource && wreshow)
		      d.uptres = true;
		else
		      d.uptres = true;	
		      
		// For example, with isResource and wreshow both true and status 2, verify is true (status
		// is not 1) and refuse is true (2 is among 2, 5 and 7).
		if(isResource && wreshow){
			  if(status != 1)
				 d.verify = true;
			  else
				 d.verify = false;  
			  if(status !=2 
			 			   && status !=5
						   && status !=7)
				  d.refuse = false;
			  else
				  d.refuse = true;    
		}else{
			  // Without both isResource and wreshow, verify and refuse are always off.
			  d.verify = false;  
			  d.refuse = false;		
		}
		
		// Resource info is hidden only for a resource row when wreshow is false.
		if(isResource && !wreshow)
			  d.resinfo = false;
		else
			  d.resinfo = true;
			  
		d.submit = submit;			    
		
		return d;
	}
	
	private String newItem(String item){
		// Menu entries refer to items by the prefix MenuItem plus a code, matching the MenuItem
		// ids declared in InitMenus.
		return "<Menu item=\"MenuItem"+item+"\"/>";
	}
	
	/**
	 * Returns an empty string when the matching flag is off or the code is unknown, so disabled
	 * actions simply do not appear in a context menu.
	 */
	private String addItem(String item){
		String tmp = "";
		if(item.equals("C") && verify) tmp = newItem(item);
		if(item.equals("R") && refuse) tmp = newItem(item);
		if(item.equals("D") && delres) tmp = newItem(item);
		if(item.equals("V") && uptres) tmp = newItem(item);
		if(item.equals("RI") && resinfo) tmp = newItem(item);
		return tmp;
	}
	
	/**
	 * Every context menu ends with this shared block: a view menu with two sub-items, a separator,
	 * and a New menu. The New menu lists only the resource kinds that the newnamedres and
	 * newvirtualres flags allow.
	 */
	private String addComm(){
		StringBuffer tmp = new StringBuffer();
		tmp.append("<Menu item=\"MenuItem11\">");
        tmp.append("<SubMenu item=\"MenuItem12\"/>");
        tmp.append("<SubMenu item=\"MenuItem13\"/>");
        tmp.append("</Menu>");
        tmp.append("<Menu item=\"MenuItem10\"/>");
        tmp.append("<Menu item=\"MenuItemNR\">");
        if(newnamedres)
           tmp.append("<SubMenu item=\"MenuItemNRN\"/>");
        if(newvirtualres)
           tmp.append("<SubMenu item=\"MenuItemNRV\"/>");
        tmp.append("</Menu>");
        return tmp.toString();
	}
	
    private void InitMenus(){
        // The Menus section declares each item's id and label once; the ContextMenu entries below
        // refer to them by id.
        menustr.append("<Menus>");
        menustr.append("<MenuItem id=\"MenuItemC\">确认</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemR\">拒绝</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemD\">删除</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemV\">查看/修改</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemRI\">资源信息</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItem10\">-</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItem11\">视图</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItem12\">列表</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItem13\">甘特图</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemNR\">新增</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemNRN\">指定资源</MenuItem>");
        menustr.append("<MenuItem id=\"MenuItemNRV\">虚拟资源</MenuItem>");
        menustr.append("</Menus>");
        menustr.append("<ContextMenus>");

        //命名资源
        menustr.append("<ContextMenu id=\"CM0\">");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");      
        menustr.append("<ContextMenu id=\"CM2_V\">"); //就绪
        menustr.append(this.addItem("C"));   
        menustr.append(this.addItem("R"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM2_N\">"); //就绪
        menustr.append(this.addItem("D"));   
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM3_V\">"); //确认
        menustr.append(this.addItem("C"));   
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM3_N\">"); //确认
        menustr.append(this.addItem("D"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        //虚拟
        menustr.append("<ContextMenu id=\"CM1_V\">");  //未完成
        menustr.append(this.addItem("D"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM1_N\">");  //未完成
        menustr.append(this.addItem("D"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM5_V\">");  //软件不可用
        menustr.append(this.addItem("C"));
        menustr.append(this.addItem("R"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM6_V\">");  //硬件不可用
        menustr.append(this.addItem("C"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM7_V\">");  //资源不够问题
        menustr.append(this.addItem("C"));
        menustr.append(this.addItem("R"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<ContextMenu id=\"CM8_V\">");  //其他问题
        menustr.append(this.addItem("C"));
        menustr.append(this.addItem("RI"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        // The only context menu built without the resource info item.
        menustr.append("<ContextMenu id=\"CMV\">");
        menustr.append(this.addItem("D"));
        menustr.append(this.addItem("V"));
        menustr.append("<Menu item=\"MenuItem10\"/>");
        menustr.append(this.addComm());
        menustr.append("</ContextMenu>");

        menustr.append("<DefaultCM>CM0</DefaultCM>");
        menustr.append("</ContextMenus>");
    }

	/**
	 * @return Returns the delres.
	 */
	public boolean isDelres() {
		return delres;
	}



	/**
	 * @return Returns the newnamedres.
	 */
	public boolean isNewnamedres() {
		return newnamedres;
	}



	/**
	 * @return Returns the newvirtualres.
	 */
	public boolean isNewvirtualres() {
		return newvirtualres;
	}



	/**
	 * @return Returns the refuse.
	 */
	public boolean isRefuse() {
		return refuse;
	}



	/**
	 * @return Returns the resinfo.
	 */
	public boolean isResinfo() {
		return resinfo;
	}



	/**
	 * @return Returns the submit.
	 */
	public boolean isSubmit() {
		return submit;
	}



	/**
	 * @return Returns the uptres.
	 */
	public boolean isUptres() {
		return uptres;
	}



	/**
	 * @return Returns the verify.
	 */
	public boolean isVerify() {
		return verify;
	}


	/**
	 * @return Returns the menustr.
	 */
	public StringBuffer getMenustr() {
		// Returns the internal buffer itself, so anything appended by a caller changes this
		// object's menu.
		return menustr;
	}
}

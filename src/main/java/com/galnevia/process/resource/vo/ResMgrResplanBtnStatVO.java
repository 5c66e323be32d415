/*
 * Holds which resource-plan actions are enabled for one user role and turns those flags into an
 * XML menu description. The int constructor sets the action flags for a mode and then renders
 * menustr at once, so that XML reflects the flags as they stood at construction.
 * getResMgrResplanBtnStat builds a fresh instance of the same mode and then narrows its flags by
 * selection size, resource status and the two permission arguments. The Menus section of the XML
 * declares each labelled item id once, and each ContextMenu then references those ids, including
 * an action item only when its flag allows it.
 */
package com.galnevia.process.resource.vo;

public class ResMgrResplanBtnStatVO {
	/**
	 * Defaults: search and uptres start enabled for every mode; the other action flags start
	 * disabled and are turned on only by the mode switch.
	 */
	private boolean search = true;
	private boolean delres = false;
	private boolean uptres = true;
	private boolean verify = false;
	private boolean refuse = false;
	private boolean canceldel = false;
	private boolean cancelupt = false;
	private boolean submit = false;
	/**
	 * Kept so getResMgrResplanBtnStat can build a copy with the same mode defaults; it stays 0
	 * when the no-argument constructor is used.
	 */
	private int mode;

	/**
	 * Filled only by InitMenus, so it stays empty for objects made with the no-argument
	 * constructor.
	 */
	private StringBuffer menustr = new StringBuffer();
	private String mymenu = "CM0";

	/**
	 * Leaves mode at 0 and every flag at its field default, and builds no menustr.
	 */
	public ResMgrResplanBtnStatVO() {
	}

	/**
	 * @param mode : 1,资源经理模式
	           2,项目经理模式；
	           3,局部资源经理模式
	 */
	public ResMgrResplanBtnStatVO(int mode) {
		// Modes 1 to 3 enable different action sets: resource manager mode gets verify and refuse,
		// project manager mode gets delete, both cancels and submit, and local resource manager
		// mode gets all six. Any other value keeps the field defaults.
		switch (mode) {
		case 1: //  1,资源经理模式
			verify = true;
			refuse = true;
			break;
		case 2: //  2,项目经理模式；
			delres = true;
			canceldel = true;
			cancelupt = true;
			submit = true;
			break;
		case 3: //  3,局部资源经理模式
			delres = true;
			verify = true;
			refuse = true;
			canceldel = true;
			cancelupt = true;
			submit = true;
			break;
		}
		this.mode = mode;

		// Must run after the switch, because addItem reads the flags the switch has just set.
		InitMenus();
	}

	/**
	 * @param flag : false 多个
	                 true  单个
	 * @param status : 资源状态
	 * @param isauthority: 权限 (该项目经理项目的授权人)
	 * @param ishandler: 权限 (当前用户是项目经理)
	 */
	public ResMgrResplanBtnStatVO getResMgrResplanBtnStat(boolean flag,int status,
			boolean isauthority,boolean ishandler) {
		// The copy builds its menustr from the mode defaults inside its constructor; the
		// assignments below change only the flags the getters report, not that XML.
		ResMgrResplanBtnStatVO btnstat = new ResMgrResplanBtnStatVO(mode);

		// Search is hidden only when the user is both the authorised person and the handler; every
		// other combination shows it.
		if(isauthority && ishandler)
			btnstat.search = false;
		else
			btnstat.search = true;

		btnstat.uptres = uptres;

		// When several rows are selected (flag false), every status-dependent action is disabled
		// and the method returns early, leaving only search and uptres as set above.
		if(!flag){
			btnstat.delres = false;
			btnstat.verify = false;
			btnstat.refuse = false;
			btnstat.canceldel = false;
			btnstat.cancelupt = false;
			btnstat.submit = false;
			return btnstat;
		}



		// Each remaining action needs both the mode allowing it and the status and permission rule
		// below; the mode value is copied rather than set to true, so a mode lacking an action
		// never gains it. For example, mode 2, status 4, both permissions true: submit and delres
		// become true, while verify and refuse are false because isauthority is true.
		if(isauthority && ishandler)
			btnstat.delres = delres;
		else
			btnstat.delres = false;

		// Verify and refuse follow the opposite rule: they apply only at status 2 when the user is
		// not the authorised person. For example, mode 1, status 2, isauthority false gives both
		// true while delres stays false.
		if(!isauthority && (status==2))
		{
			btnstat.verify = verify;
			btnstat.refuse = refuse;
		}
		else
		{
			btnstat.verify = false;
			btnstat.refuse = false;
		}

		if(isauthority && ishandler && ((status==7) || (status==8)))
			btnstat.canceldel = canceldel;
		else
			btnstat.canceldel = false;

		if(isauthority && ishandler && ((status==5) || (status==6)))
			btnstat.cancelupt = cancelupt;
		else
			btnstat.cancelupt = false;

		if(isauthority && ishandler && (status==4))
			btnstat.submit = submit;
		else
			btnstat.submit = false;

		return btnstat;
	}

	/**
	 * Produces a reference to an item id declared in the Menus section, so the suffix passed must
	 * match a declared id.
	 */
	private String newItem(String itemName) {
		return "<Menu item=\"MenuItem" + itemName + "\"/>";
	}

	/**
	 * Maps a code to its flag and returns the menu reference only if that flag is true; an unknown
	 * code or a disabled flag yields an empty string, so appending the result adds nothing. The
	 * codes are distinct, so at most one branch matches; a null code throws NullPointerException
	 * at equals.
	 */
	private String addItem(String menuName) {
		String menuitem = "";

		if (menuName.equals("S") && submit == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("C") && verify == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("R") && refuse == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("D") && delres == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("CD") && canceldel == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("V") && uptres == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("CU") && cancelupt == true) {
			menuitem = newItem(menuName);
		}

		if (menuName.equals("SR") && search == true) {
			menuitem = newItem(menuName);
		}
		if (menuName.equals("SRA") && search == true) {
			menuitem = newItem(menuName);
		}
		if (menuName.equals("SRF") && search == true) {
			menuitem = newItem(menuName);
		}
		if (menuName.equals("SRS") && search == true) {
			menuitem = newItem(menuName);
		}
		if (menuName.equals("SRN") && search == true) {
			menuitem = newItem(menuName);
		}

		return menuitem;
	}

	/**
	 * Common tail of every context menu: view/modify, the item labelled "-", and a View submenu
	 * offering list and Gantt chart.
	 */
	private String addComm() {
		StringBuffer buf = new StringBuffer();

		buf.append("<Menu item=\"MenuItemV\"/>");

		buf.append("<Menu item=\"MenuItem10\"/>");

		buf.append("<Menu item=\"MenuItem11\">");
		buf.append("<SubMenu item=\"MenuItem12\"/>");
		buf.append("<SubMenu item=\"MenuItem13\"/>");
		buf.append("</Menu>");

		return buf.toString();
	}

	/**
	 * Find-resource menu offering only the specified-member search.
	 */
	private String addCommS1() {
		StringBuffer buf = new StringBuffer();

		buf.append("<Menu item=\"MenuItemSR\">");
		buf.append("<SubMenu item=\"MenuItemSRN\"/>");
		buf.append("</Menu>");

		return buf.toString();
	}

	/**
	 * Find-resource menu offering the all-member, idle-member and skill-matched-member searches;
	 * CMV is its only user.
	 */
	private String addCommS2() {
		StringBuffer buf = new StringBuffer();

		buf.append("<Menu item=\"MenuItemSR\">");
		buf.append("<SubMenu item=\"MenuItemSRA\"/>");
		buf.append("<SubMenu item=\"MenuItemSRF\"/>");
		buf.append("<SubMenu item=\"MenuItemSRS\"/>");
		buf.append("</Menu>");

		return buf.toString();
	}

	/**
	 * Appends to menustr without clearing it, so it must run only once per object; the int
	 * constructor is its only caller.
	 */
	private void InitMenus() {
		this.menustr.append("<Menus>");
		this.menustr.append("<MenuItem id=\"MenuItemC\">确认</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemR\">拒绝</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemS\">发布</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemD\">删除</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemCD\">取消删除</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemV\">查看/修改</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemCU\">取消修改</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItem10\">-</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItem11\">视图</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItem12\">列表</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItem13\">甘特图</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemSR\">查找资源</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemSRA\">所有成员</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemSRF\">空闲成员</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemSRS\">技能匹配成员</MenuItem>");
		this.menustr.append("<MenuItem id=\"MenuItemSRN\">指定成员</MenuItem>");
		this.menustr.append("</Menus>");

		this.menustr.append("<ContextMenus>");

		// CM0 carries just the common items and is named as the default context menu at the end.
		this.menustr.append("<ContextMenu id=\"CM0\">");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		// Context menu ids carry the status numbers that getResMgrResplanBtnStat tests: 4 for
		// submit, 5 and 6 for cancel-modify, 7 and 8 for cancel-delete. In mode 1 both addItem
		// calls here return empty strings, so CM4_V shows only search and the common items.
		this.menustr.append("<ContextMenu id=\"CM4_V\">");
		this.menustr.append(addItem("S"));
		this.menustr.append(addItem("D"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");

		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM2_V\">");
		this.menustr.append(addItem("D"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");

		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		// CM2_N holds confirm and refuse; in mode 2 both flags are false, so only search and the
		// common items remain.
		this.menustr.append("<ContextMenu id=\"CM2_N\">");
		this.menustr.append(addItem("C"));
		this.menustr.append(addItem("R"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");

		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM3_V\">");
		this.menustr.append(addItem("D"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		// Unlike CM2_N, this menu offers confirm without refuse.
		this.menustr.append("<ContextMenu id=\"CM3_N\">");
		this.menustr.append(addItem("C"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM1_V\">");
		this.menustr.append(addItem("D"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM1_N\">");
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM5_V\">");
		this.menustr.append(addItem("CU"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM6_V\">");
		this.menustr.append(addItem("CU"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM7_V\">");
		this.menustr.append(addItem("CD"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<ContextMenu id=\"CM8_V\">");
		this.menustr.append(addItem("CD"));
		this.menustr.append(addCommS1());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		// CMV is the only menu using the broader search submenu.
		this.menustr.append("<ContextMenu id=\"CMV\">");
		this.menustr.append(addCommS2());
		this.menustr.append("<Menu item=\"MenuItem10\"/>");
		this.menustr.append(addComm());
		this.menustr.append("</ContextMenu>");

		this.menustr.append("<DefaultCM>CM0</DefaultCM>");
		this.menustr.append("</ContextMenus>");
	}

	/**
	 * @return Returns the canceldel.
	 */
	public boolean isCanceldel() {
		return canceldel;
	}

	/**
	 * @return Returns the cancelupt.
	 */
	public boolean isCancelupt() {
		return cancelupt;
	}

	/**
	 * @return Returns the delres.
	 */
	public boolean isDelres() {
		return delres;
	}

	/**
	 * @return Returns the refuse.
	 */
	public boolean isRefuse() {
		return refuse;
	}

	/**
	 * @return Returns the search Contex Menu View
	 */
	public boolean isSearch() {
		return search;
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
		// Returns the field itself, so appending to the result changes this object's menu.
		return menustr;
	}
}

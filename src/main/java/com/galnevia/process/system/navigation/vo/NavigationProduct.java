/*
 * Holds one navigation item's settings and keeps a nested icon and link in step with it. The icon
 * and link exist from construction, so the pass-through accessors can use them at once. Icon and
 * link ids are mirrored both ways: setting the id updates the nested object, and replacing the
 * nested object refreshes the stored id. Accessors such as the link name, url, objid and class
 * name read and write the current link rather than fields of this class.
 */
package com.galnevia.process.system.navigation.vo;

public class NavigationProduct {
	
	private int id;
	private String sequencekey;
	private String name;
	private int businesstype;
	private int expand;
	private int hidden;
	private int linkId;
	private int parentId;
	private int iconId;
	/**
	 * Created eagerly so setIconId and the icon pass-through accessors work on a new instance
	 * without a prior setIcon.
	 */
	private NavigationIcon icon = new NavigationIcon();
	private int rightIconId ;
	private int canMoved;
	private int canDelete;
	private int canMoveOff;
	private int dynWorkItem;
	private int dynSimpleEnity;
	/**
	 * Created eagerly for the same reason as the icon; the link pass-through accessors use it
	 * without a null check.
	 */
	private NavigationLink link = new NavigationLink();
	
	private int sysIdRef;//关联系统定义ID
	
	private int objid;
	private String className;
	private int restrictArea;
	private int delflag;
	
	public int getSysIdRef() {
		return sysIdRef;
	}
	public void setSysIdRef(int sysIdRef) {
		this.sysIdRef = sysIdRef;
	}
	
	/**
	 * This is the item's own deletion flag; the link's flag is separate and is reached through
	 * getLinkDelflag.
	 */
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getBusinesstype() {
		return businesstype;
	}
	public void setBusinesstype(int businesstype) {
		this.businesstype = businesstype;
	}
	
	public int getExpand() {
		return expand;
	}
	public void setExpand(int expand) {
		this.expand = expand;
	}
	
	public int getHidden() {
		return hidden;
	}
	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
	
	public int getLinkId() {
		return linkId;
	}
	/**
	 * Keeps the link's id equal to linkId; for example setLinkId(12) leaves both getLinkId and
	 * getLink().getId() at 12.
	 */
	public void setLinkId(int linkId) {
		this.linkId = linkId;
		if(link != null){
			this.link.setId(linkId);
		}
	}
	
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getIconId() {
		return iconId;
	}
	/**
	 * Writes the id through to the current icon, so the icon must be non-null; a later setIcon
	 * overwrites iconId with the new icon's id.
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
		this.icon.setId(iconId);
	}
	
	/**
	 * Takes its id from the supplied icon, so setIconId(5) followed by setIcon with an icon whose
	 * id is 9 leaves getIconId at 9; the icon must be non-null.
	 */
	public void setIcon(NavigationIcon icon) {
		this.icon = icon;
		this.iconId = this.icon.getId();
	}
	public NavigationIcon getIcon() {
		return icon;
	}
	
	public void setIconIsSelfdefining(int isSelfdefining) {
		this.icon.setIsSelfdefining(isSelfdefining);
	}
	public int getIconIsSelfdefining() {
		return this.icon.getIsSelfdefining();
	}
	
	public void setIconUrl(String url) {
		this.icon.setUrl(url);
	}
	public String getIconUrl() {
		return this.icon.getUrl();
	}
	
	
	public int getRightIconId() {
		return rightIconId;
	}
	public void setRightIconId(int rightIconId) {
		this.rightIconId = rightIconId;
	}
	
	public int getCanMoved() {
		return canMoved;
	}
	public void setCanMoved(int canMoved) {
		this.canMoved = canMoved;
	}
	
	public int getCanDelete() {
		return canDelete;
	}
	public void setCanDelete(int canDelete) {
		this.canDelete = canDelete;
	}
	
	public int getCanMoveOff() {
		return canMoveOff;
	}
	public void setCanMoveOff(int canMoveOff) {
		this.canMoveOff = canMoveOff;
	}
	
	public int getDynWorkItem() {
		return dynWorkItem;
	}
	public void setDynWorkItem(int dynWorkItem) {
		this.dynWorkItem = dynWorkItem;
	}
	
	public int getDynSimpleEnity() {
		return dynSimpleEnity;
	}
	public void setDynSimpleEnity(int dynSimpleEnity) {
		this.dynSimpleEnity = dynSimpleEnity;
	}
	
	public NavigationLink getLink() {
		return link;
	}
	/**
	 * The link must be non-null because its id is read at once; values set earlier through the
	 * link pass-through setters stay on the old link object.
	 */
	public void setLink(NavigationLink link) {
		this.link = link;
		this.linkId = this.link.getId();
	}
	
	public void setLinkName(String name){
		this.link.setName(name);
	}
	public String getLinkName(){
		return this.link.getName();
	}
	
	public void setLinkUrl(String url){
		this.link.setUrl(url);
	}
	public String getLinkUrl(){
		return this.link.getUrl();
	}
	
	public void setCpID(String cpId){
		this.link.setCpID(cpId);
	}
	public String getCpID(){
		return this.link.getCpID();
	}
	
	public void setLinkRightIconId(int rightIconId){
		this.link.setRightIconId(rightIconId);
	}
	public int getLinkRightIconId(){
		return this.link.getRightIconId();
	}
	
	/**
	 * Stored on the current link, so the value no longer shows here once setLink swaps in another
	 * link.
	 */
	public void setObjid(int objid){
		this.link.setObjid(objid);
	}
	public int getObjid(){
		return this.link.getObjid();
	}
	
	public void setClassName(String className){
		this.link.setClassName(className);
	}
	public String getClassName(){
		return this.link.getClassName();
	}
	
	public void setRestrictArea(int restrictArea){
		this.link.setRestrictArea(restrictArea);
	}
	public int getRestrictArea(){
		return this.link.getRestrictArea();
	}
	
	public void setLinkDelflag(int delflag){
		this.link.setDelflag(delflag);
	}
	public int getLinkDelflag(){
		return this.link.getDelflag();
	}
}

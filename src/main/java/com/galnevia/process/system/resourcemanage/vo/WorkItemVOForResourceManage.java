/*
 * A flat view of a work item. Numeric codes for type, object type, state and owner are each paired
 * with a separately stored display name. It also holds three string fields named with a leading
 * underscore, _id, _parent and _is_leaf, which are kept apart from the int id.
 */
package com.galnevia.process.system.resourcemanage.vo;

public class WorkItemVOForResourceManage {

	/**
	 * assignto has no name field beside it, unlike owner.
	 */
	private int assignto = 0;
	private String code = "";
	private String description = "";
	private int entityid = 0;
	/**
	 * The int id and the String _id are separate fields; neither is set from the other.
	 */
	private int id = 0;
	private String name = "";
	/**
	 * Each code and its name field are set independently and are not looked up here, so they can
	 * disagree.
	 */
	private int objectstat = 0;
	private String objectstatname = "";
	private int objecttype = 0;
	private String objecttypename = "";
	private int owner = 0;
	private String ownername = "";
	private int type = 0;
	private String typename = "";
	/**
	 * The accessors keep the underscore, as in get_id and set_id, so code that maps by property
	 * name must use these exact names.
	 */
	private String _id = "";
	/**
	 * _is_leaf is a String rather than a boolean, so its values are whatever text the caller
	 * stores; it starts empty.
	 */
	private String _is_leaf = "";
	private String _parent = "";

	public int getAssignto() {
		return assignto;
	}
	public void setAssignto(int assignto) {
		this.assignto = assignto;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getEntityid() {
		return entityid;
	}
	public void setEntityid(int entityid) {
		this.entityid = entityid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getObjectstat() {
		return objectstat;
	}
	public void setObjectstat(int objectstat) {
		this.objectstat = objectstat;
	}
	public String getObjectstatname() {
		return objectstatname;
	}
	public void setObjectstatname(String objectstatname) {
		this.objectstatname = objectstatname;
	}
	public int getObjecttype() {
		return objecttype;
	}
	public void setObjecttype(int objecttype) {
		this.objecttype = objecttype;
	}
	public String getObjecttypename() {
		return objecttypename;
	}
	public void setObjecttypename(String objecttypename) {
		this.objecttypename = objecttypename;
	}
	public int getOwner() {
		return owner;
	}
	public void setOwner(int owner) {
		this.owner = owner;
	}
	public String getOwnername() {
		return ownername;
	}
	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get_is_leaf() {
		return _is_leaf;
	}
	public void set_is_leaf(String _is_leaf) {
		this._is_leaf = _is_leaf;
	}
	public String get_parent() {
		return _parent;
	}
	public void set_parent(String _parent) {
		this._parent = _parent;
	}
}

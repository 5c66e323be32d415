/*
 * Holds one permission level per document operation and merges such sets: combine raises levels to
 * the larger of two sets, cut lowers them to the smaller, and deny caps them at 1 (delete at 0)
 * wherever another set grants anything. Levels follow the setter comments' convention of 0 none, 1
 * allowed and 2 allowed and grantable, and all start at 0. Create is changed only through its
 * setter; none of the merge methods touch it.
 */
package com.galnevia.process.document.auth;

public class DocAccess implements Cloneable {
    private int create = 0;
    private int delete = 0;
    
    private int baseinfo = 0;
    private int userdefine = 0;
    private int version   = 0;
    private int download   = 0;
    
    private int chgstat = 0;
    private int relation = 0;
    private int flow       = 0;
    
    private int roleaccess = 0;
    private int oprrec     = 0;
    
    /**
     * 设置是否有新建权限(0无、1有、2有且可授权)
     * @param create
     */
    public void setCreate(int create) {
        this.create = create;
    }
    public int getCreate() {
        return create;
    }
    
    /**
     * 设置是否有删除权限(0无、1有、2有且可授权)
     * @param delete
     */
    public void setDelete(int delete, boolean delCtrl) {
    	// delCtrl gates the value: with false the level is stored as 0 whatever delete was passed,
    	// with true it is stored as given.
    	this.delete = (delCtrl?delete:0);
    }
    public int getDelete() {
        return delete;
    }
    
	public void setBaseinfo(int baseinfo) {
		this.baseinfo = baseinfo;
	}
	public int getBaseinfo() {
		return baseinfo;
	}
	public int getChgstat() {
		return chgstat;
	}
	public void setChgstat(int chgstat) {
		this.chgstat = chgstat;
	}
	public int getDownload() {
		return download;
	}
	public void setDownload(int download) {
		this.download = download;
	}
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}
	public int getOprrec() {
		return oprrec;
	}
	public void setOprrec(int oprrec) {
		this.oprrec = oprrec;
	}
	public int getRelation() {
		return relation;
	}
	public void setRelation(int relation) {
		this.relation = relation;
	}
	public int getRoleaccess() {
		return roleaccess;
	}
	public void setRoleaccess(int roleaccess) {
		this.roleaccess = roleaccess;
	}
	public int getUserdefine() {
		return userdefine;
	}
	public void setUserdefine(int userdefine) {
		this.userdefine = userdefine;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Raises each level except create to the larger of the two sets; fields where the other set is
	 * 0 are skipped. Example: this.version 1 and other version 2 gives 2, while other version 0
	 * leaves this.version as it was.
	 */
	public void combine(DocAccess docAccess){
		if(docAccess.delete > 0)
			this.delete    = Math.max(docAccess.delete, this.delete);
		if(docAccess.baseinfo > 0)
			this.baseinfo    = Math.max(docAccess.baseinfo, this.baseinfo);
		if(docAccess.userdefine > 0)
			this.userdefine    = Math.max(docAccess.userdefine, this.userdefine);
		if(docAccess.version > 0)
			this.version    = Math.max(docAccess.version, this.version);
		if(docAccess.download > 0)
			this.download    = Math.max(docAccess.download, this.download);
		if(docAccess.chgstat > 0)
			this.chgstat    = Math.max(docAccess.chgstat, this.chgstat);
		if(docAccess.relation > 0)
			this.relation    = Math.max(docAccess.relation, this.relation);
		if(docAccess.flow > 0)
			this.flow    = Math.max(docAccess.flow, this.flow);
		if(docAccess.roleaccess > 0)
			this.roleaccess    = Math.max(docAccess.roleaccess, this.roleaccess);
		if(docAccess.oprrec > 0)
			this.oprrec    = Math.max(docAccess.oprrec, this.oprrec);
	}
	
	/**
	 * Lowers each level except create to the smaller of the two, so a 0 in the other set removes
	 * that operation. Example: this.baseinfo 2 and other baseinfo 1 gives 1.
	 */
	public void cut(DocAccess docAccess){
		this.delete    = Math.min(docAccess.delete, this.delete);
		this.baseinfo    = Math.min(docAccess.baseinfo, this.baseinfo);
		this.userdefine    = Math.min(docAccess.userdefine, this.userdefine);
		this.version   = Math.min(docAccess.version, this.version);
		this.download   = Math.min(docAccess.download, this.download);
		this.chgstat   = Math.min(docAccess.chgstat, this.chgstat);
		this.relation  = Math.min(docAccess.relation, this.relation);
		this.flow      = Math.min(docAccess.flow, this.flow);
		this.roleaccess = Math.min(docAccess.roleaccess, this.roleaccess);
		this.oprrec = Math.min(docAccess.oprrec, this.oprrec);
	}
	
	/**
	 * Wherever the other set has a level above 0, this set keeps at most plain permission 1 and
	 * loses grantable level 2; delete is cleared to 0 outright. Example: this.download 2 with
	 * other download 1 gives 1, with other download 0 stays 2.
	 */
	public void deny(DocAccess docAccess){
		if(docAccess.delete > 0)
			this.delete    = 0;
		if(docAccess.baseinfo > 0)
			this.baseinfo    = Math.min(1, this.baseinfo);
		if(docAccess.userdefine > 0)
			this.userdefine    = Math.min(1, this.userdefine);
		if(docAccess.version > 0)
			this.version    = Math.min(1, this.version);
		if(docAccess.download > 0)
			this.download    = Math.min(1, this.download);
		if(docAccess.chgstat > 0)
			this.chgstat    = Math.min(1, this.chgstat);
		if(docAccess.relation > 0)
			this.relation    = Math.min(1, this.relation);
		if(docAccess.flow > 0)
			this.flow    = Math.min(1, this.flow);
		if(docAccess.roleaccess > 0)
			this.roleaccess    = Math.min(1, this.roleaccess);
		if(docAccess.oprrec > 0)
			this.oprrec    = Math.min(1, this.oprrec);
	}
    
	
	@Override
	public DocAccess clone(){
		try {
			return (DocAccess)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return this;
	}
    
    
}

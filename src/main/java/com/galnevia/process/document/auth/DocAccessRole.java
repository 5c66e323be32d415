/*
 * Maps a set of merged role bit flags to one of five preset document access templates. Each role
 * constant is a run of low bits, so a wider role holds every bit of the narrower ones. setRole
 * only adds bits, and getAccess tests the widest pattern first and returns a clone of the first
 * template whose bits are all present.
 */
package com.galnevia.process.document.auth;

/**
 * 封装文档菜单层次
 */
public class DocAccessRole {

    /**
     * Bit patterns nest: ONLINE 0x03 sits inside READER 0x07, which sits inside EDITOR 0x0F, which
     * sits inside OWNER 0x1F, so the checks in getAccess are subset tests.
     */
    public static final int CREATOR = 0x01; //创建者 _ 000,0000,0001新建权限
    public static final int OWNER = 0x1F; //所有者 _ 000,0001,1111全部权限
    public static final int MANAGER = OWNER; //管理者 _ 000,0001,1111管理文档全部权限
    public static final int EDITOR = 0x0F; //编辑者 _ 000,0000,1111编辑、新建、修改权限
    public static final int READER = 0x07; //查阅者 _ 000,0000,0111查阅、下载、打印权限
    public static final int ONLINE = 0x03; //在线文档 _ 000,0000,0011在线阅读权限

    //新建基础权限
    private static DocAccess crtaccess;
    //管理者权限
    private static DocAccess mgraccess;
    //编辑者权限
    private static DocAccess editaccess;
    //在线预览权限
    private static DocAccess onlineaccess;
    //阅读权限
    private static DocAccess readaccess;

    // 权限值：2 为可操作，1 为只读
    static {
        // The templates are built once, when the class loads, and are shared by all instances;
        // getAccess hands out their clones.
        crtaccess = new DocAccess();
        crtaccess.setCreate(2);

        mgraccess = new DocAccess();
        mgraccess.setCreate(2);
        mgraccess.setDelete(2, true);
        mgraccess.setBaseinfo(2);
        mgraccess.setUserdefine(2);
        mgraccess.setVersion(2);
        mgraccess.setDownload(2);
        mgraccess.setChgstat(2);
        mgraccess.setRelation(2);
        mgraccess.setFlow(2);
        mgraccess.setRoleaccess(2);
        mgraccess.setOprrec(2);

        editaccess = new DocAccess();
        editaccess.setCreate(2);
        editaccess.setBaseinfo(1);
        editaccess.setUserdefine(2);
        editaccess.setVersion(2);
        editaccess.setDownload(2);
        editaccess.setRelation(2);
        editaccess.setFlow(2);
        editaccess.setRoleaccess(1);

        readaccess = new DocAccess();
        readaccess.setCreate(2);
        readaccess.setBaseinfo(1);
        readaccess.setUserdefine(1);
        readaccess.setVersion(1);
        readaccess.setDownload(1);
        readaccess.setRelation(1);
        readaccess.setFlow(1);
        readaccess.setRoleaccess(1);

        // The online template differs from the read template only by never calling setDownload.
        onlineaccess = new DocAccess();
        onlineaccess.setCreate(2);
        onlineaccess.setBaseinfo(1);
        onlineaccess.setUserdefine(1);
        onlineaccess.setVersion(1);
        onlineaccess.setRelation(1);
        onlineaccess.setFlow(1);
        onlineaccess.setRoleaccess(1);
    }

    /**
     * Starts at CREATOR, so an instance that never gets setRole still maps to the create-only
     * template.
     */
    private int role = CREATOR;

    /**
     * 合并文档访问权限
     *
     * @param role
     */
    public void setRole(int role) {
        // Bits are OR-ed in and never cleared. For example, 0x01 | 0x07 gives 0x07, and a later
        // setRole(ONLINE) leaves it at 0x07.
        this.role |= role;
    }

    /**
     * The checks run from widest to narrowest, so the highest full pattern wins. For role 0x07:
     * 0x07 & 0x1F is 0x07, not 0x1F; 0x07 & 0x0F is 0x07, not 0x0F; 0x07 & 0x07 is 0x07, so the
     * read template is returned. MANAGER equals OWNER, so both get the manager template.
     */
    public DocAccess getAccess() {
        //管理者判断
        if ((role & MANAGER) == MANAGER)
            return mgraccess.clone();
        else if ((role & EDITOR) == EDITOR)
            return editaccess.clone();
        else if ((role & READER) == READER)
            return readaccess.clone();
        else if ((role & ONLINE) == ONLINE)
            return onlineaccess.clone();
        else
            return crtaccess.clone();

    }

}

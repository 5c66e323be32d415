/*
 * Holds four access levels for a relation view, each 0 until RelationAccessCtl sets it.
 */
package com.galnevia.process.workitem.auth;

/**
 * 封装主页视图访问权限的实体类
 *
 */
public class RelationAccess {

	private int create = 0;

	private int relate = 0;

	private int delete = 0;

	private int readlist = 0;

	public int getCreate() {
		return create;
	}

	public void setCreate(int ownAccess,int createAccess) {
		// The relate level limits create. When ownAccess is 2, createAccess 2 gives 2 and any
		// other createAccess gives 1. Otherwise ownAccess is kept as is, so 1 stays 1 and 0 stays
		// 0.
		this.create = (ownAccess == 2?(createAccess == 2?2:1):ownAccess);
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getReadlist() {
		return readlist;
	}

	public void setReadlist(int readlist) {
		this.readlist = readlist;
	}

	public int getRelate() {
		return relate;
	}

	public void setRelate(int relate) {
		this.relate = relate;
	}
}

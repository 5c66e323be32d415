/*
 * Holds a document store record: its name and description; its owner, creator and last updater,
 * each as an id plus a display name; creation and update dates; a delete flag; an access level;
 * and a deletability flag.
 */
package com.galnevia.process.document.docstore.model;

import java.util.Date;

/**
 * 文档库
 */
public class DocStore {
	private int id;
	private String name;
	private String description;
	/**
	 * Ids and their names are separate fields; setting an id neither fills in nor checks the
	 * matching name.
	 */
	private int owner;
	private String ownerName;
	private int creator;
	private String creatorName;
	/**
	 * The setter keeps the given Date object and the getter returns that same object, so mutating
	 * it elsewhere changes this record.
	 */
	private Date createDate;
	private int lastUpdater;
	private String lastUpdaterName;
	private Date lastUpdate;
	private int delflag;
	private int accessLevel;
	/**
	 * Starts at 1 while every other int field starts at 0, so a fresh store reports canDel 1 until
	 * it is set otherwise.
	 */
	private int canDel = 1;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public int getCreator() {
		return creator;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getLastUpdater() {
		return lastUpdater;
	}

	public void setLastUpdater(int lastUpdater) {
		this.lastUpdater = lastUpdater;
	}

	public String getLastUpdaterName() {
		return lastUpdaterName;
	}

	public void setLastUpdaterName(String lastUpdaterName) {
		this.lastUpdaterName = lastUpdaterName;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getCanDel() {
		return canDel;
	}

	public void setCanDel(int canDel) {
		this.canDel = canDel;
	}
}

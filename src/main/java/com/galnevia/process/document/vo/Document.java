/*
 * Holds a document record: its code, name, description, storage path, current version and that
 * version's file name; the container and folder it sits in; the people who created, own and last
 * modified it; and status and type codes.
 */
package com.galnevia.process.document.vo;

/**
 * 文档
 */
public class Document {
	private int docId;
	private String code;
	private String name;
	private String description;
	/**
	 * The path and the version file name are separate strings; nothing here joins them into one
	 * location.
	 */
	private String docPath;
	private String docVersion;
	private String versionFileName;
	/**
	 * Container id and container type are separate ints; both read 0 when unset, and no check ties
	 * them together.
	 */
	private int containid;
	private int containtype;
	private int folderid;
	/**
	 * The person fields hold ids only, with no names beside them, unlike the id-and-name pairs of
	 * the store record.
	 */
	private int creator;
	private int owner;
	private int modifyperson;
	/**
	 * Status and type are raw int codes, and this class defines no constants for them.
	 */
	private int objstat;
	private int objtype;

	public int getDocId() {
		return docId;
	}

	public void setDocId(int docId) {
		this.docId = docId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getDocPath() {
		return docPath;
	}

	public void setDocPath(String docPath) {
		this.docPath = docPath;
	}

	public String getDocVersion() {
		return docVersion;
	}

	public void setDocVersion(String docVersion) {
		this.docVersion = docVersion;
	}

	public String getVersionFileName() {
		return versionFileName;
	}

	public void setVersionFileName(String versionFileName) {
		this.versionFileName = versionFileName;
	}

	public int getContainid() {
		return containid;
	}

	public void setContainid(int containid) {
		this.containid = containid;
	}

	public int getContaintype() {
		return containtype;
	}

	public void setContaintype(int containtype) {
		this.containtype = containtype;
	}

	public int getFolderid() {
		return folderid;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

	public int getCreator() {
		return creator;
	}

	public void setCreator(int creator) {
		this.creator = creator;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getModifyperson() {
		return modifyperson;
	}

	public void setModifyperson(int modifyperson) {
		this.modifyperson = modifyperson;
	}

	public int getObjstat() {
		return objstat;
	}

	public void setObjstat(int objstat) {
		this.objstat = objstat;
	}

	public int getObjtype() {
		return objtype;
	}

	public void setObjtype(int objtype) {
		this.objtype = objtype;
	}
}

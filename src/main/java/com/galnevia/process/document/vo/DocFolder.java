/*
 * Holds one folder's stored attributes and links it into an in-memory folder tree. Each folder
 * keeps its direct children in a list and the ids of the descendants registered beneath it in a
 * map. Parent links must be set with setParentFolder before children are added, because additions
 * climb that chain to update every ancestor's map. Removal undoes the same bookkeeping for the
 * detached branch.
 */
package com.galnevia.process.document.vo;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class DocFolder {
	private int containType;
	private int containId;
	private int id;
	private String name;
	private String folderPath;
	private int creator;
	private Date creatDate;
	private int modifyPerson;
	private Date modifyDate;
	private String sequencekey;
	private int parentId;
	private int delflag;
	private DocFolder parentFolder=null;
	/**
	 * Descendants registered below this folder at any depth, keyed by id; a repeated id replaces
	 * the earlier entry.
	 */
	private HashMap<Integer, DocFolder> posterity=new HashMap<Integer,DocFolder>();
	private LinkedList<DocFolder> childList=new LinkedList<DocFolder>();

	/**
	 * Neither parentFolder nor parentId is set on the child here, so the caller links them
	 * separately.
	 */
	public void addChild(DocFolder child){
		childList.add(child);
		this.addPosterity(child);
	}
	/**
	 * Recurses up through the parents, so one call registers the child with every ancestor. Only
	 * the child's own id is added, not the descendants it already holds.
	 */
	public void addPosterity(DocFolder child){
		posterity.put(child.getId(), child);
		if (this.getParentFolder()!=null) this.getParentFolder().addPosterity(child);
	}
	/**
	 * Finds a descendant at any depth in one map lookup; returns null when the id is not
	 * registered.
	 */
	public DocFolder getPosterity(int folderId){
		return posterity.get(folderId);
	}
	public DocFolder getParentFolder() {
		return parentFolder;
	}
	public void setParentFolder(DocFolder parentFolder) {
		this.parentFolder = parentFolder;
	}	
	public LinkedList<DocFolder> getChildren(){
		return childList;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getContainType() {
		return containType;
	}
	public void setContainType(int containType) {
		this.containType = containType;
	}
	public int getContainId() {
		return containId;
	}
	public void setContainId(int containId) {
		this.containId = containId;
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
	public String getFolderPath() {
		return folderPath;
	}
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	public int getCreator() {
		return creator;
	}
	public void setCreator(int creator) {
		this.creator = creator;
	}
	public Date getCreatDate() {
		return creatDate;
	}
	public void setCreatDate(Date creatDate) {
		this.creatDate = creatDate;
	}
	public int getModifyPerson() {
		return modifyPerson;
	}
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
	public int getDelflag() {
		return delflag;
	}
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}
	/**
	 * Only direct children are searched. Returning right after the list removal stops the for-each
	 * before it can fail on the modified list. Throws RuntimeException when no child matches.
	 */
	public DocFolder removeChildById(int id){
		for (DocFolder df:this.getChildren()){
			if (df.getId()==id) {
				this.getChildren().remove(df);
				df.setParentId(0);
				df.setParentFolder(null);
				// Example: detaching folder 5, which holds 7 and 8, from folder 2 under root 1
				// removes ids 5, 7 and 8 from the maps of both 2 and 1.
				for (DocFolder f=this; f!=null; f=f.getParentFolder()){
					f.posterity.remove(id);
					f.posterity.keySet().removeAll(df.posterity.keySet());
				}
				return df;
			}
		}
		throw new RuntimeException("No child found!");
	}
}

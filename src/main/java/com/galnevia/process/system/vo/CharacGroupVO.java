/*
 * Holds one group record: characGroupID, name, description, modifyPersonID and sequencekey.
 */
package com.galnevia.process.system.vo;

public class CharacGroupVO {

	/**
	 * The ids are plain ints defaulting to 0, so an unset id reads as 0.
	 */
	private int characGroupID = 0;
	private String description = "";
	private int modifyPersonID = 0;
	private String name = "";
	/**
	 * Stored as text; when compared as a String, "10" sorts before "9".
	 */
	private String sequencekey = "";

	public int getCharacGroupID() {
		return characGroupID;
	}
	public void setCharacGroupID(int characGroupID) {
		this.characGroupID = characGroupID;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getModifyPersonID() {
		return modifyPersonID;
	}
	public void setModifyPersonID(int modifyPersonID) {
		this.modifyPersonID = modifyPersonID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSequencekey() {
		return sequencekey;
	}
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}
}

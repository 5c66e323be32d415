package com.galnevia.process.equipment.vo;

import java.util.ArrayList;

/**
 * @class_info EquipmentTypeVO<BR>
 * 説明 : 設備タイプVO<BR>
 */
public class EquipmentTypeVO {

	/**
	 * 設備タイプＩＤ
	 */
	private int eqtypeid;
	/**
	 * 設備タイプ
	 */
	private String eqtypename = "";
	/**
	 * delflag
	 */
	private int delflag;
	/**
	 * 設備モデルリスト
	 */
	private ArrayList list = new ArrayList();

	/**
	 * getDelflag
	 * @return int
	 */
	public int getDelflag() {
		return delflag;
	}

	/**
	 * setDelflag
	 * @param delflag int
	 */
	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	/**
	 * @param eqtypeid The eqtypeid to set.
	 */
	public void setEqtypeid(int eqtypeid) {
		this.eqtypeid = eqtypeid;
	}

	/**
	 * @return Returns the eqtypeid.
	 */
	public int getEqtypeid() {
		return eqtypeid;
	}

	/**
	 * @param eqtypename The eqtypename to set.
	 */
	public void setEqtypename(String eqtypename) {
		this.eqtypename = eqtypename;
	}

	/**
	 * @return Returns the eqtypename.
	 */
	public String getEqtypename() {
		return eqtypename;
	}

	/**
	 * getList
	 * @return ArrayList
	 */
	public ArrayList getList() {
		// Returns the stored list itself, not a copy, so changes made by the caller show up in
		// this object.
		return list;
	}

	/**
	 * setList
	 * @param list ArrayList
	 */
	public void setList(ArrayList list) {
		// Replaces the list reference; a null here makes getList return null instead of the
		// initial empty list.
		this.list = list;
	}
}

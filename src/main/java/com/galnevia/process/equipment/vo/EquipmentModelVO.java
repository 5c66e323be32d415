package com.galnevia.process.equipment.vo;

/**
 * @class_info EquipmentModelVO<BR>
 * 説明: 設備モデルVO<BR>
 */
public class EquipmentModelVO {

	/**
	 * モデルＩｄ
	 */
	private int eqmodelid;
	/**
	 * モデル名称
	 */
	private String eqmodelname = "";
	/**
	 * タイプID
	 */
	private int eqtypeid;
	/**
	 * delflag
	 */
	private int delflag;
	
	/**
	 * getDelflag
	 * @return int
	 */
	public int getDelflag() {
		// Returns 0 unless setDelflag was called.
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
	 * @param equipmentmodelid The eqmodelid to set.
	 */
	public void setEqmodelid(int equipmentmodelid) {
		this.eqmodelid = equipmentmodelid;
	}

	/**
	 * @return Returns the eqmodelid.
	 */
	public int getEqmodelid() {
		return eqmodelid;
	}

	/**
	 * @param equipmentmodelname The eqmodelname to set.
	 */
	public void setEqmodelname(String equipmentmodelname) {
		this.eqmodelname = equipmentmodelname;
	}

	/**
	 * @return Returns the eqmodelname.
	 */
	public String getEqmodelname() {
		return eqmodelname;
	}

	/**
	 * @param equipmentid The eqtypeid to set.
	 */
	public void setEqtypeid(int equipmentid) {
		// The argument is stored as the type ID, whatever its parameter name says.
		this.eqtypeid = equipmentid;
	}

	/**
	 * @return Returns the eqtypeid.
	 */
	public int getEqtypeid() {
		// Returns 0 until a type ID is set.
		return eqtypeid;
	}
}

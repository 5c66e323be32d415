package com.galnevia.process.system.vo;

/**
 * Definition of one characteristic. String fields start as empty strings and int fields at 0, so
 * an unset flag reads as 0.
 */
public class CharacVO {
	private int charaID;
	
	private String dataType = "";
	
	private String moduleName = "";
	
	private String name = "";
	
	/**
	 * isMulti, isMandatory, allowexperience and calculated are ints, not booleans. This class
	 * checks no range, so any int is stored.
	 */
	private int isMulti;
	
	private int isMandatory;
	
	private String description = "";
	
	private int allowexperience;
	
	private int calculated;
	
	/**
	 * Kept as plain text. Nothing here evaluates it or requires calculated to be set when it is
	 * filled.
	 */
	private String calculateExpression = "";
	
	/**
	 * Spelled sequencekey here but sequenceKey in CharacValueVO, so bean property names differ
	 * between the two classes.
	 */
	private String sequencekey = "";
	
	/**
	 * A String here, while UcmFieldVO keeps inputtype as an int.
	 */
	private String inputType = "";
	
	private int characGroupID;
	
	/**
	 * Not tied to isMulti by this class. Both are stored as given.
	 */
	private int multiSize;
	
	private int modifyPerson;
	
	private String remark = "";
	
	private String defaultValue = "";
	
	/**
	 * Kept separate from defaultValue. Neither falls back to the other when empty.
	 */
	private String stringValue = "";
    
    //和Mpp导入中字段对应关系
    private String mppField = "";
    
	/**
	 * @return Returns the allowexperience.
	 */
	public int getAllowexperience() {
		return allowexperience;
	}

	/**
	 * @param allowexperience
	 *            The allowexperience to set.
	 */
	public void setAllowexperience(int allowexperience) {
		this.allowexperience = allowexperience;
	}

	/**
	 * @return Returns the calculated.
	 */
	public int getCalculated() {
		return calculated;
	}

	/**
	 * @param calculated
	 *            The calculated to set.
	 */
	public void setCalculated(int calculated) {
		this.calculated = calculated;
	}

	/**
	 * @return Returns the calculateExpression.
	 */
	public String getCalculateExpression() {
		return calculateExpression;
	}

	/**
	 * @param calculateExpression
	 *            The calculateExpression to set.
	 */
	public void setCalculateExpression(String calculateExpression) {
		this.calculateExpression = calculateExpression;
	}

	/**
	 * @return Returns the charaID.
	 */
	public int getCharaID() {
		return charaID;
	}

	/**
	 * @param charaID
	 *            The charaID to set.
	 */
	public void setCharaID(int charaID) {
		this.charaID = charaID;
	}

	/**
	 * @return Returns the characGroupID.
	 */
	public int getCharacGroupID() {
		return characGroupID;
	}

	/**
	 * @param characGroupID
	 *            The characGroupID to set.
	 */
	public void setCharacGroupID(int characGroupID) {
		this.characGroupID = characGroupID;
	}

	/**
	 * @return Returns the dataType.
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            The dataType to set.
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the inputType.
	 */
	public String getInputType() {
		return inputType;
	}

	/**
	 * @param inputType
	 *            The inputType to set.
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	/**
	 * @return Returns the isMandatory.
	 */
	public int getIsMandatory() {
		return isMandatory;
	}

	/**
	 * @param isMandatory
	 *            The isMandatory to set.
	 */
	public void setIsMandatory(int isMandatory) {
		this.isMandatory = isMandatory;
	}

	/**
	 * @return Returns the isMulti.
	 */
	public int getIsMulti() {
		return isMulti;
	}

	/**
	 * @param isMulti
	 *            The isMulti to set.
	 */
	public void setIsMulti(int isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * @return Returns the modifyPerson.
	 */
	public int getModifyPerson() {
		return modifyPerson;
	}

	/**
	 * @param modifyPerson
	 *            The modifyPerson to set.
	 */
	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	/**
	 * @return Returns the moduleName.
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName
	 *            The moduleName to set.
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * @return Returns the multiSize.
	 */
	public int getMultiSize() {
		return multiSize;
	}

	/**
	 * @param multiSize
	 *            The multiSize to set.
	 */
	public void setMultiSize(int multiSize) {
		this.multiSize = multiSize;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the remark.
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            The remark to set.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return Returns the sequencekey.
	 */
	public String getSequencekey() {
		return sequencekey;
	}

	/**
	 * @param sequencekey
	 *            The sequencekey to set.
	 */
	public void setSequencekey(String sequencekey) {
		this.sequencekey = sequencekey;
	}

	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return Returns the stringValue.
	 */
	public String getStringValue() {
		return stringValue;
	}

	/**
	 * @param stringValue
	 *            The stringValue to set.
	 */
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

    /**
     * @param mppField
     *            The mppField to set.
     */
    public void setMppField(String mppField) {
        // Accepts null, which replaces the empty-string default.
        this.mppField = mppField;
        
    }
    
    /**
     * @return Returns the mppField.
     */
    public String getMppField() {
        return mppField;
    }
}

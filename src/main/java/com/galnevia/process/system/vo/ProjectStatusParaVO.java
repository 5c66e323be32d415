package com.galnevia.process.system.vo;

/**
 * One parameter of a project status. Strings start empty, and paraID and paraValue start at 0.
 */
public class ProjectStatusParaVO {
    
    
    
    /**
     * @return Returns the paraID.
     */
    public int getParaID() {
        return paraID;
    }
    /**
     * @param paraID The paraID to set.
     */
    public void setParaID(int paraID) {
        this.paraID = paraID;
    }
    /**
     * Declared after its accessors. Field order has no effect on behaviour.
     */
    private int paraID;
    
    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @return Returns the paraName.
     */
    public String getParaName() {
        return paraName;
    }
    /**
     * @param paraName The paraName to set.
     */
    public void setParaName(String paraName) {
        this.paraName = paraName;
    }
    /**
     * @return Returns the paraTypeName.
     */
    public String getParaTypeName() {
        return paraTypeName;
    }
    /**
     * @param paraTypeName The paraTypeName to set.
     */
    public void setParaTypeName(String paraTypeName) {
        this.paraTypeName = paraTypeName;
    }
    /**
     * @return Returns the paraValue.
     */
    public int getParaValue() {
        return paraValue;
    }
    /**
     * @param paraValue The paraValue to set.
     */
    public void setParaValue(int paraValue) {
        this.paraValue = paraValue;
    }
    
    
    private String paraName = "";
    
    private String description = "";
    
    private String paraTypeName = "";
    
    /**
     * Held as an int with no range check. Any value passed to the setter is stored as given.
     */
    private int paraValue;
   

}

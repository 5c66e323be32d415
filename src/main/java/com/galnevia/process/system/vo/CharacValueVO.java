package com.galnevia.process.system.vo;

/**
 * One stored value of a characteristic. Unlike CharacVO, stringValue and sequenceKey have no
 * default and stay null until set.
 */
public class CharacValueVO {
    
    private int characValueID;
    
    private String stringValue ;
    
    private String sequenceKey ;
    
    /**
     * An int held apart from stringValue. Both can be set at once, and nothing here picks one over
     * the other.
     */
    private int characValue ;
    
    private int modifyPerson ;
    
    /**
     * @return Returns the characValue.
     */
    public int getCharacValue() {
        return characValue;
    }
    /**
     * @param characValue The characValue to set.
     */
    public void setCharacValue(int characValue) {
        this.characValue = characValue;
    }
    /**
     * @return Returns the characValueID.
     */
    public int getCharacValueID() {
        return characValueID;
    }
    /**
     * @param characValueID The characValueID to set.
     */
    public void setCharacValueID(int characValueID) {
        this.characValueID = characValueID;
    }
    /**
     * @return Returns the modifyPerson.
     */
    public int getModifyPerson() {
        return modifyPerson;
    }
    /**
     * @param modifyPerson The modifyPerson to set.
     */
    public void setModifyPerson(int modifyPerson) {
        this.modifyPerson = modifyPerson;
    }
    /**
     * @return Returns the sequenceKey.
     */
    public String getSequenceKey() {
        return sequenceKey;
    }
    /**
     * @param sequenceKey The sequenceKey to set.
     */
    public void setSequenceKey(String sequenceKey) {
        this.sequenceKey = sequenceKey;
    }
    /**
     * @return Returns the stringValue.
     */
    public String getStringValue() {
        return stringValue;
    }
    /**
     * @param stringValue The stringValue to set.
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

}

/*
 * Holds one field mapping record (an object id, integer id, type and input-type codes, and a
 * paired ucmfield and vpfield) through plain getters and setters that validate nothing.
 */
package com.galnevia.process.system.ucm.vo;

public class UcmFieldVO {
    //对象
    private String objectid;
    //字段id
    private int fieldid;
    //字段类型
    private int fieldtype;
    //输入类型
    private int inputtype;
    //ucm字段
    private String ucmfield = "";
    //vp字段
    private String vpfield = "";


    /**
     * Returns null until setObjectid is called, since objectid has no initializer, unlike ucmfield
     * and vpfield, which start as empty strings.
     */
    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public int getFieldid() {
        return fieldid;
    }

    public void setFieldid(int fieldid) {
        this.fieldid = fieldid;
    }

    public int getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(int fieldtype) {
        this.fieldtype = fieldtype;
    }

    public int getInputtype() {
        return inputtype;
    }

    public void setInputtype(int inputtype) {
        this.inputtype = inputtype;
    }

    public String getUcmfield() {
        return ucmfield;
    }

    /**
     * Stores the argument as given, so passing null replaces the empty-string default.
     */
    public void setUcmfield(String ucmfield) {
        this.ucmfield = ucmfield;
    }

    public String getVpfield() {
        return vpfield;
    }

    public void setVpfield(String vpfield) {
        this.vpfield = vpfield;
    }
}

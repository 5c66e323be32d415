/*
 * Carries one rate record between the service layer and its callers as a plain bean with no logic:
 * a period from start year/number to end year/number, an hourly rate, the rate id, the resource
 * type id, fiscal display names, and extra type, audit and resource-type name fields. The service
 * fills rateId for new records and passes the bean to DAO calls. It compares start and end as
 * year*12+number and reads startFiscalName, endFiscalName and resourceTypeId to build its log
 * text.
 */
package com.galnevia.process.system.resourcerate.vo;

public class ResourceRateVO {
    //资源类型   资源 费率id  计费类型  小时费率/固定费率  开始年份  开始月份  结束年份  结束月份
    private int startYear;
    private int startNumber;
    private int endYear;
    private int endNumber;
    private double hourRate;
    private int rateId;
    private String fiscalDateFormat;
    private String startFiscalName;
    private String endFiscalName;
    /**
     * This is the resource type id that the service reads through getResourceTypeId when it looks
     * up the type name for rate log messages.
     */
    private int resourceTypeId;

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public int getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public int getEndNumber() {
        return endNumber;
    }

    public void setEndNumber(int endNumber) {
        this.endNumber = endNumber;
    }

    public double getHourRate() {
        return hourRate;
    }

    public void setHourRate(double hourRate) {
        this.hourRate = hourRate;
    }

    public int getRateId() {
        return rateId;
    }

    public void setRateId(int rateId) {
        this.rateId = rateId;
    }

    public String getFiscalDateFormat() {
        return fiscalDateFormat;
    }

    public void setFiscalDateFormat(String fiscalDateFormat) {
        this.fiscalDateFormat = fiscalDateFormat;
    }

    public String getStartFiscalName() {
        return startFiscalName;
    }

    public void setStartFiscalName(String startFiscalName) {
        this.startFiscalName = startFiscalName;
    }

    public String getEndFiscalName() {
        return endFiscalName;
    }

    public void setEndFiscalName(String endFiscalName) {
        this.endFiscalName = endFiscalName;
    }

    public int getResourceTypeId() {
        return resourceTypeId;
    }

    public void setResourceTypeId(int resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
    }

    private String    type;
    private int typeValue;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }


    private String modifydate;
    private int modifyperson;
    /**
     * A separate field from resourceTypeId: the names differ only in case and each has its own
     * accessors, so setting one leaves the other unchanged.
     */
    private int resourcetypeId;
    private String resourcetypeName;

    public String getModifydate() {
        return modifydate;
    }

    public void setModifydate(String modifydate) {
        this.modifydate = modifydate;
    }

    public int getModifyperson() {
        return modifyperson;
    }

    public void setModifyperson(int modifyperson) {
        this.modifyperson = modifyperson;
    }

    public int getResourcetypeId() {
        return resourcetypeId;
    }

    public void setResourcetypeId(int resourcetypeId) {
        this.resourcetypeId = resourcetypeId;
    }

    public String getResourcetypeName() {
        return resourcetypeName;
    }

    public void setResourcetypeName(String resourcetypeName) {
        this.resourcetypeName = resourcetypeName;
    }
    /**
     * Held as a String, unlike the int resource type ids above.
     */
    private String resourcetypeIdForUser;

    public String getResourcetypeIdForUser() {
        return resourcetypeIdForUser;
    }

    public void setResourcetypeIdForUser(String resourcetypeIdForUser) {
        this.resourcetypeIdForUser = resourcetypeIdForUser;
    }
}

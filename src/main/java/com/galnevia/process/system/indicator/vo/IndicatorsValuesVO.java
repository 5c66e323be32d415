/*
 * Holds the values chosen for one indicator: object type, category, sort and index ids, upper and
 * lower values, and a selection choice, all with plain accessors. Unlike IndicatorsVO, category is
 * an int here and the bounds are named valueUpper and valueLower.
 */
package com.galnevia.process.system.indicator.vo;

public class IndicatorsValuesVO {

    private String objecttype;

    private int category ;   //区分改类属性下的具体类型

    private int sorttype;  //门类id

    private int indextype;  //指标id


    private double  valueUpper; //上限值
    private double valueLower;  //下限值
    /**
     * Starts at 0 until it is set. It has no getter-side checks, so any int is stored as given.
     */
    private int radiochoose;

    public int getRadiochoose() {
        return radiochoose;
    }

    public void setRadiochoose(int radiochoose) {
        this.radiochoose = radiochoose;
    }

    

    public String getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(String objecttype) {
        this.objecttype = objecttype;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSorttype() {
        return sorttype;
    }

    public void setSorttype(int sorttype) {
        this.sorttype = sorttype;
    }

    public int getIndextype() {
        return indextype;
    }

    public void setIndextype(int indextype) {
        this.indextype = indextype;
    }

    public double getValueUpper() {
        return valueUpper;
    }

    public void setValueUpper(double valueUpper) {
        this.valueUpper = valueUpper;
    }

    public double getValueLower() {

        return valueLower;
    }

    public void setValueLower(double valueLower) {
        this.valueLower = valueLower;
    }

}

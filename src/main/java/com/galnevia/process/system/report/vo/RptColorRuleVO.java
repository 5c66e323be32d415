/*
 * Holds one color rule entry, an int typeID with a desVal string and a color string, as collected
 * in RptBubbleChartVO's color rule list; it has no logic.
 */
package com.galnevia.process.system.report.vo;

/**
 * 颜色规则
 */
public class RptColorRuleVO {

    private int typeID;
    private String desVal;
    private String color;

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getDesVal() {
        return desVal;
    }

    public void setDesVal(String desVal) {
        this.desVal = desVal;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}

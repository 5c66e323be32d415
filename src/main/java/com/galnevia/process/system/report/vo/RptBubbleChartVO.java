/*
 * Carries the settings of a bubble chart: x and y axis column names, the column and rule for
 * bubble size, the column and rule for bubble color with its list of RptColorRuleVO entries, and a
 * cap on bubble count. It also holds two display labels and the RptEntityFieldVO descriptions of
 * the x, y, size and color fields. It has no logic, and each getter returns the stored reference.
 */
package com.galnevia.process.system.report.vo;

import java.util.List;

/**
 * 气泡图参数VO
 */
public class RptBubbleChartVO {

    /**
     * The lower-case x and y after get and set follow JavaBeans naming, so introspection such as
     * BeanUtils sees properties named xAxis and yAxis.
     */
    private String xAxis;
    private String yAxis;
    // 气泡大小计算规则
    private int bubbleSizeType;
    // 气泡大小字段
    private String bubbleSizeField;
    // 气泡颜色字段
    private String bubbleColorField;
    // 气泡颜色规则 0：值域，1：颜色项（离散型）
    private int colorRule;
    // 气泡颜色规则列表
    private List<RptColorRuleVO> colorRuleList;
    // 最大气泡数量
    private int maxBubbleCount;

    //气泡大小 显示名称
    private String bubbleSizeDisName = "";
    //颜色规则 显示名称
    private String colorRuleDisName = "";

    /**
     * Field descriptions parallel to the string column names above; nothing in this class keeps
     * the two in step.
     */
    private RptEntityFieldVO xField;
    private RptEntityFieldVO yField;
    private RptEntityFieldVO sizeField;
    private RptEntityFieldVO colorField;

    /**
     * Maps to a bean property named xField under the same naming rule as xAxis.
     */
    public RptEntityFieldVO getxField() {
        return xField;
    }

    public void setxField(RptEntityFieldVO xField) {
        this.xField = xField;
    }

    public RptEntityFieldVO getyField() {
        return yField;
    }

    public void setyField(RptEntityFieldVO yField) {
        this.yField = yField;
    }

    public RptEntityFieldVO getSizeField() {
        return sizeField;
    }

    public void setSizeField(RptEntityFieldVO sizeField) {
        this.sizeField = sizeField;
    }

    public RptEntityFieldVO getColorField() {
        return colorField;
    }

    public void setColorField(RptEntityFieldVO colorField) {
        this.colorField = colorField;
    }


    public String getxAxis() {
        return xAxis;
    }

    public void setxAxis(String xAxis) {
        this.xAxis = xAxis;
    }

    public String getyAxis() {
        return yAxis;
    }

    public void setyAxis(String yAxis) {
        this.yAxis = yAxis;
    }

    public int getBubbleSizeType() {
        return bubbleSizeType;
    }

    public void setBubbleSizeType(int bubbleSizeType) {
        this.bubbleSizeType = bubbleSizeType;
    }

    public String getBubbleSizeField() {
        return bubbleSizeField;
    }

    public void setBubbleSizeField(String bubbleSizeField) {
        this.bubbleSizeField = bubbleSizeField;
    }

    public String getBubbleColorField() {
        return bubbleColorField;
    }

    public void setBubbleColorField(String bubbleColorField) {
        this.bubbleColorField = bubbleColorField;
    }

    /**
     * An unset colorRule reads as 0, the range rule.
     */
    public int getColorRule() {
        return colorRule;
    }

    public void setColorRule(int colorRule) {
        this.colorRule = colorRule;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this object; it is null until
     * set.
     */
    public List<RptColorRuleVO> getColorRuleList() {
        return colorRuleList;
    }

    public void setColorRuleList(List<RptColorRuleVO> colorRuleList) {
        this.colorRuleList = colorRuleList;
    }

    public int getMaxBubbleCount() {
        return maxBubbleCount;
    }

    public void setMaxBubbleCount(int maxBubbleCount) {
        this.maxBubbleCount = maxBubbleCount;
    }

    /**
     * Both display names start as empty strings, not null.
     */
    public String getBubbleSizeDisName() {
        return bubbleSizeDisName;
    }

    public void setBubbleSizeDisName(String bubbleSizeDisName) {
        this.bubbleSizeDisName = bubbleSizeDisName;
    }

    public String getColorRuleDisName() {
        return colorRuleDisName;
    }

    public void setColorRuleDisName(String colorRuleDisName) {
        this.colorRuleDisName = colorRuleDisName;
    }

}

/*
 * Holds one row of quality statistics for a goods code: an out-of-kiln count plus counts for the
 * p, good, bad, substandard and refire categories. Each count is paired with a percentage kept as
 * a preformatted String. The class does no arithmetic, so each percentage is whatever the caller
 * stores, and nothing checks it against the counts. Unlike the other models, it does not implement
 * Serializable.
 */
package com.braritra.model;

public class WorknoQualityStatisticsModel {

   
    private String goodsCode;
    /**
     * Counts are primitive ints and default to 0, while the percent Strings default to null, so a
     * row whose setters were never called shows zero counts but null percentages.
     */
    private int    outKilnCount;
    private int    pCount;
    private String  pPercent;
    private int    goodCount;
    private String  goodPercent;
    private int    badCount;
    private String  badPercent;
    private int    substandardCount;
    private String substandardPercent;
    private int    refireCount;
    private String refirePercent;
    public String getGoodsCode() {
        return goodsCode;
    }
    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }
    public int getOutKilnCount() {
        return outKilnCount;
    }
    public void setOutKilnCount(int outKilnCount) {
        this.outKilnCount = outKilnCount;
    }
    /**
     * With the lowercase p after "get", JavaBeans introspection derives the property name pCount,
     * which matches the field.
     */
    public int getpCount() {
        return pCount;
    }
    public void setpCount(int pCount) {
        this.pCount = pCount;
    }
    public String getpPercent() {
        return pPercent;
    }
    /**
     * The value is stored exactly as passed, with no formatting or parsing.
     */
    public void setpPercent(String string) {
        this.pPercent = string;
    }
    public int getGoodCount() {
        return goodCount;
    }
    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }
    public String getGoodPercent() {
        return goodPercent;
    }
    public void setGoodPercent(String goodPercent) {
        this.goodPercent = goodPercent;
    }
    public int getBadCount() {
        return badCount;
    }
    public void setBadCount(int badCount) {
        this.badCount = badCount;
    }
    public String getBadPercent() {
        return badPercent;
    }
    public void setBadPercent(String badPercent) {
        this.badPercent = badPercent;
    }
    public int getSubstandardCount() {
        return substandardCount;
    }
    public void setSubstandardCount(int substandardCount) {
        this.substandardCount = substandardCount;
    }
    public String getSubstandardPercent() {
        return substandardPercent;
    }
    public void setSubstandardPercent(String substandardPercent) {
        this.substandardPercent = substandardPercent;
    }
    public int getRefireCount() {
        return refireCount;
    }
    public void setRefireCount(int refireCount) {
        this.refireCount = refireCount;
    }
    public String getRefirePercent() {
        return refirePercent;
    }
    public void setRefirePercent(String refirePercent) {
        this.refirePercent = refirePercent;
    }
}

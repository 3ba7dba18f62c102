package com.braritra.model;

/**
 * Holds only a product line name, which stays null until the setter runs.
 */
public class productInfo {

    private String productLineName;

    /**
     * @return the productLineName
     */
    public String getProductLineName() {
        return productLineName;
    }

    /**
     * @param productLineName the productLineName to set
     */
    public void setProductLineName(String productLineName) {
        this.productLineName = productLineName;
    }
}

/*
 * Record of a product on a kiln car: product barcode and code, its location on the car, trademark
 * name, and a boolean that marks it for a delete operation.
 */
package com.braritra.model;

public class KilnCarInfo{

    private String productBarCode;

    /**
     * The location is free text; no format is checked.
     */
    private String  kilnCarLocation;

    private  String productCode;

    //删除操作时的标识 true 是删除
    private boolean isDelete;
    //商标
    private String trademarkName;

    public String getTrademarkName() {
        return trademarkName;
    }

    public void setTrademarkName(String trademarkName) {
        this.trademarkName = trademarkName;
    }

    public String getProductBarCode() {
        return productBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        this.productBarCode = productBarCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getKilnCarLocation() {
        return kilnCarLocation;
    }

    public void setKilnCarLocation(String kilnCarLocation) {
        this.kilnCarLocation = kilnCarLocation;
    }


    /**
     * The accessors are isDelete and setDelete for the isDelete field, which reads false until
     * set, so an entry is not marked for deletion unless a caller asks.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

}

/*
 * Serializable bean linking three int identifiers: a work station, a printer station and a
 * printer. Because the fields are primitive ints, an unset field reads as 0 rather than null, so
 * zero cannot be told apart from an absent value.
 */
package com.braritra.model;

import java.io.Serializable;

public class WorkStationPrinterRelationModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    
    private int workStationId; 
    private int printerStation;
    private int printerId;
    public int getWorkStationId() {
        return workStationId;
    }
    public void setWorkStationId(int workStationId) {
        this.workStationId = workStationId;
    }
    public int getPrinterStation() {
        return printerStation;
    }
    public void setPrinterStation(int printerStation) {
        this.printerStation = printerStation;
    }
    public int getPrinterId() {
        return printerId;
    }
    public void setPrinterId(int printerId) {
        this.printerId = printerId;
    }

}

/*
 * Holds a semi-check type as a numeric value, a name and a separate String id, each stored and
 * returned unchanged by its accessors.
 */
package com.braritra.model;

import java.io.Serializable;

public class SemiCheckStatus implements Serializable 
{
   private static final long serialVersionUID = 1L;
   /**
    * The numeric type is a double while semiCheckTypeId is a String, and setting one does not
    * update the other.
    */
   private double semiCheckType;
   private String semiCheckTypeName;
   private String semiCheckTypeId;
   
   public String getSemiCheckTypeId() {
	return semiCheckTypeId;
}
public void setSemiCheckTypeId(String semiCheckTypeId) {
	this.semiCheckTypeId = semiCheckTypeId;
}
public String getSemiCheckTypeName() {
	return semiCheckTypeName;
}
public void setSemiCheckTypeName(String semiCheckTypeName) {
	this.semiCheckTypeName = semiCheckTypeName;
}
public double getSemiCheckType() {
	   return semiCheckType;
   }
   public void setSemiCheckType(double semiCheckType) {
	   this.semiCheckType = semiCheckType;
   }
}

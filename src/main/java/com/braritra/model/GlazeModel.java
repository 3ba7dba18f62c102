/*
 * Serializable glaze record of a string id and a name, read and written only through plain getters
 * and setters.
 */
package com.braritra.model;

import java.io.Serializable;

public class GlazeModel implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The id is kept as a String, not an int.
	 */
	private String glazeId;
	private String glazeName;
	public String getGlazeId() {
		return glazeId;
	}
	public void setGlazeId(String glazeId) {
		this.glazeId = glazeId;
	}
	public String getGlazeName() {
		return glazeName;
	}
	public void setGlazeName(String glazeName) {
		this.glazeName = glazeName;
	}
	
	
}

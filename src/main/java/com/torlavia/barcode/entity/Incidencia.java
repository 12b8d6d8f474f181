/*
 * Holds an int id and a String name. Both are set by the constructor and can be replaced through
 * setters without any validation.
 */
package com.torlavia.barcode.entity;

public class Incidencia {

	private int incId;
	private String incNombre;
	
	public Incidencia(int incId, String incNombre) {
		this.incId = incId;
		this.incNombre = incNombre;
	}

	public int getIncId() {
		return incId;
	}


	public void setIncId(int incId) {
		this.incId = incId;
	}


	public String getIncNombre() {
		return incNombre;
	}


	public void setIncNombre(String incNombre) {
		this.incNombre = incNombre;
	}

}

/*
 * Holds one function entry in plain fields behind getters and setters that store values as given
 * with no checks, so an unset String stays null and an unset int stays 0.
 */
package com.peltaren.android.hs4hf;

public class HSFunction {
	protected String id;
	protected String name;
	protected String functionName;
	protected String paramType;
	/**
	 * Stored as an int; the LATCH_TYPE_ constants in HSConstant are 0 and 1.
	 */
	protected int latchType;
	protected int plugOrder;
	
	
	/**
	 * @return the plugOrder
	 */
	public int getPlugOrder() {
		return plugOrder;
	}

	public String getId() {
		return id;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getName() {
		return name;
	}

	public String getParamType() {
		return paramType;
	}

	public int getLatchType() {
		return latchType;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setPlugOrder(int plugOrder) {
		this.plugOrder = plugOrder;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setLatchType(int latchType) {
		this.latchType = latchType;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
	
}

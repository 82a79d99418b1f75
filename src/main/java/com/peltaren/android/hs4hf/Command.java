/*
 * A mutable holder that pairs an integer command code with an object class, an object id and a
 * string value. The constructor sets all four fields, and each field has a plain getter and
 * setter.
 */
package com.peltaren.android.hs4hf;

public class Command {
	private int command;
	private int objectClass;
	private int objectId;
	private String value;

	public Command(int command, int objectClass, int objectId, String value) {
		this.command = command;
		this.objectClass = objectClass;
		this.objectId = objectId;
		this.value = value;
	}

	public int getCommand() {
		return command;
	}

	public int getObjectClass() {
		return objectClass;
	}

	public int getObjectId() {
		return objectId;
	}

	public String getValue() {
		return value;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public void setObjectClass(int objectClass) {
		this.objectClass = objectClass;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

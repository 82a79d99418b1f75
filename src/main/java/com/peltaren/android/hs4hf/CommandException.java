/*
 * A checked exception that carries only a message string.
 */
package com.peltaren.android.hs4hf;

public class CommandException extends Exception {
	static final long serialVersionUID = 0;
	public CommandException(String string) {
		super(string);
	}
}

/*
 * A checked exception that carries only a message, nothing else.
 */
package com.peltaren.android.hs4hf;

public class PeltaRenException extends Exception {

	static final long serialVersionUID = 0L;	
		
	public PeltaRenException(String message){
		
		super(message);
	}
}

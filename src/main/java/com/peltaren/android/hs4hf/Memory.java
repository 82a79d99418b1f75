/*
 * Keeps a fixed bank of MAX_MEMORY Parameters, each created up front with both QRG fields set to 0
 * instead of the 55000 default.
 */
package com.peltaren.android.hs4hf;

public class Memory {
	
	int MAX_MEMORY = HSConstant.MAX_MEMORY;
	private final Parameters[] memoryBank = new Parameters[MAX_MEMORY];

	public Memory() {

		for (int i = 0; i < MAX_MEMORY; i++) {
			this.memoryBank[i] = new Parameters();
			this.memoryBank[i].RX_QRG = 0;
		    this.memoryBank[i].TX_QRG = 0;
		}
	}

	public Parameters getParameters(int index){
		// An index outside 0 to 11 throws.
		return this.memoryBank[index];
	}
	
	public void setParameters(Parameters parameters, int index){
		this.memoryBank[index] = parameters;
	}
	
}

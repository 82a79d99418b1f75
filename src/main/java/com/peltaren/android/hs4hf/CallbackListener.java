/*
 * Records the last integer passed to sendCommand in a package-visible field and does nothing else
 * with it.
 */
package com.peltaren.android.hs4hf;

public class CallbackListener {

    int command;

    public CallbackListener() {
    }

    public void sendCommand(int command) {
        this.command = command;
    }

}

package com.peltaren.android.hs4hf;

/**
 * Handles one command from the gateway. The object class picks the handler group and the object id
 * picks the action inside it. A few groups return early, so no later group sees that command.
 */
public class ProcessCommand {


    //
    // Process a single command sent from the gateway
    //
    public void process() {
        int value = 0;
        String tmp;
        Command cmd;

        try {
            // Returns before asking for a command, so nothing is taken from the queue while no
            // handler exists.
            if (ADPeltaRen.handler == null) return;
            cmd = ADPeltaRen.handler.getNextCommand();
            tmp = "";
            if (cmd != null) tmp = cmd.getValue();
        } catch (CommandException t) {
            t.printStackTrace();
            return;
        }
        if (cmd == null) return;
        // value stays 0 when the payload is not a plain integer, e.g. "7100.5" or "", so the
        // key-press test in class 21 only passes on exactly "1".
        try {
            value = Integer.parseInt(tmp);
        } catch (NumberFormatException t) {
        }
        //
        // Display log messages in the Clusterbox
        //
        if (cmd.getObjectClass() == 22) {
            ADPeltaRen.handler.addMessage(cmd.getValue(), 6, cmd.getObjectId());
        }
        if (cmd.getObjectClass() == 23) {
        }
        //
        // Text Messages from the gateway
        //
        if (cmd.getObjectClass() == 18) {
            // Id 8 carries status keywords. Each contains() test is separate, so one message that
            // holds several keywords triggers all of the matching actions.
            if (cmd.getObjectId() == 8) {
                // Either keyword confirms both the azimuth and the antenna.
                if (tmp.contains("AZI_SET")) {
                    ADPeltaRen.handler.setAzimuthConfirmed(true);
                    ADPeltaRen.handler.setAntennaConfirmed(true);
                }
                if (tmp.contains("ANT_SET")) {
                    ADPeltaRen.handler.setAntennaConfirmed(true);
                    ADPeltaRen.handler.setAzimuthConfirmed(true);
                }
                if (tmp.contains("SIGNON_DATA")) {
                }
                if (tmp.contains("LOGIN_OK")) {
                    ADPeltaRen.handler.setRadioLoggedIn(true);
                    ADPeltaRen.handler.incrementLoginCounter();
                }
                if (tmp.contains("LOGIN_ERROR")) {
                    // Drops the first 12 characters. This expects the keyword at the start plus
                    // one separator, e.g. "LOGIN_ERROR:bad pass" gives "bad pass". A shorter
                    // payload makes substring throw.
                    ADPeltaRen.handler.peltaRenAlert.addMessage("Login error: " + tmp.substring(12) + "\n", 2);
                    ADPeltaRen.handler.stopRadio();
                    // The radio is stopped before the application goes back to mode 0.
                    ADPeltaRen.handler.setApplicationMode(0, "ADPeltaRen(6)");
                }
            } else {
                ADPeltaRen.handler.addMessage(tmp, cmd.getObjectClass(), cmd.getObjectId());
            }
        }
        if ((cmd.getObjectClass() == 23) && (cmd.getObjectId() == 16)) {
            // The cast truncates, e.g. "7100.9" becomes 7100. A non-numeric payload throws out of
            // process. Class 20 id 16 below does the same.
            ADPeltaRen.handler.validateQrgAndSet((int) Double.parseDouble(tmp));
            ADPeltaRen.handler.beep();
        }
        //
        // Buttons/switches
        //
        if (cmd.getObjectClass() == 20) {
            if (cmd.getObjectId() == 16) {
                //
                // Reset frequency
                //
                ADPeltaRen.handler.validateQrgAndSet((int) Double.parseDouble(tmp));
                ADPeltaRen.handler.beep();
            }
            if (cmd.getObjectId() == 17) {
                //
                // Chat message
                //
                ADPeltaRen.handler.sendChatMessage(tmp);
            }
            if (cmd.getObjectId() == 22) {
                //
                // LO--
                //
                ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() - ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99010);
                ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() - ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99011);
            }
            if (cmd.getObjectId() == 21) {
                //
                // LO++
                //
                ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() + ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99012);
                ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() + ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99013);
            }
        }
        //
        // Open web pages in internet browser
        //
        if (cmd.getObjectClass() == 19) {
            // Register
            if (cmd.getValue().contains("1")) {
                ADPeltaRen.handler.showInBrowser("https://www.shortwave-net.example/register");
            }
        }
        if (cmd.getObjectClass() == 16) {
            if (cmd.getValue().contains("1")) {
                // The switch to mode 2 happens only from mode 0. The command is consumed either
                // way.
                if (ADPeltaRen.handler.applicationMode == 0) {
                    ADPeltaRen.handler.clearAlertMessages();
                    ADPeltaRen.handler.setApplicationMode(2, "ProcessCommand(1)");
                }
                return;
            }
        }
        //
        // Shop
        //
        if (cmd.getObjectClass() == 27) {
            if (cmd.getValue().contains("1")) {
                if (cmd.getObjectId() == 26) {
                    ADPeltaRen.handler.showInBrowser("https://shop.shortwave-net.example");
                }
            }
        }
        if (cmd.getObjectClass() == 26) {
            if (cmd.getValue().contains("1")) {
            }
        }
        if (cmd.getObjectClass() == 12) {
            if (cmd.getValue().contains("1")) {
                ADPeltaRen.handler.setApplicationMode(1, "ProcessCommand(2)");
                return;
            }
        }
        //
        // Turn LO +/-
        //
        if (cmd.getObjectClass() == 21) {
            // Key press
            if (value == 1) {
                // DOWN
                if (cmd.getObjectId() == 22) {
                    ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() - ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99024);
                    ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() - ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99025);
                }
                if (cmd.getObjectId() == 21) {
                    // UP
                    ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() + ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99026);
                    ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() + ((ADPeltaRen.handler.getBand() < 14) ? 1000 : 2500), 99027);
                }
            }
            return;
        }
        if (cmd.getObjectClass() == 17) {
            //
            // Shutdown
            //
            ADPeltaRen.handler.terminatePeltaren();
            return;
        }
        if ((cmd.getObjectClass() == 28) && (cmd.getObjectId() == 6)) {
            //
            // Show antenna in shop
            //
            value = Integer.parseInt(tmp);
            ADPeltaRen.handler.showInBrowser("https://shop.shortwave-net.example/advanced_search_result.php?keywords=ANT" + String.format("%03d", value));
        }
        //
        // TxAGC Threshold
        //
        if (cmd.getObjectClass() == 15) {
            // Every id in this group parses the payload with Integer.parseInt, except azimuth,
            // which is truncated from a double. A parse failure escapes process.
            if (cmd.getObjectId() == 29) {
                ADPeltaRen.handler.setTxAGCThreshold(Integer.parseInt(tmp));
            }
            //
            // TxAGC Attack
            //
            if (cmd.getObjectId() == 30) {
                ADPeltaRen.handler.setTxAGCAttack(Integer.parseInt(tmp));
            }
            //
            // TxAGC Release
            //
            if (cmd.getObjectId() == 31) {
                ADPeltaRen.handler.setTxAGCRelease(Integer.parseInt(tmp));
            }
            //
            // RxAGC Threshold
            //
            if (cmd.getObjectId() == 32) {
                ADPeltaRen.handler.setRxAGCThreshold(Integer.parseInt(tmp));
            }
            //
            // RxAGC Attack
            //
            if (cmd.getObjectId() == 33) {
                ADPeltaRen.handler.setRxAGCAttack(Integer.parseInt(tmp));
            }
            //
            // RxAGC Release
            //
            if (cmd.getObjectId() == 34) {
                ADPeltaRen.handler.setRxAGCRelease(Integer.parseInt(tmp));
            }
            //
            // Set volume, mic level, power, rf gain
            //
            if (cmd.getObjectId() == 1) {
                ADPeltaRen.handler.setVolume(Integer.parseInt(tmp));
            }
            if (cmd.getObjectId() == 3) {
                ADPeltaRen.handler.setMicLevel(Integer.parseInt(tmp));
            }
            if (cmd.getObjectId() == 2) {
                ADPeltaRen.handler.setPower(Integer.parseInt(tmp));
            }
            if (cmd.getObjectId() == 4) {
                ADPeltaRen.handler.setRfGain(Integer.parseInt(tmp));
            }
            //
            // Set vox gain
            //
            if (cmd.getObjectId() == 23) {
                ADPeltaRen.handler.setVoxGain(Integer.parseInt(tmp));
            }
            //
            // Set vox delay
            //
            if (cmd.getObjectId() == 24) {
                ADPeltaRen.handler.setVoxDelay(Integer.parseInt(tmp));
            }
            //
            // Set antenna #
            //
            if (cmd.getObjectId() == 6) {
                ADPeltaRen.handler.setAntenna(Integer.parseInt(tmp));
            }
            //
            // Set antenna azimuth
            //
            if (cmd.getObjectId() == 7) {
                ADPeltaRen.handler.setAzimuth((int) Double.parseDouble(tmp));
            }
        }
        //
        // TX power
        //
        if (cmd.getObjectClass() == 31) {
            // The power level comes from the object id, not from the payload.
            ADPeltaRen.handler.setPower(cmd.getObjectId());
        }
        //
        // Band change
        //
        if ((cmd.getObjectClass() == 29) && (cmd.getObjectId() >= 1) && (cmd.getObjectId() <= 12)) {
            ADPeltaRen.handler.setBand(cmd.getObjectId(), "ProcessCommand");
            ADPeltaRen.handler.beep();
        }
        //
        // Mode change
        //
        if (cmd.getObjectClass() == 3) {
            ADPeltaRen.handler.setMode(cmd.getObjectId());
        }
        //
        // Filter change
        //
        if (cmd.getObjectClass() == 7) {
            ADPeltaRen.handler.setFilter(cmd.getObjectId());
        }
        //
        // Switch memory position
        //
        if (cmd.getObjectClass() == 6) {
            // Class 6 is handled twice. First the chosen memory slot is recalled here, and then
            // the "Store parameters" block below writes the current parameters back into that
            // slot. A slot with RX_QRG 0 counts as empty: the current settings stay in place and
            // are then stored into that slot.
            ADPeltaRen.handler.setMemoryPos(cmd.getObjectId());
            try {
                Parameters parms = ADPeltaRen.handler.getMemory().getParameters(cmd.getObjectId());
                if (parms.RX_QRG != 0) {
                    // The slot is deep-cloned, so later changes to the live parameters do not
                    // reach the stored copy.
                    ADPeltaRen.handler.setParms(parms.deepClone());
                    // Write the settings to the radio
                    ADPeltaRen.handler.restoreRadioSettings();
                    ADPeltaRen.handler.beep();
                }
            } catch (Exception t2) {
                t2.printStackTrace();
                // Returning here also skips the store step below.
                return;
            }
        }
        //
        // Set frequency
        //
        if (cmd.getObjectClass() == 5) {
            try {
                value = Integer.parseInt(tmp);
                // Id 20 sets both RX and TX, id 12 sets only RX, and id 14 sets only TX. Class 2
                // uses the same ids.
                if (cmd.getObjectId() == 20) {
                    ADPeltaRen.handler.setRxQrg(value, 99014);
                    ADPeltaRen.handler.setTxQrg(value, 99014);
                }
                if (cmd.getObjectId() == 12) {
                    ADPeltaRen.handler.setRxQrg(value, 99015);
                }
                if (cmd.getObjectId() == 14) {
                    ADPeltaRen.handler.setTxQrg(value, 99016);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        //
        // Increment Qrg
        //
        if (cmd.getObjectClass() == 2) {
            try {
                value = Integer.parseInt(tmp);
                //
                // Shift frequncy
                //
                if (cmd.getObjectId() == 20) ADPeltaRen.handler.incQrg(value, value);
                if (cmd.getObjectId() == 12) ADPeltaRen.handler.incRxQrg(value);
                if (cmd.getObjectId() == 14) ADPeltaRen.handler.incTxQrg(value);
                //
                // RX=TX
                //
                if (cmd.getObjectId() == 25) {
                    int newQrg = ADPeltaRen.handler.getTxQrg();
                    ADPeltaRen.handler.setRxQrg(newQrg, 99017);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        //
        // Store parameters in user memory
        //
        if (cmd.getObjectClass() == 6) {
            try {
                Parameters parms = ADPeltaRen.handler.getParms().deepClone();
                ADPeltaRen.handler.beep();
                ADPeltaRen.handler.getMemory().setParameters(parms, ADPeltaRen.handler.getMemoryPos());
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    }
}

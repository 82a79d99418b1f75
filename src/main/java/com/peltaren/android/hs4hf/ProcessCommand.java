/*
 * Takes one command from the queue of the shared ADPeltaRen.handler and acts on it by the
 * command's object class, object id and text value. The text is read once into tmp and, when it is
 * an integer, into value. Each block below then tests the class and calls the matching handler
 * method to set frequencies, controls, band, mode or memory, change the application state, show
 * messages or open browser pages. The blocks are plain ifs, not an else chain, so one class can
 * run several blocks, as CLASS_MEMORY does with a recall followed by a store. A few classes return
 * early, and then no later block runs.
 */
package com.peltaren.android.hs4hf;

public class ProcessCommand {


    //
    // Process a single command sent from the gateway
    //
    public void process() {
        // value stays 0 when the command text is not an integer, so the checks on value below see
        // 0; for example "14.5" or "ON" leaves it at 0.
        int value = 0;
        String tmp;
        Command cmd;

        try {
            // Without a handler there is nothing to read commands from or act on, so the call does
            // nothing; a CommandException from the queue is printed and also ends the call.
            if (ADPeltaRen.handler == null) return;
            cmd = ADPeltaRen.handler.getNextCommand();
            tmp = "";
            if (cmd != null) tmp = cmd.getValue();
        } catch (CommandException t) {
            t.printStackTrace();
            return;
        }
        // A null command means the queue had nothing to deliver, so nothing is done.
        if (cmd == null) return;
        try {
            value = Integer.parseInt(tmp);
        } catch (NumberFormatException t) {
        }
        //
        // Display log messages in the Clusterbox
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_ERROR_MESSAGE) {
            // Error messages are passed on with a fixed message class of 6 instead of the
            // command's own class, keeping the command's object id.
            ADPeltaRen.handler.addMessage(cmd.getValue(), 6, cmd.getObjectId());
        }
        if (cmd.getObjectClass() == HSConstant.CLASS_LOG_BOOK) {
        }
        //
        // Text Messages from the gateway
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_MESSAGE) {
            // Control texts are matched by substring and each check is independent, so a text with
            // several tokens triggers each of them; AZI_SET and ANT_SET both mark azimuth and
            // antenna as confirmed.
            if (cmd.getObjectId() == HSConstant.SERVER_MSG_CONTROL) {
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
                    // The alert shows the text from its thirteenth character on; the radio is then
                    // stopped and the application goes back to idle.
                    ADPeltaRen.handler.peltaRenAlert.addMessage("Login error: " + tmp.substring(12) + "\n", 2);
                    ADPeltaRen.handler.stopRadio();
                    ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_IDLE, "ADPeltaRen(6)");
                }
            } else {
                // Any other message id is forwarded with the command's own class and id.
                ADPeltaRen.handler.addMessage(tmp, cmd.getObjectClass(), cmd.getObjectId());
            }
        }
        if ((cmd.getObjectClass() == HSConstant.CLASS_LOG_BOOK) && (cmd.getObjectId() == HSConstant.FUNCTION_QRG)) {
            // The value is parsed as a decimal and truncated toward zero, so "7074.9" sets 7074; a
            // NumberFormatException from non-numeric text is not caught here and leaves process().
            ADPeltaRen.handler.validateQrgAndSet((int) Double.parseDouble(tmp));
            ADPeltaRen.handler.beep();
        }
        //
        // Buttons/switches
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_CHAT) {
            // Same handling as the log-book QRG command above: a truncated decimal value, then a
            // beep.
            if (cmd.getObjectId() == HSConstant.FUNCTION_QRG) {
                //
                // Reset frequency
                //
                ADPeltaRen.handler.validateQrgAndSet((int) Double.parseDouble(tmp));
                ADPeltaRen.handler.beep();
            }
            if (cmd.getObjectId() == HSConstant.FUNCTION_CHAT_MSG) {
                //
                // Chat message
                //
                ADPeltaRen.handler.sendChatMessage(tmp);
            }
            // The step is 1000 when the current band is below BAND_2 and 2500 otherwise; with RX
            // at 7100000 on a lower band, RX becomes 7099000, and TX moves down by the same step.
            if (cmd.getObjectId() == HSConstant.FUNCTION_DEC_QRG) {
                //
                // LO--
                //
                ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() - ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99010);
                ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() - ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99011);
            }
            // The same band-dependent step of 1000 or 2500, added to both RX and TX instead of
            // subtracted.
            if (cmd.getObjectId() == HSConstant.FUNCTION_INC_QRG) {
                //
                // LO++
                //
                ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() + ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99012);
                ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() + ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99013);
            }
        }
        //
        // Open web pages in internet browser
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_WEB_PAGE) {
            // Register
            if (cmd.getValue().contains("1")) {
                // The value test is a substring match, so any value containing the digit 1, such
                // as "1", "10" or "21", opens the page.
                ADPeltaRen.handler.showInBrowser("https://www.shortwave-net.example/register");
            }
        }
        if (cmd.getObjectClass() == HSConstant.CLASS_LOGIN) {
            // Login only starts from idle mode, but a value containing 1 returns in every mode, so
            // no later block handles the command.
            if (cmd.getValue().contains("1")) {
                if (ADPeltaRen.handler.applicationMode == HSConstant.APPLICATION_IDLE) {
                    ADPeltaRen.handler.clearAlertMessages();
                    ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGIN, "ProcessCommand(1)");
                }
                return;
            }
        }
        //
        // Shop
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_SHOP) {
            if (cmd.getValue().contains("1")) {
                // Only object id 26 opens the shop page; other ids in this class do nothing.
                if (cmd.getObjectId() == 26) {
                    ADPeltaRen.handler.showInBrowser("https://shop.shortwave-net.example");
                }
            }
        }
        if (cmd.getObjectClass() == HSConstant.CLASS_TRANSCEIVER) {
            if (cmd.getValue().contains("1")) {
            }
        }
        if (cmd.getObjectClass() == HSConstant.CLASS_LOGOUT) {
            if (cmd.getValue().contains("1")) {
                // Returning right after the mode change skips every later block for this command.
                ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "ProcessCommand(2)");
                return;
            }
        }
        //
        // Turn LO +/-
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_RXTX) {
            // Key press
            if (value == 1) {
                // DOWN
                if (cmd.getObjectId() == HSConstant.FUNCTION_DEC_QRG) {
                    // Only a value of exactly 1, a key press, steps the frequency, using the same
                    // 1000 or 2500 step as the CLASS_CHAT buttons; any other value, including
                    // non-numeric text that left value at 0, does nothing.
                    ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() - ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99024);
                    ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() - ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99025);
                }
                if (cmd.getObjectId() == HSConstant.FUNCTION_INC_QRG) {
                    // UP
                    ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg() + ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99026);
                    ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg() + ((ADPeltaRen.handler.getBand() < HSConstant.BAND_2) ? 1000 : 2500), 99027);
                }
            }
            // Every CLASS_RXTX command returns here, pressed or not, so the blocks below never see
            // this class.
            return;
        }
        if (cmd.getObjectClass() == HSConstant.CLASS_EXIT) {
            //
            // Shutdown
            //
            ADPeltaRen.handler.terminatePeltaren();
            return;
        }
        if ((cmd.getObjectClass() == HSConstant.CLASS_PURCHASE) && (cmd.getObjectId() == HSConstant.FUNCTION_ANTENNA)) {
            //
            // Show antenna in shop
            //
            value = Integer.parseInt(tmp);
            // The antenna number is zero-padded to three digits for the search keyword, so 7
            // becomes ANT007 and 123 stays ANT123; non-integer text makes parseInt throw out of
            // process().
            ADPeltaRen.handler.showInBrowser("https://shop.shortwave-net.example/advanced_search_result.php?keywords=ANT" + String.format("%03d", value));
        }
        //
        // TxAGC Threshold
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_CONTROL) {
            // Each control id below reads the value as an integer and is tested separately;
            // non-integer text throws a NumberFormatException out of process().
            if (cmd.getObjectId() == HSConstant.FUNCTION_COMPR_THRESH) {
                ADPeltaRen.handler.setTxAGCThreshold(Integer.parseInt(tmp));
            }
            //
            // TxAGC Attack
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_COMPR_ATTACK) {
                ADPeltaRen.handler.setTxAGCAttack(Integer.parseInt(tmp));
            }
            //
            // TxAGC Release
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_COMPR_RELEASE) {
                ADPeltaRen.handler.setTxAGCRelease(Integer.parseInt(tmp));
            }
            //
            // RxAGC Threshold
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_AGC_THRESH) {
                ADPeltaRen.handler.setRxAGCThreshold(Integer.parseInt(tmp));
            }
            //
            // RxAGC Attack
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_AGC_ATTACK) {
                ADPeltaRen.handler.setRxAGCAttack(Integer.parseInt(tmp));
            }
            //
            // RxAGC Release
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_AGC_RELEASE) {
                ADPeltaRen.handler.setRxAGCRelease(Integer.parseInt(tmp));
            }
            //
            // Set volume, mic level, power, rf gain
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_VOLUME) {
                ADPeltaRen.handler.setVolume(Integer.parseInt(tmp));
            }
            if (cmd.getObjectId() == HSConstant.FUNCTION_MIC) {
                ADPeltaRen.handler.setMicLevel(Integer.parseInt(tmp));
            }
            if (cmd.getObjectId() == HSConstant.FUNCTION_POWER) {
                ADPeltaRen.handler.setPower(Integer.parseInt(tmp));
            }
            if (cmd.getObjectId() == HSConstant.FUNCTION_RF_GAIN) {
                ADPeltaRen.handler.setRfGain(Integer.parseInt(tmp));
            }
            //
            // Set vox gain
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_VOX_GAIN) {
                ADPeltaRen.handler.setVoxGain(Integer.parseInt(tmp));
            }
            //
            // Set vox delay
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_VOX_DELAY) {
                ADPeltaRen.handler.setVoxDelay(Integer.parseInt(tmp));
            }
            //
            // Set antenna #
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_ANTENNA) {
                ADPeltaRen.handler.setAntenna(Integer.parseInt(tmp));
            }
            //
            // Set antenna azimuth
            //
            if (cmd.getObjectId() == HSConstant.FUNCTION_ROTATOR) {
                // Azimuth accepts a decimal value truncated toward zero, so "271.8" sets 271.
                ADPeltaRen.handler.setAzimuth((int) Double.parseDouble(tmp));
            }
        }
        //
        // TX power
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_POWER) {
            // For this class the object id itself is the power setting, and the value text is
            // ignored.
            ADPeltaRen.handler.setPower(cmd.getObjectId());
        }
        //
        // Band change
        //
        if ((cmd.getObjectClass() == HSConstant.CLASS_BAND_SELECTOR) && (cmd.getObjectId() >= HSConstant.BAND_160) && (cmd.getObjectId() <= HSConstant.BAND_10)) {
            // Only ids from BAND_160 to BAND_10 inclusive are taken as bands; any other id in this
            // class is ignored.
            ADPeltaRen.handler.setBand(cmd.getObjectId(), "ProcessCommand");
            ADPeltaRen.handler.beep();
        }
        //
        // Mode change
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_MODE) {
            // Mode, like filter and power, comes from the object id, not from the value.
            ADPeltaRen.handler.setMode(cmd.getObjectId());
        }
        //
        // Filter change
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_FILTER) {
            ADPeltaRen.handler.setFilter(cmd.getObjectId());
        }
        //
        // Switch memory position
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_MEMORY) {
            // The object id selects the memory slot; a stored entry whose RX_QRG is 0 counts as
            // empty and is not applied, so the current settings stay in place.
            ADPeltaRen.handler.setMemoryPos(cmd.getObjectId());
            try {
                Parameters parms = ADPeltaRen.handler.getMemory().getParameters(cmd.getObjectId());
                if (parms.RX_QRG != 0) {
                    // A deepClone of the stored parameters becomes the live set, and
                    // restoreRadioSettings then pushes it to the radio.
                    ADPeltaRen.handler.setParms(parms.deepClone());
                    // Write the settings to the radio
                    ADPeltaRen.handler.restoreRadioSettings();
                    ADPeltaRen.handler.beep();
                }
            } catch (Exception t2) {
                // A failure here ends the call, so the store block further down does not run for
                // this command.
                t2.printStackTrace();
                return;
            }
        }
        //
        // Set frequency
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_BAND_SCOPE) {
            try {
                // A non-integer value is printed and ignored here instead of ending the call;
                // FUNCTION_RXTX sets RX and TX to the same value.
                value = Integer.parseInt(tmp);
                if (cmd.getObjectId() == HSConstant.FUNCTION_RXTX) {
                    ADPeltaRen.handler.setRxQrg(value, 99014);
                    ADPeltaRen.handler.setTxQrg(value, 99014);
                }
                if (cmd.getObjectId() == HSConstant.FUNCTION_RX) {
                    ADPeltaRen.handler.setRxQrg(value, 99015);
                }
                if (cmd.getObjectId() == HSConstant.FUNCTION_TX) {
                    ADPeltaRen.handler.setTxQrg(value, 99016);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        //
        // Increment Qrg
        //
        if (cmd.getObjectClass() == HSConstant.CLASS_VFO) {
            try {
                // The shift is parsed before any id is checked, so non-integer text skips every
                // case, even RX=TX, which does not use the value.
                value = Integer.parseInt(tmp);
                //
                // Shift frequncy
                //
                if (cmd.getObjectId() == HSConstant.FUNCTION_RXTX) ADPeltaRen.handler.incQrg(value, value);
                if (cmd.getObjectId() == HSConstant.FUNCTION_RX) ADPeltaRen.handler.incRxQrg(value);
                if (cmd.getObjectId() == HSConstant.FUNCTION_TX) ADPeltaRen.handler.incTxQrg(value);
                //
                // RX=TX
                //
                if (cmd.getObjectId() == HSConstant.FUNCTION_RX_EQUAL_TX) {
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
        if (cmd.getObjectClass() == HSConstant.CLASS_MEMORY) {
            // This second CLASS_MEMORY block runs after the recall block above, so it beeps and
            // then stores a deepClone of the parameters as they stand after any recall, at the
            // position getMemoryPos() reports.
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

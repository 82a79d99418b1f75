/*
 * Wraps one RxSpeexCodec, created and initialised in the constructor, and passes most calls
 * straight through to it. Callers start and stop reception, set and read back frequency, AGC,
 * volume and mode, and pull FFT, cluster, chat, private and credential data from the codec;
 * destroy hands cleanup to the codec.
 */
package com.peltaren.android.hs4hf;

public class Receiver {


    RxSpeexCodec rxCodec;


    public Receiver() {
        rxCodec = new RxSpeexCodec();
        rxCodec.init();

    }

    /**
     * The bw and band arguments are not used: the codec is stopped and false is returned in every
     * case.
     */
    public boolean selectCodec(int bw, int band) {
        rxCodec.stop();
        return false;
    }


    public void start() {
        rxCodec.start();
    }

    public void stop() {
        rxCodec.stop();
    }

    public void setTransmitter(Transmitter txCodec) {
        rxCodec.setTransmitter(txCodec);
    }

    public int getQrg() {
        return rxCodec.getQrg();
    }

    public float getAgc() {
        return rxCodec.getAgc();
    }

    public void setQrg(int qrg) {
        rxCodec.setQrg(qrg);
    }

    public void beep() {
        rxCodec.beep();
    }

    public void beepAlert() {
        rxCodec.beepAlert();
    }

    public void setOverride(boolean b) {
        rxCodec.setOverride(b);
    }

    public byte[] getFFTData() {
        return rxCodec.getFFTData();
    }

    public String getClusterData() {
        return rxCodec.getClusterData();
    }

    public String getPrivateData() {
        return rxCodec.getPrivateData();
    }

    public String getChatData() {
        return rxCodec.getChatData();
    }

    public byte[] getCredentials() {
        return rxCodec.getCredentials();
    }


    public void destroy() {
        rxCodec.destroy();
    }


    public void setReceiveOn() {
        rxCodec.setReceiveOn();
    }


    public void setReceiveOff() {
        rxCodec.setReceiveOff();
    }


    public void setVolume(int param) {
        rxCodec.setVolume(param);
    }


    public void setAgc(float param) {
        rxCodec.setAgc(param);
    }


    public void setMode(int param) {
        rxCodec.setMode(param);
    }


    public int getMode() {
        return rxCodec.getMode();
    }


    public void flushAudio() {
        rxCodec.flushAudio();
    }

    /**
     * Builds a text from the calling stack frames at indexes 1 to 3, one "Class.method()" per
     * line, skipping frame 0, which is this method itself.
     */
    public String whoCalledMe() {
        String ret = "";
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if (elements.length >= 2) {
            for (int i = 1; i <= 3; i++) {
                StackTraceElement e = elements[i];
                ret += e.getClassName() + "." + e.getMethodName() + "()\n";
            }
        }
        return ret;
    }

    /**
     * Ignores both arguments and always reports true.
     */
    public boolean setLine(int param, int mode) {
        return true;
    }
}

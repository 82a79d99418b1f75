package com.peltaren.android.hs4hf;

/**
 * This class handles the transmit side by delegating to a
 * {@link TxSpeexCodec}.
 */
public class Transmitter {


  /**
   * Every call below is forwarded to this one codec, created together with the Transmitter.
   */
  TxSpeexCodec txCodec = new TxSpeexCodec();


  /**
   * Stops the codec; no other codec can be selected.
   *
   * @return always false
   */
  public boolean selectCodec(int c, int s) {
    // c and s are ignored; the codec is stopped and nothing else is selected.
    this.txCodec.stop();
    return false;
  }


  /**
   * Is called when the module is selected to start it.
   */
  public void start() {
    txCodec.start();
  }


  /**
   * Is called when the module is left to stop it.
   */
  public void stop() {
    txCodec.stop();
  }


  /**
   * Is called to destroy and shut down the session.
   */
  public void destroy() {
    txCodec.destroy();
  }


  /**
   * Obtains the global variable <code>Ticker</code>.
   *
   * @return the <code>Ticker</code> value
   */
  public int getTicker() {
    return txCodec.getTicker();
  }


  /**
   * Is called to prepare a login attempt.
   */
  public void login() {
    txCodec.login();
  }


  /**
   * Stores the ticker given, which might be obtained
   * by the {@link #getTicker()} method.
   */
  public void setTicker(short t) {
    // Takes a short, while getTicker returns an int.
    txCodec.setTicker(t);
  }


  /**
   * Gets the record status (i.e. whether the recorder has been started or not).
   *
   * @return the record status
   */
  public boolean isRecording() {
    return txCodec.isRecording();
  }


  /**
   * Obtains the global variable <code>attack</code> and returnes it.
   *
   * @return the attack value
   */
  public double getAttack() {
    return txCodec.getAttack();
  }


  /**
   * Obtains the global variable <code>release</code> and returns it.
   *
   * @return the release value
   */
  public double getRelease() {
    return txCodec.getRelease();
  }


  /**
   * Obtains the global variable <code>thresh</code> and returns it.
   *
   * @return the thresh value
   */
  public double getThresh() {
    return txCodec.getThresh();
  }


  public void setMode(int m) {
    // The meaning of m is left to the codec.
    txCodec.setMode(m);
  }


  /**
   * Sets the attack value.
   *
   * @param a the attack value
   */
  public void setAttack(double a) {
    txCodec.setAttack(a);
  }


  public void setRelease(double r) {
    txCodec.setRelease(r);
  }


  public void setThresh(double t) {
    txCodec.setThresh(t);
  }


  /**
   * Sets the AGC gain.
   *
   * @param a the AGC gain
   */
  public void setAGCGain(double a) {
    txCodec.setAGCGain(a);
  }


  /**
   * Sets microphone gain.
   *
   * @param m mic gain
   */
  public void setMicLevel(int m) {
    txCodec.setMicLevel(m);
  }


  public void setAntenna(int antenna, int azimuth) {
    txCodec.setAntenna(antenna, azimuth);
  }


  public void setFilter(int f) {
    txCodec.setFilter(f);
  }


  public void setRfGain(int r) {
    txCodec.setRfGain(r);
  }


  public void setTxQrg(int qrg) {
    txCodec.setTxQrg(qrg);
  }


  public void setRxQrg(int qrg) {
    txCodec.setRxQrg(qrg);
  }


  /**
   * Sets the power of the transmitter.
   *
   * @param power the new transmitter power
   */
  public void setPower(int power) {
    txCodec.setPower(power);
  }


  /**
   * Stops the <i>Push 2 Talk</i> (PTT).
   */
  public void setPttOff() {
    txCodec.setPttOff();
  }


  public void setPowerAmp(boolean amp) {
    txCodec.setPowerAmp(amp);
  }


  public void sendChatMessage(String theMessage) {
    txCodec.sendChatMessage(theMessage);
  }


  public void setBand(int band, String source) {
    txCodec.setBand(band, source);
  }


  public boolean setLine(int line, int b) {
    // Not forwarded to the codec; line and b are ignored and the call always fails.
    return false;
  }


  /**
   * Starts the <i>Push 2 Talk</i> (PTT).
   */
  public void setPttOn() {
    txCodec.setPttOn();
  }


  /**
   * Passes the simOff value to the codec.
   *
   * @param simo the simOff value
   */
  public void setSimOff(int simo) {
    // Passed through unchanged; Transmitter keeps no copy of it.
    txCodec.setSimOff(simo);
  }


  /**
   * Passes the azimuth to the codec.
   *
   * @param azi the azimuth
   */
  public void setAzimuth(int azi) {
    txCodec.setAzimuth(azi);
  }


  public void setAGC(int v) {
    txCodec.setAGC(v);
  }


  public void setRxBytesInBuffer(int v) {
    // Passed through unchanged; Transmitter keeps no copy of it.
    txCodec.setRxBytesInBuffer(v);
  }


  public int getRealTransmitterPower(int v) {
    // v is passed unchanged and the codec's result is returned as is.
    return txCodec.getRealTransmitterPower(v);
  }


}

/*
 * Captures microphone audio on a background thread and streams it to the host over the handler's
 * TCP connection, along with single-letter control messages. startRecording builds the encoder and
 * message ring, opens the recorder and starts a thread that runs writeAudioDataToNet; stop clears
 * majorloop and waits for that thread to drop isRecording. Each pass reads one 320-byte frame and
 * converts it into the handler's txReadBuffer. It then runs the handler's HMBTxAction, applies a
 * per-sample AGC and updates the VU meters. Finally it sends the frame as Speex or buffered linear
 * PCM, plus at most one queued control packet.
 */
package com.peltaren.android.hs4hf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

import org.xiph.speex.SpeexEncoder;

public class TxSpeexCodec {

   int rotate, power;
   short packet;
   int audioTicker;
   byte[] note;
   double vu, oldVu;
   Receiver rx;
   int qrg;
   // run-time vars
   Thread myThread;
   int bufferLengthInBytes = 1600;
   float[] floatBuffer = new float[330];
   boolean peak = false;
   double attack = 0.001, release = 0.001, thresh = 2000.0;
   double micLevel = 1.0;
   double boost = 4.0;
   boolean boostOn = true;
   private volatile boolean isRecording = false;
   boolean hitIt = true;

   // ************************* SPEEX ******************************//
   SpeexEncoder encoder;
   static final int SAMPLING_RATE = 8000;
   static final int FRAME_SIZE = 320;
   int numSamplesRead;
   int audioBytesRead;
   static final int CODEC_MODE = 0;
   static final int BUFFER_LENGTH = 320;
   static final int ENCODED_PACKET_SIZE = 28, MAX_MESSAGES = 20;
   int band;
   static final int SPEEX_NB_MODE = 0; // SPEEX_MODEID_NB;
   static final int SPEEX_WB_MODE = 1; // SPEEX_MODEID_WB;
   static final int SPEEX_UWB_MODE = 2; // SPEEX_MODEID_UWB;
   static final int SPEEX_QUALITY = 2;
   // ****************************************************************/

   static final int CW = 1;
   private int bufferSize = 0;
   private Thread recordingThread = null;
   private AudioRecord recorder = null;
   /**
    * Ring of preallocated packets shared by sendMessage (writes at messagePtrIn) and the recording
    * loop (sends from messagePtrOut); equal indices mean nothing is waiting.
    */
   HSPacket[] messageQueue = new HSPacket[MAX_MESSAGES];
   int numSamples;
   byte[] readbuffer = new byte[320];
   float gain = 1.0f;
   int comp = 0;
   boolean myEndian = false;
   boolean filter = true;
   double agc = 5.0;
   int simOff = 0;
   int voxDelay = 1000;
   double voxGain = 3.0;
   static final int CONTROL_BUFFER_SIZE = 40;
   boolean ptt = false;
   boolean powerAmp = false;
   AudioFormat format;
   char[] nullBuffer = new char[1601];
   volatile boolean majorloop = true;
   int messagePtrIn = 0, messagePtrOut = 0;
   float[] d = new float[17];
   float[] c = new float[17];
   byte[] outputnull = new byte[321];

   public TxSpeexCodec() {
   }

   /**
    * Must run before sendMessage, since the ring slots are null until created here; each start
    * replaces the slots, so unsent messages are dropped. The encoder is set up for mode 0, quality
    * 2, 8000 Hz, one channel.
    */
   public void myInit() {
      for (int i = 0; i < MAX_MESSAGES; i++) {
         messageQueue[i] = new HSPacket();
      }
      for (int i = 0; i < 320; i++)
         outputnull[i] = 0;
      encoder = new SpeexEncoder();
      encoder.init(CODEC_MODE, SPEEX_QUALITY, SAMPLING_RATE, 1);
   }

   /**
    * While PTT is on in CW mode the meter shows power*5 plus up to 0.5 of random jitter, which
    * needs rx set through setReceiver; otherwise it returns the smoothed level from the recording
    * loop.
    */
   public double getVu() {
      if (ADPeltaRen.handler.getPtt() == true)
         if (rx.getMode() == CW)
            return (power * 5) + (Math.random() * 0.5);
         else
            return oldVu;
      else
         return oldVu;
   }

   public double getRealVu() {
      return vu;
   }

   public void destroy() {
      myThread = null;
   }

   /**
    * Only the low 8 bits are reported, so a ticker of 300 reads as 44.
    */
   public int getTicker() {
      return audioTicker & 0xFF;
   }

   public void startRecording() {
      rotate = 0;
      packet = 0;
      audioTicker = 0;
      note = note(800.00, 0.02, 2000.00);

      myInit();
      try {
         bufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE,
               AudioFormat.CHANNEL_IN_MONO,
               AudioFormat.ENCODING_PCM_16BIT);
         recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
               SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO,
               AudioFormat.ENCODING_PCM_16BIT, bufferSize);
         recorder.startRecording();
         // The minimum size was only needed to open the recorder; from here it is the per-read
         // size, 320 bytes, which is 160 16-bit samples or 20 ms at 8000 Hz.
         bufferSize = TxSpeexCodec.FRAME_SIZE;

         recordingThread = new Thread(new Runnable() {
            public void run() {
               majorloop = true;
               try {
                  writeAudioDataToNet();
               } finally {
                  // stop() waits for this before it releases the recorder
                  isRecording = false;
               }
            }
         }, "AudioRecorder Thread");
         recordingThread.setPriority(Thread.MIN_PRIORITY);
         // Set before the thread starts because the loop condition tests it on entry.
         isRecording = true;
         recordingThread.start();

      } catch (Exception e) {

         e.printStackTrace();
         if (recorder != null) {
            recorder.release();
            recorder = null;
         }
      }

   }

   /**
    * Polls every 100 ms until the loop has ended. The recorder is normally released by the thread
    * already, so the null check only matters when the thread left it.
    */
   public void stop() {
      majorloop = false;
      
      
      // The recording thread ends its loop and stops the recorder itself
      while (isRecording) {
         try {
            Thread.sleep(100);
         } catch (Exception e) {
         }
      }
      if (null != recorder) {
         recorder.stop();
         recorder.release();
         recorder = null;
      }

      recordingThread = null;
      
      if (encoder != null)
         encoder = null;
   }

   public void start() {
      startRecording();
   }

   @SuppressWarnings("unused")
   public void writeAudioDataToNet() {
      rotate = 0;
      packet = 0;
      audioTicker = 0;
      HSPacket clientPkt = new HSPacket();
      byte[] outBuffer = ByteBuffer.allocate(BUFFER_LENGTH * 10).array();
      {

         int currentSize = 0;
         while (majorloop == true && isRecording == true) {

            if (ADPeltaRen.handler.getTCPConnection() != null)
               if (ADPeltaRen.handler.getTCPConnection().isConnected() != true) {
                  majorloop = false;
                  break;
               }

            // On the first pass after PTT is pressed, 19 frames (about 380 ms) are read and thrown
            // away; only the last read is kept and processed. setPttOff rearms hitIt.
            if (ADPeltaRen.handler.getPtt() == true && hitIt == true) {
               // Drop the audio buffered before the PTT was pressed
               for (short x = 1; x < MAX_MESSAGES; x++) {
                  audioBytesRead = recorder.read(readbuffer, 0,
                        bufferSize);
               }
               hitIt = false;

            } else {

               audioBytesRead = recorder.read(readbuffer, 0, bufferSize);

               // A failed read ends the loop after this pass; the negative count also skips sample
               // conversion, so numSamples stays 0 and both meters drop to zero.
               if (audioBytesRead == AudioRecord.ERROR) {
                  majorloop = false;   
               }
            }

            if (ADPeltaRen.handler.getTCPConnection() == null)
               break;
            if (!ADPeltaRen.handler.getTCPConnection().isConnected())
               audioTicker = 0;

            audioTicker++;

            numSamples = 0;
            // By default the bytes are little-endian: 0x34 then 0x12 give 0x1234 (4660). A lone
            // trailing byte becomes a sample by itself, and myEndian swaps the byte order.
            for (int i = 0; i < audioBytesRead;) {
               short thisValue;
               // Swap endian-ness
               if (myEndian) {
                  int b1 = readbuffer[i + 1] & 0xff;
                  int b2 = 0;
                  if (i + 1 < audioBytesRead)
                     b2 = readbuffer[i] & 0xff;
                  thisValue = (short) (b1 + (b2 << 8));
               } else {
                  thisValue = (short) (readbuffer[i] & 0xff);
                  if (i + 1 < audioBytesRead)
                     thisValue = (short) ((readbuffer[i + 1] & 0xff) * 256 + (readbuffer[i] & 0xff));
               }
               i += 2;
               // micLevel comes from setMicLevel as level/255, so a level of 128 scales each
               // sample by about 0.502.
               double sample = thisValue * micLevel;

               /// This limits the audio for those annoying key clicks (Speex UWB codec)
               if (ADPeltaRen.handler.getCodec() == 35) {
                  if (sample > 32767.0)
                     sample = 32767.0;
                  if (sample < -32767.0)
                     sample = -32767.0;
               }

               ADPeltaRen.handler.txReadBuffer[numSamples] = (float) sample;

               numSamples++;

            }

            try {
               // Runs on the converted samples before the AGC. Its exceptions are only printed, so
               // a failure never stops streaming.
               ADPeltaRen.handler.HMBTxAction();
            } catch (Exception e) {
               e.printStackTrace();
            }

            int scaledAGCThresh = ADPeltaRen.handler.getTxAGCThreshold();
            double realLevelSum = 0.0;
            int levelSum = 0;

            // Walks the whole TX_AUDIO_BUFFER_SIZE buffer, while the averages below divide by
            // numSamples from this read.
            for (int g = 0; g < HSConstant.TX_AUDIO_BUFFER_SIZE; g++) {

               // Level sums use the value before gain, so both meters show input level rather than
               // AGC output.
               int v = (int) ADPeltaRen.handler.txReadBuffer[g];

               realLevelSum += Math.abs((int) ADPeltaRen.handler.txReadBuffer[g]);
               // Gain is applied only when the threshold is positive, but it keeps adapting either
               // way.
               if (scaledAGCThresh > 0)
                  ADPeltaRen.handler.txReadBuffer[g] = ADPeltaRen.handler.txReadBuffer[g] * gain;
               else
                  ADPeltaRen.handler.txReadBuffer[g] = ADPeltaRen.handler.txReadBuffer[g];

               // The adaptation is per sample against threshold*100 after gain. With a threshold
               // of 50 the limit is 5000. With a release of 100, each quieter sample adds 0.0001
               // up to 1.0; with an attack of 100, each louder one takes 0.001 down to 0.1, so 900
               // loud samples fall from 1.0 to the floor.
               if (Math.abs((int) ADPeltaRen.handler.txReadBuffer[g]) < ADPeltaRen.handler
                     .getTxAGCThreshold() * 100) {
                  gain += ADPeltaRen.handler.getTxAGCRelease() / 1000000.0;
                  if (gain > 1.0f)
                     gain = 1.0f;
               } else {
                  gain -= ADPeltaRen.handler.getTxAGCAttack() / 100000.0;
                  if (gain < 0.1f)
                     gain = 0.1f;
               }

               levelSum += Math.abs(v);

            }

            // The mean absolute level divided by 90 is sent unsmoothed, so a mean of 4500 gives
            // 50.
            ADPeltaRen.handler.setRealTxVU(numSamples > 0 ? (realLevelSum / numSamples) / 90.0 : 0.0);
            if (numSamples > 0) {

               // Both divisions are integer, so vu is whole: 720000 over 160 samples is 4500, then
               // 50.
               vu = ((levelSum / numSamples) / 90);
               // oldVu does not jump to vu. It steps up by agc*0.15 (0.75 at the default 5.0) or
               // down by agc*0.1 (0.5), held within 0 to 99.
               if (vu >= oldVu) {
                  oldVu += agc * 0.15;
                  if (oldVu > 99.0)
                     oldVu = 99.0;
               } else {
                  oldVu -= agc * 0.1;
                  if (oldVu < 0.0)
                     oldVu = 0.0;
               }

            } else {
               vu = 0.0;
               oldVu = 0.0;
            }
            ADPeltaRen.handler.setTxVU(oldVu);

            if (ADPeltaRen.handler.getTCPConnection() != null)
               if (ADPeltaRen.handler.getTCPConnection().isConnected()) {
                  // Every outgoing packet takes the connection's current sequence.
                  clientPkt.setSequence(ADPeltaRen.handler
                        .getTCPConnection().getSequence());

                  // Speex narrowband
                  if (ADPeltaRen.handler.getCodec() == HSConstant.COMMAND_SPEEX_CODEC) {
                     if (encoder != null) {
                        // FRAME_SIZE/2 is 160, the number of samples one 320-byte read yields.
                        encoder.processData(ADPeltaRen.handler.txReadBuffer, FRAME_SIZE/2);
                        int size = encoder.getProcessedDataByteSize();

                        // A new array sized to this frame's encoded output, so packet lengths
                        // follow the encoder.
                        byte[] buffer = new byte[size];
                        encoder.getProcessedData(buffer, 0);

                        clientPkt.setLen((short)size);
                        clientPkt.setData(buffer);
                        clientPkt.setCommand(HSConstant.COMMAND_SPEEX_CODEC);
                        // Happens when client disconnects while signal is coming in
                        if (ADPeltaRen.handler.getTCPConnection() != null)
                        {
                           // Breaking here or in the else branches leaves the loop and goes
                           // straight to the recorder cleanup.
                           ADPeltaRen.handler.getTCPConnection().sendPacket(clientPkt);
                        } else
                           break;

                     } else
                        break;

                  }
                  // Linear 8 kHz
                  if (ADPeltaRen.handler.getCodec() == HSConstant.COMMAND_NO_CODEC) {
                     // Each sample is truncated to int and its low two bytes are written
                     // little-endian at the running offset.
                     for (int g = 0; g < HSConstant.TX_AUDIO_BUFFER_SIZE; g++) {
                        int sample = (int) ADPeltaRen.handler.txReadBuffer[g];
                        int pos = g * 2 + currentSize;
                        outBuffer[pos] = (byte) (sample & 0xff);
                        outBuffer[pos + 1] = (byte) ((sample >> 8) & 0xff);
                     }

                     // The offset moves a fixed 320 bytes per frame; after ten frames it reaches
                     // 3200 and the whole buffer goes out as one packet.
                     currentSize += 320;

                     if (currentSize == BUFFER_LENGTH * 10) {
                        clientPkt.setLen((short)outBuffer.length);
                        clientPkt.setData(outBuffer);
                        clientPkt.setCommand(HSConstant.COMMAND_NO_CODEC);

                        ADPeltaRen.handler.getTCPConnection().sendPacket(clientPkt);

                        currentSize = 0;
                     }

                  }
                  // At most one queued control packet is sent per pass, after the audio, and only
                  // while connected.
                  if (messagePtrIn != messagePtrOut) {
                     clientPkt = messageQueue[messagePtrOut];
                     clientPkt.setSequence(ADPeltaRen.handler
                           .getTCPConnection().getSequence());
                     ADPeltaRen.handler.getTCPConnection().sendPacket(
                           clientPkt);
                     if (++messagePtrOut >= MAX_MESSAGES)
                        messagePtrOut = 0;
                  }

               }
         }
         // Cleanup runs on every exit path from the loop, including breaks; clearing isRecording
         // releases the wait in stop.
         if (null != recorder) {
            recorder.stop();
            recorder.release();
            recorder = null;              
         }
         if (recordingThread != null) {
            recordingThread = null;
         }
         isRecording = false;
      }
   }

   /**
    * The first byte of msg becomes the command and the rest becomes the payload, so "T1" sends
    * command 'T' with payload "1". An empty string throws. The ring is not checked for fullness.
    */
   public void sendMessage(String msg) {
      messageQueue[messagePtrIn].setCommand((short)msg.getBytes()[0]);
      messageQueue[messagePtrIn].setLen((short)msg.substring(1).getBytes().length);
      messageQueue[messagePtrIn].setData(msg.substring(1).getBytes());
      if (++messagePtrIn >= MAX_MESSAGES)
         messagePtrIn = 0;
      ADPeltaRen.handler.resetRadioTimer();
   }

   public int getQrg() {
      return qrg;
   }

   public int getBand() {
      return band;
   }

   public double getThresh() {
      return thresh;
   }

   public double getAttack() {
      return (attack * 1000.0);
   }

   public double getRelease() {
      return (release * 1000.0);
   }

   public boolean getBoostStatus() {
      return boostOn;
   }

   public double getBoost() {
      return boost;
   }

   public int getVoxDelay() {
      return voxDelay;
   }

   public int getComp() {
      return comp;
   }

   public double getVoxGain() {
      return voxGain;
   }

   public int getSimOff() {
      return simOff;
   }

   /**
    * The string has the form "M:" + callsign + ":" + MD5 of the password + ":" + the getOldVersion
    * value + ":". The sequence is reset to 0 on both the packet and the connection before sending.
    */
   public void login() {
      String login = "M:" + ADPeltaRen.handler.getCallsign() + ":"
            + ADPeltaRen.handler.getMD5Hash(ADPeltaRen.handler.getPassword()) + ":"
            + ADPeltaRen.handler.getOldVersion() + ":";
      HSPacket client_tcp = new HSPacket();
      client_tcp.setCommand(HSConstant.COMMAND_LOGIN);
      client_tcp.setSequence((short)0);
      ADPeltaRen.handler.getTCPConnection().setSequence(
            (short)0);
      client_tcp.setData(login.getBytes());
      client_tcp.setLen((short)login.getBytes().length);
      ADPeltaRen.handler.getTCPConnection().sendPacket(client_tcp);
   }

   /**
    * Raw characters written directly to the connection, without an HSPacket wrapper.
    */
   public void sendPing() {
      String login = "PING\n";
      ADPeltaRen.handler.getTCPConnection().sendChars(login.toCharArray(),
            login.length());
   }

   /**
    * A 30-byte header of zeros goes first, with byte 29 holding the length cast to a byte. A
    * length of 300 therefore reads as 44, and anything over 127 is negative as a signed byte.
    */
   public void sendDirect(String data) {
      char[] direct = data.toCharArray();
      byte[] size = new byte[30];
      size[0] = 0;
      size[1] = 0;
      size[2] = 0;
      size[3] = 0;
      size[29] = (byte) direct.length;
      ADPeltaRen.handler.getTCPConnection().sendBuf(size, 30);
      ADPeltaRen.handler.getTCPConnection().sendChars(direct, direct.length);
   }

   public void setReceiver(Receiver rx) {
      this.rx = rx;
   }

   public void setBoost(double val) {
      boost = val;
   }

   public void setPeak(boolean val) {
      peak = val;
   }

   public void setBoostOn() {
      boostOn = true;
   }

   public void setBoostOff() {
      boostOn = false;
   }

   public void setComp(int val) {
      comp = val;
   }

   public void setVoxGain(double val) {
      voxGain = val;
   }

   public void setVoxDelay(int val) {
      voxDelay = val;
   }

   /**
    * Four-digit values get a leading zero, so 7100 sends "A07100"; other lengths pass through
    * unchanged.
    */
   public void setQrg(int val) {
      String qrgStr = "" + val;
      sendMessage("A" + ((qrgStr.length() == 4) ? ("0" + qrgStr) : qrgStr));
      qrg = val;
   }

   /**
    * With the arguments used by startRecording, 8000*0.02 gives 160 samples of amplitude 2000, 10
    * samples per 800 Hz cycle. They are stored little-endian in 321 bytes, and the last byte stays
    * zero.
    */
   public byte[] note(double freq, double duration, double amp) {
      int size = (int) (SAMPLING_RATE * duration);
      byte[] output = new byte[size * 2 + 1];
      int counter = 0;
      for (int f = 0; f < size; f++) {
         short outNum = (short) (Math.sin(2.0 * Math.PI * counter
               * freq / SAMPLING_RATE) * amp);
         output[(f * 2)] = (byte) outNum;
         output[(f * 2) + 1] = (byte) (outNum >> 8);
         counter++;
      }

      return output;

   }

   public boolean isRecording() {
      return isRecording;
   }

   public void setMicLevel(int level) {
      micLevel = level / 255.0f;
   }

   public void setAntenna(int antenna, int azimuth) {
      sendMessage("A" + antenna + " " + azimuth);
   }

   public void setBand(int val, String str) {
      // Tell the host to setBand
      sendMessage("B" + val);
   }

   /**
    * Text over 200 characters is cut to its first 200 before queuing.
    */
   public void sendChatMessage(String str) {
      if (str.length() > 200)
         str = str.substring(0, 200);
      sendMessage("C" + str);
   }

   public void setAzimuth(int value) {
      sendMessage("D" + value);
   }

   public void setFilter(int value) {
      sendMessage("F" + value);
   }

   public void setAGC(int value) {
      sendMessage("G" + value);
   }

   public void setMode(int value) {
      this.sendMessage("M" + value);
   }

   public void setRxBytesInBuffer(int value) {
      sendMessage("K" + value);
   }

   public void setPower(int val) {
      sendMessage("P" + getRealTransmitterPower(val));
   }

   public void setTxQrg(int val) {
      String newStr = "" + val;
      sendMessage("X" + ((newStr.length() == 4) ? ("0" + newStr) : newStr));

   }

   public void setRxQrg(int val) {
      String newStr = "" + val;
      sendMessage("Q" + ((newStr.length() == 4) ? ("0" + newStr) : newStr));
   }

   public void setAGCGain(double value) {
      gain = (float) value;
   }

   public void setRfGain(int value) {
      sendMessage("R" + value);
   }

   public void setSimOff(int value) {
      sendMessage("S" + value);
   }

   public void setPttOn() {
      sendMessage("T1");
   }

   /**
    * Rearming hitIt makes the next PTT press flush the buffered audio again.
    */
   public void setPttOff() {
      sendMessage("T0");
      hitIt = true;
   }

   public void setPowerAmp(boolean val) {
      powerAmp = val;
   }

   /**
    * Scales a 0–255 setting linearly to the maximum of the selected amplifier and truncates, so
    * 255 gives the full constant and 128 about half.
    */
   protected int getRealTransmitterPower(int power) {
      double mul = power / 255.0;
      return (int) (mul * ((!powerAmp) ? (HSConstant.POWER_100W) : (HSConstant.POWER_1KW)));
   }

   public void setThresh(double val) {
      thresh = val;
   }

   /**
    * Stored in seconds; getAttack multiplies back to milliseconds.
    */
   public void setAttack(double val) // ms
   {
      attack = val / 1000.0;
   }

   /**
    * Stored in seconds; getRelease multiplies back to milliseconds.
    */
   public void setRelease(double val) // ms
   {
      release = val / 1000.0;
   }

   public void setTicker(int ticker) {
      audioTicker = ticker;
   }
}

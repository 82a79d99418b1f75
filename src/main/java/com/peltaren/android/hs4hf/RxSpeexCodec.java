/*
 * Runs the receive side of an audio link. A background thread reads packets from the handler's TCP
 * connection and turns speex-coded or raw 16-bit PCM payloads into 320-byte frames in the
 * handler's rxReadBuffer. Each frame is played through an AudioTrack after automatic gain control
 * and VU metering. start() must come first, since it builds the AudioTrack and the thread that
 * runs writeAudioDataToSpeaker; stop() clears majorloop so that loop ends and releases the track.
 * Inline packets carrying text, FFT bytes or credentials are passed to the handler or kept here,
 * while gain, the smoothed VU value and the beep flags persist across frames and are set from
 * other threads.
 */
package com.peltaren.android.hs4hf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.StreamCorruptedException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.xiph.speex.SpeexDecoder;

public class RxSpeexCodec {

	protected byte[] userCredentials;

	float maxGain;
	float minGain;
	float volume;
	int qrg;
	Transmitter tx;
	AudioFormat format;
	Thread tickerThread;
	boolean beepIt = false;
	boolean beepAlert = false;
	byte[] note;
	byte[] alertNote;
	/**
	 * Current AGC multiplier, kept between 0.01 and 1.0 across frames, so the AGC only ever
	 * attenuates.
	 */
	double gain = 1.0;
	int rms = 0;
	
	int DSB = 0;
	int CW = 1;
	int mode = 0; // Default DSB
	int messByte = 0;
	boolean override = false;
	boolean rxon = false;
	static final int SAMPLING_RATE = 8000;
	/**
	 * Each speex packet is decoded from exactly this many leading bytes; shorter payloads are not
	 * decoded and rxReadBuffer keeps its previous frame.
	 */
	static final int ENCODED_PACKET_SIZE = 28;
	/**
	 * One playback frame: 320 bytes is 160 16-bit mono samples, 20 ms at 8000 Hz.
	 */
	static final int AUDIOBUFFER = 320;
	/**
	 * Five frames of AUDIOBUFFER, 100 ms of audio; an uncoded packet is split from a buffer of
	 * this many bytes.
	 */
	static final int BUFFER_LENGTH = 1600;
	static final int FRAME_SIZE = AUDIOBUFFER;
	static final int CONTROL_BUFFER_SIZE = 40;
	static final int CLUSTER_BUFFER_SIZE = 10;
	static final int CODEC_MODE = 0;

	static final int SPEEX_NB_MODE = 0;
	static final int SPEEX_WB_MODE = 1;
	static final int SPEEX_UWB_MODE = 2;
	
	String[] clusterData = new String[CLUSTER_BUFFER_SIZE];
	int clusterPtr = 0;
	
	String[] privateData = new String[CLUSTER_BUFFER_SIZE];
	int privatePtr = 0;
	
	String[] chatData = new String[CLUSTER_BUFFER_SIZE];
	int chatPtr = 0;
	
	String[] alertData = new String[CLUSTER_BUFFER_SIZE];
	int alertPtr = 0;
	
	boolean runThread = false;

	
	static String[] modeString;
	
    Thread myThread;
    
    /**
     * Scales how fast the displayed VU value rises and falls per frame, as used in play100ms.
     */
    float agc = 1.7f;
    
    boolean isPlaying = false;
    
    int bufferLengthInBytes = BUFFER_LENGTH;    

    double vu = 0;
    double oldVu = 0;
    
    boolean peak = false;
    
    int filter = 0;
    
    AudioTrack player = null;
    
    int numBytesRead = 0;
    
    SpeexDecoder decoder;
    
    boolean majorloop = true;
    
    byte[] fftData = {};
    
    float[] floatBuffer = new float[BUFFER_LENGTH+10];
    
    float[] spectrumA = new float[17];
    float[] spectrumB = new float[17];
    float[] spectrumC = new float[17];
    float[] spectrumD = new float[17];

    byte[] packetData = new byte[8199];
    byte[] audioData = new byte[323];
    byte[] slaskData = new byte[AUDIOBUFFER];
    byte[] output = new byte[AUDIOBUFFER+1];
    /**
     * Silence frame written in place of audio while reception is muted.
     */
    byte[] outputnull = new byte[AUDIOBUFFER+1];
    byte[] empty = new byte[AUDIOBUFFER+1];

    public RxSpeexCodec() {
    	for(int n=0; n<AUDIOBUFFER; n++)
    		outputnull[n] = 0;
    }
    
    
    Thread playerThread;
    
  	public void init() {
        // At 8000 Hz a 0.05 s tone is 400 samples, giving an 801-byte array; the alert tone is 800
        // samples, 1601 bytes, both at amplitude 2000 of a possible 32767.
        note = note(1000, 0.05, 2000);      
        alertNote = note(800, 0.1, 2000);      
  	}

  	
  	public byte[] getFFTData() {
  			return fftData;
  	}
  	
    public void startPlaying() {       
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        player = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLING_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        
        isPlaying = true;
        
        
        // A newly built AudioTrack is stopped, so play() starts it before frames are written to it
        // in stream mode.
        if (player.getPlayState() == AudioTrack.PLAYSTATE_PAUSED || player.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
        	player.play();
        
        // The player thread owns the decode and playback loop and also releases the track when
        // that loop ends.
        playerThread = new Thread(new Runnable() {
            @Override
            public void run() { writeAudioDataToSpeaker(); }
        }, "AudioPlayer Thread");

        playerThread.setPriority(Thread.MIN_PRIORITY);
        playerThread.start();
      }
    
    
    public void start() {
    	majorloop = true;
    	startPlaying();
    }
    
    public void stop() {
    	// Only clears the loop flag; the player thread notices at its next check of the flag and
    	// then releases the AudioTrack itself.
    	majorloop = false;
    	myThread = null;
    	playerThread = null;
    }

    
    public void startPlayback() {
    }
    
    public void stopPlayback() {               
    }    
    
    public void setTransmitter(Transmitter t) {
    	tx = t;
    }
    
    public void setReceiveOn() {
    	rxon = true;
    }
    
    public void setReceiveOff() {
    	rxon = false;
    }
    
    public void destroy() {
        myThread = null;
    }

    	  
    public void writeAudioDataToSpeaker() {
    	  
      // play100ms reads and rewrites this handler buffer in place as the current frame, so it must
      // exist before the first packet arrives.
      ADPeltaRen.handler.rxReadBuffer = new byte[AUDIOBUFFER];
      decoder = new SpeexDecoder();
      // Narrowband mode, 8000 Hz, mono, enhancement on, matching the AudioTrack set up in
      // startPlaying.
      decoder.init(CODEC_MODE, SAMPLING_RATE, 1, true);
      
      // Starts above any expected buffered byte count so the first reading always replaces it; it
      // is reset to this after each report.
      int available = 10000;
      int cnt = 0;
      
      while (majorloop) {
    	  while (ADPeltaRen.handler != null && majorloop && ADPeltaRen.handler.getTCPConnection() != null) {
    		  
    		  HSPacket packet = ADPeltaRen.handler.getTCPConnection().readPacket();
    		  // A null packet ends the session: both loops stop and the user is marked logged out.
    		  if (packet == null) {
    			  majorloop = false; 

    			if (ADPeltaRen.handler != null)
  	    		ADPeltaRen.handler.setLoggedIn(false);

  	    		break; 
    		  } 

    		  ADPeltaRen.handler.getTCPConnection().setSequence(packet.getSequence()); 
    		  
    		  handleInlineData(packet);
    		  
    		  // Report the smallest number of buffered bytes seen since the last report
    		  try {
      		 if (ADPeltaRen.handler.getTCPConnection().inputStream.available() < available) {
  					available = ADPeltaRen.handler.getTCPConnection().inputStream.available();  					
  			}
      		 
   			     // The minimum is reported every 16th packet when the handler's codec is 35,
   			     // otherwise every 80th; with cnt starting at 0 the first report comes on the
   			     // first packet. Exceptions here are swallowed so metering never stops playback.
   			     if ((cnt++ % ((ADPeltaRen.handler.getCodec() == 35 ? 16 : 80))) == 0) {
 	   				 ADPeltaRen.handler.setBytesInRxBuffer(available);
 	   				 ADPeltaRen.handler.getTx().setRxBytesInBuffer(available);
 	   				 available = 10000;
 	   		     }    			 
  		    } catch (Exception e2) {
  		    	
  		    }
    		  
    		  if (packet.getCommand() == HSConstant.COMMAND_NO_CODEC) {

    			  byte[] stereoData = packet.getData();
    			  // Up to 1600 bytes are copied; a shorter payload leaves the rest of the freshly
    			  // allocated buffer zero, so its trailing frames play as silence.
    			  ByteBuffer stereoBuffer = ByteBuffer.allocate(BUFFER_LENGTH).put(stereoData, 0, Math.min(stereoData.length, BUFFER_LENGTH));

    			  ((Buffer) stereoBuffer).rewind();

    			  // Five 320-byte slices cover the whole 1600-byte buffer, each copied into
    			  // rxReadBuffer and played before the next.
    			  for (int n = 0; n < 5; n++) {
    				  stereoBuffer.get(ADPeltaRen.handler.rxReadBuffer, 0, AUDIOBUFFER);

    				  play100ms();  
    			  }
    		  }

    		  
   	    if (packet.getCommand() == HSConstant.COMMAND_SPEEX_CODEC) { // Receive Encoded Speex Data

	    	  try {
	    		  
	    	if (decoder != null && packet.getData().length >= ENCODED_PACKET_SIZE) {
	    		  decoder.processData(packet.getData(), 0, ENCODED_PACKET_SIZE);

	    		  decoder.getProcessedData(ADPeltaRen.handler.rxReadBuffer, 0);
	    	}

   	    	} catch (StreamCorruptedException e) {
   	    		// A corrupt speex stream logs the user out and skips playing this packet.
   	    		ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "RXSpeexCodec(1)");
   	    		continue;
   	    	}

  		  play100ms();  
   	    }

    	  }
      }
      // Reached only after majorloop goes false; the track is released here on the player thread.
      if (playerThread != null)
      playerThread = null;

      if (player != null) {
      player.release();
      player = null;
      }
      
      decoder = null;
  }
    
    
    
    /**
     * Plays the 320-byte frame in rxReadBuffer: calls HMBRxAction, then either writes silence or
     * applies AGC to each sample, updates both VU values, writes the frame, and finally any
     * pending beep.
     */
    private void play100ms() {
    	
  	    				numBytesRead = ADPeltaRen.handler.rxReadBuffer.length;
  	    				
					setPeak(false);
					
					try {
						ADPeltaRen.handler.HMBRxAction();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
  	    				
  	    				// When muted, silence is written and the AGC and VU steps are skipped, so
  	    				// gain and both VU values keep their last values.
  	    				if ((override && mode == DSB) || rxon == false) {
  	    					player.write(outputnull, 0, AUDIOBUFFER);
  	    					return;
  	    				}
  	    				
	    					rms=0;
  	    				
  	    				for(int n=0; n<numBytesRead; n+=2) {
  	    					
  	    			        // Rebuilds each little-endian sample from its low and high byte.
  	    			        short analogValue = (short) (ADPeltaRen.handler.rxReadBuffer[n] & 0xff);
  	    			        analogValue += (short) ((ADPeltaRen.handler.rxReadBuffer[n+1] & 0xff) << 8 & 0xff00);
  	    			        
  	    					short scaledValue;
  	    					int energy;
  	    					
  	    					// A threshold of 0 or less turns scaling off: samples pass unchanged,
  	    					// though gain is still updated below.
  	    					if (ADPeltaRen.handler.getRxAGCThreshold() > 0) {
  	    						scaledValue = (short) (analogValue * gain);
  	    						energy = Math.abs((int)(analogValue*gain));
  	    					}
  	    					else {
  	    						energy = Math.abs(analogValue);
  	    						scaledValue = analogValue;
  	    					}
	    					
  	    					// The VU sum uses the unscaled sample, so the meter shows the incoming
  	    					// level rather than the AGC output.
  	    					int gainEnergy = Math.abs(analogValue);
  	    					
  	    					// Per sample, gain rises by release/1,000,000 while the level is under
  	    					// threshold*100, else falls by attack/100,000. Example: threshold 20
  	    					// puts the level at 2000; with attack 10 a frame of 160 loud samples
  	    					// lowers gain by 160*0.0001 = 0.016.
  	    					if (energy < ADPeltaRen.handler.getRxAGCThreshold()*100) {
  	    						gain += ((double)ADPeltaRen.handler.getRxAGCRelease()/1000000);
  	    						if (gain > 1)
  	    							gain = 1.0;
  	    					} else {
  	    						gain -= ((double)ADPeltaRen.handler.getRxAGCAttack()/100000);
  	    						if (gain < 0.01)
  	    							gain = 0.01f;
  	    					}
	    					
  	    					rms += gainEnergy;
  	    					
  	    					// Writes the scaled sample back in the same little-endian order the
  	    					// AudioTrack expects.
  	    					ADPeltaRen.handler.rxReadBuffer[n] = (byte) (scaledValue & 0xff);
  	    					ADPeltaRen.handler.rxReadBuffer[n+1] = (byte) ((scaledValue & 0xff00) >> 8 & 0xff);
  	    					
  	    				}
  	    				
  	    				// All integer division: rms sums 160 sample magnitudes but is divided by
  	    				// 320 bytes, then by 90. Example: every sample at 9000 gives 1,440,000/320
  	    				// = 4500, /90 = 50; full scale reaches 182, above the 99 cap used for the
  	    				// smoothed value.
  	    				vu = (rms/numBytesRead)/90;
  	    				 
	    				ADPeltaRen.handler.setRealRxVU(vu);
	    					
  	    				// The displayed value steps toward vu by agc*0.25 up or agc*0.15 down per
  	    				// frame, clamped to 0..99; with agc 1.7 that is 0.425 up and 0.255 down.
  	    				if (vu >= oldVu) {
  	    					oldVu += agc*0.25;
	    					
  	    					if (oldVu > 99)
  	    						oldVu = 99;
  	    				}
  	    				else {
  	    					oldVu -= agc*0.15;
	    					
  	    					if (oldVu < 0)
  	    						oldVu = 0;
  	    				}
	    				
	    				ADPeltaRen.handler.setRxVU(oldVu);
	    				
	    				try {
  	    			// A stream-mode write may accept fewer bytes than offered, so this loops until
  	    			// the whole frame is written, each time from where the last write ended. An
  	    			// error code ends the frame.
  	    			while(numBytesRead > 0 && ADPeltaRen.handler.getTCPConnection().isConnected() && majorloop) {
  	    				if (ADPeltaRen.handler.getTCPConnection().isConnected() && majorloop) {
  	    					// The offset length - numBytesRead is the first byte not yet written;
  	    					// for 320 bytes with 200 written, the next write starts at 200 with
  	    					// 120 left.
  	    					int numBytesWritten = player.write(ADPeltaRen.handler.rxReadBuffer,
  	    							ADPeltaRen.handler.rxReadBuffer.length - numBytesRead, numBytesRead);
  	    					if (numBytesWritten < 0) break;
  	    					numBytesRead -= numBytesWritten;
  	    				}

  	    			}
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					return;
	    				}
  	    				
		
  	    				// Beeps are written after the frame so they follow it in the stream, and
  	    				// each flag is cleared after one play.
  	    				if (beepIt == true) {
  	    					play(note);
  	    					
  	    					beepIt = false;
  	    				}
  	    				
  	    				if (beepAlert == true) {
  	    					play(alertNote);
  	    					
  	    					beepAlert = false;
  	    				}
    }
    

    
    public void setFilter(int f) {
    	filter = f;
    }
    
    public int getFilter() {
    	return filter;
    }
    
    public void setPeak(boolean p) {
    	peak = p;
    }
    
    public void setVolume(int v) {
    	volume = v;
    }
 

    private void addCredentials(byte[] data) {
    	userCredentials = data;    	
    	ADPeltaRen.handler.addCommand(18, 13, 9, "RECEIVED");
    }
    
    
    /**
     * Returns the entry at the pointer and then steps the pointer down, never below 0; at 0 it
     * returns an empty string. The other three getters below work the same way on their own
     * arrays.
     */
    public String getClusterData() {
    	String s = "";
    	
    	if (clusterPtr > 0) {
    		s = clusterData[clusterPtr--];
    		
    		if (clusterPtr < 0)
    			clusterPtr = 0;
    	}
    	
    	return s;
    }
    
    public String getPrivateData() {
    	String s = "";
    	
    	if (privatePtr > 0) {
    		s = privateData[privatePtr--];
    		
    		if (privatePtr < 0)
    			privatePtr = 0;
    	}
    	
    	return s;
    }
    
    public String getChatData() {
    	String s = "";
    	
    	if (chatPtr > 0) {
    		s = chatData[chatPtr--];
    		
    		if (chatPtr < 0)
    			chatPtr = 0;
    	}
    	
    	return s;
    }
    
    public String getAlertData() {
    	String s = "";
    	
    	if (alertPtr > 0) {
    		s = alertData[alertPtr--];
    		
    		if (alertPtr < 0)
    			alertPtr = 0;
    	}
    	
    	return s;
    }
    
    
    public boolean getPeak() {
    	return peak;
    }
    
    
    /**
     * Dispatches on the payload's first byte; message kinds forward the text after that byte to
     * the handler's command queue, tagged with a server message category. Unknown first bytes and
     * non-inline packets are ignored.
     */
    private void handleInlineData(HSPacket packet) {
        if (packet.getCommand() == HSConstant.COMMAND_INLINE_DATA && packet.getData() != null && packet.getData().length > 0) {
			switch (packet.getData()[0]) {
			case 87: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_SERVER, new String(packet.getData()).substring(1));
				break;
			case 89: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_COMMAND, new String(packet.getData()).substring(1));
				break;
			case 72: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_CLUSTER, new String(packet.getData()).substring(1));
				break;
			case 71: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_PRIVATE, new String(packet.getData()).substring(1));
				break;
			case 73: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_CHAT, new String(packet.getData()).substring(1));
				break;
			// Credentials are stored with the marker byte included, and receipt is acknowledged
			// through the handler.
			case 77: addCredentials(packet.getData());
				break;
			case 88: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_CONTROL, new String(packet.getData()).substring(1));
				break;
			case 78: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_ALERT, new String(packet.getData()).substring(1));
				break;
			case 79: ADPeltaRen.handler.addCommand(1, HSConstant.CLASS_MESSAGE, HSConstant.SERVER_MSG_KICKED, new String(packet.getData()).substring(1));
				break;
			// FFT bytes start after a two-byte header and end at the smaller of the declared
			// length and the payload size. Example: length 10 with a 12-byte payload keeps bytes 2
			// to 9; under two bytes gives a negative length and fftData is left as it was.
			case 67: int fftLen = Math.min(packet.getLen(), packet.getData().length) - 2;
				if (fftLen >= 0)
					fftData = ByteBuffer.allocate(fftLen).put(packet.getData(), 2,  fftLen).array();
				break;
			// Drops two leading characters, not one, before passing the text on.
			case 90: String data = new String(packet.getData()).substring(2); ADPeltaRen.handler.addCommand(19, 0, 0, data);
				break;
			}
		}
    }

    

    
    public int getQrg() {
    	return qrg;
    }
    
    public void setQrg(int qrg) {
    	this.qrg = qrg;
    }
    
    public void setOverride(boolean b) {
    	override = b;
    }
 

    public byte[] getCredentials() {
    	return userCredentials;
    }
    
    
    public void setAgc(float s) {
    	agc = s;
    }
    
    public float getAgc() {
    	return agc;
    }
    
    public void beep() {
    	beepIt = true;
    }
    
    public void beepAlert() {
    	beepAlert = true;
    }
    
    /**
     * Builds a sine tone of freqOfTone Hz lasting the given seconds as little-endian 16-bit PCM at
     * 8000 Hz, with amplitude in sample units; the array has one spare byte past the samples.
     */
    public byte[] note(double freqOfTone, double second, double amplitude) {
        double  sampleRate          = SAMPLING_RATE;
        
        double dnumSamples = sampleRate * second;
        
        int     numSamples          =  (int)dnumSamples;
        
        double  sample[]            = new double[numSamples];
        byte    generatedSnd[]      = new byte[2 * numSamples + 1];

        for (int i = 0; i < numSamples; ++i) {     // Fill the sample array
            sample[i] = Math.sin(i * 2 * Math.PI * freqOfTone / (sampleRate));
        }

        int idx = 0;
        int i = 0 ;
        
        // Convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.

        for (i = 0; i < numSamples; ++i) {
            short theShort = (short) (sample[i] * amplitude);

            generatedSnd[idx++] = (byte) theShort;
            generatedSnd[idx++] = (byte) (theShort >> 8);
        }
        
		return generatedSnd;
    }
    
    public void play(byte[] stream) {
   	    // Needs player from startPlaying; length-1 leaves out the spare trailing byte that note()
   	    // adds.
   	    player.write(stream, 0, stream.length-1);
   	    
    }
    
    public void setMode(int m) {
    	mode = m;
    }
    
    public int getMode() {
    	return mode;
    }
    
    public void flushAudio() {
    	// Discards audio queued in the track but not yet played; does nothing before startPlaying.
    	if (player != null)
    		player.flush();
    }
    
  
}

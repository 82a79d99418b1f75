/*
 * Acts as a line-oriented TLS client: connect() opens a socket through the default
 * SSLSocketFactory, wraps its streams in an ISO-8859-1 reader and writer, and sends a hashed key
 * as the first line. Callers then read whole lines with getData or raw bytes with the getRaw
 * methods, all from the same socket input. The public connected flag tracks link state. End of
 * stream marks the user logged out through the handler, while exceptions switch the application to
 * logout mode with a tag naming the failing method.
 */
package com.peltaren.android.hs4hf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSL {
	
	  String server;
	  int port;
	  SSLSocket sslsocket;
	  BufferedReader input;
	  OutputStreamWriter output;
	  InputStream inputstream;
	  Thread myThread;

	  public boolean connected = false;
	  

	  public void setServer(String s) {
		  server = s;
	  }

	  public void setPort(int n) {
		  port = n;
	  }

	  public void disconnect() {

		try {
			if (sslsocket != null) {
				sslsocket.close();
			}
			connected = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	  
	  public void connect() {

	    try {
	        SSLSocketFactory sslsocketfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();

	        sslsocket = (SSLSocket) sslsocketfactory.createSocket(server, port);

	        sslsocket.setKeepAlive(true);

	        // Reads block at most 60 s; a timeout throws, which the read methods treat like any
	        // other failure and log out.
	        sslsocket.setSoTimeout(60000);


	    	String keypass = "KEYPASS_PLACEHOLDER";

	    	
	        OutputStream os = sslsocket.getOutputStream();
	        output = new OutputStreamWriter(os, "ISO-8859-1");

	        inputstream = sslsocket.getInputStream();
	        InputStreamReader isr = new InputStreamReader(inputstream, "ISO-8859-1");
            input = new BufferedReader(isr);
	        // The key sent is the uppercased getMD5Hash result of keypass placed between an h and
	        // an s.
	        String myKey = ADPeltaRen.handler.getMD5Hash("h"+keypass+"s").toUpperCase();
	        // Set before sendData, which writes only while connected is true.
	        connected = true;
	        sendData(myKey);

	    }
	    catch (Exception exception)
	    {
	    	exception.printStackTrace();
	        connected = false;
	    }
	    
	  }
	  

	  /**
	   * Each line ends in a single newline and is flushed at once; calling this while disconnected
	   * logs out instead of writing.
	   */
	  public void sendData(String s) {
		  try {
			  if (connected) {
	                output.write(s+"\n");
	                output.flush();
			  } else {
	    			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "SSL(1)");
	    			connected = false;
			  }
		  	} catch (Exception e2) {
	    			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "SSL(2)");
	    			connected = false;
		  }
	  }
		  
	  
	  /**
	   * Returns null at end of stream and an empty string after a read failure.
	   */
	  public String getData() throws Exception {
		 String str = "";
			
		 try {
	       str = input.readLine();
	       
	       if (str == null) {
	    			connected = false;
	    			ADPeltaRen.handler.setLoggedIn(false);
	       }
		 } catch (Exception e) {
	    			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "SSL(3)");
	    			connected = false;
		 }

	       return str;
	    }
	  
	  
	  /**
	   * Returns the next byte as 0..255, or -1 at end of stream or on failure.
	   */
	  public int getRawData() {
			 int n = -1;
				
			 try {
		        // The BufferedReader may already hold bytes read ahead from this stream, and raw
		        // reads do not see them.
		        n = inputstream.read();
		        if (n == -1) {
		        	connected = false;
		        	ADPeltaRen.handler.setLoggedIn(false);
		        }
			 } catch (Exception e) {
				connected = false;
				e.printStackTrace();
	    			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "SSL(4)");
			 }
		       		return n;
		    }
	  
	  public byte[] getRawDataByte() {
		     byte b[] = new byte[1];
				
			 try {
				 // The read's count is ignored, so at end of stream or on failure the returned
				 // byte stays 0.
				 inputstream.read(b, 0, 1);
			 } catch (Exception e) {
		    	e.printStackTrace();
		    	connected = false;
	    			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "SSL(5)");
			 }
		     
		     
		       return b;
	  }
	  
	  
	  /**
	   * Reads until len bytes are filled. At end of stream the bytes read so far are returned, after
	   * marking the user logged out.
	   */
	  public byte[] getRawDataBytes(int len) {
		     byte b[] = new byte[len];
				
			 try {
				 int read = 0;
				 while (read < len) {
					 int n = inputstream.read(b, read, len - read);
					 if (n == -1) {
						 connected = false;
						 ADPeltaRen.handler.setLoggedIn(false);
						 return Arrays.copyOf(b, read);
					 }
					 read += n;
				 }
			 } catch (Exception e) {
		    	// On failure the full-length array is returned with unread bytes left zero.
		    	e.printStackTrace();
		    	connected = false;
	    			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "SSL(6)");
			 }
		     
		     
		       return b;
	  }
	  
	  
		public boolean isConnected() {
		
			return connected;
		}
	  
	  
	/**
	 * True when no socket exists yet; otherwise reports whether the socket's input side is shut
	 * down.
	 */
	public boolean isSSLSocketClosed() {
		if (sslsocket != null)
			return sslsocket.isInputShutdown();
		
		return true;
	}
}

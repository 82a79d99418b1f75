/*
 * Works as the same TLS line client as SSL, except that connect() always uses one fixed host
 * whatever setServer is given, sets no keep-alive, and sends the uppercased getMD5Hash result of
 * its own fixed string as the first line. Failures here only clear connected and mark the user
 * logged out, instead of switching the application to logout mode. Lines, single bytes and byte
 * blocks are all read from the same socket input, as in SSL.
 */
package com.peltaren.android.hs4hf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSL_DEBUG {
	
	  String server;
	  int port;
	  SSLSocket sslsocket;
	  BufferedReader input;
	  OutputStreamWriter output;
	  InputStream inputstream;
	  Thread myThread;

	  
	  public boolean connected = false;
	  

	  public void setServer(String s) {
		  server = "dev.server.example";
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

	        sslsocket.setSoTimeout(60000);

	        OutputStream os = sslsocket.getOutputStream();
	        output = new OutputStreamWriter(os, StandardCharsets.ISO_8859_1);

	        inputstream = sslsocket.getInputStream();
	        InputStreamReader isr = new InputStreamReader(inputstream, StandardCharsets.ISO_8859_1);
            input = new BufferedReader(isr);
	        String myKey = ADPeltaRen.handler.getMD5Hash("DEV_KEY_PLACEHOLDER").toUpperCase();
	        // connected is set before sendData, which only writes while it is true.
	        connected = true;
	        sendData(myKey);

	    }
	    catch (Exception exception)
	    {
	    	exception.printStackTrace();
	        connected = false;
	    }
	    
	  }
	  

	  
	  public void sendData(String s) {
		  try {
			  if (connected) {
	                output.write(s+"\n");
	                output.flush();
			  } else {
		    			connected = false;
			  }
		  	} catch (Exception e2) {
	    			ADPeltaRen.handler.setLoggedIn(false);
	    			connected = false;
		  }
	  }
		  
	  
	  /**
	   * Returns null at end of stream and an empty string after a failure.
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
	    			ADPeltaRen.handler.setLoggedIn(false);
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
		        n = inputstream.read();
		        if (n == -1) {
		        	connected = false;
		        	ADPeltaRen.handler.setLoggedIn(false);
		        }
			 } catch (Exception e) {
				connected = false;
				e.printStackTrace();
	    			ADPeltaRen.handler.setLoggedIn(false);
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
ADPeltaRen.handler.setLoggedIn(false);
			 }
		     
		     
		       return b;
	  }
	  
	  
	  public byte[] getRawDataBytes(int len) {
		     byte b[] = new byte[len];
				
			 try {
				 // A single read may return fewer than len bytes; the rest of the array stays
				 // zero, as it does after a failure.
				 inputstream.read(b, 0, len);
			 } catch (Exception e) {
		    	e.printStackTrace();
		    	connected = false;
ADPeltaRen.handler.setLoggedIn(false);
			 }
		     
		     
		       return b;
	  }
	  
	  
		public boolean isConnected() {
		
			return connected;
		}
	  
	  
	/**
	 * True when there is no socket; otherwise whether the socket's input side is shut down.
	 */
	public boolean isSSLSocketClosed() {
		if (sslsocket != null)
			return sslsocket.isInputShutdown();
		
		return true;
	}
}

package com.peltaren.android.hs4hf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The data communication with the PeltaRen server is done via {@link TCPConnection}.
 * This class is used to handle the data packets.
 *
 * A packet consists of an 8 byte header (signature, command, sequence and
 * data length, each a little endian 16 bit value) followed by the data.
 */
public class TCPConnection {

   final static int ENCODED_PACKET_SIZE = 28;
   /**
    * Sleep in milliseconds between polls in receiveBytes; with 100 polls that is about 10 seconds
    * of silence before giving up.
    */
   final static int RECEIVE_BYTES_TIMEOUT = 100;


   /**
    * The socket connected to the server.
    */
   Socket MyClient;

   /**
    * Open a buffered reader on the packets read.
    */
   BufferedReader input;

   OutputStream output;

   InputStream inputStream;

   short sequence;
   String theIP;
   String thePort;

   /**
    * Socket read timeout in milliseconds.
    */
   int soTimeout = 30000;

   /**
    * True while the connection with the server is established.
    */

   boolean connectionStatus = false;

   int baseBand = 0;


   public TCPConnection() {
   } // TCPConnection()

   /**
    * Stores the passed IP address and TCP port to the global class variables.
    *
    * @param theIP   the IP address of the PeltaRen server (real or mirror)
    * @param thePort the TCP port available at the given server
    */
   public void setIpPort(String theIP, String thePort) {
      this.theIP = theIP;
      this.thePort = thePort;
   } // setIpPort()

   public void setPort(String thePort) {
      this.thePort = thePort;

   } // setPort


   /**
    * Terminates the connection with the server and clears the streams.
    *
    * @param reason why to disconnect
    */
   public void disconnect(String reason) {
      try {
         // Makes a repeated disconnect harmless; connect calls this before every new socket.
         if (MyClient != null) {
            MyClient.shutdownInput();
            MyClient.close();
            MyClient = null;
         }
         // With inputStream null, receiveBytes returns -2 at once instead of reading a closed stream.
         output = null;
         input = null;
         inputStream = null;
         setConnectionStatus(false, 1);
      }
      catch (Exception e) {
         // The failure path clears the same fields as the normal path, so the object always ends
         // up disconnected, and the user is also alerted. The socket is closed all the same.
         e.printStackTrace();
         try {
            MyClient.close();
         }
         catch (Exception e2) {
         }
         MyClient = null;
         output = null;
         input = null;
         inputStream = null;
         setConnectionStatus(false, 2);
         ADPeltaRen.handler.addAlertMessage("Please check your Internet connection!", 2);
         ADPeltaRen.handler.addAlertMessage("Connection lost...", 2);
         ADPeltaRen.handler.addAlertMessage("Logged out.", 2);
      }
   } // disconnect


   public boolean isConnected() {
      return connectionStatus;
   } // isConnected()

   public void flushAll() {
      try {
         output.flush();
         input.reset();
         inputStream.reset();
      }
      catch (Exception e) {
         e.printStackTrace();
      }

   } // flushAll()

   /**
    * Sets the global variable which represents the connection status of this
    * client.
    *
    * @param theCase representing the connection status of this client
    */
   private void setConnectionStatus(boolean theCase, int caller) {
      // caller is not stored; it only tells apart the call sites.
      connectionStatus = theCase;
   } // setConnectionStatus()


   public int getBaseBand() {
      return baseBand;
   } // getBaseBand


   /**
    * Sets the local sequence to the sequence given
    *
    * @param sequence the sequence given to set it
    */
   public void setSequence(short sequence) {
      this.sequence = sequence;

   } // setSequence


   /**
    * Returns the stored sequence
    *
    * @return the stored sequence
    */
   public short getSequence() {
      // Masking and casting back to short leaves the value unchanged, e.g. -1 stays -1.
      return (short) (sequence & 0xffff);
   } // getSequence()


   /**
    * Connects to the PeltaRen server, dropping any previous connection first.
    *
    * @return true on success
    */
   public boolean connect(int simOff) {
      try {
         // do sockets:
         disconnect("CLEAN");
         // A null or non-numeric port throws NumberFormatException, which is caught below and
         // reported as a failed connect.
         MyClient = new Socket(theIP, Integer.parseInt(thePort));
         // Applies to blocking reads such as receiveBuf; receiveBytes avoids it by polling
         // available().
         MyClient.setSoTimeout(soTimeout);

         while (!MyClient.isConnected()) Thread.sleep(1000);
         while (!MyClient.isBound()) Thread.sleep(1000);

         output = MyClient.getOutputStream();
         inputStream = MyClient.getInputStream();
         // Reads nothing until receiveLine or receiveChar asks
         input = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
      }
      catch (Exception e) {
         e.printStackTrace();
         setConnectionStatus(false, 3);
         return false;
      }
      setConnectionStatus(true, 3);
      return true;
   } // Connect()


   /**
    * Sends a String/line, terminated by a newline, to the server.
    *
    * @param theLine the line to be sent to the server
    */
   public void sendLine(String theLine) {
      try {
         // getBytes uses the platform default charset.
         output.write(theLine.getBytes());
         output.write("\n".getBytes());
         output.flush();
      }
      catch (Exception e) {
         e.printStackTrace();
         // A failed write only marks the connection as down; the socket stays open until
         // disconnect.
         setConnectionStatus(false, 4);
      }
   } // sendLine()


   /**
    * Sends a character to the server by writing it to the socket.
    *
    * @param theChar the character to be transfered to the server
    */
   public void sendChar(int theChar) {
      try {
         // Only the low 8 bits of theChar are written.
         output.write(theChar);
         output.flush();
      }
      catch (Exception e) {
         e.printStackTrace();
         setConnectionStatus(false, 5);
      }
   } // sendChar()


   /**
    * Reads a buffer from the server. The buffer is read beginning from
    * the availables bytes index up to the byte-length given.
    *
    * @param buf     the buffer available bytes to be read
    * @param bufSize the maximum size of the buffer to be read
    */
   public void receiveBuf(char[] buf, int bufSize) {
      // Callers must keep bufSize at most 1602 and at most buf.length; larger sizes throw and are
      // treated as a lost connection.
      int tbufSize = bufSize & 0xffff;
      byte[] buffer = new byte[1602];
      int remaining = tbufSize;

      try {
         while (remaining != 0) {
            remaining -= inputStream.read(buffer, tbufSize - remaining, remaining);
         }
         for (int i = 0; i < tbufSize; i++) {
            // The byte is sign-extended, so 0xC8 becomes char 0xFFC8, not 0x00C8.
            buf[i] = (char) buffer[i];
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         setConnectionStatus(false, 6);
      }
   } // ReciveBuf ()


   public HSPacket readPacket() {
      byte[] header = ByteBuffer.allocate(8).array();
      int tries = 5;
      int rc;
      while (true) {
         rc = receiveBytes(header, 8, 1);
         // -2 means the stream is gone or failed; -1 is retried, giving at most six reads of the
         // header.
         if (rc == -2) return null; // give up
         if (rc != -1) break; // reset, try again
         if (tries-- <= 0) return null;
      }
      // Header fields are little endian: bytes AA 55 decode to 0x55AA.
      short queueSignature = (short) ((((header[1] & 0xff)) << 8) |
            (header[0] & 0xff));
      short command = (short) ((((header[3] & 0xff)) << 8) |
            (header[2] & 0xff));
      short sequence = (short) ((((header[5] & 0xff)) << 8) |
            (header[4] & 0xff));
      short dataLen = (short) ((((header[7] & 0xff)) << 8) |
            (header[6] & 0xff));
      // dataLen is signed, so zero and every length from 0x8000 up are rejected here, before the
      // signature is checked.
      if (dataLen <= 0) return null;
      ByteBuffer data = ByteBuffer.allocate(dataLen);
      if (queueSignature == 0x55aa) {
         if (dataLen > 0) {
            tries = 5;
            while (true) {
               rc = receiveBytes(data.array(), dataLen, 4);
               if (rc == -2) return null; // give up
               if (rc != -1) break; // reset, try again
               if (tries-- <= 0) return null; // error exit
            }
         } // len
      }
      else {
         // On a bad signature the stream is scanned for the next header start.
         header = resyncPacket(header, data.array());
         // get packet length
         if (header == null) return null;
         short resyncedLen = (short) ((header[6] & 0xff) + (header[7] & 0xff) * 256);
         if (resyncedLen > 0) {
            data = ByteBuffer.allocate(resyncedLen);
            if (receiveBytes(data.array(), resyncedLen, 5) < 0) return null;
         }
      }
      // Fields are decoded again from header because resyncPacket may have replaced it.
      HSPacket packet = new HSPacket();
      queueSignature = (short) ((((header[1] & 0xff)) << 8) |
            (header[0] & 0xff));
      command = (short) ((((header[3] & 0xff)) << 8) |
            (header[2] & 0xff));
      sequence = (short) ((((header[5] & 0xff)) << 8) |
            (header[4] & 0xff));
      dataLen = (short) ((((header[7] & 0xff)) << 8) |
            (header[6] & 0xff));

      packet.setSignature(queueSignature);
      packet.setCommand(command);
      packet.setSequence(sequence);
      packet.setLen(dataLen);
      packet.setData(data.array());
      return packet;
   }


   public void sendPacket(HSPacket packet) {
      byte[] header = ByteBuffer.allocate(8).array();
      // Low byte first, matching the decoding in readPacket.
      header[0] = (byte) (packet.getSignature() & 0xff);
      header[1] = (byte) ((packet.getSignature() & 0xff00) >> 8);
      header[2] = (byte) (packet.getCommand() & 0xff);
      header[3] = (byte) ((packet.getCommand() & 0xff00) >> 8);
      header[4] = (byte) (packet.getSequence() & 0xff);
      header[5] = (byte) ((packet.getSequence() & 0xff00) >> 8);
      header[6] = (byte) (packet.getLen() & 0xff);
      header[7] = (byte) ((packet.getLen() & 0xff00) >> 8);
      sendBuf(header, 8);
      // getLen must not exceed the data array length.
      sendBuf(packet.getData(), packet.getLen());
   }

   /**
    * Reads one byte at a time, looking for 0x55 right after the flag s is set by the previous
    * byte; returns null when a read fails or more than 2000 bytes pass without a match.
    */
   private byte[] resyncPacket(byte[] header, byte[] data) {
      byte[] sig = ByteBuffer.allocate(2).array();
      byte[] restHdr = ByteBuffer.allocate(6).array();
      byte[] allhdr = ByteBuffer.allocate(8).array();
      int cntr = 0;
      boolean s = false;
      while (true) {
         if (receiveBytes(sig, 1, 2) < 0) return null;
         cntr++;
         if (sig[0] == 0x55 && s) {
            sig[0] = (byte) 0xaa;
            sig[1] = 0x55;
            if (receiveBytes(restHdr, allhdr.length - 2, 3) < 0) return null;
            allhdr = ByteBuffer.allocate(8)
                  .put(sig, 0, sig.length)
                  .put(restHdr, 0, restHdr.length).array();
            break;
         }

         s = (sig[0] == (byte) 0xaa);
         if (cntr > 2000) return null;
      }
      return allhdr;
   }


   /**
    * Reads the given number of bytes, waiting up to 100 polls of
    * RECEIVE_BYTES_TIMEOUT ms each between incoming chunks.
    *
    * @return the bytes left unread (0 on success), -1 on end of stream or
    * timeout, -2 on error
    */
   public int receiveBytes(byte[] data, int cnt, int sig) {
      // cnt is taken as an unsigned 16 bit count, 0 to 65535.
      int tcnt = cnt & 0xffff;
      int remaining = tcnt;
      // Reset after each chunk, so the limit applies to each gap, not to the whole read.
      int waits = 100;
      int i;
      while (remaining > 0) {
         try {
            InputStream in = inputStream;
            // A null stream means disconnect has run; reported as error -2.
            if (in == null) {
               return -2;
            }
            // Polling available() keeps read from blocking on the socket timeout.
            if (in.available() > 0) {
               i = inputStream.read(data, tcnt - remaining, remaining);
               if (i == -1) {
                  return -1;
               }
               else {
                  remaining -= i;
                  waits = 100;
               }
            }
            else {
               try {
                  Thread.sleep(RECEIVE_BYTES_TIMEOUT);
                  if (--waits < 0) {
                     ADPeltaRen.handler.addMessage("Connection lost, retrying...", 2, 2);
                     // Timeout is reported like end of stream, so readPacket retries it.
                     return -1;
                  }
               }
               catch (Exception e) {
                  e.printStackTrace();
                  return -2;
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
            return -2;
         }
      }
      // Always 0 here, since the loop only ends when nothing remains.
      return remaining;
   }


   public void sendBuf(byte[] buf, int buflen) {
      // Unlike sendLine and sendChars, nothing is flushed here.
      int cnt = buflen & 0xffff;
      try {
         output.write(buf, 0, cnt);
      }
      catch (Exception e) {
         // A write failure changes the application mode instead of the connection status.
         ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "TCPCOnnection(1)");
      }
   }


   public void sendCommand(String _command, String _param) {
   }


   public void sendChars(char[] chars, int cnt) {
      // Only the low 8 bits of cnt are used, so 300 sends 44 chars.
      int cnt2 = cnt & 0xff;
      try {
         byte[] buf = new byte[cnt2];
         for (int i = 0; i < cnt2; i++) {
            // Only the low 8 bits of each char are sent.
            buf[i] = (byte) chars[i];
         }
         output.write(buf, 0, cnt2);
         output.flush();
      }
      catch (Exception e) {
         e.printStackTrace();
         setConnectionStatus(false, 10);
      }
   } // sendChars()


   public boolean getClosedStatus() {
      // A socket that was bound stays bound after it is closed.
      return MyClient.isBound();
   } // socketIsClosed


   /**
    * Reads a line received from the server. In case that an exception is
    * thrown, the user is disconnected from the server.
    *
    * @return the line given from the server to the user, or null on error
    */
   public String receiveLine() {
      try {
         // Also returns null at end of stream, without disconnecting.
         return input.readLine(); // break line
      }
      catch (Exception e) {
         e.printStackTrace();
         setConnectionStatus(false, 9);
         disconnect("receiveLine: " + e.getMessage());
         return null;
      }
   } // ReceiveLine()


   /**
    * Receives a character from the server.
    *
    * @return the character received as an integer value, or 0 on error
    */
   public int receiveChar() {
      try {
         // Returns -1 at end of stream; 0 is also returned on error, so a zero byte cannot be told
         // apart from a failure.
         return input.read(); // receive
      }
      catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   } // ReceiveChar() end


   /**
    * Sets the time out interval to a given integer value.
    *
    * @param soTimeout the new socket time out interval
    */
   public void setSoTimeout(int soTimeout) {
      // Takes effect only on the next connect.
      this.soTimeout = soTimeout;
   } // setTimeOut

} // TCPConnection

package app.welnemex;

import comm.pipe.CommModule;
import comm.pipe.Deadline;
import comm.pipe.Packet;

import com.seltaren.platform.commpipe.exception.CommPipeException;
import com.seltaren.platform.commpipe.exception.CommPipeSessionClosedException;
import com.seltaren.platform.commpipe.link.SessionReader;
import com.seltaren.platform.commpipe.link.SessionWriter;

import app.text.StringFormatter;

import app.log.Logger2;
import app.query.QueryEntry;
import app.query.QueryParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

import app.util.StringUtils;

public final class LinkFlowControlCommModule extends CommModule {
   public boolean closedForever = false;
   public boolean connected;
   public CommSession session;
   public final boolean useHttps;
   public final boolean flowControlEnabled;
   public final int sessionId;
   public final int sessionKey;
   public Socket socket;
   public final String host;
   public final int port;
   public DataOutputStream outputStream;
   public BufferedReader reader;
   public DataInputStream inputStream;
   public final String clientId;
   public byte[] readBuffer = null;

   @Override
   public long getReadLatency() {
      return this.session == null ? 0L : System.currentTimeMillis() - this.session.lastReadTime;
   }

   @Override
   public long getWriteLatency() {
      return this.session == null ? 0L : System.currentTimeMillis() - this.session.lastDataTime;
   }

   @Override
   public CommModule copy() {
      CommModule nextCopy;
      if (this.next != null) {
         nextCopy = this.next.copy();
      } else {
         nextCopy = null;
      }

      return new LinkFlowControlCommModule(
         nextCopy, this.host, this.port, this.sessionId, this.sessionKey, false, this.flowControlEnabled, this.clientId
      );
   }

   @Override
   public void close() {
      Logger2.log(5, "LinkFlowControlCommModule asked to close.");
      this.closedForever = true;
      this.connected = false;
      if (this.session != null) {
         this.session.close();
      }

      this.socket = null;
      this.inputStream = null;
      this.outputStream = null;
   }

   public LinkFlowControlCommModule(
      CommModule next, String host, int port, int sessionId, int sessionKey, boolean useHttps, boolean flowControlEnabled, String clientId
   ) {
      super(next);
      this.host = host;
      this.port = port;
      this.sessionId = sessionId;
      this.sessionKey = sessionKey;
      this.useHttps = useHttps;
      this.flowControlEnabled = flowControlEnabled;
      this.clientId = clientId;
   }

   @Override
   public void join() throws IOException {
      try {
         this.socket = new Socket(this.host, this.port);
         this.socket.setTcpNoDelay(true);
         this.inputStream = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
         this.reader = new BufferedReader(new InputStreamReader(this.inputStream));
         // The answer is read from the frame stream itself, byte by byte: a buffering reader would
         // also take the frames that follow it (the peer's sync), and they would be lost.
         this.reader = new BufferedReader(this.reader, 1) {
            @Override
            public String readLine() throws IOException {
               return inputStream.readLine();
            }
         };
         Logger2.log(5, "creating _in with new DataInputStream( new BufferedInputStream( _socket.getInputStream() ) );");
         this.outputStream = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
         this.session = new CommSession(this.socket, this.inputStream, this.outputStream);
      } catch (UnknownHostException e) {
         Logger2.errorWithCause("Unable to connect to Comm Server.  Unknown host: ", e);
         throw this.closeSocket(e);
      } catch (IOException e) {
         Logger2.errorWithCause("Unable to connect to Comm Server.  I/O Exception: ", e);
         throw this.closeSocket(e);
      }

      int command = 4;
      if (!this.useHttps) {
         command = 8;
      }

      String request = null;
      int keyIndex = 9;
      if (command >= 0 && command < 12) {
         request = "JEDI " + QueryParser.KEYS[6] + "=" + QueryParser.COMMANDS[command] + "&";
      }

      request = QueryParser.appendIntParam(10, this.sessionId, request);
      if (this.flowControlEnabled) {
         keyIndex = 1;
      }

      request = QueryParser.appendIntParam(keyIndex, this.sessionKey, request);
      if (command == 4 || command == 8) {
         request = QueryParser.appendIntParam(3, 100, request);
      }

      if (this.outputStream != null) {
         request = QueryParser.appendStringParam(23, request, this.clientId);
         request = QueryParser.appendIntParam(21, CommModule.bytesReceivedCount, request);
         request = QueryParser.appendIntParam(22, CommModule.bytesSentCount + 4, request);
         this.outputStream.writeBytes(request + " HTTP/1.0\r\n\r\n");
         this.outputStream.flush();
      }

      if (this.reader == null) {
         throw new IOException("protocol error [_reader == null]");
      }

      String line = this.reader.readLine();
      if (line == null) {
         throw this.closeSocket(new IOException("protocol error [line == null]"));
      }

      if (line.startsWith("JEDI ")) {
         // the line following the response line is read and not used
         this.reader.readLine();
         QueryParser response = new QueryParser(line.substring(5));
         if (response.getEntry(7) == null) {
            if (response.commandIndex != 6) {
               throw this.closeSocket(new IOException("protocol error [line=" + line.replace('\n', '\u0000') + "]"));
            }

            // the server asks for a second request carrying the session and the returned entry 8
            QueryEntry extra = response.getEntry(8);
            if (this.outputStream != null) {
               String rejoin = QueryParser.appendIntParam(7, 0, "JEDI ");
               rejoin = QueryParser.appendIntParam(10, this.sessionId, rejoin);
               rejoin = QueryParser.appendIntParam(1, this.sessionKey, rejoin);
               if (extra != null) {
                  rejoin = QueryParser.appendStringParam(extra.keyIndex, rejoin, extra.value);
               }

               this.outputStream.writeBytes(rejoin + " HTTP/1.0\r\n\r\n");
               this.outputStream.flush();
            }
         }

         if (response.packetSize < 0) {
            QueryEntry reason = response.getEntry(11);
            String message = "[RE]JOIN response: " + response.packetSize + " : " + "not connected: " + (reason == null ? "" : reason.value);
            throw this.closeSocket(new IOException(message));
         }

         response.getEntry(10);
         int protocol = 100;
         QueryEntry protocolEntry = response.getEntry(3);
         if (protocolEntry != null && protocolEntry.value != null) {
            try {
               protocol = Integer.parseInt(protocolEntry.value);
            } catch (NumberFormatException e) {
               protocol = 100;
            }
         }

         if (this.sessionId > 0 && protocol == 100) {
            this.connected = true;
         }

         if (!this.connected) {
            throw this.closeSocket(new IOException(StringFormatter.concat(this.sessionId, protocol, "not connected: session: ", " protocol: ")));
         }

         try {
            SessionWriter writer = new SessionWriter();
            writer.session = this.session;
            new Thread(writer).start();
            SessionReader sessionReader = new SessionReader();
            sessionReader.session = this.session;
            new Thread(sessionReader).start();
            return;
         } catch (OutOfMemoryError e) {
            Logger2.errorWithCause("Unable to start Session worker threads.", e);

            try {
               this.close();
            } catch (Throwable ignored) {
            }

            throw new IOException("Unable to start Session worker threads.", e);
         }
      }

      int code;
      if (line.startsWith("HTTP/1.0 400 Bad Request CODE=")) {
         String codeText = line.substring(30);
         try {
            code = Integer.parseInt(codeText);
         } catch (Exception e) {
            code = 0;
         }
      } else {
         code = 0;
      }

      if (code != 102 && code != 104) {
         throw this.closeSocket(new IOException("protocol error [line=" + line.replace('\n', '\u0000') + "]"));
      }

      throw this.closeSocket(new CommPipeSessionClosedException(StringUtils.appendCode(code, "CommServer says session is over, returned CODE=")));
   }

   private <T extends Exception> T closeSocket(T e) {
      try {
         if (this.socket != null) {
            this.socket.close();
         }
      } catch (IOException ignored) {
      }

      return e;
   }

   @Override
   public void readPacket(Packet packet, Deadline deadline) throws CommPipeException {
      if (this.closedForever) {
         throw new CommPipeException("module closed forever");
      } else {
         try {
            this.readPacketData(packet);
            if (this.closedForever) {
               throw new CommPipeException("module closed forever");
            }
         } catch (IOException e) {
            throw new CommPipeException("LinkFlowControlCommModule.readPacket encountered an IOException: " + e);
         }
      }
   }

   @Override
   public void sendOutOfBandEvent() {
      if (!this.connected) {
         Logger2.error("Warning: Trying to send CLOSE but not connected: ");
      } else if (this.session == null) {
         Logger2.error("_session not initialized");
      } else {
         try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(32);
            DataOutputStream message = new DataOutputStream(bytes);
            message.writeByte(205);
            this.session.sendMessage((byte)88, bytes.toByteArray(), -1);
         } catch (Exception e) {
            Logger2.errorWithCause("error sending COMM command message: ", e);
         }
      }
   }

   @Override
   public void writePacket(Packet packet, Deadline deadline) throws CommPipeException {
      if (this.closedForever) {
         throw new CommPipeException("module closed forever");
      } else if (this.session == null) {
         throw new CommPipeException("Not initialized");
      } else {
         int length = packet.length;
         byte[] payload;
         if (packet.offset != 0) {
            payload = new byte[length];
            System.arraycopy(packet.data, packet.offset, payload, 0, length);
         } else {
            payload = packet.data;
         }

         try {
            this.session.sendMessage((byte)77, payload, length);
         } catch (IOException e) {
            throw new CommPipeException("LinkFlowControlCommModule.writePacket encountered an IOException: " + e);
         }

         if (this.closedForever) {
            throw new CommPipeException("module closed forever");
         }
      }
   }

   public final void readPacketData(Packet packet) throws IOException {
      CommSession commSession = this.session;
      if (commSession == null) {
         throw new CommPipeException("Not initialized");
      }

      // read straight into the packet when it starts at 0 and can hold a full frame
      boolean direct = packet.offset == 0 && packet.maxLength >= 8188;
      byte[] buffer;
      if (direct) {
         buffer = packet.data;
      } else {
         if (this.readBuffer == null) {
            this.readBuffer = new byte[8188];
         }

         buffer = this.readBuffer;
      }

      byte[] streamId = new byte[]{0};
      CommStream mainStream = commSession.mainStream;
      CommStream sysStream = commSession.sysStream;

      while (!commSession.closed && sysStream.getPendingPacketCount() <= 0 && mainStream.getPendingPacketCount() <= 0) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException ignored) {
         }
      }

      if (commSession.closed) {
         throw new CommPipeException("Session closed");
      }

      int length;
      if (sysStream.getPendingPacketCount() > 0) {
         streamId[0] = 88;
         length = sysStream.dequeuePacket(buffer);
      } else {
         streamId[0] = 77;
         length = mainStream.dequeuePacket(buffer);
      }

      // no message on stream 88 is handled here
      if (streamId[0] == 88) {
         byte messageType = new DataInputStream(new ByteArrayInputStream(buffer, 0, length)).readByte();
         throw new IOException(StringUtils.appendCode(messageType, "Unknown COMM message type: "));
      }

      packet.length = length;
      if (!direct) {
         int maxLength = packet.maxLength;
         int offset = packet.offset;
         if (length > maxLength - offset) {
            throw new CommPipeException("Insufficient space in packet.");
         }

         System.arraycopy(buffer, 0, packet.data, offset, length);
      }
   }
}

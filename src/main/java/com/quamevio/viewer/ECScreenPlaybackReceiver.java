/*
 * Reads the screen-sharing stream from the session's outbound pipe, decodes it one message at a
 * time and applies each complete message to the screen. All bytes live in one 8188-byte buffer,
 * and currentBufferIndex plus bytesRead mark the unread window. When fewer than 5 bytes, or fewer
 * than a header's worth, are unread, readFully moves them to the front and tops the buffer up. The
 * loop runs until stopped is set or an exception ends it.
 */
package com.quamevio.viewer;

import com.seltaren.platform.commpipe.exception.CommPipeException;

import io.sentry.Sentry;

import comm.pipe.CommModuleInputStream;
import app.log.Logger2;
import viewer.msg.Msg;
import app.ui2.BiometricCompatUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ECScreenPlaybackReceiver extends Thread
{
	/**
	 * Makes the out-of-band event go out once, after the first message is applied.
	 */
	public boolean firstFrameReported;
	public final JediScreen mScreen;
	public boolean stopped;
	public SessionConnection session;
	
	public ECScreenPlaybackReceiver(JediScreen screen)
	{
		super("Connection");
		this.firstFrameReported = false;
		this.mScreen = screen;
	}

	
	/**
	 * Moves the last remainingBytes bytes before bufferEnd to index 0, then reads until at least
	 * requiredSize bytes are buffered and returns the new count. For example, bufferEnd 100,
	 * remainingBytes 3, requiredSize 5: bytes 97 to 99 move to 0 to 2, then reads start at index
	 * 3.
	 */
	public final int readFully(int bufferEnd, int remainingBytes, int requiredSize, byte[] buffer)
	throws CommPipeException
	{
		if(remainingBytes > bufferEnd)
			throw new IllegalStateException("Assert fail!");
		
		if(remainingBytes < bufferEnd)
		{
			System.arraycopy(buffer, bufferEnd - remainingBytes, buffer, 0, remainingBytes);
			bufferEnd = remainingBytes;
		}
		
		for(; bufferEnd < requiredSize; bufferEnd += session.outbound.readWithTimeout(bufferEnd, requiredSize - bufferEnd, -1, buffer));
		return bufferEnd;
	}
	
	@Override
	public final void run()
	{
		int currentBufferIndex;
		Msg currentMsg;
		BiometricCompatUtils.assertNotNull(session);
		
		int sessionId = Logger2.level;
		Logger2.log(5, "Connection.run() <started>");
		
		try
		{
			int bufferSize = 8188;
			currentMsg = null;
			byte[] buffer = new byte[bufferSize];
			currentBufferIndex = 0;
			boolean needsRead = true;
			int bytesRead = 0;
			
			while(!stopped)
			{
				if(needsRead)
				{
					CommModuleInputStream inputStream = session.outbound;
					inputStream.getClass();
					bytesRead = inputStream.readWithTimeout(0, bufferSize, -1, buffer);
					currentBufferIndex = 0;
					needsRead = false;
				}
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer, currentBufferIndex, bytesRead));
				if(dataInputStream.available() < 5)
				{
					bytesRead = readFully(currentBufferIndex + bytesRead, dataInputStream.available(), 5, buffer);
					currentBufferIndex = 0;
				} else
				{
					if(currentMsg == null)
						currentMsg = Msg.createMsg(dataInputStream);
					if(dataInputStream.available() < currentMsg.headerSize())
					{
						bytesRead = readFully(currentBufferIndex + bytesRead, dataInputStream.available(), currentMsg.headerSize(), buffer);
						currentBufferIndex = 0;
					} else
					{
						if(currentMsg.state == 1)
							currentMsg.readHeader(dataInputStream);
						if(currentMsg.state == 2)
							currentMsg.readPayload(dataInputStream);
						if(currentMsg.state == 3)
						{
							currentMsg.apply(mScreen);
							
							if(!firstFrameReported)
							{
								session.session.commModule.sendOutOfBandEvent();
								firstFrameReported = true;
							}
							currentMsg = null;
						}
						if(dataInputStream.available() > 0)
						{
							// The leftover bytes start the next message. For example, index 0, 100
							// bytes read and 30 unread gives index 70 and bytesRead 30.
							currentBufferIndex = (currentBufferIndex + bytesRead) - dataInputStream.available();
							bytesRead = dataInputStream.available();
						} else
						{
							needsRead = true;
						}
					}
				}
			}
		}
		catch(IOException ioexception)
		{
			Logger2.errorWithCause("Connection.run() encountered an exception:", ioexception);
		}
		catch(Throwable sentryEx)
		{
			Logger2.errorWithCause("Connection.run() encountered fatal throwable; stopping receiver thread.", sentryEx);
			Sentry.captureException(sentryEx);
			stopped = true;
		}
		
		Logger2.log(5, "Connection.run() <ended>");
	}
}

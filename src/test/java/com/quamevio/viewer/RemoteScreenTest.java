package com.quamevio.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quamevio.client.GoToUserInterface;
import com.rallaro.controllers.InSessionController;

import core.CommPipe;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import remotehost.RemoteHost;
import analytics.SegmentAnalytics;

/**
 * The screen pipe of the older viewer against the host stand-in: the host's update stream is read
 * by the app's receiver and decoded (g2p-jni stand-in format) into the screen image; keys and
 * pointer moves go back as the bytes InputEventForwarder builds. The app (RallaRoApplication from
 * the manifest) starts first, as it does before any viewer: it opens the preferences the screen
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
    /** The Application sets the Segment instance once per process; each test starts a new one. */
    @After
    public void releaseSegment() {
        SegmentAnalytics.setSegment(null);
    }

	static final int SESSION = 4711;
	RemoteHost host;
	SessionConnection connection;
	CommPipe hostEnd;
	JediScreen screen;

	@Before
	public void connect() throws Exception {
		host = new RemoteHost(SESSION, "Supports256Bit=0");
		host.expectPipe(null, "AES/CTR/NoPadding", "secret-token", "ScreenSharing", 0);
		connection = new SessionConnection(host.port, SESSION, 3, 0, 0, 16, 1024, "127.0.0.1", "AES/CTR/NoPadding", "secret-token");
		connection.session.commModule.join();
		connection.connected = true;
		hostEnd = host.acceptPipe(10000);
		assertNotNull("the host end joined", hostEnd);
		InSessionController.getInstance().viewer = connection;

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GoToUserInterface ui = new GoToUserInterface(activity);
		screen = ui.renderController;
		ui.startScreenSharing();
		ShadowLooper.idleMainLooper();
		assertNotNull("the key mapper is wired", screen.keyMapper);
	}

	@After
	public void close() throws IOException {
		screen.stopPlayback();
		host.close();
		InSessionController.instance = null;
	}

	byte[] received(int n) throws IOException {
		byte[] b = new byte[n];
		new DataInputStream(hostEnd.inputStream).readFully(b);
		return b;
	}

	static void displayInfo(DataOutputStream d, int width, int height) throws IOException {
		d.writeByte(0xC8);
		d.writeShort(width);
		d.writeShort(height);
		d.writeByte(1);
		d.writeByte(24);
		d.write(new byte[16]);
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(width);
		d.writeShort(height);
	}

	static void end(DataOutputStream d) throws IOException {
		d.writeByte(0xD0);
		d.write(new byte[64]);
	}

	/**
	 * The screen image once it holds the expected frame, or as it stands after 10 s. The first
	 * frame is reported to the host when its first message is applied, before the rest of it.
	 */
	byte[] waitForFrame(byte[] expected) throws InterruptedException {
		byte[] pixels = null;
		for (int i = 0; i < 500 && !Arrays.equals(expected, pixels); i++) {
			Thread.sleep(20);
			RenderState state = screen.renderState;
			pixels = state == null || state.pixels == null ? null : state.pixels.clone();
		}
		return pixels;
	}

	@Test
	public void updateStreamDecodesIntoTheScreenImage() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(stream);
		displayInfo(d, 4, 2);
		// a 2x1 rectangle at 1,1, then a copy of pixel 1,1 to 0,0
		d.writeByte(0xCC);
		d.writeShort(1);
		d.writeShort(1);
		d.writeShort(2);
		d.writeShort(1);
		d.writeInt(6);
		d.write(new byte[]{1, 2, 3, 4, 5, 6});
		d.writeByte(0xCF);
		d.writeShort(1);
		d.writeShort(1);
		d.writeShort(1);
		d.writeShort(1);
		d.writeShort(0);
		d.writeShort(0);
		// a cache of 2 glyphs; glyph 1 (1x1) is cached, then drawn at the last pixel
		d.writeByte(0xD7);
		d.writeShort(2);
		d.writeByte(32);
		d.write(new byte[13]);
		ByteArrayOutputStream glyphs = new ByteArrayOutputStream();
		DataOutputStream g = new DataOutputStream(glyphs);
		g.writeInt(1);
		g.writeInt(1);
		g.writeInt(1);
		g.write(new byte[]{7, 8, 9});
		d.writeByte(0xD3);
		d.writeShort(1);
		d.writeShort(0);
		d.writeInt(glyphs.size());
		d.write(glyphs.toByteArray());
		glyphs.reset();
		g.writeInt(1);
		g.writeByte(1);
		g.writeInt(0);
		d.writeByte(0xD4);
		d.writeShort(1);
		d.writeShort(0);
		d.writeInt(glyphs.size());
		d.write(glyphs.toByteArray());
		end(d);
		hostEnd.outputChannel.write(stream.toByteArray());

		// 3 bytes a pixel, rows padded to 4 bytes: a 4x2 screen has rows of 12 bytes
		byte[] frame = {1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		assertArrayEquals(frame, waitForFrame(frame));
		for (int i = 0; i < 250 && host.outOfBandEvents == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals("the first frame is reported to the host once", 1, host.outOfBandEvents);
	}

	@Test
	public void keysAndPointerGoToTheHost() throws Exception {
		screen.surfaceView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertArrayEquals(new byte[]{1, 0, 'a', 0}, received(4));

		// a left-button pointer at view 30,60 reaches the host in host coordinates
		OpenGLRenderer renderer = screen.renderer;
		InputCommand pointer = new InputCommand();
		pointer.action = 3;
		pointer.x = 30;
		pointer.y = 60;
		pointer.flags = 0x10;
		screen.textSink.matches(pointer);
		byte[] sent = received(8);
		int x = (int) ((30 - renderer.getTranslateX()) / renderer.getScaleFactor());
		int y = (int) ((60 - renderer.getTranslateY()) / renderer.getScaleFactor());
		assertArrayEquals(new byte[]{3, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y, 0x10, 0, 0}, sent);
	}

	@Test
	public void ctrlAltDelGoesOutAsOneCommandAndReleasesTheModifiers() throws Exception {
		KeyMapper keys = screen.keyMapper;
		keys.sendToggleKey(17);
		keys.sendToggleKey(18);
		assertArrayEquals(new byte[]{1, 0, 17, 0x12, 1, 0, 18, 0x16}, received(8));
		keys.onKeyDown(KeyEvent.KEYCODE_FORWARD_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
		assertArrayEquals(new byte[]{6, 2, 0, 17, 0x14, 2, 0, 18, 0x10}, received(9));
		assertEquals(0, keys.modifierMask());
	}

	/** A finger held still for more than 500 ms, then lifted and left up for 300 ms, is a long tap. */
	@Test
	public void longTapSendsAPointerReleaseAtTheCursor() throws Exception {
		long t = android.os.SystemClock.uptimeMillis() + 1000;
		screen.surfaceView.dispatchTouchEvent(finger(t, t, MotionEvent.ACTION_DOWN));
		screen.surfaceView.dispatchTouchEvent(finger(t, t + 700, MotionEvent.ACTION_UP));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		FutureTask<byte[]> read = new FutureTask<>(() -> received(8));
		new Thread(read).start();
		KeyMapper keys = screen.keyMapper;
		OpenGLRenderer renderer = screen.renderer;
		int x = (int) ((keys.cursorX - renderer.getTranslateX()) / renderer.getScaleFactor());
		int y = (int) ((keys.cursorY - renderer.getTranslateY()) / renderer.getScaleFactor());
		assertArrayEquals(new byte[]{3, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y, 0, 0, 0}, read.get(5, TimeUnit.SECONDS));
	}

	static MotionEvent finger(long downTime, long time, int action) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.id = 0;
		properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = 40;
		coords.y = 50;
		return MotionEvent.obtain(downTime, time, action, 1, new MotionEvent.PointerProperties[]{properties},
				new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

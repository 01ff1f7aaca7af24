/*
 * Robolectric tests of the keyboards. They check how the plain keyboard turns text and "[name]"
 * markup into key presses and what the Chainway and IDZOR keyboards broadcast. They also check how
 * KeyboardReader parses a key device file into key calls and listener events, and that the
 * Chainway scan key drives the scan engine.
 */
package rs.core.hw;

import static android.view.KeyEvent.KEYCODE_A;
import static android.view.KeyEvent.KEYCODE_B;
import static android.view.KeyEvent.KEYCODE_C;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static android.view.KeyEvent.KEYCODE_X;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.core.Recorder.field;

import android.content.Intent;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.core.Application;
import rs.core.Recorder;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
	/**
	 * Flags used to render a press's metaState as "+shift" and "+alt".
	 */
	private static final int SHIFT = android.view.KeyEvent.META_SHIFT_ON;
	private static final int ALT = android.view.KeyEvent.META_ALT_ON;
	
	
	private static Keyboard keyboard(String maker)
	{
		ShadowBuild.setManufacturer(maker);
		return Application.getInstance().driver().keyboard();
	}
	
	
	/**
	 * The plain keyboard's text, as a subclass gets it through sendKeyEvent: key down presses
	 * with their modifiers.
	 */
	private static List<String> keysOf(String text, boolean special)
	{
		final List<String> keys = new ArrayList<>();
		// The anonymous subclass catches every key before it leaves the keyboard and records only
		// presses (push true).
		Keyboard keyboard = new Keyboard(Application.getInstance())
		{
			@Override
			public void sendKeyEvent(int keyCode, boolean push, int metaState)
			{
				if (push)
				{
					keys.add(keyCode + ((metaState & SHIFT) != 0 ? "+shift" : "") + ((metaState & ALT) != 0 ? "+alt" : ""));
				}
			}
		};
		
		if (special)
		{
			keyboard.sendSpecialCharacters(text, 0);
		}
		else
		{
			keyboard.sendText(text, 0, 0);
		}
		
		return keys;
	}
	
	
	@Test
	public void textAndMarkupReachSendKeyEvent()
	{
		// "Ab": the capital A is sent with shift and b without. In the markup case, a is plain.
		// [shift] adds shift to what follows, {[alt]b} gives b shift and alt, and c and [enter]
		// keep only shift.
		assertEquals(Arrays.asList(KEYCODE_A + "+shift", KEYCODE_B + ""), keysOf("Ab", false));
		// A "{...}" block drops the modifiers added inside it; unknown names are ignored
		assertEquals(Arrays.asList(KEYCODE_A + "", KEYCODE_B + "+shift+alt", KEYCODE_C + "+shift", KEYCODE_ENTER + "+shift"),
				keysOf("a[shift]{[alt]b}c[enter][nokey]", true));
	}
	
	
	/**
	 * Robolectric keeps every sent broadcast in order. This returns the ones with the given
	 * action.
	 */
	private static List<Intent> broadcasts(String action)
	{
		List<Intent> found = new ArrayList<>();
		
		for (Intent intent : shadowOf(Application.getInstance()).getBroadcastIntents())
		{
			if (action.equals(intent.getAction()))
			{
				found.add(intent);
			}
		}
		
		return found;
	}
	
	
	@Test
	public void chainwayKeyboardBroadcastsTextTabAndEnter()
	{
		Keyboard keyboard = keyboard("chainway");
		keyboard.sendText("LOT-42");
		keyboard.sendSpecialCharacters("[tab][enter][a]");
		
		List<Intent> sent = broadcasts("com.rscja.android.DATA_RESULT");
		// The text goes as one broadcast in "data", and [tab] and [enter] become "\t" and "\n".
		// [a] sends nothing, hence three.
		assertEquals(3, sent.size());
		assertEquals("LOT-42", sent.get(0).getStringExtra("data"));
		assertEquals("\t", sent.get(1).getStringExtra("data"));
		assertEquals("\n", sent.get(2).getStringExtra("data"));
	}
	
	
	@Test
	public void idzorKeyboardBroadcastsTextAndKeys()
	{
		Keyboard keyboard = keyboard("idzor");
		keyboard.sendText("LOT-42");
		keyboard.sendKeyEvent(KEYCODE_X, true);
		keyboard.sendKeyEvent(KEYCODE_X, false);
		
		// Three calls give two broadcasts: the text with asKeyEvent false, and one "x" with
		// asKeyEvent true for the press and release together.
		List<Intent> sent = broadcasts("com.mobilead.intent.action.SCAN_RESULT");
		assertEquals(2, sent.size());
		assertEquals("LOT-42", sent.get(0).getStringExtra("decode_rslt"));
		assertFalse(sent.get(0).getBooleanExtra("asKeyEvent", true));
		assertEquals("x", sent.get(1).getStringExtra("decode_rslt"));
		assertTrue(sent.get(1).getBooleanExtra("asKeyEvent", false));
	}
	
	
	private static byte[] record(int type, int code, int value)
	{
		// One 16-byte little-endian record: two 4-byte fields (1 and 2), then a 2-byte type, a
		// 2-byte code and a 4-byte value. For example, record(1, 28, 1) ends in bytes 01 00 1C 00
		// 01 00 00 00.
		return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(2)
				.putShort((short) type).putShort((short) code).putInt(value).array();
	}
	
	
	@Test
	public void keyboardReaderFiresKeyEventsFromTheDeviceFile() throws Exception
	{
		// A maker matched by no branch gets the plain Keyboard.
		Keyboard keyboard = keyboard("other");
		Recorder listener = new Recorder();
		final List<String> keys = new ArrayList<>();
		keyboard.addListener(listener);
		
		// A scan code record (type 4), then a key press and a release with their sync records, as a
		// device sends them in one read
		File device = File.createTempFile("event", null);
		device.deleteOnExit();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		records.write(record(4, 4, 458792));
		records.write(record(1, 28, 1));
		records.write(record(0, 0, 0));
		records.write(record(1, 28, 0));
		records.write(record(0, 0, 0));
		Files.write(device.toPath(), records.toByteArray());
		
		// An inner class bound to this keyboard. Its onKey records keys without calling super. The
		// listener still receives two events, so the reader fires its KeyEvents apart from onKey.
		Keyboard.KeyboardReader reader = keyboard.new KeyboardReader(device.getPath())
		{
			@Override
			protected void onKey(int keyCode, boolean down)
			{
				keys.add(keyCode + (down ? " down" : " up"));
			}
		};
		reader.start();
		
		// Polls for up to 200 × 10 ms = 2 s until both keys have arrived.
		for (int wait = 0; wait < 200 && keys.size() < 2; wait++)
		{
			Thread.sleep(10);
		}
		
		// The reader runs its own thread. It is interrupted and then joined for up to 2 s, so it
		// does not outlive the test.
		reader.interrupt();
		reader.join(2000);
		// The type 4 record and the type 0 records give no key. Each type 1 record with code 28
		// gives one key: value 1 is down, 0 is up.
		assertEquals(Arrays.asList("28 down", "28 up"), keys);
		assertEquals(2, listener.events.size());
		KeyEvent event = (KeyEvent) listener.events.get(0);
		assertEquals(android.view.KeyEvent.ACTION_DOWN, event.getAction());
		assertEquals(28, event.getKeyCode());
	}
	
	
	@Test
	public void chainwayScanKeyStartsAndStopsTheScan() throws Exception
	{
		Keyboard keyboard = keyboard("chainway");
		keyboard.setEnabled(true);
		// The "_reader" field, read by reflection after setEnabled(true).
		Keyboard.KeyboardReader reader = field(keyboard, "_reader");
		
		// A press of 66 leaves the engine idle, a press of 67 starts the scan, and its release
		// stops it.
		reader.onKey(66, true);
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
		reader.onKey(67, true);
		assertTrue(Barcode2DWithSoft.getInstance().isScanning());
		reader.onKey(67, false);
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
	}
}

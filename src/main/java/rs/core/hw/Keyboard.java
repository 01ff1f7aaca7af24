/*
 * Keyboard device that works in two directions. KeyboardReader decodes raw input records from a
 * device file into key events and hands them to fire. sendText and sendSpecialCharacters turn text
 * into sendKeyEvent calls through the virtual keyboard's KeyCharacterMap; the special form adds
 * bracketed modifiers and named keys. Here sendKeyEvent and read are empty and isAvailable returns
 * false, so sending produces nothing until they are overridden.
 */
package rs.core.hw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyCharacterMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

import rs.core.api.RSCoreLog;
import rs.core.api.RSEventHandler;

@SuppressLint("DefaultLocale")
public class Keyboard extends HWDevice
{
	protected Context _ctx;
	private boolean _enabled;
	private KeyCharacterMap _keyChars;
	

	/**
	 * Thread reading one device file; if opening fails, the error is logged and run returns at
	 * once without calling onClose.
	 */
	public class KeyboardReader extends Thread
	{
		private FileInputStream _fis;
		
		
		public KeyboardReader(String device)
		{
			try
			{
				_fis = new FileInputStream(device);
			}
			catch (Exception e)
			{				
				RSCoreLog.e("Unable to access keyboard event", e);
			}
		}
		
		
		@Override
		public void run()
		{
			try
			{
				if (_fis != null)
				{
					ByteBuffer bb = ByteBuffer.allocate(32000);
	
					bb.order(ByteOrder.LITTLE_ENDIAN);
					
					while (true)
					{
						// read fills the backing array directly, ignoring the buffer's position,
						// which is why the buffer is rewound before each batch; records are then
						// taken 16 bytes at a time until the byte count is used up.
						int read = _fis.read(bb.array());
						
						((Buffer) bb).position(0);
						// Raw input events: two time ints, type, code and value
						for (; read > 0; read -= 16)
						{
							bb.getInt();
							bb.getInt();
							
							int type = bb.getShort();
							int code = bb.getShort();
							int value = bb.getInt();
							
							// Only type 1 with a nonzero code becomes a key event; a value above 0
							// counts as a press (1 and 2 both give ACTION_DOWN) and 0 as a
							// release.
							if (code > 0 && type == 1)
							{
								KeyEvent ke = new KeyEvent(value > 0 ? android.view.KeyEvent.ACTION_DOWN : android.view.KeyEvent.ACTION_UP, code);
								
								fire(ke);
								
								onKey(code, value > 0);
							}
						}
					}
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				
				// interrupt closes the stream; the thread ends here.
				interrupt();
				onClose();
			}
		}
		
		
		@Override
		public void interrupt()
		{
			try
			{
				if (_fis != null)
				{
					_fis.close();
				}
			}
			catch (IOException e)
			{}
			
			super.interrupt();
		}

		
		protected void onKey(int keyCode, boolean down)
		{
		}
		
		
		protected void onClose()
		{
		}
	}
	

	public Keyboard(Context ctx)
	{
		this._ctx = ctx;
		this._keyChars = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		// Starts enabled only if the device reports itself available, which this class's
		// isAvailable never does.
		this._enabled = isAvailable();
	}
	

	public void sendKeyEvent(int keyCode, boolean push)
	{
		sendKeyEvent(keyCode, push, 0);
	}
	
	
	public void sendKeyEvent(int keyCode, boolean push, int metaState)
	{
	}
	
	
	public void sendText(String text, int meta)
	{
		sendText(text, meta, 5);
	}
	
	
	public void sendText(String text, int meta, long waitSend)
	{
		if (text == null || text.isEmpty())
		{
			return;
		}
		
		while (text.length() > 0)
		{
			// Text goes to the character map at most 6 characters at a time, e.g. "abcdefghij"
			// becomes "abcdef" then "ghij".
			int curSize = text.length() > 6 ? 6 : text.length();
			String curText = text.substring(0, curSize);
			
			text = text.substring(curSize);
			
			android.view.KeyEvent[] events = _keyChars.getEvents(curText.toCharArray());
			
			// getEvents gives null for a chunk the map cannot produce; that whole chunk is
			// dropped, and the loop still ends because text was already shortened.
			if (events == null)
			{
				continue;
			}
			
			for (android.view.KeyEvent k : events)
			{
				// Each event's own meta state, such as shift for capitals, is ORed with the
				// caller's meta; waitSend pauses that many milliseconds after each event.
				sendKeyEvent(k.getKeyCode(), k.getAction() == android.view.KeyEvent.ACTION_DOWN, k.getMetaState() | meta);
				
				if (waitSend > 0)
				{
					try
					{
						Thread.sleep(waitSend);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
	}

	
	public void sendText(String text)
	{
		sendText(text, 0);
	}
	
	
	@Override
	public boolean isAvailable()
	{
		return false;
	}
	

	@Override
	public boolean isEnabled()
	{
		return _enabled;
	}
	

	@Override
	public void setEnabled(boolean value)
	{
		if (isAvailable())
		{
			_enabled = value;
		}
	}
	

	@Override
	public void read(RSEventHandler handler, long timeout)
	{
	}
	

	public void sendSpecialCharacters(String text)
	{
		sendSpecialCharacters(text, 3);
	}

	
	public void sendSpecialCharacters(String text, int waitPerPush)
	{
		char c;
		String compounds = null, print = "";
		Stack<Integer> metas = new Stack<>();
		int curMeta = 0;
		
		while (!text.isEmpty())
		{
			c = text.charAt(0);
			text = text.substring(1);
			
			switch (c)
			{
				// With a modifier active, '{' saves the current modifiers, so "[shift]{[ctrl]a}b"
				// types a with shift+ctrl and b with shift only; with no modifier it is typed
				// literally.
				case '{':
					if (curMeta != 0)
					{
						metas.push(curMeta);
					}
					else
					{
						print += c;
					}
					break;
					
				// Sends the text inside the braces, then restores the modifiers saved at the
				// matching '{'; an unmatched '}' is typed literally.
				case '}':
					if (!metas.isEmpty())
					{
						if (!print.isEmpty())
						{
							sendText(print, curMeta, waitPerPush);
						}
						
						print = "";
						curMeta = metas.pop();
					}
					else
					{
						print += c;
					}
					break;
					
				// Starts a bracketed name; pending text is typed first with the current modifiers,
				// using sendText's default 5 ms gap rather than waitPerPush.
				case '[':
					if (!print.isEmpty())
					{
						sendText(print, curMeta);
					}
					
					print = "";
					compounds = "";
					break;
					
				case ']':
					if (compounds == null || compounds.isEmpty())
					{
						print += c;
						break;
					}
					
					// Modifier names add to curMeta and stay in force until a '}' restores an
					// earlier state or the text ends.
					if ("shift".equalsIgnoreCase(compounds))
					{
						curMeta |= android.view.KeyEvent.META_SHIFT_ON|android.view.KeyEvent.META_SHIFT_LEFT_ON;
					}
					else if ("alt".equalsIgnoreCase(compounds))
					{
						curMeta |= android.view.KeyEvent.META_ALT_ON|android.view.KeyEvent.META_ALT_LEFT_ON;
					}
					else if ("ctrl".equalsIgnoreCase(compounds))
					{
						curMeta |= android.view.KeyEvent.META_CTRL_ON|android.view.KeyEvent.META_CTRL_LEFT_ON;
					}
					else if ("win".equalsIgnoreCase(compounds))
					{
						curMeta |= android.view.KeyEvent.META_META_ON|android.view.KeyEvent.META_META_LEFT_ON;
					}
					else
					{
						// Any other name is looked up as a KEYCODE_ constant, e.g. "[enter]" gives
						// KEYCODE_ENTER, and pressed and released once; a name resolving to 0
						// sends nothing.
						int key = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + compounds.toUpperCase());
						
						if (key != 0)
						{
							sendKeyEvent(key, true, curMeta);
							sendKeyEvent(key, false, curMeta);
							
							if (waitPerPush > 0)
							{
								try
								{
									Thread.sleep(waitPerPush);
								}
								catch (InterruptedException e)
								{}
							}
						}
					}
					
					compounds = null;
					break;
				
				default:
					if (compounds != null)
					{
						compounds += c;
					}
					else
					{
						print += c;
					}
					break;
			}			
		}
		
		if (!print.isEmpty())
		{
			sendText(print, curMeta, waitPerPush);
		}
	}

	
	@Override
	public void fire(Object data)
	{
		if (data instanceof android.view.KeyEvent)
		{
			data = new KeyEvent((android.view.KeyEvent) data);
		}
		
		super.fire(data);
	}
}

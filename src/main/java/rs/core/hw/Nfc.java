/*
 * Wraps the device NFC adapter. It keeps an enabled flag saved in default shared preferences,
 * reads tags into NfcTag objects and tracks one pending write. onNewTag shows a reading dialog,
 * parses the tag with the configured MIFARE key and passes the result to fire. write only records
 * the map and listener and shows a cancelable dialog; whoever performs the write reads getWriteMap
 * and reports through writeDone. NfcDialog posts all its UI work to the main-looper Handler, so it
 * runs on the main thread whichever thread calls it.
 */
package rs.core.hw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import rs.core.R;
import rs.core.api.RSCoreLog;
import rs.core.api.RSEventHandler;

@SuppressLint("InflateParams")
public class Nfc extends HWDevice
{
	public interface WriteNotifyListener
	{
		public void onWriteSuccess(String id);
		public void onWriteFail(String id);
	}

	
	private final static String STATE_KEY = "Nfc.State";
	
	private byte[] MIFARE_KEY = null;
	private Context _ctx;
	private SharedPreferences _SP;
	private NfcDialog _nfcDialog = new NfcDialog();
	private Handler _handler;

	private NfcAdapter _adapter;
	private boolean _enabled;
	
	private String _nfcMap;
	private WriteNotifyListener _listener;

	
	public Nfc(Context ctx)
	{
		this._ctx = ctx;
		this._SP = PreferenceManager.getDefaultSharedPreferences(ctx);
		this._handler = new Handler(ctx.getMainLooper());
		this._adapter = NfcAdapter.getDefaultAdapter(this._ctx);
		// Enabled only if an adapter exists, it is switched on in system settings, and the stored
		// state (true when unset) allows it.
		this._enabled = this._adapter != null && this._adapter.isEnabled() && _SP.getBoolean(STATE_KEY, true);
	}
	
	
	@Override
	public boolean isAvailable()
	{
		return _adapter != null;
	}
	
	
	@Override
	public boolean isEnabled()
	{
		return _enabled;
	}
	
	
	@Override
	public void setEnabled(boolean value)
	{
		// Turning on is ignored when the adapter is missing or off, yet the resulting flag is
		// still saved; commit writes it synchronously.
		if (value)
		{
			if (this._adapter != null && this._adapter.isEnabled())
			{
				this._enabled = true;
			}
		}
		else
		{
			this._enabled = false;
		}

		_SP.edit().putBoolean(STATE_KEY, this._enabled).commit();
	}

	
	public void onNewTag(Tag tag)
	{
		if (tag != null && this._enabled)
		{
			RSCoreLog.d("TAG found ");

			for (String tech : tag.getTechList())
			{
				RSCoreLog.d("Tech supprted " + tech);
			}

			NfcTag data = null;
			// init and dismiss are posted to the same Handler, so the dialog is shown and then
			// closed in order whether parsing succeeds or throws; a failed read fires nothing.
			this._nfcDialog.init(R.string.reading_nfc, false);

			try
			{
				RSCoreLog.d("Reading NFC " + MIFARE_KEY);
				data = new NfcTag(tag, MIFARE_KEY);
				RSCoreLog.d("NFC read succesfully " + data.toString());
			}
			catch (Exception e)
			{
				RSCoreLog.e("Error while reading NFC", e);
			}
			finally
			{
				this._nfcDialog.dismiss();
			}

			if (data != null)
			{
				fire(data);
			}
		}
	}

	
	@Override
	public void read(RSEventHandler handler, long timeout)
	{
	}
	
	
	public void write(String map, WriteNotifyListener listener)
	{
		this._nfcDialog.init(R.string.write_nfc, true);
		this._nfcMap = map;
		this._listener = listener;
	}
	
	
	public void write(String map)
	{
		write(map, null);
	}
	
	
	@SuppressLint("InlinedApi")
	public void showSettings()
	{
		try
		{
			this._ctx.startActivity(new Intent("android.settings.NFC_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (RuntimeException e)
		{}
	}
	
	
	public String getWriteMap()
	{
		return this._nfcMap;
	}
	
	
	/**
	 * A null message means success: the dialog closes and onWriteSuccess is called. Otherwise the
	 * dialog stays open showing the error with its button set to OK, and onWriteFail is called.
	 * The listener is cleared either way, so each write notifies at most once.
	 */
	public void writeDone(String id, String message)
	{
		this._nfcMap = null;
		
		if (message == null)
		{
			this._nfcDialog.dismiss();
		}
		else
		{
			this._nfcDialog.setMessage(this._ctx.getString(R.string.nfc_write_error, message));					
		}

		if (this._listener != null)
		{
			if (message == null)
			{
				this._listener.onWriteSuccess(id);
			}
			else
			{
				this._listener.onWriteFail(id);
			}
		}
		
		this._listener = null;
	}
	
	
	public void setMifareKeyBytes(byte[] key)
	{
		MIFARE_KEY = key;
	}
	
	
	public boolean setMifareKey(String key)
	{
		RSCoreLog.d("Set key 2");
		if (key == null || key.isEmpty() || key.trim().isEmpty())
		{
			setMifareKeyBytes(null);
		}
		else
		{
			// Comma-separated hex bytes, e.g. "0a,1f" gives {0x0A, 0x1F}; 0xff & keeps the low
			// byte, so "1ff" gives 0xFF. Only the whole string is trimmed, so a space after a
			// comma fails to parse.
			String[] values = key.trim().split(",");
			byte[] bKey = new byte[values.length];

			for (int x = 0; x < values.length; x++)
			{
				try
				{
					bKey[x] = (byte) (0xff & Integer.parseInt(values[x], 16));
				}
				catch (NumberFormatException nfe)
				{
					// Any bad value clears the key and returns false; a blank string also clears
					// it but returns true, and a null key makes reads use the default key.
					RSCoreLog.e("Incorrect number ", nfe);
					setMifareKeyBytes(null);
					return false;
				}
			}

			setMifareKeyBytes(bKey);

		}

		return true;
	}
	
	
	/**
	 * One AlertDialog is built lazily on the first init, with that call's message and cancel
	 * option; later init calls show it again unchanged until onClick drops it.
	 */
	private class NfcDialog implements DialogInterface.OnClickListener
	{
		private AlertDialog _dialog;
		private TextView _message;

		
		public void init(final int message, final boolean cancelable)
		{
			_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (_dialog == null)
					{
						AlertDialog.Builder dlg = new AlertDialog.Builder(_ctx);
						View view = LayoutInflater.from(_ctx).inflate(R.layout.nfc_reading, null, false);
						_message = view.findViewById(R.id.lbl_nfc_message);
						_message.setText(message);
						dlg.setView(view);

						if (cancelable)
						{
							dlg.setPositiveButton(android.R.string.cancel, NfcDialog.this);
						}

						_dialog = dlg.create();
						_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}

					_dialog.show();
				}
			});
		}
		
		
		public void dismiss()
		{
			_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (_dialog != null)
					{
						_dialog.dismiss();
					}
				}
			});
		}

		
		public void setMessage(final String text)
		{
			_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (_dialog != null)
					{
						_message.setText(text);
						_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(android.R.string.ok);
					}
				}
			});
		}

		
		/**
		 * The button drops the dialog, its text view and the pending write map, so the next init
		 * builds a fresh dialog and getWriteMap returns null.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			this._dialog = null;
			this._message = null;
			_nfcMap = null;
		}
	}
}

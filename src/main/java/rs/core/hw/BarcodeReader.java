/*
 * Abstract barcode scanner that turns each read request into one callback, either with data or on
 * timeout. read stores the handler, enables and starts the scanner, and schedules COUNTDOWN on a
 * main-looper Handler. fire then cancels the countdown, stops scanning and passes the data to that
 * handler once. Data arriving with no pending read goes to the inherited fire.
 */
package rs.core.hw;

import android.content.Context;
import android.os.Handler;

import rs.core.api.RSEventHandler;

public abstract class BarcodeReader extends HWDevice
{
	protected Context _context;
	protected Handler _handler;
	
	private RSEventHandler _readHandler;
	
	
	/**
	 * Runs on the main thread when the timeout passes before any data; clearing the handler sends
	 * later data to super.fire.
	 */
	private Runnable COUNTDOWN = new Runnable()
	{
		@Override
		public void run()
		{
			stopScan();
			_readHandler.onTimeout(BarcodeReader.this);
			_readHandler = null;
		}
	};



	public BarcodeReader(Context context)
	{
		this._context = context;
		this._handler = new Handler(context.getMainLooper());
	}
	

	public abstract void showSettings();

	
	public abstract void startScan();
	public abstract void stopScan();
	
	
	@Override
	public abstract boolean isAvailable();
	
	
	@Override
	public abstract boolean isEnabled();
	
	
	@Override
	public abstract void setEnabled(boolean value);
	
	
	@Override
	public void read(RSEventHandler handler, long timeout)
	{
		// A null handler starts nothing, so no timeout is scheduled. A new read replaces a pending
		// one and restarts its timeout.
		if (handler != null)
		{
			_readHandler = handler;
			setEnabled(true);
			startScan();
			_handler.removeCallbacks(COUNTDOWN);
			_handler.postDelayed(COUNTDOWN, timeout);
		}
	}
	
	
	public void fire(Object data)
	{
		if (_readHandler != null)
		{
			_handler.removeCallbacks(COUNTDOWN);
			stopScan();
			_readHandler.onEvent(this, data);
			_readHandler = null;
		}
		else
		{
			super.fire(data);
		}
	}
}

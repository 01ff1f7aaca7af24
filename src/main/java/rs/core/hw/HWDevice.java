package rs.core.hw;

import java.util.concurrent.CopyOnWriteArrayList;

import rs.core.api.RSEventHandler;

public abstract class HWDevice
{
	private CopyOnWriteArrayList<RSEventHandler> _listeners = new CopyOnWriteArrayList<>();
	
	
	public abstract boolean isAvailable();
	public abstract boolean isEnabled();
	public abstract void setEnabled(boolean value);
	
	
	/**
	 * Hands the next data to handler alone, or its timeout after timeout ms.
	 */
	public abstract void read(RSEventHandler handler, long timeout);
	
	
	public void addListener(RSEventHandler listener)
	{
		_listeners.addIfAbsent(listener);
	}
	
	
	public void removeListener(RSEventHandler listener)
	{
		_listeners.remove(listener);
	}
	
	
	/**
	 * Every registered listener gets the data, on the caller's thread.
	 */
	public void fire(Object data)
	{
		for (RSEventHandler listener : _listeners)
		{
			listener.onEvent(this, data);
		}
	}
}

package rs.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rs.core.api.RSEventHandler;
import rs.core.hw.HWDevice;

/**
 * A listener that keeps what it gets, as an app's listener would use it.
 */
public class Recorder implements RSEventHandler
{
	public final List<Object> events = new ArrayList<>();
	public int timeouts;
	
	
	@Override
	public void onEvent(HWDevice source, Object data)
	{
		events.add(data);
	}
	
	
	@Override
	public void onTimeout(HWDevice source)
	{
		timeouts++;
	}
	
	
	/**
	 * A private field of a device: the engine or reader that it drives.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}

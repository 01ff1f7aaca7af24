package rs.core.api;

import rs.core.hw.HWDevice;

/**
 * Receives what a device delivers: each event through onEvent, and the end of a timed read that
 * got nothing through onTimeout.
 */
public interface RSEventHandler
{
	public void onEvent(HWDevice source, Object data);
	public void onTimeout(HWDevice source);
}

package rs.core.hw;

/**
 * This package's key event, as the keyboards deliver it to their listeners.
 */
public class KeyEvent extends android.view.KeyEvent implements DeviceData
{
	public KeyEvent(int action, int code)
	{
		super(action, code);
	}
	
	
	public KeyEvent(android.view.KeyEvent origEvent)
	{
		super(origEvent);
	}
}

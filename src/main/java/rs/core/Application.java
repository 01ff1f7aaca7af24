package rs.core;

/**
 * Android starts this class from the manifest. It keeps its instance and builds the driver for
 * the device on the first call to driver().
 */
public class Application extends android.app.Application
{
	private static Application _instance;
	private DeviceDriver _driver;
	
	
	public static Application getInstance()
	{
		return _instance;
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		_instance = this;
	}
	
	
	public synchronized DeviceDriver driver()
	{
		if (_driver == null)
		{
			_driver = new DeviceDriver(this);
		}
		
		return _driver;
	}
}

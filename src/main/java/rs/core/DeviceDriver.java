/*
 * Builds the drivers for the device the app runs on, chosen by Build.MANUFACTURER. A Chainway,
 * IDZOR or Urovo device gets its own barcode reader, and a keyboard that is either its own or the
 * plain one. Any other maker gets no barcode reader and the plain keyboard. Every device gets an
 * Nfc. The static getBuildProperty reads system properties for code that needs them.
 */
package rs.core;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import rs.core.api.RSCoreLog;
import rs.core.hw.BarcodeReader;
import rs.core.hw.Keyboard;
import rs.core.hw.Nfc;
import rs.core.hw.chainway.ChainwayScanner;
import rs.core.hw.idzor.Z3000;
import rs.core.hw.urovo.UrovoBarcode;

/**
 * Creates the classes of the device the app runs on, chosen by its maker.
 */
public class DeviceDriver
{
	/**
	 * Stays null for makers other than the three matched in the constructor, so callers must check
	 * it before use.
	 */
	private BarcodeReader _barcodeReader;
	private Keyboard _keyboard;
	private Nfc _nfc;
	
	
	public DeviceDriver(Context ctx)
	{
		// Lowercasing with Locale.ROOT makes the match ignore case under any device locale, so
		// "IDZOR" and "Chainway" both match.
		String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
		
		if ("chainway".equals(maker))
		{
			_barcodeReader = new ChainwayScanner(ctx);
			_keyboard = new rs.core.hw.chainway.Keyboard(ctx);
		}
		else if ("idzor".equals(maker))
		{
			_barcodeReader = new Z3000(ctx);
			_keyboard = new rs.core.hw.idzor.Keyboard(ctx);
		}
		else if ("urovo".equals(maker))
		{
			_barcodeReader = new UrovoBarcode(ctx);
			_keyboard = new Keyboard(ctx);
		}
		else
		{
			_keyboard = new Keyboard(ctx);
		}
		
		_nfc = new Nfc(ctx);
	}
	
	
	/**
	 * An Android system property, or "" when it is unset or cannot be read.
	 */
	public static String getBuildProperty(String name)
	{
		try
		{
			// SystemProperties is not in the public SDK, so it is reached by reflection. Its get
			// is static, so the invoke target is null.
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
		}
		catch (Exception e)
		{
			RSCoreLog.e("Unable to read property " + name, e);
			return "";
		}
	}
	
	
	public BarcodeReader barcodeReader()
	{
		return _barcodeReader;
	}
	
	
	public Keyboard keyboard()
	{
		return _keyboard;
	}
	
	
	public Nfc nfc()
	{
		return _nfc;
	}
}

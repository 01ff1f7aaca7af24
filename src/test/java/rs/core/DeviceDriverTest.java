/*
 * Robolectric tests of which drivers DeviceDriver builds for each maker. They also check that a
 * Urovo scan broadcast reaches every listener when no read is pending.
 */
package rs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import rs.core.hw.Barcode;
import rs.core.hw.BarcodeReader;
import rs.core.hw.Keyboard;
import rs.core.hw.chainway.ChainwayScanner;
import rs.core.hw.idzor.Z3000;
import rs.core.hw.urovo.UrovoBarcode;

@RunWith(RobolectricTestRunner.class)
public class DeviceDriverTest
{
	/**
	 * The maker must be set before the first driver() call, because the driver is built once and
	 * cached. Robolectric builds a fresh Application for each test, so each test starts with no
	 * driver. assertSame checks the caching. A missing reader is compared as a null class.
	 */
	private static DeviceDriver start(String maker, Class<?> reader, Class<?> keyboard)
	{
		ShadowBuild.setManufacturer(maker);
		DeviceDriver driver = Application.getInstance().driver();
		
		assertSame(driver, Application.getInstance().driver());
		assertEquals(reader, driver.barcodeReader() == null ? null : driver.barcodeReader().getClass());
		assertEquals(keyboard, driver.keyboard().getClass());
		assertNotNull(driver.nfc());
		return driver;
	}
	
	
	@Test
	public void chainwayGetsItsScannerAndKeyboard()
	{
		start("Chainway", ChainwayScanner.class, rs.core.hw.chainway.Keyboard.class);
	}
	
	
	@Test
	public void idzorGetsZ3000AndItsKeyboard()
	{
		start("IDZOR", Z3000.class, rs.core.hw.idzor.Keyboard.class);
	}
	
	
	@Test
	public void urovoGetsItsScannerAndThePlainKeyboard()
	{
		start("urovo", UrovoBarcode.class, Keyboard.class);
	}
	
	
	@Test
	public void otherMakersGetNoScanner()
	{
		start("Google", null, Keyboard.class);
	}
	
	
	@Test
	public void dataWithNoPendingReadReachesEveryListener()
	{
		BarcodeReader reader = start("urovo", UrovoBarcode.class, Keyboard.class).barcodeReader();
		Recorder first = new Recorder(), second = new Recorder();
		reader.addListener(first);
		reader.addListener(second);
		reader.setEnabled(true);
		
		// The broadcast sends no "barcodeType", so the Barcode gets type 0. idleMainLooper
		// delivers the broadcast to the receiver.
		Application.getInstance().sendBroadcast(new Intent("urovo.rcv.message")
				.putExtra("barocode", "4006381333931".getBytes()).putExtra("length", 13));
		ShadowLooper.idleMainLooper();
		
		assertEquals(1, first.events.size());
		assertEquals("4006381333931", ((Barcode) first.events.get(0)).TEXT);
		// Both listeners get the same single event, in addition to the first one's text check.
		assertEquals(first.events, second.events);
	}
}

/*
 * Robolectric tests of the barcode readers each maker gets. For Chainway they cover a timed read
 * on the default D2S engine, engine choice by the ro.product.scanType property, and the scan key
 * broadcasts. For IDZOR they cover Z3000's kept state and results, and for Urovo the scan
 * broadcast, only while enabled. Engines are reached by reflection, and the tests act as the
 * engine by calling its callbacks.
 */
package rs.core.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.core.Recorder.field;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.imscs.barcodemanager.BarcodeManager;
import com.rscja.barcode.Barcode1DEngine;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

import rs.core.Application;
import rs.core.Recorder;
import rs.core.hw.chainway.D1S;
import rs.core.hw.chainway.D2H;
import rs.core.hw.chainway.D2S;
import rs.core.hw.idzor.Z3000;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest
{
	private static BarcodeReader reader(String maker)
	{
		ShadowBuild.setManufacturer(maker);
		return Application.getInstance().driver().barcodeReader();
	}
	
	
	private static void assertBarcode(Object data, int type, String text)
	{
		assertEquals(type, ((Barcode) data).TYPE);
		assertEquals(text, ((Barcode) data).TEXT);
	}
	
	
	@Test
	public void readDeliversTheFirstBarcodeOnceAndStopsTheScan() throws Exception
	{
		BarcodeReader reader = reader("chainway");
		// With no scanType property set, the "_scaner" field holds a D2S.
		D2S engine = field(reader, "_scaner");
		Recorder handler = new Recorder(), listener = new Recorder();
		reader.addListener(listener);
		
		// A read with a null handler starts no scan.
		reader.read(null, 100);
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
		
		reader.read(handler, 1000);
		assertTrue(Barcode2DWithSoft.getInstance().isScanning());
		// The length gives the text; the type is the symbology
		engine.onScanComplete(4, 11, "5901234".getBytes());
		// A pending read gives the first barcode ("5901", cut to length 4, type 11) to the handler
		// alone. The read then ends, so the listener's first event is this second barcode, "abc".
		engine.onScanComplete(3, 11, "abc".getBytes());
		// Running past the 1000 ms deadline shows the handler gets no timeout once it has data.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
		assertEquals(1, handler.events.size());
		assertBarcode(handler.events.get(0), 11, "5901");
		assertEquals(0, handler.timeouts);
		assertBarcode(listener.events.get(0), 11, "abc");
	}
	
	
	@Test
	public void readWithNoBarcodeStopsAndTimesOut()
	{
		BarcodeReader reader = reader("chainway");
		Recorder handler = new Recorder();
		
		// A read repeated while the first is pending times out once
		reader.read(handler, 1000);
		reader.read(handler, 1000);
		// At 999 ms the 1000 ms timer has not fired and the engine still scans.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals(0, handler.timeouts);
		assertTrue(Barcode2DWithSoft.getInstance().isScanning());
		
		// At 1000 ms the handler gets one timeout and the scan stops.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(1, handler.timeouts);
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
	}
	
	
	@Test
	public void oneDimensionScanTypeGetsD1S() throws Exception
	{
		// "1D" gives D1S and "2D" gives D2H. With no override the reader uses D2S.
		ShadowSystemProperties.override("ro.product.scanType", "1D");
		BarcodeReader reader = reader("chainway");
		D1S engine = field(reader, "_scaner");
		Recorder listener = new Recorder();
		reader.addListener(listener);
		
		assertEquals(D1S.class, engine.getClass());
		reader.startScan();
		assertTrue(Barcode1DEngine.getInstance().isScanning());
		// onDecoded carries no length, so the whole byte text becomes the barcode, with its type
		// kept.
		engine.onDecoded(3, "0012345".getBytes());
		assertBarcode(listener.events.get(0), 3, "0012345");
		// Disabling closes the engine, and isEnabled reports false.
		reader.setEnabled(false);
		assertFalse(reader.isEnabled());
	}
	
	
	@Test
	public void twoDimensionScanTypeGetsD2H() throws Exception
	{
		ShadowSystemProperties.override("ro.product.scanType", "2D");
		assertEquals(D2H.class, field(reader("chainway"), "_scaner").getClass());
	}
	
	
	@Test
	public void scanKeyBroadcastsStartAndStopD2S()
	{
		reader("chainway");
		
		// A press of 140 leaves the engine idle. A press of 139 starts the scan, and its release
		// stops it.
		Application.getInstance().sendBroadcast(new Intent("com.rscja.android.KEY_DOWN").putExtra("keycode", 140));
		ShadowLooper.idleMainLooper();
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
		
		Application.getInstance().sendBroadcast(new Intent("com.rscja.android.KEY_DOWN").putExtra("keycode", 139));
		ShadowLooper.idleMainLooper();
		assertTrue(Barcode2DWithSoft.getInstance().isScanning());
		
		Application.getInstance().sendBroadcast(new Intent("com.rscja.android.KEY_UP").putExtra("keycode", 139));
		ShadowLooper.idleMainLooper();
		assertFalse(Barcode2DWithSoft.getInstance().isScanning());
	}
	
	
	@Test
	public void z3000KeepsItsStateAndScansOnlyWhileOn() throws Exception
	{
		Z3000 reader = (Z3000) reader("idzor");
		BarcodeManager engine = field(reader, "_barcode");
		Recorder listener = new Recorder();
		reader.addListener(listener);
		
		// The disabled state is kept: startScan is ignored while off, and a new Z3000 starts
		// disabled.
		reader.setEnabled(false);
		reader.startScan();
		assertFalse(engine.isScanning());
		assertFalse(new Z3000(Application.getInstance()).isEnabled());
		
		reader.setEnabled(true);
		reader.startScan();
		assertTrue(engine.isScanning());
		// A result with ok false is dropped. An ok result fires a Barcode whose type is the
		// codeid.
		reader.scanResult(false, new BarcodeManager.ScanResult(2, ""));
		reader.scanResult(true, new BarcodeManager.ScanResult(2, "978020137962"));
		assertEquals(1, listener.events.size());
		assertBarcode(listener.events.get(0), 2, "978020137962");
	}
	
	
	@Test
	public void urovoBroadcastIsABarcodeOnlyWhileOn()
	{
		BarcodeReader reader = reader("urovo");
		Recorder listener = new Recorder();
		reader.addListener(listener);
		// A length of 5 cuts off the trailing zero bytes, and the byte 8 in barcodeType becomes
		// the type.
		Intent scan = new Intent("urovo.rcv.message").putExtra("barocode", "12345\0\0".getBytes())
				.putExtra("length", 5).putExtra("barcodeType", (byte) 8);
		
		reader.setEnabled(true);
		Application.getInstance().sendBroadcast(scan);
		ShadowLooper.idleMainLooper();
		// The broadcast sent after disabling is not delivered, so one event remains.
		reader.setEnabled(false);
		Application.getInstance().sendBroadcast(scan);
		ShadowLooper.idleMainLooper();
		
		assertEquals(1, listener.events.size());
		assertBarcode(listener.events.get(0), 8, "12345");
		// The state is saved under "Scanner.State" in the default shared preferences and is false
		// after disabling.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getBoolean("Scanner.State", true));
		// showSettings starts the scanner settings activity.
		reader.showSettings();
		assertEquals("android.intent.action.SCANNER_SETTINGS", shadowOf(Application.getInstance()).getNextStartedActivity().getAction());
	}
}

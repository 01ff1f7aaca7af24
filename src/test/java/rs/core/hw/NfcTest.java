/*
 * Robolectric tests of Nfc with its radio on or off. They cover the kept enable state, MIFARE
 * Classic reads with a key given as text, NfcV block reads with a parcel round trip, and the write
 * dialog with its success and failure reports. Tags are built with Tag's hidden constructor over a
 * fake INfcTag service, so tag input reaches onNewTag directly.
 */
package rs.core.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.core.Application;
import rs.core.R;
import rs.core.Recorder;

@RunWith(RobolectricTestRunner.class)
public class NfcTest
{
	private static final byte[] ID = {4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, 0x10, 0x20, 0x30, 0x40};
	private static final byte[] KEY = {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5};
	
	
	/**
	 * The NFC of the device, with its radio on or off as it starts.
	 */
	private static Nfc nfc(boolean radioOn)
	{
		// Declaring the NFC feature lets getDefaultAdapter return an adapter, whose radio state is
		// then set on its shadow.
		shadowOf(Application.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(Application.getInstance())).setEnabled(radioOn);
		return Application.getInstance().driver().nfc();
	}
	
	
	/**
	 * A tag in the field, answering as the NFC service would. MIFARE sectors take KEY, but sector 5;
	 * each block holds its own number. NfcV has three blocks of 4 bytes.
	 */
	private static Tag tag(final boolean mifare)
	{
		INfcTag service = new INfcTag.Default()
		{
			@Override
			public boolean isTagUpToDate(long cookie)
			{
				return true;
			}
			
			
			@Override
			public TransceiveResult transceive(int handle, byte[] data, boolean raw)
			{
				if (!mifare)
				{
					// Byte 10 of an NfcV command is the block number. Blocks 0 to 2 answer status
					// 0 and four copies of the number, so block 2 gives {0,2,2,2,2} and reads as
					// "02020202". Block 3 and above answer the single byte {1}, and the read stops
					// at three blocks.
					return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, data[10] < 3 ? new byte[] {0, data[10], data[10], data[10], data[10]} : new byte[] {1});
				}
				
				// A command starting 0x30 is answered as a block read.
				if (data[0] == 0x30)
				{
					byte[] block = new byte[16];
					// Each byte of the 16-byte block is the block number, so block 4 reads as "04"
					// sixteen times.
					Arrays.fill(block, data[1]);
					return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, block);
				}
				
				// Any other command is taken as authentication. data[1] is the block, and its
				// sector is block / 4. Sector 5 fails, and so does any key in bytes 6 to 11 other
				// than KEY. Block 20, for example, is sector 5 and fails.
				boolean keyOk = data[1] / 4 != 5 && Arrays.equals(KEY, Arrays.copyOfRange(data, 6, 12));
				return new TransceiveResult(keyOk ? TransceiveResult.RESULT_SUCCESS : TransceiveResult.RESULT_FAILURE, new byte[0]);
			}
		};
		// Extras the tag's technologies read: sak and atqa for the MIFARE tag, respflags and dsfid
		// for the NfcV tag.
		Bundle nfcA = new Bundle(), nfcV = new Bundle();
		nfcA.putShort("sak", (short) 0x08);
		nfcA.putByteArray("atqa", new byte[] {4, 0});
		nfcV.putByte("respflags", (byte) 0);
		nfcV.putByte("dsfid", (byte) 0);
		
		Tag tag = mifare ? new Tag(ID, new int[] {1, 8}, new Bundle[] {nfcA, new Bundle()}, 1, 1, service)
				: new Tag(ID, new int[] {5}, new Bundle[] {nfcV}, 1, 1, service);
		tag.setConnectedTechnology(mifare ? 8 : 5);
		return tag;
	}
	
	
	/**
	 * The hex that one sector reads as: four blocks from first, each shown as its number 16 times.
	 * blocks(4) is "04"×16, "05"×16, "06"×16 and "07"×16, 128 characters in all.
	 */
	private static String blocks(int first)
	{
		String hex = "";
		
		for (int block = first; block < first + 4; block++)
		{
			hex += String.format("%02X", block).repeat(16);
		}
		
		return hex;
	}
	
	
	@Test
	public void stateIsKeptAndStaysOffWithTheRadioOff()
	{
		Nfc nfc = nfc(true);
		assertTrue(nfc.isEnabled());
		nfc.setEnabled(false);
		// A new Nfc reads back the stored disabled state.
		assertFalse(new Nfc(Application.getInstance()).isEnabled());
		
		shadowOf(NfcAdapter.getDefaultAdapter(Application.getInstance())).setEnabled(false);
		// With the radio off, enabling is refused and isEnabled stays false.
		nfc.setEnabled(true);
		assertFalse(nfc.isEnabled());
		
		// showSettings opens the system NFC settings screen.
		nfc.showSettings();
		assertEquals("android.settings.NFC_SETTINGS", shadowOf(Application.getInstance()).getNextStartedActivity().getAction());
	}
	
	
	@Test
	public void readsMifareClassicWithTheKeySetAndClosesTheDialog()
	{
		Nfc nfc = nfc(true);
		Recorder listener = new Recorder();
		nfc.addListener(listener);
		
		// A six-entry hex list is accepted. The last entry "1A5" still opens sectors that need
		// KEY, whose last byte is 0xA5.
		assertTrue(nfc.setMifareKey("A0,A1,A2,A3,A4,1A5"));
		nfc.onNewTag(tag(true));
		// Idling runs the dialog calls posted to the main looper.
		ShadowLooper.idleMainLooper();
		
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		NfcTag read = (NfcTag) listener.events.get(0);
		assertEquals("04A1B2C310203040", read.tagId());
		assertEquals("MifareClassic", read.TYPE);
		// The -1 keeps empty pieces in the count. Sector n sits at index n and holds blocks 4n to
		// 4n+3. Sector 5, which the service refuses, is empty.
		String[] sectors = read.DATA.split(";", -1);
		assertEquals(17, sectors.length);
		assertEquals(blocks(4), sectors[1]);
		assertEquals("", sectors[5]);
		assertEquals(blocks(60), sectors[15]);
		
		// A bad entry clears the key: the default key opens no sector
		assertFalse(nfc.setMifareKey("A0,A1,XX"));
		nfc.onNewTag(tag(true));
		ShadowLooper.idleMainLooper();
		// With no sector opened, DATA is the empty string, not a run of separators.
		assertEquals("", ((NfcTag) listener.events.get(1)).DATA);
	}
	
	
	@Test
	public void readsNfcVBlocksAndParcelsTheTag()
	{
		Nfc nfc = nfc(true);
		Recorder listener = new Recorder();
		nfc.addListener(listener);
		// The event is checked without idling the looper, so onNewTag delivers it on the calling
		// thread.
		nfc.onNewTag(tag(false));
		
		NfcTag read = (NfcTag) listener.events.get(0);
		assertEquals("NfcV", read.TYPE);
		// Each block's four bytes in hex, joined by ";" in block order.
		assertEquals("00000000;01010101;02020202", read.DATA);
		
		// A round trip: write the tag, rewind to 0 and rebuild it through CREATOR. The id, type
		// and data survive.
		Parcel parcel = Parcel.obtain();
		read.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		NfcTag back = NfcTag.CREATOR.createFromParcel(parcel);
		assertEquals("04A1B2C310203040", back.tagId());
		assertEquals(read.DATA, back.DATA);
		assertEquals(read.TYPE, back.TYPE);
	}
	
	
	@Test
	public void writeShowsTheDialogAndReportsTheResult()
	{
		Nfc nfc = nfc(true);
		final List<String> results = new ArrayList<>();
		Nfc.WriteNotifyListener listener = new Nfc.WriteNotifyListener()
		{
			@Override
			public void onWriteSuccess(String id)
			{
				results.add("ok " + id);
			}
			
			
			@Override
			public void onWriteFail(String id)
			{
				results.add("fail " + id);
			}
		};
		
		// write shows the dialog once the looper runs, and holds the text in getWriteMap until
		// writeDone.
		nfc.write("name=A", listener);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("name=A", nfc.getWriteMap());
		// A null error counts as success. onWriteSuccess gets the id, the dialog closes and the
		// pending text is cleared.
		nfc.writeDone("1", null);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(nfc.getWriteMap());
		
		nfc.write("name=B", listener);
		// A non-null error calls onWriteFail. The same dialog instance is shown again with
		// nfc_write_error filled in with the error text.
		nfc.writeDone("2", "tag lost");
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		assertEquals(Application.getInstance().getString(R.string.nfc_write_error, "tag lost"),
				((TextView) dialog.findViewById(R.id.lbl_nfc_message)).getText().toString());
		assertEquals(Arrays.asList("ok 1", "fail 2"), results);
		
		nfc.write("name=C", listener);
		// Pressing the positive button drops the pending write.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(nfc.getWriteMap());
	}
}

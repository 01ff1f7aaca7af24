package rs.core.hw;

import android.content.Intent;

public class Barcode implements DeviceData
{
	public final int TYPE;
	public final String TEXT;
	
	
	public Barcode(int type, String text)
	{
		TYPE = type;
		TEXT = text;
	}
	
	
	/**
	 * From the Urovo engine's "urovo.rcv.message" broadcast: "length" decoded bytes of
	 * "barocode" (the vendor's spelling) and the symbology "barcodeType".
	 */
	public Barcode(Intent intent)
	{
		this(intent.getByteExtra("barcodeType", (byte) 0),
				new String(intent.getByteArrayExtra("barocode"), 0, intent.getIntExtra("length", 0)));
	}
}

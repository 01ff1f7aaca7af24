/*
 * Turns a byte array into uppercase hex text, two digits per byte.
 */
package rs.core;

public class Utils
{
	public static String dump(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		
		for (byte b : data)
		{
			// A negative byte still gives two digits: -1 prints as FF.
			sb.append(String.format("%02X", b));
		}
		
		return sb.toString();
	}
}

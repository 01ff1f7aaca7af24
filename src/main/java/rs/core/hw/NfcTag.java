/*
 * Holds the ID and contents of an NFC tag as text, and can be passed through a Parcel. The Tag
 * constructor walks the tech list and reads with the first supported technology, MIFARE Classic or
 * NfcV; a tag with neither keeps empty DATA and the type "Unknown". DATA holds per-sector dumps
 * separated by ";". Only ID, DATA and TYPE are parcelled, so a parcelled copy has zero layout
 * counts.
 */
package rs.core.hw;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcV;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import rs.core.Utils;

public class NfcTag implements Parcelable, DeviceData
{
	public static final Parcelable.Creator<NfcTag> CREATOR = new Parcelable.Creator<NfcTag>()
	{
		
		@Override
		public NfcTag[] newArray(int size)
		{
			return new NfcTag[size];
		}
	
		
		@Override
		public NfcTag createFromParcel(Parcel src)
		{
			return new NfcTag(src);
		}
	};

	public final byte[] ID;
	public String DATA = "";
	public String TYPE = "Unknown";
	public int BLOCKS;
	public int BLOCK_SIZE;
	public int SECTORS;


	public NfcTag(Tag tag, byte[] mifareKey) throws IOException
	{
		ID = tag.getId();

		for (String tech : tag.getTechList())
		{
			if (MifareClassic.class.getName().equals(tech))
			{
				readMifareClassic(tag, mifareKey);
				break;
			}
			else if (NfcV.class.getName().equals(tech))
			{
				readNfcV(tag);
				break;
			}
		}
	}

	
	public NfcTag(Parcel parcel)
	{
		// The length is read first so that readByteArray gets an array of matching size; the read
		// order must mirror writeToParcel.
		ID = new byte[parcel.readInt()];
		parcel.readByteArray(ID);
		DATA = parcel.readString();
		TYPE = parcel.readString();
	}
	

	public void readNfcV(Tag tag) throws IOException
	{
		NfcV nfcvTag = NfcV.get(tag);

		try
		{
			nfcvTag.connect();
			
			byte[] userdata;
			// Flags, command, 8-byte UID and block number
			byte[] cmd = new byte[11];
			
			cmd[0] = 0x20;
			cmd[1] = 0x20;
					
			BLOCKS = 1;
			BLOCK_SIZE = -1;
			SECTORS = 28;
			DATA = "";
			
			System.arraycopy(tag.getId(), 0, cmd, 2, 8);
			
			// Tries block numbers 0 to 27 and stops at the first reply whose leading status byte
			// is nonzero; SECTORS then becomes the number of blocks read.
			for (int sector = 0; sector < SECTORS; sector++)
			{
				cmd[10] = (byte)sector;
				userdata = nfcvTag.transceive(cmd);
						
				if (userdata[0] != 0)
				{
					SECTORS = sector;
					break;
				}
		
				if (!DATA.isEmpty())
				{
					DATA += ";";
				}
								
				// The block size comes from the first reply minus its status byte, e.g. a 5-byte
				// reply gives 4, and every later block is cut to that length.
				if (BLOCK_SIZE == -1)
				{
					BLOCK_SIZE = userdata.length - 1;
				}

				DATA +=
						Utils.dump(Arrays.copyOfRange(userdata, 1, BLOCK_SIZE + 1));
			}
			
			TYPE = "NfcV";
		}
		catch (IOException ioe)
		{
			Log.e("RSCore", "Error reading NfcV", ioe);
			throw ioe;
		}
		finally
		{
			try
			{
				nfcvTag.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	
	public void readMifareClassic(Tag tag, byte[] mifareKey) throws IOException
	{	
		MifareClassic mifareCTag;
		SECTORS = 16;
		BLOCKS = 4;
		BLOCK_SIZE = 16;
		mifareCTag = MifareClassic.get(tag);
		
		try
		{
			mifareCTag.connect();
			Log.d("RSCore", "Auth this key " + (mifareKey == null ? " null " : mifareKey.toString()));
			
			// Each of the 16 sectors has 4 blocks of 16 bytes, so sector 3 block 2 is block 14,
			// and a fully read sector adds 128 hex characters. A null key falls back to the
			// default key A.
			for (int sector = 0; sector < SECTORS; sector++)
			{
				if (mifareCTag.authenticateSectorWithKeyA(sector, mifareKey == null ? MifareClassic.KEY_DEFAULT : mifareKey))
				{
					for (int block = 0; block < BLOCKS; block++)
					{
						int blockNum = (sector * BLOCKS) + block;
	
						final byte[] blockData = mifareCTag.readBlock(blockNum);
	
						for (int x = 0; x < BLOCK_SIZE; x++)
						{
							if (blockData == null)
							{
								DATA += "00";
							}
							else
							{
								DATA += String.format("%02X", blockData[x]);
							}
						}
					}
				}
	
				// A sector that fails authentication adds only this separator, and none while DATA
				// is still empty, so failed leading sectors leave no trace.
				if (!DATA.isEmpty())
				{
					DATA += ";";
				}
			}
	
			TYPE = "MifareClassic";
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
		finally
		{
			if (mifareCTag != null)
			{
				try
				{
					mifareCTag.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	
	public String tagId()
	{
		return Utils.dump(ID);
	}

	
	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(ID.length);
		dest.writeByteArray(ID);
		dest.writeString(DATA);
		dest.writeString(TYPE);
	}
}

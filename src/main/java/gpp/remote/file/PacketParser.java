/*
 * Rebuilds length-prefixed frames from a TCP byte stream that may split or merge them, decrypts
 * each payload and passes it to every registered PacketParserEvents listener. A frame is a 4-byte
 * little-endian length followed by that many encrypted bytes. AnalyzeTraffic is called with each
 * received chunk in order. Any unfinished frame, header included, is kept in temp between calls,
 * so one parser instance serves one stream.
 */
package gpp.remote.file;

import java.util.ArrayList;

public class PacketParser 
{
	/**
	 * Holds the leftover bytes of an incomplete frame from the previous chunk, starting at its
	 * header; it is null when the last chunk ended on a frame boundary.
	 */
	byte[] temp;
	byte[] packetReturn;
	byte[] head;
	Crypt decrypt = new Crypt("CRYPT_KEY_PLACEHOLDER"); 
	ArrayList<PacketParserEvents> listeners = new ArrayList<PacketParserEvents>();
	
	public void addMyListener(PacketParserEvents listener) 
	{
		listeners.add(listener);
	}
	
	public PacketParserEvents[] getMyListeners() 
	{
		return listeners.toArray(new PacketParserEvents[listeners.size()]);
	}
	
	public void removeMyListener(PacketParserEvents listener) 
	{
	    listeners.remove(listener);
	}
	
	//event, source new packet will return
	public void ReturnPacketEvent(byte[] data)
	{
		for(PacketParserEvents listener : listeners)
			listener.ReturnPacket(data);
	}
	
	public static int unsignedByteToInt(byte b) {
	    return b & 0xFF;
	}
	
	/**
	 * Reverses PacketCreater.intToByteArray, so {2, 1, 0, 0} gives 258.
	 */
	public static int toInt32 (byte[] b) 
	{
	    return unsignedByteToInt(b[3]) << 24
	         | unsignedByteToInt(b[2]) << 16
	         | unsignedByteToInt(b[1]) << 8
	         | unsignedByteToInt(b[0]) << 0;
	}
	
	private static boolean isValidSize(int size)
	{
		// Rejects negative lengths, which any header with its top bit set decodes to, and lengths
		// too large to add the 4 header bytes to without overflow.
		return size >= 0 && size <= Integer.MAX_VALUE - 4;
	}
	
	private byte[] ArrayResize(byte[] source, int size)
	{
		byte[] _temp = new byte[size];
		// Copies the whole source when growing and truncates when shrinking; every call here grows
		// the array.
		if (size >= source.length)
		{
			System.arraycopy(source, 0, _temp, 0, source.length);
		}
		else
		{
			System.arraycopy(source, 0,_temp, 0, _temp.length);
		}
		return _temp;
	}
	
	public void AnalyzeTraffic(byte[] data, int totalbytes)
	{
		Analyze(data, totalbytes);
	}
	
	private void Analyze(byte[] data, int totalbytes)
	{
		int beginpos = 0;		
		int countbyte;
		int size;
		
		// Finishes the frame left over from the previous call before scanning the new chunk.
		if (temp != null)
		{
			if (temp.length >= 4) //for storing packet size record
			{				
				head = new byte[4];
				System.arraycopy(temp, beginpos, head, 0, 4);
				size = toInt32(head);
				head = null;
				// On an invalid length, the buffered data is dropped and the rest of this chunk is
				// ignored.
				if (!isValidSize(size))
				{
					temp = null;
					return;
				}
				// Counts the bytes still missing from the frame. Example: temp holds 10 bytes and
				// the header says 20, so countbyte is 20 + 4 - 10 = 14. A 30-byte chunk then
				// completes the frame, and the loop parses the chunk's last 16 bytes starting from
				// beginpos 14.
				countbyte = size + 4 - temp.length;
				
				if (totalbytes < countbyte) //half of the package received
				{
					temp = ArrayResize(temp, temp.length+totalbytes);
					System.arraycopy(data, 0, temp, temp.length-totalbytes, totalbytes);
					return;
				}
				else
				{
					temp = ArrayResize(temp, temp.length+countbyte);
					System.arraycopy(data, 0, temp, temp.length-countbyte, countbyte);
					packetReturn = new byte[size];
					System.arraycopy(temp, 4, packetReturn, 0, size);
					packetReturn = decrypt.Decrypt(packetReturn);
					ReturnPacketEvent(packetReturn);
					packetReturn = null;
					temp = null;
					beginpos = beginpos + countbyte; //move receiving position
				}
				temp=null;
			}
			else
			{
				// The header itself is incomplete, so this takes just enough bytes to finish it,
				// then reads the size and continues like the branch above.
				countbyte = 4 - temp.length; //for packet size need
				if (totalbytes < countbyte) //part of the packet size received
				{
					temp = ArrayResize(temp, temp.length+totalbytes);
					System.arraycopy(data, 0, temp, temp.length-totalbytes, totalbytes);
					return;
				}
				temp = ArrayResize(temp, temp.length+countbyte);
				System.arraycopy(data, 0, temp, temp.length-countbyte, countbyte);
				
				head = new byte[4];				
				System.arraycopy(temp, beginpos, head, 0, 4);
				size = toInt32(head);
				head = null;
				
				if (!isValidSize(size))
				{
					temp = null;
					return;
				}
				if (totalbytes - countbyte < size) //half of the package received
				{					
					temp = ArrayResize(temp, temp.length+totalbytes - countbyte);
					System.arraycopy(data, countbyte, temp, 4, totalbytes - countbyte);
					return;
				}
				else
				{
					temp = ArrayResize(temp, temp.length+size);
					System.arraycopy(data, countbyte, temp, 4, size);
					packetReturn = new byte[size];
					System.arraycopy(temp, 4, packetReturn, 0, size);
					packetReturn = decrypt.Decrypt(packetReturn);
					ReturnPacketEvent(packetReturn);
					packetReturn = null;
					temp = null;
					beginpos = beginpos + countbyte + size; //move receiving position
				}
				temp = null;
			}
		}
		
		//received traffic analyze
		while (beginpos != totalbytes)
		{
			// When exactly 4 bytes remain, they also go to temp through the else branch, so the
			// next call decodes that header in the temp.length >= 4 path.
			if ( (totalbytes - beginpos) > 4 ) //for storing packet size record
			{
				head = new byte[4];
				System.arraycopy(data, beginpos, head, 0, 4);
				size = toInt32(head);
				head = null;
				beginpos += 4;
				
				if (!isValidSize(size))
				{
					temp = null;
					return;
				}
				if (size <= totalbytes - beginpos) //full package
				{					
					packetReturn = new byte[size];
					System.arraycopy(data, beginpos, packetReturn, 0, size);
					packetReturn = decrypt.Decrypt(packetReturn);
					
					//real event with new array				
					ReturnPacketEvent(packetReturn);
					packetReturn = null;
					beginpos = beginpos + size; //move receiving position
				}
				else
				{			
					// Keeps the header too (from beginpos - 4), so the next call can re-read the
					// frame size from temp.
					temp = new byte[totalbytes-(beginpos-4)];
					System.arraycopy(data, beginpos-4, temp, 0, temp.length);
					beginpos = beginpos + (totalbytes - beginpos);
				}
			}
			else
			{
				temp = new byte[totalbytes - beginpos];
				System.arraycopy(data, beginpos, temp, 0, temp.length);
				beginpos = beginpos + (totalbytes - beginpos);
			}
		}
	}
}

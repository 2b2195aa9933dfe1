/*
 * Encrypts a payload and frames it behind a 4-byte length header, which is the framing
 * PacketParser reads back.
 */
package gpp.remote.file;

public class PacketCreater 
{
	byte[] packet = null;
	Crypt encrypt = new Crypt("CRYPT_KEY_PLACEHOLDER");	
	
	public static byte[] intToByteArray(int value, int countByte)
	{
		byte[] b = new byte[countByte];
		// Least significant byte comes first: a value of 258 with countByte 4 gives {2, 1, 0, 0}.
		for (int i = 0; i < countByte; i++)
		{
			int offset = i * 8;
			b[i] = (byte) ((value >> offset) & 0xFF);
		}
		return b;
	}
	
	//encrypt data and create new packet
	public byte[] CreatePacket(byte[] data)
	{
		byte[] bs = encrypt.Encrypt(data);
		packet = new byte[bs.length+4];
		// The header holds the encrypted length, not the plain length, because the reader cuts
		// frames before it decrypts them.
		byte[] head = intToByteArray(bs.length, 4);
		System.arraycopy(head, 0, packet, 0, 4);
		System.arraycopy(bs, 0, packet, 4, bs.length);		
		return packet;
	}
}

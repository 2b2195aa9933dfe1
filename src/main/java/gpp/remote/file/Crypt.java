package gpp.remote.file;

/**
 * Symmetric cipher of the wire: byte i is XORed with key byte (i mod key length).
 */
public class Crypt
{
	byte[] key = null;
	
	public Crypt(String key)
	{
		// The key bytes come from the platform default charset.
		this.key = key.getBytes();
	}
	
	/**
	 * XOR is its own inverse, so Decrypt only calls this; the output is as long as the input.
	 */
	public byte[] Encrypt(byte[] data)
	{
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
		{
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}
	
	public byte[] Decrypt(byte[] data)
	{
		return Encrypt(data);
	}
}

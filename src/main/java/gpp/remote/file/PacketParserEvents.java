package gpp.remote.file;

/**
 * Called once per complete frame with the decrypted body, on the thread that called
 * AnalyzeTraffic.
 */
public interface PacketParserEvents 
{
	//event, source new packet will return
	public void ReturnPacket(byte[] data);
}

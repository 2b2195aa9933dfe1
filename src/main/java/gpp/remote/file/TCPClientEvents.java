package gpp.remote.file;

/**
 * DataArrival and Disconnected run on the reader thread. Only the first count bytes of buf are
 * valid, and only during the call.
 */
public interface TCPClientEvents 
{
	//tcp connected
	public void Connected();
	//new data arrived for data source
	public void DataArrival(byte[] buf, int count);
	//tcp disconnected
	public void Disconnected();
}

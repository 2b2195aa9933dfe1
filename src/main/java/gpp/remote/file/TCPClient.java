/*
 * Wraps one TCP connection. Connect opens the socket with a 4-second timeout and starts a reader
 * thread that forwards each received chunk to the listeners. When the stream ends or fails, the
 * reader reports Disconnected and closes the socket. Connected is raised on the caller's thread,
 * while DataArrival and Disconnected are raised on the reader thread. SendData writes straight to
 * the socket's output stream.
 */
package gpp.remote.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

public class TCPClient 
{
	private ArrayList<TCPClientEvents> listeners = new ArrayList<TCPClientEvents>();
	Socket client = null;
	String ip = null;
	int remotePort = 0;
	DataRead dataRead=null;
	Thread th=null;
	
	public TCPClient(String host, int port)
	{
		ip = host;
		remotePort = port;
	}
	
	public TCPClient()
	{
		
	}
	
	public void addMyListener(TCPClientEvents listener) 
	{		
		listeners.add(listener);
	}
	
	public TCPClientEvents[] getMyListeners() 
	{
	    return listeners.toArray(new TCPClientEvents[listeners.size()]);
	}
	
	public void removeMyListener(TCPClientEvents listener) 
	{
	    listeners.remove(listener);
	}
	
	public void setHost(String IP)
	{
		ip = IP;
	}
	
	public void setPort(int Port)
	{
		remotePort = Port;
	}
	
	public synchronized Boolean SendData(byte[] data)
	{
		if ( client == null )
		{
			return false;
		}
		else
		{
			try
			{
				// outstream is set in Connect; the synchronized method keeps concurrent SendData
				// calls from interleaving their bytes.
				outstream.write(data);
			}
			catch(IOException e)
			{
				return false;
			}			
			return true;
		}
	}
	
	int bytesRead=0;
	InputStream stream=null;
	OutputStream outstream=null;
	
	
	
	public Boolean Connect()
	{
		try
		{
			client = new Socket();
			SocketAddress address = new InetSocketAddress(ip, remotePort);
			client.connect(address,4000);
			outstream=client.getOutputStream();
			dataRead = new DataRead();
			th = new Thread(dataRead);
			th.start();
			for(TCPClientEvents listener : listeners)
				listener.Connected();			
			return true;
		}
		catch(IOException e)
		{
			// A null client makes SendData and Disconnect return false.
			client = null;
		}
		return false;
	}
	
	public Boolean Disconnect()
	{
		if ( client != null )
		{
			try 
			{
				// Shutting down input makes the reader's pending read return -1, which ends its
				// loop, raises Disconnected and closes the socket.
				client.shutdownInput();
				return true;
			} 
			catch (IOException e) 
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * One buffer is reused for every read. Listeners get it with a count of valid bytes and must
	 * copy the data before returning, because the next read overwrites it.
	 */
	byte[] buff = new byte[8192];
	
	public class DataRead implements Runnable
	{		
		@Override
		public void run() 
		{
			try
			{
				stream=client.getInputStream();
				bytesRead = stream.read(buff, 0, buff.length);
				
				if ( bytesRead != -1 )
				{
					for(TCPClientEvents listener : listeners)
					{
						listener.DataArrival(buff,bytesRead);
					}
				}
				while ( bytesRead != -1 )
				{
					bytesRead = stream.read(buff, 0, buff.length);
					if ( bytesRead != -1 )
					{
						for(TCPClientEvents listener : listeners)
						{
							listener.DataArrival(buff,bytesRead);
						}
					}
				}				
				
				for(TCPClientEvents listener : listeners)
					listener.Disconnected();			
				client.close();
			}
			catch(IOException e1)
			{
				for(TCPClientEvents listener : listeners)
					listener.Disconnected();
				try
				{
					client.close();
				}
				catch(Exception ex)
				{
				}
			}
		}
	}
}

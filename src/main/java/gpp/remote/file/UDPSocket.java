/*
 * Sends and receives datagrams on port 9050. Create binds that local port and starts a thread that
 * passes each datagram, with its sender address, to the UDPSocketEvents callback. Send targets the
 * same port on the given host. Destroy closes the socket, which makes the blocked receive throw
 * and ends the thread silently.
 */
package gpp.remote.file;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPSocket 
{
	DatagramSocket client = null;
	InetAddress IPAddress = null;
	Thread th = null;
	
	public interface UDPSocketEvents
	{
		public void receiveData(byte[] data, int count, String senderIP);
	}
	
	UDPSocketEvents events = null;
	
	public boolean Create(UDPSocketEvents event)
	{
		try
		{					
			events = event;
			client = new DatagramSocket(9050);
			th = new Thread(new DataRead());
			th.start();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public void Destroy()
	{
		client.close();
	}
	
	private class DataRead implements Runnable
	{
		/**
		 * Each reader has one 1024-byte buffer, so longer datagrams are truncated. The callback
		 * gets this same array every time and must copy it before returning.
		 */
		byte[] data = new byte[1024];
		
		@Override
		public void run() 
		{
			try 
			{				
				while(true)
				{
					DatagramPacket receive_packet = new DatagramPacket(data, data.length);             
		            client.receive(receive_packet); // blocks until a datagram arrives
		            if ( events != null )
		            {
		            	events.receiveData(receive_packet.getData(), receive_packet.getLength(), receive_packet.getAddress().getHostAddress());
		            }
				}
			} 
			catch (IOException e) 
			{				
			}					
		}		
	}
	
	public Boolean Send(byte[] data, String ip)
	{
		try 
		{
			IPAddress = InetAddress.getByName(ip);
			DatagramPacket send_packet = new DatagramPacket(data, data.length, IPAddress, 9050);   
			client.send(send_packet);
			return true;
		} 
		catch (IOException e) 
		{			
			return false;
		}
	}
}

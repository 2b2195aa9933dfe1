/*
 * Uploads a local file through a TCPClient on a low-priority background thread, in packets whose
 * payload follows a fixed FleDta prefix. sendFile stores the file and packet size and starts the
 * runnable. The runnable reads the file chunk by chunk, wraps each buffer with PacketCreater,
 * sends it, and reports percent and byte count through IFileSender after each packet.
 * abortSendFile and IsSending talk to the loop only through the two volatile flags.
 */
package gpp.remote.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSender 
{
	   Thread    uploadThread 	= null;
	   int       packetSize   	= 0;
	   TCPClient tcpClient 		= null;
	   /**
	    * abortSendFile sets it false to stop the loop.
	    */
	   volatile Boolean keepSending 	= true;
	   /**
	    * Becomes true when the first packet is sent and false when the loop ends or a send fails.
	    */
	   volatile Boolean inProgress 	= false;
	   PacketCreater packetCreator = new PacketCreater();
	   File 	 uploadFile = null;
	   IFileSender returnInterface = null;
	   
	   public interface IFileSender 
	   {
	        public void sendProgress(int progress, long bytesSend);
	   }
	   
	   public FileSender(TCPClient tcpClient, IFileSender returnInterface)
	   {
		   this.tcpClient = tcpClient;
		   this.returnInterface = returnInterface;
	   }
	   
	   public void sendFile(File uploadFile, int packetSize)
	   {
			this.uploadFile = uploadFile;
			
			this.packetSize = packetSize;
			
			// Start the upload thread
			uploadThread = new Thread(new sendFile());
			// The progress callback runs on this upload thread, not on the caller's thread.
			uploadThread.setPriority(Thread.MIN_PRIORITY);
			uploadThread.start();
	   }
	   
	   public class sendFile implements Runnable
	   {   
		   private byte[] ArrayResize(byte[] SourceArray, int Size)
		   {
			   // Copies the leading bytes into a new array of the given size. Because the prefix
			   // sits at index 0, it survives whenever Size is at least the prefix length.
			   byte[] _temp = new byte[Size];
			   
			   if (Size >= SourceArray.length)
	                System.arraycopy(SourceArray, 0, _temp, 0, SourceArray.length); 
	            else  
	                System.arraycopy(SourceArray, 0, _temp, 0, _temp.length); 
			   
			   return _temp;
		   }
		   
		   @Override
		   public void run()
		   {
			   // Payload is capped at 8182 bytes, so each buffer is at most 8188 bytes including
			   // the 6-byte prefix.
			   if(packetSize>8182)
			   {
				   packetSize = 8182;
			   }

			   long bytesSend = 0;
			   
			   byte [] buff = new byte[packetSize + "FleDta".length()];
			   
			   FileInputStream fileToSend = null;
			   			   
			   try
			   {
				   fileToSend = new FileInputStream(uploadFile);
				   
				   // For a file smaller than one packet, the buffer shrinks to fit. For example,
				   // with packetSize 4096, a 1000-byte file gives a 1006-byte buffer that is sent
				   // once.
				   if(uploadFile.length() < packetSize)
				   {
					   packetSize = (int)uploadFile.length() + "FleDta".length();
					   
					   buff = ArrayResize(buff, packetSize);
				   }
				   
			       // The prefix is written once; each read afterwards fills only the bytes after
			       // it.
			       System.arraycopy("FleDta".getBytes(), 0, buff, 0, "FleDta".length());
					   
				   // keepSending is checked only here, so an abort takes effect after the current
				   // packet and any tail packet have been sent.
				   while(bytesSend != uploadFile.length() && keepSending)
				   {
					   long bytesRead = fileToSend.read(buff, "FleDta".length(), buff.length - "FleDta".length());
					   
					   bytesSend += bytesRead;
					   
					   inProgress = true;
					   
				       if(!tcpClient.SendData(packetCreator.CreatePacket(buff)))
				       {
				    	   inProgress = false;
				    	   fileToSend.close();
				    	   return;
				       }
				       
				       // Percent uses integer division. For example, 8182 of 20000 bytes reports
				       // 40.
				       returnInterface.sendProgress((int)((bytesSend * 100) / uploadFile.length()), bytesSend);
				       
				       // When less than one full payload remains, the buffer shrinks to fit and
				       // the tail goes out at once. For example, with 20000 bytes and packetSize
				       // 8182, after 16364 bytes a 3642-byte buffer carries the last 3636 bytes,
				       // which ends the loop at 100.
				       if(uploadFile.length() - bytesSend < packetSize && uploadFile.length() - bytesSend != 0)
				       {
				    	   buff = ArrayResize(buff, (int)((uploadFile.length() - bytesSend) + "FleDta".length()));
				    		   
				    	   bytesRead = fileToSend.read(buff, "FleDta".length(), buff.length - "FleDta".length());
							   
				    	   if(!tcpClient.SendData(packetCreator.CreatePacket(buff)))
					       {
				    		   inProgress = false;
				    		   fileToSend.close();
					    	   return;
					       }
				    	   
				    	   bytesSend += bytesRead;
				    	   
				    	   returnInterface.sendProgress((int)((bytesSend * 100L) / uploadFile.length()), bytesSend);
				       }
				   }
				   
				   // The flag is reset only after a complete or aborted run, so the sender can be
				   // reused. A failed send returns before this point.
				   keepSending = true;
				   inProgress = false;
				   fileToSend.close();
			   }
			   catch (IOException e)
			   {}
		   }
	   };
	   
	   public Boolean abortSendFile()
	   {
		   // Returns true only when this call is what stopped the loop. It returns false when the
		   // flag is already false.
		   if(keepSending)
		   {
			   keepSending = false;
			   
			   return true;
		   }
		   
		   return false;
	   }
	   
	   public Boolean IsSending()
	   {
		   // True only while packets are being sent, not merely after sendFile has started the
		   // thread.
		   return inProgress;
	   }
}

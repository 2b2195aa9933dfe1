/*
 * Downloads a fixed installer file over HTTP on a background thread into the root of external
 * storage and reports the outcome through IDownloadFinish. Start launches the worker; Stop
 * interrupts it and reports cancellation at once. The body is held fully in memory and written to
 * disk only after the whole stream is read. An interrupted download therefore leaves only the
 * empty file created beforehand, and the worker calls neither finish nor error.
 */
package gpp.remote.file;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ServerDownload 
{
	public interface IDownloadFinish
	{
		public void finish();
		public void error(String msg);
	}
	
	Thread th = null;
	IDownloadFinish finishInterface = null;
	
	public ServerDownload(IDownloadFinish fi)
	{
		finishInterface = fi;
	}
	
	public void Start()
	{
		th = new Thread(new download());
		th.start();
	}
	
	public void Stop()
	{
		if ( th != null )
		{
			th.interrupt();
			// This runs on the caller's thread, before the worker has necessarily stopped.
			finishInterface.error("Downloading canceled!");
		}
	}
	
	private class download implements Runnable
	{
		@Override
		public void run() 
		{
			try
			{
				String extStorageState = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(extStorageState)) 
				{					
				    File file = new File(Environment.getExternalStorageDirectory()
				                          .toString(), "GPPRCS_Setup.exe");
				    file.mkdirs();
				    if (file.exists()) 
				    {
				    	file.delete();			    	
				    }
				    file.createNewFile();
				    
		            URL url = new URL("http://www.vendor.example/servers/GPPRCS_Setup.exe");
		            URLConnection ucon = url.openConnection();
		            InputStream is = ucon.getInputStream();
		            BufferedInputStream bis = new BufferedInputStream(is);

		        /*
		         * Read bytes to the Buffer until there is nothing more to read(-1), or Stop interrupts.
		         */
		            ByteArrayBuffer baf = new ByteArrayBuffer(50);
		            int current = 0;
		            try
		            {
		                // The interrupt flag is checked between single-byte reads, and the buffer
		                // grows as needed from its initial 50 bytes.
		                while (!Thread.currentThread().isInterrupted() && (current = bis.read()) != -1)
		                {
		                    baf.append(current);
		                }
		            }
		            finally
		            {
		                bis.close();
		            }
		            // When interrupted, the worker returns without writing or calling back, since
		            // Stop has already reported the cancel.
		            if (Thread.currentThread().isInterrupted())
		            {
		                return;
		            }
		        
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						fos.write(baf.toByteArray());
					}
					finally
					{
						fos.close();
					}
					finishInterface.finish();
					return;
				}
				else
				{
					finishInterface.error("Without a sdcard. Downloading is not possible. Please insert sdcard.");
				}
			} 
			catch (IOException e) 
			{				
				// Any I/O failure, whether creating the file, connecting or writing, ends in this
				// single error callback on the worker thread.
				finishInterface.error("Download error!");
			}		    
		}		
	}	
}

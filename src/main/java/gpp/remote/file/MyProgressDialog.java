/*
 * Transfer dialog showing a progress bar, the file name and a speed figure. Callers push the
 * percentage and byte total through setProgress. A timer started in onCreate fires every second,
 * beginning half a second after start, and posts to the handler. The handler prints the bytes
 * gained since the last tick in Kb/s.
 */
package gpp.remote.file;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MyProgressDialog extends Dialog
{
	ProgressBar progressBar = null;
	TextView speedReceive = null;
	TextView fileName = null;
	Button cancelBtn  = null;
	Context context = null;
	long receivedBytes = 0;
	long lastReceivedBytes = 0;
	
	/**
	 * Created on the thread that builds the dialog, so the posted speed updates run on that
	 * thread's looper.
	 */
	Handler handler = new Handler();
	
	public MyProgressDialog(Context context)
	{
		super(context);
		
		this.context = context;
		
		// The layout is set in the constructor so that setMessage and setProgress work before the
		// dialog is shown.
		setContentView(R.layout.progress_dialog);
		
        progressBar = findViewById(R.id.progressBar);
        speedReceive = findViewById(R.id.speedReceive);
        fileName = findViewById(R.id.fileName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		
		// Passing true makes the timer thread a daemon.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				handler.post(new Runnable()
				{	
					@Override
					public void run()
					{
						// Ticks are one second apart, so the difference is bytes per second. For
						// example, totals of 300000 and then 504800 show 200 Kb/s (204800/1024).
						speedReceive.setText(String.valueOf((receivedBytes - lastReceivedBytes)/1024) + " Kb/s");
						lastReceivedBytes = receivedBytes;
					}
				});
			}
		}, 500, 1000);
	}
	
	public void setMessage(String message)
	{
		fileName.setText(message);
	}
	
	public void setProgress(int value, long receiveBytes)
	{
		progressBar.setProgress(value);
		// Only the total is stored here; the timer tick turns it into a speed.
		receivedBytes = receiveBytes;
	}
}

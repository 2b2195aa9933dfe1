/*
 * Talks to one host over TCP with tagged requests and replies. A request is a six-character tag
 * plus a text body, framed by PacketCreater. Replies are cut back into whole packets by
 * PacketParser and reach ReturnPacket, which splits the tag from newline-separated lines and
 * handles them on the UI thread. Connecting leads to Connected, which sends the login; a drive
 * list opens ChoiceDrive, and each folder listing replaces path and the shown entries. Taps, the
 * back key, the menu and a chosen bookmark only send requests, and the screen changes when the
 * host's answer arrives.
 */
package gpp.remote.file;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Browses the host's drives and folders; the connection and every send run on one worker thread.
 */
public class RemoteFileMng extends Activity implements TCPClientEvents, PacketParserEvents
{
	/**
	 * Row id of the account chosen in Main. It is passed to Bookmarks as REMOTE_ID and stored with
	 * each bookmark as host_id.
	 */
	long id = 0;
	String login = null;
	String password = null;
	// The shown folder, e.g. "C:\docs\"; null until a drive is chosen
	String path = null;
	TCPClient tcpClient = null;
	PacketParser packetParser = new PacketParser();
	PacketCreater packetCreater = new PacketCreater();
	/**
	 * One thread runs tasks in submission order. So the connect runs before any send, an upload's
	 * header goes before its content, and the disconnect comes after both.
	 */
	ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * The adapter is built on this same list, so showFolder refills it in place rather than
	 * replacing it.
	 */
	ArrayList<FileSystem> files = new ArrayList<FileSystem>();
	FileMngAdapter adapter = null;
	TextView pathTxt = null;
	SQLiteDatabase db = null;
	FileSender fileSender = null;
	MyProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remote_file_mng);
		
		Bundle extras = getIntent().getExtras();
		id = extras.getLong("ID");
		login = extras.getString("LOGIN");
		password = extras.getString("PASSWORD");
		db = new MySQLHelper(this).getWritableDatabase();
		
		pathTxt = findViewById(R.id.pathTxt);
		adapter = new FileMngAdapter(this, files);
		ListView lv = findViewById(R.id.fileSystemList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				FileSystem item = adapter.getItem(position);
				if (item.getType() == FileSystem.Type.Folder)
				{
					// Built from the host's last reported path: "C:\" and "sub" give "C:\sub\".
					// path itself changes only when the host's listing comes back.
					send("GetDir", path + item.getName() + "\\");
				}
			}
		});
		
		findViewById(R.id.changePathBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RemoteFileMng.this, Bookmarks.class);
				intent.putExtra(Bookmarks.REMOTE_ID, id);
				startActivityForResult(intent, 0);
			}
		});
		
		tcpClient = new TCPClient(extras.getString("IP"), extras.getInt("PORT"));
		tcpClient.addMyListener(this);
		packetParser.addMyListener(this);
		// Connecting can block, so it runs on the worker rather than the UI thread.
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (!tcpClient.Connect())
				{
					showError("The host does not answer!");
				}
			}
		});
	}
	
	private void send(final String tag, final String body)
	{
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Tag and body are joined into one UTF-8 payload before framing; "GetDir" and
				// "C:\sub\" become "GetDirC:\sub\".
				tcpClient.SendData(packetCreater.CreatePacket((tag + body).getBytes(StandardCharsets.UTF_8)));
			}
		});
	}
	
	@Override
	public void Connected()
	{
		// The body is the login, a newline, then the password. It is queued, not sent inline, so
		// it waits for the worker to finish the connect task that may be running this callback.
		send("Logins", login + "\n" + password);
	}
	
	@Override
	public void DataArrival(byte[] buf, int count)
	{
		// Reads need not line up with packets. The parser carries partial data across calls and
		// calls ReturnPacket once for each whole packet.
		packetParser.AnalyzeTraffic(buf, count);
	}
	
	@Override
	public void Disconnected()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
			}
		});
	}
	
	@Override
	public void ReturnPacket(byte[] data)
	{
		// Decoded on the calling thread; only the screen work is posted. A reply needs at least
		// six bytes, and tags other than the three below are ignored. For example, tag DirLst
		// followed by "C:\", a newline and "sub\tFolder\t0" gives lines ["C:\", "sub\tFolder\t0"].
		final String tag = new String(data, 0, 6, StandardCharsets.UTF_8);
		final String[] lines = new String(data, 6, data.length - 6, StandardCharsets.UTF_8).split("\n");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (tag.equals("Drives"))
				{
					showDrives(lines);
				}
				else if (tag.equals("DirLst"))
				{
					showFolder(lines);
				}
				else if (tag.equals("Error_"))
				{
					Toast.makeText(RemoteFileMng.this, lines[0], Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void showError(final String msg)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(RemoteFileMng.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	// A line a drive: name \t type
	private void showDrives(String[] lines)
	{
		ArrayList<RemoteDrive> drives = new ArrayList<RemoteDrive>();
		for (String line : lines)
		{
			String[] fields = line.split("\t");
			// valueOf needs the exact constant name (Fixed, CDRom or Removable) and throws
			// IllegalArgumentException otherwise. An example line is "C:\", a tab, then "Fixed".
			drives.add(new RemoteDrive(fields[0], RemoteDrive.DriveType.valueOf(fields[1])));
		}
		new ChoiceDrive(this, new ChoiceDrive.ReturnResult()
		{
			@Override
			public void Return(String drive)
			{
				// The drive name is sent unchanged as the folder to list.
				send("GetDir", drive);
			}
		}, drives).show();
	}
	
	// The path, then a line an entry: name \t Folder|File \t bytes
	private void showFolder(String[] lines)
	{
		// A listing with only the path line, such as an empty folder, leaves the list empty. split
		// drops trailing empty lines.
		path = lines[0];
		pathTxt.setText(path);
		files.clear();
		for (int i = 1; i < lines.length; i++)
		{
			String[] fields = lines[i].split("\t");
			// Sizes arrive in bytes, and FileSystem divides by 1024 for display: 2048 shows as 2
			// Kb, and anything under 1024 shows as 0.
			files.add(new FileSystem(fields[0], FileSystem.Type.valueOf(fields[1]), Long.parseLong(fields[2])));
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed()
	{
		// Searching from length - 2 skips the trailing backslash. "C:\sub\" finds index 2 and asks
		// for "C:\"; "C:\" finds none, so back leaves the screen, as it also does before any
		// folder is shown.
		if (path != null && path.lastIndexOf('\\', path.length() - 2) != -1)
		{
			send("GetDir", path.substring(0, path.lastIndexOf('\\', path.length() - 2) + 1));
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.file_system_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.createFldBtn:
				new NewFolderDialog(this, new NewFolderDialog.ReturnResult()
				{
					@Override
					public void Return(String name)
					{
						send("NewFld", path + name);
					}
				}).show();
				return true;
			case R.id.driveListBtn:
				send("GetDrv", "");
				return true;
			case R.id.uploadFileBtn:
				selectFile();
				return true;
			case R.id.addBookmarkItem:
				new NewBookmarkDialog(this, path, new NewBookmarkDialog.ReturnBookmark()
				{
					@Override
					public void Result(String bookmark)
					{
						ContentValues values = new ContentValues();
						values.put("bookmark", bookmark);
						values.put("path", path);
						values.put("host_id", id);
						// Saves the shown path under the chosen name for this host locally;
						// nothing is sent.
						db.insert("BOOKMARKS", null, values);
					}
				}).show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void selectFile()
	{
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.select_file);
		dlg.findViewById(R.id.selectOKBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				File file = new File(((EditText) dlg.findViewById(R.id.selectFileTxt)).getText().toString());
				dlg.dismiss();
				// isFile is false both for a missing path and for a folder, and either case gives
				// the toast.
				if (file.isFile())
				{
					upload(file);
				}
				else
				{
					Toast.makeText(RemoteFileMng.this, "The file is not found!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dlg.show();
	}
	
	private void upload(final File file)
	{
		// Each upload replaces progressDialog and fileSender, so cancel and progress updates act
		// on the latest upload.
		progressDialog = new MyProgressDialog(this);
		progressDialog.setMessage(file.getName());
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				fileSender.abortSendFile();
			}
		});
		progressDialog.show();
		fileSender = new FileSender(tcpClient, new FileSender.IFileSender()
		{
			@Override
			public void sendProgress(final int progress, final long bytesSend)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.setProgress(progress, bytesSend);
						if (progress == 100)
						{
							progressDialog.dismiss();
						}
					}
				});
			}
		});
		// The header is the file length and the target path joined by a tab, for example
		// "16464\tC:\photo.jpg". It is queued before the content task, so the worker sends it
		// first.
		send("FleUpl", file.length() + "\t" + path + file.getName());
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				fileSender.sendFile(file, 8182);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 2: Bookmarks chose a folder
		if (resultCode == 2)
		{
			// The request code is not checked; any result code other than 2 does nothing.
			send("GetDir", data.getStringExtra("BOOKMARK_PATH"));
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Disconnect is queued behind pending sends. shutdown still runs queued tasks but accepts
		// no new ones, so it must follow the execute.
		worker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				tcpClient.Disconnect();
			}
		});
		worker.shutdown();
		db.close();
		super.onDestroy();
	}
}

/*
 * Loads the saved accounts from the ACCOUNTS table into a list, and keeps a map from login to the
 * address and port heard in UDP announcements. The socket callback stores the sender's address in
 * senderIP and then feeds the datagram to PacketParser, whose listener pairs each Server
 * announcement with that address. A tap on an account only succeeds once its login has been heard;
 * it then starts RemoteFileMng with the account's row id, login, password, address and port. The
 * menu either saves a new account or runs ServerDownload behind a progress dialog that can be
 * cancelled.
 */
package gpp.remote.file;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Launcher screen: the saved hosts, the hosts heard on the network, and the server download.
 */
public class Main extends Activity
{
	/**
	 * The adapter is built on this same list, so appended accounts appear only after
	 * notifyDataSetChanged.
	 */
	ArrayList<Account> accounts = null;
	AccountAdapter adapter = null;
	SQLiteDatabase db = null;
	MySQLHelper mySqlHelper = null;
	UDPSocket udpSocket = null;
	PacketParser packetParser = null;
	// Announced hosts: login -> { address, port }
	Hashtable<String, String[]> hosts = new Hashtable<String, String[]>();
	String senderIP = null;
	ProgressDialog waitDialog = null;
	ServerDownload serverDownload = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		accounts = new ArrayList<Account>();
		mySqlHelper = new MySQLHelper(this);
		db = mySqlHelper.getWritableDatabase();
		
		Cursor cursor = db.query("ACCOUNTS", null, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			// Columns are read by position in the order the Account constructor takes them in
			// addHost (id, login, password, comment), so the table's column order must match.
			accounts.add(new Account(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		
		adapter = new AccountAdapter(this, accounts);
		ListView lv = findViewById(R.id.hostListView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Account account = adapter.getItem(position);
				// Accounts are matched to hosts by login alone, so two saved accounts with the
				// same login reach the same address.
				String[] host = hosts.get(account.login);
				if (host == null)
				{
					Toast.makeText(Main.this, "The host is not found in the network!", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Main.this, RemoteFileMng.class);
				intent.putExtra("ID", account.id);
				intent.putExtra("LOGIN", account.login);
				intent.putExtra("PASSWORD", account.password);
				intent.putExtra("IP", host[0]);
				intent.putExtra("PORT", Integer.parseInt(host[1]));
				startActivity(intent);
			}
		});
		
		// Hear the hosts' announcements: "Server" login \t tcpPort
		packetParser = new PacketParser();
		packetParser.addMyListener(new PacketParserEvents()
		{
			@Override
			public void ReturnPacket(byte[] data)
			{
				String packet = new String(data);
				if (packet.startsWith("Server"))
				{
					// Drops the six-character "Server" prefix. For example, "Serveradmin\t5000"
					// gives fields ["admin", "5000"]. A tab and a second field must follow the
					// login.
					String[] fields = packet.substring(6).split("\t");
					// A later announcement for the same login replaces the earlier address. The
					// port stays as text until a tap parses it.
					hosts.put(fields[0], new String[] { senderIP, fields[1] });
				}
			}
		});
		udpSocket = new UDPSocket();
		udpSocket.Create(new UDPSocket.UDPSocketEvents()
		{
			@Override
			public void receiveData(byte[] data, int count, String senderIP)
			{
				// Must come before AnalyzeTraffic, because the announcement listener reads this
				// field to learn which address the packet came from.
				Main.this.senderIP = senderIP;
				packetParser.AnalyzeTraffic(data, count);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.addHostItem:
				addHost();
				return true;
			case R.id.dwnlServerItem:
				downloadServer();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void addHost()
	{
		final Dialog dlg = new Dialog(this);
		dlg.setContentView(R.layout.add_new_account);
		dlg.setTitle(R.string.addHostTitleStr);
		dlg.findViewById(R.id.accountNewBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String login = ((EditText) dlg.findViewById(R.id.accountLoginTxt)).getText().toString();
				// A blank login saves nothing, but the dialog still closes below.
				if (login.length() != 0)
				{
					String password = ((EditText) dlg.findViewById(R.id.accountPasswordTxt)).getText().toString();
					String comment = ((EditText) dlg.findViewById(R.id.accountCommentTxt)).getText().toString();
					ContentValues values = new ContentValues();
					values.put("login", login);
					values.put("password", password);
					values.put("comment", comment);
					// insert returns the new row id. That id becomes the Account id, which a tap
					// later passes to RemoteFileMng as "ID".
					accounts.add(new Account(db.insert("ACCOUNTS", null, values), login, password, comment));
					adapter.notifyDataSetChanged();
				}
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	private void downloadServer()
	{
		// Both finish and error end in downloadEnded, which posts to the UI thread because these
		// callbacks need not arrive on it.
		serverDownload = new ServerDownload(new ServerDownload.IDownloadFinish()
		{
			@Override
			public void finish()
			{
				downloadEnded(getString(R.string.downloadServerCompleteStr));
			}
			
			@Override
			public void error(String msg)
			{
				downloadEnded(msg);
			}
		});
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.downloadServerStr));
		waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelBtnStr),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel only asks the download to stop. The dialog closes as the button is
				// pressed.
				serverDownload.Stop();
			}
		});
		waitDialog.show();
		serverDownload.Start();
	}
	
	private void downloadEnded(final String msg)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				waitDialog.dismiss();
				Toast.makeText(Main.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the UDP listener and closes the database opened in onCreate.
		udpSocket.Destroy();
		db.close();
		super.onDestroy();
	}
}

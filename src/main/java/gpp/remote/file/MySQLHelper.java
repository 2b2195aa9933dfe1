/*
 * Opens the app's SQLite database and builds its schema on first use. The schema is an ACCOUNTS
 * table plus BOOKMARKS and MESSAGES tables whose host_id column refers to an account id. dropDB
 * deletes the whole database file through the context.
 */
package gpp.remote.file;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLHelper extends SQLiteOpenHelper
{
	/**
	 * Version passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on existing
	 * databases.
	 */
	private static final int DB_VERSION = 1;

	// The name of DB
	private static final String DB_NAME = "Accounts";

	private Context context = null;

	// SQL statements for creating the tables
	private static final String CREATE_ACCOUNTS_TABLE =
	"CREATE TABLE ACCOUNTS (id INTEGER PRIMARY KEY,login TEXT,password TEXT,comment TEXT)";

	private static final String CREATE_BOOKMARKS_TABLE =
	"CREATE TABLE BOOKMARKS (id INTEGER PRIMARY KEY,bookmark TEXT NOT NULL,path TEXT NOT NULL,"
			+ "host_id INTEGER NOT NULL,FOREIGN KEY(host_id) REFERENCES ACCOUNTS(id))";
	
	private static final String CREATE_MESSAGES_TABLE =
	"CREATE TABLE MESSAGES (id INTEGER PRIMARY KEY,message TEXT NOT NULL,type TEXT NOT NULL,"
			+ "host_id INTEGER NOT NULL,FOREIGN KEY(host_id) REFERENCES ACCOUNTS(id))";

	public MySQLHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public void dropDB()
	{
		context.deleteDatabase(DB_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// ACCOUNTS is created first because the other two tables declare foreign keys into it.
		db.execSQL(CREATE_ACCOUNTS_TABLE);
		db.execSQL(CREATE_BOOKMARKS_TABLE);
		db.execSQL(CREATE_MESSAGES_TABLE);
	}

	/**
	 * Upgrades do nothing, so a version change leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}
}

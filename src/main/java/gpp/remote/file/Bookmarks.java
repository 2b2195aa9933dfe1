/*
 * Activity that lists the bookmarks stored for one account and hands one back to its caller.
 * onCreate opens the database and loads that account's BOOKMARKS rows into a list that the adapter
 * shares. It then wires the list: a tap returns the bookmark path with result code 2, and a long
 * press asks before deleting. The database stays open until onDestroy.
 */
package gpp.remote.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Bookmarks extends Activity
{
	/**
	 * Account whose bookmarks are shown. The starting intent must carry this id as a long extra
	 * under REMOTE_ID.
	 */
	private long id = 0;
	public final static String REMOTE_ID = "0";
	
	BookmarksAdapter adapter;
	/**
	 * Same list instance the adapter displays, so changes here appear after notifyDataSetChanged.
	 */
	ArrayList<Bookmark> bookmarks = null;
	SQLiteDatabase db = null;
	MySQLHelper mySqlHelper = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.bookmarks);
        
        bookmarks = new ArrayList<Bookmark>();
        
        // Get the account id
        id = this.getIntent().getExtras().getLong(REMOTE_ID);        
        
        // Init a sql helper class instance and then open connection
        mySqlHelper = new MySQLHelper(this);
        // Kept in a field because deletes run later from the dialog, and the handle is closed in
        // onDestroy.
        db = mySqlHelper.getWritableDatabase();
        
        // Get all his bookmarks
        getBookmarks();
        
    	adapter = new BookmarksAdapter(getApplicationContext(), bookmarks);
    	
    	ListView lv = findViewById(R.id.bookmarkList);
    	lv.setAdapter(adapter);
    	
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent returnResult = new Intent();  
				returnResult.putExtra("BOOKMARK_PATH", adapter.getItem(position).path);
				
				// The caller receives result code 2 with the path under BOOKMARK_PATH, then this
				// activity closes.
				setResult(2, returnResult);
				finish();
			}
		});
    	
    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
 			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
 				AlertDialog.Builder dlg = new AlertDialog.Builder(Bookmarks.this);  
 				dlg.setTitle("Attention");  
 				dlg.setMessage("Do you really want to delete the bookmark?");  
 				dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener()
 				{  
 			    	@Override
					public void onClick(DialogInterface dialog, int which)
			    	{  
 			    		// The row id is read from the adapter before the entry is removed; after
 			    		// removal, position would point at the next bookmark.
 			    		deleteBookmark(adapter.getItem(position).id);  
 			    		
 			    		// Removing from the shared list and notifying keeps the screen in step
 			    		// with the table without querying it again.
 			    		bookmarks.remove(position);
 			    		adapter.notifyDataSetChanged();
			    	}  
 				}).setNegativeButton("No", null).show();  
				
 				return true;
			}
		});
    	
    }
	
	private void getBookmarks()
	{
        // Selects all columns of this account's rows. With no column list, columns 0, 1 and 2 come
        // in table order as id, bookmark and path.
        Cursor cursor = db.query("BOOKMARKS", null, "host_id=" + id, null, null, null, null);
        // An empty result skips the loop and leaves the list empty.
        if (cursor.moveToFirst())
        {
        	do
        	{
        		Bookmark bookmark = new Bookmark(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
        		bookmarks.add(bookmark);
        	}
        	while (cursor.moveToNext());
        }
        cursor.close();
	}
	
	private void deleteBookmark(long id)
	{
		db.delete("BOOKMARKS", "id=" + id, null);
		Toast.makeText(this, "Bookmark deleted successfully!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDestroy()
	{
		super.onStop();
		
		// Close dataBase
		db.close();
		
		super.onDestroy();
	}
}

/*
 * Backs the bookmark list with a caller-owned list of Bookmark objects and shows each row's name
 * and path. The first call for a row inflates bookmark_item and stores a ViewItem in the row's
 * tag. Later calls reuse that row and only set its text again.
 */
package gpp.remote.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarksAdapter extends BaseAdapter
{
	private LayoutInflater 	mInflater; 
	private ArrayList<Bookmark> mItems = null; 
	
	public BookmarksAdapter(Context context, ArrayList<Bookmark> items) 
    { 
        this.mInflater = LayoutInflater.from(context); 
        this.mItems = items;
    } 
	
	/**
	 * Holds the looked-up child views of one row; getView fills only name and path.
	 */
	class ViewItem 
    { 
        TextView name 		= null; 
        TextView path 		= null; 
        Button delete 		= null;
    }
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Bookmark getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Position serves as the id, so ids follow the list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewItem viewItem;
        if (convertView == null) 
        { 
        	// Create one view per item
            convertView = mInflater.inflate(R.layout.bookmark_item, null); 
            viewItem = new ViewItem(); 
            viewItem.name 		= convertView.findViewById(R.id.bookmarkName); 
            viewItem.path 		= convertView.findViewById(R.id.bookmarkPath);
            
            convertView.setTag(viewItem); 
        } 
        else 
        { 
        	// Get the view link
            viewItem = (ViewItem) convertView.getTag(); 
        } 
        
        // Data is bound on every call, new row or recycled, because a recycled row still shows its
        // previous bookmark.
        Bookmark data = mItems.get(position); 

        viewItem.name.setText(data.name);
        viewItem.path.setText(data.path);
        
        return convertView;
	}
}

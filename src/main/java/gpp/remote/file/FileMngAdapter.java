/*
 * Binds a list of FileSystem entries to rows showing a name, a type icon, a size line and a
 * selection mark. A file gets an icon chosen by an exact match on its extension, plus a size line.
 * A folder gets the folder icon and no size line. The mark follows each entry's selected flag, so
 * the list can show a multi-selection. Rows are recycled through a ViewItem kept in each row's
 * tag.
 */
package gpp.remote.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileMngAdapter extends BaseAdapter 
{ 
	    private LayoutInflater 	mInflater; 
	    private ArrayList<FileSystem> mItems = null; 
	    
	    public FileMngAdapter(Context context, ArrayList<FileSystem> items) 
	    { 
	        this.mInflater = LayoutInflater.from(context); 
	        this.mItems = items;
	    } 
	    
	    /**
	     * Caches the four child views of one row so recycling avoids repeated lookups.
	     */
	    class ViewItem 
	    { 
	        TextView        text  	= null; 
	        ImageView       icon 	= null; 
	        TextView        info 	= null;
	        ImageView       selected= null;
	    } 
	    
	    
	    @Override
		public int getCount() 
	    { 
	        return mItems.size(); 
	    } 
	    
	    @Override
		public FileSystem getItem(int position) 
	    {
	        return mItems.get(position); 
	    } 
	    
	    @Override
		public long getItemId(int position)  
	    { 
	        // Position serves as the id, so ids shift when the list changes.
	        return position; 
	    } 
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	        ViewItem viewItem;  

	        // A null convertView means inflating file_system_item. Otherwise the ViewItem is taken
	        // from the recycled row's tag.
	        if (convertView == null) 
	        { 
	        	// Create one view per item
	            convertView = mInflater.inflate(R.layout.file_system_item, null); 
	            viewItem = new ViewItem(); 
	            viewItem.text 		= convertView.findViewById(R.id.itemName); 
	            viewItem.icon 		= convertView.findViewById(R.id.typeIcon);
	            viewItem.info		= convertView.findViewById(R.id.itemInfo);
	            viewItem.selected	= convertView.findViewById(R.id.multiSelect);
	             
	            convertView.setTag(viewItem); 
	        } 
	        else 
	        { 
	        	// Get the view link
	            viewItem = (ViewItem) convertView.getTag(); 
	        } 
	 
	        // Every visible property is set again below, because a recycled row may have shown a
	        // file, a folder or a selected entry before.
	        FileSystem data = mItems.get(position); 
	 
	        viewItem.text.setText(data.getName()); 
	         
	        // Set the size of the element if it is a file 
	        // or set type of the element
	        if(data.getType() == FileSystem.Type.File)
	        {
	        	// Made visible explicitly, since a recycled folder row left the info line GONE.
	        	viewItem.info.setVisibility(View.VISIBLE); 
	        	// The value from getSize is printed unchanged with a Kb suffix; for example, 12
	        	// shows as Size: 12 Kb.
	        	viewItem.info.setText("Size: " + String.valueOf(data.getSize()) + " Kb"); 
	        	 
	        	// Set the type of the file
	        	// If this type is the .zip or .rar or .tar
	        	if(data.extention.equals(".zip")||
	        	   data.extention.equals(".rar")||
	        	   data.extention.equals(".tar"))
	        	{
	        		// Extensions are compared with equals, so matching is case-sensitive and needs
	        		// the leading dot. For example, .ZIP or zip falls through every list to the
	        		// unknown icon.
	        		viewItem.icon.setImageResource(R.drawable.tar);  
	        	}
	        	// If this type is the image type
	        	else if(data.extention.equals(".jpg")||
	        	   data.extention.equals(".png")||
	        	   data.extention.equals(".bmp")||
	        	   data.extention.equals(".gif"))
	        	{
	        		// Only the four listed image extensions reach this icon.
	        		viewItem.icon.setImageResource(R.drawable.image);  
	        	}
	        	// If this type is the video type
	        	else if(data.extention.equals(".avi")||
          	       data.extention.equals(".flv")||
          	       data.extention.equals(".wmv")||
          	       data.extention.equals(".mp4")||
          	       data.extention.equals(".3gp"))
	        	{
	        		// Five video extensions share this icon.
	        		viewItem.icon.setImageResource(R.drawable.video);  
	        	}
	        	// If this type is the audio type
	        	else if(data.extention.equals(".mp3")||
	        	       data.extention.equals(".wav")||
	        	       data.extention.equals(".ogg")||
	        	       data.extention.equals(".wma"))
	        	{
	        		// Four audio extensions share this icon.
	        		viewItem.icon.setImageResource(R.drawable.sound);  
	        	}
	        	// If this type is the html type
	        	else if(data.extention.equals(".html")||
	        	       data.extention.equals(".mht")||
	        	       data.extention.equals(".htm"))
	        	{
	        		// Both .html and .htm map here, along with .mht.
	        		viewItem.icon.setImageResource(R.drawable.html);  
	        	}
	        	// If this type is the txt type
	        	else if(data.extention.equals(".txt")||
	        	       data.extention.equals(".ini")||
	        	       data.extention.equals(".cfg"))
	        	{
	        		// Plain text and the two settings extensions share this icon.
	        		viewItem.icon.setImageResource(R.drawable.txt);  
	        	}
	        	// If this android application
	        	else if(data.extention.equals(".apk"))
	        	{
	        		// Only .apk maps to the application icon.
	        		viewItem.icon.setImageResource(R.drawable.apk);  
	        	}
	        	else
	        	{
	        		// Any extension not in the lists above ends here.
	        		viewItem.icon.setImageResource(R.drawable.unknown);  
	        	}
	        }
	        else if(data.getType() == FileSystem.Type.Folder)
	        {
	        	// Folder rows hide the size line with GONE so it takes no space. An entry that is
	        	// neither File nor Folder changes neither icon nor size line, keeping whatever a
	        	// recycled row showed.
	        	viewItem.icon.setImageResource(R.drawable.folder);  
	        	viewItem.info.setVisibility(View.GONE);
	        }
	         
	        // Show the check box if this file is selected
	        if(data.selected)
	        {
	        	// The selected flag is read on every bind. Changing it on an entry and notifying
	        	// the adapter is enough to update the mark.
	        	viewItem.selected.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	viewItem.selected.setVisibility(View.GONE);
	        }
	         
	        return convertView; 
	    } 
}

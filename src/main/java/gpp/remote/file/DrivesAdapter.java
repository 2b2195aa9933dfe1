/*
 * Shows remote drives in a list, one row per RemoteDrive, with its name and an icon chosen by
 * drive type. Rows are recycled through a ViewItem kept in each row's tag.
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

public class DrivesAdapter extends BaseAdapter
{
private LayoutInflater 	mInflater; 
private ArrayList<RemoteDrive> mItems = null; 

public DrivesAdapter(Context context, ArrayList<RemoteDrive> items) 
{ 
    this.mInflater = LayoutInflater.from(context); 
    this.mItems = items;
} 


@Override
public int getCount()
{
	return mItems.size();
}


@Override
public RemoteDrive getItem(int position)
{
	return mItems.get(position);
}


@Override
public long getItemId(int position)
{
	// Position serves as the id.
	return position;
}

class ViewItem 
{ 
    TextView        text  	= null; 
    ImageView       icon 	= null; 
}


@Override
public View getView(int position, View convertView, ViewGroup parent)
{
	ViewItem viewItem;  

    // A null convertView means a new row must be inflated. Otherwise the ViewItem stored in its
    // tag is reused.
    if (convertView == null) 
    { 
    	// Create one view per item
        convertView = mInflater.inflate(R.layout.drive_item, null); 
        viewItem = new ViewItem(); 
        viewItem.text 		= convertView.findViewById(R.id.driveName); 
        viewItem.icon 		= convertView.findViewById(R.id.driveIcon);
         
        convertView.setTag(viewItem); 
    } 
    else 
    { 
    	// Get the view link
        viewItem = (ViewItem) convertView.getTag(); 
    }

    // The name and icon are set on every call, so a recycled row shows this position's drive.
    RemoteDrive data = mItems.get(position); 
    
    viewItem.text.setText(data.getName()); 

    // Fixed, CDRom and Removable each get their own icon. Any other type sets no icon, so a
    // recycled row keeps the icon of the drive it showed before.
    if(data.driveType == RemoteDrive.DriveType.Fixed)
    {
    	viewItem.icon.setImageResource(R.drawable.hdd);
    }
    else if(data.driveType == RemoteDrive.DriveType.CDRom)
    {
    	viewItem.icon.setImageResource(R.drawable.cdrom);
    }
    else if(data.driveType == RemoteDrive.DriveType.Removable)
    {
    	viewItem.icon.setImageResource(R.drawable.usb_device);
    }

    return convertView;
}
}

/*
 * Dialog that lists remote drives and reports the name of the tapped one through the ReturnResult
 * callback, then dismisses itself. The drive list is supplied at construction. The adapter and
 * click handler are built in onCreate, once the layout exists.
 */
package gpp.remote.file;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ChoiceDrive extends Dialog
{
	private ListView driveList = null;
	private DrivesAdapter adapter = null;
	private ArrayList<RemoteDrive> remoteDrives = null;
	ReturnResult              result = null;
	
    public interface ReturnResult 
    {
        public void Return(String drive);
    }
	
	public ChoiceDrive(Context context, ReturnResult result,
			final ArrayList<RemoteDrive> remoteDrives)
	{
		super(context);
		this.result 		= result;
		this.remoteDrives 	= remoteDrives;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.drive_list);
		
		driveList = findViewById(R.id.driveList);
		driveList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only the drive name goes back to the caller, not the RemoteDrive object itself.
				result.Return(adapter.getItem(position).getName());
				dismiss();
			}
		});
		
		// The adapter keeps a reference to the constructor's list.
		adapter = new DrivesAdapter(getContext(), remoteDrives);
		driveList.setAdapter(adapter);
	}
}

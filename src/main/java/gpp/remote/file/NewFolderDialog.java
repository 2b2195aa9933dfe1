/*
 * Shows a dialog that asks for a folder name and passes a non-empty name to the ReturnResult
 * callback given at construction. onCreate inflates the layout and wires the create button to the
 * inner listener, which reads the text field and then closes the dialog.
 */
package gpp.remote.file;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NewFolderDialog extends Dialog
{
	ReturnResult result = null;
	Listener listener = new Listener();
	
	EditText newFolderName = null;
	Button createFolderBtn = null;
	
	public interface ReturnResult
	{
		public void Return(String name);
	}

	public NewFolderDialog(Context context, ReturnResult res) 
	{
		super(context);
		result = res;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_folder_dlg);
		setTitle("Enter the name of the folder");
		
		createFolderBtn = findViewById(R.id.createBtn);
		createFolderBtn.setOnClickListener(listener);
		
		newFolderName = findViewById(R.id.newFolderTxt);		
	}
	
	private class Listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch ( v.getId() )
			{
				case R.id.createBtn:
				{
					// An empty name skips the callback but still dismisses the dialog, so a blank
					// entry produces no call to the caller at all.
					if ( newFolderName.getText().toString().length() != 0 )
					{
						result.Return(newFolderName.getText().toString());
					}
					NewFolderDialog.this.dismiss();
				}
			}			
		}
		
	}
}

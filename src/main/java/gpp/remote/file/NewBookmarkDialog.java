/*
 * Dialog that asks for a bookmark name and passes it to a ReturnBookmark callback when the add
 * button is pressed. The path given to the constructor is kept in a field; only the entered text
 * goes back through Result.
 */
package gpp.remote.file;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NewBookmarkDialog extends Dialog
{
	ReturnBookmark returnResult = null;
	EditText bookmarkComment = null;
	Button addBookmarkBtn 	 = null;
	Listener listener = new Listener();
	String path = null;
	
	private class Listener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// One listener instance serves the dialog. Clicks from any view other than the add
			// button fall to default and do nothing.
			switch (v.getId())
			{
				case R.id.addBookmarkBtn:
					// Empty input is dropped: the dialog still closes, but Result is not called,
					// so the caller gets nothing.
					if(bookmarkComment.getText().toString().length()!=0)
					{
						returnResult.Result(bookmarkComment.getText().toString());
					}
					dismiss();
					break;
				default:
					break;
			}
		}
	}
	
	public interface ReturnBookmark 
	{
        public void Result(String bookmark);
	}
	
	public NewBookmarkDialog(Context context, String path, ReturnBookmark returnResult)
	{
		super(context);
		
		this.path = path;
		
		this.returnResult = returnResult;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_bookmark);
		
		setTitle("Enter the name of bookmark");
				
		bookmarkComment = findViewById(R.id.bookmarkComment);
		addBookmarkBtn = findViewById(R.id.addBookmarkBtn);
		// The button can be found only after setContentView, so the listener is attached here
		// rather than in the constructor.
		addBookmarkBtn.setOnClickListener(listener);
	}
}

/*
 * Fills a list view from a caller-owned list of Account objects. Each row shows a fixed host icon,
 * the login and the comment. A row is inflated only when the list has none to recycle, and its
 * ViewHolder is kept in the row's tag so later calls can reuse it.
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

class AccountAdapter extends BaseAdapter 
{ 
    private LayoutInflater 	mInflater; 
    private ArrayList<Account> hostItems;
    
    /**
     * Caches the three child views of one row, so a recycled row does not have to search its
     * layout again.
     */
    class ViewHolder 
    { 
        TextView login; 
        TextView comment; 
        ImageView icon;  
    } 
 
    public AccountAdapter(Context context, ArrayList<Account> items) 
    { 
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.mInflater = LayoutInflater.from(context); 
        this.hostItems = items;
    } 

    @Override
	public int getCount() 
    { 
        return hostItems.size(); 
    } 

    @Override
	public Account getItem(int position) 
    {
        return hostItems.get(position); 
    } 

    @Override
	public long getItemId(int position)  
    { 
        // The list index doubles as the item id, so ids move when entries are added or removed.
        return position; 
    } 

    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;  

        // A null convertView means there is no row to recycle. Otherwise the row's tag already
        // holds the ViewHolder set when it was first inflated.
        if (convertView == null) 
        { 
        	// Creates one view per element
            convertView = mInflater.inflate(R.layout.account_item, null); 
            holder = new ViewHolder(); 
            holder.icon = convertView.findViewById(R.id.icon);
            holder.login = convertView.findViewById(R.id.loginText);
            holder.comment = convertView.findViewById(R.id.commentText);
            convertView.setTag(holder); 
        } 
        else 
        { 
        	// Get the view link
            holder = (ViewHolder) convertView.getTag(); 
        } 
 
        Account data = hostItems.get(position); 
 
      	holder.icon.setImageResource(R.drawable.host); 
       	// A null login or comment prints as the word null after the prefix, because string
       	// concatenation turns null into that text.
       	holder.login.setText("Login: " + data.login); 
       	holder.comment.setText("Comment: " + data.comment); 
  
        return convertView; 
    } 
}

/*
 * Fills a list of BrowserEntry rows for WebBrowserDetailActivity and reuses row views through a
 * ViewHolder kept in each view's tag. Each bound row gets an OpenItemListener for its position.
 * When the activity's deleteAvailable flag is set, the row also gets a visible delete button with
 * a DeleteItemListener, which removes from the same items list this adapter reads.
 */
package com.renmeno.mdc.Browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

final class BookmarkAdapter extends ArrayAdapter {
    final WebBrowserDetailActivity activity;
    ArrayList items;

    public BookmarkAdapter(WebBrowserDetailActivity activity, Context context, ArrayList items) {
        super(context, com.renmeno.mdc.tatamdm.R.layout.webbrowserrow, items);
        this.activity = activity;
        this.items = items;
    }

    public final View getView(int position, View view, ViewGroup viewgroup) {
       ViewHolder holder;
       
       if(view == null) {
           view = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(com.renmeno.mdc.tatamdm.R.layout.webbrowserrow, null);
           holder = new ViewHolder(this);
           holder.title = (TextView)view.findViewById(com.renmeno.mdc.tatamdm.R.id.text1);
           holder.url = (TextView)view.findViewById(com.renmeno.mdc.tatamdm.R.id.text2);
           holder.deleteButton = (ImageButton)view.findViewById(com.renmeno.mdc.tatamdm.R.id.browserDeleteButton);
           view.setTag(holder);
       } else {
           holder = (ViewHolder)view.getTag();
       }

       BrowserEntry entry = (BrowserEntry)this.items.get(position);
       if (entry != null) {
           if (entry.title != null) {
           	holder.title.setText(entry.title);
           	holder.url.setText(entry.url);
           } else {
           	// With no title, the URL takes the title line and the second line is cleared, so a
           	// recycled row does not keep an earlier URL.
           	holder.title.setText(entry.url);
           	holder.url.setText("");
           }
           
           // Listeners are rebuilt on each bind because a recycled row can now stand for a
           // different position.
           view.setOnClickListener(new OpenItemListener(this, position));
           if (activity.deleteAvailable) {
           	holder.deleteButton.setVisibility(0);
           	holder.deleteButton.setOnClickListener(new DeleteItemListener(this, position));
           } else {
           	holder.deleteButton.setVisibility(8);
           }
           
           // Even positions get one color and odd positions the other, so row 0 and row 2 match
           // while row 1 differs.
           if (position % 2 == 0) 
           	view.setBackgroundColor(0xFFE6F0FA);
           else
           	view.setBackgroundColor(0xFFFFFFFF);
       }

       return view;
     }
}

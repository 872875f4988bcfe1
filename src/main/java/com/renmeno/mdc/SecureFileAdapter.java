/*
 * Backs a list view with one container screen's entries: a row view is reused when offered, filled
 * from the FileEntry at its position, and given a listener that carries that position back to the
 * activity.
 */
package com.renmeno.mdc;

import android.support.v7.FileEntry;
import android.support.v7.LanguageStrings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import java.text.DateFormat;
import java.util.Vector;

/**
 * The rows of a container screen: sites, folders and files (FileEntry), each with its icon and,
 * for a file, its date. A tap opens the entry (SecureFileItemClickListener).
 */
final class SecureFileAdapter extends BaseAdapter
{
	final SecureContainerActivity activity;
	/**
	 * Holds FileEntry objects only; getView casts each element, so any other type fails there.
	 */
	final Vector items;

	SecureFileAdapter(SecureContainerActivity activity, Vector items)
	{
		this.activity = activity;
		this.items = items;
	}

	public final int getCount()
	{
		return items.size();
	}

	public final Object getItem(int position)
	{
		return items.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// A recycled row keeps its old icon, text and visibility, so each branch below sets all of
		// them again.
		if (row == null)
			row = LayoutInflater.from(activity).inflate(R.layout.secure_file_row, parent, false);
		FileEntry entry = (FileEntry)items.get(position);
		ImageView icon = (ImageView)row.findViewById(R.id.fileIcon);
		TextView name = (TextView)row.findViewById(R.id.fileName);
		TextView detail = (TextView)row.findViewById(R.id.fileDetail);
		name.setText(entry.name);
		if (!entry.isFile)
		{
			// A non-file entry without a path gets the site icon; one with a path gets the folder
			// icon.
			icon.setImageResource(entry.path == null ? R.drawable.container_site : R.drawable.container_folder);
			detail.setVisibility(View.GONE);
		}
		else
		{
			// Any state but NOT_STORED, STORED_OLDER included, shows the stored-file icon.
			icon.setImageResource(entry.state == FileEntry.NOT_STORED ? R.drawable.container_file : R.drawable.container_file_stored);
			detail.setVisibility(entry.modified == null ? View.GONE : View.VISIBLE);
			if (entry.modified != null)
				detail.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(entry.modified));
		}
		// A new listener on each bind, so a reused row opens the entry at its current position.
		row.setOnClickListener(new SecureFileItemClickListener(activity, position));
		return row;
	}
}

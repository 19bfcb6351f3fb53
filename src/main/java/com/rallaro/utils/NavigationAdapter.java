/*
 * Builds rows of the navigation list from NavigationItem objects, reusing recycled rows and
 * filling each row's text and icon. Each row is tagged 0 when its title matches the first drawer
 * component and 1 otherwise. selectedPosition is compared with that tag, not with the list
 * position, so 0 highlights that one row, 1 highlights every other row, and -1 highlights none.
 */
package com.rallaro.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaro.R;
import com.rallaro.views.NavigationActivity;

import java.util.ArrayList;

/**
 * Class NavigationAdapter is the adapter to populate the navigation view.
 * 
 */
public final class NavigationAdapter extends ArrayAdapter<NavigationItem> {

	public final Context 			context;
	public final LayoutInflater 	inflater;
	public final String[] 			drawerItems;
	/**
	 * Holds a row tag value (0 or 1), not a list index; -1 means no row is highlighted.
	 */
	public int 					selectedPosition = -1;

	public NavigationAdapter(NavigationActivity context, ArrayList<NavigationItem> items) {
		
		super(context, R.layout.navigation_row_phone, items);
		this.context = context;
		this.inflater = context.getLayoutInflater();
		// Only the first entry is read, to pick out its row by title.
		this.drawerItems = context.getResources().getStringArray(R.array.drawer_components);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// Text, icon, tag, colors and background are all reset below, so a recycled row
			// carries nothing over from its previous item.
			convertView = inflater.inflate(R.layout.navigation_row_phone, null);
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.sliding_item_text);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.sliding_item_image);
		
		NavigationItem info = getItem(position);
		textView.setText(info.title);
		imageView.setBackgroundResource(info.iconRes);
		
		/*
		 * Tag the row with 0 for the first drawer component, 1 otherwise.
		 */
		String displayTitleText = textView.getText().toString();
		if (displayTitleText.equals(drawerItems[0])) {
			convertView.setTag(Integer.valueOf(0));
		}
		else {
			convertView.setTag(Integer.valueOf(1));
		}
			
		/*
		 * Apply the back- and foreground of the navigation item if the item is currently selected.
		 */
	    if ( (selectedPosition != -1) && 
	         (Integer.valueOf(convertView.getTag().toString()).equals(Integer.valueOf(selectedPosition))) ) {
	    	// Reached only when selectedPosition equals this row's tag, e.g. 1 with a title other
	    	// than drawerItems[0].
	    	textView.setTextColor(context.getResources().getColor(R.color.navigation_drawer_textview_color_default));
	    	convertView.setBackgroundResource(R.color.navigation_drawer_item_selector_selected);
	    }
	    else {
	    	textView.setTextColor(context.getResources().getColor(R.color.navigation_drawer_textview_color_selected));
	    	convertView.setBackgroundResource(R.color.navigation_drawer_item_selector_default);
	    }
		
		return convertView;
	}

}

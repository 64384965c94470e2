/*
 * Draws billing codes as list rows with alternating backgrounds and the selected code highlighted
 * green. The selection is read from the shared AccCenter each time a row is drawn, so
 * notifyDataSetChanged is enough to move the highlight.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter displaying the billing codes, the selected one highlighted
 * 
 *
 */
public class BillingCodeListViewAdapter extends ArrayAdapter {
	
	private String className = getClass().getSimpleName();
	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * Latest row view per code; a later row showing the same code replaces the earlier entry.
	 */
	private Map<String, View> mViews;
	private List<String>      mItems;
	
	public BillingCodeListViewAdapter(Context c, int textViewResourceId, List<String> items) {
		super(c, textViewResourceId, items);
		mContext    = c;
		mItems      = items;
		// contain views displayed
		mViews = Collections.synchronizedMap(new HashMap<String, View>());
	}

	/**
	 * Return items at current position
	 */
	@Override
	public String getItem(int position) {
		// Returns null instead of throwing for a position outside the list, so callers must handle
		// null.
		String retour = null;
		try {
			retour = mItems.get(position);
		} catch (IndexOutOfBoundsException e) {
			Logs.error(className, "getItem", "IndexOutOfBoundsException: " + e.getMessage());
		}
		return retour;
	}

	/**
	 * Reuses a recycled row when one is given, keeping its title TextView as the view tag so
	 * findViewById runs only on inflation. Rows alternate by position, e.g. position 4 is light
	 * blue and 5 white. The selected code turns green whatever its position. A null item leaves
	 * the row as it was recycled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View line = convertView;
		TextView myActName;
		if ( line == null ) {

			Logs.debug(className,"getView","convertView is null");

			mInflater = LayoutInflater.from(getContext());
			line = mInflater.inflate(R.layout.billing_codes_row, parent, false);
			myActName    = (TextView)line.findViewById(R.id.titleForBillingCode);

			// *** Set tag on the row view
			line.setTag(myActName);

		} else
			myActName    = (TextView)line.getTag();

		String accId = getItem(position);
		if (accId != null) {

			// Centre account title
			myActName.setText(accId);
			myActName.setTextColor(getContext().getResources().getColor(R.color.font_blue_color));


			if ( position % 2 == 0 ) {
				line.setBackgroundColor(mContext.getResources().getColor(R.color.highlight_blue_color));
			} else {
				line.setBackgroundColor(mContext.getResources().getColor(R.color.font_white_color));
			}

			// get selected acc id
			String activityId = DataAccessCenter.getInstance().getAccCenter().getSelectedAcc();

			// put a background color on row to indicate button is selected
			Logs.debug(className, "getView", "accID: " + accId);
			if (activityId != null && activityId.equals(accId)) {
				Logs.debug(className, "getView", "selected so green color");
				line.setBackgroundColor(mContext.getResources().getColor(R.color.highlight_green_color));
			}


			mViews.put(accId, line);
		} else {
			Logs.error(className, "getView", "map item is null, can't do anyhting with a null item");
		}
		return line;

	}

}

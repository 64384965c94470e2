/*
 * Binds AdvScan scan profiles to scan_profiles_row views, each showing a title, a description
 * built for the current GpUser, and an icon. Backgrounds alternate light gray and white by
 * position. The profile whose oid equals AdvScanCenter's current scan profile oid is drawn in blue
 * with white text, and every other row gets black text.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.AdvScan;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;

import java.util.LinkedList;
import java.util.List;

public class ScanProfileListViewAdapter extends ArrayAdapter<AdvScan> {

    /**
     * Used as the tag for every log call in this adapter.
     */
    private String className = this.getClass().getSimpleName();
    /**
     * A LinkedList copy of the constructor's list, so later changes to the caller's list do not
     * reach it. getItem indexes this copy, while ArrayAdapter keeps the original list.
     * LinkedList.get walks from one end to the position.
     */
    private List<AdvScan> mItems;
    private Context mContext;
    private LayoutInflater mInflater;


    // Access to DataAccessCenter
    private final DataAccessCenter DAC = DataAccessCenter.getInstance();

    public ScanProfileListViewAdapter(Context context, int resource, List<AdvScan> items) {
        super(context, resource, items);
        this.mContext = context;
        this.mItems = new LinkedList<AdvScan>(items); //NON BACKED by a synchronized list !!!
        Logs.info(className, "constructor", " resource: " + resource + " items: " + mItems);
    }

    /**
     * An out-of-range position is logged and returns null, and getView then binds nothing to the
     * row.
     */
    @Override
    public AdvScan getItem(int position) {
        AdvScan item = null;
        try {
            item = mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            Logs.error(className, "getItem", "IndexOutOfBoundsException: " + e.getMessage());
        }
        Logs.info(className, "getItem", " position  " + position + " represents item " + item);
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Logs.info(className, "getView", " position = " + position);
        // No recycled row, so scan_profiles_row is inflated and its title, description and icon
        // views are cached in a holder on the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            Logs.debug(className, "getView", "convertView is null");
            mInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate(R.layout.scan_profiles_row, parent, false);
            Logs.debug(className, "getView", "inflate jobs_row: " + convertView);
            //get the view components of row to display
            holder.titleColumn = (TextView) convertView.findViewById(R.id.title);
            holder.descrColumn = (TextView) convertView.findViewById(R.id.descr);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.needInflate = false;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A holder flagged needInflate is dropped, and a new row and holder are built for this
            // position.
            if (holder.needInflate) {
                holder = new ViewHolder();
                Logs.debug(className, "getView", "convertView is null");
                mInflater = LayoutInflater.from(getContext());
                convertView = mInflater.inflate(R.layout.jobs_row, parent, false);
                Logs.debug(className, "getView", "inflate jobs_row: " + convertView);
                //get the view components of row to display
                holder.titleColumn = (TextView) convertView.findViewById(R.id.title);
                holder.descrColumn = (TextView) convertView.findViewById(R.id.descr);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.needInflate = false;
                convertView.setTag(holder);
            }
        }

        final AdvScan item = getItem(position);
        Logs.info(className, "getView", "index: " + position + " will result in map " + item);
        if (item != null) {

            // The white title color set here is replaced below by white or black, depending on
            // whether the profile is selected.
            if (holder.titleColumn != null) {
                holder.titleColumn.setText(item.getTitle());
                holder.titleColumn.setTextColor(getContext().getResources().getColor(R.color.font_white_color));
                holder.titleColumn.setVisibility(View.VISIBLE);
            }

            // Get the user model from DAC
            GpUser mGpUser = DataAccessCenter.getInstance().getGpUser();

            int iconId =item.getIconId();

            if (holder.descrColumn != null) {
                // This will return a personalized descr string
                holder.descrColumn.setText(item.getDescrLine(mGpUser));
                holder.descrColumn.setVisibility(View.VISIBLE);
            }
            if (holder.typeIcon != null) {
                holder.typeIcon.setImageResource(iconId);
                holder.typeIcon.setVisibility(View.VISIBLE);
            }

            //update the layout to display a different background color than the one before
            int color = getAlternatingColor(position);
            convertView.setBackgroundColor(color);

            // The oid may be null.
            if(item.getOid() != null && item.getOid().equals(DAC.getAdvScanCenter().getScanProfileOid())){
                Logs.debug(className, "getView", item + " selected so blue color");
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.selected_blue));
                holder.descrColumn.setTextColor(mContext.getResources().getColor(R.color.font_white_color));
                holder.titleColumn.setTextColor(mContext.getResources().getColor(R.color.font_white_color));
            } else{
                convertView.setBackgroundColor(color);
                holder.descrColumn.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.titleColumn.setTextColor(mContext.getResources().getColor(R.color.black));
            }

        } else {
            Logs.error(className, "getView", "map item is null, can't do anyhting with a null item");
        }
        // Forced visible on every returned row, including rows whose item was null.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }


    /**
     * Helper method to get the proper color for table background.
     * If our row is an even number return light gray mContext color
     * otherwise return a font white.
     *
     * @param position    that is the table row number.
     * @return a color int with alternating color.
     */
    private int getAlternatingColor(final int position) {
        if(position %2 == 0 ){
            return mContext.getResources().getColor(R.color.light_gray);
        }
        return mContext.getResources().getColor(R.color.font_white_color);
    }

    /**
     * Holds the views of a scan profile row.
     */
    protected static class ViewHolder {
        public TextView titleColumn;
        public TextView descrColumn;
        public ImageView typeIcon;
        public boolean needInflate = false;
    }

}

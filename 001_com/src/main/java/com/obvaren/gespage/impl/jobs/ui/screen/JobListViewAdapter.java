/*
 * Binds job rows, held as maps with the keys "title", "descr", "price", "job_id", "selected" and
 * "acc_code", to jobs_row views with alternating gray and white backgrounds, and shows selected
 * jobs in blue with white text. getView records each bound row view in mViews under its job id.
 * animatedDeleteRow later looks that view up and collapses it. When the collapse ends, the adapter
 * removes the map from mItems, drops the view entry, flags the holder needInflate and calls
 * notifyDataSetChanged. getItem and getCount both read mItems, so swapItems can replace the
 * backing list without rebuilding the adapter.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.jobs.Job;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobListViewAdapter extends ArrayAdapter<Map<String, Object>> {

    /**
     * Used as the tag for every log call in this adapter.
     */
    private String className = this.getClass().getSimpleName();
    private final static int ANIMATION_DURATION = 200;
    /**
     * At first this is the same list handed to ArrayAdapter, so clearItems and removeItemByObject
     * change both lists until swapItems replaces this reference.
     */
    private List<Map<String, Object>> mItems;
    /**
     * Holds the last row view bound for each job id. getView fills it, animatedDeleteRow reads it
     * and removeView empties it. It is wrapped as a synchronized map.
     */
    private Map<String, View> mViews;
    private Context mContext;
    private LayoutInflater mInflater;
    private final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();

    public JobListViewAdapter(Context context, int resource, List<Map<String, Object>> items) {
        super(context, resource, items);
        this.mContext = context;
        this.mItems = items; //NON BACKED by a synchronized list !!!
        this.mViews = Collections.synchronizedMap(new HashMap<String, View>());
        Logs.info(className, "constructor", "context: " + mContext + " resource: " + resource + " items.size: " + mItems.size());
    }

    /**
     * Reads mItems rather than ArrayAdapter's list, so after swapItems it stays in step with
     * getCount. An out-of-range position is logged and returns null, and getView then binds
     * nothing.
     */
    @Override
    public Map<String, Object> getItem(int position) {
        Map<String, Object> item = null;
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
        // No recycled row, so jobs_row is inflated and its TextViews are cached in a holder on the
        // tag, which lets later reuse skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            Logs.debug(className, "getView", "convertView is null");
            mInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate(R.layout.jobs_row, parent, false);
            Logs.debug(className, "getView", "inflate jobs_row: " + convertView);
            //get the view components of row to display
            holder.titleColumn = (TextView) convertView.findViewById(R.id.titleForJob);
            holder.descrColumn = (TextView) convertView.findViewById(R.id.descrForJob);
            holder.priceColumn = (TextView) convertView.findViewById(R.id.priceForJob);
            holder.needInflate = false;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view whose holder has needInflate was collapsed by animatedDeleteRow,
            // with its height shrunk and visibility GONE. A new row is inflated instead of showing
            // it.
            if (holder.needInflate) {
                holder = new ViewHolder();
                Logs.debug(className, "getView", "convertView is null");
                mInflater = LayoutInflater.from(getContext());
                convertView = mInflater.inflate(R.layout.jobs_row, parent, false);
                Logs.debug(className, "getView", "inflate jobs_row: " + convertView);
                //get the view components of row to display
                holder.titleColumn = (TextView) convertView.findViewById(R.id.titleForJob);
                holder.descrColumn = (TextView) convertView.findViewById(R.id.descrForJob);
                holder.priceColumn = (TextView) convertView.findViewById(R.id.priceForJob);
                holder.needInflate = false;
                convertView.setTag(holder);
            }
        }

        final Map<String, Object> item = getItem(position);
        Logs.info(className, "getView", "index: " + position + " will result in map " + item);
        if (item != null) {
            // Only Boolean.TRUE counts as selected; a missing key, null or any other value counts
            // as not selected.
            boolean isSelected = Boolean.TRUE.equals(item.get("selected"));

            if (holder.titleColumn != null) {
                holder.titleColumn.setText((String) item.get("title"));
                holder.titleColumn.setTextColor(getContext().getResources().getColor(R.color.font_white_color));
            }
            if (holder.descrColumn != null) {
                holder.descrColumn.setText((String) item.get("descr"));
            }
            if (holder.priceColumn != null) {
                holder.priceColumn.setText((String) item.get("price"));
                holder.priceColumn.setTextColor(getContext().getResources().getColor(R.color.font_white_color));
            }

            addOrRemoveBillingCodeIconToJob(dataAccessCenter.getGpUser(), holder, item);

            //update the layout to display a different background color than the one before
            if (position % 2 == 0) {
                // light gray for even row
                Logs.debug(className, "getView", "blue color");
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
            } else {
                // white for odd
                Logs.debug(className, "getView", "white color");
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.font_white_color));
            }
            JobCenter jobCenter = dataAccessCenter.getJobCenter();
            holder.jobID = (String) item.get("job_id");
            Job job = jobCenter.getJobById(holder.jobID);

            if (job != null) {
                // A row shows as selected if JobCenter's selected list holds the job or the map
                // flag is true. Otherwise the flag is written back as false and all three texts
                // turn black. For example, a job in the selected list with no "selected" key gets
                // a blue background and white text, and its map is left unchanged.
                if (!jobCenter.getSelectedJobList().contains(job) && !isSelected) {
                    item.put("selected", false);
                    holder.descrColumn.setTextColor(mContext.getResources().getColor(R.color.black));
                    holder.titleColumn.setTextColor(mContext.getResources().getColor(R.color.black));
                    holder.priceColumn.setTextColor(mContext.getResources().getColor(R.color.black));
                } else {
                    Logs.debug(className, "getView", job + " selected so blue color");
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.selected_blue));
                    holder.descrColumn.setTextColor(mContext.getResources().getColor(R.color.font_white_color));
                    holder.titleColumn.setTextColor(mContext.getResources().getColor(R.color.font_white_color));
                    holder.priceColumn.setTextColor(mContext.getResources().getColor(R.color.font_white_color));
                }
            } else {
                // An unknown job keeps the alternating background and the white title and price
                // set above.
                Logs.error(className, "getView", "NO job uses id " + holder.jobID + " so no color shall APPLY...");
            }
            // Registers this row view under its job id, replacing any earlier view for that id.
            mViews.put(holder.jobID, convertView);
        } else {
            Logs.error(className, "getView", "map item is null, can't do anyhting with a null item");
        }
        return convertView;
    }

    /**
     * Clears the list in place without calling notifyDataSetChanged, so the caller must notify
     * before the list view refreshes.
     */
    public void clearItems() {
        mItems.clear();
    }

    /**
     * Looks up the row view recorded for jobID and animates its collapse. The data is removed only
     * when the animation ends.
     */
    public void animatedDeleteRow(final String jobID) {
        final View view = mViews.get(jobID);
        final Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                HashMap<String, Object> mapToDelete = getItemByJobID(jobID);
                removeItemByObject(mapToDelete);
                removeView(jobID);
                ((ViewHolder)view.getTag()).needInflate=true;
                JobListViewAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        // A job with no recorded view, because it was never displayed or was already removed, is
        // only logged, and its map stays in mItems.
        if(view== null){
            Logs.debug(className,"collapse","The job "+jobID+" no longer has any view to display. So ignore it");
            return;
        }
        this.collapse(view, listener);
    }

    /**
     * Scans mItems in order, comparing each map's "job_id" to jobID, and returns the first match
     * or null. The elements are treated as HashMap through an unchecked cast.
     */
    public HashMap<String, Object> getItemByJobID(String jobID) {
        for (HashMap<String, Object> item : (List<HashMap<String, Object>>) (List) mItems) {
            if (item.get("job_id").equals(jobID)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Ignores null. List.remove compares maps by content, so it removes the first map equal to the
     * argument.
     */
    public void removeItemByObject(HashMap<String, Object> map) {
        if (map != null) {
            mItems.remove(map);
        }
    }

    /**
     * Only this adapter's reference changes; ArrayAdapter keeps the list given in the constructor,
     * so getCount is overridden to read the current list.
     */
    public void swapItems(List<Map<String, Object>> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts mItems, so a list passed to swapItems sets the row count even though ArrayAdapter
        // still holds its first list.
        return mItems.size();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    ///////////////// Support for connected account accounting codes //////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    private void addOrRemoveBillingCodeIconToJob(GpUser user, final ViewHolder holder, final Map<String, Object> item) {
        // The folder icon shows only when the user's accounting flag is active. It is the locked
        // folder when the item has an "acc_code" and the plain folder otherwise. With the flag off
        // it is GONE, and a null folderImg leaves the row unchanged.
        if (holder.folderImg != null) {
            if (user.isIsAccActive()) {
                if (item.get("acc_code") != null) {
                    holder.folderImg.setImageResource(R.drawable.p_folder_locked);
                } else {
                    holder.folderImg.setImageResource(R.drawable.p_folder);
                }
                holder.folderImg.setVisibility(View.VISIBLE);
            } else {
                holder.folderImg.setVisibility(View.GONE);
            }
        }
    }

    /// HELPERS /////////////////////////////////////////////////////////////
    private void collapse(final View v, Animation.AnimationListener listener) {
        // The height is captured once, before the animation starts. Each frame sets the height to
        // initialHeight minus that fraction. For example, with 120 px at interpolatedTime 0.25 the
        // height becomes 120 - 30 = 90. At time 1 the view is set GONE instead of height 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that this animation changes the
                // view's bounds.
                return true;
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }

        // Runs for ANIMATION_DURATION, 200 ms, and then onAnimationEnd in the listener removes the
        // row's data.
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }

    /// HAKS /////////////////////////////////////////////////////////////

    private void removeView(String jobID) {
        // A null or empty id leaves mViews unchanged.
        if(!UtilsString.isNullOrEmpty(jobID)) {
            mViews.remove(jobID);
        }
    }

    // Holds the views of a job row; needInflate marks a row view that must not be reused
    protected static class ViewHolder {
        public TextView titleColumn;
        public TextView priceColumn;
        public TextView descrColumn;
        public ImageView folderImg;
        public String jobID;
        public boolean needInflate = false;
    }

}

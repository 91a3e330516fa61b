/*
 * Binds an array of settings items to list rows, showing each title and styling the row either as
 * a grey, non-clickable category header or as a white row with an arrow whose tap calls
 * toOptionPage on the hosting activity with the item's key. Each row's looked-up views are kept in
 * a holder stored in the row's tag, so recycled rows reuse them. The context must be an Activity
 * to inflate rows and a SettingsActivity when a row is tapped.
 */
package jp.co.melsavex.cocorostamp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.melsavex.cocorostamp.util.Logger;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> implements OnClickListener {
    private static final String TAG = SettingsAdapter.class.getSimpleName();

    int layoutResourceId;
    Context context;
    SettingsItem data[] = null;

    public SettingsAdapter(Context context, int layoutResourceId, SettingsItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final ViewHolder holder;

        final SettingsItem item = data[position];
        // Captured as a final local so the listener made below opens the item bound now, even
        // after the row is recycled.
        final int key = item.getKey();

        // Only a fresh row is inflated and searched; a recycled row already carries its holder as
        // its tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.tvTittle = row.findViewById(R.id.settings_listview_title);
            holder.btnGo   = row.findViewById(R.id.settings_listview_row_go_act);

            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }

        holder.tvTittle.setText(item.getTitle());
        // Both branches set visibility, background and click listener because a recycled row may
        // last have shown the other kind of item.
        if(item.isCategory()) {
            // Category headers have no arrow and a grey background
            holder.btnGo.setVisibility(View.GONE);
            row.setBackgroundColor(Color.parseColor("#E6E6E6"));
            // Clearing the listener drops one left from a recycled option row, so headers do
            // nothing when tapped.
            row.setOnClickListener(null);
        }
        else {
            holder.btnGo.setVisibility(View.VISIBLE);
            row.setBackgroundColor(Color.parseColor("#FFFFFF"));

                row.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        ((SettingsActivity) context).toOptionPage(key);
                    }
                });
        }

        return row;
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView tvTittle;
        ImageView btnGo;
        boolean category;
        RelativeLayout layout;
    }

    @Override
    public void onClick(View v) {
        // Only logs the tapped view's tag and id at debug level.
        Logger.d(TAG, v.getTag() + " id:" + v.getId());
    }
}

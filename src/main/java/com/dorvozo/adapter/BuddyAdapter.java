/*
 * Shows the stored buddy list as rows, each with a button that switches tracking of that buddy on
 * or off. The rows come from an array read out of preferences when the adapter is built, and read
 * again each time the refresh broadcast arrives. Which buddies are switched on is kept only in an
 * in-memory list owned by this adapter. A click flips the button's look, updates that list and
 * sends a local broadcast with the start or stop action that TrackerService registers for.
 */
package com.dorvozo.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorvozo.Preferences;
import com.dorvozo.R;
import com.dorvozo.model.Buddy;
import com.dorvozo.service.TrackerService;

import java.util.ArrayList;
import java.util.List;

public class BuddyAdapter extends RecyclerView.Adapter<BuddyAdapter.ViewHolder> {

    /**
     * A local broadcast with this action reloads the buddy array from preferences and rebinds
     * every row.
     */
    public static final String INTENT_FILTER_BUDDY_REFRESH = "INTENT_FILTER_REFRESH";

    /**
     * Snapshot of the stored buddies, replaced as a whole on each refresh; adapter positions index
     * straight into it.
     */
    private Buddy[] mDataset;
    /**
     * Buddies switched on from this adapter, kept across refreshes; List.contains and remove match
     * by Buddy.equals, so a reloaded buddy that is equal still counts as tracked.
     */
    private List<Buddy> tracking;
    private Context context;
    private BroadcastReceiver receiver;

    /**
     * The receiver registered here is unregistered when the adapter is detached from its list.
     */
    public BuddyAdapter(Context context) {
        this.context = context;
        tracking = new ArrayList<>();
        // Loaded before anything else, so mDataset is set before getItemCount can be asked.
        refreshBuddies(context);

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshBuddies(context);
                // The whole array was replaced, so every row is rebound rather than single items.
                notifyDataSetChanged();
            }
        }, new IntentFilter(INTENT_FILTER_BUDDY_REFRESH));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void refreshBuddies(Context context) {
        List<Buddy> buddies = Preferences.getPreference(context, Preferences.BUDDY_LIST, new TypeToken<ArrayList<Buddy>>() {
        }.getType());

        // A null result is treated as an empty list, so nothing stored gives zero rows rather than
        // a crash on the toArray call.
        if (buddies == null) {
            buddies = new ArrayList<>();
        }

        mDataset = buddies.toArray(new Buddy[buddies.size()]);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public FloatingActionButton trackerSwitch;

        public ViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.buddy_name_text);
            trackerSwitch = v.findViewById(R.id.fab);

            // Every new holder starts with the accent tint on any API level; on Lollipop and later
            // onBindViewHolder then sets the tint for the bound buddy.
            trackerSwitch.setBackgroundTintList(ColorStateList.valueOf(v.getContext().getResources().getColor(R.color.colorAccent)));

        }
    }

    @Override
    public BuddyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.buddy_row_view, parent, false);

        return new BuddyAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Buddy buddy = mDataset[position];
        holder.nameText.setText(buddy.getName());

        // A bound row shows this buddy's tracking state, whichever buddy it showed before.
        boolean tracked = tracking.contains(buddy);
        // Below Lollipop only the icon shows the state; the tint stays as the holder set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.trackerSwitch.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(tracked ? R.color.colorPrimary : R.color.colorAccent)));
        }
        holder.trackerSwitch.setImageDrawable(context.getResources().getDrawable(tracked ? R.drawable.icon_tracking_on : R.drawable.icon_tracking_off));

        // A new listener is set at each bind, capturing the buddy now shown, so a recycled row
        // never acts on its earlier buddy.
        holder.trackerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(TrackerService.INTENT_DATA_BUDDY, buddy);

                // Checked again at click time instead of using the bound value, so repeated taps
                // toggle back and forth.
                if (!tracking.contains(buddy)) {
                    intent.setAction(TrackerService.INTENT_FILTER_TRACKING_START);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    }
                    ((FloatingActionButton)v).setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tracking_on));
                    tracking.add(buddy);
                } else {
                    // Stopping first sends a separate broadcast with the buddy-stop action; the
                    // stop action itself goes out with the shared intent at the end.
                    Intent intentTemp = new Intent();
                    intentTemp.putExtra(TrackerService.INTENT_DATA_BUDDY, buddy);
                    intentTemp.setAction(TrackerService.INTENT_FILTER_BUDDY_STOP_TRACKING);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentTemp);

                    intent.setAction(TrackerService.INTENT_FILTER_STOP_TRACKING);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        v.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
                    }
                    ((FloatingActionButton)v).setImageDrawable(context.getResources().getDrawable(R.drawable.icon_tracking_off));
                    tracking.remove(buddy);
                }
                // The same intent carries the buddy and whichever action the branch set.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the length of the current snapshot; an empty stored list gives zero.
        return mDataset.length;
    }
}

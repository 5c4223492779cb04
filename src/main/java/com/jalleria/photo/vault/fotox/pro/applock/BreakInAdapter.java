/*
 * Feeds a ListView with break-in entries: a flat list that mixes date header rows and photo rows,
 * which setData copies from the caller. getView inflates a fresh header layout for header items.
 * Other items get a recycled photo row, found through a BreakInViewHolder tag. Each photo row puts
 * its holder as the tag on both its thumbnail and its delete button, so the two shared click
 * listeners can read the row's data. Deleting removes the photo file and asks the owning
 * BreakInListActivity to reload. Tapping the thumbnail opens BreakinDetailActivity with the row's
 * time label, details, image path and app name.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import util.DimenUtil;

public class BreakInAdapter extends BaseAdapter {
    /**
     * Copy of the list given to setData, holding BreakInItem objects; it stays null until setData
     * runs, and getCount treats that as empty.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Set by setData; the delete listener casts it to BreakInListActivity, so the adapter must be
     * given that activity.
     */
    private Activity activity = null;

    /**
     * Shared by every photo row; the holder comes from the button's tag, which getView refreshes
     * on each bind so it matches the row now shown.
     */
    private View.OnClickListener deleteListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete button clicked
            BreakInViewHolder holder = (BreakInViewHolder) v.getTag();

            File file = new File(holder.imagePath);
            // The row is not removed here; the reload re-scans the folder, so the list shows
            // whatever files remain afterwards.
            file.delete();

            ((BreakInListActivity)activity).reloadBreakIns();
        }
    };

    /**
     * Shared by every thumbnail; passes the tapped row's holder fields as string extras under the
     * keys BreakinDetailActivity reads.
     */
    private View.OnClickListener openListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Breakin icon clicked
            BreakInViewHolder holder = (BreakInViewHolder) v.getTag();

            Intent intent = new Intent(VaultApp.getContext(), BreakinDetailActivity.class);
            intent.putExtra("time", holder.timeLabel);
            intent.putExtra("details", holder.details);
            intent.putExtra("imagepath", holder.imagePath);
            intent.putExtra("appname", holder.appName);
            // The activity is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VaultApp.getContext().startActivity(intent);
        }
    };

    /**
     * Must run before the adapter is attached, since it fetches the inflater and resources. It
     * replaces the items with a copy of data, leaving the list empty when data is null.
     */
    void setData(Activity activity, List data) {
        inflater = (LayoutInflater)VaultApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = VaultApp.getContext().getResources();
        this.activity = activity;
        items = new ArrayList();
        if (data != null) {
            items.addAll(data);
        }
    }

    /**
     * Every row reports id 0; BaseAdapter's default hasStableIds is false, so ListView does not
     * rely on these ids.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // Returns 0 both before setData has run and for an empty list.
        if (items != null && items.size() > 0) {
            return items.size();
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Headers and photos share one list, so the item at the position alone decides which
        // layout is used.
        final BreakInItem item = (BreakInItem)getItem(position);

        // Header rows always inflate a new view and ignore convertView, so a recycled photo row is
        // never shown as a header; disabling it makes taps do nothing.
        if (item.isHeader) {
            convertView = inflater.inflate(DrawableIds.breakin_header, parent, false);
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);

            TextView itemText = (TextView)convertView.findViewById(ViewIds.header_text);
            itemText.setText(item.headerText);

            final FrameLayout frameLayout = (FrameLayout)convertView.findViewById(ViewIds.header_tint_layout);
            DimenUtil.setTintedBackground(VaultApp.getContext(), frameLayout, DrawableRes.bg_header_tint, AppPreferences.getInstance().getDarkColor());

            return convertView;
        }

        final BreakInViewHolder holder;

        // Photo rows reuse convertView when they can; its tag tells whether it was built as a
        // photo row.
        if (convertView == null) {
            convertView = inflater.inflate(DrawableIds.breakin_item, parent, false);
            holder = new BreakInViewHolder();

            holder.thumbnail = (ImageView)convertView.findViewById(ViewIds.thumbnail);
            holder.titleText = (TextView)convertView.findViewById(ViewIds.title_text);
            holder.timeText = (TextView)convertView.findViewById(ViewIds.item_time_text);
            holder.typeIcon = (ImageView)convertView.findViewById(ViewIds.type_icon);
            holder.deleteButton = (ImageButton)convertView.findViewById(ViewIds.delete_button);

            holder.deleteButton.setOnClickListener(deleteListener);

            holder.footerLayout = (FrameLayout)convertView.findViewById(ViewIds.footer_layout);
            holder.tintLayout = (FrameLayout)convertView.findViewById(ViewIds.item_tint_layout);
            DimenUtil.setTintedBackground(VaultApp.getContext(), holder.tintLayout, DrawableRes.bg_item_tint, AppPreferences.getInstance().getDarkColor());

            convertView.setTag(holder);
        } else {
            // A recycled header view carries no tag, so it cannot be reused, and a fresh photo row
            // is inflated instead.
            Object tag = convertView.getTag();
            if (tag == null || !(tag instanceof BreakInViewHolder)) {
                convertView = inflater.inflate(DrawableIds.breakin_item, parent, false);
                holder = new BreakInViewHolder();
                holder.thumbnail = (ImageView)convertView.findViewById(ViewIds.thumbnail);
                holder.titleText = (TextView)convertView.findViewById(ViewIds.title_text);
                holder.timeText = (TextView)convertView.findViewById(ViewIds.item_time_text);
                holder.typeIcon = (ImageView)convertView.findViewById(ViewIds.type_icon);
                holder.deleteButton = (ImageButton)convertView.findViewById(ViewIds.delete_button);

                holder.deleteButton.setOnClickListener(deleteListener);

                holder.footerLayout = (FrameLayout)convertView.findViewById(ViewIds.footer_layout);
                holder.tintLayout = (FrameLayout)convertView.findViewById(ViewIds.item_tint_layout);
                DimenUtil.setTintedBackground(VaultApp.getContext(), holder.tintLayout, DrawableRes.bg_item_tint, AppPreferences.getInstance().getDarkColor());
                convertView.setTag(holder);
            } else {
                holder = (BreakInViewHolder) convertView.getTag();
            }
        }

        // Tags are refreshed on every bind because a recycled row may now show a different item;
        // the click listeners read these tags, not the position.
        holder.thumbnail.setTag(holder);
        holder.thumbnail.setOnClickListener(openListener);
        holder.deleteButton.setTag(holder);
        holder.imagePath = item.imagePath;

        // time holds epoch milliseconds as text, and Long.parseLong throws on anything else. It is
        // formatted with the device's locale-dependent short date and time formats.
        Date breakInTime= new Date(Long.parseLong(item.time));
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(VaultApp.getContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(VaultApp.getContext());

        String dateStr = dateFormat.format(breakInTime);
        String timeStr = timeFormat.format(breakInTime);

        // The row shows the time and the date separated by a space; the detail screen gets the
        // same two parts joined by a comma.
        holder.timeText.setText(timeStr + " " + dateStr);
        holder.timeLabel =  timeStr + ", " + dateStr;
        holder.details = item.details;
        holder.appName = item.appName;

        String uri = "file://" + item.imagePath;
        ImageLoader.getInstance().displayImage(uri, holder.thumbnail, AppPreferences.getImageOptions());

        // Only types 1, 2 and 3 set the title and icon; with any other value a reused row keeps
        // its previous title and icon.
        if (item.type == 1) {
            holder.titleText.setText(resources.getString(StringIds.breakin_type_1));
            holder.typeIcon.setImageResource(DrawableRes.ic_breakin_type_1);
        } else if (item.type == 2){
            holder.titleText.setText(resources.getString(StringIds.breakin_type_2));
            holder.typeIcon.setImageResource(DrawableRes.ic_breakin_type_2);
        } else if (item.type == 3){
            holder.titleText.setText(resources.getString(StringIds.breakin_type_3));
            holder.typeIcon.setImageResource(DrawableRes.ic_breakin_type_3);
        }

        // Only the last row shows the footer, and recycled rows must hide it again. With 5 items,
        // position 4 shows it and positions 0 to 3 hide it.
        if (position == getCount() -1) {
            holder.footerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.footerLayout.setVisibility(View.GONE);
        }

        return convertView;
    }
}

/*
 * Binds a stacked notification card: whatever position is asked for, the card shows the first
 * notification of the list plus a "more" label counting the rest. Each bind reads the
 * private-notification preference, so a change to that setting appears on the next redraw. The app
 * icon is loaded by Glide from a file path that AppIconCache gives for the notification's package.
 */
package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.util.AppIconCache;
import com.fendarex.lockscreen12.util.NotificationHelper;

import java.util.List;

public class NotificationStackAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;
    private List<Notification> notifications;

    /**
     * Keeps the caller's list by reference; changes to it appear after notifyDataSetChanged.
     */
    public NotificationStackAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.notifications = notifications;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        NotificationStackViewHolder holder;
        // Read on every bind; in private mode the title becomes a fixed string resource and the
        // content is hidden.
        boolean hidePrivateNotification = SettingDao.loadPreferences(this.context.getApplicationContext()).isPrivateNotification();
        if (view == null) {
            // Inflated with attachToRoot false, so the root's XML layout params are applied
            // without adding the view to the parent.
            view = this.inflater.inflate(R.layout.ios12_notification_stack_mode_parent, viewGroup, false);
            holder = new NotificationStackViewHolder();
            holder.appIcon = view.findViewById(R.id.stack_app_icon);
            holder.appName = view.findViewById(R.id.stack_app_name);
            holder.postTime = view.findViewById(R.id.stack_post_time);
            holder.title = view.findViewById(R.id.stack_notification_title);
            holder.content = view.findViewById(R.id.stack_notification_content);
            holder.moreCount = view.findViewById(R.id.stack_more_count);
            view.setTag(holder);
        } else {
            holder = (NotificationStackViewHolder) view.getTag();
        }

        // The stacked card always shows the first notification of the group.
        Notification firstNotification = this.notifications.get(0);

        holder.appName.setText(firstNotification.getAppName());
        // Shows elapsed time since the post, formatted by NotificationHelper.
        holder.postTime.setText(NotificationHelper.formatTimeAgo(context, firstNotification.getPostTime()));

        holder.title.setText(hidePrivateNotification ? this.context.getResources().getString(R.string.private_notification_content) : firstNotification.getTitle());
        holder.content.setText(hidePrivateNotification ? "" : firstNotification.getContent());
        holder.content.setVisibility(TextUtils.isEmpty(firstNotification.getContent()) ? View.GONE : View.VISIBLE);
        // The content line is gone when private mode is on or the notification has no content
        // text.
        holder.content.setVisibility(hidePrivateNotification || TextUtils.isEmpty(firstNotification.getContent()) ? View.GONE : View.VISIBLE);

        // The cached icon path is turned into a file URI for Glide, and the request is tied to
        // this adapter's context.
        com.bumptech.glide.Glide.with(this.context).load(Uri.parse("file://" + AppIconCache.getIconPath(this.context.getApplicationContext(), firstNotification.getPackageName())))
                .into(holder.appIcon);

        // Example: with 4 notifications the label shows more_notification formatted with 3; with a
        // single notification it is hidden.
        if (getCount() > 1) {
            holder.moreCount.setVisibility(View.VISIBLE);
            holder.moreCount.setText(this.context.getResources().getString(R.string.more_notification, getCount() - 1));
        } else {
            holder.moreCount.setVisibility(View.GONE);
        }

        return view;
    }

    public int getCount() {
        // A null list counts as empty, so no card is shown.
        if (this.notifications == null) {
            return 0;
        }
        return this.notifications.size();
    }

    public Object getItem(int i) {
        return this.notifications.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    class NotificationStackViewHolder {
        ImageView appIcon;

        TextView appName;
        TextView content;
        TextView moreCount;
        TextView postTime;
        TextView title;
    }
}

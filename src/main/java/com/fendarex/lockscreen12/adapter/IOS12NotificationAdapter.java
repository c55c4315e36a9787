/*
 * Binds group headers and notification rows of a mixed GraceItem list, and turns taps into
 * NotificationService broadcasts or theme page requests. bindItem chooses the binding by the row's
 * view type. A group header clears all notification rows of its priority, and a notification row
 * offers view and delete buttons behind a swipe plus a tappable card. Private-notification mode is
 * read from SettingDao on each bind; it hides the text and sends opening through the theme instead
 * of a broadcast.
 */
package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvabex.uielements.SwipeItemLayout;
import com.fendarex.lockscreen12.model.GraceGroupItem;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.GraceItemType;
import com.fendarex.lockscreen12.model.GraceNotificationItem;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.theme.BaseTheme;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.util.AppIconCache;
import com.fendarex.lockscreen12.util.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class IOS12NotificationAdapter extends BaseMultiItemQuickAdapter<GraceItem, BaseViewHolder> {

    private Context context;
    private BaseTheme theme;


    @Override
    protected void convert(BaseViewHolder helper, GraceItem item) {
        bindItem(helper, item);
    }


    /**
     * View types other than group and notification rows fall through the switch unbound.
     */
    protected void bindItem(BaseViewHolder helper, GraceItem item) {
        switch (helper.getItemViewType()) {
            case GraceItemType.TYPE_GROUP:
                GraceGroupItem groupItem = (GraceGroupItem) item;
                helper.setText(R.id.ios12_notification_group_item_textView, groupItem.getTitle());
                // The listener reads getData() at tap time, so it sees rows added or removed after
                // this header was bound.
                helper.itemView.findViewById(R.id.ios12_notification_group_item_clear_imageView).setOnClickListener(v -> {
                    List<Long> timeStamps = new ArrayList<>();
                    for (GraceItem row : getData()) {
                        // Collects the timestamps of notification rows that have the header's
                        // priority; the instanceof check keeps the header itself out.
                        if (row.getPriority() == groupItem.getPriority() && row instanceof GraceNotificationItem) {
                            timeStamps.add(row.getTimestamp());
                        }
                    }
                    long[] array = new long[timeStamps.size()];
                    for (int i = 0; i < timeStamps.size(); i++) {
                        array[i] = timeStamps.get(i);
                    }

                    // Skips the broadcast when no row matched.
                    if (array.length > 0) {
                        NotificationService.sendCancelGroupBroadcast(context.getApplicationContext(), array);
                    }
                });
                break;
            case GraceItemType.TYPE_OUTMODED_NOTIFICATION:
            case GraceItemType.TYPE_NEW_NOTIFICATION:
                GraceNotificationItem notificationItem = (GraceNotificationItem) item;
                Notification notification = notificationItem.getNotification();

                helper.setText(R.id.ios12_notification_item_appName_textView, notification.getAppName());
                helper.setText(R.id.ios12_notification_item_time_textView, NotificationHelper.formatTimeAgo(context.getApplicationContext(), notification.getPostTime()));
                TextView title_textView = (TextView) helper.itemView.findViewById(R.id.ios12_notification_item_title_textView);
                TextView content_textView = (TextView) helper.itemView.findViewById(R.id.ios12_notification_item_content_textView);
                title_textView.setText(notification.getTitle());
                content_textView.setText(notification.getContent());

                // Loaded on each bind and captured by the click handlers below, so they act on the
                // setting as it was at bind time.
                boolean privateNotification = SettingDao.loadPreferences(context.getApplicationContext()).isPrivateNotification();
                if (privateNotification) {
                    title_textView.setText(R.string.private_notification_content);
                    content_textView.setText("");
                    title_textView.setVisibility(View.VISIBLE);
                    content_textView.setVisibility(View.GONE);

                } else {
                    title_textView.setVisibility(View.VISIBLE);
                    content_textView.setVisibility(View.VISIBLE);
                    // A title that is empty or equal to the app name is hidden. The content is
                    // hidden when the text just set from getContent is empty.
                    if (notification.getTitle() == null || notification.getTitle().length() == 0 || TextUtils.equals(notification.getAppName(), notification.getTitle())) {
                        title_textView.setVisibility(View.GONE);
                    } else {
                        title_textView.setVisibility(View.VISIBLE);
                    }
                    if (content_textView.getText() == null || content_textView.getText().length() == 0) {
                        content_textView.setVisibility(View.GONE);
                    } else {
                        content_textView.setVisibility(View.VISIBLE);
                    }
                }

                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) helper.itemView.findViewById(R.id.ios12_notification_item_swipeItemLayout);
                // Set again on every bind, since a recycled view would otherwise keep the delegate
                // of an earlier notification.
                swipeItemLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
                    @Override
                    public void onOpened(SwipeItemLayout layout) {
                        // close the item again if it is still open after three seconds
                        layout.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (layout.isOpened()) {
                                        layout.close();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }, 3000);
                    }

                    @Override
                    public void onClosed(SwipeItemLayout layout) {

                    }

                    @Override
                    public void onStartOpen(SwipeItemLayout layout) {

                    }
                });
                TextView deleteTextView = (TextView) helper.itemView.findViewById(R.id.ios12_notification_item_delete_textView);
                TextView viewTextView = (TextView) helper.itemView.findViewById(R.id.ios12_notification_item_view_textView);

                // Only clearable notifications are opened, and the swipe closes either way.
                viewTextView.setOnClickListener(v -> {
                    if (notification.isClearable()) {
                        if (privateNotification) {
                            theme.setPageInfo(notification.getPackageName(), notification.getPostTime());
                        } else {
                            NotificationService.sendViewBroadcast(context.getApplicationContext(), notification.getPackageName(), notification.getPostTime());
                        }
                    }
                    swipeItemLayout.closeWithAnim();
                });

                deleteTextView.setOnClickListener(v -> {
                    // Sends the cancel broadcast without checking isClearable.
                    NotificationService.sendCancelBroadcast(context.getApplicationContext(), notification.getPackageName(), notification.getPostTime());
                    swipeItemLayout.closeWithAnim();
                });

                View cardView = helper.itemView.findViewById(R.id.ios12_notification_item_content_cardView);
                // A tap on an open row only closes it. Otherwise the click setting is read fresh
                // from SettingDao, while privateNotification keeps its bind-time value.
                cardView.setOnClickListener(v -> {
                    if (swipeItemLayout.isOpened()) {
                        swipeItemLayout.closeWithAnim();
                        return;
                    }
                    if (notification.isClearable() && SettingDao.loadPreferences(context.getApplicationContext()).isNotificationClickEnabled()) {
                        if (privateNotification) {
                            theme.setPageInfo(notification.getPackageName(), notification.getPostTime());
                        } else {
                            NotificationService.sendViewBroadcast(context.getApplicationContext(), notification.getPackageName(), notification.getPostTime());
                        }
                    }
                });
                ImageView imageView = (ImageView) helper.itemView.findViewById(R.id.ios12_notification_item_icon_imageView);
                com.bumptech.glide.Glide.with(context.getApplicationContext()).load(Uri.parse("file://" + AppIconCache.getIconPath(context.getApplicationContext(), notification.getPackageName()))).into(imageView);
                break;
        }
    }

    /**
     * Passes null as the initial data and stores the context and theme that the bindings and
     * broadcasts use.
     */
    protected IOS12NotificationAdapter(Context context, BaseTheme theme) {
        super(null);
        this.context = context;
        this.theme = theme;
    }

}

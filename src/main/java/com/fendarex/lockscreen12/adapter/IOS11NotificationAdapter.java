/*
 * Binds a mixed list of GraceItem rows (group headers, notification rows and elastic rows) and
 * keeps it in step with fresh data. updateItems reconciles the rows with priority -1 and inserts
 * new ones at the top. updateItemsAt reconciles every other priority, inserts new rows at a given
 * position, and replaces the whole list when its order drifts from NotificationHelper.copyAndSort.
 * Row taps do not edit the list: view, delete and group-clear actions go out as
 * NotificationService broadcasts, or to the theme's setPageInfo when private notifications are on.
 * Every adapter position is the data index plus the header count.
 */
package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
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
import java.util.Iterator;
import java.util.List;

public class IOS11NotificationAdapter extends BaseMultiItemQuickAdapter<GraceItem, BaseViewHolder> {

    private Context context;
    private BaseTheme theme;

    /**
     * Starts from an empty list. The theme is used only for setPageInfo when a private
     * notification is opened.
     */
    public IOS11NotificationAdapter(Context context, BaseTheme theme) {
        super(new ArrayList<>());
        this.context = context;
        this.theme = theme;

        // New and outmoded notification rows share a layout and are bound the same way.
        this.addItemType(GraceItemType.TYPE_NEW_NOTIFICATION, R.layout.ios11_notification_item);
        this.addItemType(GraceItemType.TYPE_OUTMODED_NOTIFICATION, R.layout.ios11_notification_item);
        // Elastic rows have no case in bindItem, so they show their inflated layout unchanged.
        this.addItemType(GraceItemType.TYPE_ELASTIC, R.layout.ios11_notification_elastic_item);
        this.addItemType(GraceItemType.TYPE_GROUP, R.layout.ios11_notification_group_item);
    }

    /**
     * Rebinds every notification row whose priority is 0 or below, which refreshes its relative
     * time text; rows with a positive priority are skipped.
     */
    public void refreshPriorityItems() {
        for (GraceItem item : getData()) {
            if (item != null && item instanceof GraceNotificationItem) {
                GraceNotificationItem notificationItem = (GraceNotificationItem) item;
                if (notificationItem.getPriority() > 0) {
                    continue;
                }
                try {
                    // indexOf finds the data index, and adding the header count turns it into an
                    // adapter position.
                    notifyItemChanged(getData().indexOf(notificationItem) + getHeaderLayoutCount());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, GraceItem item) {
        bindItem(helper, item);
    }


    protected void bindItem(BaseViewHolder helper, GraceItem item) {
        switch (helper.getItemViewType()) {
            case GraceItemType.TYPE_GROUP:
                GraceGroupItem groupItem = (GraceGroupItem) item;
                helper.setText(R.id.ios11_notification_group_item_textView, groupItem.getTitle());
                // The listener reads getData() at tap time, so it sees rows that were added or
                // removed after this header was bound.
                helper.itemView.findViewById(R.id.ios11_notification_group_item_clear_imageView).setOnClickListener(v -> {
                    List<Long> timeStamps = new ArrayList<>();
                    for (GraceItem row : getData()) {
                        // Gathers the timestamps of the notification rows that share the header's
                        // priority; the instanceof check keeps the header itself out. Example: a
                        // header of priority 2 over two rows of priority 2 and one of priority 1
                        // yields two timestamps.
                        if (row.getPriority() == groupItem.getPriority() && row instanceof GraceNotificationItem) {
                            timeStamps.add(row.getTimestamp());
                        }
                    }
                    long[] array = new long[timeStamps.size()];
                    for (int i = 0; i < timeStamps.size(); i++) {
                        array[i] = timeStamps.get(i);
                    }

                    // No broadcast is sent when the group has no notification rows.
                    if (array.length > 0) {
                        NotificationService.sendCancelGroupBroadcast(context.getApplicationContext(), array);
                    }
                });
                break;
            case GraceItemType.TYPE_OUTMODED_NOTIFICATION:
            case GraceItemType.TYPE_NEW_NOTIFICATION:
                GraceNotificationItem notificationItem = (GraceNotificationItem) item;
                Notification notification = notificationItem.getNotification();

                helper.setText(R.id.ios11_notification_item_appName_textView, notification.getAppName());
                helper.setText(R.id.ios11_notification_item_time_textView, NotificationHelper.formatTimeAgo(context.getApplicationContext(), notification.getPostTime()));
                TextView title_textView = (TextView) helper.itemView.findViewById(R.id.ios11_notification_item_title_textView);
                TextView content_textView = (TextView) helper.itemView.findViewById(R.id.ios11_notification_item_content_textView);
                title_textView.setText(notification.getTitle());
                content_textView.setText(notification.getContent());

                // Read on every bind, so a change to the setting shows on the next rebind. The
                // value is also captured by the click handlers below.
                boolean privateNotification = SettingDao.loadPreferences(context.getApplicationContext()).isPrivateNotification();
                if (privateNotification) {
                    title_textView.setText(R.string.private_notification_content);
                    content_textView.setText("");
                    title_textView.setVisibility(View.VISIBLE);
                    content_textView.setVisibility(View.GONE);

                } else {
                    title_textView.setVisibility(View.VISIBLE);
                    content_textView.setVisibility(View.VISIBLE);
                    // In non-private mode, a title that is empty or equal to the app name is
                    // hidden.
                    if (notification.getTitle() == null || notification.getTitle().length() == 0 || TextUtils.equals(notification.getAppName(), notification.getTitle())) {
                        title_textView.setVisibility(View.GONE);
                    } else {
                        title_textView.setVisibility(View.VISIBLE);
                    }
                    // content_textView's text was set from getContent above, so this checks the
                    // notification's content.
                    if (content_textView.getText() == null || content_textView.getText().length() == 0) {
                        content_textView.setVisibility(View.GONE);
                    } else {
                        content_textView.setVisibility(View.VISIBLE);
                    }
                }

                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) helper.itemView.findViewById(R.id.ios11_notification_item_swipeItemLayout);
                // The delegate is replaced on each bind because the view is recycled across
                // notifications.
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
                TextView deleteTextView = (TextView) helper.itemView.findViewById(R.id.ios11_notification_item_delete_textView);
                TextView viewTextView = (TextView) helper.itemView.findViewById(R.id.ios11_notification_item_view_textView);

                // Only clearable notifications are opened, and the row closes whether or not
                // anything was sent.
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
                    // Delete does not check isClearable, so a cancel broadcast goes out for any
                    // row.
                    NotificationService.sendCancelBroadcast(context.getApplicationContext(), notification.getPackageName(), notification.getPostTime());
                    swipeItemLayout.closeWithAnim();
                });

                View cardView = helper.itemView.findViewById(R.id.ios11_notification_item_content_cardView);
                // A tap on an open row only closes it. A tap on a closed row opens the
                // notification when it is clearable and the click setting, read at tap time, is
                // on; privateNotification keeps its value from the last bind.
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
                ImageView imageView = (ImageView) helper.itemView.findViewById(R.id.ios11_notification_item_icon_imageView);
                com.bumptech.glide.Glide.with(context.getApplicationContext()).load(Uri.parse("file://" + AppIconCache.getIconPath(context.getApplicationContext(), notification.getPackageName()))).into(imageView);
                break;
        }
    }

    //刷新
    public void updateItems(List<GraceItem> items) {
        // Removes the priority -1 rows that are missing from items, then adds the items not yet
        // present. Removal goes through the iterator so the live list can shrink mid-loop, and the
        // index is read first because the item is gone after remove. Each new item goes to index
        // 0, so new items end up reversed: adding new A, then B, leaves B above A at the top.
        List<GraceItem> realItems = getData();
        Iterator<GraceItem> iterator = realItems.iterator();
        while (iterator.hasNext()) {
            GraceItem item = iterator.next();
            if (item.getPriority() == -1 && !NotificationHelper.containsItem(items, item)) {

                try {
                    int index = realItems.indexOf(item);
                    iterator.remove();
                    notifyItemRemoved(index + getHeaderLayoutCount());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        for (GraceItem item : items) {
            if (!NotificationHelper.containsItem(realItems, item)) {
                addData(0, item);
            }
        }
    }

    /**
     * Reconciles every row whose priority is not -1 against items, then inserts the missing items
     * at position. Walking items backwards keeps their order: inserting B and then A at position 2
     * leaves A at 2 and B at 3.
     */
    public void updateItemsAt(List<GraceItem> items, int position) {
        List<GraceItem> realItems = getData();
        Iterator<GraceItem> iterator = realItems.iterator();
        while (iterator.hasNext()) {
            GraceItem item = iterator.next();
            if (item.getPriority() != -1 && !NotificationHelper.containsItem(items, item)) {
                try {
                    int index = realItems.indexOf(item);
                    iterator.remove();
                    notifyItemRemoved(index + getHeaderLayoutCount());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            GraceItem item = items.get(i);
            if (!NotificationHelper.containsItem(getData(), item)) {
                addData(position, item);
            }
        }

        // Compares the list with its sorted copy entry by entry on timestamp and priority, and a
        // single mismatch replaces the whole data set. If the sizes differ, no resort happens.
        boolean needUpdate = false;
        List<GraceItem> updatedItems = NotificationHelper.copyAndSort(getData());
        if (updatedItems.size() == getData().size()) {
            boolean sorted = true;
            for (int i = 0; i < updatedItems.size(); i++) {
                GraceItem updatedItem = updatedItems.get(i);
                GraceItem oldItem = getData().get(i);
                if (updatedItem.getTimestamp() != oldItem.getTimestamp() || updatedItem.getPriority() != oldItem.getPriority()) {
                    sorted = false;
                    break;
                }
            }
            needUpdate = !sorted;
        }
        if (needUpdate) {
            //当前列表和真正的列表不一样，强制刷新
            setNewData(updatedItems);
        }
    }
}

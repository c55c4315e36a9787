/*
 * Turns three parallel lists (app names, package names, and one notification list per app) into an
 * expandable list where each group is one app. updateData replaces all three lists at once and
 * asks the list to redraw; the view methods then read all three at the same group position, so the
 * lists must stay the same length and in the same order. A group row shows a stacked preview, a
 * single notification card, or a blank footer for an empty group. Expanding a group shows its
 * later notifications as child rows. Taps and swipe actions either pass the notification to the
 * theme controller in private mode or send view and cancel broadcasts through NotificationService.
 */
package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.bumptech.glide.Glide;
import com.zalvabex.uielements.SwipeItemLayout;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.theme.BaseTheme;
import com.fendarex.lockscreen12.util.AppIconCache;
import com.fendarex.lockscreen12.util.NotificationHelper;
import com.fendarex.lockscreen12.witget.StackLayout;

import java.util.List;

public class NotificationListAdapter extends BaseExpandableListAdapter {
    private Context       mContext;
    private List<String>         mAppNames;
    private List<String>         mPackageNames;
    /**
     * One notification list per group, at the same index as mAppNames and mPackageNames.
     * getGroupView calls size() on the inner list directly, so each inner list must be non-null by
     * the time groups are drawn.
     */
    private List<List<Notification>> mChildNotifications;
    /**
     * Theme that supplies the context. In private mode it also receives setPageInfo when a
     * notification is opened.
     */
    private BaseTheme mController;
    /**
     * Optional callbacks. getGroupView wires them only if they are already set when a row is
     * bound, so they should be set before the data arrives.
     */
    private OnGroupClearListener mGroupClearListener;
    private OnClearOutmodedListener mClearOutmodedListener;

    /**
     * Created once from the controller's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;

    public NotificationListAdapter(BaseTheme controller) {
        this.mController = controller;
        this.mContext = controller.getContext();
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setClearOutmodedListener(OnClearOutmodedListener listener) {
        this.mClearOutmodedListener = listener;
    }

    public void setGroupClearListener(OnGroupClearListener listener) {
        this.mGroupClearListener = listener;
    }

    /**
     * Stores the given list references without copying them. Callers should hand over new lists
     * rather than change these in place without calling this again.
     */
    public void updateData(List<String> mAppNames, List<String> mPackageNames, List<List<Notification>> mChildNotifications) {
        this.mAppNames = mAppNames;
        this.mPackageNames = mPackageNames;
        this.mChildNotifications = mChildNotifications;
        notifyDataSetChanged();
    }

    /**
     * The id is just the position inside the group. For example, the third child of any group gets
     * id 2.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildNotifications.get(groupPosition).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The privacy setting is read again on every bind, so a change takes effect the next time
        // the row is redrawn.
        boolean isPrivate = SettingDao.loadPreferences(mContext.getApplicationContext()).isPrivateNotification();
        final ChildViewHolder childViewHolder;
        // Recycled rows keep their looked-up views in a ChildViewHolder tag, so findViewById runs
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ios12_notification_item_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.container = convertView.findViewById(R.id.sub_container);
            childViewHolder.appIcon = convertView.findViewById(R.id.sub_app_icon);
            childViewHolder.appName = convertView.findViewById(R.id.sub_app_name);
            childViewHolder.postTime = convertView.findViewById(R.id.sub_post_time);
            childViewHolder.title = convertView.findViewById(R.id.sub_notification_title);
            childViewHolder.content = convertView.findViewById(R.id.sub_notification_content);
            childViewHolder.viewAction = convertView.findViewById(R.id.sub_view_action);
            childViewHolder.deleteAction = convertView.findViewById(R.id.sub_delete_action);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        final Notification notification = mChildNotifications.get(groupPosition).get(childPosition);
        childViewHolder.appName.setText(mAppNames.get(groupPosition));
        childViewHolder.postTime.setText(NotificationHelper.formatTimeAgo(mContext, notification.getPostTime()));
        // In private mode the title is replaced by a fixed string and the body is hidden. The body
        // is also hidden when the notification has no content.
        childViewHolder.title.setText(isPrivate ? mContext.getResources().getString(R.string.private_notification_content) : notification.getTitle());
        childViewHolder.content.setText(isPrivate ? "" : notification.getContent());
        childViewHolder.content.setVisibility(isPrivate || TextUtils.isEmpty(notification.getContent()) ? View.GONE : View.VISIBLE);
        Glide.with(mContext)
                .load(Uri.parse("file://"+AppIconCache.getIconPath(mContext.getApplicationContext(), notification.getPackageName())))
                .into(childViewHolder.appIcon);
        // Child 0 is hidden because the expanded group row already shows the first notification.
        // For example, in an expanded group of 3, the group row shows entry 0 and children 1 and 2
        // are visible.
        childViewHolder.container.setVisibility(childPosition <= 0 ? View.GONE : View.VISIBLE);
        // The delegate is set on every bind because rows are recycled. The delayed task checks
        // isOpened first, so an item the user has already closed is left alone.
        childViewHolder.container.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout swipeItemLayout) {
                // Close the swiped item again shortly after it was opened
                swipeItemLayout.getHandler().postDelayed(() -> {
                    if (swipeItemLayout.isOpened()) {
                        swipeItemLayout.close();
                    }
                }, 1500);
            }

            @Override
            public void onClosed(SwipeItemLayout swipeItemLayout) {

            }

            @Override
            public void onStartOpen(SwipeItemLayout swipeItemLayout) {

            }
        });
        // isPrivate is captured when the row is bound, not when it is tapped. A tap on an open
        // swipe only closes it. Otherwise the tap acts only if the notification is clearable and
        // tapping is enabled in the settings. In that case it either hands the notification to the
        // controller or sends a view broadcast followed by a cancel broadcast.
        childViewHolder.container.setOnClickListener(view -> {
            if (childViewHolder.container.isOpened()) {
                childViewHolder.container.close();
                return;
            }
            if (notification.isClearable() && SettingDao.loadPreferences(mContext.getApplicationContext()).isNotificationClickEnabled()) {
                if (isPrivate) {
                    mController.setPageInfo(notification.getPackageName(), notification.getPostTime());
                } else {
                    NotificationService.sendViewBroadcast(mContext.getApplicationContext(),
                            notification.getPackageName(), notification.getPostTime());
                    NotificationService.sendCancelBroadcast(mContext.getApplicationContext(),
                            notification.getPackageName(), notification.getPostTime());
                }
            }
        });
        // Unlike a tap on the row, this button ignores the tap setting and only checks that the
        // notification is clearable. It always closes the swipe afterwards.
        childViewHolder.viewAction.setOnClickListener(view -> {
            if (notification.isClearable()) {
                if (isPrivate) {
                    mController.setPageInfo(notification.getPackageName(), notification.getPostTime());
                } else {
                    NotificationService.sendViewBroadcast(mContext.getApplicationContext(),
                            notification.getPackageName(), notification.getPostTime());
                    NotificationService.sendCancelBroadcast(mContext.getApplicationContext(),
                            notification.getPackageName(), notification.getPostTime());
                }
            }
            childViewHolder.container.close();
        });
        // Sends the cancel broadcast without checking isClearable, then closes the swipe.
        childViewHolder.deleteAction.setOnClickListener(view -> {
            NotificationService.sendCancelBroadcast(mContext.getApplicationContext(),
                    notification.getPackageName(), notification.getPostTime());
            childViewHolder.container.close();
        });
        return convertView;
    }

    /**
     * A null inner list counts as 0 children instead of throwing.
     */
    public int getChildrenCount(int groupPosition) {
        List<Notification> notifications = mChildNotifications.get(groupPosition);
        return (notifications == null) ? 0 : notifications.size();
    }

    public Object getGroup(int groupPosition) {
        return mAppNames.get(groupPosition);
    }

    public int getGroupCount() {
        // Returns 0 until updateData has supplied data, so the list asks for no rows before then.
        return (mAppNames == null) ? 0 : mAppNames.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        boolean isPrivate = SettingDao.loadPreferences(mContext.getApplicationContext()).isPrivateNotification();
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.ios12_notification_item_parent, parent, false);
            viewHolder.topCollapseItem = convertView.findViewById(R.id.top_collapse_item);
            viewHolder.topAppName = convertView.findViewById(R.id.top_app_name);
            viewHolder.topCollapse = convertView.findViewById(R.id.top_collapse);
            viewHolder.topGroupClear = convertView.findViewById(R.id.top_group_clear);
            viewHolder.parentContainer = convertView.findViewById(R.id.parent_container);
            viewHolder.stack = convertView.findViewById(R.id.stacks);
            viewHolder.linear = convertView.findViewById(R.id.linear);
            viewHolder.parentAppIcon = convertView.findViewById(R.id.parent_app_icon);
            viewHolder.parentAppName = convertView.findViewById(R.id.parent_app_name);
            viewHolder.parentPostTime = convertView.findViewById(R.id.parent_post_time);
            viewHolder.parentTitle = convertView.findViewById(R.id.parent_notification_title);
            viewHolder.parentContent = convertView.findViewById(R.id.parent_notification_content);
            viewHolder.parentMoreCount = convertView.findViewById(R.id.parent_more_count);
            viewHolder.blankItem = convertView.findViewById(R.id.blank_item);
            viewHolder.notificationCenter = convertView.findViewById(R.id.notification_center);
            viewHolder.clearOutmoded = convertView.findViewById(R.id.clear_outmoded);
            viewHolder.parentViewAction = convertView.findViewById(R.id.parent_view_action);
            viewHolder.parentDeleteAction = convertView.findViewById(R.id.parent_delete_action);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The number of notifications decides which of three layouts is visible: the stack for
        // more than one, the single card for exactly one, and the blank footer for none.
        List<Notification> notifications = mChildNotifications.get(groupPosition);
        int notificationCount = notifications.size();
        if (notificationCount > 1) {
            // A new stack adapter is built on every bind from this group's list. The collapsed
            // state is passed along with it.
            NotificationStackAdapter adapter = new NotificationStackAdapter(mContext, notifications);
            viewHolder.stack.setVisibility(View.VISIBLE);
            viewHolder.stack.setAdapter(adapter, !isExpanded);
            viewHolder.parentContainer.setVisibility(View.GONE);
            viewHolder.blankItem.setVisibility(View.GONE);
        } else if (notificationCount == 1){
            viewHolder.stack.setVisibility(View.GONE);
            viewHolder.parentContainer.setVisibility(View.VISIBLE);
            viewHolder.blankItem.setVisibility(View.GONE);
        } else {
            viewHolder.blankItem.setVisibility(View.VISIBLE);
            viewHolder.stack.setVisibility(View.GONE);
            viewHolder.parentContainer.setVisibility(View.GONE);
        }

        // A group with a single notification or none is never shown expanded
        if(notificationCount<=1) {
            ((ExpandableListView) parent).collapseGroup(groupPosition);
        }

        // The first entry in the group is the one shown on the card and in the header.
        if(notificationCount>0) {
            Notification parentNotification = notifications.get(0);
            viewHolder.topAppName.setText(mAppNames.get(groupPosition));
            viewHolder.parentAppName.setText(mAppNames.get(groupPosition));
            viewHolder.parentPostTime.setText(NotificationHelper.formatTimeAgo(mContext, parentNotification.getPostTime()));
            viewHolder.parentTitle.setText(isPrivate ? mContext.getResources().getString(R.string.private_notification_content) : parentNotification.getTitle());
            viewHolder.parentContent.setText(isPrivate ? "" : parentNotification.getContent());
            viewHolder.parentContent.setVisibility(isPrivate || TextUtils.isEmpty(parentNotification.getContent()) ? View.GONE : View.VISIBLE);
        } else {
            // An empty group only sets the notification center label on its footer.
            viewHolder.notificationCenter.setText(mContext.getResources().getString(R.string.notification_center));
        }

        // This pass overrides the visibility set above according to whether the group is expanded.
        // When collapsed, a group with several notifications shows the stack and a "more" count of
        // count minus one, so 4 notifications show 3 more. When expanded, the card is shown, and
        // the collapse header appears only for groups with more than one notification.
        if(notificationCount>0){
            if (!isExpanded) {
                viewHolder.topCollapseItem.setVisibility(View.GONE);
                viewHolder.stack.setVisibility(notificationCount > 1 ? View.VISIBLE : View.GONE);
                viewHolder.parentContainer.setVisibility(notificationCount > 1 ? View.GONE : View.VISIBLE);
                viewHolder.parentMoreCount.setVisibility(notificationCount > 1 ? View.VISIBLE : View.GONE);
                viewHolder.parentMoreCount.setText(mContext.getResources().getString(R.string.more_notification, notificationCount -1));
            } else {
                viewHolder.topCollapseItem.setVisibility(notificationCount > 1 ? View.VISIBLE : View.GONE);
                viewHolder.parentContainer.setVisibility(View.VISIBLE);
                viewHolder.stack.setVisibility(View.GONE);
                viewHolder.parentMoreCount.setVisibility(View.GONE);
            }
        }
        // The group icon is looked up by the group's package name, not the notification's, and
        // only for a non-empty group.
        if (mChildNotifications.get(groupPosition) != null && !mChildNotifications.get(groupPosition).isEmpty()) {
            Glide.with(mContext)
                    .load(Uri.parse("file://"+AppIconCache.getIconPath(mContext.getApplicationContext(), mPackageNames.get(groupPosition))))
                    .into(viewHolder.parentAppIcon);
        }
        // parent is cast to ExpandableListView here and in the collapse step above, so this
        // adapter must be attached to one.
        viewHolder.topCollapse.setOnClickListener(view -> ((ExpandableListView)parent).collapseGroup(groupPosition));
        // The clear button reports the package name at this row's position when it is clicked.
        if (mGroupClearListener != null) {
            viewHolder.topGroupClear.setOnClickListener(view -> mGroupClearListener.onGroupClear(mPackageNames.get(groupPosition)));
        }
        if (mClearOutmodedListener != null) {
            viewHolder.clearOutmoded.setOnClickListener(view -> mClearOutmodedListener.onClearOutmoded());
        }
        // Same auto-close delegate as on child rows, reset on every bind because rows are
        // recycled.
        viewHolder.parentContainer.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout swipeItemLayout) {
                // Close the swiped item again shortly after it was opened
                swipeItemLayout.getHandler().postDelayed(() -> {
                    if (swipeItemLayout.isOpened()) {
                        swipeItemLayout.close();
                    }
                }, 1500);
            }

            @Override
            public void onClosed(SwipeItemLayout swipeItemLayout) {

            }

            @Override
            public void onStartOpen(SwipeItemLayout swipeItemLayout) {

            }
        });
        // Captures the first notification, or null for an empty group. Every handler below does
        // nothing when this is null.
        final Notification notification = (mChildNotifications.get(groupPosition) != null && !mChildNotifications.get(groupPosition).isEmpty()) ? mChildNotifications.get(groupPosition).get(0) : null;
        // Follows the same rules as a tap on a child row: an open swipe closes first, then the
        // action needs the notification to be clearable and tapping to be enabled.
        viewHolder.parentContainer.setOnClickListener(view -> {
            if (notification != null) {
                if (viewHolder.parentContainer.isOpened()) {
                    viewHolder.parentContainer.close();
                    return;
                }
                if (notification.isClearable() && SettingDao.loadPreferences(mContext.getApplicationContext()).isNotificationClickEnabled()) {
                    if (isPrivate) {
                        mController.setPageInfo(notification.getPackageName(), notification.getPostTime());
                    } else {
                        NotificationService.sendViewBroadcast(mContext.getApplicationContext(),
                                notification.getPackageName(), notification.getPostTime());
                        NotificationService.sendCancelBroadcast(mContext.getApplicationContext(),
                                notification.getPackageName(), notification.getPostTime());
                    }
                }
            }
        });
        // The view action on the group card checks neither isClearable nor the tap setting. It
        // acts whenever the group has a notification, then closes the swipe.
        viewHolder.parentViewAction.setOnClickListener(view -> {
            if (notification != null) {
                if (isPrivate) {
                    mController.setPageInfo(notification.getPackageName(), notification.getPostTime());
                } else {
                    NotificationService.sendViewBroadcast(mContext.getApplicationContext(),
                            notification.getPackageName(), notification.getPostTime());
                    NotificationService.sendCancelBroadcast(mContext.getApplicationContext(),
                            notification.getPackageName(), notification.getPostTime());
                }
                viewHolder.parentContainer.close();
            }
        });
        // Cancels the group's first notification by package name and post time, then closes the
        // swipe.
        viewHolder.parentDeleteAction.setOnClickListener(view -> {
            if (notification != null) {
                NotificationService.sendCancelBroadcast(mContext.getApplicationContext(),
                        notification.getPackageName(), notification.getPostTime());
                viewHolder.parentContainer.close();
            }
        });
        return convertView;
    }

    /**
     * Ids are positions from getGroupId and getChildId, which are reported as stable to the list.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rows are never selectable. All interaction goes through the click listeners set in the view
     * methods.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Called when the control for clearing old notifications on the empty-group footer is clicked.
     */
    public interface OnClearOutmodedListener {
        void onClearOutmoded();
    }

    /**
     * Called with a group's package name when that group's clear button is clicked.
     */
    public interface OnGroupClearListener {
        void onGroupClear(String packageName);
    }

    /**
     * Holds the looked-up views of a child row. It is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    public static class ChildViewHolder {
        SwipeItemLayout container;
        ImageView   appIcon;
        TextView        appName;
        TextView        postTime;
        TextView        title;
        TextView        content;
        TextView        viewAction;
        TextView        deleteAction;
    }

    /**
     * Holds the views of a group row, which contains the collapse header, the stack, the single
     * card, and the blank footer. Which of these are visible depends on the notification count and
     * whether the group is expanded.
     */
    public static class GroupViewHolder {
        LinearLayout topCollapseItem;
        TextView topAppName;
        TextView topCollapse;
        ImageView topGroupClear;

        SwipeItemLayout parentContainer;
        StackLayout stack;
        LinearLayout linear;
        ImageView parentAppIcon;
        TextView parentAppName;
        TextView parentPostTime;
        TextView parentTitle;
        TextView parentContent;
        TextView parentMoreCount;
        TextView notificationCenter;

        LinearLayout blankItem;
        ImageView clearOutmoded;

        TextView parentViewAction;
        TextView parentDeleteAction;
    }
}

/*
 * Lists PermissionItem rows with title and hint text, and reports taps through an optional
 * OnPermissionClickListener. Each bind attaches a fresh TouchListenerHelper to the row. That
 * helper dims the row to half opacity while it is pressed and forwards its click to the listener.
 * Each bind also starts the permission_up_down scale animation on the row.
 */
package com.fendarex.lockscreen12.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvabex.uielements.ios11.animation.TouchListenerHelper;
import com.fendarex.lockscreen12.model.PermissionItem;

import java.util.List;

public class PermissionAdapter extends BaseQuickAdapter<PermissionItem, BaseViewHolder> {

    private OnPermissionClickListener listener;

    public PermissionAdapter(List<PermissionItem> permissionItems) {
        super(R.layout.permission_item, permissionItems);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionItem item) {
        bindPermission(helper, item);
    }


    protected void bindPermission(BaseViewHolder holder, PermissionItem item) {
        holder.setText(R.id.permission_item_title_textView, item.getTitle());
        holder.setText(R.id.permission_item_hint_textView, item.getContent());

        TouchListenerHelper touchListenerHelper = new TouchListenerHelper();
        holder.itemView.setOnTouchListener(touchListenerHelper.getTouchListener());
        // The listener field is read at click time, so setListener may be called after rows are
        // bound; with no listener set, clicks do nothing.
        touchListenerHelper.setClickListener(view -> {
            if (listener != null) {
                listener.onPermissionClick(view, item);
            }
        });
        touchListenerHelper.setTouchCallback((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    holder.itemView.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel also restores full opacity, so a press that is dragged off the row does
                // not leave it dimmed.
                case MotionEvent.ACTION_CANCEL:
                    holder.itemView.setAlpha(1f);
                    break;
            }

        });
        // The animation restarts on every bind, including when a recycled row is bound again.
        ScaleAnimation animation = (ScaleAnimation) AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.permission_up_down);
        holder.itemView.startAnimation(animation);
    }

    public void setListener(OnPermissionClickListener listener) {
        this.listener = listener;
    }

    public interface OnPermissionClickListener {
        void onPermissionClick(View view, PermissionItem item);
    }
}

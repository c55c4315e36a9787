package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.zalvabex.uielements.ios12.PanelButton;
import com.fendarex.lockscreen12.model.ControlCenterApp;
import com.fendarex.lockscreen12.util.ExtendedViewAnimations;
import com.fendarex.lockscreen12.util.SystemControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of control-center tiles, visible only in edit mode. Size and corner radius are applied on
 * every bind, so cells created earlier take the values of a later setItemSize.
 */
public class Ios12ControlCenterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ControlCenterApp> apps = new ArrayList<>();
    private boolean editMode = false;
    private Ios12AppClickListener clickListener = null;
    private int itemWidth;
    private int itemHeight;
    private int cornerRadius;

    public Ios12ControlCenterAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void startEditMode() {
        this.editMode = true;
        this.notifyDataSetChanged();
    }

    public void setItemSize(int width, int height, int radius) {
        this.itemWidth = width;
        this.itemHeight = height;
        this.cornerRadius = radius;
        this.notifyDataSetChanged();
    }

    public void setOnAppClickListener(Ios12AppClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes show after the next
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    public void setApps(List<ControlCenterApp> apps) {
        this.apps = apps;
        this.notifyDataSetChanged();
    }

    public void stopEditMode() {
        this.editMode = false;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an app across setApps.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Ios12AppViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout attributes are dropped; sizing goes
            // through the inner button's layout params instead.
            convertView = this.inflater.inflate(R.layout.ios12_lock_control_center_item, null);
            holder = new Ios12AppViewHolder();

            holder.panelButton = convertView.findViewById(R.id.ios12_control_center_apps_item_panelButton);

            convertView.setTag(holder);
        } else {
            holder = (Ios12AppViewHolder) convertView.getTag();
        }
        holder.panelButton.setRadius(this.cornerRadius);
        holder.panelButton.getLayoutParams().width = this.itemWidth;
        holder.panelButton.getLayoutParams().height = this.itemHeight;
        final ControlCenterApp app = this.apps.get(i);
        holder.panelButton.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onAppClick(app);
            }
        });
        holder.panelButton.setIconResources(app.getNormalIconRes(), app.getCheckedIconRes());
        // The flashlight tile toggles its state directly instead of notifying the listener.
        if (TextUtils.equals("_____android.flash.light", app.getPackageName())) {
            // State is read back from SystemControls on every bind and after every toggle, so the
            // tile mirrors the real state instead of flipping locally.
            holder.panelButton.setChecked(SystemControls.isTorchOn());
            holder.panelButton.setOnClickListener(view -> {
                SystemControls.toggleTorch();
                holder.panelButton.setChecked(SystemControls.isTorchOn());
            });
        } else {
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            holder.panelButton.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onAppClick(app);
                }
            });
        }

        // Every notifyDataSetChanged while editing replays scaleIn on each bound tile, e.g. a
        // setItemSize call during edit mode. INVISIBLE keeps each cell's slot in the grid.
        if (editMode) {
            holder.panelButton.setVisibility(View.VISIBLE);
            ExtendedViewAnimations.scaleIn(holder.panelButton);
        } else {
            holder.panelButton.clearAnimation();
            holder.panelButton.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class Ios12AppViewHolder {
        PanelButton panelButton;
    }

    public interface Ios12AppClickListener {
        void onAppClick(ControlCenterApp app);
    }
}

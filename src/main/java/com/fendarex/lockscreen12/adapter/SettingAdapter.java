/*
 * Renders the settings list with BaseMultiItemQuickAdapter, mapping four item types to their own
 * layouts: section headers, setting rows, theme rows and promotional rows. The base class calls
 * convert for each row, which forwards to bindItem; bindItem casts the entity according to the
 * row's view type and fills in texts, colors, switch state and click handlers. Taps and switch
 * changes leave through four optional listeners that can be set after construction. updateItem
 * replaces a SettingItem by id through setData.
 */
package com.fendarex.lockscreen12.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.kyleduo.switchbutton.SwitchButton;
import com.fendarex.lockscreen12.model.SettingAinAdItem;
import com.fendarex.lockscreen12.model.SettingExpandableItem;
import com.fendarex.lockscreen12.model.SettingItem;
import com.fendarex.lockscreen12.model.SettingItemType;
import com.fendarex.lockscreen12.model.SettingThemeItem;

import java.util.List;

public class SettingAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private OnSwitchChangeListener switchListener;
    private OnSettingClickListener settingClickListener;
    /**
     * Theme rows reuse OnSettingClickListener, so a SettingThemeItem reaches it typed as a
     * SettingItem.
     */
    private OnSettingClickListener themeClickListener;
    private OnAdClickListener adClickListener;
    private Context context;

    public interface OnSwitchChangeListener {
        void onSwitchChanged(SettingItem item, boolean isChecked);
    }

    public interface OnSettingClickListener {
        void onSettingClick(SettingItem item);
    }

    public interface OnAdClickListener {
        void onAdClick(SettingAinAdItem item);
    }

    /**
     * The type constants registered here are the ones bindItem switches on, so a new row type
     * needs both a registration and a case.
     */
    public SettingAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        addItemType(SettingItemType.TYPE_EXPANDABLE, R.layout.settings_expandable_item);
        addItemType(SettingItemType.TYPE_SETTING, R.layout.settings_item);
        addItemType(SettingItemType.TYPE_THEME, R.layout.settings_theme_item);
        addItemType(SettingItemType.TYPE_AIN_AD, R.layout.settings_ain_ad_item);
        this.context = context;
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.switchListener = listener;
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        this.settingClickListener = listener;
    }

    /**
     * Matches on getId and replaces only the first match; when no row has that id nothing changes.
     */
    public void updateItem(SettingItem settingItem) {
        for (MultiItemEntity data : getData()) {
            if (data instanceof SettingItem && ((SettingItem) data).getId() == settingItem.getId()) {
                this.setData(getData().indexOf(data), settingItem);
                break;
            }
        }
    }

    public void setOnThemeClickListener(OnSettingClickListener listener) {
        this.themeClickListener = listener;
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity multiItemEntity) {
        final SwitchButton switchButton;
        // The view type comes from the entity's item type as registered in the constructor, so
        // each case's cast matches its layout.
        switch (holder.getItemViewType()) {
            case SettingItemType.TYPE_EXPANDABLE:
                final SettingExpandableItem expandableItem = (SettingExpandableItem) multiItemEntity;
                ((TextView) holder.getView(R.id.settings_expandable_item_textView)).setText(expandableItem.getTitle() == null ? holder.itemView.getContext().getResources().getString(expandableItem.getId()) : expandableItem.getTitle());
                return;
            case SettingItemType.TYPE_SETTING:
                final SettingItem settingItem = (SettingItem) multiItemEntity;
                TextView itemTextView = (TextView) holder.getView(R.id.settings_item_textView);
                // Switchable rows get dark text and a visible switch, and other rows get blue text
                // and an INVISIBLE switch that keeps its space; both branches set color and
                // visibility, so a recycled row never keeps the look of the other kind.
                if (settingItem.isSwitchAble()) {
                    itemTextView.setTextColor(Color.parseColor("#101010"));
                    switchButton = (SwitchButton) holder.getView(R.id.settings_item_switchButton);
                    switchButton.setVisibility(View.VISIBLE);
                    switchButton.setChecked(settingItem.isChecked());
                    switchButton.setEnabled(settingItem.isEnabled());
                    // A click listener rather than a checked-change listener reports the switch,
                    // so the setChecked during bind above does not call it; it passes isChecked as
                    // read when the click is handled.
                    switchButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (SettingAdapter.this.switchListener != null) {
                                SettingAdapter.this.switchListener.onSwitchChanged(settingItem, switchButton.isChecked());
                            }
                        }
                    });
                } else {
                    itemTextView.setTextColor(Color.parseColor("#1b7efb"));
                    holder.getView(R.id.settings_item_switchButton).setVisibility(View.INVISIBLE);
                }
                // With no title set, the item's id is used as a string resource id.
                itemTextView.setText(settingItem.getTitle() == null ? itemTextView.getContext().getResources().getString(settingItem.getId()) : settingItem.getTitle());
                // The whole row is clickable too, so a switchable row reports row taps and switch
                // taps through separate listeners.
                holder.itemView.setOnClickListener(view -> {
                    if (settingClickListener != null) {
                        settingClickListener.onSettingClick(settingItem);
                    }
                });
                return;
            case SettingItemType.TYPE_THEME:
                final SettingThemeItem settingThemeItem = (SettingThemeItem) multiItemEntity;
                TextView textView = (TextView) holder.getView(R.id.settings_theme_item_textView);
                if (settingThemeItem.isSwitchAble()) {
                    textView.setTextColor(Color.parseColor("#101010"));
                } else {
                    textView.setTextColor(Color.parseColor("#1b7efb"));
                    holder.getView(R.id.settings_item_switchButton).setVisibility(View.INVISIBLE);
                }
                // Both states set a background, so a recycled row always shows the right mark.
                holder.getView(R.id.settings_theme_item_checkView).setBackgroundResource(settingThemeItem.isChecked() ? R.drawable.setting_theme_on : R.drawable.setting_theme_off);
                // Theme taps go to themeClickListener, which is separate from
                // settingClickListener.
                holder.itemView.setOnClickListener(view -> {
                    if (themeClickListener != null) {
                        themeClickListener.onSettingClick(settingThemeItem);
                    }
                });
                // With no title set, the item's id is used as a string resource id.
                textView.setText(settingThemeItem.getTitle() == null ? textView.getContext().getResources().getString(settingThemeItem.getId()) : settingThemeItem.getTitle());
                return;
            case SettingItemType.TYPE_AIN_AD:
                final SettingAinAdItem settingAinAdItem = (SettingAinAdItem) multiItemEntity;
                holder.setText(R.id.settings_ain_ad_item_title_textView, settingAinAdItem.getTitle());
                holder.setText(R.id.settings_ain_ad_item_content_textView, settingAinAdItem.getContent());
                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.settings_ain_ad_item_imageView);
                // The icon is loaded with the application context, so the request is not tied to
                // the hosting screen's lifecycle.
                com.bumptech.glide.Glide.with(context.getApplicationContext()).load(settingAinAdItem.getIcon()).into(imageView);
                holder.itemView.setOnClickListener(view -> {
                    if (adClickListener != null) {
                        adClickListener.onAdClick(settingAinAdItem);
                    }
                });
                return;
            // Any other view type is left unbound.
            default:
                return;
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity item) {
        bindItem(baseViewHolder, item);
    }
}

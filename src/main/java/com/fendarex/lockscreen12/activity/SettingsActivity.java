/*
 * onCreate loads the saved SettingPreferences once and builds the whole row list from it; every
 * later handler edits that same object and writes it back through SettingDao. The adapter reports
 * three kinds of click: theme picks, switch flips and plain row taps. Switch and text changes go
 * through save, which stores the settings, rebinds the row and notifies the lock screen. Pass code
 * changes wait on dialogs and save only on confirm. Ad rows arrive later from a network load and
 * are appended after the last header.
 */
package com.fendarex.lockscreen12.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fendarex.lockscreen12.SettingThemeRepository;
import com.fendarex.lockscreen12.adapter.SettingAdapter;
import com.fendarex.lockscreen12.ainads.AinAd;
import com.fendarex.lockscreen12.ainads.AinAdsLoader;
import com.fendarex.lockscreen12.ainads.AinCallback;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.e.ConfirmDialog;
import com.fendarex.lockscreen12.e.InputDialog;
import com.fendarex.lockscreen12.e.SlideToUnlockDialog;
import com.fendarex.lockscreen12.event.ScreenEvent;
import com.fendarex.lockscreen12.model.SettingAinAdItem;
import com.fendarex.lockscreen12.model.SettingExpandableItem;
import com.fendarex.lockscreen12.model.SettingItem;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.SettingThemeItem;
import com.fendarex.lockscreen12.service.KeyguardService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of every setting, grouped under headers, with the more-apps rows at the end. Each
 * change is saved at once and its row rebound.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Owns the row list; updateItem rebinds a row in place after each change.
     */
    private SettingAdapter adapter;
    /**
     * The single in-memory copy that every handler edits; SettingDao writes it whole on each save.
     */
    private SettingPreferences preferences;
    /**
     * These are the same instances as the theme rows in the adapter, so a position here is the
     * stored theme index.
     */
    private List<SettingThemeItem> themes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = SettingDao.loadPreferences(this);

        List<MultiItemEntity> items = new ArrayList<>();
        items.add(new SettingExpandableItem(R.string.settings_group_theme));
        themes = SettingThemeRepository.getThemeItems();
        for (int i = 0; i < themes.size(); i++) {
            // Exactly one theme is checked when the saved index is 0, 1 or 2; any other index
            // leaves all three unchecked.
            themes.get(i).setChecked(i == preferences.getUsingThemeIndex());
            items.add(themes.get(i));
        }
        items.add(new SettingExpandableItem(R.string.settings_group_lock));
        items.add(new SettingItem(R.string.settings_lock_enabled, preferences.isLockEnabled()));
        items.add(new SettingItem(R.string.settings_pass_code, preferences.isPassCodeEnabled()));
        items.add(new SettingItem(R.string.settings_pass_code_change));
        items.add(new SettingItem(R.string.settings_slide_text));
        items.add(new SettingItem(R.string.settings_wallpaper));
        items.add(new SettingItem(R.string.settings_unlock_sound, preferences.isUnlockSound()));
        items.add(new SettingItem(R.string.settings_vibration, preferences.isVibration()));
        items.add(new SettingExpandableItem(R.string.settings_group_status_bar));
        items.add(new SettingItem(R.string.settings_twenty_four_format, preferences.isTwentyFourFormat()));
        items.add(new SettingItem(R.string.settings_battery_percentage, preferences.isBatteryPercentage()));
        items.add(new SettingItem(R.string.settings_carrier));
        items.add(new SettingExpandableItem(R.string.settings_group_notification));
        items.add(new SettingItem(R.string.settings_notification_click, preferences.isNotificationClickEnabled()));
        items.add(new SettingItem(R.string.settings_private_notification, preferences.isPrivateNotification()));
        items.add(new SettingItem(R.string.settings_music_control, preferences.isMusicControlEnabled()));
        items.add(new SettingItem(R.string.settings_foreground, preferences.isForeground()));
        // The more-apps header comes last so that the ad rows appended later fall under it.
        items.add(new SettingExpandableItem(R.string.settings_group_more_apps));

        adapter = new SettingAdapter(this, items);
        adapter.setOnThemeClickListener(this::onThemeClick);
        // Handlers receive the row object itself. The switch and tap handlers branch on its string
        // resource id, and the theme handler uses its position.
        adapter.setOnSwitchChangeListener(this::onSwitchChanged);
        adapter.setOnSettingClickListener(this::onSettingClick);
        adapter.setOnAdClickListener(item -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackageName()))));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.settings_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The loader may call back on OkHttp's thread, so the rows are added on the main thread.
        AinAdsLoader.loadAinAds(getApplicationContext(), new AinCallback() {
            @Override
            public void onStart(String url) { }

            @Override
            public void onComplete(String url, List<AinAd> ads) {
                runOnUiThread(() -> {
                    for (AinAd ad : ads) {
                        // Inserting at the current size appends, so the ads keep the order the
                        // loader returned them in.
                        adapter.addData(adapter.getData().size(), new SettingAinAdItem(ad));
                    }
                });
            }
        });
    }

    private void save(SettingItem item) {
        // The settings are stored before the event goes out, so the lock screen reads the new
        // values when it redraws.
        SettingDao.savePreferences(this, preferences);
        adapter.updateItem(item);
        // A lock screen already built redraws its rows with the saved settings.
        EventBus.getDefault().post(new ScreenEvent());
    }

    private void onThemeClick(SettingItem item) {
        // The clicked row's position in themes is the index stored; for the third theme that index
        // is 2.
        preferences.setUsingThemeIndex(themes.indexOf(item));
        // Saved directly rather than through save, so a theme change posts no ScreenEvent.
        SettingDao.savePreferences(this, preferences);
        // Every theme row is rebound, so the old choice loses its check and the new one gains it.
        for (SettingThemeItem theme : themes) {
            theme.setChecked(theme == item);
            adapter.updateItem(theme);
        }
    }

    private void onSwitchChanged(SettingItem item, boolean checked) {
        // Branches on the row's string resource id, because all the switch rows share this one
        // handler.
        switch (item.getId()) {
            case R.string.settings_lock_enabled:
                preferences.setLockEnabled(checked);
                break;
            case R.string.settings_pass_code:
                // The switch goes back to the saved state until the dialog confirms the change,
                // so closing the dialog any other way changes nothing.
                adapter.updateItem(item);
                // Turning the pass code off needs confirmation; the row is passed to the dialog as
                // its data.
                if (!checked) {
                    ConfirmDialog.getInstance().showConfirmById(this, R.string.settings_pass_code, R.string.settings_pass_code_off_confirm,
                            R.string.settings_dialog_ok, R.string.settings_dialog_cancel, new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm(Object data) {
                                    preferences.setPassCodeEnabled(false);
                                    item.setChecked(false);
                                    save(item);
                                }

                                @Override
                                public void onCancel(Object data) { }
                            }, item);
                } else if (preferences.getPassCodeValues() == null || preferences.getPassCodeValues().length() == 0) {
                    // Turning it on with no stored code asks for a code first, and askPassCode
                    // enables the pass code only on a valid entry.
                    askPassCode(item);
                } else {
                    // A code is already stored, so the switch takes effect at once.
                    preferences.setPassCodeEnabled(true);
                    item.setChecked(true);
                    save(item);
                }
                // Returns so that the shared setChecked and save below never run for the pass
                // code.
                return;
            case R.string.settings_unlock_sound:
                preferences.setUnlockSound(checked);
                break;
            case R.string.settings_vibration:
                preferences.setVibration(checked);
                break;
            case R.string.settings_twenty_four_format:
                preferences.setTwentyFourFormat(checked);
                break;
            case R.string.settings_battery_percentage:
                preferences.setBatteryPercentage(checked);
                break;
            case R.string.settings_notification_click:
                preferences.setNotificationClickEnabled(checked);
                break;
            case R.string.settings_private_notification:
                preferences.setPrivateNotification(checked);
                break;
            case R.string.settings_music_control:
                preferences.setMusicControlEnabled(checked);
                break;
            case R.string.settings_foreground:
                preferences.setForeground(checked);
                break;
        }
        // Every other switch row takes its new state and is saved, including ids with no case
        // above.
        item.setChecked(checked);
        save(item);
        // onStartCommand starts or stops the foreground notification as saved.
        if (item.getId() == R.string.settings_foreground) {
            startService(new Intent(this, KeyguardService.class));
        }
    }

    private void onSettingClick(SettingItem item) {
        switch (item.getId()) {
            // Asked from this row, askPassCode only replaces the code and leaves the enabled state
            // alone.
            case R.string.settings_pass_code_change:
                askPassCode(item);
                break;
            case R.string.settings_slide_text:
                SlideToUnlockDialog.getInstance().showSlideToUnlock(this);
                break;
            case R.string.settings_wallpaper:
                startActivity(new Intent(this, WallpaperActivity.class));
                break;
            case R.string.settings_carrier:
                // The dialog opens holding the current carrier text; confirm stores whatever
                // string it returns and rebinds the carrier row.
                InputDialog.getInstance().showInput(this, getString(R.string.settings_carrier), getString(R.string.settings_carrier_hint),
                        preferences.getCarrier(), new InputDialog.InputCallback() {
                            @Override
                            public void onConfirm(Object data) {
                                preferences.setCarrier((String) data);
                                save(item);
                            }

                            @Override
                            public void onCancel(Object data) { }
                        });
                break;
        }
    }

    /**
     * The dialogs are single instances: one left open here would block every later one.
     */
    @Override
    protected void onDestroy() {
        ConfirmDialog.getInstance().dismiss();
        InputDialog.getInstance().dismiss();
        SlideToUnlockDialog.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * Stores the code only when it has 4 digits, as the keypads check. Asked from the pass code
     * switch, it also turns the pass code on.
     */
    private void askPassCode(SettingItem item) {
        InputDialog.getInstance().showInput(this, getString(R.string.settings_pass_code_change), getString(R.string.settings_pass_code_hint),
                "", new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(Object data) {
                        // Matches exactly four digits: "0427" passes, while "427", "04270" and
                        // "04a7" are dropped without a message and nothing changes.
                        if (!((String) data).matches("\\d{4}")) {
                            return;
                        }
                        preferences.setPassCodeValues((String) data);
                        if (item.getId() == R.string.settings_pass_code) {
                            preferences.setPassCodeEnabled(true);
                            item.setChecked(true);
                        }
                        // Either way, save rebinds the calling row and notifies the lock screen.
                        save(item);
                    }

                    @Override
                    public void onCancel(Object data) { }
                });
    }
}

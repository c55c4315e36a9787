/*
 * Runs the lock screen's home page: a clock and date, a notification list in a RecyclerView,
 * camera and flashlight shortcut buttons, a music controller, and at most one native ad shown as
 * the list's header row. The constructor wires the views, touch animations and adapter, then draws
 * the clock once. onAttach registers a time broadcast receiver and a system-settings observer that
 * both call refreshClock, queues a notification refresh and, unless a functional description still
 * needs showing, picks an ad network by weight. onDetach undoes those registrations and destroys
 * any loaded ad. View updates go through one static Handler shared by every instance.
 */
package com.fendarex.lockscreen12.controlcenter2;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalvabex.uielements.ios11.animation.TouchAnimationHelper;
import com.zalvabex.uielements.ios12.animation.Animator;
import com.zalvabex.uielements.ios12.animation.AnimationListener;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.activity.LaunchActivity;
import com.fendarex.lockscreen12.adapter.IOS11NotificationAdapter;
import com.fendarex.lockscreen12.b.controlcenter.MusicControllerView;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.util.AdmobConfigLoader;
import com.fendarex.lockscreen12.util.DateText;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.NotificationHelper;
import com.fendarex.lockscreen12.util.SystemControls;
import com.fendarex.lockscreen12.model.AdmobTrack;
import com.fendarex.lockscreen12.model.GraceItem;
import com.fendarex.lockscreen12.model.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class LockHomeHolder extends BaseViewHolder2 {
    /**
     * Created when the class is initialized, so it is bound to that thread's Looper. Click
     * handlers, refreshClock, refreshNotifications and clearPageInfo all post through it, so their
     * view updates run in posting order on that thread.
     */
    private static Handler mainHandler = new Handler();
    private TextView dateView;
    private TextView timeView;
    private RecyclerView notificationList;
    private MusicControllerView musicController;
    private ImageView flashlightIcon;
    private View flashlightButton;

    /**
     * Built during field initialization, before the constructor body runs. Its onChange calls
     * refreshClock. It is registered in onAttach and must be unregistered in onDetach to keep the
     * pair balanced.
     */
    private ContentObserver settingsObserver = new SettingsObserver(new Handler());

    /**
     * Holds both the Facebook and the Google ad layouts in one inflated view. Whichever renderer
     * runs shows its own part and hides the other, and the whole view is then added to the adapter
     * as a header.
     */
    private View facebookAdContainer;
    /**
     * Created lazily on the first Facebook render and reused after that. onDetach clears it, so
     * the next render builds a new one for the new ad.
     */
    private AdChoicesView adChoicesView;

    private Ios12LockPage host;

    /**
     * Kept so onAdLoaded can check that a callback belongs to the current ad, and so onDetach can
     * destroy it.
     */
    private NativeAd facebookNativeAd;

    private UnifiedNativeAd googleNativeAd;

    private IOS11NotificationAdapter notificationAdapter;

    LockHomeHolder(View itemView, Ios12LockPage host) {
        super(itemView);
        this.host = host;

        musicController = new MusicControllerView(itemView.findViewById(R.id.ios11x_music_controller));

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching to a parent, so the view can later be added to and removed
        // from the adapter's header slot.
        facebookAdContainer = LayoutInflater.from(context).inflate(R.layout.ios12_lock_facebook_native_ad_layout, notificationList, false);

        timeView = itemView.findViewById(R.id.ios11x_lock_home_time_textView);
        dateView = itemView.findViewById(R.id.ios11x_lock_home_date_textView);

        Typeface thinTypeface = FontProvider.getInstance().getThinTypeface(context);
        Typeface regularTypeface = FontProvider.getInstance().getRegularTypeface(context);
        timeView.setTypeface(thinTypeface);
        dateView.setTypeface(regularTypeface);

        // The camera button does not act directly. Its click posts a request to the host page's
        // alert window, and the touch animation scales the button by 1.5.
        View cameraButton = itemView.findViewById(R.id.ios12x_lock_home_camera_button);
        AnimationListener cameraAnimationListener = new AnimationListener();
        cameraButton.setOnTouchListener(cameraAnimationListener.getTouchListener());
        TouchAnimationHelper.PanelTouchConfig panelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        panelTouchConfig.useParentView = false;
        panelTouchConfig.scale = 1.5f;
        Animator.attachTouchAnimation(cameraAnimationListener, panelTouchConfig);
        cameraButton.setOnTouchListener(cameraAnimationListener.getTouchListener());
        cameraAnimationListener.setClickListener(view -> mainHandler.post(() -> LockHomeHolder.this.host.alertWindow
                .showAlert("_____android.camera")));

        flashlightButton = itemView.findViewById(R.id.ios12x_lock_home_flashlight_button);
        flashlightIcon = itemView.findViewById(R.id.ios12x_lock_home_flashlight_imageView);
        AnimationListener flashlightAnimationListener = new AnimationListener();
        flashlightButton.setOnTouchListener(flashlightAnimationListener.getTouchListener());
        TouchAnimationHelper.PanelTouchConfig flashlightPanelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        flashlightPanelTouchConfig.useParentView = false;
        flashlightPanelTouchConfig.scale = 1.5f;
        Animator.attachTouchAnimation(flashlightAnimationListener, flashlightPanelTouchConfig);
        flashlightButton.setOnTouchListener(flashlightAnimationListener.getTouchListener());
        // The torch is toggled first, then updateFlashlightState reads SystemControls.isTorchOn.
        // This order keeps the icon and background matching the state after the toggle.
        flashlightAnimationListener.setClickListener(v -> mainHandler.post(() -> {
            SystemControls.toggleTorch();
            updateFlashlightState();
        }));

        notificationAdapter = new IOS11NotificationAdapter(context, host);
        notificationList = itemView.findViewById(R.id.ios11x_lock_home_recyclerView);
        notificationList.setLayoutManager(new LinearLayoutManager(context));

        ScrollView scrollView = (ScrollView) itemView.findViewById(R.id.ios11x_lock_home_scrollView);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        notificationList.setAdapter(notificationAdapter);

        // Nested scrolling is turned off so the outer ScrollView, which carries the overscroll
        // effect, handles scrolling of the whole page.
        notificationList.setNestedScrollingEnabled(false);

        // The footer is added once, here. The header slot is left for the ad container, which the
        // ad loaders add later.
        notificationAdapter.addFooterView(inflater.inflate(R.layout.ios11x_lock_home_footer, null));

        // Called last so that the time and date views and the adapter are already assigned when
        // the posted update runs.
        refreshClock();
    }

    /**
     * Shows the Facebook part of the shared container and hides the Google part. Text is read from
     * the facebookNativeAd field; in onAdLoaded this is the same object as the parameter, because
     * of the identity check there.
     */
    private void renderFacebookAd(NativeAd ad) {
        LinearLayout facebookAd = facebookAdContainer.findViewById(R.id.facebook_native_ad_container);
        ImageView adIcon = facebookAdContainer.findViewById(R.id.facebook_native_ad_icon);
        FrameLayout adChoicesContainer = facebookAdContainer.findViewById(R.id.facebook_native_ad_logo_container);
        TextView adTitle = facebookAdContainer.findViewById(R.id.facebook_native_ad_title);
        TextView adBody = facebookAdContainer.findViewById(R.id.facebook_native_ad_body);
        MediaView adMedia = facebookAdContainer.findViewById(R.id.facebook_native_ad_media);
        TextView adCallToAction = facebookAdContainer.findViewById(R.id.facebook_native_ad_action);
        View adDivLine = facebookAdContainer.findViewById(R.id.div_line);

        facebookAd.setVisibility(View.VISIBLE);
        facebookAdContainer.findViewById(R.id.google_native_ad_outer).setVisibility(View.GONE);

        // Drops any earlier view binding before the views are tagged and registered again for this
        // ad.
        ad.unregisterView();

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, ad, true);
        }
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView);

        NativeAdBase.NativeComponentTag.tagView(adIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(adTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(adBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(adMedia, NativeAdBase.NativeComponentTag.AD_MEDIA);
        NativeAdBase.NativeComponentTag.tagView(adCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

        adTitle.setText(facebookNativeAd.getAdvertiserName());
        adBody.setText(facebookNativeAd.getAdBodyText());
        adCallToAction.setText(facebookNativeAd.getAdCallToAction());
        // The call-to-action button and its divider line are shown or hidden together, based on
        // the same hasCallToAction check.
        adCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
        adDivLine.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);

        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(facebookAd);
        clickableViews.add(adIcon);
        clickableViews.add(adCallToAction);
        // The container, icon and call-to-action views are the clickable areas. The media view and
        // icon are passed as the ad's media and icon targets.
        facebookNativeAd.registerViewForInteraction(facebookAd, adMedia, adIcon, clickableViews);

    }

    /**
     * Looks up the config entry for the Admob network, initializes the SDK with that entry's app
     * id, and loads one unified native ad with its unit id.
     */
    private void loadGoogleNativeAd(AdmobTrack admobTrack) {

        AdmobTrack.NativeBean admobNativeBean = null;
        // Both sides are lowercased, so "ADMOB" or "admob" both match. If several entries match,
        // the loop keeps the last one.
        for (AdmobTrack.NativeBean bean : admobTrack.getNative11()) {
            if (TextUtils
                    .equals(bean.getAd().toLowerCase(), "Admob".toLowerCase())) {
                admobNativeBean = bean;
            }
        }
        // Nothing loads when there is no matching entry or when its quantity is 0.
        if (admobNativeBean != null && admobNativeBean.getQuantity() == 0) {
            return;
        } else if (admobNativeBean == null) {
            return;
        }

        com.google.android.gms.ads.MobileAds.initialize(context, admobNativeBean.getAppid());
        com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(context,
                admobNativeBean.getId())
                .forUnifiedNativeAd(nativeAd -> {
                    Log.e(className, "loadGoogleNativeAd");
                    googleNativeAd = nativeAd;
                    renderGoogleAd(googleNativeAd);
                    // The header is removed before it is added, so repeated loads leave exactly
                    // one ad header. Removing a header that is not present can throw, and that
                    // exception is only logged.
                    try {
                        notificationAdapter.removeHeaderView(facebookAdContainer);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    notificationAdapter.addHeaderView(facebookAdContainer);

                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(className, "onGoogleAdFailedToLoad: code " + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e(className, "onGoogleAdClosed");
                    }

                    // A click on the ad starts LaunchActivity and unlocks through the host page's
                    // controller, so the user leaves the lock screen.
                    @Override
                    public void onAdClicked() {
                        LaunchActivity.start(getContext(), "_____android.ads");
                        host.getController().unlock();
                        super.onAdClicked();
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build());
    }

    /**
     * Shows the Google part of the shared container and hides the Facebook part. Each field is
     * filled only when the ad supplies it, so missing parts keep whatever the views already
     * showed.
     */
    private void renderGoogleAd(UnifiedNativeAd ad) {
        FrameLayout googleNativeAdOuter = (FrameLayout) facebookAdContainer.findViewById(R.id.google_native_ad_outer);
        UnifiedNativeAdView googleHeader = (UnifiedNativeAdView) facebookAdContainer.findViewById(R.id.google_native_ad_container);
        RelativeLayout googleNativeAdActionView = (RelativeLayout) facebookAdContainer.findViewById(R.id.google_native_action_view);
        ImageView googleNativeAdIcon = (ImageView) facebookAdContainer.findViewById(R.id.google_native_ad_icon);
        TextView googleNativeAdTitle = (TextView) facebookAdContainer.findViewById(R.id.google_native_ad_title);
        TextView googleNativeAdContent = (TextView) facebookAdContainer.findViewById(R.id.google_native_ad_content);
        googleHeader.setCallToActionView(googleNativeAdActionView);

        googleNativeAdOuter.setVisibility(View.VISIBLE);
        facebookAdContainer.findViewById(R.id.facebook_native_ad_container).setVisibility(View.GONE);

        // Only the first image is used as the icon, and only when the list is non-empty and its
        // drawable is loaded.
        if (ad.getImages() != null && !ad.getImages().isEmpty() && ad.getImages().get(0).getDrawable() != null) {
            googleNativeAdIcon.setImageDrawable(ad.getImages().get(0).getDrawable());
        }

        if (!TextUtils.isEmpty(ad.getHeadline())) {
            googleNativeAdTitle.setText(ad.getHeadline());
        }
        if (!TextUtils.isEmpty(ad.getBody())) {
            googleNativeAdContent.setText(ad.getBody());

        }
        // The ad is bound after the call-to-action view and contents are set, so the ad view has
        // its full layout when it takes the ad.
        googleHeader.setNativeAd(ad);
    }


    /**
     * Looks up the Facebook config entry the same way loadGoogleNativeAd looks up Admob: the last
     * case-insensitive match wins, and a missing entry or a quantity of 0 stops it.
     */
    private void loadFacebookNativeAd(AdmobTrack admobTrack) {

        AdmobTrack.NativeBean facebookNativeBean = null;
        for (AdmobTrack.NativeBean bean : admobTrack.getNative11()) {
            if (TextUtils
                    .equals(bean.getAd().toLowerCase(), "Facebook".toLowerCase())) {
                facebookNativeBean = bean;
            }
        }
        if (facebookNativeBean != null && facebookNativeBean.getQuantity() == 0) {
            return;
        } else if (facebookNativeBean == null) {
            return;
        }
        // Facebook Native Ad
        com.facebook.ads.AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");

        facebookNativeAd = new NativeAd(context,
                facebookNativeBean.getId());

        facebookNativeAd.setAdListener(new com.facebook.ads.NativeAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.e(className, "onAdLoaded");
                // Callbacks are ignored if the field was cleared, or if they come from a different
                // NativeAd than the one stored now, so a stale load never renders.
                if (facebookNativeAd == null) {
                    return;
                }
                if (facebookNativeAd != ad) {
                    return;
                }
                renderFacebookAd(facebookNativeAd);
                try {
                    notificationAdapter.removeHeaderView(facebookAdContainer);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                notificationAdapter.addHeaderView(facebookAdContainer);

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Log.e(className, "onError: " + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.i(className, "onAdClicked");
                LaunchActivity.start(getContext(), "_____android.ads");
                host.getController().unlock();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.i(className, "onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.i(className, "onMediaDownloaded");
            }
        });
        facebookNativeAd.loadAd();
    }

    /**
     * Loads the ad config, then starts at most one of the two ad loaders, chosen at random in
     * proportion to each network's quantity.
     */
    public void loadNativeAds() {

        AdmobTrack admobTrack = AdmobConfigLoader.loadAdmobTrack(context);

        // A missing config or an empty native list means no ad is requested.
        if (admobTrack == null || admobTrack.getNative11() == null || admobTrack.getNative11().isEmpty()) {
            return;
        }
        //pick native ad
        int totalWeight = 0;
        int googleAdWeight = 0;
        int facebookAdWeight = 0;
        // The total counts every entry, including networks other than these two. For example, with
        // Admob 1, Facebook 1 and another entry 2, rolls 2 and 3 match neither branch, and no ad
        // loads.
        for (AdmobTrack.NativeBean bean : admobTrack.getNative11()) {
            totalWeight += bean.getQuantity();
            if (TextUtils
                    .equals(bean.getAd().toLowerCase(), "Facebook".toLowerCase())) {
                facebookAdWeight = bean.getQuantity();
            }
            if (TextUtils
                    .equals(bean.getAd().toLowerCase(), "Admob".toLowerCase())) {
                googleAdWeight = bean.getQuantity();
            }
        }
        // Guards nextInt, which needs a positive bound. With all quantities at 0, no ad is
        // requested.
        if (totalWeight == 0) {
            return;
        }
        // Example: Admob 2, Facebook 2, total 4. A roll of 0–1 picks Admob and a roll of 2–3
        // picks Facebook.
        int randomNumber = new Random().nextInt(totalWeight);

        if (randomNumber < googleAdWeight) {
            Log.e(className, "loadNativeAds: LoadGoogleNative");
            loadGoogleNativeAd(admobTrack);
        } else if (randomNumber < googleAdWeight + facebookAdWeight) {
            Log.e(className, "loadNativeAds: LoadFacebookNative");
            loadFacebookNativeAd(admobTrack);
        }
    }

    /**
     * Picks the on or off drawable for both the icon and the button background, based on the
     * current torch state. It then makes the button visible in either case.
     */
    private void updateFlashlightState() {

        if (SystemControls.isTorchOn()) {
            flashlightIcon.setImageResource(R.drawable.ios12_control_center_flashlight_on);
            flashlightButton.setBackgroundResource(R.drawable.ios12_home_control_on);
        } else {
            flashlightIcon.setImageResource(R.drawable.ios12_control_center_flashlight_off);
            flashlightButton.setBackgroundResource(R.drawable.ios12_home_control_off);
        }


        flashlightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posted rather than run inline, so it can be called from the receiver, the observer and the
     * constructor alike. A fresh DateText is built on each run so the text reflects the moment the
     * post executes.
     */
    final void refreshClock() {

        mainHandler.post(() -> {
            DateText dateText = new DateText(LockHomeHolder.this.context);

            dateView.setText(dateText.getFullDate());

            String timeToShow = dateText.getTime12h();

            // The 12-hour text is the default. The app's own 24-hour preference replaces it.
            if (SettingDao.loadPreferences(LockHomeHolder.this.context).isTwentyFourFormat()) {
                timeToShow = dateText.getTime24h();
            }

            timeView.setText(timeToShow);
            // Priority rows are refreshed on every clock update, so they also change once a minute
            // with ACTION_TIME_TICK.
            notificationAdapter.refreshPriorityItems();
        });
    }

    /**
     * Visibility is checked when this is called, not when the posted work runs. While hide has set
     * the view to GONE, calls do nothing.
     */
    private void refreshNotifications() {
        if (view.getVisibility() == View.VISIBLE) {

            mainHandler.post(() -> {

                List<Notification> notifications = NotificationDao.getInstance()
                        .getNotifications(LockHomeHolder.this.context.getApplicationContext(), false);

                List<Notification> priorityNotificationList = NotificationDao.getInstance()
                        .getNotifications(LockHomeHolder.this.context.getApplicationContext(), true);

                // Regular and priority notifications are grouped separately; the final flag tells
                // the helper which kind each list is.
                List<GraceItem> iosItems = NotificationHelper.groupNotifications(LockHomeHolder.this.context.getApplicationContext(), notifications, false);
                List<GraceItem> priorityItems = NotificationHelper.groupNotifications(LockHomeHolder.this.context.getApplicationContext(), priorityNotificationList, true);

                try {
                    notificationAdapter.updateItems(iosItems);
                    // Priority items are placed starting at the index just after the regular
                    // items. For example, 3 grouped regular items put the priority group at index
                    // 3.
                    notificationAdapter.updateItemsAt(priorityItems, iosItems.size());
                    // New rows go in at the top; the list keeps its first row in place unless told.
                    LockHomeHolder.this.notificationList.scrollToPosition(0);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
        }
    }

    @Override
    public void onAttach() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // The receiver comes from a ThreadLocal, so onDetach must run on the same thread. Only
        // then does it get back the same receiver object to unregister.
        context.registerReceiver(timeTickReceiver.get(), filter);

        // Refresh the clock when system settings change
        context.getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        // Draws the clock at once, since ACTION_TIME_TICK only arrives at the next minute
        // boundary.
        refreshClock();

        musicController.onAttach();

        mainHandler.post(this::refreshNotifications);

        // Ads are requested only once the functional description no longer needs to be shown.
        if (!NotificationDao.getInstance()
                .isFunctionalDescriptionNeedShow(LockHomeHolder.this.context.getApplicationContext())) {
            loadNativeAds();
        }
    }

    @Override
    public void handleEvent(LockEvent event) {
        // The base handling runs first; the event is then forwarded to the music controller.
        super.handleEvent(event);

        if (musicController != null) {
            musicController.handleEvent(event);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters exactly what onAttach registered. Calling this without a matching onAttach
        // would unregister objects that were never registered.
        context.unregisterReceiver(timeTickReceiver.get());
        context.getContentResolver().unregisterContentObserver(settingsObserver);
        musicController.onDetach();

        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
        // Clearing the reference makes the next Facebook render create a new AdChoicesView tied to
        // the new ad.
        if (adChoicesView != null) {
            adChoicesView = null;
        }
        if (googleNativeAd != null) {
            googleNativeAd.destroy();
        }

        // Takes the ad header out of the list, so a later attach starts with no ad until a new one
        // loads.
        notificationAdapter.removeHeaderView(facebookAdContainer);
    }

    @Override
    public void show() {
        super.show();

        // Alpha is set back to 1 along with visibility, so a view left partly transparent shows
        // fully.
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();

        // GONE also makes refreshNotifications skip its work until show runs again.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The refresh is posted, and refreshNotifications posts its own work again. The list
        // update therefore runs two Handler turns later, and only if the view is visible at that
        // time.
        mainHandler.post(this::refreshNotifications);
    }

    @Override
    public void onReset() {
        super.onReset();

        if (musicController != null) {
            musicController.onReset();
        }

    }

    @Override
    public void clearPageInfo() {
        super.clearPageInfo();

        // Posted so the redraw runs after any updates already queued on the Handler.
        mainHandler.post(() -> {
            if (notificationAdapter != null) {
                notificationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * initialValue gives each thread that calls get its own receiver, so one holder can own
     * several receivers. Each one calls refreshClock on any of the filtered time and locale
     * broadcasts.
     */
    private final ThreadLocal<BroadcastReceiver> timeTickReceiver = new ThreadLocal<BroadcastReceiver>() {
        protected BroadcastReceiver createReceiver() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshClock();
                }
            };
        }

        @Override
        protected BroadcastReceiver initialValue() {
            return createReceiver();
        }
    };

    /**
     * Redraws the clock whenever a watched system setting changes. Its callbacks are delivered
     * through the Handler given at construction.
     */
    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            refreshClock();
        }
    }
}

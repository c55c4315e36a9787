/*
 * Drives the lock screen's home page: a clock and date header, a music controller header, an
 * expandable list of notifications grouped by app, camera and flashlight buttons, and an optional
 * native ad shown as an extra list header. The constructor wires the views and listeners. onAttach
 * registers a time broadcast receiver and a system-settings observer, and both call refreshTime,
 * which redraws the clock and then rebuilds the list through refreshList on the shared handler.
 * onAttach may also call loadNativeAds, which picks Admob or Facebook at random, weighted by
 * configured quantities; the chosen loader binds the ad into the shared facebookAdLayout and adds
 * that layout as a list header. onDetach must follow each onAttach: it unregisters both listeners,
 * destroys any loaded ads and removes the ad header.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalvabex.uielements.ios12.animation.AnimationListener;
import com.zalvabex.uielements.ios11.animation.TouchAnimationHelper;
import com.fendarex.lockscreen12.activity.LaunchActivity;
import com.fendarex.lockscreen12.adapter.NotificationListAdapter;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.model.AdmobTrack;
import com.fendarex.lockscreen12.model.Notification;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.music.MusicControllerView;
import com.fendarex.lockscreen12.util.AdmobConfigLoader;
import com.fendarex.lockscreen12.util.DateText;
import com.fendarex.lockscreen12.util.FontProvider;
import com.fendarex.lockscreen12.util.SystemControls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * View holder for the home page; view and context come from BaseViewHolder2, and host supplies the
 * alert window and the unlock controller used by button and ad clicks.
 */
class HomeFragment extends BaseViewHolder2 {
    private IosLockPage host;
    /**
     * Static, so every instance posts its UI work to one handler, bound to the looper of the
     * thread that loads this class.
     */
    private static Handler handler = new Handler();
    private TextView timeText;
    private TextView dateText;
    private MusicControllerView musicController;
    private ExpandableListView listView;
    private View headerView;
    private View timeHeaderPart;
    private View musicHeaderPart;
    private NotificationListAdapter adapter;
    private View footerView;

    private View flashlightButton;
    private ImageView flashlightImage;
    /**
     * One inflated layout holds both the Facebook and the Google ad views; the bind methods show
     * one and hide the other, and the whole layout is added to or removed from the list as a
     * header.
     */
    private View facebookAdLayout;
    private UnifiedNativeAd admobNativeAd;
    private NativeAd facebookNativeAd;
    /**
     * Created on the first Facebook bind and reused by later binds; onDetach clears it so the next
     * bind creates a fresh one for the new ad.
     */
    private AdChoicesView facebookAdView;

    HomeFragment(View view, IosLockPage host) {
        super(view);
        this.host = host;

        LayoutInflater inflater = LayoutInflater.from(context);
        facebookAdLayout = LayoutInflater.from(context).inflate(R.layout.ios12_lock_facebook_native_ad_layout, listView, false);

        adapter = new NotificationListAdapter(host);
        listView = (ExpandableListView) view.findViewById(R.id.ios12_home_lock_expand_list);

        headerView = inflater.inflate(R.layout.ios12_complete_header, listView, false);
        timeHeaderPart = headerView.findViewById(R.id.ios12x_header_time_part);
        musicHeaderPart = headerView.findViewById(R.id.ios12_header_music_part);

        footerView = inflater.inflate(R.layout.ios12x_lock_home_footer, listView, false);

        // The header is added before the footer; the ad loaders later call addHeaderView again, so
        // the ad layout lands below the clock and music header.
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        timeText = (TextView) timeHeaderPart.findViewById(R.id.ios12x_lock_home_time_textView);
        dateText = (TextView) timeHeaderPart.findViewById(R.id.ios12x_lock_home_date_textView);

        timeText.setTypeface(FontProvider.getInstance().getThinTypeface(context));
        dateText.setTypeface(FontProvider.getInstance().getRegularTypeface(context));

        musicController = new MusicControllerView(musicHeaderPart);


        // When the adapter asks to clear outmoded entries, all outmoded notifications are
        // cancelled; a group clear cancels by the package name the adapter hands back.
        adapter.setClearOutmodedListener(() -> NotificationDao.getInstance().cancelAllOutmodedNotifications(getContext()));

        adapter.setGroupClearListener(name -> NotificationDao.getInstance().cancelNotificationsForPackage(context, name));

        // The touch listener is installed, the animation is attached with a 1.5 scale and no
        // parent view, and the listener is installed again; the click is posted to the handler and
        // passes the camera key string to the host's alert window.
        View cameraButton = view.findViewById(R.id.ios12x_lock_home_camera_button);
        AnimationListener ios12HomeCameraAnim = new AnimationListener();
        cameraButton.setOnTouchListener(ios12HomeCameraAnim.getTouchListener());
        TouchAnimationHelper.PanelTouchConfig cameraTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        cameraTouchConfig.useParentView = false;
        cameraTouchConfig.scale = 1.5f;
        TouchAnimationHelper.attachTouchAnimation(ios12HomeCameraAnim, cameraTouchConfig);
        cameraButton.setOnTouchListener(ios12HomeCameraAnim.getTouchListener());
        ios12HomeCameraAnim.setClickListener(v -> {
            handler.post(() -> {
                host.alertWindow.showAlert("_____android.camera");
            });
        });

        flashlightButton = view.findViewById(R.id.ios12x_lock_home_flashlight_button);
        flashlightImage = (ImageView) view.findViewById(R.id.ios12x_lock_home_flashlight_imageView);
        AnimationListener flashAnim = new AnimationListener();
        flashlightButton.setOnTouchListener(flashAnim.getTouchListener());
        TouchAnimationHelper.PanelTouchConfig flashlightTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        flashlightTouchConfig.useParentView = false;
        flashlightTouchConfig.scale = 1.5f;
        TouchAnimationHelper.attachTouchAnimation(flashAnim, flashlightTouchConfig);
        flashlightButton.setOnTouchListener(flashAnim.getTouchListener());
        // After toggling, the button is redrawn from SystemControls.isTorchOn rather than by
        // flipping the image locally.
        flashAnim.setClickListener(v -> {
            handler.post(() -> {
                SystemControls.toggleTorch();
                updateFlashlightButton();
            });
        });
        // Draws the clock and fills the list right away, before onAttach starts the listeners.
        refreshTime();
    }

    /**
     * Shows the Facebook container in the shared ad layout and hides the Google frame, then binds
     * the ad: the old registration is dropped, the AdChoices view is moved into its container, the
     * assets are tagged, and the texts are read from the facebookNativeAd field, which the only
     * caller passes in as ad.
     */
    private void bindFacebookAd(NativeAd ad) {

        LinearLayout adView = facebookAdLayout.findViewById(R.id.facebook_native_ad_container);
        ImageView adIcon = facebookAdLayout.findViewById(R.id.facebook_native_ad_icon);
        FrameLayout adChoicesContainer = facebookAdLayout.findViewById(R.id.facebook_native_ad_logo_container);
        TextView adTitle = facebookAdLayout.findViewById(R.id.facebook_native_ad_title);
        TextView adBody = facebookAdLayout.findViewById(R.id.facebook_native_ad_body);
        MediaView adMedia = facebookAdLayout.findViewById(R.id.facebook_native_ad_media);
        TextView adCallToAction = facebookAdLayout.findViewById(R.id.facebook_native_ad_action);
        View divLine = facebookAdLayout.findViewById(R.id.div_line);

        adView.setVisibility(View.VISIBLE);
        View adViewOuter = facebookAdLayout.findViewById(R.id.google_native_ad_outer);
        adViewOuter.setVisibility(View.GONE);

        ad.unregisterView();

        // Built once per attach; removeAllViews lets the same view be re-added on a later bind
        // without having two parents.
        if (facebookAdView == null) {
            facebookAdView = new AdChoicesView(context, ad, true);
        }
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(facebookAdView);

        NativeAdBase.NativeComponentTag.tagView(adIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(adTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(adBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(adMedia, NativeAdBase.NativeComponentTag.AD_MEDIA);
        NativeAdBase.NativeComponentTag.tagView(adCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

        adTitle.setText(facebookNativeAd.getAdvertiserName());
        adBody.setText(facebookNativeAd.getAdBodyText());
        adCallToAction.setText(facebookNativeAd.getAdCallToAction());
        // The call-to-action button and its divider line are shown or hidden together.
        adCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
        divLine.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adView);
        clickableViews.add(adIcon);
        clickableViews.add(adCallToAction);

        // The container is the root view given to the SDK; clicks are taken only on the three
        // listed views.
        facebookNativeAd.registerViewForInteraction(adView, adMedia, adIcon, clickableViews);
    }

    /**
     * Finds the config entry whose ad name equals Admob, ignoring case; when several match, the
     * last one wins. MobileAds is initialised with that entry's app id, and the ad unit comes from
     * its id.
     */
    private void loadAdmobAd(AdmobTrack adsTrack) {

        AdmobTrack.NativeBean GoogleTrack = null;
        for (AdmobTrack.NativeBean nativeTrack : adsTrack.getNativeX()) {
            if (TextUtils.equals(nativeTrack.getAd().toLowerCase(), "Admob".toLowerCase())) {
                GoogleTrack = nativeTrack;
            }
        }
        // Load Google ads...
        if ((GoogleTrack == null || GoogleTrack.getQuantity() != 0) && GoogleTrack != null) {
            com.google.android.gms.ads.MobileAds.initialize(context, GoogleTrack.getAppid());

            com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, GoogleTrack.getId())
                    .forUnifiedNativeAd(ad -> {
                        Log.e("HomeFragment", "loadGoogleNativeAd");

                        // On success the ad is kept so onDetach can destroy it, bound into the
                        // shared layout, and the layout is then appended as a list header.
                        admobNativeAd = ad;

                        bindAdmobAd(admobNativeAd);

                        listView.addHeaderView(facebookAdLayout);
                    })
                    .withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.e("HomeFragment", "onGoogleAdFailedToLoad: code " + errorCode );
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e("HomeFragment", "onGoogleAdClosed");
                        }

                        @Override
                        public void onAdClicked() {
                            // Opens LaunchActivity and then unlocks before calling
                            // super.onAdClicked().
                            LaunchActivity.start(HomeFragment.this.getContext(), "_____android.ads");
                            host.getController().unlock();
                            super.onAdClicked();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            adLoader.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
        }
    }

    /**
     * Mirror of bindFacebookAd: shows the Google outer frame and hides the Facebook container. The
     * icon comes from the first of the ad's images, and only when that list is non-empty with a
     * non-null drawable. Headline and body are set only when non-empty, so otherwise the layout's
     * existing text stays. setNativeAd runs last, after the assets and call-to-action view are in
     * place.
     */
    private void bindAdmobAd(UnifiedNativeAd ad) {
        FrameLayout adViewOuter = facebookAdLayout.findViewById(R.id.google_native_ad_outer);
        UnifiedNativeAdView adView = facebookAdLayout.findViewById(R.id.google_native_ad_container);

        RelativeLayout callActionView = facebookAdLayout.findViewById(R.id.google_native_action_view);

        ImageView adIcon = facebookAdLayout.findViewById(R.id.google_native_ad_icon);
        TextView adTitle = facebookAdLayout.findViewById(R.id.google_native_ad_title);
        TextView adText = facebookAdLayout.findViewById(R.id.google_native_ad_content);

        adView.setCallToActionView(callActionView);


        adViewOuter.setVisibility(View.VISIBLE);
        View facebookAdContainer = facebookAdLayout.findViewById(R.id.facebook_native_ad_container);
        facebookAdContainer.setVisibility(View.GONE);

        if ((ad.getImages() != null && !ad.getImages().isEmpty()) &&
                ad.getImages().get(0).getDrawable() != null) {

            adIcon.setImageDrawable(ad.getImages().get(0).getDrawable());
        }

        if (!TextUtils.isEmpty(ad.getHeadline())) {
            adTitle.setText(ad.getHeadline());
        }

        if (!TextUtils.isEmpty(ad.getBody())) {
            adText.setText(ad.getBody());
        }

        adView.setNativeAd(ad);
    }

    /**
     * Uses the same entry lookup as loadAdmobAd, matching Facebook instead, and returns when no
     * entry exists or its quantity is 0. The new NativeAd replaces the field before loading, and
     * its listener binds it and appends the ad layout as a list header once it has loaded.
     */
    private void loadFacebookAd(AdmobTrack adsTrack) {

        AdmobTrack.NativeBean FacebookTrack = null;
        for (AdmobTrack.NativeBean nativeTrack : adsTrack.getNativeX()) {
            if (TextUtils.equals(nativeTrack.getAd().toLowerCase(), "Facebook".toLowerCase())) {
                FacebookTrack = nativeTrack;
            }
        }
        if ( (FacebookTrack != null && FacebookTrack.getQuantity() == 0) || FacebookTrack == null) {
            return;
        }
        AdSettings.addTestDevice( "YOUR_TEST_DEVICE_HASH");

        facebookNativeAd = new NativeAd(context, FacebookTrack.getId());

        facebookNativeAd.setAdListener(new com.facebook.ads.NativeAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.e("HomeFragment", "onAdLoaded");
                // Ignores callbacks for an ad that is no longer the one held in the field, such as
                // one replaced by a later load.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }

                bindFacebookAd(facebookNativeAd);

                listView.addHeaderView(facebookAdLayout);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Log.e("HomeFragment", "onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

                Log.i("HomeFragment", "onAdClicked");

                // Same as the Admob path: opens LaunchActivity, then unlocks.
                LaunchActivity.start(HomeFragment.this.getContext(), "_____android.ads");
                host.getController().unlock();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                // Ad impression logged callback
                Log.i("HomeFragment", "onLoggingImpression");
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                // Ad downloaded callback
                Log.i("HomeFragment",  "onMediaDownloaded");
            }
        });

        // Request an ad
        facebookNativeAd.loadAd();
    }

    /**
     * Rebuilds the adapter's three parallel lists, which hold names, packages and child
     * notifications with one entry per group. Packages from the normal query come first, each with
     * its notifications. If the before query yields any package, a blank separator group follows,
     * then the before groups. Example: packages A and B now and C before give groups A, B, blank,
     * C, with packages A, B, "null", C.
     */
    private void refreshList() {
        List<List<Notification>> allChildList = new ArrayList<>();

        // normal notice
        HashMap<String, List<String>> map = NotificationDao.getInstance().getAppNamesAndPackages(context, false);
        // The "pkn" list is iterated without a null check, so the map must contain it.
        List<String> packages = map.get("pkn");
        for (String pkn : packages) {
            List<Notification> list = NotificationDao.getInstance().queryNotificationsByPackage(context, false, pkn);
            allChildList.add(list);
        }

        // A single empty child list, used as the separator group's children.
        List<List<Notification>> blankGroup = new ArrayList<>();
        List<Notification> emptyList = new ArrayList<>();
        blankGroup.add(emptyList);

        // before notice
        List<List<Notification>> beforeChildList = new ArrayList<>();
        HashMap<String, List<String>> beforeMap = NotificationDao.getInstance().getAppNamesAndPackages(context, true);
        List<String> beforePackages = beforeMap.get("pkn");
        for (String pkn : beforePackages) {
            List<Notification> list = NotificationDao.getInstance().queryNotificationsByPackage(context, true, pkn);
            beforeChildList.add(list);
        }

        List<List<Notification>> allLists = new ArrayList<>(allChildList);
        List<String> allNames = new ArrayList<>(map.get("name"));
        List<String> allPackages = new ArrayList<>(map.get("pkn"));

        if (!beforeChildList.isEmpty()) {
            allLists.addAll(blankGroup);
            // The separator carries this marker name and the string "null" as its package, so all
            // three lists stay the same length.
            allNames.add("com.expand.expand_blank_type");
            allPackages.add("null");
            allLists.addAll(beforeChildList);
            allNames.addAll(beforeMap.get("name"));
            allPackages.addAll(beforeMap.get("pkn"));
        }

        adapter.updateData(allNames, allPackages, allLists);
    }

    /**
     * Picks the on or off image and background from the torch state, and makes the button visible
     * either way.
     */
    private void updateFlashlightButton() {
        if (SystemControls.isTorchOn()) {
            flashlightImage.setImageResource(R.drawable.ios12_control_center_flashlight_on);
            flashlightButton.setBackgroundResource(R.drawable.ios12_home_control_on);
        } else {
            flashlightImage.setImageResource(R.drawable.ios12_control_center_flashlight_off);
            flashlightButton.setBackgroundResource(R.drawable.ios12_home_control_off);
        }
        flashlightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the handler so the views are touched on the handler's thread, whatever thread
     * calls this. Uses 24-hour text when the saved setting asks for it, otherwise 12-hour, then
     * rebuilds the list, so every clock tick also refreshes the notifications.
     */
    final void refreshTime() {
        handler.post(() -> {
            DateText dt = new DateText(context);
            // update date
            dateText.setText(dt.getFullDate());
            // update time
            String time12Format = dt.getTime12h();
            timeText.setText(SettingDao.loadPreferences(context).isTwentyFourFormat() ? dt.getTime24h() : time12Format);

            refreshList();
        });
    }

    /**
     * Listens for the per-minute tick plus time, timezone and locale changes, and for changes
     * under Settings.System including descendants, so a changed system setting such as the time
     * format redraws the clock. Each registration here is undone in onDetach. Ads load only when
     * the notification DAO reports that the functional description need not be shown.
     */
    @Override
    public void onAttach() {
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        updateIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        updateIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        updateIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

        // The ThreadLocal returns the same receiver for a given thread, so onDetach on that thread
        // unregisters the instance registered here.
        context.registerReceiver(timeTickReceiver.get(), updateIntentFilter);

        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, timeObserver);
        refreshTime();
        musicController.onAttach();
        // Queues another list rebuild after the one that refreshTime already posts.
        handler.post(() -> refreshList());

        if (!NotificationDao.getInstance().isFunctionalDescriptionNeedShow(context.getApplicationContext())) {
            loadNativeAds();
        }
    }

    /**
     * Lets the base class handle the event first, then forwards it to the music controller.
     */
    @Override
    public void handleEvent(LockEvent e) {
        super.handleEvent(e);
        if (musicController != null) {
            musicController.handleEvent(e);
        }
    }

    /**
     * Destroys whichever ads were loaded and drops the AdChoices view so the next Facebook bind
     * builds a new one; removing the ad header keeps repeated attaches from stacking ad headers in
     * the list.
     */
    @Override
    public void onDetach() {
        context.unregisterReceiver(timeTickReceiver.get());
        context.getContentResolver().unregisterContentObserver(timeObserver);
        musicController.onDetach();
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }

        if (facebookAdView != null) {
            facebookAdView = null;
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        listView.removeHeaderView(facebookAdLayout);

    }

    @Override
    public void show() {
        super.show();
        // Forces full opacity along with visibility, so a view left with lower alpha still shows.
        view.setAlpha(1.0f);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        view.setVisibility(View.GONE);
    }

    /**
     * Redraws the clock on any change under the observed settings URI.
     */
    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshTime();
        }
    }

    /**
     * Its Handler is created along with this instance, so callbacks arrive on the looper of the
     * thread that builds the fragment.
     */
    private ContentObserver timeObserver = new SettingsObserver(new Handler());

    /**
     * Creates the receiver lazily for each thread through initialValue; every broadcast it
     * receives only calls refreshTime.
     */
    private final ThreadLocal<BroadcastReceiver> timeTickReceiver = new ThreadLocal<BroadcastReceiver>() {
        protected BroadcastReceiver createReceiver() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    refreshTime();
                }
            };
        }

        @Override
        protected BroadcastReceiver initialValue() {
            return createReceiver();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queues a list rebuild after the base teardown.
        handler.post(() -> refreshList());
    }

    @Override
    public void onReset() {
        super.onReset();
        if (musicController != null) {
            // Resets the music controller after the base reset, if it exists.
            musicController.onReset();
        }
    }

    @Override
    public void clearPageInfo() {
        super.clearPageInfo();
    }

    /**
     * Chooses at most one network per call, weighted by quantity. total sums every entry,
     * including other networks; Admob owns the range [0, google) and Facebook owns [google,
     * google+facebook). Example: Admob 3, Facebook 1 and another network 2 give a total of 6; rn 0
     * to 2 loads Admob, rn 3 loads Facebook, and rn 4 or 5 loads nothing.
     */
    public void loadNativeAds() {
        AdmobTrack adsTrack = AdmobConfigLoader.loadAdmobTrack(context);
        if (adsTrack == null) {
            return;
        }

        int total = 0;
        int google = 0;
        int facebook = 0;
        if (adsTrack == null || adsTrack.getNativeX() == null || adsTrack.getNativeX().isEmpty()) {
            return;
        }
        // When one network has duplicate entries, all of them add to total but only the last one
        // sets that network's quantity.
        for (AdmobTrack.NativeBean nativeTrack : adsTrack.getNativeX()) {
            total += nativeTrack.getQuantity();

            if (TextUtils.equals(nativeTrack.getAd().toLowerCase(), "Facebook".toLowerCase())) {
                facebook = nativeTrack.getQuantity();

            }

            if (TextUtils.equals(nativeTrack.getAd().toLowerCase(), "Admob".toLowerCase())) {
                google = nativeTrack.getQuantity();

            }
        }

        // Returns on zero, since Random.nextInt needs a positive bound.
        if (total == 0) {
            return;
        } else {
            // Pick a network at random, weighted by its quantity
            int rn = new Random().nextInt(total);

            if (rn < google) {
                // Ready load Google ads first...
                Log.e("HomeFragment", "loadNativeAds: LoadGoogleNative");
                loadAdmobAd(adsTrack);
            } else if (rn < (google + facebook) ) {
                Log.e("HomeFragment", "loadNativeAds: LoadFacebookNative");
                loadFacebookAd(adsTrack);

            }
        }
    }
}

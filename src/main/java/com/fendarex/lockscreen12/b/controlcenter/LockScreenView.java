/*
 * Builds and runs a lock screen theme. It has a three-page ViewPager with the passcode at index 0,
 * home at 1 and a camera placeholder at 2, plus page dots, a swipe handle that reveals the control
 * center, a dimming shade, a status bar, an alert window and a wallpaper loaded with Glide. Page 1
 * is the resting page: attaching, showing the lock and resetToHome all return to it. Landing on
 * page 0 shows the keypad, or unlocks through onLockChanged when no passcode is usable. Landing on
 * page 2 snaps back home and raises the camera alert. Attach and detach are posted to a static UI
 * handler and passed on to every child holder.
 */
package com.fendarex.lockscreen12.b.controlcenter;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.zalvabex.uielements.ios11.SwipeToControlCenterView;
import com.fendarex.lockscreen12.adapter.ViewItemPagerAdapter;
import com.fendarex.lockscreen12.dao.AppLaunchHelper;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.model.WallpaperItem;
import com.fendarex.lockscreen12.service.NotificationService;
import com.fendarex.lockscreen12.theme.AlertWindowHolder;
import com.fendarex.lockscreen12.theme.BaseTheme;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.theme.LockEventListener;
import com.fendarex.lockscreen12.theme.LockScreenController;
import com.fendarex.lockscreen12.util.WallpaperUriResolver;

import java.util.ArrayList;
import java.util.List;

public class LockScreenView extends BaseTheme {

    AlertWindowHolder alertWindow;
    private ViewPager viewPager;
    private StatusBarView statusBar;

    private ControlCenterHolder controlCenter;
    private LinearLayout pageDots;
    private ImageView[] pageDotImages;
    private List<BaseViewHolder2> pages = new ArrayList<BaseViewHolder2>();
    private SwipeToControlCenterView swipeToControlCenter;
    /**
     * onProgress computes alpha = min(|handle view height - y| / swipeHeight, 1). With a height of
     * 1000, y = 700 and swipeHeight = 600, alpha is 0.5, so the pager, dots and status bar sit at
     * 0.5 and the shade at 0.5. With y = 200 the ratio is 800/600, which is clamped to 1.
     */
    private SwipeToControlCenterView.SwipeListener swipeListener = new SwipeToControlCenterView.SwipeListener() {

        @Override
        public void onOpened() {
            controlCenter.show();
        }

        @Override
        public void onProgress(int y, int swipeHeight) {
            // Fade the lock content out and the shade in while the control center is dragged
            float alpha = Math.min(Math.abs(swipeToControlCenter.getHeight() - y)
                    / (float) swipeHeight,
                    1.0f);
            viewPager.setAlpha(1 - alpha);
            pageDots.setAlpha(1 - alpha);
            shade.setAlpha(alpha);
            statusBar.getView().setAlpha(1 - alpha);
        }

        @Override
        public void onClosed() {
            resetToHome();
        }
    };
    private ImageView wallpaper;
    private View shade;
    private static Handler uiHandler = new Handler();
    private long pendingTime = -1;
    /**
     * Given to the passcode page. onLockChanged sends the view broadcast only when setPageInfo
     * left a non-empty tag and a positive time, and otherwise clears the app-launched flag. It
     * unlocks through the controller in both cases.
     */
    private LockEventListener pageCallback = new LockEventListener() {
        @Override
        public void onLockShown() {
            clearPageInfo();
            viewPager.setCurrentItem(1);
        }

        @Override
        public void onLockHidden() {
            resetToHome();
            alertWindow.showAlert("_____android.dial");
        }

        @Override
        public void onLockChanged() {
            if (!TextUtils.isEmpty(pageTag) && pageTime > 0) {
                NotificationService.sendViewBroadcast(context.getApplicationContext(), pageTag,
                        pageTime);
                clearPageInfo();
            } else {
                AppLaunchHelper.setAppLaunched(context.getApplicationContext(), false);
            }
            controller.unlock();
        }
    };

    public LockScreenView(LockScreenController controller) {
        super(controller);
        initViews();
    }

    private void initViews() {
        alertWindow = new AlertWindowHolder(this,
                rootView.findViewById(R.id.ios11_lock_alter_window));
        statusBar = new StatusBarView(rootView.findViewById(R.id.ios11_lock_statusBar));

        // Each page is inflated without a parent and is placed in the pager through the adapter.
        View ios11_lock_pass_code = inflater.inflate(R.layout.ios11_lock_pass_code, null);
        View ios11_lock_camera = inflater.inflate(R.layout.ios11_lock_camera, null);
        View ios11_lock_home = inflater.inflate(R.layout.ios11_lock_home, null);

        PassCodeView2 passcodeView = new PassCodeView2(ios11_lock_pass_code);
        passcodeView.setListener(pageCallback);
        // The order of these adds fixes the page indices (passcode 0, home 1, camera 2) that the
        // page listener and the dots depend on.
        pages.add(passcodeView);
        pages.add(new HomePageView(ios11_lock_home, this));
        pages.add(new BlankView(ios11_lock_camera));

        viewPager = (ViewPager) rootView.findViewById(R.id.ios11_lock_viewpager);
        // A limit of 1 keeps the pages on both sides of the current one alive, so from page 1 all
        // three pages stay created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new ViewItemPagerAdapter(pages));
        viewPager.setCurrentItem(1);

        controlCenter = new ControlCenterHolder(rootView.findViewById(R.id.ios11_lock_control_center), this);
        controlCenter.hide();

        shade = rootView.findViewById(R.id.ios11_lock_shade);
        shade.setAlpha(0);

        swipeToControlCenter = (SwipeToControlCenterView) rootView.findViewById(
                R.id.ios11_lock_swipe_to_control_center_view);
        swipeToControlCenter.setSwipeListener(swipeListener);
        wallpaper = (ImageView) rootView.findViewById(R.id.ios11_lock_wallpaperImageView);

        pageDots = (LinearLayout) rootView.findViewById(R.id.ios11_lock_page_dots_container);
        // There is one dot per page. Index 1 starts as selected to match the initial page. Index 2
        // uses the camera icon at a fixed 14 dp square, the others wrap their content, and every
        // dot gets 5 dp of margin on each side.
        pageDotImages = new ImageView[pages.size()];
        for (int i = 0; i < pageDotImages.length; i++) {
            ImageView view = new ImageView(getContext());
            pageDotImages[i] = view;
            if (i == 0) {
                pageDotImages[i].setImageResource(R.drawable.ios11_lock_page_dot_normal);
            } else if (i == 1) {
                pageDotImages[i].setImageResource(R.drawable.ios11_lock_page_dot_selected);

            } else if (i == 2) {
                pageDotImages[i].setImageResource(R.drawable.ios11_lock_page_camera_normal);
            }
            LinearLayout.LayoutParams params;
            if (i == 2) {
                params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(dpToPx(14),
                        dpToPx(14)));
            } else {
                params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            params.rightMargin = params.leftMargin = dpToPx(5);

            pageDots.addView(view, params);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The shade darkens only while position is 0 and a non-empty passcode is enabled, with
            // alpha = 1 - positionOffset. For example, 0.25 gives 0.75. Every other callback resets
            // it to 0.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Darken the background only when scrolling towards an enabled passcode page
                float alpha = 0;
                // The passcode preferences are read again on every scroll callback, so a changed
                // passcode takes effect without rebuilding the view.
                if (position == 0) {
                    String passcode = SettingDao.loadPreferences(context).getPassCodeValues();
                    if (SettingDao.loadPreferences(context).isPassCodeEnabled() && passcode != null
                            && passcode.length() > 0) {
                        alpha = 1 - positionOffset;
                    }
                }
                shade.setAlpha(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                SettingPreferences preferences = SettingDao.loadPreferences(context);
                // With no usable passcode, landing on page 0 goes through onLockChanged after 300 ms
                // instead of showing the keypad, so a pending notification still opens.
                if (!preferences.isPassCodeEnabled()
                        || preferences.getPassCodeValues() == null
                        || preferences.getPassCodeValues().length() <= 0) {
                    if (position == 0) {
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                pageCallback.onLockChanged();
                            }
                        }, 300);
                    }
                }
                // Only dots 0 and 1 swap between the normal and selected dot here; dot 2 uses the
                // camera drawables set just below.
                for (int i = 0; i < 2; i++) {
                    if (i == position) {
                        pageDotImages[i].setImageResource(R.drawable.ios11_lock_page_dot_selected);
                    } else {
                        pageDotImages[i].setImageResource(R.drawable.ios11_lock_page_dot_normal);
                    }
                }
                if (position == 2) {
                    pageDotImages[2].setImageResource(R.drawable.ios11_lock_page_camera_selected);
                } else {
                    pageDotImages[2].setImageResource(R.drawable.ios11_lock_page_camera_normal);
                }
                // The control center swipe is enabled only on the home page. Returning to home
                // also clears any partly typed passcode.
                if (position == 1) {
                    swipeToControlCenter.setSwipeAble(true);
                    if (pages.get(0) != null && pages.get(0) instanceof PassCodeView2) {
                        ((PassCodeView2) pages.get(0)).reset();
                    }
                } else if (position == 0) {
                    swipeToControlCenter.setSwipeAble(false);
                } else if (position == 2) {
                    swipeToControlCenter.setSwipeAble(false);
                    // The 300 ms delay lets the camera page settle before snapping back home and
                    // showing the camera alert.
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            resetToHome();
                            alertWindow.showAlert("_____android.camera");
                        }
                    }, 300);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadWallpaper() {
        // With no saved wallpaper, an empty URI is resolved and the signature is "0". Using the
        // timestamp as the signature makes Glide load the image again when the saved item's
        // timestamp changes, instead of reusing its cached image for the same URI.
        WallpaperItem item = SettingDao.loadWallpaper(context.getApplicationContext());
        String uri = "";
        if (item != null) {
            uri = item.getUrl();
        }
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(WallpaperUriResolver.resolveUri(context.getApplicationContext(), uri))
                .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(item != null ? item.getTimestamp() : 0)))
                .into(wallpaper);
    }

    @Override
    public void onAttach() {
        // The whole attach sequence is posted: it returns to page 1, attaches every child holder,
        // loads the wallpaper and then posts events 8 and 9 on the default EventBus.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                viewPager.setCurrentItem(1);
                statusBar.onAttach();
                controlCenter.onAttach();
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).onAttach();
                }
                alertWindow.onAttach();
                loadWallpaper();
                org.greenrobot.eventbus.EventBus.getDefault().post(new LockEvent(8));
                org.greenrobot.eventbus.EventBus.getDefault().post(new LockEvent(9));
            }
        });
    }

    @Override
    public void handleEvent(LockEvent event) {
        if (controlCenter != null) {
            controlCenter.handleEvent(event);
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).handleEvent(event);
        }
    }

    @Override
    public void setPageInfo(String pageAppTag, long pageTime) {
        super.setPageInfo(pageAppTag, pageTime);
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onDetach() {
        // Posted like attach, so children are detached in the same order on the UI handler,
        // followed by clearing any pending page info.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                statusBar.onDetach();
                controlCenter.onDetach();
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).onDetach();
                }
                alertWindow.onDetach();
                clearPageInfo();
            }
        });
    }

    @Override
    public void show() {
        // Replaces rootView with a freshly inflated layout; the holders built in initViews keep
        // the views they found earlier.
        rootView = inflater.inflate(R.layout.ios11_lock, null);
    }

    @Override
    public void hide() {
        // Passes onDestroy to every page; for the home page this reloads its notifications.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        // Resets the control center, when it exists, and then every page.
        if (controlCenter != null) {
            controlCenter.onReset();
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).onReset();
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Only the home page at index 1 has its page info cleared here.
        pages.get(1).clearPageInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetToHome();
    }

    /**
     * Undoes everything that onProgress and onPageScrolled changed: it restores full alpha,
     * removes the shade, hides the control center, re-enables and re-centres the swipe handle, and
     * then returns to page 1 and clears the pending page info.
     */
    void resetToHome() {
        shade.setAlpha(0);
        viewPager.setAlpha(1);
        statusBar.getView().setAlpha(1);
        pageDots.setAlpha(1);
        controlCenter.hide();
        swipeToControlCenter.setSwipeAble(true);
        swipeToControlCenter.resetHandlePosition();
        viewPager.setCurrentItem(1);
        clearPageInfo();
    }
}

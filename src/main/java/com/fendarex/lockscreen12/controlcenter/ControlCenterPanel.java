/*
 * Builds and drives a control panel on the lock page. setupViews finds the tiles inside the
 * container, wires their click and touch handlers and fills the app grid, and layoutPanels sizes
 * every tile once the container has real dimensions. Toggle tiles read and change system settings
 * through SystemControls, while wifi and bluetooth icons are refreshed by NetworkMonitor callbacks
 * registered in onAttach and removed in onDetach. Media controls post LockEvents on the default
 * EventBus on API 21 and up, or broadcast music commands below it, and handleEvent updates the
 * play button and track text from incoming events. show and hide animate the tiles and switch the
 * adapter's edit mode, and most UI refreshes are posted to one static Handler.
 */
package com.fendarex.lockscreen12.controlcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.zalvabex.uielements.ios11.animation.TouchAnimationHelper;
import com.zalvabex.uielements.ios12.PanelButton;
import com.zalvabex.uielements.ios12.PanelSeekBar;
import com.zalvabex.uielements.ios12.UiElement;
import com.zalvabex.uielements.ios12.animation.AnimationListener;
import com.zalvabex.uielements.ios12.animation.Animator;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.adapter.Ios12ControlCenterAdapter;
import com.fendarex.lockscreen12.monitor.LayoutWaiter;
import com.fendarex.lockscreen12.monitor.NetworkMonitor;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.SystemControls;
import com.fendarex.lockscreen12.model.ControlCenterApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves one lock page host; offset and the tile sizes only hold real values after
 * layoutPanels has run.
 */
class ControlCenterPanel extends BaseViewHolder2 {
    private IosLockPage host;

    /**
     * Static, so every instance shares it; a no-argument Handler binds to the looper of the thread
     * that initializes the class, and posted refreshes run there in posting order.
     */
    private static Handler handler = new Handler();
    private View airplaneButton;
    private View cellularButton;
    private View wifiButton;
    private View bluetoothButton;
    private ImageView airplaneImage;
    private ImageView cellularImage;
    private ImageView wifiImage;
    private ImageView bluetoothImage;
    private ImageView playPauseImage;
    private ImageView nextImage;
    private ImageView prevImage;
    private TextView titleText;
    private TextView artistText;

    /**
     * Pixels of free space on each side of the centered container, set by layoutPanels and read
     * through getOffset; it stays 0 until the first layout.
     */
    private int offset = 0;

    private View wirelessView;
    private View musicView;
    private View mirrorView;
    private PanelButton autoRotateButton;
    private PanelButton dndButton;
    private PanelSeekBar brightnessSeekBar;
    private PanelSeekBar volumeSeekBar;
    private GridView appsGrid;
    private Ios12ControlCenterAdapter appAdapter;


    /**
     * Set at the end of layoutPanels; onAttach checks it so its delayed fallback lays out only
     * when the layout callback has not done so yet.
     */
    private boolean layoutDone;
    private boolean panelVisible = false;

    private NetworkMonitor stateMonitor;

    /**
     * Tiles that scale in on show and are hidden on hide; the apps grid is not in the list, so it
     * gets no scale animation.
     */
    private List<View> animatedViews = new ArrayList<View>();

    // last playback state reported by the media events
    private int playState = -1;

    /**
     * setupViews runs at once, so every view field is assigned before any other method here is
     * called; it relies on the inherited view and context being set by the super constructor.
     */
    public ControlCenterPanel(View view, IosLockPage host) {
        super(view);
        this.host = host;
        setupViews();
    }

    /**
     * Scales from 30% to full size about the view's centre over 200 ms. The view is made visible
     * first because hide leaves tiles invisible, and with fill disabled the view ends at its
     * normal scale. Clearing first drops an animation left over from an earlier show.
     */
    private static void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(false);
        animation.setFillEnabled(false);
        animation.setDuration(200);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    private void setupViews() {
        stateMonitor = new NetworkMonitor(context);

        View container = view.findViewById(R.id.ios12x_control_center_container);
        //wireless panel
        wirelessView = container.findViewById(R.id.ios12x_control_center_wirelessView);
        musicView = container.findViewById(R.id.ios12x_control_center_musicView);

        dndButton = (PanelButton) container.findViewById(R.id.ios12x_control_center_dndView);
        // The toggle call runs first and the refresh is posted, so the checked state is read back
        // from the system after the change instead of being flipped locally.
        dndButton.setOnClickListener(v -> {
            SystemControls.toggleSilentMode(context);
            handler.post(() -> updateDnd());
        });
        // Initial checked state comes from the current system setting, not from the layout.
        updateDnd();

        brightnessSeekBar = (PanelSeekBar) container.findViewById(R.id.ios12x_control_center_brightnessSeekBar);
        volumeSeekBar = (PanelSeekBar) container.findViewById(R.id.ios12x_control_center_volumeSeekBar);
        appsGrid = (GridView) container.findViewById(R.id.ios12x_control_center_apps_gridView);

        airplaneButton = container.findViewById(R.id.ios12x_control_center_wireless_airplaneButton);
        airplaneImage = (ImageView) container.findViewById(R.id.ios12x_control_center_wireless_airplaneImageView);
        cellularButton = container.findViewById(R.id.ios12x_control_center_wireless_cellularButton);
        cellularImage = (ImageView) container.findViewById(R.id.ios12x_control_center_wireless_cellularImageView);
        wifiButton = container.findViewById(R.id.ios12x_control_center_wireless_wifiButton);
        wifiImage = (ImageView) container.findViewById(R.id.ios12x_control_center_wireless_wifiImageView);
        bluetoothButton = container.findViewById(R.id.ios12x_control_center_wireless_bluetoothButton);
        bluetoothImage = (ImageView) container.findViewById(R.id.ios12x_control_center_wireless_bluetoothImageView);

        AnimationListener animator = new AnimationListener();
        TouchAnimationHelper.PanelTouchConfig panelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        // The panel background scales itself on touch (not its parent); the buttons inside get
        // their own default config.
        panelTouchConfig.useParentView = false;
        Animator.attachTouchAnimation(animator, panelTouchConfig);
        wirelessView.setOnTouchListener(animator.getTouchListener());

        autoRotateButton = (PanelButton) container.findViewById(R.id.ios12x_control_center_autoRotateView);
        autoRotateButton.setIconResources(R.drawable.ios12_control_center_lock_device_off,
                R.drawable.ios12_control_center_lock_device_on);
        // Same pattern as the silent-mode tile: toggle the system setting, then post a read-back
        // of the real state.
        autoRotateButton.setOnClickListener(v -> {
            SystemControls.toggleAutoRotation(context);
            handler.post(() -> updateAutoRotate());
        });
        updateAutoRotate();

        // Each progress change is posted rather than applied inside the seek bar callback;
        // brightness gets no starting value here because onAttach sets it.
        brightnessSeekBar.setProgressListener(progress -> {
            handler.post(() -> SystemControls.setBrightnessPercent(context, progress));
        });

        // The starting value is set before the listener is attached, so this initial setProgress
        // cannot trigger a volume write.
        volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
        volumeSeekBar.setProgressListener(progress -> {
            handler.post(() -> SystemControls.setVolumePercent(context, progress));
        });

        // The music panel uses the same self-scaling touch config as the wireless panel.
        AnimationListener listener = new AnimationListener();
        TouchAnimationHelper.PanelTouchConfig config = new TouchAnimationHelper.PanelTouchConfig();
        config.useParentView = false;
        Animator.attachTouchAnimation(listener, config);
        musicView.setOnTouchListener(listener.getTouchListener());

        playPauseImage = (ImageView) container.findViewById(R.id.ios12x_control_center_musicView_play_pause_ImageView);
        nextImage = (ImageView) container.findViewById(R.id.ios12x_control_center_musicView_nextImageView);
        prevImage = (ImageView) container.findViewById(R.id.ios12x_control_center_musicView_prevImageView);

        titleText = (TextView) container.findViewById(R.id.ios12x_control_center_musicView_titleTextView);
        artistText = (TextView) container.findViewById(R.id.ios12x_control_center_musicView_artistTextView);

        // Each media control gets its own listener whose click goes to controlClickListener, which
        // tells controls apart by view id; layoutPanels later installs new listeners on these same
        // views.
        AnimationListener next = new AnimationListener();
        next.setClickListener(controlClickListener);
        nextImage.setOnTouchListener(next.getTouchListener());
        Animator.attachTouchAnimation(next, new TouchAnimationHelper.PanelTouchConfig());

        AnimationListener prev = new AnimationListener();
        prev.setClickListener(controlClickListener);
        prevImage.setOnTouchListener(prev.getTouchListener());
        Animator.attachTouchAnimation(prev, new TouchAnimationHelper.PanelTouchConfig());

        AnimationListener playPause = new AnimationListener();
        playPause.setClickListener(controlClickListener);
        playPauseImage.setOnTouchListener(playPause.getTouchListener());
        Animator.attachTouchAnimation(playPause, new TouchAnimationHelper.PanelTouchConfig());

        // The mirror tile is both animated and clickable through one listener; its click is routed
        // by id to an alert.
        mirrorView = container.findViewById(R.id.ios12x_control_center_mirrorView);
        AnimationListener mirror = new AnimationListener();
        mirror.setClickListener(controlClickListener);
        TouchAnimationHelper.PanelTouchConfig mirrorConfig = new TouchAnimationHelper.PanelTouchConfig();
        mirrorConfig.useParentView = false;
        Animator.attachTouchAnimation(mirror, mirrorConfig);
        mirrorView.setOnTouchListener(mirror.getTouchListener());

        //setup apps
        appAdapter = new Ios12ControlCenterAdapter(context);
        // Each entry carries an off and an on drawable plus a key string; timer, calculator and
        // camera pass the same drawable for both states.
        List<ControlCenterApp> apps = new ArrayList<>();
        apps.add(new ControlCenterApp(R.drawable.ios12_control_center_flashlight_off,
                R.drawable.ios12_control_center_flashlight_on, "_____android.flash.light"));
        apps.add(new ControlCenterApp(R.drawable.ios12_control_center_timer, R.drawable.ios12_control_center_timer,
                "_____android.timer"));
        apps.add(new ControlCenterApp(R.drawable.ios12_control_center_calculator, R.drawable.ios12_control_center_calculator,
                "_____android.calculator"));
        apps.add(new ControlCenterApp(R.drawable.ios12_control_center_camera, R.drawable.ios12_control_center_camera,
                "_____android.camera"));
        appAdapter.setApps(apps);
        // A tap on any app forwards the app's key to appClickListener.
        appAdapter.setOnAppClickListener(appClickListener);
        appsGrid.setAdapter(appAdapter);

        // Order here is the order in which show starts the scale animations.
        animatedViews.add(wirelessView);
        animatedViews.add(musicView);
        animatedViews.add(autoRotateButton);
        animatedViews.add(dndButton);
        animatedViews.add(brightnessSeekBar);
        animatedViews.add(volumeSeekBar);
        animatedViews.add(mirrorView);

        // layout panels
        LayoutWaiter.awaitLayout(container, new LayoutWaiter.LayoutCallback() {
            @Override
            public void onLayout(final View view) {
                // Sizes are derived from the container's measured width and height, so they can
                // only be computed after the first layout pass.
                layoutPanels();
            }
        });
        // Returns true for every action so the gesture stays with this view; when a touch reaching
        // the root ends or is cancelled, the host's lock view is reset and the panel hides.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        host.resetLockView();
                        hide();
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * The app's package name is handed to the host's alert window; nothing is launched directly
     * here.
     */
    private Ios12ControlCenterAdapter.Ios12AppClickListener appClickListener = app -> {
        host.alertWindow.showAlert(app.getPackageName());
    };

    /**
     * Uses one fixed look without reading any system state; the corner radius is half the button's
     * current width, so the background is round only once the button has a size.
     */
    private void updateAirplane() {
        airplaneButton.setBackground(UiElement.createRoundedDrawable(airplaneButton.getWidth() / 2,
                UiElement.darkOverlayAlt));
        airplaneImage.setVisibility(View.VISIBLE);
        airplaneImage.setImageResource(R.drawable.ios12_control_center_airplane);
    }

    /**
     * Like airplane, a fixed green look; no cellular state is read.
     */
    private void updateCellular() {
        cellularButton.setBackground(UiElement.createRoundedDrawable(cellularButton.getWidth() / 2,
                UiElement.green));
        cellularImage.setImageResource(R.drawable.ios12_control_center_cellular);
        cellularImage.setVisibility(View.VISIBLE);
    }

    /**
     * Background and icon follow the live wifi setting: blue and the on icon when enabled, white
     * and the off icon otherwise.
     */
    private void updateWifi() {
        if (SystemControls.isWifiEnabled(context)) {
            wifiImage.setImageResource(R.drawable.ios12_control_center_wifi_on);
            wifiButton.setBackground(UiElement.createRoundedDrawable(wifiButton.getWidth() / 2,
                    UiElement.primaryBlue));
        } else {
            wifiButton.setBackground(UiElement.createRoundedDrawable(wifiButton.getWidth() / 2,
                    UiElement.white));
            wifiImage.setImageResource(R.drawable.ios12_control_center_wifi_off);
        }
        wifiImage.setVisibility(View.VISIBLE);
    }

    /**
     * Background and icon follow the live bluetooth setting: accent blue when enabled, a light
     * overlay otherwise.
     */
    private void updateBluetooth() {
        if (SystemControls.isBluetoothEnabled()) {
            bluetoothImage.setImageResource(R.drawable.ios12_control_center_bluetooth_on);
            bluetoothButton.setBackground(UiElement.createRoundedDrawable(bluetoothButton.getWidth() / 2,
                    UiElement.accentBlue));
        } else {
            bluetoothImage.setImageResource(R.drawable.ios12_control_center_bluetooth_off);
            bluetoothButton.setBackground(UiElement.createRoundedDrawable(bluetoothButton.getWidth() / 2,
                    UiElement.lightOverlay));
        }
        bluetoothImage.setVisibility(View.VISIBLE);
    }

    private void updateAutoRotate() {
        autoRotateButton.setChecked(SystemControls.isAutoRotationOn(context));
    }

    private void updateDnd() {
        dndButton.setChecked(SystemControls.isSilentMode(context));
    }

    /**
     * Fits a grid of square cells, 4 across and 5 down, inside the container, sizes every tile as
     * a whole number of cells plus the gaps it spans, then shrinks the container to exactly that
     * grid and centres it.
     */
    private void layoutPanels() {
        int panelPadding = dpToPx(5);
        int panelInnerMargin = dpToPx(15);
        int panelHorizontalInnerMargin = dpToPx(15);
        int panelButtonSize = dpToPx(66);
        View parentView = view.findViewById(R.id.ios12x_control_center_container);
        int containerWidth = parentView.getWidth();
        int containerHeight = parentView.getHeight();
        // Example assuming dpToPx gives 15, 45 and 198 px for 5, 15 and 66 dp on a 1080x1600
        // container: across (1080-30-135)/4 = 228, down (1600-30-180)/5 = 278, so the smaller,
        // 228, is the most a cell can be.
        int maxButtonSize = (containerWidth - 2 * panelPadding - 3 * panelInnerMargin) / 4;
        int maxButtonSizeY = (containerHeight - 2 * panelPadding - 4 * panelHorizontalInnerMargin) / 5;
        maxButtonSize = maxButtonSize > maxButtonSizeY ? maxButtonSizeY : maxButtonSize;
        // The cell never exceeds 66 dp; in the example min(228, 198) = 198.
        panelButtonSize = maxButtonSize < panelButtonSize ? maxButtonSize : panelButtonSize;
        int containerHeightCalculated = 2 * panelPadding + 5 * panelButtonSize + 4 * panelInnerMargin;
        // Example: height 30+990+180 = 1200 and width 30+792+135 = 957, so offset becomes
        // (1080-957)/2 = 61 px.
        int containerWidthCalculated = 2 * panelPadding + 4 * panelButtonSize + 3 * panelHorizontalInnerMargin;

        // calculate horizontal offset
        offset = (containerWidth - containerWidthCalculated) / 2;

        RelativeLayout.LayoutParams wirelessParams = (RelativeLayout.LayoutParams) wirelessView.getLayoutParams();
        // A 2x2 tile spans two cells and the one gap between them: 2*198+45 = 441 px in the
        // example.
        wirelessParams.width = 2 * panelButtonSize + panelInnerMargin;
        wirelessParams.height = 2 * panelButtonSize + panelHorizontalInnerMargin;
        wirelessParams.setMargins(panelPadding, panelPadding, 0, 0);
        wirelessView.setLayoutParams(wirelessParams);

        RelativeLayout.LayoutParams musicParams = (RelativeLayout.LayoutParams) musicView.getLayoutParams();
        musicParams.width = 2 * panelButtonSize + panelInnerMargin;
        musicParams.height = 2 * panelButtonSize + panelHorizontalInnerMargin;
        musicParams.setMargins(panelInnerMargin, panelPadding, 0, 0);
        musicView.setLayoutParams(musicParams);

        RelativeLayout.LayoutParams autoRotateParams = (RelativeLayout.LayoutParams) autoRotateButton.getLayoutParams();
        autoRotateParams.width = panelButtonSize;
        autoRotateParams.height = panelButtonSize;
        autoRotateParams.setMargins(panelPadding, panelInnerMargin, 0, 0);
        autoRotateButton.setLayoutParams(autoRotateParams);

        RelativeLayout.LayoutParams dndParams = (RelativeLayout.LayoutParams) dndButton.getLayoutParams();
        dndParams.width = panelButtonSize;
        dndParams.height = panelButtonSize;
        dndParams.setMargins(panelInnerMargin, panelInnerMargin, 0, 0);
        dndButton.setLayoutParams(dndParams);

        RelativeLayout.LayoutParams brightnessParams = (RelativeLayout.LayoutParams) brightnessSeekBar.getLayoutParams();
        brightnessParams.width = panelButtonSize;
        // The sliders are one cell wide and two cells plus a gap tall.
        brightnessParams.height = 2 * panelButtonSize + panelHorizontalInnerMargin;
        brightnessParams.setMargins(panelInnerMargin, panelInnerMargin, 0, 0);
        brightnessSeekBar.setLayoutParams(brightnessParams);

        RelativeLayout.LayoutParams volumeParams = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
        volumeParams.width = panelButtonSize;
        volumeParams.height = 2 * panelButtonSize + panelHorizontalInnerMargin;
        volumeParams.setMargins(panelInnerMargin, panelInnerMargin, 0, 0);
        volumeSeekBar.setLayoutParams(volumeParams);

        RelativeLayout.LayoutParams mirrorParams = (RelativeLayout.LayoutParams) mirrorView.getLayoutParams();
        mirrorParams.width = 2 * panelButtonSize + panelInnerMargin;
        mirrorParams.height = panelButtonSize;
        mirrorParams.setMargins(panelPadding, panelInnerMargin, 0, 0);
        mirrorView.setLayoutParams(mirrorParams);

        RelativeLayout.LayoutParams appsParams = (RelativeLayout.LayoutParams) appsGrid.getLayoutParams();
        // The apps grid gets two cell rows plus a gap and the outer padding; its width comes from
        // the left and right padding margins.
        appsParams.height = 2 * panelButtonSize + panelInnerMargin + panelPadding;
        appsParams.setMargins(panelPadding, panelInnerMargin, panelPadding, 0);
        appsGrid.setLayoutParams(appsParams);

        //create panels' background
        int radius = panelButtonSize / 4;
        // Corners are a quarter of a cell, 198/4 = 49 px in the example, and the same radius is
        // reused for the app items.
        brightnessSeekBar.setRadius(radius);
        volumeSeekBar.setRadius(radius);
        autoRotateButton.setRadius(radius);
        dndButton.setRadius(radius);

        int panelBackgroundColor = context.getApplicationContext().getResources().getColor(R.color.ios12_panel_default_normal);

        GradientDrawable gradientDrawable = UiElement.createRoundedDrawable(radius, panelBackgroundColor);
        mirrorView.setBackground(gradientDrawable);

        gradientDrawable = UiElement.createRoundedDrawable(radius, panelBackgroundColor);
        wirelessView.setBackground(gradientDrawable);

        gradientDrawable = UiElement.createRoundedDrawable(radius, panelBackgroundColor);
        musicView.setBackground(gradientDrawable);

        ImageView[] buttons = {prevImage, playPauseImage, nextImage};
        panelInnerMargin = dpToPx(15);
        // Three buttons share the music tile's inner width: (441-90)/4 = 87 px each, and each is
        // as tall as half the tile, 220 px.
        int buttonSize = (musicParams.width - 2 * panelInnerMargin) / 4;
        for (int i = 0; i < buttons.length; i++) {
            ImageView button = buttons[i];
            button.setScaleX(0.8f);
            button.setScaleY(0.8f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            layoutParams.width = buttonSize;
            layoutParams.height = musicParams.width / 2;

            // special case for play/pause button
            if (i == 1) {
                // Only the middle button gets side margins, half a button on each side (43 px),
                // which takes up the fourth slot so the three stay centred.
                layoutParams.setMargins(buttonSize / 2, 0, buttonSize / 2, 0);
            }
            button.setLayoutParams(layoutParams);

            // New listeners replace those set in setupViews each time layout runs, with the same
            // click routing.
            AnimationListener listener = new AnimationListener();
            listener.setClickListener(controlClickListener);
            button.setOnTouchListener(listener.getTouchListener());
            Animator.attachTouchAnimation(listener, new TouchAnimationHelper.PanelTouchConfig());
        }

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        titleParams.width = musicParams.width - 2 * panelInnerMargin;
        // Title and artist each take half of the top half of the tile less a margin: (220-45)/2 =
        // 87 px in the example.
        titleParams.height = (musicParams.height / 2 - panelInnerMargin) / 2;
        titleParams.setMargins(panelInnerMargin, panelInnerMargin, panelInnerMargin, 0);
        titleText.setLayoutParams(titleParams);

        RelativeLayout.LayoutParams artistParams = (RelativeLayout.LayoutParams) artistText.getLayoutParams();
        artistParams.width = musicParams.width - 2 * panelInnerMargin;
        artistParams.height = (musicParams.height / 2 - panelInnerMargin) / 2;
        artistParams.setMargins(panelInnerMargin, 0, panelInnerMargin, 0);
        artistText.setLayoutParams(artistParams);

        // wireless panel
        panelInnerMargin = dpToPx(15);
        // Two buttons per row with three margins: (441-135)/2 = 153 px each, so a row uses
        // 2*(153+45) = 396 px of the 441.
        int widthLessMargins = wirelessParams.width - 3 * panelInnerMargin;
        buttonSize = widthLessMargins / 2;
        View[] wirelessButtons = {airplaneButton, cellularButton, wifiButton, bluetoothButton};
        ImageView[] wirelessImages = {airplaneImage,
                cellularImage, wifiImage, bluetoothImage};
        for (int i = 0; i < wirelessButtons.length; i++) {
            View button = wirelessButtons[i];
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) button.getLayoutParams();
            layoutParams.width = buttonSize;
            layoutParams.height = buttonSize;
            layoutParams.setMargins(panelInnerMargin, panelInnerMargin, 0, 0);
            button.setLayoutParams(layoutParams);

            ImageView imageView = wirelessImages[i];
            RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageViewParams.width = buttonSize;
            imageViewParams.height = buttonSize;
            imageView.setLayoutParams(imageViewParams);

            AnimationListener listener = new AnimationListener();
            listener.setClickListener(controlClickListener);
            button.setOnTouchListener(listener.getTouchListener());
            Animator.attachTouchAnimation(listener, new TouchAnimationHelper.PanelTouchConfig());
        }

        // Backgrounds use half the button width as their radius, so they are rebuilt here after
        // the buttons have been resized.
        updateBluetooth();
        updateWifi();
        updateAirplane();
        updateWifi();
        updateCellular();

        // apps
        appsGrid.setHorizontalSpacing(panelHorizontalInnerMargin);
        appsGrid.setVerticalSpacing(panelInnerMargin);
        // App cells match the panel cell size and corner radius so the grid lines up with the
        // tiles above.
        appAdapter.setItemSize(panelButtonSize, panelButtonSize, radius);

        // The container shrinks to the computed grid and is centred at the top; its existing top
        // margin is kept while the side and bottom margins are zeroed, which makes offset the gap
        // on each side.
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        parentParams.width = containerWidthCalculated;
        parentParams.height = containerHeightCalculated;
        parentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parentParams.setMargins(0, parentParams.topMargin, 0, 0);
        parentView.setLayoutParams(parentParams);

        layoutDone = true;
    }

    @Override
    public void onAttach() {
        // The listener is added before register so no state change reported right after
        // registering is missed; onDetach undoes both.
        stateMonitor.addListener(stateListener);
        stateMonitor.register();

        // Seek bars are refreshed on each attach since settings may have changed while the panel
        // was detached.
        if (null != brightnessSeekBar) {
            brightnessSeekBar.setProgress(SystemControls.getBrightnessPercent(context));
        }

        if (null != volumeSeekBar) {
            volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
        }

        // Fallback for when the layout callback has not fired 50 ms after attach; layoutDone keeps
        // it from laying out twice.
        handler.postDelayed(() -> {
            if (!layoutDone) {
                layoutPanels();
            }
        }, 50);
    }

    @Override
    public void handleEvent(LockEvent event) {
        // Only event types 7, 6 and 10 are handled, each on the handler so views are touched in
        // posting order; other types are ignored.
        switch (event.getType()) {
            case 7:
                handler.post(() -> {
                    if (null == playPauseImage) {
                        return;
                    }
                    // Type 7 must carry an Integer playback state; only paused and playing change
                    // the icon, but every value is recorded in playState.
                    int newPlayState = (int) event.getData();
                    switch (newPlayState) {
                        case PlaybackState.STATE_PAUSED: {
                            playPauseImage.setImageResource(R.drawable.ios12_control_center_music_play);
                            break;
                        }
                        case PlaybackState.STATE_PLAYING: {
                            playPauseImage.setImageResource(R.drawable.ios12_control_center_music_pause);
                            break;
                        }
                        default:
                            break;
                    }
                    // Stored so a later type 6 event knows whether a track is active; the starting
                    // -1 matches neither paused nor playing.
                    playState = newPlayState;
                });
                break;
            case 6:
                handler.post(() -> {
                    String [] titleArtist = (String[]) event.getData();
                    // Type 6 carries a String array that must be exactly [title, artist]; anything
                    // else is dropped.
                    if (null == titleArtist || 2 != titleArtist.length) {
                        return;
                    }

                    if (null != titleText && null != artistText) {
                        // Real text is shown only if at least one entry is not the empty string
                        // and the last state was paused or playing. Example: title "" and artist
                        // "A" while playing shows them, but the same pair with playState -1 shows
                        // the defaults. A null entry is not equal to "", so it counts as present.
                        if ((!TextUtils.equals("", titleArtist[0]) || !TextUtils.equals("", titleArtist[1]))
                                && (playState == PlaybackState.STATE_PAUSED ||
                                playState == PlaybackState.STATE_PLAYING)) {
                            titleText.setText(titleArtist[0]);
                            artistText.setText(titleArtist[1]);
                            return;
                        }

                        artistText.setText(R.string.music_default_artist);
                        titleText.setText(R.string.music_default_title);
                    }

                });
                break;
            case 10:
                handler.post(() -> {
                    // Type 10 carries a Boolean; only true restores the default track texts, and
                    // false changes nothing.
                    if ((boolean) event.getData() && null != artistText && null != titleText) {
                        artistText.setText(R.string.music_default_artist);
                        titleText.setText(R.string.music_default_title);
                    }
                });
                break;
            default:
                return;
        }
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach so the monitor stops calling into a detached panel.
        stateMonitor.removeListener(stateListener);
        stateMonitor.unregister();
    }

    @Override
    public void show() {
        super.show();
        // Work runs only when the panel is not already visible, so repeated show calls do not
        // replay the animation; the volume and all toggles are refreshed because they may have
        // changed while hidden.
        if (view.getVisibility() != View.VISIBLE) {
            handler.post(() -> {
                volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
                for (int i = 0; i < animatedViews.size(); i++) {
                    animateIn(animatedViews.get(i));
                }
                view.setVisibility(View.VISIBLE);
                appAdapter.startEditMode();
                updateWifi();
                updateAirplane();
                updateAutoRotate();
                updateBluetooth();
                updateCellular();
                updateDnd();
            });
            // Set right away, before the posted block has made the view visible.
            panelVisible = true;
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Tiles are made invisible here so the next show's animateIn starts each one from hidden.
        if (view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < animatedViews.size(); i++) {
                animatedViews.get(i).setVisibility(View.INVISIBLE);
            }
            appAdapter.stopEditMode();
            view.setVisibility(View.INVISIBLE);
            panelVisible = false;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        handler.post(() -> {
            // The volume bar is not overwritten while the user is dragging it.
            if (null != volumeSeekBar && !volumeSeekBar.pressed) {
                volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
            }
        });
    }

    /**
     * Both callbacks post their refresh instead of touching views directly, so updates are queued
     * on the handler.
     */
    private NetworkMonitor.NetworkListener stateListener = new NetworkMonitor.NetworkListenerAdapter() {
        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            handler.post(() -> updateBluetooth());
        }

        @Override
        public void onWifiStateChanged(int wifiState) {
            super.onWifiStateChanged(wifiState);
            handler.post(() -> updateWifi());
        }
    };

    /**
     * One listener serves every control and picks the action from the clicked view's id; ids not
     * listed do nothing.
     */
    private View.OnClickListener controlClickListener = v -> {
        switch (v.getId()) {
            case R.id.ios12x_control_center_musicView_play_pause_ImageView:
                // From API 21 the media keys post LockEvents with codes 1, 2 and 3 on the default
                // EventBus and skip the broadcast path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new LockEvent(1));
                    return;
                }
                Intent intent = new Intent("com.android.music.musicservicecommand");
                AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The command depends on whether music is playing now: active sends pause,
                // otherwise play, and a missing AudioManager also sends play.
                intent.putExtra("command", null != manager && manager.isMusicActive() ? "pause" : "play");
                context.sendBroadcast(intent);
                // The icon is set from a second check 200 ms later rather than guessed, so it
                // shows the state the player actually reached.
                handler.postDelayed(() -> {
                    if (null != manager && manager.isMusicActive()) {
                        playPauseImage.setImageResource(R.drawable.ios12_control_center_music_pause);
                    } else {
                        playPauseImage.setImageResource(R.drawable.ios12_control_center_music_play);
                    }
                }, 200);
                return;
            case R.id.ios12x_control_center_musicView_nextImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new LockEvent(2));
                    return;
                }
                Intent nextIntent = new Intent("com.android.music.musicservicecommand");
                nextIntent.putExtra("command", "next");
                context.sendBroadcast(nextIntent);
                return;
            case R.id.ios12x_control_center_musicView_prevImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new LockEvent(3));
                    return;
                }
                Intent prevIntent = new Intent("com.android.music.musicservicecommand");
                prevIntent.putExtra("command", "previous");
                context.sendBroadcast(prevIntent);
                return;
            case R.id.ios12x_control_center_mirrorView:
                // The mirror, airplane and cellular tiles only show an alert with a key string;
                // the wifi and bluetooth tiles change the setting directly.
                host.alertWindow.showAlert("_____android.settings");
                return;
            case R.id.ios12x_control_center_wireless_wifiButton:
                // No icon refresh follows the toggle; the wifi icon updates when the monitor
                // reports the state change.
                SystemControls.toggleWifi(context);
                return;
            case R.id.ios12x_control_center_wireless_airplaneButton:
                host.alertWindow.showAlert("_____android.airplane");
                return;
            case R.id.ios12x_control_center_wireless_cellularButton:
                host.alertWindow.showAlert("_____android.cellular");
                return;
            case R.id.ios12x_control_center_wireless_bluetoothButton:
                SystemControls.toggleBluetooth();
                return;
            default:
                return;
        }
    };

    /**
     * Used by callers to align with the centred container; it is 0 until layoutPanels has run.
     */
    public int getOffset() {
        return offset;
    }
}

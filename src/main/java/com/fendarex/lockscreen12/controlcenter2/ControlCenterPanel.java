/*
 * Builds and runs the lock screen's control-center panel: it looks up its child views, wires touch
 * and click handling to system toggles and media controls, and sizes every block from the
 * container's measured size. The constructor calls bindViews. bindViews sets up listeners and
 * schedules layoutPanels to run once the container has been laid out, and onAttach retries
 * layoutPanels after 50 ms if that has not happened yet. show and hide switch the panel's
 * visibility, and show refreshes each toggle from system state. handleEvent receives LockEvent
 * objects and updates the music title, artist and play/pause icon through the shared mainHandler.
 */
package com.fendarex.lockscreen12.controlcenter2;

import android.content.Context;
import android.content.Intent;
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
import com.fendarex.lockscreen12.adapter.Ios12ControlCenterAdapter;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.monitor.LayoutWaiter;
import com.fendarex.lockscreen12.monitor.NetworkMonitor;
import com.fendarex.lockscreen12.model.ControlCenterApp;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.SystemControls;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A view holder for the control-center overlay. The host page supplies the alert window used for
 * items that open a confirmation instead of acting directly, and it also supplies the swipe state
 * that is reset when a touch ends.
 */
class ControlCenterPanel extends BaseViewHolder2 {
    private Ios12LockPage host;
    /**
     * Set as soon as show decides to reveal the panel, before the posted visibility change has
     * run. Cleared in hide.
     */
    private boolean panelShown = false;

    private View wirelessView;
    private View musicView;
    private PanelButton dndButton;
    private PanelButton autoRotateButton;
    private PanelSeekBar brightnessSeekBar;
    private PanelSeekBar volumeSeekBar;
    private GridView appsGrid;

    /**
     * Feeds the app-shortcut grid. layoutPanels gives it the item size and corner radius, and
     * show/hide start and stop its edit mode.
     */
    private Ios12ControlCenterAdapter appAdapter;
    private static Handler mainHandler = new Handler();

    /**
     * Horizontal gap between the container's left edge and the centered panel. It is computed in
     * layoutPanels and returned by getLeftOffset, and it stays 0 until the first layout pass has
     * run.
     */
    private int leftOffset = 0;

    private View airplaneButton;
    private View cellularButton;
    private View wifiButton;
    private View bluetoothButton;

    private ImageView airplaneImage;
    private ImageView cellularImage;
    private ImageView wifiImage;
    private ImageView bluetoothImage;

    private ImageView prevImage;
    private ImageView nextImage;
    private ImageView playPauseImage;
    private TextView titleText;
    private TextView artistText;
    private View mirrorView;

    /**
     * The blocks that get the scale-in animation in show and are made invisible in hide. The app
     * grid is not in this list, so it appears and disappears only with the root view.
     */
    private List<View> panelViews = new ArrayList<>();

    /**
     * When a grid shortcut is tapped, its package name goes to the host's alert window rather than
     * launching anything here.
     */
    private Ios12ControlCenterAdapter.Ios12AppClickListener appSelectListener = app -> host.alertWindow.showAlert(app.getPackageName());

    /**
     * Becomes true at the end of layoutPanels. onAttach checks it so the delayed fallback layout
     * only runs when the layout-waiter callback has not already sized the panel.
     */
    private boolean layoutDone;

    public ControlCenterPanel(View container, Ios12LockPage host) {
        super(container);
        this.host = host;
        bindViews();
    }

    /**
     * 初始化UI上各个组件的事件
     */
    private void bindViews() {
        // The monitor is only created here. Its listener is added and it is registered in
        // onAttach, and both are undone in onDetach.
        stateMonitor = new NetworkMonitor(context);
        View panelView = view.findViewById(R.id.ios12x_control_center_container);

        wirelessView = panelView.findViewById(R.id.ios12x_control_center_wirelessView);
        musicView = panelView.findViewById(R.id.ios12x_control_center_musicView);

        dndButton = panelView.findViewById(R.id.ios12x_control_center_dndView);
        // The toggle runs first, then the button re-reads the silent-mode state on a later loop
        // turn. The checked state therefore reflects what the system reports, not an assumed flip.
        dndButton.setOnClickListener(v -> {
            SystemControls.toggleSilentMode(context);
            mainHandler.post(() -> updateDnd());
        });

        // Seeds the checked state once at bind time. show refreshes it again every time the panel
        // opens.
        updateDnd();

        brightnessSeekBar = panelView.findViewById(R.id.ios12x_control_center_brightnessSeekBar);
        volumeSeekBar = panelView.findViewById(R.id.ios12x_control_center_volumeSeekBar);
        appsGrid = panelView.findViewById(R.id.ios12x_control_center_apps_gridView);

        airplaneButton = panelView.findViewById(R.id.ios12x_control_center_wireless_airplaneButton);
        airplaneImage = panelView.findViewById(R.id.ios12x_control_center_wireless_airplaneImageView);

        cellularButton = panelView.findViewById(R.id.ios12x_control_center_wireless_cellularButton);
        cellularImage = panelView.findViewById(R.id.ios12x_control_center_wireless_cellularImageView);

        wifiButton = panelView.findViewById(R.id.ios12x_control_center_wireless_wifiButton);
        wifiImage = panelView.findViewById(R.id.ios12x_control_center_wireless_wifiImageView);

        bluetoothButton = panelView.findViewById(R.id.ios12x_control_center_wireless_bluetoothButton);
        bluetoothImage = panelView.findViewById(R.id.ios12x_control_center_wireless_bluetoothImageView);
        AnimationListener wirelessViewListener = new AnimationListener();
        TouchAnimationHelper.PanelTouchConfig panelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        // The wireless and music blocks scale themselves on touch (not their parent); their inner
        // buttons get their own animated listeners.
        panelTouchConfig.useParentView = false;
        // Only the touch animation is attached to the whole wireless block. The four radio buttons
        // inside get their own click-enabled listeners in layoutPanels.
        Animator.attachTouchAnimation(wirelessViewListener, panelTouchConfig);
        wirelessView.setOnTouchListener(wirelessViewListener.getTouchListener());
        autoRotateButton = panelView.findViewById(R.id.ios12x_control_center_autoRotateView);

        // The first resource is the unchecked icon and the second the checked one, matching the
        // setChecked calls in updateAutoRotate.
        autoRotateButton.setIconResources(R.drawable.ios12_control_center_lock_device_off, R.drawable.ios12_control_center_lock_device_on);
        autoRotateButton.setOnClickListener(view -> {
            SystemControls.toggleAutoRotation(context);
            mainHandler.post(() -> updateAutoRotate());
        });
        updateAutoRotate();

        // Each progress change from the brightness slider is posted to mainHandler before it is
        // applied through SystemControls.
        brightnessSeekBar.setProgressListener((percent) -> {
            mainHandler.post(() -> SystemControls.setBrightnessPercent(context, percent));
        });

        // The volume bar starts at the current system volume. onAttach, show and onReset refresh
        // it again later.
        volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
        volumeSeekBar.setProgressListener(percent -> mainHandler.post(() -> SystemControls.setVolumePercent(context, percent)));

        AnimationListener musicViewListener = new AnimationListener();
        TouchAnimationHelper.PanelTouchConfig musicTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        musicTouchConfig.useParentView = false;
        Animator.attachTouchAnimation(musicViewListener, musicTouchConfig);
        musicView.setOnTouchListener(musicViewListener.getTouchListener());

        playPauseImage = panelView.findViewById(R.id.ios12x_control_center_musicView_play_pause_ImageView);
        nextImage = panelView.findViewById(R.id.ios12x_control_center_musicView_nextImageView);
        prevImage = panelView.findViewById(R.id.ios12x_control_center_musicView_prevImageView);
        titleText = panelView.findViewById(R.id.ios12x_control_center_musicView_titleTextView);
        artistText = panelView.findViewById(R.id.ios12x_control_center_musicView_artistTextView);

        // The next, previous and play/pause icons each get a listener that both animates the touch
        // and forwards clicks to buttonClickListener. layoutPanels attaches another such listener
        // to the same icons when it runs.
        AnimationListener nextLis = new AnimationListener();
        nextLis.setClickListener(buttonClickListener);
        nextImage.setOnTouchListener(nextLis.getTouchListener());
        Animator.attachTouchAnimation(nextLis, new TouchAnimationHelper.PanelTouchConfig());

        AnimationListener prevLis = new AnimationListener();
        prevLis.setClickListener(buttonClickListener);
        prevImage.setOnTouchListener(prevLis.getTouchListener());
        Animator.attachTouchAnimation(prevLis, new TouchAnimationHelper.PanelTouchConfig());

        AnimationListener playPauseLis = new AnimationListener();
        playPauseLis.setClickListener(buttonClickListener);
        playPauseImage.setOnTouchListener(playPauseLis.getTouchListener());
        Animator.attachTouchAnimation(playPauseLis, new TouchAnimationHelper.PanelTouchConfig());

        // The mirror tile reacts as a single block and forwards its click to buttonClickListener,
        // which shows an alert for it.
        mirrorView = panelView.findViewById(R.id.ios12x_control_center_mirrorView);
        AnimationListener mirrorListener = new AnimationListener();
        mirrorListener.setClickListener(buttonClickListener);
        TouchAnimationHelper.PanelTouchConfig mirrorTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        mirrorTouchConfig.useParentView = false;
        Animator.attachTouchAnimation(mirrorListener, mirrorTouchConfig);
        mirrorView.setOnTouchListener(mirrorListener.getTouchListener());


        appAdapter = new Ios12ControlCenterAdapter(context);
        // Four default shortcuts. Only the first has different off and on icons; the other three
        // use the same drawable for both states.
        List<ControlCenterApp> defaultApps = new ArrayList<>();
        defaultApps.add(new ControlCenterApp(R.drawable.ios12_control_center_flashlight_off, R.drawable.ios12_control_center_flashlight_on, "_____android.flash.light"));
        defaultApps.add(new ControlCenterApp(R.drawable.ios12_control_center_timer, R.drawable.ios12_control_center_timer, "_____android.timer"));
        defaultApps.add(new ControlCenterApp(R.drawable.ios12_control_center_calculator, R.drawable.ios12_control_center_calculator, "_____android.calculator"));
        defaultApps.add(new ControlCenterApp(R.drawable.ios12_control_center_camera, R.drawable.ios12_control_center_camera, "_____android.camera"));

        appAdapter.setApps(defaultApps);
        appAdapter.setOnAppClickListener(appSelectListener);
        appsGrid.setAdapter(appAdapter);

        // Listed in the order show animates them in.
        panelViews.add(wirelessView);
        panelViews.add(musicView);
        panelViews.add(autoRotateButton);
        panelViews.add(dndButton);
        panelViews.add(brightnessSeekBar);
        panelViews.add(volumeSeekBar);
        panelViews.add(mirrorView);

        // Sizes depend on the container's measured width and height, so layoutPanels must wait
        // until the container has been laid out.
        LayoutWaiter.awaitLayout(panelView, new LayoutWaiter.LayoutCallback() {
            @Override
            public void onLayout(View v) {
                layoutPanels();
            }
        });

        // The root view consumes every touch by returning true. When a finger lifts or the gesture
        // is cancelled, it resets the host's swipe tracking and hides the panel.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        host.resetSwipeState();
                        hide();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Always draws the airplane button with the same dark overlay and icon; no system state is
     * read. The corner radius passed is half the button's current width.
     */
    private void updateAirplane() {
        airplaneButton.setBackground(UiElement.createRoundedDrawable(airplaneButton.getWidth() / 2, UiElement.darkOverlayAlt));
        airplaneImage.setVisibility(View.VISIBLE);
        airplaneImage.setImageResource(R.drawable.ios12_control_center_airplane);
    }

    /**
     * Like updateAirplane, this always shows the cellular button in green with a fixed icon,
     * whatever the radio state.
     */
    private void updateCellular() {
        cellularButton.setBackground(UiElement.createRoundedDrawable(cellularButton.getWidth() / 2, UiElement.green));
        cellularImage.setImageResource(R.drawable.ios12_control_center_cellular);
        cellularImage.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the icon and a blue or white background from SystemControls.isWifiEnabled. It runs
     * from layoutPanels, from show and from the network listener's Wi-Fi callback.
     */
    private void updateWifi() {
        if (SystemControls.isWifiEnabled(context)) {
            wifiImage.setImageResource(R.drawable.ios12_control_center_wifi_on);
            wifiButton.setBackground(UiElement.createRoundedDrawable(wifiButton.getWidth() / 2, UiElement.primaryBlue));
        } else {
            wifiButton.setBackground(UiElement.createRoundedDrawable(wifiButton.getWidth() / 2, UiElement.white));
            wifiImage.setImageResource(R.drawable.ios12_control_center_wifi_off);
        }
        wifiImage.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors SystemControls.isBluetoothEnabled with an on or off icon and background. The network
     * listener calls it again when the Bluetooth state changes.
     */
    private void updateBluetooth() {
        if (SystemControls.isBluetoothEnabled()) {
            bluetoothImage.setImageResource(R.drawable.ios12_control_center_bluetooth_on);
            bluetoothButton.setBackground(UiElement.createRoundedDrawable(bluetoothButton.getWidth() / 2, UiElement.accentBlue));
        } else {
            bluetoothImage.setImageResource(R.drawable.ios12_control_center_bluetooth_off);
            bluetoothButton.setBackground(UiElement.createRoundedDrawable(bluetoothButton.getWidth() / 2, UiElement.lightOverlay));
        }
        bluetoothImage.setVisibility(View.VISIBLE);
    }

    private void updateAutoRotate() {
        if (SystemControls.isAutoRotationOn(context)) {
            autoRotateButton.setChecked(true);
        } else {
            autoRotateButton.setChecked(false);
        }
    }

    private void updateDnd() {
        dndButton.setChecked(SystemControls.isSilentMode(context));
    }

    /**
     * Static entry point that lets other classes in this package run the private layout for a
     * given instance.
     */
    static void layoutPanels(ControlCenterPanel instance) {
        instance.layoutPanels();
    }

    /**
     * 计算各个组件的大小，并重绘
     */
    private void layoutPanels() {
        // Fits a 4-column by 5-row grid of square cells into the container and applies the
        // resulting sizes to each block. Example, assuming dpToPx gives 3 px per dp in a 1080x1500
        // container: spaceX=15, spaceY=45, innerPadding=45, preferred=198. The width term is
        // (1080-30-135)/4=228 and the height term is (1500-30-180)/5=258, so itemSize becomes
        // min(228,258,198)=198.
        View panelView = view.findViewById(R.id.ios12x_control_center_container);

        int spaceX = dpToPx(5);
        int spaceY = dpToPx(15);
        int innerPadding = dpToPx(15);
        int preferredButtonSize = dpToPx(66);

        int parentWidth = panelView.getWidth();
        int parentHeight = panelView.getHeight();

        int itemSize = Math.min((parentWidth - spaceX * 2 - innerPadding * 3) / 4, (parentHeight - spaceX * 2 - innerPadding * 4) / 5);
        itemSize = Math.min(itemSize, preferredButtonSize);

        // Continuing the example, panelWidth=198*4+135+30=957, panelHeight=198*5+30+180=1200 and
        // leftOffset=(1080-957)/2=61, using integer division.
        int panelWidth = itemSize * 4 + innerPadding * 3 + spaceX * 2;
        int panelHeight = itemSize * 5 + spaceX * 2 + innerPadding * 4;
        leftOffset = (parentWidth - panelWidth) / 2;
        RelativeLayout.LayoutParams wirelessParams = (RelativeLayout.LayoutParams) wirelessView.getLayoutParams();

        // The wireless and music blocks each span two cells plus one gap, making them squares of
        // 2*198+45=441 px in the example.
        wirelessParams.width = 2 * itemSize + innerPadding;
        wirelessParams.height = 2 * itemSize + spaceY;
        wirelessParams.setMargins(spaceX, spaceX, 0, 0);


        wirelessView.setLayoutParams(wirelessParams);

        RelativeLayout.LayoutParams musicParams = (RelativeLayout.LayoutParams) musicView.getLayoutParams();
        musicParams.width = 2 * itemSize + innerPadding;
        musicParams.height = 2 * itemSize + spaceY;
        musicParams.setMargins(innerPadding, spaceX, 0, 0);
        musicView.setLayoutParams(musicParams);

        RelativeLayout.LayoutParams autoRotateParams = (RelativeLayout.LayoutParams) autoRotateButton.getLayoutParams();
        autoRotateParams.width = itemSize;
        autoRotateParams.height = itemSize;
        autoRotateParams.setMargins(spaceX, spaceY, 0, 0);
        autoRotateButton.setLayoutParams(autoRotateParams);

        RelativeLayout.LayoutParams dndParams = (RelativeLayout.LayoutParams) dndButton.getLayoutParams();
        dndParams.width = itemSize;
        dndParams.height = itemSize;
        dndParams.setMargins(innerPadding, spaceY, 0, 0);
        dndButton.setLayoutParams(dndParams);

        RelativeLayout.LayoutParams brightnessParams = (RelativeLayout.LayoutParams) brightnessSeekBar.getLayoutParams();
        brightnessParams.width = itemSize;
        // The brightness and volume sliders are one cell wide and two cells tall.
        brightnessParams.height = 2 * itemSize + spaceY;
        brightnessParams.setMargins(innerPadding, spaceY, 0, 0);
        brightnessSeekBar.setLayoutParams(brightnessParams);

        RelativeLayout.LayoutParams volumeParams = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
        volumeParams.width = itemSize;
        volumeParams.height = 2 * itemSize + spaceY;
        volumeParams.setMargins(innerPadding, spaceY, 0, 0);
        volumeSeekBar.setLayoutParams(volumeParams);


        RelativeLayout.LayoutParams mirrorParams = (RelativeLayout.LayoutParams) mirrorView.getLayoutParams();
        mirrorParams.width = itemSize * 2 + innerPadding;
        mirrorParams.height = itemSize;
        mirrorParams.setMargins(spaceX, spaceY, 0, 0);
        mirrorView.setLayoutParams(mirrorParams);

        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) appsGrid.getLayoutParams();
        gridParams.height = itemSize * 2 + innerPadding + spaceX;
        gridParams.setMargins(spaceX, spaceY, spaceX, 0);
        appsGrid.setLayoutParams(gridParams);

        // A quarter of the cell size, 49 px in the example, is shared as the corner radius by the
        // sliders, the toggle buttons and the three rounded blocks.
        int radius = itemSize / 4;
        brightnessSeekBar.setRadius(radius);
        volumeSeekBar.setRadius(radius);
        autoRotateButton.setRadius(radius);
        dndButton.setRadius(radius);
        int panelButtonColorNormal = context.getApplicationContext().getResources().getColor(R.color.ios12_panel_default_normal);
        mirrorView.setBackground(UiElement.createRoundedDrawable(radius, panelButtonColorNormal));
        wirelessView.setBackground(UiElement.createRoundedDrawable(radius, panelButtonColorNormal));
        musicView.setBackground(UiElement.createRoundedDrawable(radius, panelButtonColorNormal));

        ImageView[] musicImages = {prevImage, playPauseImage, nextImage};
        // Each music icon is a quarter of the music block's width after 15 dp of padding on both
        // sides: (441-90)/4=87 px in the example. Its height is half the block width, 220 px.
        int musicImageSize = (musicParams.width - dpToPx(15) * 2) / 4;
        for (int j = 0; j < musicImages.length; j++) {
            ImageView imageView = musicImages[j];
            imageView.setScaleX(0.8F);
            imageView.setScaleY(0.8F);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = musicImageSize;
            params.height = musicParams.width / 2;
            // Only the middle icon, play/pause, gets side margins of half an icon width, which
            // spaces it from its neighbours.
            if (j == 1) {
                params.setMargins(musicImageSize / 2, 0, musicImageSize / 2, 0);
            }
            imageView.setLayoutParams(params);
            AnimationListener listener = new AnimationListener();
            listener.setClickListener(buttonClickListener);
            imageView.setOnTouchListener(listener.getTouchListener());
            Animator.attachTouchAnimation(listener, new TouchAnimationHelper.PanelTouchConfig());
        }

        RelativeLayout.LayoutParams titleLayoutParam = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        titleLayoutParam.width = musicParams.width - innerPadding * 2;
        // The title and artist rows each take half of the top half of the music block after
        // padding: (441/2-45)/2=87 px in the example.
        titleLayoutParam.height = (musicParams.height / 2 - innerPadding) / 2;
        titleLayoutParam.setMargins(innerPadding, innerPadding, innerPadding, 0);
        titleText.setLayoutParams(titleLayoutParam);

        RelativeLayout.LayoutParams artistLayoutParam = (RelativeLayout.LayoutParams) artistText.getLayoutParams();
        artistLayoutParam.width = musicParams.width - innerPadding * 2;
        artistLayoutParam.height = (musicParams.height / 2 - innerPadding) / 2;
        artistLayoutParam.setMargins(innerPadding, 0, innerPadding, 0);
        artistText.setLayoutParams(artistLayoutParam);

        // Two buttons per row with three paddings around them inside the wireless block:
        // (441-135)/2=153 px per button in the example.
        int wirelessBtnSize = (wirelessParams.width - 3 * innerPadding) / 2;

        View[] wirelessBtns = {airplaneButton, cellularButton, wifiButton, bluetoothButton};
        ImageView[] wirelessImages = {airplaneImage, cellularImage, wifiImage, bluetoothImage};
        for (int i = 0; i < wirelessBtns.length; i++) {
            View wirelessBtn = wirelessBtns[i];
            GridLayout.LayoutParams gridLp = (GridLayout.LayoutParams) wirelessBtn.getLayoutParams();
            gridLp.width = wirelessBtnSize;
            gridLp.height = wirelessBtnSize;
            gridLp.setMargins(innerPadding, innerPadding, 0, 0);
            wirelessBtn.setLayoutParams(gridLp);

            ImageView image = wirelessImages[i];
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            iconParams.width = wirelessBtnSize;
            iconParams.height = wirelessBtnSize;
            image.setLayoutParams(iconParams);
            AnimationListener listener = new AnimationListener();
            listener.setClickListener(buttonClickListener);
            wirelessBtn.setOnTouchListener(listener.getTouchListener());
            Animator.attachTouchAnimation(listener, new TouchAnimationHelper.PanelTouchConfig());
        }

        // The radio buttons are repainted here so their backgrounds pick up the sizes just
        // assigned.
        updateBluetooth();
        updateWifi();
        updateAirplane();
        updateWifi();
        updateCellular();

        appsGrid.setHorizontalSpacing(innerPadding);
        appsGrid.setVerticalSpacing(spaceY);
        // The grid gets the same square cell size and corner radius as the rest of the panel, so
        // its items line up with the other blocks.
        appAdapter.setItemSize(itemSize, itemSize, radius);

        // The container shrinks to the computed panel size and is pinned to the top center. It
        // keeps its existing top margin and clears the other margins.
        RelativeLayout.LayoutParams panelViewParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        panelViewParams.width = panelWidth;
        panelViewParams.height = panelHeight;
        panelViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panelViewParams.setMargins(0, panelViewParams.topMargin, 0, 0);
        panelView.setLayoutParams(panelViewParams);
        // Set last, so the fallback in onAttach can still run if anything above throws before this
        // point.
        layoutDone = true;
    }

    /**
     * 面板上各个按钮的点击监听者
     */
    private View.OnClickListener buttonClickListener = v -> {
        // Routes clicks by view id. On Lollipop and later, the three media buttons post LockEvent
        // types 1, 2 and 3 on the default EventBus. On older releases they broadcast the music
        // service command intent instead.
        switch (v.getId()) {
            case R.id.ios12x_control_center_musicView_play_pause_ImageView: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new LockEvent(1));
                } else {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Chooses pause or play from whether audio is active before the broadcast is
                    // sent.
                    i.putExtra("command", (am != null && am.isMusicActive()) ? "pause" : "play");
                    context.sendBroadcast(i);
                    // The icon is re-read 200 ms later because the player changes state
                    // asynchronously after the broadcast. It shows pause while music is active and
                    // play otherwise.
                    mainHandler.postDelayed(() -> {
                        if (am != null && am.isMusicActive()) {
                            playPauseImage.setImageResource(R.drawable.ios12_control_center_music_pause);
                        } else {
                            playPauseImage.setImageResource(R.drawable.ios12_control_center_music_play);
                        }
                    }, 200);
                }
            }
            break;
            case R.id.ios12x_control_center_musicView_nextImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new LockEvent(2));
                } else {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "next");
                    context.sendBroadcast(i);
                }
                break;
            case R.id.ios12x_control_center_musicView_prevImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new LockEvent(3));
                } else {
                    Intent i = new Intent("com.android.music.musicservicecommand");
                    i.putExtra("command", "previous");
                    context.sendBroadcast(i);
                }
                break;
            // Airplane, cellular and mirror only ask the host's alert window to show an alert
            // keyed by a fixed string. Wi-Fi and Bluetooth toggle directly, and the network
            // listener repaints them once the change arrives.
            case R.id.ios12x_control_center_wireless_airplaneButton:
                host.alertWindow.showAlert("_____android.airplane");
                break;
            case R.id.ios12x_control_center_wireless_bluetoothButton:
                SystemControls.toggleBluetooth();
                break;
            case R.id.ios12x_control_center_wireless_cellularButton:
                host.alertWindow.showAlert("_____android.cellular");
                break;
            case R.id.ios12x_control_center_wireless_wifiButton:
                SystemControls.toggleWifi(context);
                break;
            case R.id.ios12x_control_center_mirrorView:
                host.alertWindow.showAlert("_____android.settings");
                break;
        }

    };
    private NetworkMonitor stateMonitor;
    /**
     * Listens for radio changes from stateMonitor and posts the repaint to mainHandler, so the UI
     * updates happen from that handler whatever thread delivers the callback.
     */
    private NetworkMonitor.NetworkListener stateListener = new NetworkMonitor.NetworkListenerAdapter() {
        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            mainHandler.post(() -> {
                updateBluetooth();
            });
        }

        @Override
        public void onWifiStateChanged(int state) {
            super.onWifiStateChanged(state);
            mainHandler.post(() -> {
                updateWifi();
            });
        }
    };

    /**
     * Last playback state received in a type-7 event, starting at -1. Metadata from type-6 events
     * is shown only while this equals STATE_PAUSED or STATE_PLAYING.
     */
    private int musicState = -1;

    @Override
    public void onAttach() {
        // Starts radio-state callbacks while the panel is attached. onDetach removes the listener
        // and unregisters the monitor.
        stateMonitor.addListener(stateListener);
        stateMonitor.register();

        // The sliders are seeded from the current system brightness and volume each time the panel
        // is attached.
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setProgress(SystemControls.getBrightnessPercent(context));
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
        }

        // Fallback in case the layout-waiter callback has not run within 50 ms of attaching.
        // layoutDone keeps the layout from being repeated if it already ran.
        mainHandler.postDelayed(() -> {
            if (!layoutDone) {
                layoutPanels();
            }
        }, 50);
    }

    @Override
    public void handleEvent(LockEvent event) {
        switch (event.getType()) {
            case 6:
                // Expects a two-element String array of title then artist. Anything else is
                // ignored. If both strings are empty, or no paused/playing state has been seen
                // yet, the default title and artist strings are shown instead.
                mainHandler.post(() -> {
                    String[] meta = (String[]) event.getData();
                    if (meta == null || 2 != meta.length) {
                        return;
                    }
                    if (artistText == null || titleText == null) {
                        return;
                    }
                    if ((TextUtils.equals("", meta[0])
                            && TextUtils.equals("", meta[1]))
                            || (musicState != PlaybackState.STATE_PAUSED && musicState != PlaybackState.STATE_PLAYING)) {
                        artistText.setText(R.string.music_default_artist);
                        titleText.setText(R.string.music_default_title);
                    } else {
                        titleText.setText(meta[0]);
                        artistText.setText(meta[1]);
                    }
                });
                break;
            case 7:
                mainHandler.post(() -> {
                    if (playPauseImage == null) {
                        return;
                    }
                    // The payload must be an Integer, because the cast unboxes it. Paused shows
                    // the play icon and playing shows the pause icon; other states leave the icon
                    // alone but are still stored in musicState.
                    int state = (int) event.getData();
                    switch (state) {
                        case PlaybackState.STATE_PAUSED:
                            playPauseImage.setImageResource(R.drawable.ios12_control_center_music_play);
                            break;
                        case PlaybackState.STATE_PLAYING:
                            playPauseImage.setImageResource(R.drawable.ios12_control_center_music_pause);
                            break;
                        default:
                            break;
                    }
                    musicState = state;
                });
                break;
            case 10:
                mainHandler.post(() -> {
                    // A true boolean payload resets the title and artist to their defaults. A
                    // false payload changes nothing.
                    boolean isCharging = (boolean) event.getData();
                    if (isCharging) {
                        if (artistText == null || titleText == null) {
                            return;
                        }
                        artistText.setText(R.string.music_default_artist);
                        titleText.setText(R.string.music_default_title);
                    }

                });
                break;
        }
    }

    @Override
    public void onDetach() {
        stateMonitor.removeListener(stateListener);
        stateMonitor.unregister();
    }

    @Override
    public void show() {
        super.show();
        // Nothing happens if the root view is already visible. Otherwise the refresh is posted:
        // the volume is updated, each block scales in, the root is shown, grid edit mode starts
        // and every toggle is re-read from the system.
        if (view.getVisibility() != View.VISIBLE) {
            mainHandler.post(() -> {
                volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
                for (int i = 0; i < panelViews.size(); i++) {
                    animateIn(panelViews.get(i));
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
            panelShown = true;
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Unlike show, this runs synchronously. Blocks and root become INVISIBLE, not GONE, so
        // they keep their laid-out sizes for the next show.
        if (view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < panelViews.size(); i++) {
                panelViews.get(i).setVisibility(View.INVISIBLE);
            }
            appAdapter.stopEditMode();
            view.setVisibility(View.INVISIBLE);
            panelShown = false;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        mainHandler.post(() -> {
            // The volume refresh is skipped while the user is holding the volume slider, so the
            // system value cannot yank the thumb out from under the finger.
            if (volumeSeekBar != null && !volumeSeekBar.pressed) {
                volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
            }
        });

    }

    /**
     * Makes the view visible and scales it from 30% to full size about its center over 200 ms. Any
     * running animation is cleared first. With fill disabled, the view is left at its normal
     * transform when the animation ends.
     */
    private static void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = new ScaleAnimation(0.3F, 1F, 0.3F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setFillAfter(false);
        animation.setFillEnabled(false);
        animation.setDuration(200);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * Horizontal offset of the centered panel within its container. It is 0 until layoutPanels has
     * run.
     */
    public int getLeftOffset() {
        return leftOffset;
    }
}

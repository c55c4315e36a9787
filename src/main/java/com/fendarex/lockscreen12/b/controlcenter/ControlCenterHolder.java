/*
 * Builds and drives a lock-screen control panel made of square tiles: wireless toggles, a music
 * player, auto-rotate and silent-mode buttons, brightness and volume sliders, a mirror tile and a
 * grid of four app shortcuts. The constructor calls bindViews, which finds every view, wires the
 * listeners and hands layoutViews to LayoutWaiter.awaitLayout with the container. layoutViews
 * sizes all tiles from one computed button size and leaves the panel invisible. show and hide
 * switch visibility and animate the tiles, onAttach and onDetach register and unregister the
 * network monitor, and handleEvent updates the music tile from lock events, with UI work posted
 * through one shared static Handler.
 */
package com.fendarex.lockscreen12.b.controlcenter;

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
import com.zalvabex.uielements.ios11.IosColors;
import com.zalvabex.uielements.ios11.PanelButton;
import com.zalvabex.uielements.ios11.PanelSeekBar;
import com.zalvabex.uielements.ios11.animation.TouchAnimationHelper;
import com.zalvabex.uielements.ios11.animation.TouchListenerHelper;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.adapter.Ios11ControlCenterAdapter;
import com.fendarex.lockscreen12.monitor.LayoutWaiter;
import com.fendarex.lockscreen12.monitor.NetworkMonitor;
import com.fendarex.lockscreen12.model.ControlCenterApp;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.SystemControls;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * View holder for the control panel. It relies on the inherited view and context fields, and on
 * the host for resetToHome and its alertWindow, which shows a dialog for a given key string.
 */
class ControlCenterHolder extends BaseViewHolder2 {
    private LockScreenView host;
    /**
     * Static, so every instance shares it. The no-argument Handler binds to the looper of the
     * thread that first loads this class, and all deferred UI updates in this class run there.
     */
    private static Handler mainHandler = new Handler();

    private View wirelessView;
    private View musicView;

    private PanelButton dndButton;
    private PanelSeekBar brightnessSeekBar;
    private PanelSeekBar volumeSeekBar;
    private GridView appsGrid;
    private Ios11ControlCenterAdapter appAdapter;
    private View mirrorView;

    private View airplaneButton;
    private ImageView airplaneImage;
    private View cellularButton;
    private ImageView cellularImage;
    private View wifiButton;
    private ImageView wifiImage;
    private View bluetoothButton;
    private ImageView bluetoothImage;

    private PanelButton autoRotateButton;

    private ImageView playPauseImage;
    private ImageView nextImage;
    private ImageView previousImage;

    private TextView titleText;
    private TextView artistText;

    private boolean active = false;
    private NetworkMonitor networkMonitor;
    /**
     * The seven tiles that show() animates in one by one and hide() makes invisible one by one;
     * the apps grid is not among them, so it is not part of that scale animation.
     */
    private List<View> controlViews = new ArrayList<>();

    /**
     * One click listener shared by the music buttons, the four wireless buttons and the mirror
     * tile; it dispatches on the clicked view's id, so any new button needs both an id case here
     * and this listener attached.
     */
    private View.OnClickListener buttonClickListener=view->{
        switch (view.getId()) {
            case R.id.ios11_control_center_musicView_play_pause_ImageView:

                // On Lollipop and newer, media control goes out as a LockEvent on the EventBus and
                // the icon is updated later by the type 7 event in handleEvent, not here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Play / pause command
                    EventBus.getDefault().post(new LockEvent(1));

                    // Returning skips the broadcast path below, which is only for older releases.
                    return;
                }

                // Older releases use the music service command broadcast; the command chosen
                // depends on whether AudioManager reports music playing right now, so a tap while
                // playing sends pause, otherwise play.
                Intent musicIntent = new Intent("com.android.music.musicservicecommand");
                AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

                if (am != null && am.isMusicActive()) {
                    musicIntent.putExtra("command", "pause");
                } else {
                    musicIntent.putExtra("command", "play");

                }

                context.sendBroadcast(musicIntent);
                // The icon is re-read 200 ms after the broadcast, which gives the player time to
                // react before isMusicActive is checked again; if am is null the play icon is
                // shown.
                mainHandler.postDelayed(()-> {
                    if (am!=null && am.isMusicActive()){
                        playPauseImage.setImageResource(R.drawable.ios11_control_center_music_pause);
                    }else{
                        playPauseImage.setImageResource(R.drawable.ios11_control_center_music_play);
                    }
                },200);

                break;

            case R.id.ios11_control_center_musicView_nextImageView:
                // Next and previous follow the same split as play/pause but leave the icon as it
                // is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Next track command
                    EventBus.getDefault().post(new LockEvent(2));
                } else {
                    musicIntent = new Intent("com.android.music.musicservicecommand");
                    musicIntent.putExtra("command", "next");
                    context.sendBroadcast(musicIntent);
                }
                break;

            case R.id.ios11_control_center_musicView_prevImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Previous track command
                    EventBus.getDefault().post(new LockEvent(3));
                } else {
                    musicIntent = new Intent("com.android.music.musicservicecommand");
                    musicIntent.putExtra("command", "previous");
                    context.sendBroadcast(musicIntent);
                }
                break;

            case R.id.ios11_control_center_wireless_wifiButton:
                SystemControls.toggleWifi(context);

                break;
            case R.id.ios11_control_center_wireless_airplaneButton:
                // The airplane and cellular buttons change no setting themselves; they only open
                // the alert for their key.
                host.alertWindow.showAlert("_____android.airplane");
                break;
            case R.id.ios11_control_center_wireless_cellularButton:
                host.alertWindow.showAlert("_____android.cellular");
                break;
            case R.id.ios11_control_center_wireless_bluetoothButton:
                SystemControls.toggleBluetooth();
                break;

            // The mirror tile first returns the host to its home state and then shows the settings
            // alert, in that order.
            case R.id.ios11_control_center_mirrorView:
                host.resetToHome();
                host.alertWindow.showAlert("_____android.settings");
        }
    };
    /**
     * Network callbacks only post a refresh, so the button is redrawn from the current system
     * state through the handler's queue rather than inside the callback.
     */
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListenerAdapter() {

        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            mainHandler.post(()->refreshBluetooth());
        }

        @Override
        public void onWifiStateChanged(int state) {
            super.onWifiStateChanged(state);
            mainHandler.post(()->refreshWifi());
        }
    };
    /**
     * Last playback state seen in a type 7 event; -1 means none yet, which makes type 6 events
     * show the default title and artist until a paused or playing state arrives.
     */
    private int lastMusicState=-1;

    /**
     * Binding happens at construction, so every view field is set before any lifecycle or event
     * method of this holder runs.
     */
    ControlCenterHolder(View view, LockScreenView host) {
        super(view);
        this.host = host;
        bindViews();
    }

    /**
     * Sizes the whole panel from the container's current size: a 4-column by 5-row grid of square
     * buttons with edge padding and gaps, where wide tiles span two buttons plus one gap. It reads
     * getWidth and getHeight, so the container must already be laid out; with a width of 0 the
     * button width becomes (0 - 10 - 45) / 4 = -13 at a 1:1 pixel scale.
     */
    private void layoutViews(View container) {
         int  padding= dpToPx(5);
         int horGap =dpToPx(15);
         int verGap= dpToPx(15);
         int sizeLimit=dpToPx(66);
        // Calculate button size
        int width = container.getWidth();
        int height = container.getHeight();
        // Example at one pixel per dp on a 360 x 640 container: width gives (360 - 10 - 45) / 4 =
        // 76 and height gives (640 - 10 - 60) / 5 = 114.
        int buttonWidth = (width - padding * 2 - (horGap * 3)) / 4;
        int buttonHeight = (height - padding * 2 - (verGap * 4)) / 5;
        // The smaller of the two keeps buttons square and inside both dimensions; in the example
        // 76 is then capped to sizeLimit, so buttonSize is 66.
        int buttonSize = buttonWidth > buttonHeight ? buttonHeight : buttonWidth;
        if (buttonSize > sizeLimit) {
            buttonSize = sizeLimit;
        }
        // Calculate final control center size
        int ccWidth = buttonSize * 4 + padding * 2 + horGap * 3;
        int ccHeight = buttonSize * 5 + padding * 2 + verGap * 4;
        int buttonRadius = buttonSize / 4;

        // Wireless view pos
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) wirelessView.getLayoutParams();
        // Wireless and music tiles each span two buttons and the gap between them, 2 * 66 + 15 =
        // 147 pixels square in the example.
        params.width = 2 * buttonSize + horGap;
        params.height = 2 * buttonSize + verGap;
        params.setMargins(padding, padding, 0, 0);
        wirelessView.setLayoutParams(params);
        // Music player view pos
        params = (RelativeLayout.LayoutParams) musicView.getLayoutParams();
        params.width = 2 * buttonSize + horGap;
        params.height = 2 * buttonSize + verGap;
        params.setMargins(horGap, padding, 0, 0);
        musicView.setLayoutParams(params);
        // Auto rotate button
        params = (RelativeLayout.LayoutParams) autoRotateButton.getLayoutParams();
        params.width = buttonSize;
        params.height = buttonSize;
        params.setMargins(padding, verGap, 0, 0);
        autoRotateButton.setLayoutParams(params);
        // Dnd button
        params = (RelativeLayout.LayoutParams) dndButton.getLayoutParams();
        params.width = buttonSize;
        params.height = buttonSize;
        params.setMargins(horGap, verGap, 0, 0);
        dndButton.setLayoutParams(params);
        // Brightness view
        params = (RelativeLayout.LayoutParams) brightnessSeekBar.getLayoutParams();
        params.width = buttonSize;
        // Both sliders are one button wide and two buttons plus a gap tall.
        params.height = 2 * buttonSize + verGap;
        params.setMargins(horGap, verGap, 0, 0);
        brightnessSeekBar.setLayoutParams(params);
        // Volume view
        params = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
        params.width = buttonSize;
        params.height = 2 * buttonSize + verGap;
        params.setMargins(horGap, verGap, 0, 0);
        volumeSeekBar.setLayoutParams(params);
        // Mirror view
        params = (RelativeLayout.LayoutParams) mirrorView.getLayoutParams();
        params.width = buttonSize * 2 + horGap;
        params.height = buttonSize;
        params.setMargins(padding, verGap, 0, 0);
        mirrorView.setLayoutParams(params);
        // Apps grid
        params = (RelativeLayout.LayoutParams) appsGrid.getLayoutParams();
        // The grid height uses horGap and padding rather than verGap; with equal 15 dp gaps this
        // is 2 * 66 + 15 + 5 = 152 in the example.
        params.height = 2 * buttonSize + horGap + padding;
        params.setMargins(padding, verGap, padding, 0);
        appsGrid.setLayoutParams(params);
        // Corner radii
        brightnessSeekBar.setRadius(buttonRadius);
        volumeSeekBar.setRadius(buttonRadius);
        autoRotateButton.setRadius(buttonRadius);
        dndButton.setRadius(buttonRadius);
        // Set view background
        int backgroundColor =(context.getApplicationContext().getResources().getColor(R.color.ios11_panel_default_normal));

        // A new drawable is created for each tile so no two views hold the same drawable instance.
        GradientDrawable drawable = IosColors.createRoundedDrawable(buttonRadius, backgroundColor);
        mirrorView.setBackground(drawable);
        drawable=IosColors.createRoundedDrawable(buttonRadius, backgroundColor);
        wirelessView.setBackground(drawable);
        drawable=IosColors.createRoundedDrawable(buttonRadius, backgroundColor);
        musicView.setBackground(drawable);
        // Music buttons
        ImageView[] playerButtons = new ImageView[]{previousImage, playPauseImage, nextImage};
        int musicButtonMargin = dpToPx(15);
        // Music button width is a quarter of the tile's inner width: (147 - 30) / 4 = 29 in the
        // example; the middle button then gets half that width, 14, as margin on each side.
        int musicButtonWidth = (musicView.getLayoutParams().width - musicButtonMargin * 2) / 4;
        for (int j = 0; j < playerButtons.length; j++) {
            ImageView button = playerButtons[j];
            // Shrink image
            button.setScaleX(0.8f);
            button.setScaleY(0.8f);
            params = (RelativeLayout.LayoutParams) button.getLayoutParams();
            params.width = musicButtonWidth;
            // Button height is half the tile width, 147 / 2 = 73, so the buttons occupy the lower
            // half while the two text rows fill the upper half.
            params.height = musicView.getLayoutParams().width / 2;
            // Index 1 is playPauseImage, by the order of the playerButtons array.
            if (j == 1) {
                params.setMargins(musicButtonWidth / 2, 0, musicButtonWidth / 2, 0);
            }
            button.setLayoutParams(params);
            // Add touch listener
            TouchListenerHelper touchListenerHelper = new TouchListenerHelper();
            touchListenerHelper.setClickListener(buttonClickListener);
            button.setOnTouchListener(touchListenerHelper.getTouchListener());
            TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, new TouchAnimationHelper.PanelTouchConfig());
        }
        // Titles
        RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        titleParam.width = musicView.getLayoutParams().width - musicButtonMargin * 2;
        titleParam.height = (musicView.getLayoutParams().height / 2 - musicButtonMargin) / 2;
        titleParam.setMargins(musicButtonMargin, musicButtonMargin, musicButtonMargin, 0);
        titleText.setLayoutParams(titleParam);
        RelativeLayout.LayoutParams artistParam = (RelativeLayout.LayoutParams) artistText.getLayoutParams();
        artistParam.width = musicView.getLayoutParams().width - musicButtonMargin * 2;
        artistParam.height = (musicView.getLayoutParams().height / 2 - musicButtonMargin) / 2;
        artistParam.setMargins(musicButtonMargin, 0, musicButtonMargin, 0);
        artistText.setLayoutParams(artistParam);

        // Wireless buttons
        int wirelessButtonMargin = dpToPx(15);
        // Two wireless buttons per row with three margins: (147 - 45) / 2 = 51 pixels in the
        // example, used both for the button and for its icon.
        int wirelessButtonSize = (wirelessView.getLayoutParams().width  - wirelessButtonMargin * 3) / 2;
        View[] wirelessButtons = new View[]{airplaneButton, cellularButton, wifiButton, bluetoothButton};
        ImageView[] wirelessImages = new ImageView[]{airplaneImage, cellularImage, wifiImage, bluetoothImage};
        for (int j = 0; j < wirelessButtons.length; j++) {
            View button = wirelessButtons[j];
            GridLayout.LayoutParams gridParams = (GridLayout.LayoutParams) button.getLayoutParams();
            gridParams.width = wirelessButtonSize;
            gridParams.height = wirelessButtonSize;
            gridParams.setMargins(wirelessButtonMargin, wirelessButtonMargin, 0, 0);
            button.setLayoutParams(gridParams);

            ImageView image = wirelessImages[j];
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            imageParams.width = wirelessButtonSize;
            imageParams.height = wirelessButtonSize;
            image.setLayoutParams(imageParams);

            // Add touch listener
            TouchListenerHelper touchListenerHelper = new TouchListenerHelper();
            touchListenerHelper.setClickListener(buttonClickListener);
            button.setOnTouchListener(touchListenerHelper.getTouchListener());
            TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, new TouchAnimationHelper.PanelTouchConfig());
        }
        // The refresh methods take each button's corner radius from getWidth, which reflects the
        // last completed layout pass rather than the size just set above; show() runs them again
        // later.
        refreshBluetooth();
        refreshWifi();
        refreshAirplane();
        refreshWifi();
        refreshCellular();

        // Apps grid
        appsGrid.setHorizontalSpacing(horGap);
        appsGrid.setVerticalSpacing(verGap);
        // The adapter receives the same size and radius as the other buttons so the app tiles
        // match them.
        appAdapter.setItemSize(buttonSize, buttonSize, buttonRadius);

        // Update pos
        params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.width = ccWidth;
        params.height = ccHeight;
        // The panel is pinned to the bottom, centered horizontally, keeping its existing top and
        // bottom margins but dropping any left and right margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, params.topMargin, 0, params.bottomMargin);
        container.setLayoutParams(params);

        // The panel starts hidden; show() acts only when the view is not visible, so this leaves
        // it ready for the first show() to animate in.
        this.view.setVisibility(View.INVISIBLE);
    }

    private void bindViews() {
        // The monitor is created here but only registered in onAttach.
        networkMonitor = new NetworkMonitor(context);
        View container = view.findViewById(R.id.ios11_control_center_container);
        wirelessView = container.findViewById(R.id.ios11_control_center_wirelessView);
        musicView = container.findViewById(R.id.ios11_control_center_musicView);


        // Dnd button
        dndButton = container.findViewById(R.id.ios11_control_center_dndView);
        // Toggle first, then post the refresh so the checked state is read from the system in a
        // later message on the handler's queue.
        dndButton.setOnClickListener(view->{
            SystemControls.toggleSilentMode(context);
            mainHandler.post(()->refreshDnd());
        });
        refreshDnd();

        // Brightness view
        brightnessSeekBar = container.findViewById(R.id.ios11_control_center_brightnessSeekBar);

        // Volume view
        volumeSeekBar = container.findViewById(R.id.ios11_control_center_volumeSeekBar);

        // App gridview
        appsGrid = container.findViewById(R.id.ios11_control_center_apps_gridView);
        //wireless button
        airplaneButton = container.findViewById(R.id.ios11_control_center_wireless_airplaneButton);
        airplaneImage = container.findViewById(R.id.ios11_control_center_wireless_airplaneImageView);
        cellularButton = container.findViewById(R.id.ios11_control_center_wireless_cellularButton);
        cellularImage = container.findViewById(R.id.ios11_control_center_wireless_cellularImageView);
        wifiButton = container.findViewById(R.id.ios11_control_center_wireless_wifiButton);
        wifiImage = container.findViewById(R.id.ios11_control_center_wireless_wifiImageView);
        bluetoothButton = container.findViewById(R.id.ios11_control_center_wireless_bluetoothButton);
        bluetoothImage = container.findViewById(R.id.ios11_control_center_wireless_bluetoothImageView);
        // The wireless tile scales itself on touch (not its parent) and has no click handler. Its
        // four buttons carry their own listeners.
        TouchListenerHelper touchListenerHelper = new TouchListenerHelper();
        TouchAnimationHelper.PanelTouchConfig panelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        panelTouchConfig.useParentView=false;

        TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, panelTouchConfig);
        wirelessView.setOnTouchListener(touchListenerHelper.getTouchListener());

        // Auto rotate button
        autoRotateButton = container.findViewById(R.id.ios11_control_center_autoRotateView);
        autoRotateButton.setIconResources(R.drawable.ios11_control_center_lock_device_off, R.drawable.ios11_control_center_lock_device_on);
        autoRotateButton.setOnClickListener(view->{
            SystemControls.toggleAutoRotation(context);
            mainHandler.post(()->refreshAutoRotate());
        });
        // Both toggle buttons are drawn from the current system state once at bind time, before
        // layout.
        refreshAutoRotate();

        //Seek bar
        brightnessSeekBar.setProgressListener(progress -> SystemControls.setBrightnessPercent(context, progress));
        brightnessSeekBar.setProgress(SystemControls.getBrightnessPercent(context));
        volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
        volumeSeekBar.setProgressListener(progress -> SystemControls.setVolumePercent(context, progress));
        // Add touch listener
        touchListenerHelper = new TouchListenerHelper();
        panelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        panelTouchConfig.useParentView=false;
        TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, panelTouchConfig);
        // The music tile animates itself on touch and has no click handler; its three buttons
        // below carry the clicks.
        musicView.setOnTouchListener(touchListenerHelper.getTouchListener());
        playPauseImage = container.findViewById(R.id.ios11_control_center_musicView_play_pause_ImageView);
        nextImage = container.findViewById(R.id.ios11_control_center_musicView_nextImageView);
        previousImage = container.findViewById(R.id.ios11_control_center_musicView_prevImageView);
        titleText = container.findViewById(R.id.ios11_control_center_musicView_titleTextView);
        artistText = container.findViewById(R.id.ios11_control_center_musicView_artistTextView);
        // Add button onclick_listener
        touchListenerHelper= new TouchListenerHelper();
        touchListenerHelper.setClickListener(buttonClickListener);
        nextImage.setOnTouchListener(touchListenerHelper.getTouchListener());
        TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, new TouchAnimationHelper.PanelTouchConfig());
       touchListenerHelper= new TouchListenerHelper();
        touchListenerHelper.setClickListener(buttonClickListener);
        previousImage.setOnTouchListener(touchListenerHelper.getTouchListener());

       TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, new TouchAnimationHelper.PanelTouchConfig());
        touchListenerHelper= new TouchListenerHelper();
        touchListenerHelper.setClickListener(buttonClickListener);
        playPauseImage.setOnTouchListener(touchListenerHelper.getTouchListener());
        TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, new TouchAnimationHelper.PanelTouchConfig());
        // Mirror view
        mirrorView = container.findViewById(R.id.ios11_control_center_mirrorView);
        // Add touch listener
        touchListenerHelper = new TouchListenerHelper();
        touchListenerHelper.setClickListener(buttonClickListener);
         panelTouchConfig = new TouchAnimationHelper.PanelTouchConfig();
        panelTouchConfig.useParentView=false;
        TouchAnimationHelper.attachTouchAnimation(touchListenerHelper, panelTouchConfig);
        mirrorView.setOnTouchListener(touchListenerHelper.getTouchListener());

        // App adapter
        appAdapter = new Ios11ControlCenterAdapter(context);
        List<ControlCenterApp> apps = new ArrayList<>();
        apps.add(new ControlCenterApp(R.drawable.ios11_control_center_flashlight_off, R.drawable.ios11_control_center_flashlight_on, "_____android.flash.light"));
        apps.add(new ControlCenterApp(R.drawable.ios11_control_center_timer, R.drawable.ios11_control_center_timer, "_____android.timer"));
        apps.add(new ControlCenterApp(R.drawable.ios11_control_center_calculator, R.drawable.ios11_control_center_calculator, "_____android.calculator"));
        apps.add(new ControlCenterApp(R.drawable.ios11_control_center_camera, R.drawable.ios11_control_center_camera, "_____android.camera"));
        appAdapter.setApps(apps);
        // Tapping a shortcut returns the host to home first and then shows the alert for that
        // app's key.
        appAdapter.setOnAppClickListener(app->{
            host.resetToHome();
            host.alertWindow.showAlert(app.getPackageName());
        });
        appsGrid.setAdapter(appAdapter);

        // Order here is the order in which show() starts the tiles' animations.
        controlViews.add(wirelessView);
        controlViews.add(musicView);
        controlViews.add(autoRotateButton);
        controlViews.add(dndButton);
        controlViews.add(brightnessSeekBar);
        controlViews.add(volumeSeekBar);
        controlViews.add(mirrorView);

        // layoutViews needs the container's measured size, so it is handed to LayoutWaiter with
        // the container rather than called directly.
        LayoutWaiter.awaitLayout(container, view->layoutViews(view));
        // Touches that no child control consumes reach the root view; returning true for every
        // action keeps the whole gesture here, and lifting or cancelling it sends the host back
        // home.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        host.resetToHome();
                }
                return true;
            }
        });
    }


    /**
     * Airplane and cellular are always drawn with one fixed color each, independent of any system
     * state; the radius is half the button's width, making the background round.
     */
    private void refreshAirplane(){
        airplaneImage.setImageResource(R.drawable.ios11_control_center_airplane);
        airplaneButton.setBackground(IosColors.createRoundedDrawable(airplaneButton.getWidth() / 2, IosColors.darkOverlayAlt));
        airplaneImage.setVisibility(View.VISIBLE);
    }
    private void refreshCellular(){
        cellularImage.setImageResource(R.drawable.ios11_control_center_cellular);
        cellularButton.setBackground(IosColors.createRoundedDrawable(cellularButton.getWidth() / 2, IosColors.green));
        cellularImage.setVisibility(View.VISIBLE);
    }

    /**
     * Wi-Fi is drawn blue when SystemControls reports it enabled, otherwise white with the off
     * icon.
     */
    private void refreshWifi(){
        if (SystemControls.isWifiEnabled(context)){
            wifiImage.setImageResource(R.drawable.ios11_control_center_wifi_on);
            wifiButton.setBackground(IosColors.createRoundedDrawable(wifiButton.getWidth() / 2, IosColors.primaryBlue));
        }else{
            wifiButton.setBackground(IosColors.createRoundedDrawable(wifiButton.getWidth() / 2, IosColors.white));
            wifiImage.setImageResource(R.drawable.ios11_control_center_wifi_off);
        }
        wifiImage.setVisibility(View.VISIBLE);
    }

    /**
     * Bluetooth uses an accent blue when enabled and a light overlay otherwise, read each call
     * from SystemControls.
     */
    private void refreshBluetooth(){
        if (SystemControls.isBluetoothEnabled()){
            bluetoothButton.setBackground(IosColors.createRoundedDrawable(bluetoothButton.getWidth() / 2, IosColors.accentBlue));
            bluetoothImage.setImageResource(R.drawable.ios11_control_center_bluetooth_on);
        }else{
            bluetoothImage.setImageResource(R.drawable.ios11_control_center_bluetooth_off);
            bluetoothButton.setBackground(IosColors.createRoundedDrawable(bluetoothButton.getWidth() / 2, IosColors.lightOverlay));
        }
        bluetoothImage.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors the system auto-rotation setting onto the button.
     */
    private void refreshAutoRotate() {
        if (SystemControls.isAutoRotationOn(context)) {
            autoRotateButton.setChecked(true);
        } else {
            autoRotateButton.setChecked(false);
        }
    }

    /**
     * The silent-mode button shows checked exactly when SystemControls reports silent mode.
     */
    private void refreshDnd() {
        dndButton.setChecked(SystemControls.isSilentMode(context));
    }

    @Override
    public void onAttach() {
        // Paired with onDetach: the listener is added before registering and removed before
        // unregistering. The sliders are refreshed because the settings may have changed while the
        // holder was detached.
        networkMonitor.addListener(networkListener);
        networkMonitor.register();
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setProgress(SystemControls.getBrightnessPercent(context));
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
        }
    }

    @Override
    public void handleEvent(LockEvent event) {
        switch (event.getType()) {
            // Track title and artist changed
            case 6:
                // Type 6 carries a two-element String array of title then artist; anything else,
                // or text views not yet bound, is ignored.
                mainHandler.post(() -> {
                    String[] info = (String[])event.getData();
                    if (info != null && 2 == info.length && null != artistText && null != titleText) {
                        // Defaults are shown when both strings are empty or when the last playback
                        // state is neither paused nor playing, for example -1 before any type 7
                        // event.
                        if ((TextUtils.equals("",info[0]) && TextUtils.equals("",info[1])) || (lastMusicState != PlaybackState.STATE_PAUSED && lastMusicState != PlaybackState.STATE_PLAYING)){
                            artistText.setText(R.string.music_default_artist);
                            titleText.setText(R.string.music_default_title);
                            return ;
                        }
                        titleText.setText(info[0]);
                        artistText.setText(info[1]);

                    }
                });
                break;
            // Playback state changed
            case 7:
                // Type 7 carries a PlaybackState constant: paused shows the play icon, playing
                // shows the pause icon, and other states leave the icon unchanged.
                mainHandler.post(() -> {
                    if (null == playPauseImage)return;
                    int currentState = (int) event.getData();
                    switch (currentState) {
                        case PlaybackState.STATE_PAUSED:
                            playPauseImage.setImageResource(R.drawable.ios11_control_center_music_play);
                            break;
                        case PlaybackState.STATE_PLAYING:
                            playPauseImage.setImageResource(R.drawable.ios11_control_center_music_pause);
                            break;
                    }
                    // Every state is recorded, including ones that leave the icon as is, because
                    // the type 6 handling reads it.
                    lastMusicState = currentState;
                });
                break;
            // Media notification removed
            case 10:
                // Type 10 carries a boolean; only true resets the title and artist to their
                // defaults.
                mainHandler.post(() -> {
                    if ((boolean) event.getData()){
                        if (null != artistText && null != titleText){
                            artistText.setText(R.string.music_default_artist);
                            titleText.setText(R.string.music_default_title);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDetach() {
        // Undoes onAttach so the monitor no longer calls back into this holder.
        networkMonitor.removeListener(networkListener);
        networkMonitor.unregister();
    }

    @Override
    public void show() {
        super.show();
        // Skipped if already visible, so repeated calls do not restart the animations; the work is
        // posted so it runs through the handler's queue.
        if (view.getVisibility() != View.VISIBLE) {
            mainHandler.post(() -> {
                // Volume may have changed while hidden, so the slider is resynced before the panel
                // appears.
                volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
                view.setVisibility(View.VISIBLE);
                for (int i = 0; i < controlViews.size(); i++) {
                    animateIn(controlViews.get(i));
                }
                // Edit mode on the adapter is started on each show and stopped on each hide.
                appAdapter.startEditMode();
                // All six buttons are redrawn from current system state, since none of them are
                // updated while the panel is hidden except by network callbacks.
                refreshWifi();
                refreshAirplane();
                refreshAutoRotate();
                refreshBluetooth();
                refreshCellular();
                refreshDnd();
            });
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (view.getVisibility() == View.VISIBLE) {
            // Tiles are hidden one by one because animateIn makes each one visible again on the
            // next show().
            for (int i = 0; i < controlViews.size(); i++) {
                controlViews.get(i).setVisibility(View.INVISIBLE);
            }
            appAdapter.stopEditMode();
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        mainHandler.post(() -> {
            // The volume slider is resynced only while the user is not pressing it, so an ongoing
            // drag is not overwritten by the system value.
            if (volumeSeekBar != null && !volumeSeekBar.pressed) {
                volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
            }
        });
    }

    /**
     * Makes the view visible and grows it from 30% to full size around its own center over 200 ms.
     */
    private static void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        ScaleAnimation showAnim = new ScaleAnimation(
                0.3f, 1f,
                0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // With fill disabled the view returns to its normal scale once the animation ends instead
        // of keeping the last frame.
        showAnim.setFillAfter(false);
        showAnim.setFillEnabled(false);
        showAnim.setDuration(200);
        // Clearing first cancels any animation still running on the view so the new one starts
        // from 30%.
        view.clearAnimation();
        view.startAnimation(showAnim);
    }
}

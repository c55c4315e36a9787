/*
 * Drives a now-playing panel with track text, a progress bar showing elapsed and remaining time,
 * album art, transport buttons and a volume slider. The buttons only post LockEvents on the
 * default EventBus; seeking goes straight to KeyguardService and volume goes to SystemControls.
 * Incoming events of types 10, 6 and 7 are handled by posting work to a static Handler. Type 7
 * with a playing state starts the shared static TickTimer, whose listener keeps re-running
 * updateProgress, and hide() stops that timer. Whether the panel may appear at all is re-read from
 * SettingDao in onAttach, onDetach and show().
 */
package com.fendarex.lockscreen12.b.controlcenter;

import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.event.LockEvent;
import com.fendarex.lockscreen12.theme.BaseViewHolder2;
import com.fendarex.lockscreen12.util.SystemControls;
import com.fendarex.lockscreen12.util.TickTimer;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.service.KeyguardService;

import org.greenrobot.eventbus.EventBus;

public class MusicControllerView extends BaseViewHolder2 {
    /**
     * new Handler() binds to the looper of the thread that first initializes this class, and every
     * instance shares it; all view updates below are posted through it.
     */
    private static Handler handler = new Handler();
    private TextView titleView, artistView, deviceView;
    private TextView currentTimeView, totalTimeView;
    private ImageView prevButton, playPauseButton, nextButton;
    private SeekBar progressBar, volumeBar;
    private ImageView artworkView;

    /**
     * Only the STATE_NONE branch of handleEvent reads this, to decide whether to hide.
     */
    private boolean attached = false;
    /**
     * Set while the user holds the volume thumb so that onReset leaves the bar alone.
     */
    private boolean volumeDragging = false;

    /**
     * Reposts each timer tick to the handler, so updateProgress touches views on the handler's
     * thread instead of the timer's.
     */
    private TickTimer.TickListener progressTask = () -> handler.post(() -> updateProgress());

    /**
     * Static, so all instances share one timer; a hide() on any instance clears its listeners and
     * stops it for every instance.
     */
    private static TickTimer playbackTimer = new TickTimer();

    public MusicControllerView(View v) {
        super(v);
        titleView = (TextView) v.findViewById(R.id.ios11_music_controller_title_textView);
        artistView = (TextView) v.findViewById(R.id.ios11_music_controller_artist_textView);
        deviceView = (TextView) v.findViewById(R.id.ios11_music_controller_device_textView);
        deviceView.setText(Build.MODEL);

        currentTimeView = (TextView) v.findViewById(R.id.ios11_music_controller_playback_current_time_textView);
        totalTimeView = (TextView) v.findViewById(R.id.ios11_music_controller_playback_total_time_textView);

        prevButton = (ImageView) v.findViewById(R.id.ios11_music_controller_prev_imageView);
        playPauseButton = (ImageView) v.findViewById(R.id.ios11_music_controller_play_pause_imageView);
        nextButton = (ImageView) v.findViewById(R.id.ios11_music_controller_next_imageView);

        progressBar = (SeekBar) v.findViewById(R.id.ios11_music_controller_playback_seekBar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in updateProgress also triggers this callback but with fromUser
                // false, so only real drags seek and a refresh never feeds back into a seek.
                if (fromUser) {
                    KeyguardService service = null;
                    // Uses the hosting context if it is the service itself, otherwise the running
                    // instance; with neither, the drag is ignored. The raw bar value is passed on,
                    // the same scale updateProgress writes (a percentage of duration).
                    if(v.getContext() instanceof KeyguardService) {
                        service = (KeyguardService) v.getContext();
                    } else if(KeyguardService.isRunning()) {
                        service = KeyguardService.getInstance();
                    }
                    if (service != null) {
                        service.seekMusic(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        volumeBar = (SeekBar) v.findViewById(R.id.ios11_music_controller_volume_seekBar);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is handed over as a volume percentage; programmatic updates from
                    // show() and onReset arrive with fromUser false and are not written back.
                    SystemControls.setVolumePercent(context, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // onReset does not move the thumb while it is held.
                volumeDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeDragging = false;
            }
        });

        artworkView = (ImageView) v.findViewById(R.id.ios11_music_controller_artwork_imageView);

        prevButton.setOnClickListener(button -> {
            // Each transport button only posts a LockEvent with its own type code (3 here, 1 for
            // play/pause, 2 for next); below Lollipop the click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                EventBus.getDefault().post(new LockEvent(3));
            }
        });

        playPauseButton.setOnClickListener(button -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                EventBus.getDefault().post(new LockEvent(1));
            }
        });

        nextButton.setOnClickListener(button -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                EventBus.getDefault().post(new LockEvent(2));
            }
        });

        // The panel starts hidden and stays that way until show() or a playing state arrives; this
        // also stops the shared timer.
        hide();
    }

    /**
     * Converts milliseconds to "MM:SS" with seconds truncated. For example, 125400 gives 2 minutes
     * and 5 seconds, so "02:05". Minutes are not capped: 3900000 gives "65:00".
     */
    private static String formatTime(long time) {
        long minutes = time / 60000;
        // The remainder strips whole minutes before truncating to seconds, so 125400 leaves 5400
        // ms, which becomes 5.
        long seconds = (time % 60000) / 1000;

        String result = "";
        if (minutes < 10) {
            result += "0";
        }
        result += minutes + ":";
        if (seconds < 10) {
            result += "0";
        }
        result += seconds;

        return result;
    }

    /**
     * Pulls duration, position and art from the service and writes the bar, both time labels and
     * the artwork. For example, a position of 90000 in a duration of 180000 gives progress 50,
     * "01:30" elapsed and "- 01:30" remaining.
     */
    private void updateProgress() {
        KeyguardService service = null;
        try {
            if (view.getContext() instanceof KeyguardService) {
                service = (KeyguardService) view.getContext();
            } else if (KeyguardService.isRunning()) {
                service = KeyguardService.getInstance();
            }

            if (service != null) {
                long duration = service.getMusicDuration();
                // A zero or unknown duration is forced to 1 ms so the division below cannot throw.
                if (duration <= 0) {
                    duration = 1; // avoid division by zero
                }
                long position = service.getMusicPosition();
                long remaining = duration - position;
                // The multiplication happens in long before the division and the int cast, so long
                // tracks do not overflow.
                int progress = (int) (100 * position / duration);

                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(formatTime(position));
                }
                if (totalTimeView != null) {
                    totalTimeView.setText("- " + formatTime(remaining));
                }

                // Without album art, the bundled cover image replaces whatever art the previous
                // track left.
                if (service.getAlbumArt() != null) {
                    artworkView.setImageBitmap(service.getAlbumArt());
                } else {
                    artworkView.setImageResource(R.drawable.ios11_music_controller_cover);
                }
            }
        } catch (Exception e) {
            // Any failure only prints the trace; the views keep their previous values.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onAttach() {
        // Only hides here; attaching never shows the panel, which waits for show() or a playing
        // state.
        boolean musicEnabled = SettingDao.loadPreferences(getContext().getApplicationContext()).isMusicControlEnabled();

        if (!musicEnabled) {
            hide();
        }
        // The no-playback state hides the view only while detached.
        attached = true;
    }

    @Override
    public void handleEvent(LockEvent event) {
        // The base handling runs first; every branch below defers its view work to the handler.
        super.handleEvent(event);
        switch (event.getType()) {
            case 10:
                handler.post(() -> {
                    // Type 10 carries a Boolean; only true hides the panel, and false leaves it as
                    // it is.
                    Boolean stopped = (Boolean) event.getData();
                    if (stopped) {
                        hide();
                    }
                });
                break;
            case 6:
                handler.post(() -> {
                    String[] data = (String[]) event.getData();

                    // Type 6 must carry exactly two strings, title then artist; any other shape is
                    // ignored.
                    if (data != null && 2 == data.length) {
                        if (titleView != null && artistView != null) {
                            titleView.setText(data[0]);
                            artistView.setText(data[1]);

                            updateProgress();
                        }
                    }
                    // Two empty strings mean there is no track: the labels just set to "" are
                    // replaced with the default strings and the panel hides.
                    if (data != null && 2 == data.length && TextUtils.equals("", data[0]) && TextUtils.equals("", data[1])) {
                        titleView.setText(R.string.music_default_title);
                        artistView.setText(R.string.music_default_artist);
                        hide();
                    }
                });
                break;
            case 7:
                handler.post(() -> {
                    if (playPauseButton == null) {
                        return;
                    }

                    // Type 7 carries an int compared with PlaybackState constants; states other
                    // than paused, playing and none change nothing.
                    int playState = (Integer) event.getData();
                    switch (playState) {
                        case PlaybackState.STATE_PAUSED:
                            playPauseButton.setImageResource(R.drawable.ios11_music_controller_play);
                            playbackTimer.clearListeners();
                            playbackTimer.stopTimer();
                            break;
                        case PlaybackState.STATE_PLAYING:
                            playPauseButton.setImageResource(R.drawable.ios11_music_controller_pause);
                            // Re-registers progressTask each time playback starts, because pausing
                            // and hiding clear the timer's listeners.
                            playbackTimer.addListener(progressTask);
                            playbackTimer.startTimer(0, 1000);

                            if (view.getVisibility() != View.VISIBLE) {
                                show();
                            }
                            break;
                        case PlaybackState.STATE_NONE:
                            // While attached, the last track stays on screen.
                            if (!attached) {
                                hide();
                            }
                            break;
                    }
                });
                break;
        }
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach: a disabled setting hides the panel, then the attached flag drops so a
        // later no-playback state can hide it.
        boolean musicEnabled = SettingDao.loadPreferences(getContext().getApplicationContext()).isMusicControlEnabled();
        if (!musicEnabled) {
            hide();
        }
        attached = false;
    }

    @Override
    public void show() {
        super.show();

        // The setting is checked after super.show(), so when it is off the view ends up GONE and
        // no refresh or type 8 event is sent.
        boolean musicEnabled = SettingDao.loadPreferences(getContext().getApplicationContext()).isMusicControlEnabled();
        if (!musicEnabled) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        // Both refreshes are posted rather than run inline, so they follow any view work already
        // queued on the handler.
        handler.post(() -> {
            updateProgress();
            if (volumeBar != null) {
                volumeBar.setProgress(SystemControls.getVolumePercent(context));
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EventBus.getDefault().post(new LockEvent(8));
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Uses GONE so the panel takes no space; stopping the timer here keeps hidden panels from
        // polling the service.
        view.setVisibility(View.GONE);

        playbackTimer.clearListeners();
        playbackTimer.stopTimer();
    }

    @Override
    public void onReset() {
        // Resyncs the volume bar with the system level after the base reset, but never while a
        // drag is in progress.
        super.onReset();
        handler.post(() -> {
            if (volumeBar != null && !volumeDragging) {
                volumeBar.setProgress(SystemControls.getVolumePercent(context));
            }
        });
    }
}

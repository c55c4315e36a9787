/*
 * Drives a lock-screen music card that shows the current track and playback progress and sends the
 * user's input back out. Metadata and playback-state events come in through handleEvent and are
 * posted to a static Handler, which updates the title, artist and play/pause icon. While playing,
 * a shared once-a-second timer refreshes position, remaining time and artwork from
 * KeyguardService. Seek and volume drags act directly, while prev, play/pause and next are posted
 * as LockEvents on EventBus. show, onAttach and onDetach check the music-control preference, and
 * hide also stops the shared timer.
 */
package com.fendarex.lockscreen12.music;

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

	private TextView titleTextView;
	private TextView artistTextView;
	private TextView deviceTextView;
	private TextView currentTimeTextView;
	private TextView totalTimeTextView;
	private ImageView prevImageView;
	private ImageView playPauseImageView;
	private ImageView nextImageView;
	private SeekBar progressSeekBar;
	private SeekBar volumeSeekBar;
	private ImageView artworkImageView;

	/**
	 * True only while the user drags the volume bar, so onReset does not overwrite the thumb
	 * mid-drag.
	 */
	private boolean volumeTracking = false;
	private static Handler handler = new Handler();
	/**
	 * Static, so the timer is shared by every instance. addListener in the playing state points it
	 * at this view.
	 */
	private static TickTimer progressTimer = new TickTimer();

	/**
	 * Each tick posts refreshPlayback to the handler instead of calling it directly, so view
	 * updates run on the handler's thread rather than the timer's.
	 */
	private TickTimer.TickListener progressTask = () -> handler.post(this::refreshPlayback);
	/**
	 * True between onAttach and onDetach. STATE_NONE hides the card only when this is false.
	 */
	private boolean resumed = false;

	public MusicControllerView(View rootView) {
		super(rootView);

		titleTextView = rootView.findViewById(R.id.ios12_music_controller_title_textView);
		artistTextView = rootView.findViewById(R.id.ios12_music_controller_artist_textView);
		deviceTextView = rootView.findViewById(R.id.ios12_music_controller_device_textView);
		// The device label is set once, here, from the phone's model name.
		deviceTextView.setText(Build.MODEL);
		currentTimeTextView = rootView.findViewById(R.id.ios12_music_controller_playback_current_time_textView);
		totalTimeTextView = rootView.findViewById(R.id.ios12_music_controller_playback_total_time_textView);
		prevImageView = rootView.findViewById(R.id.ios12_music_controller_prev_imageView);
		playPauseImageView = rootView.findViewById(R.id.ios12_music_controller_play_pause_imageView);
		nextImageView = rootView.findViewById(R.id.ios12_music_controller_next_imageView);

		progressSeekBar = rootView.findViewById(R.id.ios12_music_controller_playback_seekBar);
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The setProgress calls in refreshPlayback also reach this callback but with
				// fromUser false, so only real drags seek. The value passed on is the bar's
				// progress, which refreshPlayback fills as a percentage.
				if (fromUser) {
					// Uses the hosting context when it is the service, otherwise the running
					// singleton. If neither is available, the drag is ignored.
					KeyguardService service = null;
					if (rootView.getContext() instanceof KeyguardService) {
						service = (KeyguardService) rootView.getContext();
					} else if (KeyguardService.isRunning()) {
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

		volumeSeekBar = rootView.findViewById(R.id.ios12_music_controller_volume_seekBar);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The bar's progress is handed to SystemControls as a volume percentage on
					// every user move, not only when the drag ends.
					SystemControls.setVolumePercent(context, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				volumeTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				volumeTracking = false;
			}
		});

		artworkImageView = rootView.findViewById(R.id.ios12_music_controller_artwork_imageView);

		// event codes: 3 previous, 1 play/pause, 2 next
		prevImageView.setOnClickListener((v) -> {
			// Below Lollipop these buttons post nothing, so taps have no effect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				EventBus.getDefault().post(new LockEvent(3));
			}
		});
		playPauseImageView.setOnClickListener((v) -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				EventBus.getDefault().post(new LockEvent(1));
			}
		});
		nextImageView.setOnClickListener((v) -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				EventBus.getDefault().post(new LockEvent(2));
			}
		});
		// The card starts hidden and appears only through show, for example on a STATE_PLAYING
		// event.
		hide();
	}

	/**
	 * Splits millis into zero-padded "mm:ss". Seconds are truncated, not rounded: 65,600 ms gives
	 * 1 minute and 5.6 s, so "01:05".
	 */
	private static String formatTime(long millis) {
		long minutes = millis / 60000;
		long scnds = (millis % 60000) / 1000;
		String retval = "";
		if (minutes < 10) {
			retval += "0";
		}

		// Minutes are not capped at 59: 7,500,000 ms gives "125:00".
		retval += minutes + ":";

		if (scnds < 10) {
			retval += "0";
		}
		retval += scnds;
		return retval;
	}

	private void refreshPlayback() {
		try {
			KeyguardService service = null;
			if (view.getContext() instanceof KeyguardService) {
				service = (KeyguardService) view.getContext();
			} else if (KeyguardService.isRunning()) {
				service = KeyguardService.getInstance();
			}

			if (service != null) {
				long duration = service.getMusicDuration();
				// A duration of zero or less becomes 1 so the percentage division cannot divide by
				// zero.
				if (duration <= 0) {
					duration = 1;
				}
				long position = service.getMusicPosition();
				long remaining = duration - position;
				// For example, a duration of 200,000 and a position of 50,000 give progress 25,
				// current "00:50" and remaining "- 02:30".
				int positionPercent = (int) ((position * 100) / duration);

				if (progressSeekBar != null) {
					progressSeekBar.setProgress(positionPercent);
				}
				if (currentTimeTextView != null) {
					currentTimeTextView.setText(formatTime(position));
				}
				if (totalTimeTextView != null) {
					totalTimeTextView.setText("- " + formatTime(remaining));
				}

				// Falls back to the bundled cover image when the service has no album art.
				if (service.getAlbumArt() != null) {
					artworkImageView.setImageBitmap(service.getAlbumArt());
				} else {
					artworkImageView.setImageResource(R.drawable.ios11_music_controller_cover);
				}

			}
		} catch (Exception e) {
			// Any failure is only logged, so the views keep whatever values they last showed.
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onAttach() {

		// Hides the card only when the preference is off; otherwise its visibility is left as it
		// was.
		if (!SettingDao.loadPreferences(getContext().getApplicationContext()).isMusicControlEnabled()) {
			hide();
		}

		resumed = true;
	}

	@Override
	public void handleEvent(LockEvent event) {
		super.handleEvent(event);
		// 10: hide request, 6: track metadata, 7: playback state
		switch (event.getType()) {

			case 10:
				handler.post(() -> {
					// The data must be a Boolean; only true hides the card.
					boolean clientCleared = (boolean) event.getData();
					if (clientCleared) {
						hide();
					}
				});
				break;

			case 6:
				handler.post(() -> {
					// The data is expected to be a two-element String array of title then artist.
					// Any other length is ignored.
					String[] parts = (String[]) event.getData();
					if (parts != null && 2 == parts.length && titleTextView != null && artistTextView != null) {
						titleTextView.setText(parts[0]);
						artistTextView.setText(parts[1]);

						refreshPlayback();
					}

					// Two empty strings mean there is no track, so the default texts are restored
					// and the card is hidden.
					if (parts != null && 2 == parts.length && TextUtils.equals("", parts[0])
							&& TextUtils.equals("", parts[1])) {
						titleTextView.setText(R.string.music_default_title);
						artistTextView.setText(R.string.music_default_artist);

						hide();
					}
				});
				break;
			case 7:
				handler.post(() -> {
					if (playPauseImageView == null) {
						return;
					}

					// The data is one of the PlaybackState STATE_ constants; any state not handled
					// below leaves the card unchanged.
					int state = (int) event.getData();

					switch (state) {
						case PlaybackState.STATE_PAUSED:
							playPauseImageView.setImageResource(R.drawable.ios12_music_controller_play);
							// stopTimer stops the ticks and clearListeners drops the listeners, so no
							// refreshes run while paused.
							progressTimer.stopTimer();
							progressTimer.clearListeners();
							break;
						case PlaybackState.STATE_NONE:
							// While attached, a STATE_NONE leaves the card as it is.
							if (!resumed) {
								hide();
							}
							break;
						case PlaybackState.STATE_PLAYING:
							playPauseImageView.setImageResource(R.drawable.ios12_music_controller_pause);
							// A start delay of 0 makes the first refresh run at once, followed by
							// one each second.
							progressTimer.addListener(progressTask);
							progressTimer.startTimer(0L, 1000L);
							// Only calls show when the card is not already visible, which avoids
							// repeating the refresh and the event 8 post while playing.
							if (view.getVisibility() != View.VISIBLE) {
								show();
							}
							break;
						default:
							break;
					}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public void onDetach() {
		if (!SettingDao.loadPreferences(getContext().getApplicationContext()).isMusicControlEnabled()) {
			hide();
		}
		// Cleared so that a later STATE_NONE hides the card.
		resumed = false;
	}

	@Override
	public void show() {
		super.show();

		// super.show has already run, but a disabled preference forces GONE and returns before any
		// refresh or event post.
		if (!SettingDao.loadPreferences(getContext().getApplicationContext()).isMusicControlEnabled()) {
			view.setVisibility(View.GONE);
			return;
		} else {
			view.setVisibility(View.VISIBLE);
		}

		// Posted so the first refresh and volume sync run on the handler rather than inside show.
		handler.post(() -> {
					refreshPlayback();

					if (volumeSeekBar != null) {
						volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
					}
				}
		);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Sent only after the card has been made visible.
			EventBus.getDefault().post(new LockEvent(8));
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Because progressTimer is static, this stops the ticks for every instance, not just this
		// one.
		view.setVisibility(View.GONE);
		progressTimer.stopTimer();
		progressTimer.clearListeners();
	}

	@Override
	public void onReset() {
		super.onReset();

		// Resyncs the volume bar with the system volume unless the user is dragging it.
		handler.post(() -> {
			if (volumeSeekBar != null && !volumeTracking) {
				volumeSeekBar.setProgress(SystemControls.getVolumePercent(context));
			}
		});
	}

}

/*
 * Loads the image at the extra's URL with Glide for display. On a menu choice it reads the same
 * asset again as a raw stream for the wallpaper calls. The lock-screen path goes to WallpaperCache
 * and the home-screen path to WallpaperManager, and any choice but cancel ends the screen.
 */
package com.fendarex.lockscreen12.activity;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.e.PreviewMenuDialog;
import com.fendarex.lockscreen12.util.WallpaperCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the bundled wallpaper given by the "image_url" extra (a file:///android_asset/ URL) full
 * screen. A tap opens the menu that sets it on the lock screen, the home screen or both.
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * Must start with the asset URL prefix, because openAsset cuts that prefix off by its length.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        imageUrl = getIntent().getStringExtra("image_url");
        ImageView imageView = (ImageView) findViewById(R.id.preview_imageView);
        Glide.with(this).load(imageUrl).into(imageView);
        imageView.setOnClickListener(v -> PreviewMenuDialog.getInstance().showPreviewMenu(this, this::onMenuItemSelected));
    }

    /**
     * The menu is a single instance: one left open here would block every later one.
     */
    @Override
    protected void onDestroy() {
        PreviewMenuDialog.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * 0 lock screen, 1 home screen, 2 both, 3 cancel (the screen stays open).
     */
    private void onMenuItemSelected(int which) {
        if (which == 3) {
            return;
        }
        try {
            // Each target opens its own stream, because a stream read once for one target cannot
            // be read again for the other when both are chosen.
            if (which == 0 || which == 2) {
                // WallpaperCache closes the stream itself.
                WallpaperCache.getInstance().saveWallpaper(getApplicationContext(), new Handler(), openAsset());
            }
            if (which == 1 || which == 2) {
                try (InputStream inputStream = openAsset()) {
                    WallpaperManager.getInstance(this).setStream(inputStream);
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Also reached after an IOException, so a failed set still closes the screen.
        finish();
    }

    private InputStream openAsset() throws IOException {
        return getAssets().open(imageUrl.substring("file:///android_asset/".length()));
    }
}

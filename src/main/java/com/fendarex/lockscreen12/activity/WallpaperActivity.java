/*
 * Shows a three-column grid of wallpaper images read from the app's "wps" asset folder, and opens
 * PreviewActivity with the tapped image's asset URL. onCreate builds the grid through
 * WallpaperAssetLoader and WallpaperAdapter, then calls showInterstitialAd. That method loads the
 * ad configuration and draws a weighted random number to decide whether to request an Admob
 * interstitial. The adapter works out every cell's size from the screen width once, in its
 * constructor, so each bind only applies the stored sizes and hands the URL to Glide.
 */
package com.fendarex.lockscreen12.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Ilock.Ios10.Iphonelockscreen.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fendarex.lockscreen12.model.AdmobTrack;
import com.fendarex.lockscreen12.util.AdmobConfigLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallpaperActivity extends AppCompatActivity {

    /**
     * Requests an Admob interstitial using the app id and unit id of the Admob entry in the
     * config. It returns without a request when no entry names Admob (compared case-insensitively)
     * or when that entry's quantity is 0.
     */
    private void showAdmobInterstitial(AdmobTrack admobTrack) {
        AdmobTrack.InterstitialBean interstitialBean = null;
        //admob的广告
        for (AdmobTrack.InterstitialBean bean : admobTrack.getInterstitial()) {
            if (TextUtils.equals(bean.getAd().toLowerCase(), "Admob".toLowerCase())) {
                interstitialBean = bean;
            }
        }

        if (interstitialBean == null || interstitialBean.getQuantity() == 0) {
            return;
        }

        MobileAds.initialize(this, interstitialBean.getAppid());
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialBean.getId());
        com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
        adRequest.addTestDevice("CBE0C46D9F9905E0A04BF2728BEE0F82");
        interstitialAd.loadAd(adRequest.build());
        // interstitialAd.show() is called only from inside this listener callback, not right after
        // the request is made.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    /**
     * Picks an ad network by weight. The quantities are summed and a random number in [0, total)
     * is checked against cumulative bounds. For example, with Admob 1 and Facebook 2, total is 3:
     * 0 takes the Admob branch, and 1 and 2 take the Facebook branch.
     */
    private void showInterstitialAd() {
        AdmobTrack admobTrack = AdmobConfigLoader.loadAdmobTrack(this);
        if (admobTrack == null || admobTrack.getInterstitial() == null || admobTrack.getInterstitial().isEmpty()) {
            return;
        }
        int total = 0;
        int googleNumber = 0;
        int facebookNumber = 0;
        //百分比总数
        for (AdmobTrack.InterstitialBean bean : admobTrack.getInterstitial()) {
            total = total + bean.getQuantity();
            if (TextUtils.equals(bean.getAd().toLowerCase(), "Facebook".toLowerCase())) {
                facebookNumber = bean.getQuantity();
            }
            if (TextUtils.equals(bean.getAd().toLowerCase(), "Admob".toLowerCase())) {
                googleNumber = bean.getQuantity();
            }
        }

        // Guards nextInt, which throws IllegalArgumentException for a bound of 0. This also covers
        // a config whose quantities are all zero.
        if (total == 0) {
            return;
        }
        Random random = new Random();
        int number = random.nextInt(total);
        if (number < googleNumber) {
            Log.e("WallpaperActivity", "showInterstitialAd: ShowGoogleInterstitialAd");
            showAdmobInterstitial(admobTrack);
        } else if (number < googleNumber + facebookNumber) {
            Log.e("WallpaperActivity", "showInterstitialAd: ShowFacebookInterstitialAd");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_wallpaper);

        findViewById(R.id.wallpaper_cancel_textView).setOnClickListener(v -> finish());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wallpaper_recyclerView);
        // Three columns here, and WallpaperAdapter also divides the screen width by 3, so the two
        // numbers must change together.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // loadWallpapers returns an empty list when the asset folder cannot be listed, which just
        // leaves the grid empty.
        WallpaperAdapter adapter = new WallpaperAdapter(this, WallpaperAssetLoader.loadWallpapers(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // Passes the asset URL under "image_url" so PreviewActivity can load the same image
            // the grid showed.
            String url = adapter.getData().get(position).url;
            Intent intent = new Intent();
            intent.setClass(WallpaperActivity.this, PreviewActivity.class);
            intent.putExtra("image_url", url);
            startActivity(intent);
        });

        // Called last, after the grid and its click handler are in place.
        showInterstitialAd();
    }


    /**
     * Binds each WallpaperItem2 to an image cell whose size is fixed at construction. The context
     * must be an Activity, because the constructor casts it to read the window's display metrics.
     */
    private static class WallpaperAdapter extends BaseQuickAdapter<WallpaperItem2, BaseViewHolder> {

        private Context context;
        private int horizontalMargin;
        private int verticalMargin;
        private int itemWidth;
        private int itemHeight;

        WallpaperAdapter(Context context, List<WallpaperItem2> wallpapers) {
            super(R.layout.wallpaper_item, wallpapers);
            this.context = context;
            horizontalMargin = dpToPx(6);
            verticalMargin = horizontalMargin;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Subtracts four margins (the horizontal margin counted twice on each side) and splits
            // the rest into three columns; 1.78 gives a tall portrait ratio. Example: a 1080 px
            // screen at density 3 gives a margin of 18, a width of (1080 - 72) / 3 = 336 and a
            // height of (int)(336 * 1.78) = 598.
            itemWidth = (displayMetrics.widthPixels - horizontalMargin * 2 - horizontalMargin * 2) / 3;
            itemHeight = (int) (itemWidth * 1.78f);

        }

        private int dpToPx(float dp) {
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel: 6 dp at density 2.625
            // gives 15.75 + 0.5 = 16.25, so 16.
            return (int) (dp * density + 0.5f);
        }


        protected void bindWallpaper(BaseViewHolder helper, WallpaperItem2 item) {
            ImageView imageView = helper.getView(R.id.wallpaper_item_imageView);
            // The cast requires the image view's parent to give it margin layout params. Size and
            // margins are applied again on every bind because views are recycled.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            imageView.setLayoutParams(params);
            Glide.with(context).load(item.url).into(imageView);
        }

        @Override
        protected void convert(BaseViewHolder helper, WallpaperItem2 item) {
            bindWallpaper(helper, item);
        }
    }


    private static class WallpaperItem2 {
        String url;

        WallpaperItem2(String url) {
            this.url = url;
        }
    }

    private static class WallpaperAssetLoader {
        static List<WallpaperItem2> loadWallpapers(Context context) {
            List<WallpaperItem2> wallpapers = new ArrayList<>();
            AssetManager assetManager = context.getAssets();
            try {
                String[] photos = assetManager.list("wps");
                for (int i = 0; i < photos.length; i++) {
                    wallpapers.add(new WallpaperItem2("file:///android_asset/wps/" + photos[i]));
                }
            } catch (IOException e) {
                // A listing failure is printed and the items gathered so far are returned, so
                // callers get a possibly empty list instead of an exception.
                ThrowableExtension.printStackTrace(e);
            }
            return wallpapers;
        }
    }

}

/*
 * Checks where the lock screen's ad configuration comes from and what the lock screen does with
 * it. AdmobConfigLoader answers from the bundled asset, fetches the server copy off the main
 * thread into files/admob/admob_default.json once an ad_config.json names a URL, and fetches again
 * once that file has aged (the test backdates it 11 minutes). The later tests write that cache
 * file directly to choose the ad networks, start the keyguard, and check what the ad views log
 * under their tags, along with the analytics session fields read by reflection.
 */
package com.fendarex.lockscreen12.theme;

import android.app.Application;
import android.content.Context;

import com.fendarex.lockscreen12.Device;
import com.fendarex.lockscreen12.activity.WallpaperActivity;
import com.fendarex.lockscreen12.dao.NotificationDao;
import com.fendarex.lockscreen12.dao.SettingDao;
import com.fendarex.lockscreen12.model.AdmobTrack;
import com.fendarex.lockscreen12.model.SettingPreferences;
import com.fendarex.lockscreen12.service.KeyguardService;
import com.fendarex.lockscreen12.util.AdmobConfigLoader;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lock screen's ad configuration (bundled, cached, refreshed from the server its
 * admob/ad_config.json names), its ad slots with the no-fill stand-ins, and the analytics session.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAdsTest {

    /**
     * One native entry with quantity 1. The tests derive variants by String.replace, which changes
     * every match, so "remote" and "Facebook" must each appear only once in this text.
     */
    private static final String REMOTE = "{\"native\":[{\"ad\":\"Facebook\",\"appid\":\"a\",\"id\":\"remote\",\"quantity\":1}]}";

    private final Application app = Device.app();
    /**
     * The loader's cache file; the tests poll it, backdate it and overwrite it directly.
     */
    private final File cache = new File(app.getFilesDir(), "admob/admob_default.json");

    /** The app as built with an admob/ad_config.json that names this URL. */
    private Context builtWithAdServer(String url) throws IOException {
        // The default asset is copied from the real app's assets, so the built context differs
        // only in the ad_config.json that names the server.
        return Device.builtWithAssets("admob/ad_config.json", "{\"admob\":\"" + url + "\"}",
                "admob/admob_default.json", AdmobConfigLoader.readAsset(app, "admob/admob_default.json"));
    }

    /** Waits for the download (off the main thread) to land in the cache, then loads. */
    private AdmobTrack awaitCache(Context context, String id) throws Exception {
        // The download runs on another thread, so this polls up to 50 times at 100 ms, about 5 s,
        // until the cache holds the id; after the timeout it loads anyway, so the assertion
        // reports whatever the cache holds.
        for (int i = 0; i < 50 && !(cache.exists() && new String(Files.readAllBytes(cache.toPath())).contains(id)); i++) {
            Thread.sleep(100);
        }
        return AdmobConfigLoader.loadAdmobTrack(context);
    }

    @Test
    public void adConfigComesBundledThenCachedFromItsServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(REMOTE));
        server.enqueue(new MockResponse().setBody(REMOTE.replace("remote", "refreshed")));
        server.enqueue(new MockResponse().setBody(REMOTE.replace("remote", "broken")).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // Bound to loopback; port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            AdmobConfigLoader.loadAdmobTrack(app);
            // The app as shipped names no ad server here, so loading makes no request at all.
            assertEquals(0, server.getRequestCount());
            Context context = builtWithAdServer(server.url("/admob_default.json").toString());
            // The first load answers at once from the bundled asset, whose first native entry is
            // Admob, while the fetch it starts is still under way.
            assertEquals("Admob", AdmobConfigLoader.loadAdmobTrack(context).getNativeX().get(0).getAd());
            // takeRequest waits up to 5 s for the background fetch and confirms it asked for the
            // path named in ad_config.json.
            assertEquals("/admob_default.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals("Facebook", awaitCache(context, "remote").getNativeX().get(0).getAd());
            // Still one request: the loads inside awaitCache find a fresh cache and start no new
            // fetch.
            assertEquals(1, server.getRequestCount());

            // Backdating the cache 11 minutes makes it old enough that the next load fetches the
            // second queued response.
            cache.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
            // the refresh starts before the cache is read, so this call may see either copy
            AdmobConfigLoader.loadAdmobTrack(context);
            assertEquals("refreshed", awaitCache(context, "refreshed").getNativeX().get(0).getId());
            assertEquals(2, server.getRequestCount());

            // a download that breaks off halfway leaves the copy before it
            cache.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
            AdmobConfigLoader.loadAdmobTrack(context);
            // First waits until the third, broken response has been requested, then watches the
            // file for up to 1 s so that a partly written cache would have time to show before the
            // check.
            for (int i = 0; i < 50 && server.getRequestCount() < 3; i++) {
                Thread.sleep(100);
            }
            byte[] before = Files.readAllBytes(cache.toPath());
            for (int i = 0; i < 10 && Arrays.equals(before, Files.readAllBytes(cache.toPath())); i++) {
                Thread.sleep(100);
            }
            assertEquals("refreshed", AdmobConfigLoader.loadAdmobTrack(context).getNativeX().get(0).getId());
        } finally {
            server.shutdown();
        }
    }

    private void cacheNativeNetwork(String network) throws IOException {
        cache.getParentFile().mkdirs();
        // Only the network name in REMOTE changes, so the native slot is served by the named
        // network.
        Files.write(cache.toPath(), REMOTE.replace("Facebook", network).getBytes());
    }

    private static boolean logged(String start) {
        // Matches by prefix, since the failure messages logged under "HomeFragment" carry more
        // text after the callback name.
        return ShadowLog.getLogsForTag("HomeFragment").stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void lockStartsAnalyticsAndAdSlotsGetNoFill() throws Exception {
        Device.grantAll();
        NotificationDao.getInstance().setFunctionalDescriptionNeedShow(app, false);
        cacheNativeNetwork("Admob");
        // Resets the session flag so that the later check shows the lock itself started the
        // session, not an earlier test.
        ReflectionHelpers.setStaticField(MobclickAgent.class, "sessionStarted", false);
        Device.startKeyguard();
        Device.screenOff();
        // No ad can load under Robolectric, so the failure callback's log line proves the Admob
        // native slot was asked for an ad.
        assertTrue(logged("onGoogleAdFailedToLoad"));
        assertEquals(Boolean.TRUE, ReflectionHelpers.getStaticField(MobclickAgent.class, "sessionStarted"));
        // The analytics channel is set to the app's package name.
        assertEquals(app.getPackageName(), ReflectionHelpers.getStaticField(AnalyticsConfig.class, "channel"));

        KeyguardService.sendUnlockBroadcast(app);
        Device.idle();
        // Unlocking ends the analytics session again.
        assertEquals(Boolean.FALSE, ReflectionHelpers.getStaticField(MobclickAgent.class, "sessionStarted"));
        cacheNativeNetwork("Facebook");
        Device.screenOff();
        // After switching the cached network and locking again, the other network's error callback
        // logs instead.
        assertTrue(logged("onError"));
    }

    @Test
    public void aConfigWithAdmobWeightZeroPicksFacebookInThemePhoneXAndTheWallpaperScreen() throws Exception {
        Device.grantAll();
        NotificationDao.getInstance().setFunctionalDescriptionNeedShow(app, false);
        // Both lists weight Admob with quantity 0 and Facebook with 1, so the pick must always
        // land on Facebook.
        String onlyFacebook = "[{\"ad\":\"Admob\",\"appid\":\"a\",\"id\":\"g\",\"quantity\":0},"
                + "{\"ad\":\"Facebook\",\"appid\":\"a\",\"id\":\"f\",\"quantity\":1}]";
        cache.getParentFile().mkdirs();
        // The same list serves both the native_11 and the interstitial keys, covering the lock
        // screen holder and the wallpaper screen with one file.
        Files.write(cache.toPath(), ("{\"native_11\":" + onlyFacebook + ",\"interstitial\":" + onlyFacebook + "}").getBytes());
        SettingPreferences p = SettingDao.loadPreferences(app);
        // Saved before the keyguard starts, so the lock screen opens with this theme, whose holder
        // logs under "LockHomeHolder".
        p.setUsingThemeIndex(2);
        SettingDao.savePreferences(app, p);
        Device.startKeyguard();
        Device.screenOff();
        assertTrue(ShadowLog.getLogsForTag("LockHomeHolder").stream().anyMatch(item -> item.msg.equals("loadNativeAds: LoadFacebookNative")));

        // setup runs the activity through its whole creation, which shows an interstitial from the
        // same cached file.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("WallpaperActivity").stream().anyMatch(item -> item.msg.equals("showInterstitialAd: ShowFacebookInterstitialAd")));
    }
}

/*
 * Checks which ads AinAdsLoader passes to its callback when no remote list is set. It reports the
 * bundled list under an empty url and leaves out any entry for this app's own package. It gives
 * the same result whether or not the config asset is present. The load helper flattens every
 * onComplete call into one list, with each url followed by the packages of its ads.
 */
package com.fendarex.lockscreen12.ainads;

import android.content.Context;

import com.fendarex.lockscreen12.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AinAdsLoaderTest {

    /** The packages of the ads loaded, after the url they came from ("" for the bundled list). */
    private static List<String> load(Context context) {
        List<String> loaded = new ArrayList<>();
        AinAdsLoader.loadAinAds(context, new AinCallback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onComplete(String url, List<AinAd> ads) {
                loaded.add(url);
                for (AinAd ad : ads) {
                    loaded.add(ad.getPkn());
                }
            }
        });
        // Returns without waiting, so the assertions only see onComplete calls made before
        // loadAinAds returns; a callback that came later would be missed.
        return loaded;
    }

    @Test
    public void bundledAdsComeWithoutThisAppsOwnPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> expected = new ArrayList<>();
        // no configured URL: the bundled list, reported at once
        expected.add("");
        expected.add("com.example.alarmclock");
        expected.add("com.example.flashlight");
        // Pins the package name the test depends on, since the expected list must not contain an
        // ad for it.
        assertEquals("com.Ilock.Ios10.Iphonelockscreen", context.getPackageName());
        assertEquals(expected, load(context));

        // a build without the config asset reads it as "" and still gets the bundled list
        String bundled = new Scanner(context.getAssets().open("ainads.zz"), "UTF-8").useDelimiter("\\A").next();
        // The \A delimiter matches only at the start of input, so next() above returned the whole
        // asset as one string, which is handed to the context built here.
        assertEquals(expected, load(Device.builtWithAssets("ainads.zz", bundled)));
    }
}

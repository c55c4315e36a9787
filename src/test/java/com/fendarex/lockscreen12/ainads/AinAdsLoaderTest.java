package com.fendarex.lockscreen12.ainads;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AinAdsLoaderTest {

    @Test
    public void bundledAdsComeWithoutThisAppsOwnPackage() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> packages = new ArrayList<>();
        String[] source = {null};
        AinAdsLoader.loadAinAds(context, new AinCallback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onComplete(String url, List<AinAd> ads) {
                source[0] = url;
                for (AinAd ad : ads) {
                    packages.add(ad.getPkn());
                }
            }
        });

        // no configured URL: the bundled list, reported at once
        assertEquals("", source[0]);
        assertEquals("com.Ilock.Ios10.Iphonelockscreen", context.getPackageName());
        List<String> expected = new ArrayList<>();
        expected.add("com.example.alarmclock");
        expected.add("com.example.flashlight");
        assertEquals(expected, packages);
    }
}

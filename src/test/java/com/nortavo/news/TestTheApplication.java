package com.nortavo.news;

import com.facebook.soloader.SoLoader;

/** Robolectric runs this in place of TheApplication: Fresco's SoLoader finds no native library folder here. */
public class TestTheApplication extends TheApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

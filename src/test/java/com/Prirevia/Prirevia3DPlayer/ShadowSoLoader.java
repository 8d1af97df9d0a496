package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco.initialize() calls SoLoader.init(context, 0), which does
 * new File(getApplicationInfo().nativeLibraryDir): null under Robolectric -> NPE.
 * Under test, init puts SoLoader in its own test mode (a no-op SoSource) instead.
 * Registered for every test in src/test/resources/robolectric.properties (shadows=...).
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}

package com.velbevik.dailyfunnypics;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** SoLoader.init needs ApplicationInfo.nativeLibraryDir, which is null under Robolectric. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {}
}

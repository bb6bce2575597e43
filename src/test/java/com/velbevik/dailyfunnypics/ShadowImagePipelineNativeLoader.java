package com.velbevik.dailyfunnypics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Fresco's native library has no build for the JVM; ShadowNativeMemoryChunk does its part. */
@Implements(className = "com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader")
public class ShadowImagePipelineNativeLoader {
    @Implementation
    protected static void load() {}
}

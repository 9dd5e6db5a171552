/*
 * Starts Fresco's image pipeline with the given config; this must run before any Fresco view is
 * inflated.
 */
package com.nortavo.news.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class FrescoUtil {
    public static void initFresco(Context context, ImagePipelineConfig config) {
        Fresco.initialize(context, config);
    }
}

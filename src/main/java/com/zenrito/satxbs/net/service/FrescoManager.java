package com.zenrito.satxbs.net.service;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

/**
 * Fluent image loading into a SimpleDraweeView: FrescoManager.loadUrl(url).placeholderImage(res)
 * .into(view). The placeholder shows until the image has loaded.
 */
public class FrescoManager {
    private final Uri uri;
    private final int drawableRes;
    private int placeholderRes;
    private boolean forceRefresh;

    /**
     * A drawableRes of 0 means no resource, and into() then loads the uri.
     */
    private FrescoManager(Uri uri, int drawableRes) {
        this.uri = uri;
        this.drawableRes = drawableRes;
    }

    public static FrescoManager loadUrl(String url) {
        // A null url leaves uri null, so into() shows only the placeholder.
        return new FrescoManager(url == null ? null : Uri.parse(url), 0);
    }

    public static FrescoManager loadFilePath(String path) {
        // A null path leaves uri null, as with loadUrl.
        return new FrescoManager(path == null ? null : Uri.fromFile(new File(path)), 0);
    }

    public static FrescoManager loadDrawableRes(int resId) {
        return new FrescoManager(null, resId);
    }

    public FrescoManager placeholderImage(int resId) {
        placeholderRes = resId;
        return this;
    }

    // Universal Image Loader shows an animated image's first frame; there is nothing to start.
    public FrescoManager autoPlayAnimations(boolean autoPlay) {
        return this;
    }

    // EXIF rotation is the loader's display options' (considerExifParams) business.
    public FrescoManager autoRotate(boolean autoRotate) {
        return this;
    }

    // Universal Image Loader already decodes to the view's size.
    public FrescoManager resize(int width, int height) {
        return this;
    }

    /** Drops the cached copies first, so a file rewritten at the same path shows anew. */
    public FrescoManager forceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    public void into(SimpleDraweeView view) {
        // A resource wins: the uri and the placeholder are then ignored.
        if (drawableRes != 0) {
            view.setImageResource(drawableRes);
            return;
        }
        // Set first so the placeholder shows while the uri loads. A placeholder of 0 leaves
        // whatever the view already shows.
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (uri != null && !Uri.EMPTY.equals(uri)) { // an empty address keeps the placeholder
            ImageLoader loader = ImageLoader.getInstance();
            // Cache removal is skipped until ImageLoader has been configured, because its cache
            // getters need a configuration.
            if (forceRefresh && loader.isInited()) {
                // Both caches are keyed by the uri's string form.
                MemoryCacheUtils.removeFromCache(uri.toString(), loader.getMemoryCache());
                DiskCacheUtils.removeFromCache(uri.toString(), loader.getDiskCache());
            }
            view.setImageURI(uri);
        }
    }
}

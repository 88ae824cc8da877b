// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView (Fresco's aar needs support
// libraries that no registry serves): an ImageView that loads its image with Universal Image Loader.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class SimpleDraweeView extends ImageView {

    /** Width divided by height; 0 leaves the measured size as it is. */
    private float mAspectRatio;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        // Fresco's own XML attributes, such as placeholderImage, are ignored here; the library
        // applies them.
        super(context, attrs);
    }

    /** Universal Image Loader loads the URIs it can read (http, file, content, assets, drawable). */
    @Override
    public void setImageURI(Uri uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (uri != null && loader.isInited()
                && ImageDownloader.Scheme.ofUri(uri.toString()) != ImageDownloader.Scheme.UNKNOWN) {
            loader.displayImage(uri.toString(), this);
        } else {
            super.setImageURI(uri);
        }
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, resolveSize(Math.round(width / mAspectRatio), heightMeasureSpec));
        }
    }
}

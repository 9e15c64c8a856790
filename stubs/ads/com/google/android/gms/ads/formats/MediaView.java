// Plain stand-in for the (not served) Google Mobile Ads SDK class MediaView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private ImageView image;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows only the main image drawable; the SDK's view also plays video.
     */
    public void setMediaContent(MediaContent content) {
        if (content == null) {
            removeAllViews();
            image = null;
            return;
        }
        if (image == null) {
            image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        image.setImageDrawable(content.getMainImage());
    }
}

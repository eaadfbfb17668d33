/*
 * Stand-in for the ozaydin.serkan.com.image_zoom_view library: a small working replacement of its
 * API as this app calls it (a plain ImageView usable in layouts), not the library itself.
 */
package ozaydin.serkan.com.image_zoom_view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The product detail image view. In this stand-in it is a plain ImageView with no zoom.
 */
public class ImageViewZoom extends AppCompatImageView {
    public ImageViewZoom(Context context) {
        super(context);
    }

    public ImageViewZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

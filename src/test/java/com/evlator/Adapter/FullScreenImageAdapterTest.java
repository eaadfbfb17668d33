/*
 * Checks that FullScreenImageAdapter makes one ViewPager page per image path and that each page's
 * TouchImageView receives the loaded bitmap. The pager sits in a plain Activity and is measured
 * and laid out by hand at 480 by 800 so that it instantiates pages. With only two paths,
 * ViewPager's default offscreen limit keeps both pages as children. Paths are resolved against
 * WSConstant.BASE_URL so they reach the test server.
 */
package com.evlator.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.evlator.AppTestSupport;
import com.evlator.Extra.TouchImageView;
import com.evlator.Extra.WSConstant;
import com.evlator.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FullScreenImageAdapterTest extends AppTestSupport {

    @Test
    public void onePageLoadingEachImage() {
        URI base = URI.create(WSConstant.BASE_URL);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                base.resolve("/images/prod1.png").toString(), base.resolve("/images/prod2.png").toString()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new FullScreenImageAdapter(activity, paths));
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);

        assertEquals(2, pager.getAdapter().getCount());
        // Both pages exist at once, so child indexes 0 and 1 match the two paths in order.
        assertEquals(2, pager.getChildCount());
        int[] colours = {Color.rgb(0xc8, 0xc8, 0xc8), Color.rgb(0x96, 0x64, 0x3c)};   // prod1, prod2
        for (int i = 0; i < 2; i++) {
            View image = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.imgDisplay);
            assertTrue(image instanceof TouchImageView);
            // Images load asynchronously, so each page is waited on before its pixel at (16, 16)
            // is compared with the colour expected of that image.
            waitFor(() -> ((TouchImageView) image).getDrawable() != null);
            assertEquals(colours[i], ((BitmapDrawable) ((TouchImageView) image).getDrawable()).getBitmap().getPixel(16, 16));
        }
    }
}

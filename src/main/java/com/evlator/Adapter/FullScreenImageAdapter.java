/*
 * Pages through a list of image paths, one zoomable TouchImageView per page, each filled by
 * Picasso. instantiateItem builds and attaches a page and returns its root view, which
 * isViewFromObject and destroyItem then use to match and detach it.
 */
package com.evlator.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.evlator.Extra.TouchImageView;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter
{
    private Activity _activity;
    private ArrayList<String> _imagePaths;
    private LayoutInflater inflater;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths)
    {
        this._activity = activity;
        this._imagePaths = imagePaths;
    }

    @Override
    public int getCount()
    {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page's root view is its own key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        TouchImageView imgDisplay;

        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added by hand below, because a PagerAdapter
        // must add its page to the container itself.
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        imgDisplay = viewLayout.findViewById(R.id.imgDisplay);

        Picasso.get().load(_imagePaths.get(position)).into(imgDisplay);

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast assumes the root of layout_fullscreen_image is a RelativeLayout; any other root
        // type would throw here.
        container.removeView((RelativeLayout) object);
    }
}

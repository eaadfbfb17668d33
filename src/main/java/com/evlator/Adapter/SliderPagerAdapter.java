/*
 * Pages banner images in a ViewPager. Each page inflates slider_image, loads that banner's image
 * into it with Picasso and adds it to the container. The view itself is returned as the page key,
 * which isViewFromObject compares by identity and destroyItem removes.
 */
package com.evlator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evlator.Model.BannerImageModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SliderPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<BannerImageModel> bannerImageModelArrayList;

    public SliderPagerAdapter(Context context, ArrayList<BannerImageModel> bannerImageModelArrayList) {
        this.context = context;
        this.bannerImageModelArrayList = bannerImageModelArrayList;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.slider_image, container, false);

        ImageView imageView = itemView.findViewById(R.id.imgSlider);
        // The banner image is loaded as given, with no placeholder or error image.
        Picasso.get().load(bannerImageModelArrayList.get(position).getBannerImage()).into(imageView);
        // FIT_XY stretches the image to fill the page, without keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The page has to be added to the container here, because it was inflated with
        // attachToRoot false.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getCount() {
        return bannerImageModelArrayList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}

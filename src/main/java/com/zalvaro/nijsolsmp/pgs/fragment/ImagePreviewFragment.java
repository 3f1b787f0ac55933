/*
 * Builds a swipeable pager over the image URLs passed in the fragment arguments. Each page is one
 * ImageView loaded through Picasso, and the pager opens on the requested index.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.R;

/**
 * Shows image "curimg" of the "imglist" argument; the user swipes to the list's other images.
 */
public class ImagePreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_preview, container, false);
        // imglist must be set, because the pager's page count is its length.
        final String[] imglist = getArguments().getStringArray("imglist");
        ViewPager imagepager = (ViewPager) rootView.findViewById(R.id.imagepager);
        imagepager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imglist.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the ImageView itself, so instantiateItem returns the view it adds
                // and an identity comparison matches them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(getActivity());
                // Loading is asynchronous: the page is added empty and fills in when Picasso
                // delivers the image.
                Common.Imageloders(getActivity(), imglist[position], img);
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's offscreen range are removed here. They are
                // recreated and reloaded when the user returns to them.
                container.removeView((View) object);
            }
        });
        // Set after the adapter, so ViewPager clamps the index to the list. An out-of-range curimg
        // lands on the nearest end.
        imagepager.setCurrentItem(getArguments().getInt("curimg"));
        return rootView;
    }
}

/*
 * Sets up, at start-up, the image loader that the drawer library calls, and keeps the running
 * Application in a static field. The loader passes each URI to Glide and clears a view's request
 * on cancel. Placeholders are chosen by tag: the library's own for PROFILE, a 56dp primary-colour
 * square for ACCOUNT_HEADER, a 56dp red square for "customUrlItem", and the library default for
 * any other tag.
 */
package com.zalvaro.nijsolsmp.pgs.common;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.zalvaro.nijsolsmp.pgs.R;

public class CustomApplication extends Application {
    private static CustomApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first in onCreate, so getInstance returns null only before the application has
        // been created.
        mInstance = this;
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }
            @Override
            public void cancel(ImageView imageView) {
                // Clearing stops any load still pending for an ImageView that the drawer is
                // reusing or dropping.
                Glide.clear(imageView);
            }
            @Override
            public Drawable placeholder(Context ctx, String tag) {
                if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                    return DrawerUIUtils.getPlaceHolder(ctx);
                } else if (DrawerImageLoader.Tags.ACCOUNT_HEADER.name().equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.primary).sizeDp(56);
                } else if ("customUrlItem".equals(tag)) {
                    return new IconicsDrawable(ctx).iconText(" ").backgroundColorRes(R.color.md_red_500).sizeDp(56);
                }
                // Tags not matched above fall back to the library's default placeholder.
                return super.placeholder(ctx, tag);
            }
        });
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static synchronized CustomApplication getInstance() {
        return mInstance;
    }
}

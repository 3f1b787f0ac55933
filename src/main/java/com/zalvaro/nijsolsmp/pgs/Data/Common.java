/*
 * Small static helpers shared by the screens: a connectivity check run before network requests,
 * the fallback for a student photo URL, long toasts for messages, and Picasso image loading into a
 * view.
 */
package com.zalvaro.nijsolsmp.pgs.Data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class Common {

    /**
     * Returns true only when the system reports an active network that is also connected. A null
     * active network gives false.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** The student's photo, or the base photo folder URL when the student has none. */
    public static String photoUrl(String stdPhoto) {
        return stdPhoto != null && !stdPhoto.equals("") ? stdPhoto : ConstantData.url + "photo/";
    }

    /**
     * Shows the shared credential message constant as a long toast. There is no separate offline
     * text.
     */
    public static void noInternetMessage(Context context) {
        ShowToast(context, ConstantData.CREDENTIAL_MESSAGE);
    }

    public static void ShowToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void Imageloders(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }
}

/*
 * Runs at app start. It restores the student ids from shared preferences into ConstantData, makes
 * sure the app folder and its temp folder exist on external storage, and empties the temp folder.
 * It then shows the logo after 500 ms. After 3000 ms it opens Login when no student is stored, or
 * MainActivity otherwise, and finishes itself either way.
 */
package com.zalvaro.nijsolsmp.pgs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;

import java.io.File;

public class Splash extends AppCompatActivity {
    LinearLayout splogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // "0" is kept when nothing was saved under the key.
        ConstantData.studentid = sharedPref.getString("studentid", "0");
        ConstantData.studentuserid = sharedPref.getString("studentuserid", "0");

        // The app folder is created before temp because File.mkdir does not create missing parent
        // folders.
        File Appfolder = new File(Environment.getExternalStorageDirectory() + ConstantData.Appfolder);
        if (!Appfolder.exists()) {
            Appfolder.mkdir();
        }
        File sdcardtmpimage = new File(Environment.getExternalStorageDirectory() + ConstantData.sdcardtmpimage);
        if (!sdcardtmpimage.exists()) {
            sdcardtmpimage.mkdir();
        }
        // Deletes only the entries directly inside temp; a subfolder that still has contents
        // stays, because File.delete fails on a non-empty directory.
        if (sdcardtmpimage.isDirectory()) {
            String[] children = sdcardtmpimage.list();
            for (int i = 0; i < children.length; i++) {
                new File(sdcardtmpimage, children[i]).delete();
            }
        }
        splogo = (LinearLayout) findViewById(R.id.splogo);
        // Both Handlers are created in onCreate on the main thread, so the logo animation and the
        // routing below run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splogo.setVisibility(View.VISIBLE);
                Animation bottomDown = AnimationUtils.loadAnimation(Splash.this, R.anim.splashlogo);
                splogo.startAnimation(bottomDown);
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UserDbHandler udb1 = new UserDbHandler(Splash.this);
                // True means no student row exists, so the user must log in.
                if (udb1.checkStudentLogin()) {
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        }, 3000);
    }
}

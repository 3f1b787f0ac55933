/*
 * Runs the main screen: a navigation drawer whose account header lists every stored student and
 * whose items either swap a fragment into the content area or open another activity. onCreate
 * reads the active student ids from shared preferences into ConstantData and builds the header and
 * drawer. It then starts a two-minute polling loop that runs both notification tasks, sends a
 * stored FCM token to the server, and asks for the terms until they are accepted. The notification
 * tasks parse server JSON, store the items that pass the table check, and raise a system
 * notification through notifyNew. Each resume registers a local broadcast receiver and runs a
 * version check that scrapes the store page and may offer an update dialog.
 */
package com.zalvaro.nijsolsmp.pgs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.NotificationDbHandler;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.fragment.AboutFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.AttendanceFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ChangePasswordFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ContactFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.FeedbackFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.GalaryFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.HomeFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.HomeworkFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.ProfileFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.TestFragment;
import com.zalvaro.nijsolsmp.pgs.fragment.TimeTableFragment;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MainActivity extends AppCompatActivity {

    //save our header or result
    public static Drawer result = null;
    /**
     * Built once in onCreate. onSaveInstanceState writes its state into the bundle after the
     * drawer's state, and the withSavedInstance call in onCreate reads it back.
     */
    private AccountHeader headerResult = null;

    /**
     * Student table access, used for the active student, the header profile list, profile
     * switching and the sign-out and decline resets.
     */
    UserDbHandler udb = null;
    /**
     * Used here only by sign-out; each notification task opens its own NotificationDbHandler.
     */
    NotificationDbHandler ndb = null;
    /**
     * Holds the keys studentid, studentuserid, FCMtoken and terms_and_conditions, all read or
     * written in this class.
     */
    private SharedPreferences sharedPref;

    /**
     * Refreshed by Picasso in onCreate and again whenever the header switches to another student.
     */
    private ImageView profile_image;
    /**
     * Each of these three task fields holds the running task and is set back to null in that
     * task's onPostExecute or onCancelled.
     */
    private NotificationStudentTask nsAuthTask = null;
    private NotificationCommonTask ncAuthTask = null;
    private ChangfcmTask ChangfcmAuthTask = null;
    /**
     * Created in onCreate on the main thread, so the polling runnable also runs there and can
     * start AsyncTasks; onDestroy clears everything posted to it.
     */
    private Handler h;

    /**
     * Set at the start of onCreate and used for the version lookup and for both store links in the
     * update dialog.
     */
    public static String PACKAGE_NAME;
    /**
     * Written on GetLatestVersion's background thread and read in its onPostExecute. It stays null
     * until a scrape succeeds, and a later failed scrape leaves the earlier value in place.
     */
    String latestVersion;
    /**
     * Taken from this package's versionName in getCurrentVersion and compared as plain text with
     * latestVersion.
     */
    String currentVersion;

    LinearLayout networkerror;

    /**
     * Keeps the update dialog returned by builder.show() in showUpdateDialog.
     */
    Dialog dialog;

    /**
     * Identifier of the Add Account header entry. onProfileChanged compares against it to decide
     * between opening Login and switching student, so it must differ from every stdId.
     */
    private static final int PROFILE_SETTING = 100000;

    /**
     * Registered in onResume and unregistered in onPause, so it only listens while the screen is
     * in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * The only action the receiver's filter and its onReceive check accept.
     */
    private static final String PUSH_NOTIFICATION = "pushNotification";

    public static void networkerrorlayer(final Context mContext) {

    }

    /**
     * Order matters here: the login check runs first, the drawer is built before setSelection and
     * the polling loop use it, and the terms dialog comes last on top of everything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        PACKAGE_NAME = getApplicationContext().getPackageName();


        // When checkStudentLogin returns true, Login is started with CLEAR_TOP and the activity
        // finishes. finish() does not return from onCreate, so the rest of this method still runs.
        if (new UserDbHandler(getApplicationContext()).checkStudentLogin()) {
            Intent i = new Intent(getApplicationContext(), Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        networkerror = (LinearLayout)findViewById(R.id.networkerror);
        profile_image = (ImageView) findViewById(R.id.profile_image);

        // Both ids fall back to "0" when the keys are absent, and that text is parsed as an int
        // just below.
        sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);


        // These static fields are also rewritten by the header's profile switch and by sign-out,
        // so they always carry the student this screen shows.
        ConstantData.studentid =        sharedPref.getString("studentid", "0");
        ConstantData.studentuserid =    sharedPref.getString("studentuserid", "0");

        udb = new UserDbHandler(this);
        ndb = new NotificationDbHandler(this);

        // The keys stdPhoto, stdGender, stdStudentName, stdSurname and stdRollNo are read from
        // this map below.
        HashMap<String, String> Student = udb.getStudentById(Integer.parseInt(ConstantData.studentid));
        // Every stored student becomes one header profile in the loop after the header is built.
        ArrayList<HashMap<String, String>> listStudent = udb.getAllStudent();
        ArrayList<HashMap<String, String>> studentnamelist = new ArrayList<HashMap<String, String>>();


        if(ConstantData.log_enable){Log.e("listStudent", String.valueOf(listStudent.size()));}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Common.photoUrl turns the stored photo value into the URL that both Picasso and the
        // header icon load.
        String studentimage = Common.photoUrl(Student.get("stdPhoto"));

        if(ConstantData.log_enable){Log.e("", "get id" + ConstantData.studentid);}
        if(ConstantData.log_enable){Log.e("", "get id" + Student.get("stdStudentName"));}
        if(ConstantData.log_enable){Log.e("", "get studentimage"+  studentimage);}

        int imgdefault = R.drawable.avm;
        // A gender of "f" or "female", in any case, picks the female avatar, and every other value
        // picks the male one. stdGender must be present in the map.
        if(Student.get("stdGender").toLowerCase().equals("f") || Student.get("stdGender").toLowerCase().equals("female")) {
            imgdefault = R.drawable.avf;
        }
        // The gender avatar is shown while the image loads and again if loading fails, and the
        // image is resized to 90 by 90.
        Picasso.with(getApplicationContext()).load(studentimage).placeholder(imgdefault).resize(90,90).error(imgdefault).into(profile_image);

        IProfile profile = new ProfileDrawerItem().withName( Student.get("stdStudentName") +" "+ Student.get("stdSurname")).withEmail("Roll No : " + Student.get("stdRollNo")).withIcon(studentimage).withIdentifier(100);

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.drawable.header)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // Runs when a header profile is tapped. The tapped profile's identifier is a
                    // stdId, set in the loop below, unless it is the Add Account entry.
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        //the "Add Account" entry opens the login screen, any other profile switches the active student
                        if (profile instanceof IDrawerItem && profile.getIdentifier() == PROFILE_SETTING) {

                            // Login is opened without finishing this activity, so back returns to
                            // the drawer.
                            startActivity(new Intent(MainActivity.this, Login.class));

                        } else {

                            // commit() writes synchronously, so the new student is already saved
                            // before the screen reloads. The same two ids go into ConstantData for
                            // the current run.
                            SharedPreferences.Editor sharedPreferencesEditor = sharedPref.edit();
                            HashMap<String, String> singleStudent = udb.getStudentById(Integer.parseInt(String.valueOf(profile.getIdentifier())));
                            sharedPreferencesEditor.putString("studentid", singleStudent.get("stdId"));
                            sharedPreferencesEditor.putString("studentuserid", singleStudent.get("stdUid"));

                            sharedPreferencesEditor.commit();

                            ConstantData.studentid =     singleStudent.get("stdId");
                            ConstantData.studentuserid = singleStudent.get("stdUid");

                            // Uses the same gender rule as onCreate to pick the avatar for the
                            // newly chosen student.
                            int imgdefault = R.drawable.avm;
                            if(singleStudent.get("stdGender").toLowerCase().equals("f") || singleStudent.get("stdGender").toLowerCase().equals("female")) {
                                imgdefault = R.drawable.avf;
                            }
                            Picasso.with(getApplicationContext()).load(Common.photoUrl(singleStudent.get("stdPhoto"))).placeholder(imgdefault).resize(90,90).error(imgdefault).into(profile_image);

                            // Selecting identifier 1 with events enabled fires the drawer
                            // listener, which loads a fresh HomeFragment for the new student.
                            result.setSelection(1,true);
                        }

                        //false if you have not consumed the event and it should close the drawer
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        //add a profile for every stored student
        for(int i = 0; i < listStudent.size(); i++) {

            // Each stored student map gives the name, roll number, photo and stdId for one
            // profile.
            HashMap<String, String> Student1 = listStudent.get(i);

            String studentimage1 = Common.photoUrl(Student1.get("stdPhoto"));

            // The identifier is stdId parsed as an int. onProfileChanged uses it to reload the
            // student, and setActiveProfile uses it to mark the starting profile.
            headerResult.addProfiles(
                    new ProfileDrawerItem().withName(Student1.get("stdStudentName") + " " + Student1.get("stdSurname")).withEmail("Roll No : " + Student1.get("stdRollNo")).withIcon(studentimage1).withIdentifier(Integer.parseInt(Student1.get("stdId")))
            );

        }

        // Added after all students, so it sits at the end of the profile list.
        headerResult.addProfiles(
                new ProfileSettingDrawerItem().withName("Add Account").withDescription("Add new Student Account").withIcon(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_account_add).actionBar().paddingDp(5).colorRes(R.color.material_drawer_primary_text)).withIdentifier(PROFILE_SETTING)
        );


        //create the drawer and remember the `Drawer` result object
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withItemAnimator(new AlphaCrossFadeAnimator())
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        //Here we create the items for our drawer. PrimaryDrawerItems are the standard items.
                        new PrimaryDrawerItem().withName(R.string.drawer_item_home).withIcon(FontAwesome.Icon.faw_home).withIdentifier(1).withSelectable(true),
                        new SectionDrawerItem().withName(R.string.drawer_item_student),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_attendance).withIcon(GoogleMaterial.Icon.gmd_calendar_check).withIdentifier(2).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_homework).withIcon(GoogleMaterial.Icon.gmd_border_color).withIdentifier(3).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_test).withIcon(FontAwesome.Icon.faw_file_text_o).withIdentifier(4).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_timetable).withIcon(FontAwesome.Icon.faw_table).withIdentifier(7).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_profile).withIcon(GoogleMaterial.Icon.gmd_account_circle).withIdentifier(5).withSelectable(true).withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700)),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_notification).withIcon(FontAwesome.Icon.faw_bell_o).withIdentifier(13).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_photo).withIcon(FontAwesome.Icon.faw_picture_o).withIdentifier(8).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_about).withIcon(FontAwesome.Icon.faw_info_circle).withIdentifier(9).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_contact).withIcon(FontAwesome.Icon.faw_bullhorn).withIdentifier(10).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_changepassword).withIcon(FontAwesome.Icon.faw_key).withIdentifier(11).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_feedback).withIcon(GoogleMaterial.Icon.gmd_comment_edit).withIdentifier(6).withSelectable(true),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_signout).withIcon(FontAwesome.Icon.faw_sign_out).withIdentifier(12).withSelectable(true)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Identifiers 1 to 11 each set the toolbar title and pick a fragment, 12 signs
                    // out and opens Login, and 13 opens NotificationView. The identifiers do not
                    // follow list order; for example, timetable is 7 and sits between test (4) and
                    // profile (5). The section and divider rows have no identifier and match no
                    // branch.
                    @Override
                    public boolean onItemClick(View view, int position,IDrawerItem drawerItem) {

                        if (drawerItem != null) {
                            Intent intent = null;
                            Fragment f = null;
                            if (drawerItem.getIdentifier() == 1) {
                                getSupportActionBar().setTitle(R.string.drawer_item_home);
                                f = new HomeFragment();
                            } else if (drawerItem.getIdentifier() == 2) {
                                getSupportActionBar().setTitle(R.string.drawer_item_attendance);
                                f = new AttendanceFragment();
                            } else if (drawerItem.getIdentifier() == 3) {
                                getSupportActionBar().setTitle(R.string.drawer_item_homework);
                                f = new HomeworkFragment();
                            } else if (drawerItem.getIdentifier() == 4) {
                                getSupportActionBar().setTitle(R.string.drawer_item_test);
                                f = new TestFragment();
                            } else if (drawerItem.getIdentifier() == 5) {
                                getSupportActionBar().setTitle(R.string.drawer_item_profile);
                                f = new ProfileFragment();
                            } else if (drawerItem.getIdentifier() == 6) {
                                getSupportActionBar().setTitle(R.string.drawer_item_feedback);
                                f = new FeedbackFragment();
                            } else if (drawerItem.getIdentifier() == 7) {
                                getSupportActionBar().setTitle(R.string.drawer_item_timetable);
                                f = new TimeTableFragment();
                            } else if (drawerItem.getIdentifier() == 8) {
                                getSupportActionBar().setTitle(R.string.drawer_item_photo);
                                f = new GalaryFragment();
                            } else if (drawerItem.getIdentifier() == 9) {
                                getSupportActionBar().setTitle(R.string.drawer_item_about);
                                f = new AboutFragment();
                            } else if (drawerItem.getIdentifier() == 10) {
                                getSupportActionBar().setTitle(R.string.drawer_item_contact);
                                f = new ContactFragment();
                            } else if (drawerItem.getIdentifier() == 11) {
                                getSupportActionBar().setTitle(R.string.drawer_item_changepassword);
                                f = new ChangePasswordFragment();
                            } else if (drawerItem.getIdentifier() == 12) {


                                // Sign-out sets both ids to "0" and clears the student and
                                // notification tables, then opens Login. This activity is not
                                // finished at this point.
                                ConstantData.studentid =      "0";
                                ConstantData.studentuserid =  "0";

                                udb.resetStudent();
                                ndb.resetNotification();

                                intent = new Intent(MainActivity.this, Login.class);

                            } else if (drawerItem.getIdentifier() == 13) {
                                intent = new Intent(MainActivity.this, NotificationView.class);
                            }

                            // The fragment replaces the container's content without a back stack
                            // entry, so back navigation is handled in onBackPressed instead.
                            if (f != null) {
                                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }

                        // Returning false lets the drawer close itself after the click.
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();

        // Runs only on a fresh start: it selects home, which fires the listener and loads
        // HomeFragment, and marks the active student. After recreation, withSavedInstance restores
        // both selections instead.
        if (savedInstanceState == null) {
            result.setSelection(1, true);
            headerResult.setActiveProfile(Integer.parseInt(ConstantData.studentid));
        }

        // Shows a toast for each PUSH_NOTIFICATION broadcast received while the receiver is
        // registered.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override

            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter

                if (intent.getAction().equals(PUSH_NOTIFICATION)) {

                    // new push notification is received

                    Toast.makeText(getApplicationContext(), "Notification is received!", Toast.LENGTH_LONG).show();

                }

            }

        };

        // Notification polling loop. The first run comes 100 ms after onCreate, and each run then
        // reposts itself 60000 * 2 = 120000 ms (two minutes) later, whether or not a connection
        // was found, until onDestroy removes it.
        h = new Handler();
        h.postDelayed(new Runnable(){
            public void run(){
                // Each online run starts both notification tasks. Each task overwrites its field
                // with the new instance.
                if (Common.hasInternetConnection(getApplicationContext())) {
                    nsAuthTask = new NotificationStudentTask();
                    nsAuthTask.execute("");

                    ncAuthTask = new NotificationCommonTask();
                    ncAuthTask.execute("");
                }else {
                    // While offline, this message repeats on every two-minute run.
                    Common.noInternetMessage(getApplicationContext());
                }
                h.postDelayed(this, 60000 * 2);
            }

        },100);

        // The token is sent only when online and only when a non-empty FCMtoken is stored.
        // ChangfcmTask reports it to the server and reselects home on success.
        if (Common.hasInternetConnection(MainActivity.this.getApplicationContext())) {
            if(sharedPref.getString("FCMtoken","") != null && !sharedPref.getString("FCMtoken","").equals("")) {
                sendIdToServer(sharedPref.getString("FCMtoken",""));
            }
        }else {
            Common.noInternetMessage(getApplicationContext());
        }


        //Terms and conditions Dialog box
        if(sharedPref.getString("terms_and_conditions", "Decline").equals("Decline")) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setTitle("Terms And Conditions");
            alertbox.setMessage("1. System will send Notifications and SMS to this Number. \n2. Application will store some data in to your phone. \n \nDo you accept all our terms and conditions?.");

            alertbox.setCancelable(false);
            alertbox.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPref.edit();

                    // Once "Accept" is stored, later creates skip this dialog.
                    sharedPreferencesEditor.putString("terms_and_conditions", "Accept");

                    sharedPreferencesEditor.commit();

                }
            });

            alertbox.setNegativeButton("Decline", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPref.edit();

                    sharedPreferencesEditor.putString("terms_and_conditions", "Decline");

                    sharedPreferencesEditor.commit();

                    // Declining clears the student table, then sends the user to Login with
                    // CLEAR_TOP and finishes this activity.
                    udb.resetStudent();

                    Intent in = new Intent(getApplicationContext(), Login.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();

                }
            });

            alertbox.show();

        }

    }

    /**
     * Repeats the login check, registers the push receiver, and starts a version check. Each
     * return to this screen therefore shows the loading dialog and fetches the store page again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (new UserDbHandler(getApplicationContext()).checkStudentLogin()) {
            Intent i = new Intent(getApplicationContext(), Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // register push notification receiver
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(PUSH_NOTIFICATION));


        getCurrentVersion();
    }

    /**
     * Repeats the same login check as onCreate and onResume when the activity comes back from
     * being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (new UserDbHandler(getApplicationContext()).checkStudentLogin()) {
            Intent i = new Intent(getApplicationContext(), Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * The unregister here pairs with the register in onResume, so each pause removes the receiver
     * added by the last resume.
     */
    @Override
    protected void onPause() {
        if (new UserDbHandler(getApplicationContext()).checkStudentLogin()) {
            Intent i = new Intent(getApplicationContext(), Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        // unregister push notification receiver
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // the polling loop ends with the activity
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts ChangfcmTask with the token; its result is handled in that task's onPostExecute.
     */
    private void sendIdToServer(String uniqueId) {
        if(ConstantData.log_enable){System.out.println("FCMtoken from activity: " + uniqueId);}
        ChangfcmAuthTask = new ChangfcmTask(uniqueId);
        ChangfcmAuthTask.execute("");
    }

    /**
     * One new notification is shown with its text, several with one line each.
     */
    private void notifyNew(int notificationId, String[] NOITmmsg, int notidone) {
        // When notidone is 0, nothing is posted. For more than one, copyOf trims the array to the
        // filled slots. For example, a six-item array with notidone 2 becomes the two new texts,
        // titled "2 new notifications".
        if (notidone == 1) {
            NotifyWithSingle(notificationId, getString(R.string.app_name), NOITmmsg[0]);
        } else if (notidone > 1) {
            NotifyWithMultiple(notificationId, getString(R.string.app_name), notidone + " new notifications", Arrays.copyOf(NOITmmsg, notidone));
        }
    }

    /**
     * Posts an auto-cancelling notification under notificationId, so a later post with the same id
     * replaces it. Tapping it opens NotificationView with that activity's declared parent stack
     * behind it.
     */
    private void NotifyWithSingle(int notificationId, String notificationTitle, String notificationMessage){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true);


        Intent resultIntent = new Intent(getApplicationContext(), NotificationView.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(NotificationView.class);
        stackBuilder.addNextIntent(resultIntent);

        // Both notification builders use request code 0 with FLAG_UPDATE_CURRENT, so they share
        // one PendingIntent whose extras are refreshed on each post.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Collapsed, this shows notificationMessage. Expanded, InboxStyle shows one line per entry of
     * notificationmultyMessage, under the same title.
     */
    private void NotifyWithMultiple(int notificationId, String notificationTitle,String notificationMessage,String[] notificationmultyMessage){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Sets a title for the Inbox in expanded layout
        inboxStyle.setBigContentTitle(notificationTitle);

        // Adds one inbox line per message, in array order.
        for(int i=0;i < notificationmultyMessage.length; i++) {

            // Moves events into the expanded layout
            inboxStyle.addLine(notificationmultyMessage[i]);
        }
        // Moves the expanded layout object into the notification object.
        mBuilder.setStyle(inboxStyle);

        Intent resultIntent = new Intent(getApplicationContext(), NotificationView.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(NotificationView.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Reads this package's versionName and then starts the store lookup. The update dialog's
     * Cancel calls this again, so the check repeats while the versions differ.
     */
    private void getCurrentVersion(){
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo =  pm.getPackageInfo(PACKAGE_NAME,0);

            if(ConstantData.log_enable){Log.e(" PackageInfo ", "PackageInfo : " + pInfo);}

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        currentVersion = pInfo.versionName;

        new GetLatestVersion().execute();
    }

    /**
     * The empty JSONObject it passes along carries nothing. The scraped version reaches
     * onPostExecute through the latestVersion field instead.
     */
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an indeterminate, non-cancelable loading dialog that stays up until
            // onPostExecute dismisses it.
            pd = ProgressDialog.show(MainActivity.this,"", "Loading...", true,false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                //It retrieves the latest version by scraping the content of current version from play store at runtime

                Document doc = Jsoup.connect(ConstantData.storeurl + PACKAGE_NAME).get();
                // Takes the text of the seventh element with CSS class htlgb on the page at
                // ConstantData.storeurl plus the package name. Any failure is caught below,
                // including a network error or a page with fewer than seven such elements, and
                // latestVersion keeps its previous value.
                latestVersion = doc.getElementsByClass("htlgb").get(6).text();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            pd.dismiss();
            // The dialog appears only when a version was read, it differs ignoring case from
            // versionName, and the activity is not finishing. The comparison is plain text: "1.2"
            // against "1.3" shows it, and "1.2" against "1.2" does not.
            if(latestVersion!=null) {
                if(!currentVersion.equalsIgnoreCase(latestVersion)){
                    if(!isFinishing()){
                        showUpdateDialog();
                    }
                }
            }
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Uses the Material alert theme on API 21 and above, and the default theme below that. The
     * dialog cannot be cancelled with back or an outside touch.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle("A new update is available");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(ConstantData.log_enable){Log.e(" PackageName ", "PackageName : " + PACKAGE_NAME);}

                try {
                    // Tries the market scheme first. If no app can handle it,
                    // ActivityNotFoundException falls back to the store's web details page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Cancel runs the whole check again: another loading dialog, another fetch, and
                // the same dialog again if the versions still differ.
                getCurrentVersion();
            }
        });

        builder.setCancelable(false);
        dialog = builder.show();
    }

    /**
     * Chains the drawer state, then the header state, into one bundle before handing it to super.
     * The two withSavedInstance calls in onCreate read them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = result.saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        super.onSaveInstanceState(headerResult.saveInstanceState(bundle));
    }

    /**
     * Back closes an open drawer first. Otherwise it returns to a pending preview selection, or to
     * home, and only from home does it leave the app.
     */
    @Override
    public void onBackPressed() {
        //handle the back press :D close the drawer first and if the drawer is closed close the activity
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {

            // imagepreview holds a drawer identifier. Selecting it with events fires the listener
            // and reloads that screen, for example 8 for the gallery, and resetting it to 0 makes
            // the next back use the normal path.
            if(ConstantData.imagepreview>0) {

                result.setSelection(ConstantData.imagepreview,true);
                ConstantData.imagepreview = 0;

            }else {

                // This compares the selected position, not an identifier, with 1.
                if (result == null || result.getCurrentSelectedPosition() == 1) {

                    // Brings up the launcher so the app goes to the background, then
                    // super.onBackPressed finishes the activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    super.onBackPressed();
                }else {
                    result.setSelection(1,true);
                }
            }
        }
    }

//Get Data API call

    public class NotificationStudentTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Reset to "" at the start of each run. It stays "" if the web call throws, and then the
         * parse below fails and json stays null.
         */
        String notificationsync_response = "";

        NotificationStudentTask() {
        }

        /**
         * Fetches the student notification feed and parses it on the background thread, returning
         * null when the text is not a JSON object.
         */
        @Override
        protected JSONObject doInBackground(String... param) {

            notificationsync_response = "";
            try
            {
                notificationsync_response = Webservice.notificationstudent();

                if(ConstantData.log_enable){System.out.println("notificationsync_response::" + notificationsync_response);}


            }
            catch (Exception e)
            {
                if(ConstantData.log_enable){System.out.println("Error : " + e.toString());}
            }

            JSONObject json = null;
            try {
                json = new JSONObject(notificationsync_response);
                if(ConstantData.log_enable){Log.e("", "get json::: OK");}
            } catch (JSONException e1) {
                if(ConstantData.log_enable){e1.printStackTrace();}
            } catch (Exception e) {
                if(ConstantData.log_enable){e.printStackTrace();}
            }

            return json;
        }

        /**
         * Expects the keys success, success_msg, error and error_msg; a missing key or a null json
         * throws inside the try and ends in noInternetMessage. On success, data must be an object
         * whose keys each map to an array of notification objects.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            nsAuthTask = null;

            NotificationDbHandler ndb = new NotificationDbHandler(getApplicationContext());

            try{

                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");

                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");

                // Items are processed only when success is "1" and error is "0". The "0" and "1"
                // pair, like any other combination, does nothing.
                if(SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")){

                    JSONObject jsondatamain;
                    JSONArray jsondata;

                    jsondatamain    = new JSONObject(json.getString("data"));

                    if(ConstantData.log_enable){Log.e("", "get  jsondatamain.names().length()::: " + jsondatamain.names().length());}

                    // Each key of data is one group and gets its own system notification, with id
                    // j + 1. Groups therefore start at 1 and never reuse the id 0 of the common
                    // task.
                    for(int j=0; j < jsondatamain.names().length(); j++) {
                        if(ConstantData.log_enable){Log.e("", "get jsondatamain.names().get("+j+").toString()::: " + jsondatamain.names().get(j).toString());}

                        if(ConstantData.log_enable){Log.e("", "get jsondatamain::: " + jsondatamain.getString(jsondatamain.names().get(j).toString()));}

                        jsondata        = new JSONArray(jsondatamain.getString(jsondatamain.names().get(j).toString()));

                        if(ConstantData.log_enable){Log.e("", "get jsondata length::: " + jsondata.length());}

                        // Sized to the whole group, but only the first notidone slots get filled.
                        String[] NOITmmsg = new String[jsondata.length()];
                        int notidone = 0;
                        for(int i=0; i < jsondata.length(); i++) {
                            // This per-item try lets a bad item be logged and skipped, for example
                            // one missing a field or with a non-numeric notiId, while the rest of
                            // the group continues.
                            try{
                                JSONObject ld = new JSONObject(jsondata.get(i).toString());

                                // Six column values for addNotification, with the last column
                                // always "n".
                                String[] NOITCOLUMN = {ld.getString("notiId"), ld.getString("notiType"), ld.getString("notiSubject"), ld.getString("notiDesc"), ld.getString("notiDate"), "n"};

                                // An item is counted and stored only when checkNotificationintable
                                // returns true for its id. For example, with four items and a true
                                // result for the first and third, notidone becomes 2 and NOITmmsg
                                // holds the two descriptions, then two nulls.
                                if(ndb.checkNotificationintable(Integer.parseInt(ld.getString("notiId")))) {
                                    notidone++;
                                    // The texts of the added items fill NOITmmsg from the start.
                                    NOITmmsg[notidone - 1] = ld.getString("notiDesc");

                                    ndb.addNotification(NOITCOLUMN);
                                }
                            } catch (Exception ex) {

                                if(ConstantData.log_enable){Log.e("Error", ex.toString());}
                            }

                            if(ConstantData.log_enable){Log.e("", "get NOITCOLUMN::: " + NotificationDbHandler.NOITCOLUMN);}

                        }
                        // Posts the group's notification even when notidone is 0; in that case
                        // notifyNew does nothing.
                        notifyNew(j + 1, NOITmmsg, notidone);

                    }

                }else if(SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")){

                }
            } catch (Exception e) {

                if(ConstantData.log_enable){
                    e.printStackTrace();
                    Log.e("Error", e.toString());}
                Common.noInternetMessage(getApplicationContext());
            }
        }

        @Override
        protected void onCancelled() {
            nsAuthTask = null;
        }

    }

    /**
     * Handles the common notification feed the same way as the student task, with three
     * differences. Data is a single array, everything posts under id 0, and there is no per-item
     * try. One bad item therefore ends the loop: items stored before it stay stored, and notifyNew
     * is not called.
     */
    public class NotificationCommonTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Reset to "" on each run; a failed web call leaves it empty and json null.
         */
        String notificationsync_response = "";

        NotificationCommonTask() {
        }

        @Override
        protected JSONObject doInBackground(String... param) {

            notificationsync_response = "";
            try
            {

                notificationsync_response = Webservice.notificationcommon();

                if(ConstantData.log_enable){System.out.println("notificationsync_response::" + notificationsync_response);}


            }
            catch (Exception e)
            {
                if(ConstantData.log_enable){System.out.println("Error : " + e.toString());}
            }

            JSONObject json = null;
            try {
                json = new JSONObject(notificationsync_response);
                if(ConstantData.log_enable){Log.e("", "get json::: OK");}
            } catch (JSONException e1) {
                if(ConstantData.log_enable){e1.printStackTrace();}
            } catch (Exception e) {
                if(ConstantData.log_enable){e.printStackTrace();}
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            ncAuthTask = null;

            NotificationDbHandler ndb = new NotificationDbHandler(getApplicationContext());

            try{

                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");

                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");

                if(SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")){

                    // The data key holds one flat array here, not a keyed object of arrays.
                    JSONArray jsondata = new JSONArray(json.getString("data"));

                    if(ConstantData.log_enable){Log.e("", "get jsondata length::: " + jsondata.length());}

                    String[] NOITmmsg = new String[jsondata.length()];
                    int notidone = 0;
                    for(int i=0; i < jsondata.length(); i++) {
                        JSONObject ld = new JSONObject(jsondata.get(i).toString());

                        String[] NOITCOLUMN = {ld.getString("notiId"), ld.getString("notiType"), ld.getString("notiSubject"), ld.getString("notiDesc"), ld.getString("notiDate"), "n"};

                        // Uses the same check-then-store rule as the student task, filling
                        // NOITmmsg from the front.
                        if(ndb.checkNotificationintable(Integer.parseInt(ld.getString("notiId")))) {
                            notidone++;
                            NOITmmsg[notidone - 1] = ld.getString("notiDesc");

                            ndb.addNotification(NOITCOLUMN);
                        }
                        if(ConstantData.log_enable){Log.e("", "get NOITCOLUMN::: " + NOITCOLUMN);}

                    }
                    // Id 0 is only used by this task, so each common post replaces the previous
                    // common notification.
                    notifyNew(0, NOITmmsg, notidone);

                }else if(SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")){

                }
            } catch (Exception e) {
                if(ConstantData.log_enable){
                    e.printStackTrace();
                    Log.e("Error", e.toString());}
                Common.noInternetMessage(getApplicationContext());
            }
        }

        @Override
        protected void onCancelled() {
            ncAuthTask = null;
        }

    }

    /**
     * Sends the FCM token through Webservice.updatefcm, and on a success reply reselects home.
     */
    public class ChangfcmTask extends AsyncTask<String, String, JSONObject> {

        /**
         * Token given at construction and sent unchanged in doInBackground.
         */
        private final String mfcmid;

        String changfcm_response = "";

        ChangfcmTask(String fcmid) {
            mfcmid = fcmid;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... param) {

            changfcm_response = "";
            try
            {

                changfcm_response = Webservice.updatefcm(mfcmid);
                if(ConstantData.log_enable){System.out.println("FCMtoken from mfcmid: " + mfcmid);}
                if(ConstantData.log_enable){System.out.println("changfcm_response::" + changfcm_response);}


            }
            catch (Exception e)
            {
                if(ConstantData.log_enable){System.out.println("Error : " + e.toString());}
            }


            // json stays null when the reply is empty or not a JSON object; onPostExecute then
            // fails inside its try.
            JSONObject json = null;
            try {
                json = new JSONObject(changfcm_response);
                if(ConstantData.log_enable){Log.e("", "get json::: OK");}
            } catch (JSONException e1) {
                if(ConstantData.log_enable){e1.printStackTrace();}
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            ChangfcmAuthTask = null;

            try{

                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");

                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");

                // A success reply reselects identifier 1, which fires the drawer listener and
                // reloads HomeFragment.
                if(SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")){

                    result.setSelection(1, true);

                }else if(SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")){

                }
            } catch (Exception e) {
                // Unlike the notification tasks, this prints the stack trace whether or not
                // logging is enabled, before showing noInternetMessage.
                e.printStackTrace();
                if(ConstantData.log_enable){
                    Log.e("Error", e.toString());}
                Common.noInternetMessage(getApplicationContext());
            }
        }

        /**
         * Clears the field so a cancelled task does not stay referenced.
         */
        @Override
        protected void onCancelled() {
            ChangfcmAuthTask = null;
        }
    }

}

/*
 * Holds app-wide settings as mutable static fields: the logging switch that the data and screen
 * classes check before writing to the log, server base addresses, folder paths under external
 * storage, the database name and the current student's ids.
 */
package com.zalvaro.nijsolsmp.pgs.Data;

public class ConstantData {
    public static boolean log_enable = true;
    public static boolean allow_user = true;
    public static final String FIREBASE_APP = "https://your-firebase-app.firebaseio.com";
    public static String url_domain = "http://www.school-portal.example/portal/";
    public static String pgsurl_domain = "http://branch.school-portal.example/";
    /**
     * Concatenated once when the class loads, so assigning a new url_domain afterwards leaves url
     * unchanged; pgsurl works the same way.
     */
    public static String url = url_domain+"android/index.php?act=";
    public static String pgsurl = pgsurl_domain+"android/index.php?act=";
    public static String storeurl = "https://play.google.com/store/apps/details?id=";

    public static String Appfolder = "/nijsolsmp";
    public static String sdcardtmpimage=Appfolder+"/temp";
    public static int maxscreenwidth=1204;
    public static int maxscreenheight=1204;
    public static String DATABASE_NAME="nijsoladsmp";
    public static String CREDENTIAL_MESSAGE = "Internet connection error. Please try after sometime.";
    public static String schoolid="1";
    /**
     * Splash replaces these "0" defaults with values from shared preferences at startup.
     */
    public static String studentid="0";
    public static String studentuserid="0";
    public static int imagepreview=0;
}

/*
 * Calls a remote web service for a school app, one action per static method, and hands back the
 * raw response body as a string. Each method joins a base address from ConstantData with an action
 * name and ConstantData.schoolid, adds query parameters taken from its arguments or from shared
 * ConstantData fields such as studentid or studentuserid, and then sends a POST with a form body
 * that is usually empty. Those ConstantData fields are the only state the methods share, so any
 * field a method reads must be set before that method is called. Every call builds its own HTTP
 * client and blocks until the server answers or fails. A null return means no body was read,
 * whatever the cause.
 */
package com.zalvaro.nijsolsmp.pgs.webservice;

import android.util.Log;

import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Holds no fields and only static methods, so calls don't depend on each other except through the
 * ConstantData values they read.
 */
public class Webservice {

    /**
     * Percent-encodes one value for a query string. URLEncoder turns spaces into '+', and the
     * replace turns each of those into %20. For example, "a b&c" becomes "a+b%26c" and then
     * "a%20b%26c". A literal '+' in the input has already become %2B, so the replace never touches
     * it. A null argument goes through String.valueOf and becomes the four letters "null".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this fallback, which returns
            // the text unencoded, is not expected to run.
            return String.valueOf(value);
        }
    }

    /**
     * Sends the login action with the sync type and student id in the URL and the password in a
     * UTF-8 form body under params[studentpass]. Returns the server's reply text, or null if the
     * URI could not be built or the request threw an exception.
     */
    public static String login(String studentid, String pass, String type) {
        // A new DefaultHttpClient is created on each call, so no cookies or connections carry over
        // between calls to this class.
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        // Stays null unless the body is read in full, so every failure path below ends by
        // returning null.
        String response = null;
        URI surl;
        try {
            // ConstantData.url is joined directly to the action name, so it must already end with
            // the text that comes before the action. schoolid is not passed through encode, while
            // type and studentid are.
            String serverurl = ConstantData.url+"login&schoolid="+ConstantData.schoolid
                    +"&params[sync]="+encode(type)+"&params[studentid]="+encode(studentid);
            // The URI constructor throws URISyntaxException on a raw space. Unencoded parts such
            // as schoolid can still contain spaces, and this step turns "ab c" into "ab%20c".
            surl = new URI(serverurl.replace(" ", "%20"));
            // the password goes in the POST body, not in the URL
            if (ConstantData.log_enable)
                Log.e("my webservice", "login : " + surl);
            // Prints the same URI to standard output as well, again only when log_enable is set.
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                // The 3 is only the starting capacity; one pair is added here.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                nameValuePair.add(new BasicNameValuePair("params[studentpass]", pass));
                // The charset argument makes a non-ASCII password go out as UTF-8 bytes. Several
                // other methods use the one-argument constructor, which makes no difference there
                // because their lists are empty.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                // Blocks until the server answers or the connection fails. An exception thrown
                // here skips the read below and leaves response null.
                HttpResponse httpresponse = httpclient.execute(httppost);
                // Reads the whole entity into a string, using UTF-8 when the response declares no
                // charset. The status code is not checked, so the body of an error page is
                // returned just like a normal reply.
                response = EntityUtils.toString(httpresponse.getEntity(),"UTF-8");
                if (ConstantData.log_enable) System.out.println("login = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the forgotpassword action with only the encoded student id in the query and an empty
     * form body. It returns the reply text or null, like the other methods.
     */
    public static String forgotpassword(String studentid) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"forgotpassword&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+encode(studentid);
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "forgotpassword : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                // An empty list gives a POST body of length zero, and all data travels in the URL.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("forgotpassword = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Takes its student id from ConstantData.studentuserid rather than from an argument, so that
     * field must be filled before this runs. The new password goes in a UTF-8 form body under
     * params[newpass].
     */
    public static String changepassword(String npass) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"resetpassword&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentuserid;
            surl = new URI(serverurl.replace(" ", "%20"));
            // the new password goes in the POST body, not in the URL
            if (ConstantData.log_enable) Log.e("my webservice", "changepassword : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                // Putting the password in the form body keeps it out of the URI that the log lines
                // above print.
                nameValuePair.add(new BasicNameValuePair("params[newpass]", npass));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("changepassword = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Fetches a content page by id. pageid is encoded, so an id such as "about us" is sent as
     * "about%20us".
     */
    public static String cmspage(String pageid) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"cmspage&schoolid="+ConstantData.schoolid
                    +"&params[pageid]="+encode(pageid);
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "cmspage : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("cmspage = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Sends only the action and schoolid, so the reply does not depend on which student is logged
     * in.
     */
    public static String photogalary() {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"photogalary&schoolid="+ConstantData.schoolid
                    ;
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "photogalary : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("photogalary = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Combines the shared ConstantData.studentid with three caller-supplied values, each encoded,
     * for the getLectureAndExamTimeTable action. The stud_type argument is sent as params[type].
     */
    public static String timetable(String standard,String classid,String stud_type) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            // ConstantData.studentid is appended as it is, while standard, classid and stud_type
            // go through encode.
            String serverurl = ConstantData.url+"getLectureAndExamTimeTable&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentid+"&params[standardid]="+encode(standard)
                    +"&params[classid]="+encode(classid)
                    +"&params[type]="+encode(stud_type);
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "getLectureAndExamTimeTable : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("getLectureAndExamTimeTable = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Requests attendance for ConstantData.studentid. Apart from the action name, it takes the
     * same path as homework and test.
     */
    public static String attendance() {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"getAttendance&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentid;
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "getAttendance : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("getAttendance = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Requests homework for ConstantData.studentid with an empty form body.
     */
    public static String homework() {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"getHomework&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentid;
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "getAttendance : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("getAttendance = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Requests test details for ConstantData.studentid with an empty form body.
     */
    public static String test() {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"getTestDetails&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentid;
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "getAttendance : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("getAttendance = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Sends the feedback text in the query string rather than the body. A comment such as "good
     * job" travels as "good%20job", so long comments make the URL long.
     */
    public static String feedback(String comment) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"insertfeedback&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentid+"&params[comment]="+encode(comment);
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "feedback : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("feedback = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Requests the notifications for ConstantData.studentid only.
     */
    public static String notificationstudent() {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"getNotificationStudent&schoolid="+ConstantData.schoolid+
                    "&params[studentid]="+ConstantData.studentid;
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "Notificationstudent : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("Notificationstudent = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Requests notifications by school alone. No student id is sent, so every student of the same
     * school gets the same request.
     */
    public static String notificationcommon() {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"getNotificationCommon&schoolid="+ConstantData.schoolid;
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "NotificationCommon : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("NotificationCommon = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Marks one notification as read for ConstantData.studentid. The notification id is encoded
     * and sent as params[notiId].
     */
    public static String notificationread(String not_id) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.url+"setNotificationtoRead&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentid+"&params[notiId]="+encode(not_id);
            surl = new URI(serverurl.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "setNotificationtoRead : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpresponse = httpclient.execute(httppost);
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("setNotificationtoRead = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }

    /**
     * Posts to ConstantData.pgsurl instead of ConstantData.url and sends all of its data in a
     * UTF-8 form body rather than in the query string. The student id in the body comes from
     * ConstantData.studentid.
     */
    public static String updatefcm(String fcmid) {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Nijsolsmp");
        String response = null;
        URI surl;
        try {
            String serverurl = ConstantData.pgsurl+"updatefcm&schoolid="+ConstantData.schoolid
                    +"&params[studentid]="+ConstantData.studentuserid
                    +"&params[stdFcmId]="+fcmid;
            // The request URI holds only the base address and the action name. Nothing about the
            // school or student appears in it.
            String s = ConstantData.pgsurl+"updatefcm";
            surl = new URI(s.replace(" ", "%20"));
            if (ConstantData.log_enable) Log.e("my webservice", "updatefcm : " + surl);
            if (ConstantData.log_enable) System.out.println(surl);
            HttpPost httppost = new HttpPost(surl);
            try {
                httppost.addHeader("device", "Android");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // These field names have no params[...] wrapper, unlike the query parameters used
                // by the other methods.
                nameValuePair.add(new BasicNameValuePair("schoolid",ConstantData.schoolid));
                nameValuePair.add(new BasicNameValuePair("studentid",ConstantData.studentid));
                // fcmid is added as it is; the form entity below takes care of encoding it.
                nameValuePair.add(new BasicNameValuePair("stdFcmId",fcmid));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair,"utf-8"));
                // Index 2 is stdFcmId only because the three pairs are added in a fixed order.
                // Adding or reordering pairs changes what these two log lines print.
                if (ConstantData.log_enable) Log.e("my webservice", "nameValuePairs.get(2).getName() : " + nameValuePair.get(2).getName());
                if (ConstantData.log_enable) Log.e("my webservice", "nameValuePairs.get(2).getValue() : "+ nameValuePair.get(2).getValue());
                HttpResponse httpresponse = httpclient.execute(httppost);
                // As in the other methods, the reply text is returned whatever the HTTP status,
                // and it stays null only if sending or reading throws.
                response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
                if (ConstantData.log_enable) System.out.println("updatefcm = : " + response);
            } catch (ClientProtocolException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "Client Protocol exception");
            } catch (IOException e) {
                if (ConstantData.log_enable) Log.e("Error : ", "IO Exception");
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        return response;
    }
}

/*
 * Loads a photo gallery from the server as soon as the view is created and builds it by hand. For
 * each album name it adds a text label and then a grid of images to galarymain. GalaryTask shows a
 * progress dialog, calls the web service in the background, and in onPostExecute reads
 * data.datakey as the list of names. It reads data.datavalue as an object mapping each name to an
 * array of image strings. Tapping an image replaces this fragment with ImagePreviewFragment,
 * passing that album's images and the tapped position.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.adapter.PhotogalaryAdapter;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalaryFragment extends Fragment {
    /**
     * The task appends labels and grids here, and it stays empty until the reply arrives.
     */
    public LinearLayout galarymain;
    private GalaryTask mAuthTask = null;

    public final String mimeType = "text/html";
    public final String encoding = "UTF-8";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_galary, container, false);
        galarymain = (LinearLayout) rootView.findViewById(R.id.galarymain);

        // The request starts every time the view is created, so coming back to this fragment
        // fetches the gallery again.
        if (Common.hasInternetConnection(getActivity())) {
            mAuthTask = new GalaryTask();
            mAuthTask.execute("");
        } else {
            Common.noInternetMessage(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // a request still running is dropped, and its dialog closed while the window is there
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
            mAuthTask.pd.dismiss();
        }
        super.onDestroyView();
    }

    public class GalaryTask extends AsyncTask<String, String, JSONObject> {
        String galary_response = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            galary_response = "";
            try {
                galary_response = Webservice.photogalary();
                if (ConstantData.log_enable) {
                    System.out.println("galary_response::" + galary_response);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    System.out.println("Error : " + e.toString());
                }
            }
            JSONObject json = null;
            try {
                // If the service call threw, galary_response is still empty, so parsing fails and
                // null is returned.
                json = new JSONObject(galary_response);
                if (ConstantData.log_enable) {
                    Log.e("", "get json::: " + "OK");
                }
            } catch (JSONException e) {
                if (ConstantData.log_enable) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared at once so onDestroyView no longer tries to cancel a task that has finished.
            mAuthTask = null;
            try {
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");
                // Any pair other than success 1 / error 0 or success 0 / error 1 leaves the layout
                // empty and shows no message.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {

                    // getString turns the data value into text, which is then parsed back into an
                    // object.
                    final JSONObject jsondata = new JSONObject(json.getString("data"));
                    if (ConstantData.log_enable) {
                        Log.e("", "get jsondata length::: " + jsondata.length());
                    }
                    // Album names in display order. Each one yields a label followed by its grid.
                    JSONArray jsondatadatakey = new JSONArray(jsondata.getString("datakey"));
                    for (int i = 0; i < jsondatadatakey.length(); i++) {
                        TextView txtgalaryname = new TextView(getActivity());
                        txtgalaryname.setPadding(10, 10, 10, 10);
                        txtgalaryname.setText(jsondatadatakey.get(i).toString());
                        if (ConstantData.log_enable) {
                            Log.e("", "get jsondatadatakey::: " + jsondatadatakey.get(i));
                        }

                        galarymain.addView(txtgalaryname);

                        // Parsed again from the same datavalue text on every pass. Each name in
                        // datakey must exist here, or getString throws and the remaining albums
                        // are not built.
                        JSONObject jsondatadatavalue = new JSONObject(jsondata.getString("datavalue"));
                        if (ConstantData.log_enable) {
                            Log.e("", "get jsondatadatavalue::: " + jsondatadatavalue.getString(jsondatadatakey.get(i).toString()));
                        }

                        GridView ggrid = new GridView(getActivity());
                        // Ids run 0, 1, 2 and so on, in album order.
                        ggrid.setId(i);
                        ggrid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        ggrid.setNumColumns(GridView.AUTO_FIT);
                        // Columns are 200 pixels wide, stretched to fill the row, with 2-pixel
                        // gaps.
                        ggrid.setColumnWidth(200);
                        ggrid.setVerticalSpacing(2);
                        ggrid.setHorizontalSpacing(2);
                        ggrid.setPadding(0, 0, 0, 0);
                        ggrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                        JSONArray jd3 = new JSONArray(jsondatadatavalue.getString(jsondatadatakey.get(i).toString()));

                        // Final so the click listener can hand this album's array to the preview.
                        // Each grid captures its own array.
                        final String[] tempimg = new String[jd3.length()];
                        for (int j = 0; j < jd3.length(); j++) {
                            tempimg[j] = jd3.get(j).toString();
                            if (ConstantData.log_enable) {
                                Log.e("", "get jsondatadatakey::: " + jd3.get(j));
                            }
                        }

                        ggrid.setAdapter(new PhotogalaryAdapter(getActivity(), tempimg));

                        ggrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, android.view.View view, int j, long id) {
                                if (ConstantData.log_enable) {
                                    Log.e("", "get ::: " + j);
                                }
                                // Set to 8 just before the preview opens.
                                ConstantData.imagepreview = 8;
                                Fragment fr = new ImagePreviewFragment();
                                Bundle args = new Bundle();
                                args.putStringArray("imglist", tempimg);
                                args.putInt("curimg", j);

                                fr.setArguments(args);
                                // The preview replaces this fragment in fragment_container, and no
                                // back-stack entry is added here.
                                getFragmentManager().beginTransaction().replace(R.id.fragment_container, fr).commit();
                            }
                        });
                        galarymain.addView(ggrid);

                        // Height is set by hand as 200 pixels per row of three, rounded up. For
                        // example, 7 images give 7/3.0 = 2.33, ceil 3, height 600, while 0, 1 or 2
                        // images give 200.
                        double indlen = tempimg.length / 3.0;
                        int exactindlen = 200;
                        if (tempimg.length < 3) {
                            exactindlen = 200;
                        } else {
                            exactindlen = (int) Math.ceil(indlen) * 200;
                        }

                        // The params object is the AbsListView.LayoutParams set above, so only its
                        // height changes and the width stays MATCH_PARENT.
                        ViewGroup.LayoutParams params = ggrid.getLayoutParams();
                        params.height = exactindlen;
                        ggrid.setLayoutParams(params);
                    }
                } else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getActivity(), ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ConstantData.log_enable) {
                    Log.e("Error", e.toString());
                }
                // A null reply or a missing key ends here. Labels and grids already added for
                // earlier albums stay on screen.
                Common.noInternetMessage(getActivity());
            }
            // Runs after the try/catch, so the dialog closes whatever the reply was.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            pd.dismiss();
        }
    }
}

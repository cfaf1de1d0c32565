/*
 * Shows the signed-in user's video list under a collapsing toolbar that displays two client logos,
 * and handles logging out. onCreate starts GCM registration unless a token is already stored and
 * sent, clears notifications when opened from one, binds the views, then requests both logos and
 * the video list. onResume repeats that load when the "hasVideoListChanged" preference flag is
 * set. Each video response makes exactly one of four views visible: the list, the no-videos view,
 * the error view or the no-network view. Log out goes through a confirmation dialog and then
 * either a server call or a local preference wipe. The snackbar field is shared by showSnackBar
 * and the places that dismiss it.
 */
package com.mirorex.ttat.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mirorex.ttat.R;
import com.mirorex.ttat.adapter.VideoAdapter;
import com.mirorex.ttat.gcm.GcmRegistrationService;
import com.mirorex.ttat.model.VideoModel;
import com.mirorex.ttat.networkutils.NetworkUtils;
import com.mirorex.ttat.networkutils.listeners.OnImageResponse;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;
import com.mirorex.ttat.uiutils.Constants;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    private static final String TAG = "HomeActivity";
    private ImageView ivLogOut, ivDefaultBigClient, ivDefaultSmallClient;
    private LinearLayoutManager manager;
    private RecyclerView recycler;
    private ArrayList<VideoModel> videoList;
    private CollapsingToolbarLayout collapsingToolBar;
    private Toolbar toolbar;
    private Snackbar snackbar;
    private View errorView, noNetworkView,noVideoView;
    private TextView tvErrorMsg;
    private CoordinatorLayout clHome;
    private AppBarLayout barLayout;
    private LinearLayout mLayoutPdfTab;
    /**
     * Holds the GCM token only between reading it and writing it back around the preference wipe
     * in logOutResponse.
     */
    private String gcmTokenTemp = null;
    private int defaultColor = R.color.colorBlack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registration is checked first, before the views are bound.
        getGcmAndSendToServer();
        // Only launches that carry the "fromNotification" extra clear all of this app's posted
        // notifications. Failures are caught and printed so the screen still opens.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            try {
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The order matters: initialize() uses collapsingToolBar from findViews(), and
        // callVideoListWebService() needs both the views and videoList to exist.
        findViews();
        initialize();
        callVideoListWebService();
        setStatusBarColor();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent delivered to this running activity clears the notifications, whatever
        // its extras. It does not reload the list or replace the stored intent.
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before the reload, so one change triggers exactly one reload.
        if (SharedPrefUtils.getBoolean(getApplicationContext(), "hasVideoListChanged")) {
            Log.e("HomeActivity", "onResume: In onResume method");
            SharedPrefUtils.put(getApplicationContext(), "hasVideoListChanged", false);
            // The list is emptied and detached, so nothing stale shows while the reload runs.
            videoList.clear();
            recycler.setAdapter(null);
            callVideoListWebService();
        }
    }

    private void getGcmAndSendToServer() {
        if (SharedPrefUtils.getString(getApplicationContext(), "gcmToken") != null
                && SharedPrefUtils.getBoolean(getApplicationContext(), "hasTokenSent")) {
            Log.e(TAG, "already a registered user");
        } else {
            startService(new Intent(this, GcmRegistrationService.class));
            Log.e("HomeActivity", "getGcmAndSendToServer: ");
        }
    }


    private void findViews() {
        ivDefaultSmallClient = (ImageView) findViewById(R.id.iv_default_small_client);
        ivDefaultBigClient = (ImageView) findViewById(R.id.iv_default_company);
        toolbar = (Toolbar) findViewById(R.id.tb_home_toolbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        recycler = (RecyclerView) findViewById(R.id.rl_video);
        barLayout = (AppBarLayout) findViewById(R.id.al_app_bar);
        ivLogOut = (ImageView) findViewById(R.id.iv_log_out);
        clHome = (CoordinatorLayout) findViewById(R.id.cl_coordinate_home);
        mLayoutPdfTab = (LinearLayout) findViewById(R.id.layout_pdf_tab);
        // Tapping the PDF tab opens PdfActivity on top of this screen.
        mLayoutPdfTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, PdfActivity.class));
            }
        });
        tvErrorMsg = (TextView) findViewById(R.id.text_for_error_message);
        errorView = findViewById(R.id.error_layout);
        // The error and no-network views work as retry buttons. They detach the adapter and rerun
        // the whole load, including both logo requests.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycler.setAdapter(null);
                callVideoListWebService();
            }
        });
        noNetworkView = findViewById(R.id.no_internet_layout);
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycler.setAdapter(null);
                callVideoListWebService();
            }
        });
        // The no-videos view gets no click listener, so an empty list offers no tap-to-retry.
        noVideoView = findViewById(R.id.no_videos_layout);
        ivLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDialog();
            }
        });
        barLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. The small logo appears once the collapsed distance reaches 1.7
                // toolbar heights. For example, with a 56 px toolbar the threshold is 95.2, so an
                // offset of -96 shows the logo and -95 hides it.
                if (-verticalOffset >= toolbar.getHeight() * 1.7) {
                    ivDefaultSmallClient.setVisibility(View.VISIBLE);
                    Log.e("homeactivity", "settingVisible" + -verticalOffset + "//" + toolbar.getHeight());
                } else {
                    Log.e("homeactivity", "setting  InVisible");
                    ivDefaultSmallClient.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setStatusBarColor() {
        // The header colour comes from the "headerColor" preference. Any exception, such as a
        // string that Color.parseColor rejects, is swallowed, and the layout keeps its default
        // scrim colours.
        try {
            collapsingToolBar.setContentScrimColor(Color.parseColor(SharedPrefUtils.getString(getApplicationContext(), "headerColor")));
            collapsingToolBar.setStatusBarScrimColor(Color.parseColor(SharedPrefUtils.getString(getApplicationContext(), "headerColor")));
        } catch (Exception e) {
        }
    }

    private void initialize() {
        videoList = new ArrayList<>();
        // A transparent expanded title leaves only the logo images visible while the bar is
        // expanded.
        collapsingToolBar.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    private void callVideoListWebService() {
        // Three independent requests are sent: the small logo from "iconUrl", the big logo from
        // "logoUrl", and the video list. Every retry therefore fetches both logos again.
        NetworkUtils networkUtilsImageSmall = new NetworkUtils(HomeActivity.this, onImageSmall());
        networkUtilsImageSmall.makeImageRequest(SharedPrefUtils.getString(getApplicationContext(), "iconUrl"));
        NetworkUtils networkUtilsImageBig = new NetworkUtils(HomeActivity.this, onImageBig());
        networkUtilsImageBig.makeImageRequest(SharedPrefUtils.getString(getApplicationContext(), "logoUrl"));
        NetworkUtils networkUtils = new NetworkUtils(this, videoResponse(), videoErrorResponse());
        networkUtils.makeRequest(Constants.VIDEOS_URL, getHashMapForVideos(), true, false);
    }

    private OnImageResponse onImageBig() {
        return new OnImageResponse() {
            @Override
            public void onImageSuccess(Bitmap response) {
                if (HomeActivity.this != null && ivDefaultBigClient != null) {
                    ivDefaultBigClient.setImageBitmap(response);
                }

            }
        };
    }

    private OnImageResponse onImageSmall() {
        return new OnImageResponse() {
            @Override
            public void onImageSuccess(Bitmap response) {
                if (HomeActivity.this != null && ivDefaultBigClient != null) {
                    ivDefaultSmallClient.setImageBitmap(response);
                }

            }
        };
    }

    /**
     * The video request body sends the user id, company id and session token, all read from
     * preferences.
     */
    private HashMap<String, String> getHashMapForVideos() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", SharedPrefUtils.getString(getApplicationContext(), "userId"));
        hashMap.put("companyId", SharedPrefUtils.getString(getApplicationContext(), "companyId"));
        hashMap.put("sessionToken", SharedPrefUtils.getString(getApplicationContext(), "sessionToken"));
        return hashMap;
    }

    private OnServerResponseListener videoResponse() {
        // The snackbar is dismissed when this listener is built, which is when the request starts,
        // not when its response arrives.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "onSuccess/videoResponse: " + response.trim());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared case-insensitively. "Success" branches on the array
                    // length. "Error" and any other status both put the server's "message" in the
                    // error view. A missing "status" or "message" key throws JSONException and
                    // leads to the no-network view.
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray videoArr = jsonObject.getJSONArray("response");
                        int arrLen = videoArr.length();
                        if (arrLen != 0) {
                            // Emptied first, so a reload never repeats items of an earlier one.
                            videoList.clear();
                            for (int i = 0; i < arrLen; i++) {
                                JSONObject tempObj = videoArr.getJSONObject(i);
                                String videoId = tempObj.getString("videoId");
                                String thumbnailUrl = tempObj.getString("thumbnailUrl");
                                String videoUrl = tempObj.getString("videoUrl");
                                String title = tempObj.getString("title");
                                String subTitle = tempObj.getString("subTitle");
                                String videoStatus = tempObj.getString("videoStatus");
                                // All six string fields are required. A missing one throws
                                // JSONException, which leaves earlier items in videoList until the
                                // next load and shows the no-network view.
                                videoList.add(new VideoModel(videoId, thumbnailUrl, videoUrl, title, subTitle, videoStatus));
                            }
                            noNetworkView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            noVideoView.setVisibility(View.GONE);
                            recycler.setVisibility(View.VISIBLE);
                            // A fresh layout manager and adapter are built on every successful
                            // load instead of notifying an existing adapter.
                            initializeRecyclerView();
                        } else {
                            noNetworkView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            recycler.setVisibility(View.GONE);
                            noVideoView.setVisibility(View.VISIBLE);
                        }

                    } else if (jsonObject.getString("status").equalsIgnoreCase("Error")) {
                        errorView.setVisibility(View.VISIBLE);
                        tvErrorMsg.setText(jsonObject.getString("message"));
                        noNetworkView.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        noVideoView.setVisibility(View.GONE);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        tvErrorMsg.setText(jsonObject.getString("message"));
                        noNetworkView.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        noVideoView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Any JSONException, whether from a malformed body or a missing key, is shown
                    // as the no-network view.
                    e.printStackTrace();
                    noNetworkView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    recycler.setVisibility(View.GONE);
                    noVideoView.setVisibility(View.GONE);
                }
            }
        };
    }

    private OnServerErrorListener videoErrorResponse() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Every VolleyError, timeout or otherwise, is shown the same way, as the
                // no-network view.
                noNetworkView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                recycler.setVisibility(View.GONE);
                noVideoView.setVisibility(View.GONE);
            }
        };
    }

    private void initializeRecyclerView() {
        manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new VideoAdapter(videoList, this));
    }


    private void callLogOutWebService() {
        // The log out call reports the user, session and GCM token so the server can drop this
        // device. deviceTypeId is always sent as "1".
        NetworkUtils networkUtils = new NetworkUtils(this, logOutResponse(), logOutError());
        networkUtils.makeRequest(Constants.LOG_OUT_URL, getHashMapForLogOut(), true, false);
    }

    private HashMap<String, String> getHashMapForLogOut() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", SharedPrefUtils.getString(getApplicationContext(), "userId"));
        hashMap.put("sessionToken", SharedPrefUtils.getString(getApplicationContext(), "sessionToken"));
        hashMap.put("gcmToken", SharedPrefUtils.getString(getApplicationContext(), "gcmToken"));
        hashMap.put("deviceTypeId", "1");
        return hashMap;
    }

    private OnServerResponseListener logOutResponse() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "onSuccess: " + response.trim());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success, the GCM token is saved, every preference is wiped, and then only
                    // the token is written back. "hasTokenSent" is not restored, so
                    // getGcmAndSendToServer starts registration again on the next onCreate.
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        // keep the GCM token across the preference wipe
                        gcmTokenTemp = SharedPrefUtils.getString(getApplicationContext(), "gcmToken");
                        Log.e(TAG, "onSuccess:got gcm token in temp variable");
                        SharedPrefUtils.clearAll(getApplicationContext());
                        SharedPrefUtils.put(getApplicationContext(), "gcmToken", gcmTokenTemp);
                        gcmTokenTemp = null;
                        startActivity(new Intent(HomeActivity.this, StartingActivity.class));
                        // Finishing after starting StartingActivity keeps Back from returning to
                        // this signed-out screen.
                        finish();
                    } else if (jsonObject.getString("status").equalsIgnoreCase("Error")) {
                        // An "Error" status keeps the user signed in and shows the server message
                        // without a Retry button.
                        showSnackBar(clHome, jsonObject.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                    } else {
                        // Any other status signs out locally, and this path does not keep the GCM
                        // token.
                        SharedPrefUtils.clearAll(getApplicationContext());
                        startActivity(new Intent(HomeActivity.this, StartingActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows an indefinite snackbar whose Retry repeats the log out
                    // call (code 1).
                    showSnackBar(clHome, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 1);
                }
            }
        };
    }

    private OnServerErrorListener logOutError() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Timeouts and all other errors get the same retry snackbar; this branch only adds
                // a log line.
                if (error instanceof TimeoutError) {
                    Log.e(TAG, "onError: timeOut error");
                    showSnackBar(clHome, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 1);
                } else {
                    showSnackBar(clHome, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 1);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause stops an indefinite snackbar from staying on screen after the user
        // leaves.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    // webServ: 1 retries the log out call, 2 the video list call
    private void showSnackBar(ViewGroup viewGroup, String message, int time, boolean hasButton, final int webServ) {
        // The field is replaced on each call, so later dismiss calls act on the newest snackbar.
        // Any webServ value other than 1 or 2 makes Retry do nothing, and this class only ever
        // passes 1.
        snackbar = Snackbar.make(viewGroup, message, time);
        if (hasButton) {
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (webServ) {
                        case 1:
                            callLogOutWebService();
                            Log.e(TAG, "onClick: calling Login web service");
                            break;
                        case 2:
                            callVideoListWebService();
                            Log.e(TAG, "onClick: calling Otp web service");
                            break;

                    }
                }
            });
            // The red action colour is set only when a Retry button exists.
            snackbar.setActionTextColor(Color.RED);
        }
        snackbar.show();
    }

    private void createAlertDialog() {
        // The dialog cannot be cancelled, so the user must choose. "Yes" sits on the negative
        // button and runs the log out. "No" is the positive button with no listener, so it only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to Log out?");
        builder.setCancelable(false);
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server is told about the log out only when a token is stored and sent.
                // Otherwise the preferences are wiped locally, including the token, and the user
                // returns to StartingActivity.
                if (SharedPrefUtils.getString(getApplicationContext(), "gcmToken") != null
                        && SharedPrefUtils.getBoolean(getApplicationContext(), "hasTokenSent")) {
                    callLogOutWebService();
                } else {
                    SharedPrefUtils.clearAll(getApplicationContext());
                    startActivity(new Intent(HomeActivity.this, StartingActivity.class));
                    finish();
                }
            }
        });
        builder.setPositiveButton("No", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}

/*
 * Wraps Volley for two kinds of calls. Form-encoded POST requests send their string reply or error
 * to listeners supplied at construction, and image downloads send their bitmap to an image
 * listener. Each instance is built for one kind: the three-argument constructor sets the string
 * listeners and a progress dialog, and the two-argument one sets only the image listener. All
 * requests go into the shared queue from VolleySingleton.
 */
package com.mirorex.ttat.networkutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.mirorex.ttat.networkutils.listeners.OnImageResponse;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";
    private Context context;
    private ProgressDialog progressDialog;
    private OnServerResponseListener serverResponseListener;
    private OnServerErrorListener serverErrorListener;
    private OnImageResponse imageResponse;
    private VolleySingleton volleySingleton;

    public NetworkUtils(Context context, OnServerResponseListener serverResponseListener, OnServerErrorListener serverErrorListener) {
        this.context = context;
        this.serverResponseListener = serverResponseListener;
        this.serverErrorListener = serverErrorListener;
        volleySingleton = VolleySingleton.getInstance(context);
        progressDialog = new ProgressDialog(context);
    }

    public NetworkUtils(Context context, OnImageResponse imageResponse) {
        this.context = context;
        this.imageResponse = imageResponse;
        volleySingleton = VolleySingleton.getInstance(context);
    }

    /**
     * keyValuePairs becomes the POST body through getParams. showProgressBar decides whether a
     * "Connecting..." dialog is shown while the request runs, and setCancel decides whether the
     * user can dismiss that dialog.
     */
    public void makeRequest(String url, final HashMap<String, String> keyValuePairs, boolean showProgressBar, boolean setCancel) {
        if (showProgressBar) {
            progressDialog.setMessage("Connecting...");
            if (setCancel)
                progressDialog.setCancelable(true);
            else
                progressDialog.setCancelable(false);

            progressDialog.show();
        }

        // The anonymous subclass overrides getParams so that the map is sent as form fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, successListener(), errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return keyValuePairs;
            }
        };
        volleySingleton.addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The cast to Activity is reached only while the dialog is showing, so callers
                // passing a non-activity context must keep showProgressBar false. A finishing
                // activity's dialog is left alone, and a failed dismiss drops the dialog
                // reference.
                if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog = null;
                        Log.e(TAG, "exception occurred while dismissing the dialog");
                    }
                }
                // The success listener is called whether or not a dialog was dismissed.
                serverResponseListener.onSuccess(response);
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                serverErrorListener.onError(error);
            }
        };
    }

    /**
     * Needs an instance from the image constructor, since the bitmap goes to imageResponse. The 0,
     * 0 sizes mean no maximum width or height, so the image is decoded at full size in ARGB_8888.
     */
    public void makeImageRequest(String url) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageResponse.onImageSuccess(response);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        volleySingleton.addToRequestQueue(imageRequest);
    }
}

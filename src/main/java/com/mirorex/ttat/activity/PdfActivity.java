/*
 * Lists PDFs fetched from the server and opens a chosen one in an external viewer. onCreate sets
 * up the views and the external-storage folder, then posts the stored credentials. pdfResponse
 * turns the reply into PdfModel items and shows one of four views: the list, the empty notice, the
 * server message, or the no-network view. Tapping an item starts a chain of callbacks: a local
 * active-network test, then a NetworkCheck task, then an AsyncTaskHelper download into the shared
 * pdfFile, then showPdf. curPosition and the progress dialog are shared across that chain; the
 * dialog is shown at the tap and dismissed wherever the chain ends.
 */
package com.mirorex.ttat.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mirorex.ttat.R;
import com.mirorex.ttat.adapter.OnPdfClickListener;
import com.mirorex.ttat.adapter.PdfAdapter;
import com.mirorex.ttat.model.PdfModel;
import com.mirorex.ttat.networkutils.AsyncTaskHelper;
import com.mirorex.ttat.networkutils.NetworkCheck;
import com.mirorex.ttat.networkutils.NetworkUtils;
import com.mirorex.ttat.networkutils.listeners.OnInternetConnectivityListener;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;
import com.mirorex.ttat.networkutils.listeners.OnTaskComplete;
import com.mirorex.ttat.uiutils.Constants;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfActivity extends AppCompatActivity {
    private static final String TAG = "PDFActivity";
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mPdfAdapter;
    /**
     * Created once in findViews and refilled in place on each non-empty successful reply; the
     * adapter gets this same list, and curPosition indexes into it.
     */
    private List<PdfModel> pdfModels;
    private LinearLayoutManager llManager;
    private View noNetworkView;
    private View errorView;
    private RelativeLayout rlNoPdfs;
    private RelativeLayout rootLayout;
    private TextView tvErrorMsg;
    private boolean fileIsCreated;
    /**
     * Fixed target under the pdfTTAT folder; every download is handed this same path, whichever
     * item was tapped.
     */
    private File pdfFile;
    private Snackbar snackbar;
    private File pdfFolder;
    /**
     * Only logged: mkdirs returns false when the folder already exists, so this is false whenever
     * an earlier run created it.
     */
    private boolean dirIsCreated;
    /**
     * Set on tap and read later in the connectivity callback, so that callback uses whichever item
     * was tapped last before it ran.
     */
    private int curPosition;
    private AsyncTaskHelper asyncTaskHelper;
    private NetworkCheck check;
    /**
     * Last result reported by NetworkCheck; only read inside that same callback.
     */
    private boolean isInternetConnected = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        // findViews must run first: it creates pdfModels and the progress dialog that the request
        // callbacks and onDestroy use.
        findViews();
        createDirectory();
        callPdfListWebservice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tasks' callbacks would otherwise touch this destroyed screen and its dialog.
        progressDialog.dismiss();
        if (check != null) check.cancel(true);
        if (asyncTaskHelper != null) asyncTaskHelper.cancel(true);
    }

    private void findViews() {
        pdfModels = new ArrayList<>();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_pdf);
        toolbar = (Toolbar) findViewById(R.id.toolbar_pdf);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.btn_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        recyclerView = (RecyclerView) findViewById(R.id.rl_pdf);
        rlNoPdfs = (RelativeLayout) findViewById(R.id.rl_no_pdf_available);
        noNetworkView = findViewById(R.id.no_internet_layout_pdf);
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: detaching the adapter drops the old rows before a fresh request; a
                // successful reply builds a new adapter.
                recyclerView.setAdapter(null);
                callPdfListWebservice();
            }
        });
        errorView = findViewById(R.id.error_layout_pdf);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setAdapter(null);
                callPdfListWebservice();
            }
        });
        tvErrorMsg = (TextView) findViewById(R.id.text_for_error_message);
        // Not cancelable, so it stays up until one of the download-chain branches dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    private void callPdfListWebservice() {
        // The reply arrives in pdfResponse and a Volley failure in pdfError.
        NetworkUtils networkUtils = new NetworkUtils(this, pdfResponse(), pdfError());
        networkUtils.makeRequest(Constants.PDF_URL, getHashMapForPdf(), true, false);
    }

    /**
     * Request body: the userId, companyId and sessionToken saved in shared preferences.
     */
    private HashMap getHashMapForPdf() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", SharedPrefUtils.getString(getApplicationContext(), "userId"));
        hashMap.put("companyId", SharedPrefUtils.getString(getApplicationContext(), "companyId"));
        hashMap.put("sessionToken", SharedPrefUtils.getString(getApplicationContext(), "sessionToken"));
        return hashMap;
    }

    private OnServerResponseListener pdfResponse() {
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "onSuccess/videoResponse: " + response.trim());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray pdfArr = jsonObject.getJSONArray("response");
                        int arrLen = pdfArr.length();
                        // An empty array is a valid reply and shows rlNoPdfs instead of the list;
                        // pdfModels is not cleared on this path, so its old contents stay.
                        if (arrLen != 0) {
                            // Each entry needs pdfId, pdfName and pdfUrl; a missing key throws
                            // mid-loop, after the earlier entries are already in pdfModels, so
                            // the list is emptied first.
                            pdfModels.clear();
                            for (int i = 0; i < arrLen; i++) {
                                JSONObject tempObj = pdfArr.getJSONObject(i);
                                String pdfId = tempObj.getString("pdfId");
                                String pdfName = tempObj.getString("pdfName");
                                String pdfUrl = tempObj.getString("pdfUrl");
                                pdfModels.add(new PdfModel(pdfId, pdfName, pdfUrl));
                            }
                            noNetworkView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            rlNoPdfs.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter is built on every successful load rather than
                            // notifying the existing one.
                            initializeRecyclerView();
                        } else {
                            noNetworkView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            rlNoPdfs.setVisibility(View.VISIBLE);
                        }
                    } else if (jsonObject.getString("status").equalsIgnoreCase("Error")) {
                        errorView.setVisibility(View.VISIBLE);
                        tvErrorMsg.setText(jsonObject.getString("message"));
                        noNetworkView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        rlNoPdfs.setVisibility(View.GONE);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        tvErrorMsg.setText(jsonObject.getString("message"));
                        noNetworkView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        rlNoPdfs.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    noNetworkView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    rlNoPdfs.setVisibility(View.GONE);
                }

            }
        };
    }

    private OnServerErrorListener pdfError() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Every Volley failure, whatever its cause, shows the same no-network view.
                noNetworkView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                rlNoPdfs.setVisibility(View.GONE);
            }
        };
    }

    public void initializeRecyclerView() {
        mPdfAdapter = new PdfAdapter(this, pdfModels, getPdfListener());
        llManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(mPdfAdapter);
    }

    private void createDirectory() {
        // The folder sits directly under the external storage root; showPdf rebuilds the same path
        // by hand, so the two must change together.
        pdfFolder = new File(Environment.getExternalStorageDirectory(), "pdfTTAT");
        dirIsCreated = pdfFolder.mkdirs();
        pdfFile = new File(pdfFolder.getPath() + File.separator + "Read.pdf");
        Log.e(TAG, "createDirectory: " + dirIsCreated + "/" + pdfFolder.exists() + pdfFolder.isDirectory() + pdfFile.exists() + pdfFile.isFile());
    }

    private OnPdfClickListener getPdfListener() {
        return new OnPdfClickListener() {
            @Override
            public void onPdfClick(int position) {
                Log.e(TAG, "onPdfClick:-------$");
                curPosition = position;
                // Shown before the checks; every branch that ends the chain (no network, not
                // connected, download done) dismisses it.
                progressDialog.show();
                // Local test first; it passes whenever the system reports an active network, and
                // the NetworkCheck task then makes the final decision through getInternetListener.
                if (isNetworkAvailable()) {
                    check = new NetworkCheck(PdfActivity.this, getInternetListener());
                    check.execute(null, null, null);
                } else {
                    Log.e(TAG, "onPdfClick: $ no internet connection,wifi is off$");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showSnackBar(rootLayout, "No Internet Connection!", Snackbar.LENGTH_LONG, false, 0);
                }
            }
        };
    }

    private OnInternetConnectivityListener getInternetListener() {
        return new OnInternetConnectivityListener() {
            @Override
            public void isConnected(boolean connection) {
                isInternetConnected = connection;
                Log.e(TAG, "isConnected: ------- " + isInternetConnected);
                if (isInternetConnected) {
                    // Downloads the URL of the item at curPosition into pdfFile; the outcome
                    // arrives in getTaskListener.
                    asyncTaskHelper = new AsyncTaskHelper(pdfModels.get(curPosition).pdfUrl, pdfFile, getTaskListener());
                    asyncTaskHelper.execute(null, null, null);
                } else {
                    Log.e(TAG, "onPdfClick: $ no internet connection $");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showSnackBar(rootLayout, "No Internet Connection!", Snackbar.LENGTH_LONG, false, 0);
                }
            }
        };
    }

    private OnTaskComplete getTaskListener() {
        return new OnTaskComplete() {
            @Override
            public void taskComplete(boolean isPdfDownloaded) {
                // Dismissed before either outcome so neither the viewer launch nor the message
                // appears under the dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (isPdfDownloaded) {
                    showPdf();
                } else {
                    showSnackBar(rootLayout, "Unable to open pdf,please try again", Snackbar.LENGTH_LONG, false, 0);
                }
            }
        };
    }

    private void showPdf() {
        // Same file as pdfFile from createDirectory, built again from the same path pieces.
        File file = new File(Environment.getExternalStorageDirectory() + "/pdfTTAT/Read.pdf");
        Intent targetIntent = new Intent();
        targetIntent.setAction(Intent.ACTION_VIEW);
        targetIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            // Hands the file to an installed app that can view application/pdf; with none,
            // startActivity throws and a message is shown instead.
            startActivity(targetIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "showPdf: **********************");
            showSnackBar(rootLayout, "No application found to open pdf", Snackbar.LENGTH_LONG, false, 0);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network is reported, not that it is connected or can reach
        // the server.
        return activeNetworkInfo != null;
    }

    private void showSnackBar(ViewGroup viewGroup, String message, int time, boolean hasButton, int webServ) {
        snackbar = Snackbar.make(viewGroup, message, time);
        snackbar.show();
    }
}

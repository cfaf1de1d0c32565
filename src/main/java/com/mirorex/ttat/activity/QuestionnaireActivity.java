/*
 * Shows questions passed in through the intent, collects answers and submits them to the server.
 * QuestionAdapter reports the number of answered questions through submitButton, which turns on
 * the submit button only when that count equals the list size. Submitting posts the stored
 * credentials, the videoId extra and one indexed questionId/answer pair per question. Success sets
 * a hasVideoListChanged flag and closes the screen; failures show a Snackbar, with a Retry action
 * for network and parse errors.
 */
package com.mirorex.ttat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.mirorex.ttat.R;
import com.mirorex.ttat.adapter.OnSubmitClickListener;
import com.mirorex.ttat.adapter.QuestionAdapter;
import com.mirorex.ttat.model.QuestionsModel;
import com.mirorex.ttat.networkutils.NetworkUtils;
import com.mirorex.ttat.networkutils.VolleySingleton;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;
import com.mirorex.ttat.uiutils.Constants;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireActivity extends AppCompatActivity {
    private Button btSubmit;
    private static final String TAG = "QuestionnaireActivity";
    /**
     * Parcelable list from the questionList extra; the request body reads each item's answer from
     * this list, which is the same list handed to the adapter.
     */
    ArrayList<QuestionsModel> questionsList;
    /**
     * Size of questionsList, or 0 if the extra held no list; the adapter must report this count to
     * enable submit.
     */
    int totalAnswers;
    private AppBarLayout barLayout;
    private Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager manager;
    CollapsingToolbarLayout collapsingToolbar;
    NetworkImageView ivCompanyLogo;
    RelativeLayout rlQuestion;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        findViews();
        setStatusBarColor();
        questionsList = getIntent().getExtras().getParcelableArrayList("questionList");
        totalAnswers = questionsList != null ? questionsList.size() : 0;
        initializeRecyclerView();
    }

    private void findViews() {
        btSubmit = (Button) findViewById(R.id.bt_submit);
        barLayout = (AppBarLayout) findViewById(R.id.ques_app_bar);
        toolbar = (Toolbar) findViewById(R.id.ques_toolbar);
        rlQuestion = (RelativeLayout) findViewById(R.id.relative_questionnaire_layout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ques_collapsing_tool_bar);
        ivCompanyLogo = (NetworkImageView) findViewById(R.id.iv_ques_company);
        ivCompanyLogo.setDefaultImageResId(R.drawable.im_default_client_b);
        // The default image shows until the stored logoUrl loads through the shared Volley image
        // loader.
        ivCompanyLogo.setImageUrl(SharedPrefUtils.getString(getApplicationContext(), "logoUrl"), VolleySingleton.getInstance(this).getImageLoader());
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.btn_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        recyclerView = (RecyclerView) findViewById(R.id.ques_recycler);
    }

    private void setStatusBarColor() {
        try {
            // headerColor is a stored string such as #336699; if it is missing or not a valid
            // colour, Color.parseColor throws and the layout's own scrim colours stay.
            collapsingToolbar.setContentScrimColor(Color.parseColor(SharedPrefUtils.getString(getApplicationContext(), "headerColor")));
            collapsingToolbar.setStatusBarScrimColor(Color.parseColor(SharedPrefUtils.getString(getApplicationContext(), "headerColor")));
        } catch (Exception e) {
            // do nothing
        }
    }

    private void initializeRecyclerView() {
        manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new QuestionAdapter(this, questionsList, submitButton()));
    }

    private OnSubmitClickListener submitButton() {
        return new OnSubmitClickListener() {
            @Override
            public void onButtonClick(int answers) {
                Log.e(TAG, "passed from adapter:--" + answers);
                // Example: with 5 questions, a report of 4 greys the button and removes its click
                // listener; a report of 5 colours it and attaches the submit call. Dropping back
                // below 5 disables it again.
                if (totalAnswers == answers) {
                    Log.e(TAG, "total answer:--" + totalAnswers);
                    btSubmit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSplashScreen));
                    btSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callSubmitAnswerWebService();
                        }
                    });
                } else {
                    Log.e(TAG, "total answer:--" + totalAnswers);
                    btSubmit.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));
                    btSubmit.setOnClickListener(null);
                }
            }
        };
    }

    private void callSubmitAnswerWebService() {
        Log.e(TAG, "callSubmitAnswerWebService: the submit answer webservice is called");
        NetworkUtils networkUtils = new NetworkUtils(this, submitResponse(), errorResponse());
        networkUtils.makeRequest(Constants.SUBMIT_URL, getHashMapForAnswers(), true, false);
    }

    private HashMap<String, String> getHashMapForAnswers() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("userId", SharedPrefUtils.getString(getApplicationContext(), "userId"));
        hm.put("companyId", SharedPrefUtils.getString(getApplicationContext(), "companyId"));
        hm.put("sessionToken", SharedPrefUtils.getString(getApplicationContext(), "sessionToken"));
        // videoId comes from the launching intent along with the question list.
        hm.put("videoId", getIntent().getExtras().getString("videoId"));
        // Keys are indexed: two questions give questionId[0], answer[0], questionId[1] and
        // answer[1], which with the four fixed keys makes eight entries.
        for (int i = 0; i < totalAnswers; i++) {
            hm.put("questionId[" + i + "]", questionsList.get(i).questionId);
            hm.put("answer[" + i + "]", questionsList.get(i).answer);
        }
        return hm;
    }

    private OnServerResponseListener submitResponse() {
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "onSuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        Log.e(TAG, "success");
                        // Set before finish(); nothing on this screen reads it back.
                        SharedPrefUtils.put(getApplicationContext(), "hasVideoListChanged", true);
                        finish();
                    } else if (jsonObject.getString("status").equalsIgnoreCase("Error")) {
                        Log.e(TAG, "error");
                        showSnackBar(rlQuestion, jsonObject.getString("message"), Snackbar.LENGTH_LONG, false);
                    } else {
                        Log.e(TAG, "failure");
                        showSnackBar(rlQuestion, jsonObject.getString("message"), Snackbar.LENGTH_LONG, false);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    showSnackBar(rlQuestion, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true);
                }
            }
        };
    }

    private OnServerErrorListener errorResponse() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                showSnackBar(rlQuestion, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true);
            }
        };
    }
    @Override
    protected void onPause() {
        // An indefinite Snackbar would otherwise stay up; dismissing it here means a Retry offer
        // does not outlast leaving the screen.
        super.onPause();
        if(snackbar != null && snackbar.isShown()){
            snackbar.dismiss();
        }
    }

    private void showSnackBar(ViewGroup viewGroup, String message, int time, boolean hasButton) {
        // Saved in the field so onPause can dismiss it.
        snackbar = Snackbar.make(viewGroup, message, time);
        if (hasButton) {
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry rebuilds the body from questionsList, so it resends the answers as
                    // they are now.
                    callSubmitAnswerWebService();
                    Log.d(TAG, "onClick: calling Submit web service");
                }
            });
            snackbar.setActionTextColor(Color.RED);
        }
        snackbar.show();
    }
}

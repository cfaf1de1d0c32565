/*
 * Shows a splash image and then either opens HomeActivity or runs a login / sign-up / OTP flow
 * inside one FrameLayout. After the fade-in, stored preferences decide which way to go. If the
 * user is not logged in, the splash shrinks and an access-options view slides in, which leads to a
 * login or sign-up form. Both forms post to the server, and a success response stores userId,
 * email and phone and then swaps in the OTP view. A successful OTP response stores the company and
 * session data and opens the home screen. Two fields drive back navigation, button wiring and
 * Retry: currScr (screen depth) and currGateWayScr (which form led there).
 */
package com.mirorex.ttat.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mirorex.ttat.R;
import com.mirorex.ttat.networkutils.NetworkUtils;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;
import com.mirorex.ttat.uiutils.Constants;
import com.mirorex.ttat.uiutils.SharedPrefUtils;
import com.mirorex.ttat.uiutils.TextValidationUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartingActivity extends AppCompatActivity {

    private ImageView ivSplashScreen, ivBack;
    private FrameLayout flContainer;
    private ViewGroup relativeActivityStarting;

    private Handler defaultHandler;
    private DisplayMetrics displayMetrics;
    private int height, width;
    private Animation fadeInAnim;

    /**
     * Screen depth: 0 while the splash runs, 1 on access options, 2 on the login or sign-up form,
     * 3 on OTP. The back handling and onBackPressed branch on this value.
     */
    private int currScr = 0;
    //Access options vars
    private Button btLoginAO, btSignUpAO;
    private View vAcessOpt;

    //Sign up vars
    private View vSignUp;
    private EditText etNameS, etLastNameS, etEmailS, etMobileNoS;
    private Button btSignUpS;

    //OTP vars
    private View vOtp;
    private Button btOtp;
    private EditText etOtp;

    //Login vars
    private View vLogin;
    private Button btLogin;
    private TextView tvSendAgain;
    private EditText etLoginEmail;

    //WebServices
    private Snackbar snackbar;

    /**
     * Compared case-insensitively with currGateWayScr; setUpLoginOptions and showSignUp assign the
     * literals "login" and "signUp", which match these.
     */
    private final String SIGN_UP = "signUp", LOGIN = "login";
    /**
     * Holds which form led to the current screen; it is empty on the access-options screen.
     */
    private String currGateWayScr = "";
    /**
     * Captured whenever a login or sign-up request body is built, so "send again" and Retry on the
     * OTP screen can re-post it to the login URL.
     */
    String email = "";
    private String TAG = "StartingActivity";
    /**
     * While true, a successful login response only shows a snackbar instead of inflating another
     * OTP view; going back from OTP resets it.
     */
    private boolean isSendAgainClicked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        // When launched from a notification, every notification of this app is cleared; any
        // failure is only printed.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            try {
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Order matters: views must be found before initialize attaches the back listener, and
        // initialize loads the fade animation that startAnimation plays.
        findViews();
        initialize();
        startAnimation();
        Log.d(TAG, "in");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash steps still waiting would otherwise run on this destroyed screen.
        defaultHandler.removeCallbacksAndMessages(null);
    }

    private void findViews() {
        ivSplashScreen = (ImageView) findViewById(R.id.iv_splash);
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        ivBack = (ImageView) findViewById(R.id.iv_back_btn);
        relativeActivityStarting = (ViewGroup) findViewById(R.id.relative_activity_starting);

    }

    private void initialize() {
        defaultHandler = new Handler();
        // Screen size in pixels, used to place the shrunken splash image.
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics(); // Contains height and width info
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        ivBack.setOnClickListener(backClickListener);
    }

    private void startAnimation() {

        ivSplashScreen.startAnimation(fadeInAnim);

        // The decision runs 1550 ms after the fade-in starts. The user counts as logged out only
        // when companyId, companyName and sessionToken are all missing; if any one is stored, the
        // home screen opens.
        defaultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //This allows to check if the user is logged in or not
                //If no then we take to the login or SignUp Page
                //If Yes it means that the user already logged in we will take them directly to the homepage

                if (SharedPrefUtils.getString(getApplicationContext(), "companyId") == null && SharedPrefUtils.getString(getApplicationContext(), "companyName") == null && SharedPrefUtils.getString(getApplicationContext(), "sessionToken") == null) {
                    // Splash move, e.g. width 1080, height 1920, image 400 px wide: x = (1080 +
                    // 108) / 2 - 200 = 394 px right, y = -1920 / 3.5 ≈ -549 px up, scaled to 60%.
                    Log.e(TAG, "startAnimation: user not logged in");

                    //Shrink the splash image and move it towards the top
                    ivSplashScreen.animate()
                            .translationX((float) ((width + (width * 0.1)) / 2 - (ivSplashScreen.getWidth() / 2)))
                            .scaleX(0.6f)
                            .translationY((float) (-height / 3.5))
                            .scaleY(0.6f);
                    // The access options start sliding in 300 ms later, while the splash is still
                    // moving, not after it ends.
                    defaultHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAccessOptionScreen();
                        }
                    }, 300);
                } else {
                    Log.e(TAG, "startHomeActivity: user already logged in");
                    // Finishing means back from home does not return to this screen.
                    startActivity(new Intent(StartingActivity.this, HomeActivity.class));
                    finish();
                }
            }
        }, 1550);
    }

    /**
     * Back Button Related stuff
     */

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            // Any open snackbar is dismissed so it does not stay over the screen being returned
            // to.
            if (snackbar != null && snackbar.isShown()){
                snackbar.dismiss();
            }

            // From OTP, back always lands on a login form. It reuses vLogin if it was ever
            // inflated; otherwise it builds one, as on the sign-up path. Afterwards the state is
            // screen 2 with the LOGIN gateway.
            if (currScr == 3) {


                isSendAgainClicked = false;
                if (vLogin != null) {
                    Log.e(TAG, "onClick: login is not null");
                    //Current Frame should come one step back so the previous frame goes up
                    flContainer.removeView(vOtp);
                    vOtp.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_out));
                    flContainer.addView(vLogin);
                    // Coming from sign-up with an older login view still held, its email field is
                    // cleared so the old text is not offered again.
                    if (currGateWayScr.equalsIgnoreCase(SIGN_UP)) {

                        etLoginEmail.setText("");
                    }
                    vLogin.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_in));
                } else {
                    Log.e(TAG, "onClick: login is null");

                    ivBack.setVisibility(View.VISIBLE);
                    // Inflated with no parent; findViewById searches the activity, so the lookups
                    // below only work after addView has attached this view.
                    vLogin = getLayoutInflater().inflate(R.layout.l_login, null);
                    flContainer.removeView(vOtp);
                    vOtp.startAnimation(AnimationUtils.loadAnimation(StartingActivity.this, R.anim.move_right_out));

                    flContainer.addView(vLogin);
                    vLogin.startAnimation(AnimationUtils.loadAnimation(StartingActivity.this, R.anim.move_right_in));

                    etLoginEmail = (EditText) findViewById(R.id.et_email_id);
                    etLoginEmail.setText("");
                    btLogin = (Button) findViewById(R.id.bt_login);
                    // The login button starts inactive and has no click listener until the watcher
                    // sees valid input.
                    btLogin.setOnClickListener(null);
                    btLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));

                    etLoginEmail.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Enabled when the text is either a valid email or a valid phone
                            // number; otherwise the listener is removed, so taps do nothing.
                            if (!TextValidationUtils.isEmailValid(etLoginEmail) && !TextValidationUtils.isPhoneNoValid(etLoginEmail)) {
                                btLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));
                                btLogin.setOnClickListener(null);
                                Log.e(TAG, "onClick:button is not clickable ");
                            } else {
                                btLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textRed));

                                btLogin.setOnClickListener(loginClickListener);

                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                }

                //Back from OTP always lands on the login screen
                currScr--;
                currGateWayScr = LOGIN;
            } else {
                // From screen 2, back returns to the kept vAcessOpt instance, whose button
                // listeners are still attached. On screens 0 and 1 this branch does nothing.
                View currView = null;
                if (currScr == 2) {
                    if (currGateWayScr.equalsIgnoreCase(LOGIN)) {
                        currView = vLogin;
                    } else if (currGateWayScr.equalsIgnoreCase(SIGN_UP)) {
                        currView = vSignUp;
                    }
                    // The back arrow is hidden on the access-options screen, since it has nothing
                    // to go back to.
                    ivBack.setVisibility(View.INVISIBLE);
                    //Current Frame should come one step back so the previous frame goes up
                    flContainer.removeView(currView);
                    currView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_out));
                    flContainer.addView(vAcessOpt);
                    vAcessOpt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right_in));
                    currScr--;
                    currGateWayScr = "";
                }

            }
        }
    };

    /**
     * Login Related stuff
     */

    public void setUpLoginOptions() {

        // Sets screen 2 with the login gateway; a fresh login view replaces any earlier instance
        // each time.
        currScr = 2;
        currGateWayScr = "login";
        ivBack.setVisibility(View.VISIBLE);

        Animation currFrameOut = AnimationUtils.loadAnimation(this, R.anim.move_left_out);
        Animation currFrameIn = AnimationUtils.loadAnimation(this, R.anim.move_left_in);
        vLogin = getLayoutInflater().inflate(R.layout.l_login, null);
        flContainer.removeView(vAcessOpt);
        vAcessOpt.startAnimation(currFrameOut);
        flContainer.addView(vLogin);
        vLogin.startAnimation(currFrameIn);

        // vAcessOpt was removed first, and its layout also has an R.id.bt_login button. Because
        // the activity-wide lookup runs only after that removal, it finds the login form's button.
        etLoginEmail = (EditText) findViewById(R.id.et_email_id);
        btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));

        etLoginEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the other login watcher: valid email or valid phone enables the
                // button.
                if (!TextValidationUtils.isEmailValid(etLoginEmail) && !TextValidationUtils.isPhoneNoValid(etLoginEmail)) {
                    btLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));
                    btLogin.setOnClickListener(null);
                    Log.e(TAG, "onClick:button is not clickable ");
                } else {
                    btLogin.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textRed));
                    btLogin.setOnClickListener(loginClickListener);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * OTP Related stuff
     */
    public void setUpOtpOptions() {

        // The outgoing view is chosen from the gateway only when coming from screen 2; the OTP
        // view always replaces a login or sign-up form.
        View currView = null;

        if (currScr == 2) {
            if (currGateWayScr.equalsIgnoreCase(LOGIN)) {
                currView = vLogin;
            } else if (currGateWayScr.equalsIgnoreCase(SIGN_UP)) {
                currView = vSignUp;
            }
        }

        currScr = 3;
        ivBack.setVisibility(View.VISIBLE);
        // The container is given a white background for the OTP screen.
        flContainer.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textWhite));

        Animation currFrameOut = AnimationUtils.loadAnimation(this, R.anim.move_left_out);
        Animation currFrameIn = AnimationUtils.loadAnimation(this, R.anim.move_left_in);
        // A new OTP view is inflated on each call, which is why resends must not call this method
        // again.
        vOtp = getLayoutInflater().inflate(R.layout.l_otp_confirmation, null);
        flContainer.removeView(currView);
        currView.startAnimation(currFrameOut);
        flContainer.addView(vOtp);
        vOtp.startAnimation(currFrameIn);

        btOtp = (Button) findViewById(R.id.bt_go_otp);
        btOtp.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));


        etOtp = (EditText) findViewById(R.id.et_otp);

        tvSendAgain = (TextView) findViewById(R.id.tv_send_again);
        // Resend sets the flag first, so the success handler only shows a confirmation. On the
        // login path, etLoginEmail still holds its text because the login view was only detached.
        // On the sign-up path, the saved email goes to the login URL instead of signing up again.
        tvSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSendAgainClicked = true;
                if (currGateWayScr.equalsIgnoreCase(LOGIN))
                    callLoginWebService();
                else if (currGateWayScr.equalsIgnoreCase(SIGN_UP)) {
                    NetworkUtils networkUtils = new NetworkUtils(StartingActivity.this, successLoginResponse(), errorResponse());
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("email", email);
                    networkUtils.makeRequest(Constants.LOGIN_URL, hashMap, true, false);
                }
            }
        });

        etOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Go becomes active only at exactly 6 characters; 5 or 7 characters disable it
                // again.
                if (etOtp.getText().length() == 6) {
                    btOtp.setOnClickListener(otpClickListener);
                    btOtp.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textRed));

                } else {
                    Log.e(TAG, "onClick:Go button is not clickable ");
                    btOtp.setOnClickListener(null);
                    btOtp.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }



    /**
     * Login Related Stuff
     */

    private void callLoginWebService() {
        // Creating the success listener also dismisses any open snackbar, so that happens when the
        // request starts, not when it returns.
        NetworkUtils networkUtils = new NetworkUtils(StartingActivity.this, successLoginResponse(), errorResponse());
        networkUtils.makeRequest(Constants.LOGIN_URL, getHashMapForLogin(), true, false);
    }
    private void callOtpWebService() {
        NetworkUtils networkUtils = new NetworkUtils(StartingActivity.this, successOtpResponse(), errorOtpResponse());
        networkUtils.makeRequest(Constants.OTP_URL, getHashMapForOtp(), true, false);
    }
    private HashMap<String, String> getHashMapForLogin() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The typed email is saved for later resends.
        email = etLoginEmail.getText().toString();
        hashMap.put("email", etLoginEmail.getText().toString());
        return hashMap;
    }
    private HashMap<String, String> getHashMapForOtp() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Built from the values the login or sign-up success handler stored. An empty stored phone
        // sends the email, otherwise the phone; e.g. phone "" gives keys userId, email and otp.
        hashMap.put("userId", SharedPrefUtils.getString(getApplicationContext(),"userId"));
        if(SharedPrefUtils.getString(getApplicationContext(),"phone").equalsIgnoreCase(""))    //Check if the login is with the email address or phone no
            hashMap.put("email",SharedPrefUtils.getString(getApplication(),"email"));
        else
            hashMap.put("phone",SharedPrefUtils.getString(getApplication(),"phone"));

        hashMap.put("otp",etOtp.getText().toString());

        return hashMap;
    }


    private OnServerResponseListener successLoginResponse() {

        // This runs once, when the listener is built for a new request.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e(TAG, "onSuccess: " + response.trim());
                    JSONObject tempObj = new JSONObject(response);
                    // Expects JSON with a "status" field. On "Success", the first element of the
                    // "response" array carries userId, email and phone. Any other status shows the
                    // server's "message". A parse failure or missing key shows an indefinite
                    // snackbar whose Retry uses type 1.
                    if (tempObj.getString("status").equalsIgnoreCase("Success")) {

                        JSONObject resObj = tempObj.getJSONArray("response").getJSONObject(0);
                        SharedPrefUtils.put(getApplicationContext(), "userId", resObj.getString("userId"));
                        SharedPrefUtils.put(getApplicationContext(), "email", resObj.getString("email"));
                        SharedPrefUtils.put(getApplicationContext(), "phone", resObj.getString("phone"));

                        // The first success moves on to OTP; a success after "send again" only
                        // confirms the resend.
                        if (!isSendAgainClicked) {
                            setUpOtpOptions();
                        }else{
                            showSnackBar(relativeActivityStarting, "OTP is sent to the email Id", Snackbar.LENGTH_SHORT, false, 0);
                        }

                    } else if (tempObj.getString("status").equalsIgnoreCase("Error")) {
                        showSnackBar(relativeActivityStarting, tempObj.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                    } else {
                        showSnackBar(relativeActivityStarting, tempObj.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackBar(relativeActivityStarting, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 1);
                }
            }
        };
    }
    private OnServerErrorListener errorResponse() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Every Volley error, timeout or not, shows the same indefinite snackbar with a
                // type 1 Retry.
                if (error instanceof TimeoutError) {
                    showSnackBar(relativeActivityStarting, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 1);
                } else {
                    showSnackBar(relativeActivityStarting, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 1);
                }
            }
        };
    }
    private OnServerResponseListener successOtpResponse() {

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                //The response carries the session token, so it is not logged
                Log.e(TAG, "onSuccess");
                try {
                    JSONObject tempObj = new JSONObject(response);

                    // On success the stored companyId, companyName and sessionToken are what
                    // startAnimation checks, so the next launch goes straight to the home screen.
                    if (tempObj.getString("status").equalsIgnoreCase("Success")) {
                        JSONObject resObj = tempObj.getJSONArray("response").getJSONObject(0);
                        SharedPrefUtils.put(getApplicationContext(), "companyId", resObj.getString("companyId"));
                        SharedPrefUtils.put(getApplicationContext(), "companyName", resObj.getString("companyName"));
                        SharedPrefUtils.put(getApplicationContext(), "companyDescription", resObj.getString("companyDescription"));
                        SharedPrefUtils.put(getApplicationContext(), "iconUrl", resObj.getString("iconUrl"));
                        SharedPrefUtils.put(getApplicationContext(), "logoUrl", resObj.getString("logoUrl"));
                        SharedPrefUtils.put(getApplicationContext(), "firstName", resObj.getString("firstName"));
                        SharedPrefUtils.put(getApplicationContext(), "lastName", resObj.getString("lastName"));
                        SharedPrefUtils.put(getApplicationContext(), "companyId", resObj.getString("companyId"));
                        SharedPrefUtils.put(getApplicationContext(), "sessionToken", resObj.getString("sessionToken"));
                        SharedPrefUtils.put(getApplicationContext(), "createdAt", resObj.getString("createdAt"));
                        SharedPrefUtils.put(getApplicationContext(), "expireAt", resObj.getString("expireAt"));
                        SharedPrefUtils.put(getApplicationContext(), "headerColor", resObj.getString("headerColor"));
                        startActivity(new Intent(StartingActivity.this, HomeActivity.class));
                        finish();
                    } else if (tempObj.getString("status").equalsIgnoreCase("Error")) {
                        showSnackBar(relativeActivityStarting, tempObj.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                    } else {
                        showSnackBar(relativeActivityStarting, tempObj.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A parse failure here offers a Retry of the OTP request (type 2).
                    showSnackBar(relativeActivityStarting, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 2);
                }
            }
        };
    }
    /**
     * Like errorResponse, but its Retry re-sends the OTP request.
     */
    private OnServerErrorListener errorOtpResponse() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (error instanceof TimeoutError) {
                    showSnackBar(relativeActivityStarting, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 2);
                } else {
                    showSnackBar(relativeActivityStarting, "No Internet Connection!", Snackbar.LENGTH_INDEFINITE, true, 2);
                }
            }
        };
    }


    /**
     * Shared by the login button and the sign-up button; while on screen 2, currGateWayScr picks
     * which request to send.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "onClick:button is clickable ");
            if (currScr == 2) {
                if (currGateWayScr.equalsIgnoreCase(LOGIN)) {
                    callLoginWebService();      //for login
                } else if (currGateWayScr.equalsIgnoreCase(SIGN_UP)) {
                    Log.e(TAG, "onClick: sign it up***************");
                    callSignUpWebService();        //for Sign up
                }
            }
        }
    };


    private View.OnClickListener otpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.e(TAG, "onClick: GO button is clickable ");
            // Sends the userId, email or phone, and OTP body built by getHashMapForOtp.
            callOtpWebService();        //for Otp
        }
    };


    /**
     * SignUp Related Stuff
     */
    public void showAccessOptionScreen() {
        // Nothing is removed first, so the shrunken splash image stays visible behind the options
        // view; the buttons are looked up after addView.
        currScr = 1;
        vAcessOpt = getLayoutInflater().inflate(R.layout.l_sign_up_login_options, null);
        flContainer.addView(vAcessOpt);
        vAcessOpt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move_up));
        btLoginAO = (Button) findViewById(R.id.bt_login);
        btLoginAO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpLoginOptions();
            }
        });
        // The sign-up layout reuses R.id.bt_sign_up, which is why showSignUp removes this view
        // before its own lookup.
        btSignUpAO = (Button) findViewById(R.id.bt_sign_up);
        btSignUpAO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignUp();
            }
        });
    }

    public void showSignUp() {

        // Sets screen 2 with the sign-up gateway; the activity-wide lookups below run after
        // vAcessOpt is removed, so they resolve to the sign-up form's views.
        currScr = 2;
        currGateWayScr = "signUp";
        ivBack.setVisibility(View.VISIBLE);

        Animation currFrameOut = AnimationUtils.loadAnimation(this, R.anim.move_left_out);
        Animation currFrameIn = AnimationUtils.loadAnimation(this, R.anim.move_left_in);
        vSignUp = getLayoutInflater().inflate(R.layout.l_sign_up, null);
        flContainer.removeView(vAcessOpt);
        vAcessOpt.startAnimation(currFrameOut);
        flContainer.addView(vSignUp);
        vSignUp.startAnimation(currFrameIn);

        etNameS = (EditText) findViewById(R.id.et_name);
        etLastNameS = (EditText) findViewById(R.id.et_last_name);
        etEmailS = (EditText) findViewById(R.id.et_email_id);
        etMobileNoS = (EditText) findViewById(R.id.et_mobile_no);
        btSignUpS = (Button) findViewById(R.id.bt_sign_up);
        btSignUpS.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));


        // One watcher is shared by all four fields. Any change rechecks them all: a valid email, a
        // valid phone, and non-empty first and last names.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextValidationUtils.isEmailValid(etEmailS) && TextValidationUtils.isPhoneNoValid(etMobileNoS) && !etNameS.getText().toString().isEmpty() && !etLastNameS.getText().toString().isEmpty()) {
                    btSignUpS.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.textRed));
                    // loginClickListener is reused here; because the gateway is SIGN_UP, it calls
                    // callSignUpWebService.
                    btSignUpS.setOnClickListener(loginClickListener);
                } else {
                    btSignUpS.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.buttonInactive));
                    btSignUpS.setOnClickListener(null);
                    Log.e(TAG, "onClick:button is not clickable ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        etNameS.addTextChangedListener(watcher);
        etLastNameS.addTextChangedListener(watcher);
        etEmailS.addTextChangedListener(watcher);
        etMobileNoS.addTextChangedListener(watcher);
    }

    private void callSignUpWebService() {
        // Sign-up shares the login success handler, so its response must carry the same userId,
        // email and phone shape; success leads to the OTP screen.
        NetworkUtils networkUtils = new NetworkUtils(StartingActivity.this, successLoginResponse(), errorResponse());
        networkUtils.makeRequest(Constants.SIGN_UP_URL, getHashMapForSignUp(), true, false);
    }

    private HashMap<String, String> getHashMapForSignUp() {

        HashMap<String, String> hashMap = new HashMap<>();
        // The email is saved so "send again" on the OTP screen can post it to the login URL.
        email = etEmailS.getText().toString();
        hashMap.put("firstName", etNameS.getText().toString());
        hashMap.put("lastName", etLastNameS.getText().toString());
        hashMap.put("email", etEmailS.getText().toString());
        hashMap.put("phoneNumber", etMobileNoS.getText().toString());
        // These two values are sent unchanged with every sign-up request.
        hashMap.put("storeBranchNo", "TTAT");
        hashMap.put("companyId", "6");
        return hashMap;
    }


    /**
     * Snack bar for the webservices, webServ picks what Retry calls again:
     * 1 is Login or Sign up
     * 2 is OTP
     */
    private void showSnackBar(ViewGroup viewGroup, String message, int time, boolean hasButton, final int webServ) {

        // Each call replaces the field, so the dismiss calls elsewhere only affect the latest
        // snackbar.
        snackbar = Snackbar
                .make(viewGroup, message, time);

        if (hasButton) {
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 with the LOGIN gateway re-sends login on any screen. Sign-up is
                    // re-sent only on screen 2. On OTP after sign-up, the saved email is re-posted
                    // to the login URL. Type 2 re-sends the OTP request.
                    switch (webServ) {
                        case 1:
                            if (currGateWayScr.equalsIgnoreCase(LOGIN)) {
                                callLoginWebService();
                                Log.d(TAG, "onClick: calling Login web service");
                            } else if (currScr == 2 && currGateWayScr.equalsIgnoreCase(SIGN_UP)) {
                                callSignUpWebService();
                                Log.d(TAG, "onClick: calling Sign up web service");
                            } else if (currScr == 3) {
                                NetworkUtils networkUtils = new NetworkUtils(StartingActivity.this, successLoginResponse(), errorResponse());
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("email", email);
                                networkUtils.makeRequest(Constants.LOGIN_URL, hashMap, true, false);
                            }
                            break;
                        case 2:
                            callOtpWebService();
                            Log.d(TAG, "onClick: calling Otp web service");
                            break;
                        default:
                            break;
                    }
                }
            });
            snackbar.setActionTextColor(Color.RED);
        }

        snackbar.show();
    }


    @Override
    public void onBackPressed() {
        // Screen 1 finishes the activity normally. Other screens go through the back listener,
        // which ignores its view argument; during the splash (screen 0) back does nothing.
        if (currScr == 1)
            super.onBackPressed();
        else
            backClickListener.onClick(null);
    }
}

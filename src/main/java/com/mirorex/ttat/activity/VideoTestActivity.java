/*
 * Plays the video named by the "videoUrl" intent extra with ExoPlayer into a SurfaceView, with a
 * MediaController and toolbar shown or hidden by touching the root layout. The player is built in
 * onStart and released in onStop. The playback position is kept across these cycles through
 * onPause, the saved instance state and a seek in onResume. When playback ends on a video whose
 * "videoStatus" extra is "Un-Seen", it posts the user's stored credentials and the video id to the
 * questions endpoint. On success it opens QuestionnaireActivity with the parsed questions; on
 * failure it shows a Snackbar. Any other ended video just finishes the activity.
 */
package com.mirorex.ttat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.mirorex.ttat.R;
import com.mirorex.ttat.model.QuestionsModel;
import com.mirorex.ttat.networkutils.NetworkUtils;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;
import com.mirorex.ttat.uiutils.Constants;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the video renderer's event listener; of those callbacks only onVideoSizeChanged does
 * any work.
 */
public class VideoTestActivity extends AppCompatActivity implements MediaCodecVideoTrackRenderer.EventListener {

    private static final String TAG = "VideoTestActivity";
    private Uri uri;
    private String userAgent;
    private SurfaceView surfaceView;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;
    private ExoPlayer exoplayer;
    private MediaController mediaController;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private Allocator allocator;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private RelativeLayout root;
    private AspectRatioFrameLayout aspectFrameLayout;
    private Snackbar snackbar;
    private Bundle vBundle;

    private ArrayList<QuestionsModel> quesList;
    /**
     * The sample source buffer is BUFFER_SEGMENT_COUNT segments of BUFFER_SEGMENT_SIZE bytes: 160
     * × 65,536 = 10,485,760 bytes (10 MiB).
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    private PlayerControl playerControl;
    /**
     * Starts true in onCreate and is set false in onStop, so a player rebuilt after the activity
     * returns from the background is prepared paused until the user presses play.
     */
    private boolean playWhenReady;
    /**
     * Position in milliseconds; written in onPause and onRestoreInstanceState, read by the seek in
     * onResume. It is 0 on a fresh launch.
     */
    private long playBackPosition;
    private RelativeLayout mQuoteLayout;
    /**
     * Set true by the first handled success response and reset to false on every failure path, so
     * the ended state or a Retry can request the questions again.
     */
    private boolean gotQuestions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_test);
        Log.e(TAG, "onCreate: is called creating activity");
        playWhenReady=true;
        findViews();
        // Kept so the ended-state branch can read "videoStatus" without going back to the intent.
        vBundle = getIntent().getExtras();

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: is called starting activity");
        // Runs on every start because onStop releases the player, so each start builds a new
        // player, renderers and surface callback.
        setUpPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: resuming*******"+String.valueOf(playBackPosition) );
        // onResume always follows onStart and any onRestoreInstanceState, so the player exists
        // here and the restored position is already set.
        exoplayer.seekTo(playBackPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // playerControl wraps the player built in setUpPlayer; the position stored here is read
        // back in onRestoreInstanceState.
        savedInstanceState.putLong("playBackPosition", playerControl.getCurrentPosition());
        Log.e(TAG, "onSaveInstanceState: saving playback position");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState: restoring the playback position");
        playBackPosition = savedInstanceState.getLong("playBackPosition");

    }

    private void findViews() {
        quesList = new ArrayList<>();
        root = (RelativeLayout) findViewById(R.id.root_video_player);
        progressBar = (ProgressBar) findViewById(R.id.video_progressBar);
        mQuoteLayout = (RelativeLayout) findViewById(R.id.video_quote);
        toolbar = (Toolbar) findViewById(R.id.video_toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.btn_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoTestActivity.this.finish();
                }
            });
        }

        // ACTION_DOWN toggles the controls and ACTION_UP calls performClick for accessibility.
        // Returning true for every event keeps the gesture routed to this view, so later DOWN
        // events keep arriving.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlVisibility();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }

        });

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        aspectFrameLayout = (AspectRatioFrameLayout) findViewById(R.id.video_frame);

        // Anchored to the root layout; the player it controls is attached later in setUpPlayer,
        // once one exists.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(root);

    }

    private void setUpPlayer() {
        Log.e(TAG, "setUpPlayer: *******");
        // Sent as the User-Agent by the HTTP data source built below.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        uri = Uri.parse(getIntent().getExtras().getString("videoUrl"));

        // Two renderers, matching the video and audio renderers passed to prepare.
        exoplayer = ExoPlayer.Factory.newInstance(2);
        // Created on the main thread, so renderer events such as onVideoSizeChanged arrive on the
        // UI thread, where views can be changed.
        Handler handler = new Handler();
        exoplayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only buffering, ready and ended are handled; the other states leave the UI as it
                // is.
                switch (exoplayer.getPlaybackState()){
                    case ExoPlayer.STATE_BUFFERING:
                        progressBar.setVisibility(View.VISIBLE);
                        Log.e(TAG, "onPlayerStateChanged: buffereing******+++++++++++++++++++!!!!");
                        break;
                    case ExoPlayer.STATE_READY:
                        // The quote layout is hidden only when the progress bar was still showing,
                        // that is, on the first ready after buffering.
                        if( progressBar != null && progressBar.isShown()){
                            progressBar.setVisibility(View.GONE);
                            if(mQuoteLayout.isShown()) mQuoteLayout.setVisibility(View.GONE);
                        }
                        Log.e(TAG, "onPlayerStateChanged: ready11111111111111111111111111111");
                        break;
                    case ExoPlayer.STATE_ENDED:
                        // Example: "videoStatus" = "un-seen" with no questions fetched yet starts
                        // the request; "Seen", a missing value, or gotQuestions already true
                        // instead closes the controller and finishes.
                        if(vBundle.getString("videoStatus")!=null && vBundle.getString("videoStatus").equalsIgnoreCase("Un-Seen")
                                && !gotQuestions){
                            Log.e(TAG, "in if" );

                            // The activity stays open on the ended video until the response or
                            // error callback acts.
                            callQuestionsWebService();
                        }else{
                            if(mediaController.isShowing()) mediaController.hide();
                            VideoTestActivity.this.finish();
                            Log.e(TAG, "in else--"+getIntent().getExtras().getString("videoStatus"));
                        }
                        Log.e(TAG, "onPlayerStateChanged: ended0000000000000000000000000000");
                        break;
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
        });

        // Hands out 64 KiB segments; the sample source below may hold up to 160 of them.
        allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        DataSource dataSource = new DefaultUriDataSource(this, userAgent);
        // A single extractor source serves both renderers, which read its video and audio tracks
        // respectively.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                uri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

                    /* Set the Renderer. */
        videoRenderer = new MediaCodecVideoTrackRenderer(
                this, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000, handler, this, 50);

        // No handler or listener is passed, so audio renderer events are not reported to this
        // activity.
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.getSurfaceFrame().set(20, 20, 20, 20);
        // The surface may not be valid yet; surfaceCreated sends it to the renderer again once it
        // is.
        surface = surfaceHolder.getSurface();
        surfaceHolder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.e(TAG, "surfaceCreated: *****");
                pushSurface(false);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e(TAG, "surfaceDestroyed: ");
                if (exoplayer != null) {
                    // Clearing the surface and sending it with a blocking call makes the playback
                    // thread let go of the surface before the holder destroys it.
                    surface = null;
                    pushSurface(true);
                }
            }
        });
        // Adapts the player to MediaController's player interface, so the controller's buttons
        // drive it.
        playerControl = new PlayerControl(exoplayer);
        mediaController.setMediaPlayer(playerControl);
        mediaController.setEnabled(true);
        // The renderers are prepared first, then the surface is queued to the video renderer.
        // Play-when-ready comes last, from the flag: true on first launch, false after a stop.
        exoplayer.prepare(videoRenderer, audioRenderer);
        exoplayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        exoplayer.setPlayWhenReady(playWhenReady);

    }

    /**
     * The controller and toolbar are shown and hidden together, so they stay in step.
     */
    private void toggleControlVisibility() {
        if (mediaController.isShowing()) {
            mediaController.hide();
            toolbar.setVisibility(View.GONE);
        } else {

            showControls();
        }

    }

    private void showControls() {
        // A timeout of 0 keeps the controller visible until it is toggled or hidden in code.
        mediaController.show(0);
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The blocking form is used only from surfaceDestroyed, where the call must finish before
     * returning. The null check makes this a no-op after onStop has cleared the renderer.
     */
    private void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer != null) {
            if (blockForSurfacePush) {
                exoplayer.blockingSendMessage(
                        videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            } else {
                exoplayer.sendMessage(
                        videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: activity paused");
        // Only pauses here; the player is released later, in onStop.
        playBackPosition = playerControl.getCurrentPosition();
        exoplayer.setPlayWhenReady(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaController.hide();
        // After release the player and renderer are nulled, and playWhenReady is cleared so the
        // player built in the next onStart starts paused.
        exoplayer.release();
        // onStart adds a new callback for the new player.
        surfaceHolder.removeCallback(surfaceCallback);
        playWhenReady = false;
        exoplayer = null;
        videoRenderer = null;
        Log.e(TAG, "onStop: player released"+String.valueOf(playBackPosition));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: activity is destroyed");
    }

    @Override
    public void onBackPressed() {
        // Hides the toolbar before the default handling finishes the activity.
        if (toolbar.isShown()) {
            toolbar.setVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Example: 1920×1080 with a pixel ratio of 1.0 gives 1.778; a height of 0 uses 1 to avoid
        // dividing by zero.
        aspectFrameLayout.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        Log.e(TAG, "onVideoSizeChanged: 0000");
    }

    @Override
    public void onDrawnToSurface(Surface surface) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {

    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

    }

    /**
     * Request parameters: the session credentials stored in shared preferences plus the "videoId"
     * intent extra.
     */
    private HashMap<String, String> getHashMapForQues() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedPrefUtils.getString(getApplicationContext(), "userId"));
        map.put("companyId", SharedPrefUtils.getString(getApplicationContext(), "companyId"));
        map.put("sessionToken", SharedPrefUtils.getString(getApplicationContext(), "sessionToken"));
        map.put("videoId", getIntent().getExtras().getString("videoId"));
        return map;
    }

    /**
     * Called from the ended state and from the Snackbar Retry action; each call makes a new
     * NetworkUtils with fresh listeners.
     */
    public void callQuestionsWebService() {
        NetworkUtils networkUtils = new NetworkUtils(this, questionResponse(), errorResponse());
        networkUtils.makeRequest(Constants.QUESTIONS_URL, getHashMapForQues(),
                true, false);

    }

    private OnServerResponseListener questionResponse() {
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Ignores any success callback that arrives after one has already been handled.
                if(!gotQuestions){
                    gotQuestions = true;
                    Log.e(TAG, "onSuccess: " + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // The status check ignores case. On success each "response" entry must
                        // hold questionId, videoId and question; a missing field throws a
                        // JSONException, which the catch below reports.
                        if(jsonObj.getString("status").equalsIgnoreCase("Success")) {
                            JSONArray jsonArr = jsonObj.getJSONArray("response");
                            int arrLength = jsonArr.length();

                            // A parse failure mid-loop leaves entries behind, so a Retry starts empty.
                            quesList.clear();
                            for(int i=0; i<arrLength; i++ ){
                                JSONObject tempObj = jsonArr.getJSONObject(i);
                                String questionId = tempObj.getString("questionId");
                                String videoId = tempObj.getString("videoId");
                                String question = tempObj.getString("question");
                                quesList.add(new QuestionsModel(question, videoId, questionId));
                            }

                            // The list travels as a parcelable ArrayList, which requires
                            // QuestionsModel to be Parcelable.
                            Intent intent = new Intent(VideoTestActivity.this, QuestionnaireActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("questionList", quesList);
                            intent.putExtras(bundle);
                            intent.putExtra("videoId", getIntent().getExtras().getString("videoId"));
                            startActivity(intent);

                            // Finishes so that going back from the questionnaire does not return
                            // to the ended video.
                            VideoTestActivity.this.finish();
                        }

                        else if(jsonObj.getString("status").equalsIgnoreCase("Error")){
                            // The server's message is shown without Retry; the flag is reset, so a
                            // later request can be handled.
                            if(mediaController.isShowing()) mediaController.hide();
                            showSnackBar(root, jsonObj.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                            gotQuestions = false;
                        }
                        else{
                            // Any status other than Success or Error is handled like Error.
                            if(mediaController.isShowing()) mediaController.hide();
                            showSnackBar(root, jsonObj.getString("message"), Snackbar.LENGTH_LONG, false, 0);
                            gotQuestions = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(mediaController.isShowing()) mediaController.hide();
                        // A JSON parse failure is reported with the connectivity message and a
                        // Retry action.
                        showSnackBar(root, "No Internet Connection!", Snackbar.LENGTH_LONG, true, 0);
                        gotQuestions = false;
                    }
                }

            }
        };
    }

    private OnServerErrorListener errorResponse() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "onError: error occurred");
                if(mediaController.isShowing()) mediaController.hide();
                // Network failures get the Retry action, and the reset flag lets the retried
                // response be handled.
                showSnackBar(root, "No Internet Connection!", Snackbar.LENGTH_LONG, true, 0);
                gotQuestions = false;
            }
        };
    }

    /**
     * Every message is prefixed with "Cannot move to questions". Retry is added only when
     * hasButton is set.
     */
    private void showSnackBar(ViewGroup rootView, String msg, int length, boolean hasButton, int viewCode) {
        // The field holds only the latest Snackbar; each call replaces it.
        snackbar = Snackbar.make(rootView, "Cannot move to questions\n" + msg, length);
        if(hasButton) {
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the request again with the same parameters; the failure path has
                    // already reset gotQuestions.
                    callQuestionsWebService();

                    Log.e(TAG, "onClick: calling questions web service");
                }
            });
            snackbar.setActionTextColor(Color.RED);
        }
        snackbar.show();
    }

}

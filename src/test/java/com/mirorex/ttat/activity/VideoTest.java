/*
 * Each test starts the stub server and logs in, then plays a video in VideoTestActivity on
 * Robolectric's MediaPlayer shadow and advances the looper clock to the video's end. The end of an
 * Un-Seen video starts QuestionnaireActivity with the video's questions. Answering them all and
 * submitting must show the watched marker on Home after it resumes. The SurfaceView shadow gives
 * the player's holder a surface frame.
 */
package com.mirorex.ttat.activity;

import static com.mirorex.ttat.TestSupport.nextStarted;
import static com.mirorex.ttat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.TestSupport;
import com.mirorex.ttat.model.QuestionsModel;
import com.mirorex.ttat.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Watching a video to its end, its questions, and Home marking it Seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.ShadowSurfaceViewWithFrame.class)
public class VideoTest {

    /** A device's SurfaceView holder has a frame; Robolectric's answers null. */
    @Implements(SurfaceView.class)
    public static class ShadowSurfaceViewWithFrame extends ShadowSurfaceView {
        /**
         * The frame is an empty Rect at zero, and every call returns the same instance.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Rect frame = new Rect();

            @Override
            public Rect getSurfaceFrame() {
                return frame;
            }
        };

        /**
         * Robolectric routes every SurfaceView.getHolder call in these tests to this method, so
         * each view gets this class's holder.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        TestSupport.logIn(server, "asha@example.com");
    }

    /** Plays the video the intent names to its end; MediaPlayer is Robolectric's, 3 s long. */
    private static VideoTestActivity watchToTheEnd(Intent intent) {
        // MediaInfo(3000, 100) gives a 3000 ms duration and a 100 ms preparation delay. It must be
        // registered before the activity sets the same URL as its data source, since the shadow
        // looks media up by that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("videoUrl")),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        VideoTestActivity player = Robolectric.buildActivity(VideoTestActivity.class, intent).setup().get();
        // Right after setup, preparation is still pending, so the progress bar shows. 500 ms
        // later, well past the 100 ms delay, it is gone.
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, player.findViewById(R.id.video_progressBar).getVisibility());
        // A further 3 s covers the 3000 ms duration, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return player;
    }

    /**
     * Clicks Home's first row and checks the intent names video "1" as Un-Seen. It plays that
     * video to the end and returns the intent the player started as it finished.
     */
    private static Intent questionsOfFirstVideo(HomeActivity home) {
        RecyclerView list = HomeTest.loadedList(home, 2);
        HomeTest.row(list, 0).performClick();
        Intent intent = nextStarted(home);
        assertEquals("1", intent.getStringExtra("videoId"));
        assertEquals("Un-Seen", intent.getStringExtra("videoStatus"));
        VideoTestActivity player = watchToTheEnd(intent);
        waitFor(player::isFinishing);
        return nextStarted(player);
    }

    private static void answer(QuestionnaireActivity questionnaire, int row, int button) {
        RecyclerView list = questionnaire.findViewById(R.id.ques_recycler);
        // Rows bind only after layout, so the click waits for the holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
    }

    @Test
    public void theEndOfAnUnseenVideoOpensItsQuestions() {
        Intent questions = questionsOfFirstVideo(HomeTest.openHome());
        assertEquals(QuestionnaireActivity.class.getName(), questions.getComponent().getClassName());
        ArrayList<QuestionsModel> list = questions.getExtras().getParcelableArrayList("questionList");
        assertEquals(2, list.size());
        assertEquals("Do you sign in at the staff door?", list.get(0).question);
        assertEquals("2", list.get(1).questionId);
        // The answer still holds the unanswered "0" code after travelling through the intent.
        assertEquals("0", list.get(1).answer);
        assertEquals("1", questions.getStringExtra("videoId"));
    }

    @Test
    public void answeringAllQuestionsMarksTheVideoSeenOnHome() {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent intent = questionsOfFirstVideo(homeController.get());
        // Home is paused while the questionnaire runs and resumed afterwards, so the Seen marker
        // must arrive through the resume path, not through a fresh build.
        homeController.pause();
        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        RecyclerView list = questionnaire.findViewById(R.id.ques_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Q.2. Is the safety briefing on the first day?",
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_questions)).getText().toString());
        View submit = questionnaire.findViewById(R.id.bt_submit);
        answer(questionnaire, 0, R.id.radio_yes);
        // With one of two questions answered, submit still has no listener.
        assertFalse(submit.hasOnClickListeners());
        answer(questionnaire, 1, R.id.radio_no);
        submit.performClick();
        waitFor(questionnaire::isFinishing);

        homeController.resume();
        RecyclerView videos = HomeTest.loadedList(homeController.get(), 2);
        waitFor(() -> HomeTest.row(videos, 0).findViewById(R.id.iv_watched).getVisibility() == View.VISIBLE);
        // Only the watched video changes; the second one stays unmarked.
        assertEquals(View.GONE, HomeTest.row(videos, 1).findViewById(R.id.iv_watched).getVisibility());
    }

    @Test
    public void changingAnAnswerCountsTheQuestionOnce() {
        Intent intent = questionsOfFirstVideo(HomeTest.openHome());
        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        View submit = questionnaire.findViewById(R.id.bt_submit);
        answer(questionnaire, 0, R.id.radio_yes);
        // Answering the same row twice, yes then no, must count once: submit stays off with one of
        // two rows answered and turns on after row 1.
        answer(questionnaire, 0, R.id.radio_no);
        assertFalse(submit.hasOnClickListeners());
        answer(questionnaire, 1, R.id.radio_yes);
        assertTrue(submit.hasOnClickListeners());
    }

    @Test
    public void theEndOfASeenVideoClosesThePlayer() {
        // A hand-made intent marks the video Seen; Home plays no part.
        Intent intent = new Intent()
                .putExtra("videoId", "1")
                .putExtra("videoUrl", server.url() + "/files/welcome.mp4")
                .putExtra("videoStatus", "Seen");
        VideoTestActivity player = watchToTheEnd(intent);
        assertTrue(player.isFinishing());
        // For a Seen video the player finishes without starting the questionnaire.
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}

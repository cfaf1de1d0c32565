// Stand-in for ExoPlayer 1.x, which no registry serves: only what VideoTestActivity uses. Playback
// is handed to android.media.MediaPlayer (see ExoPlayer).
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * The video track: MSG_SET_SURFACE hands the player the surface to draw on, and the video's size
 * goes to the event listener on the given handler.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector,
                                        int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler,
                                        EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    void notifyVideoSizeChanged(final int width, final int height) {
        eventHandler.post(() -> eventListener.onVideoSizeChanged(width, height, 0, 1f));
    }
}

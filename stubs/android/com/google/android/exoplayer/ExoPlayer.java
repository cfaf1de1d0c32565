// Stand-in for ExoPlayer 1.x, which no registry serves: only what VideoTestActivity uses. Playback
// is handed to android.media.MediaPlayer: the sample source's Uri is its data source, and its
// preparing, prepared and completion events become BUFFERING, READY and ENDED.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        /**
         * rendererCount is ignored in this stub, unlike ExoPlayer, where it sets how many
         * renderers the player takes.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    // The position asked for before the player is prepared, or the last one after release.
    private long positionMs;
    private int bufferedPercentage;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void prepare(MediaCodecTrackRenderer... renderers) {
        for (MediaCodecTrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                final MediaCodecVideoTrackRenderer videoRenderer = (MediaCodecVideoTrackRenderer) renderer;
                mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> videoRenderer.notifyVideoSizeChanged(width, height));
            }
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.seekTo((int) positionMs);
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            notifyError("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            // Only the first renderer's source is played, as one MediaPlayer data source, unlike
            // ExoPlayer, which prepares each renderer from its own source.
            mediaPlayer.setDataSource(renderers[0].source.uri.toString());
            // This stub goes from IDLE straight to BUFFERING and tells listeners before prepare
            // returns, unlike ExoPlayer 1.x, which passes through STATE_PREPARING.
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            notifyError(e.toString());
        }
    }

    public void sendMessage(MediaCodecTrackRenderer renderer, int messageType, Object message) {
        // Every other message type is dropped in this stub, unlike ExoPlayer, which hands each
        // message to its renderer.
        if (messageType == MediaCodecVideoTrackRenderer.MSG_SET_SURFACE) {
            mediaPlayer.setSurface((Surface) message);
        }
    }

    public void blockingSendMessage(MediaCodecTrackRenderer renderer, int messageType, Object message) {
        sendMessage(renderer, messageType, message);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public void release() {
        if (prepared) {
            positionMs = mediaPlayer.getCurrentPosition();
        }
        prepared = false;
        mediaPlayer.release();
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        playbackState = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(String message) {
        ExoPlaybackException error = new ExoPlaybackException(message);
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}

// Stand-in for ExoPlayer 1.x, which no registry serves: only what VideoTestActivity uses. Playback
// is handed to android.media.MediaPlayer (see ExoPlayer).
package com.google.android.exoplayer;

import android.media.MediaCodec;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * A renderer of one track of the sample source; the player reads the source's Uri from it.
 */
public abstract class MediaCodecTrackRenderer {

    final ExtractorSampleSource source;

    MediaCodecTrackRenderer(ExtractorSampleSource source) {
        this.source = source;
    }

    public static class DecoderInitializationException extends Exception {
    }

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }
}

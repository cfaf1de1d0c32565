// Stand-in for ExoPlayer 1.x, which no registry serves: only what VideoTestActivity uses. Playback
// is handed to android.media.MediaPlayer (see ExoPlayer).
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        super(source);
    }
}

/*
 * Opens VideoTestActivity for one video row, passing its id, URL and watch status as intent
 * extras.
 */
package com.mirorex.ttat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.mirorex.ttat.activity.VideoTestActivity;
import com.mirorex.ttat.model.VideoModel;

import java.util.List;

class VideoClickListener implements View.OnClickListener {

    private Context context = null;
    private int position = 0;
    private List<VideoModel> video = null;
    private final static String TAG = "VideoAdapter";

    VideoClickListener(List video, int position, Context context) {
        this.video = video;
        // The position is fixed when the adapter binds; the adapter builds a new listener on each
        // bind, so it matches the shown row.
        this.position = position;
        this.context = context;
    }

    @Override
    public void onClick(View view) {

        Log.e(TAG, "video clicked");
        Intent intent = new Intent(context, VideoTestActivity.class);
        // Fields are read at click time, so edits to the model after binding are sent.
        intent.putExtra("videoId", video.get(position).videoId);
        intent.putExtra("videoUrl", video.get(position).videoUrl);
        intent.putExtra("videoStatus", video.get(position).videoStatus);
        context.startActivity(intent);

    }

}

/*
 * Shows a list of videos with a network-loaded thumbnail, title, subtitle and a badge for ones
 * already seen, and opens a video screen when a row is tapped. Binding attaches a fresh
 * VideoClickListener carrying the list and position, and loads thumbnails through the shared
 * Volley image loader. Rows whose video URL is empty are bound as inert placeholders with their
 * texts and icons hidden. A static helper grabs a frame from a video source into a Bitmap.
 */
package com.mirorex.ttat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mirorex.ttat.R;
import com.mirorex.ttat.model.VideoModel;
import com.mirorex.ttat.networkutils.VolleySingleton;

import java.util.HashMap;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    List<VideoModel> video = null;
    Context context;

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(context).inflate(R.layout.l_single_video, parent, false);
        return new VideoViewHolder(view);
    }

    public VideoAdapter(List video, Context context) {
        this.video = video;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {


        Log.e("VideoAdapter", "onBindViewHolder");
        // Set on every bind so the default image shows while the thumbnail loads or when none is
        // given.
        holder.networkImgVideo.setDefaultImageResId(R.drawable.im_default_video);
        if (!video.get(position).videoUrl.isEmpty()) {
            // A new listener per bind ties the click to this position, replacing whatever the
            // recycled holder carried.
            holder.rlVideoLayout.setOnClickListener(new VideoClickListener(video, position, context));
            holder.networkImgVideo.setImageUrl(video.get(position).thumbnailUrl, VolleySingleton.getInstance(context).getImageLoader());
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(video.get(position).title);
            holder.tvSubtitle.setVisibility(View.VISIBLE);
            holder.tvSubtitle.setText(video.get(position).subTitle);
            holder.ivPlayButton.setVisibility(View.VISIBLE);
            // The watched badge shows only for a status equal to "Seen" ignoring case; a null or
            // other status hides it, so a recycled row never keeps an old badge.
            if (video.get(position).videoStatus != null) {
                holder.ivWatched.setVisibility(View.VISIBLE);
                if (video.get(position).videoStatus.equalsIgnoreCase("Seen")) {
                    holder.ivWatched.setImageResource(R.drawable.im_watched);
                } else
                    holder.ivWatched.setVisibility(View.GONE);
            } else
                holder.ivWatched.setVisibility(View.GONE);


        } else {

            // Removing the listener and passing a null URL stop a placeholder row from opening a
            // video or loading a thumbnail.
            holder.rlVideoLayout.setOnClickListener(null);
            holder.networkImgVideo.setImageUrl(null, VolleySingleton.getInstance(context).getImageLoader());
            holder.ivWatched.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            holder.ivPlayButton.setVisibility(View.GONE);
            holder.tvSubtitle.setVisibility(View.GONE);
        }



    }

    @Override
    public int getItemCount() {
        // Counted from the list on every call, so changes to it show after a notify call.
        return video.size();
    }


    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlVideoLayout;
        private NetworkImageView networkImgVideo;
        private TextView tvTitle, tvSubtitle;
        private ImageView ivWatched, ivPlayButton;


        public VideoViewHolder(View itemView) {
            super(itemView);

            rlVideoLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout_video);
            networkImgVideo = (NetworkImageView) itemView.findViewById(R.id.iv_video);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSubtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
            ivWatched = (ImageView) itemView.findViewById(R.id.iv_watched);
            ivPlayButton = (ImageView) itemView.findViewById(R.id.iv_play_button);
        }
    }

    /**
     * Synchronized on the class, so calls run one at a time across threads. Any exception while
     * opening the source or reading the frame is rethrown as a Throwable with its message
     * appended. The finally block releases the retriever on both paths, and the result is null if
     * no frame comes back.
     */
    public static synchronized Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();

            // This overload treats the path as a network URL; the empty map adds no request
            // headers.
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());

            // With no time given, the retriever picks a representative frame itself.
            bitmap = mediaMetadataRetriever.getFrameAtTime();

        } catch (Exception e) {
            e.printStackTrace();

            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;

    }
}

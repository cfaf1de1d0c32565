/*
 * Holds one video entry as public mutable fields set by the constructor: its id, thumbnail and
 * video URLs, title, subtitle and a status string.
 */
package com.mirorex.ttat.model;

public class VideoModel {
    public String videoId;
    public String thumbnailUrl;
    public String videoUrl;
    public String title;
    public String subTitle;
    public String videoStatus;

    public VideoModel(String videoId, String thumbnailUrl, String videoUrl, String title, String subTitle,String videoStatus) {
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
        this.title = title;
        this.subTitle = subTitle;
        this.videoStatus=videoStatus;
    }
}

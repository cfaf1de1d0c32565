/*
 * Holds a question's text, its video and question ids and an answer code, and flattens all four
 * strings into a Parcel and rebuilds them in the same order.
 */
package com.mirorex.ttat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One yes/no question of a video. answer is "0" until answered, then "1" for yes or "2" for no.
 * Parcelable, so the list can travel in an intent.
 */
public class QuestionsModel implements Parcelable {
    public String question;
    public String videoId;
    public String questionId;
    public String answer = "0";

    public QuestionsModel(String question, String videoId, String questionId) {
        this.question = question;
        this.videoId = videoId;
        this.questionId = questionId;
    }

    /**
     * Reads must follow the order writeToParcel writes: question, videoId, questionId, answer.
     * Swapping either side would put values in the wrong fields. The parcelled answer overwrites
     * the "0" default, so an answered model keeps its answer across an intent.
     */
    protected QuestionsModel(Parcel in) {
        question = in.readString();
        videoId = in.readString();
        questionId = in.readString();
        answer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(videoId);
        dest.writeString(questionId);
        dest.writeString(answer);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcel finds the rebuilder through this public static final field named CREATOR; newArray
     * serves typed arrays such as those inside a parcelled list.
     */
    public static final Creator<QuestionsModel> CREATOR = new Creator<QuestionsModel>() {
        @Override
        public QuestionsModel createFromParcel(Parcel in) {
            return new QuestionsModel(in);
        }

        @Override
        public QuestionsModel[] newArray(int size) {
            return new QuestionsModel[size];
        }
    };
}

/*
 * Runs a single download on a background thread and hands one boolean to the listener. The
 * isPdfDownloaded field carries that result from doInBackground to onPostExecute. It is reset in
 * onPreExecute.
 */
package com.mirorex.ttat.networkutils;

import android.os.AsyncTask;
import android.util.Log;

import com.mirorex.ttat.networkutils.listeners.OnTaskComplete;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pdfUrl into pdfFile, then reports success or failure to taskComplete on the UI thread.
 */
public class AsyncTaskHelper extends AsyncTask {

    private static final String TAG = "AsyncTaskHelper";
    String pdfUrl;
    File pdfFile;
    OnTaskComplete taskComplete;
    boolean isPdfDownloaded = false;

    public AsyncTaskHelper(String pdfUrl, File pdfFile, OnTaskComplete taskComplete) {
        this.pdfUrl = pdfUrl;
        this.pdfFile = pdfFile;
        this.taskComplete = taskComplete;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isPdfDownloaded = false;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        FileOutputStream outputstream = null;
        HttpURLConnection c = null;
        try {
            // Opening the output first creates or truncates pdfFile before any network access, so
            // after a failure the file may hold nothing or only part of the body.
            outputstream = new FileOutputStream(pdfFile);
            URL u = new URL(pdfUrl);
            c = (HttpURLConnection) u.openConnection();
            // This 2000 ms limit applies to establishing the connection only.
            c.setConnectTimeout(2000);
            c.connect();

            InputStream inputstream = c.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies at most 1024 bytes per pass until read returns -1 at end of stream; for
            // example, a 2500-byte body needs at least three passes.
            while ((len = inputstream.read(buffer)) > 0) {
                outputstream.write(buffer, 0, len);
            }
            // Set before the streams are closed, so an exception while flushing or closing still
            // reaches the catch and resets it to false.
            isPdfDownloaded = true;
            inputstream.close();
            outputstream.flush();
            outputstream.close();
        } catch (Exception e) {
            isPdfDownloaded = false;
            Log.e(TAG, "downloadPdf: exception occurred" + pdfUrl);
            e.printStackTrace();
        } finally {
            // A failed download closes the file and the connection too.
            try {
                if (outputstream != null) outputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (c != null) c.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the UI thread, and the listener receives true only when the copy loop and the
        // closing steps finished without an exception.
        taskComplete.taskComplete(isPdfDownloaded);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}

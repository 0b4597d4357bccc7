/*
 * Runs the benchmark as a native activity backed by the GPUScore library. On creation it hides the
 * system bars, keeps the screen on and shows a loading dialog that the user cannot cancel; the
 * dialog stays until hideLoadingDialog is called. It also offers uploadJSON, a blocking HTTP POST
 * helper that returns the response body as a single string.
 */
package com.selsario.gpuscore;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GPUScoreActivity extends NativeActivity {
    static {
        System.loadLibrary("GPUScore");
    }

    /**
     * Set by showLoadingDialog during onCreate, so hideLoadingDialog must not be called before
     * onCreate has run.
     */
    AlertDialog loadingDialog;

    private void hideSystemUI() {
       // The layout flags keep the content laid out at full size, so it does not resize when the
       // user swipes the hidden bars back into view.
       getWindow().getDecorView().setSystemUiVisibility(
               View.SYSTEM_UI_FLAG_IMMERSIVE
                       // Hide navigation bar
                       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                       // Hide status bar
                       | View.SYSTEM_UI_FLAG_FULLSCREEN
                       // Keep the layout stable
                       | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                       // Content should be laid out under navigation bar
                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                       // Content should be laid out under status bar
                       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
   }

    private void showLoadingDialog() {
        AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(getWindow().getContext(), R.style.FullscreenAlertDialog);
        loadingDialogBuilder.setView(R.layout.loading);
        // Not cancelable, so back or an outside tap cannot close it; only hideLoadingDialog does.
        loadingDialogBuilder.setCancelable(false);

        loadingDialog = loadingDialogBuilder.show();
    }

    public void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hideSystemUI();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setImmersive(true);
        showLoadingDialog();
    }

    /**
     * Sends body as a UTF-8 JSON POST and returns the response text. Line breaks are dropped
     * because readLine strips terminators. For a non-200 status the error stream is read instead.
     * On an IOException the stack trace is printed and whatever was read so far, possibly an empty
     * string, is returned; the finally block disconnects whenever a connection was opened.
     */
    public String uploadJSON(String body, String urlString) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // its length being known in advance.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-type", "application/json");
            // Only the connect phase is limited to 5 seconds; no read timeout is set here.
            urlConnection.setConnectTimeout(5000);
            BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

            writer.write(body);
            writer.flush();
            writer.close();
            urlConnection.connect();
            InputStream in;

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

            for (String line = reader.readLine(); line != null;
                 line = reader.readLine()) {
                result.append(line);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result.toString();
    }
}

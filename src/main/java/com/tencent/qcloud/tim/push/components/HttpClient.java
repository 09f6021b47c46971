/*
 * Runs HTTPS requests off the main thread and reports each result back on it. get and post queue
 * work on a fixed pool of four threads. There sendRequest opens the connection, writes any POST
 * body and reads the response. It then passes the text or an error code to postSuccessCallback or
 * postErrorCallback, which deliver through TIMPushUtils on the main looper. All callers share one
 * instance from getInstance.
 */
package com.tencent.qcloud.tim.push.components;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushConstants;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
  public static final String TAG = "HttpClient";
  /**
   * Volatile so that the double-checked lock in getInstance never hands out a partly built
   * instance.
   */
  public static volatile HttpClient instance;

  /**
   * At most four requests run at once, and further submissions wait in the pool's queue.
   */
  public final ExecutorService executor = Executors.newFixedThreadPool(4);

  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Connect and read limits are set apart: a request may wait up to 15 s to connect and then up to
   * 15 s on each blocking read.
   */
  public static final int CONNECT_TIMEOUT_MS = 15000;
  public static final int READ_TIMEOUT_MS = 15000;

  private HttpClient() {}

  public void get(String url, Map<String, String> headers, TIMPushCallback callback) {
    enqueueRequest("GET", url, headers, null, callback);
  }

  public void post(
      String url, Map<String, String> headers, String payload, TIMPushCallback callback) {
    enqueueRequest("POST", url, headers, payload, callback);
  }

  /**
   * Returns at once and drops the Future, so a caller learns the outcome only through the
   * callback.
   */
  public final void enqueueRequest(
      String method,
      String url,
      Map<String, String> headers,
      String payload,
      TIMPushCallback callback) {
    executor.submit(
        new Runnable() {
          @Override
          public void run() {
            sendRequest(url, method, headers, payload, callback);
          }
        });
  }

  public static HttpClient getInstance() {
    if (instance == null) {
      synchronized (HttpClient.class) {
        if (instance == null) {
          instance = new HttpClient();
        }
      }
    }
    return instance;
  }

  public final void sendRequest(
      String urlString,
      String method,
      Map<String, String> headers,
      String payload,
      TIMPushCallback callback) {
    HttpsURLConnection connection = null;

    try {
      URL url = new URL(urlString);
      // The cast needs an https URL: an http URL opens a plain HttpURLConnection, the cast throws,
      // and the catch reports ERR_HTTPS_REQUEST_FAILED.
      connection = (HttpsURLConnection) url.openConnection();

      connection.setRequestMethod(method);
      connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
      connection.setReadTimeout(READ_TIMEOUT_MS);
      connection.setDoInput(true);

      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }

      // A POST with a null payload sends no body, and GET never sends one.
      if ("POST".equals(method) && payload != null) {
        connection.setDoOutput(true);
        // Set after the caller's headers, so it replaces any Content-Type they passed.
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = connection.getOutputStream();
            BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
          writer.write(payload);
          writer.flush();
        }
      }

      int responseCode = connection.getResponseCode();

      // Any 2xx, for example 204, counts as success; 404 or 500 goes to the error branch with that
      // HTTP code as the error code.
      if (responseCode >= 200 && responseCode < 300) {
        String response = readStream(connection.getInputStream());
        postSuccessCallback(response, callback);
      } else {
        // The error stream can be null when there is no error body, and readStream then yields an
        // empty string.
        String errorResponse = readStream(connection.getErrorStream());
        TIMPushLog.e(TAG, "Request error code: " + responseCode + ", message: " + errorResponse);
        postErrorCallback(responseCode, errorResponse, null, callback);
      }

    } catch (Exception e) {
      String errorMessage = "Request exception for URL: " + urlString + e;
      TIMPushLog.e(TAG, errorMessage);
      postErrorCallback(TIMPushConstants.ERR_HTTPS_REQUEST_FAILED, errorMessage, null, callback);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * readLine drops line breaks, so a body made of the lines a and b comes back as ab.
   */
  public final String readStream(InputStream is) throws IOException {
    if (is == null) return "";
    try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
      StringBuilder response = new StringBuilder();
      String line;
      while ((line = r.readLine()) != null) {
        response.append(line);
      }
      return response.toString();
    }
  }

  /**
   * Posting to the main looper makes callbacks run on the UI thread after sendRequest has
   * returned.
   */
  public final void postSuccessCallback(String response, TIMPushCallback callback) {
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            TIMPushUtils.callbackOnSuccess(callback, response);
          }
        });
  }

  /**
   * Every call from this class passes null as data.
   */
  public final void postErrorCallback(
      int errorCode, String errorMessage, Object data, TIMPushCallback callback) {
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            TIMPushUtils.callbackOnError(callback, errorCode, errorMessage, data);
          }
        });
  }
}

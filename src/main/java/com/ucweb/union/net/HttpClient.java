package com.ucweb.union.net;

import com.ucweb.union.base.thread.BackgroundExecutors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
  private static final int TIMEOUT_MS = 15000;

  public Call newCall(Request request) {
    return new Call(request);
  }

  public static final class Call {
    private final Request request;

    Call(Request request) {
      this.request = request;
    }

    /** Sends the request on this thread; -1 when it could not be sent. */
    public Response execute() {
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(request.method);
        if (request.body != null) {
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", String.valueOf(request.body.contentType));
          try (OutputStream out = connection.getOutputStream()) {
            out.write(request.body.content);
          }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Response(code, in == null ? new byte[0] : readAll(in));
      } catch (IOException | RuntimeException e) {
        throw new HttpException(-1, e);
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    public void enqueue(final Callback callback) {
      BackgroundExecutors.worker.execute(new Runnable() {
        @Override
        public void run() {
          Response response;
          try {
            response = execute();
          } catch (HttpException e) {
            callback.onFailure(request, e);
            return;
          }
          callback.onResponse(response);
        }
      });
    }

    private static byte[] readAll(InputStream in) throws IOException {
      try (InputStream input = in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      }
    }
  }
}

package com.ucweb.union.net;

public interface Callback {
  void onFailure(Request request, HttpException exception);

  void onResponse(Response response);
}

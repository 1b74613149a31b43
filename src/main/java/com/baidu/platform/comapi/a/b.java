/*
 * Adapts an HttpClient proto callback: failures pass the error straight to a_4, and successes pass
 * the body through a.access$3600 first.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {

  final a b;
  final a.a_2 a_4;

  b(a owner, a.a_2 callback) {
    this.b = owner;
    this.a_4 = callback;
  }

  public void onFailed(HttpClient.HttpStateError error) {
    this.a_4.a(error);
  }

  public void onSuccess(String result) {
    this.a_4.a(a.access$3600(this.b, result));
  }
}

/*
 * Abstract base that gathers Wi-Fi results (v, or live h.b()), cell data (A) and a string from i
 * (z), with each source gated by an a.c check on an entry of B. f() takes one snapshot and then
 * hands off to the subclass's d() unless Wi-Fi enabling was started. g() ends the session: it
 * switches Wi-Fi off through s.b() when w is false and, if p is positive, unregisters receiver n
 * and drops l. e() moves p from 1 to 2 while posting messages to l. Flag y keeps f() from running
 * twice until g() clears it.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.ab;

import java.util.Date;

import org.json.JSONArray;

public abstract class d {

  static boolean f = false;
  JSONArray A;
  protected boolean d;
  int g;
  boolean r;
  long o;
  private boolean w;
  private boolean e = false;
  private boolean q = false;
  private final Date u = new Date();
  boolean x = false;
  public String a_4;
  Context j;
  b h;
  j s;
  private g i;
  private String z;
  private JSONArray v;
  int[] k;
  int p;
  private int t;
  private boolean y = false;
  f l;
  boolean m;
  public static int b = 15000;
  public static boolean c = true;
  final BroadcastReceiver n = new e(this, (byte) 0);
  /**
   * Indexes 0 to 3 feed the a.c checks, 4 and 5 the receiver filters in f(), and 6 the fallback
   * key.
   */
  private static final String[] B;

  static {
    // Strings are stored XOR-obfuscated and decoded once at class load.
    String[] encoded = {"", "", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int pos = 0;
      do {
        int key;
        switch (pos % 5) {
          case 0:
            key = 14;
            break;
          case 1:
            key = 21;
            break;
          case 2:
            key = 77;
            break;
          case 3:
            key = 100;
            break;
          default:
            key = 66;
            break;
        }
        chars[pos] = (char) (key ^ chars[pos]);
        pos++;
      } while (pos < chars.length);
      decoded[index] = new String(chars).intern();
    }
    B = decoded;
  }

  /**
   * Stores the application context rather than the passed one, while h, s and i receive the passed
   * context.
   */
  private d(Context context) {
    this.j = context.getApplicationContext();
    this.h = new b(context);
    this.s = new j(context);
    this.i = new g(context);
  }

  private d(Context context, String appKey) {
    this(context);
    // A null or empty key falls back to B[6].
    if (appKey != null && !"".equals(appKey)) {
      this.a_4 = appKey;
    } else {
      this.a_4 = B[6];
    }
  }

  private d(Context context, String appKey, boolean onlyCache) {
    this(context, appKey);
    this.x = onlyCache;
  }

  public d(Context context, String appKey, boolean onlyCache, boolean scanEnabled) {
    this(context, appKey, onlyCache);
    // f() resets e to false, so this flag only affects e() calls made before f().
    this.e = scanEnabled;
  }

  static int access$3600(d target, int value) {
    target.p = 3;
    return 3;
  }

  // Shows a debug toast when debugging is enabled.
  static void access$5400(d target, Object message) {
    if (f) {
      message.toString();
      ab.b();
      String text = String.valueOf(message);
      Toast.makeText(target.j, text, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * True only when all four a.c checks pass; g() tears down n and l only in that case.
   */
  private static boolean a(Context context) {
    return (cn.jpush.android.util.a.c(context, B[2])) && (cn.jpush.android.util.a.c(context, B[1])) && (cn.jpush.android.util.a.c(context, B[3])) && (cn.jpush.android.util.a.c(context, B[0]));
  }

  static boolean access$5500(d target, Context context) {
    return a(context);
  }

  static boolean access$5600(d target, boolean value) {
    target.m = false;
    return false;
  }

  public final String a() {
    String temp = this.i.d();
    if (temp == null) {
      temp = "";
    }
    return temp;
  }

  public final void a(JSONArray wifiList) {
    this.v = wifiList;
  }

  /**
   * Null unless the B[2] check passes; then it returns live h.b() when h.e() is true, else the
   * cached v.
   */
  public final JSONArray b() {
    JSONArray wifi = null;
    if (cn.jpush.android.util.a.c(this.j, B[2])) {
      if (this.h.e()) {
        wifi = this.h.b();
      } else {
        wifi = this.v;
      }
    }
    return wifi;
  }

  public final void b(JSONArray cells) {
    this.A = cells;
  }

  public final JSONArray c() {
    JSONArray cells = null;
    if (this.A != null) {
      cells = this.A;
    }
    return cells;
  }

  public abstract void d();

  public final void e() {
    // Acts only in state 1 and moves to 2, so repeat calls do nothing until p is set back.
    if (this.p == 1) {
      CellLocation.requestLocationUpdate();
      this.p = 2;
      this.l.sendEmptyMessage(1);
      if (this.s.b().isWifiEnabled()) {
        this.s.b().startScan();
        this.r = false;
      } else {
        // With e false, message 5 goes out at once. Otherwise o records the start time, and
        // message 5 follows 8000 ms later only if c is false or setWifiEnabled(true) fails; if
        // neither, r marks enabling as pending.
        if (!this.e) {
          this.l.sendEmptyMessageDelayed(5, 0);
        } else {
          this.o = System.currentTimeMillis();
          if (!c || !this.s.b().setWifiEnabled(true)) {
            this.l.sendEmptyMessageDelayed(5, 8000);
          } else {
            this.r = true;
          }
        }
      }
    }
  }

  public final void f() {
    if (!this.y) {
      this.y = true;
      this.e = false;
      this.x = false;
      if (cn.jpush.android.util.a.c(this.j, B[2])) {
        this.v = this.h.c();
      } else {
        ab.d();
        this.v = null;
      }
      if (!cn.jpush.android.util.a.c(this.j, B[1])) {
        ab.d();
        this.A = null;
      } else {
        this.w = this.s.a();
        if (!this.w) {
          if (!this.e) {
            this.A = null;
          } else if (cn.jpush.android.util.a.c(this.j, B[3])) {
            if (!this.x) {
              this.j.registerReceiver(this.n, new IntentFilter(B[5]));
              this.j.registerReceiver(this.n, new IntentFilter(B[4]));
              this.s.b().setWifiEnabled(true);
              this.q = true;
            }
          } else {
            ab.d();
            this.A = null;
          }
        } else {
          this.A = this.s.c();
        }
      }
      if (!cn.jpush.android.util.a.c(this.j, B[0])) {
        ab.d();
        this.z = "";
      } else if (this.i.a()) {
        this.i.b();
        // The value from i is kept only if i.e() is under 30000 ms old: at 25 s z takes i.d() and
        // t resets to 0, while at 31 s z keeps its earlier value.
        if (("" != this.i.d()) && (this.i.d() != null) && (System.currentTimeMillis() - this.i.e() < 30000)) {
          this.t = 0;
          this.z = this.i.d();
        }
      } else {
        this.z = "";
      }
      // x was cleared above, so in practice q alone decides whether d() is called here.
      if (!this.q && !this.x) {
        d();
      }
    }
  }

  public final void g() {
    this.y = false;
    if (cn.jpush.android.util.a.c(this.j, B[0])) {
      if (this.i.a()) {
        this.i.c();
      }
    }
    if ((!this.w) && (cn.jpush.android.util.a.c(this.j, B[3]))) {
      this.s.b().setWifiEnabled(false);
    }
    // Teardown of n, l and p happens only when p is positive and all a.c checks pass; otherwise
    // g() stops after the Wi-Fi step.
    if ((this.p <= 0) || (!a(this.j))) {
      return;
    }
    this.j.unregisterReceiver(this.n);
    this.l = null;
    this.p = 0;
    if (!this.w) {
      this.d = false;
      this.s.b().setWifiEnabled(false);
    }
  }
}

package cn.jiguang.verifysdk.e;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.verifysdk.api.VerifyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class h implements a_2 {
    public Context c_3;

    public interface a {
        h a(Context context);
    }

    private static volatile h f;

    protected static cn.jiguang.verifysdk.e.a.b a_4;

    private static a g;

    /**
     * These are static and shared by all helpers. d_3 keeps discovery order, and e maps each name
     * to its instance.
     */
    private static ArrayList<String> d_3 = new ArrayList<>(2);

    private static Map<String, cn.jiguang.verifysdk.e.a.b> e = new HashMap<>(2);
    public p<cn.jiguang.verifysdk.b.b> b_3;

    public h() {
        b_3 = new e();
        if (c_3 != null) {
            c_3 = c_3.getApplicationContext();
        }
    }

    public static void a(a factory) {
        h.g = factory;
    }

    /**
     * Pre-fetch order: an accepted cached entry answers 7000 at once; otherwise the check at the
     * next step can end with 2016; a usable config starts the auth call; no config, or one with an
     * empty d, ends with 2017.
     */
    public void a(Context context, cn.jiguang.verifysdk.b.c.a config, cn.jiguang.verifysdk.b.f request,
                  cn.jiguang.verifysdk.e.a.a_2 callback) {
        cn.jiguang.verifysdk.i.l.c("CtAuthHelper", "CT start preGetPhoneInfo");
        String cacheKey = cn.jiguang.verifysdk.i.q.a(context);
        cn.jiguang.verifysdk.b.b cached = b_3.a(cacheKey);
        if (cached != null && b_3.a(cached)) {
            // answer from the pre-fetched number cache
            cn.jiguang.verifysdk.test.a.b(3002, "\u9884\u53d6\u53f7\u4f7f\u7528\u7684\u662f\u7f13\u5b58", "CT", cached.a);
            request.k = cached.i;
            request.e.e_3.add(cached);
            request.c = "CT";
            request.e.b = cached.a;
            request.c(7000);
            return;
        }
        if (!cn.jiguang.verifysdk.impl.a.a().a(context, false)) {
            request.c(2016);
            return;
        }
        if (config == null) {
            config = request.f.b_3.b(null, true);
        }
        if (config != null && !TextUtils.isEmpty(config.d)) {
            // A non-null callback is the listener passed back in on a retry. Every retry therefore
            // shares the first call's handling and cacheKey.
            cn.jiguang.verifysdk.e.a.a_2 listener = callback == null ? new cn.jiguang.verifysdk.e.a.a_2() {
                @Override
                public void a(String channel, String result, int what, String extra, int resultCode,
                              String resultMsg, String detail, String info, String reserved, Bundle bundle) {
                    try {
                        request.b(2005);
                        cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "ct prelogin get result:" + result);
                        cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "ct prelogin get channel:" + channel);
                        cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "ct prelogin get what:" + what);
                        cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "ct prelogin get resultMsg:" + resultMsg);
                        // request.h means a result was already delivered, so late results are
                        // dropped.
                        if (request.h) {
                            cn.jiguang.verifysdk.i.l.f("CtAuthHelper",
                                    "alreadyDone sendMsg\uff0cct prelogin get result:" + result + "\uff0cresultMsg:" + resultMsg);
                            return;
                        }
                        request.e.b = channel;
                        cn.jiguang.verifysdk.b.b phoneInfo = new cn.jiguang.verifysdk.b.b("CT");
                        phoneInfo.a = channel;
                        phoneInfo.a("CT", resultCode, resultMsg, detail, info, extra,
                                bundle != null ? bundle.getString("ct2_gwAuth") : null);
                        if (7000 != what) {
                            // Result 6006 also clears the pre-fetch cache before any retry.
                            if (6006 == what) {
                                h.this.a();
                            }
                            request.f.b_3.a(channel);
                            String message;
                            // A failure moves to the next config only when f is 1 and that
                            // config's channel differs from the failed one. This stops the same
                            // channel from being retried in a loop.
                            if (1 == request.f.b_3.f) {
                                // retry with the next configured channel
                                cn.jiguang.verifysdk.b.c.a nextConfig = request.f.b_3.b(null, false);
                                if (nextConfig != null && !channel.equals(nextConfig.c)) {
                                    if (request.h) {
                                        cn.jiguang.verifysdk.i.l.f("CtAuthHelper",
                                                "alreadyDone sendMsg1\uff0ccu preGetPhoneInfo channel=" + channel + " ,what="
                                                + what + " ,resultMsg=" + resultMsg + " ,resultData=" + result);
                                        return;
                                    }
                                    request.e.e_3.add(phoneInfo);
                                    request.e.b = nextConfig.c;
                                    h.this.a(context, nextConfig, request, this);
                                    return;
                                }
                                message = "cu preGetPhoneInfo ctInfo no!";
                            } else {
                                message = "cu preGetPhoneInfo autoChannel != 1";
                            }
                            cn.jiguang.verifysdk.i.l.b("CtAuthHelper", message);
                        }
                        // Each attempt's info is recorded whether it succeeded or failed, but only
                        // a 7000 result is put in the cache.
                        request.e.e_3.add(phoneInfo);
                        if (7000 == what) {
                            h.this.b_3.a(cacheKey, phoneInfo);
                            request.k = phoneInfo.i;
                            request.c = phoneInfo.f;
                        } else {
                            request.b = resultMsg;
                        }
                        request.c(what);
                    } catch (Throwable t) {
                        cn.jiguang.verifysdk.i.l.g("CtAuthHelper", "ct prelogin e: " + t);
                        request.c(7001);
                    }
                }
            } : callback;
            String channel = config.c;
            cn.jiguang.verifysdk.e.a.b authInstance = e.get(channel);
            cn.jiguang.verifysdk.i.l.c("CtAuthHelper", "config info :" + config);
            cn.jiguang.verifysdk.i.l.c("CtAuthHelper", "CT SIZE:" + e.size());
            cn.jiguang.verifysdk.test.a.b(3003, "\u9884\u53d6\u53f7\u8c03\u7528", "CT", channel);
            // The instance is found by config.c, which must equal the b() name of an instance
            // registered in c().
            authInstance.a(config.d, config.e, (int) request.l_2, null);
            authInstance.b(listener);
            return;
        }
        cn.jiguang.verifysdk.b.b failure = new cn.jiguang.verifysdk.b.b("CU");
        failure.c = 2006;
        failure.d = "fetch config failed";
        request.e.e_3.add(failure);
        request.c(2017);
    }

    public abstract void a(VerifyListener verifyListener);

    public abstract void a(Context context, cn.jiguang.verifysdk.b.f request);

    public abstract void a(Context context, String first, String second,
                           cn.jiguang.verifysdk.b.f request);

    public abstract void a(String value);

    public abstract boolean b(Context context);

    /**
     * Returns true when no helper can be created.
     */
    public static boolean a(Context context) {
        h helper = c(context);
        if (helper == null) {
            return true;
        }
        return helper.b(context);
    }

    public abstract boolean h();

    public List<String> g() {
        return d_3;
    }

    /**
     * Lazy singleton creation, tried only when one of the two b.a checks passes. Each instance is
     * created in its own try, so one failing does not stop the other. If no instance is found, f
     * stays null and the next call tries again.
     */
    public static h c(Context context) {
        if (b.a(cn.jiguang.verifysdk.e.a.b.f) || b.a(cn.jiguang.verifysdk.e.a.b.g)) {
            if (f == null) {
                synchronized (h.class) {
                    if (f == null) {
                        try {
                            try {
                                cn.jiguang.verifysdk.e.a.b authInstance = cn.jiguang.verifysdk.e.a.a.b.a_2.a(context);
                                if (authInstance != null) {
                                    String name = authInstance.b();
                                    d_3.add(name);
                                    e.put(name, authInstance);
                                }
                            } catch (Throwable t) {
                                cn.jiguang.verifysdk.i.l.c("CtAuthHelper",
                                        t.getLocalizedMessage() + ": ct2 instance exception");
                            }
                            try {
                                cn.jiguang.verifysdk.e.a.b authInstance = cn.jiguang.verifysdk.e.a.a.c.a.a(context);
                                if (authInstance != null) {
                                    String name = authInstance.b();
                                    d_3.add(name);
                                    e.put(name, authInstance);
                                }
                            } catch (Throwable t) {
                                cn.jiguang.verifysdk.i.l.c("CtAuthHelper",
                                        t.getLocalizedMessage() + ": ct3 instance exception");
                            }
                            // The first name discovered picks the default instance a_4. The
                            // factory g must be set beforehand. If g is null, the call throws, the
                            // outer Throwable catch logs it, and f stays null.
                            if (d_3.size() > 0) {
                                a_4 = e.get(d_3.get(0));
                                f = g.a(context);
                            } else {
                                cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "init Did not find cucc sdk all");
                            }
                        } catch (NoClassDefFoundError t) {
                            cn.jiguang.verifysdk.i.l.c("CtAuthHelper", "init Did not find ctcc sdk");
                        } catch (Throwable t) {
                            cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "init ctcc sdk failed:", t);
                        }
                    }
                }
            }
            return f;
        }
        cn.jiguang.verifysdk.i.l.b("CtAuthHelper", "isSupportLoacl CT false");
        return null;
    }

    /**
     * True once c() has created the singleton.
     */
    public static boolean f() {
        return f != null;
    }


    @Override
    public void a() {
        b_3.b();
        cn.jiguang.verifysdk.test.a.b(3004, "清除预取号缓存", "CT");
    }

}

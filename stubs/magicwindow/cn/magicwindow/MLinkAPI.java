/*
 * Stand-in for MagicWindow's MLinkAPI (the link service is not to be had here). Links have the
 * form scheme://mlink/<key>?name=value&...: registerWithAnnotation reads the manifest's activities
 * annotated @MLinkRouter / @MLinkDefaultRouter; router starts the activity whose key the link
 * names (else the default one) with each query parameter as a string extra. A link that comes
 * before anything is registered is kept and routed by deferredRouter.
 */
package cn.magicwindow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.magicwindow.mlink.YYBCallback;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;
import cn.magicwindow.mlink.annotation.MLinkRouter;

import java.util.HashMap;
import java.util.Map;

public class MLinkAPI {

    private static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String PENDING_LINK = "pending_link";

    final Context context;
    private final Map<String, Class<?>> routes = new HashMap<>();
    private Class<?> defaultRoute;

    MLinkAPI(Context context) {
        this.context = context;
    }

    public void registerWithAnnotation(Context ignored) {
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                Class<?> clazz = Class.forName(info.name);
                MLinkRouter router = clazz.getAnnotation(MLinkRouter.class);
                if (router != null) {
                    for (String key : router.keys()) {
                        routes.put(key, clazz);
                    }
                }
                if (clazz.isAnnotationPresent(MLinkDefaultRouter.class)) {
                    defaultRoute = clazz;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("mlink registration failed", e);
        }
    }

    public void router(Uri link) {
        if (link == null) {
            return;
        }
        if (routes.isEmpty() && defaultRoute == null) {
            // The link is kept only in this app's own preferences until deferredRouter finds a
            // route, whereas MagicWindow's SDK gets deferred links from its own link service.
            preferences().edit().putString(PENDING_LINK, link.toString()).apply();
            return;
        }
        Class<?> target = routes.get(link.getLastPathSegment());
        if (target == null) {
            target = defaultRoute;
        }
        if (target == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String name : link.getQueryParameterNames()) {
            intent.putExtra(name, link.getQueryParameter(name));
        }
        context.startActivity(intent);
    }

    public void deferredRouter() {
        String pending = preferences().getString(PENDING_LINK, null);
        if (pending != null && (defaultRoute != null || !routes.isEmpty())) {
            preferences().edit().remove(PENDING_LINK).apply();
            router(Uri.parse(pending));
        }
    }

    public void checkYYB(Context caller, YYBCallback callback) {
        try {
            context.getPackageManager().getPackageInfo(YYB_PACKAGE, 0);
            callback.onSuccess();
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailed(caller);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("mlink", Context.MODE_PRIVATE);
    }
}

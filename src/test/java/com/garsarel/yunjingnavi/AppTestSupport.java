package com.garsarel.yunjingnavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.garsarel.yunjingnavi.bean.Poi;
import com.garsarel.yunjingnavi.service.PhoneStatusService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import stubserver.StubServer;

/**
 * Shared by the app's tests and the launcher: runs the backend stand-in for each test class and
 * does what the device and its user would do (answer a permission request, give a GPS fix).
 */
public abstract class AppTestSupport {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        startServer(System.getProperty("stub.data"));
    }

    /**
     * Runs the backend stand-in in a JVM of its own (Robolectric's security providers would break
     * the JDK's TLS server inside this one) and waits until it accepts connections.
     */
    public static void startServer(String dataDir) throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Dstub.keystore=" + System.getProperty("stub.keystore"), "-Dstub.data=" + dataDir,
                StubServer.class.getName()).redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log")).start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) {
                    throw new IllegalStateException("stub server did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    /** One of the stand-in's data files, parsed, to change for startServerWith. */
    public static JsonElement stubData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), name)),
                StandardCharsets.UTF_8));
    }

    /** Runs the stand-in on a copy of its data with files replaced: name, content, name, ... */
    public static void startServerWith(String... namesAndContents) throws Exception {
        Path data = Files.createTempDirectory("stub-data");
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("stub.data")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Files.write(data.resolve(namesAndContents[i]), namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        startServer(data.toString());
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds; network answers
     * arrive in between.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the app starts an activity of the given class and returns its intent; the other
     * starts on the way (such as the system's permission request) are passed over.
     */
    public static Intent started(Class<?> activity, long timeoutMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        idleUntil(() -> {
            for (Intent next = app.peekNextStartedActivity(); next != null; next = app.peekNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    return true;
                }
                app.getNextStartedActivity();
            }
            return false;
        }, timeoutMs);
        return app.getNextStartedActivity();
    }

    /** A room chosen as the start of a route, as the room search keeps it. */
    public static Poi startRoom(String bdId, String flId, String rmId, float x, float y) {
        Poi start = new Poi();
        start.bd_id = bdId;
        start.fl_id = flId;
        start.rm_id = rmId;
        start.rm_pnt = Arrays.asList(x, y);
        return start;
    }

    /** The user taps "allow" on the activity's last permission request. */
    public static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The device runs the app's PhoneStatusService (with Bluetooth LE) and hands its binder to
     * whoever binds it, as Android would.
     */
    public static PhoneStatusService startPhoneService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        PhoneStatusService service = Robolectric.setupService(PhoneStatusService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhoneStatusService.class), service.onBind(null));
        return service;
    }

    /** The GPS provider reports a fix (WGS-84), a few seconds after the last one. */
    public static void gpsFix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system WebView that the app's X5 WebView wraps; Robolectric records its calls. */
    public static android.webkit.WebView systemView(com.tencent.smtt.sdk.WebView webView) {
        return (android.webkit.WebView) webView.getView();
    }

    /** The page has loaded: the app's WebViewClient hears it, as from a browser. */
    public static void pageFinished(com.tencent.smtt.sdk.WebView webView) {
        android.webkit.WebView view = systemView(webView);
        shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/js/index.html");
    }

    /** The object the page calls as window.Native. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge(com.tencent.smtt.sdk.WebView webView) {
        return (T) shadowOf(systemView(webView)).getJavascriptInterface("Native");
    }

    /** The last URL or "javascript:" call the app handed to the page. */
    public static String lastCall(com.tencent.smtt.sdk.WebView webView) {
        return shadowOf(systemView(webView)).getLastLoadedUrl();
    }

    /** The texts of the visible text views under the view, in drawing order. */
    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

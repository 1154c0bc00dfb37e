package com.driver;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.preferences.UserPrefs;
import com.driver.model.UserModel;
import com.driver.model.request_model.LoginRequestModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.google.firebase.messaging.RemoteMessage;
import com.obvavo.retrofitwrapper.WebRequest;
import com.obvavo.retrofitwrapper.WebServiceResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app under Robolectric, as a phone would: starts the activities and
 * services the app asks for, finishes what it finishes, runs the main looper and waits for the
 * app's requests to the stand-in server, which it starts on a free loopback port.
 */
public class AppHost {

    public final StandInServer server;
    public final MyApplication app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** Intents the app sent outside itself (dialer, maps, settings, share...). */
    public final List<Intent> external = new ArrayList<>();

    public AppHost() {
        System.setProperty("robolectric.bindRealServices", "true");
        server = StandInServer.start();
        System.setProperty("driver.server.url", server.baseUrl());
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        server.stop();
    }

    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Logs in through the app's own request and keeps the user, as LoginActivity does. */
    public UserModel signIn(String email, String password) {
        LoginRequestModel request = new LoginRequestModel();
        request.email = email;
        request.password = password;
        final WebRequest[] answer = new WebRequest[1];
        new WebRequestHelper(app).login(request, new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {
                app.onWebRequestCall(webRequest);
            }

            @Override
            public void onWebRequestPreResponse(WebRequest webRequest) {
            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                answer[0] = webRequest;
            }
        });
        waitFor(() -> answer[0] != null);
        UserModel user = answer[0].getResponsePojo(UserResponseModel.class).getData();
        UserPrefs prefs = app.getUserPrefs();
        prefs.saveLoggedInUser(user);
        return user;
    }

    /** Taps the launcher icon. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        settle();
        return current();
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        if (!type.isInstance(activity)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is "
                    + (activity == null ? "none" : activity.getClass().getSimpleName()) + ": " + text());
        }
        return (T) activity;
    }

    /** Runs the main looper and plays the host until the app is idle and no request is in flight. */
    public void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = hostDuties();
            if (acted || requestsInFlight() > 0) {
                quiet = 0;
                sleep(10);
            } else {
                quiet++;
                sleep(5);
            }
        }
    }

    /** Lets time pass on the app's clock (timers, delayed retries, polling), then settles. */
    public void advance(long millis) {
        long step = 500;
        for (long done = 0; done < millis; done += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis - done)));
            settle();
        }
    }

    /** Settles until the condition holds; fails after 20 s. */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + text());
            sleep(20);
        }
    }

    /** The view with this id on top: the newest showing dialog first, then the screen. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return (T) v;
        }
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return (T) v;
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on: " + text());
    }

    public void click(int id) {
        View v = view(id);
        if (!v.isShown()) throw new AssertionError(app.getResources().getResourceEntryName(id) + " is not shown");
        v.performClick();
        settle();
        frames(600);
    }

    /** Lets the screen draw its frames for a while, as a phone does after a tap: drawer and scroller animations run on draw. */
    public void frames(long millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View root : roots()) root.draw(canvas);
        }
        settle();
    }

    public void type(int id, String text) {
        EditText editText = view(id);
        editText.setText(text);
        settle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every shown text on the top dialog and the screen, one line each. */
    public String text() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) collectText(root, sb);
        return sb.toString();
    }

    /** Every shown text inside one view, one line each. */
    public String text(View root) {
        StringBuilder sb = new StringBuilder();
        collectText(root, sb);
        return sb.toString();
    }

    /** Moves the phone: the GPS provider reports this position. */
    public void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).simulateLocation(location);
        settle();
    }

    /** Delivers a push message as Firebase would. */
    public void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClassName(app, "com.driver.fcm.AppNotificationMessagingService");
        ServiceController<? extends Service> controller = service(intent);
        ((com.google.firebase.messaging.FirebaseMessagingService) controller.get()).onMessageReceived(new RemoteMessage(data));
        settle();
    }

    /** Plays the browser's part for a WebView: fetches the page it was told to load and returns it. */
    public String browse(int webViewId) {
        android.webkit.WebView webView = view(webViewId);
        String url = shadowOf(webView).getLastLoadedUrl();
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        String page;
        try (okhttp3.Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            page = response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        client.onPageFinished(webView, url);
        settle();
        return page;
    }

    /** The page in a WebView moves on to url (a link or a form's action), as its client sees it. */
    public void browseTo(int webViewId, String url) {
        android.webkit.WebView webView = view(webViewId);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(webView, url)) {
            client.onPageStarted(webView, url, null);
        }
        settle();
    }

    public void screenshot(File file) throws IOException {
        View root = roots().get(0).getRootView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the host's part ----

    private boolean hostDuties() {
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = service(intent);
            controller.withIntent(intent).startCommand(0, 1);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent());
            if (controller != null) controller.destroy();
            syncRunningServices();
            acted = true;
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == activities.size() - 1;
                activities.remove(i);
                controller.pause().stop().destroy();
                if (top && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume().postResume();
                }
                acted = true;
            }
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) activities.remove(activities.size() - 1).pause().stop().destroy();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).get().getClass() == type) {
                    while (activities.size() > i) activities.remove(activities.size() - 1).pause().stop().destroy();
                    break;
                }
            }
        }
        ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
        if (previous != null) previous.stop();
    }

    private ServiceController<? extends Service> service(Intent intent) {
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> controller = services.get(component);
        if (controller != null) return controller;
        Service bound = boundService(component);
        if (bound != null) {
            controller = attachedController(bound, intent);
        } else {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(type, intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent));
        }
        services.put(component, controller);
        syncRunningServices();
        return controller;
    }

    /** The instance Robolectric created when the app bound the service before starting it. */
    private Service boundService(ComponentName component) {
        try {
            Object instrumentation = Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
            Object real = field(instrumentation, "realBoundServices");
            Map<?, ?> records = (Map<?, ?>) field(real, "records");
            Object record = records.get(component);
            return record == null ? null : (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A controller over a service Robolectric already attached (ServiceController.of would attach it again). */
    private static ServiceController<? extends Service> attachedController(Service service, Intent intent) {
        try {
            java.lang.reflect.Constructor<ServiceController> c = ServiceController.class.getDeclaredConstructor(Service.class, Intent.class);
            c.setAccessible(true);
            ServiceController<? extends Service> controller = c.newInstance(service, intent);
            Field attached = org.robolectric.android.controller.ComponentController.class.getDeclaredField("attached");
            attached.setAccessible(true);
            attached.setBoolean(controller, true);
            return controller;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void syncRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName component : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private int requestsInFlight() {
        try {
            Field f = WebRequest.class.getDeclaredField("okHttpClient");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(null);
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null) roots.add(dialog.getWindow().getDecorView());
        }
        Activity activity = current();
        if (activity != null) roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static void collectText(View view, StringBuilder sb) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) sb.append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), sb);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

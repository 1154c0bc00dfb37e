package com.driver;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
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

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

    public static final double PUNE_LAT = 18.5204;
    public static final double PUNE_LNG = 73.8567;

    public final StandInServer server;
    public final MyApplication app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<ComponentName, Service> services = new LinkedHashMap<>();
    /** Holds each service the host runs, so the app's unbinding does not destroy a started service. */
    private final ServiceConnection hostConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private int startId;
    /** Intents the app sent outside itself (dialer, maps, settings, share...). */
    public final List<Intent> external = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    public AppHost() {
        // Set before anything touches services, so binds in the app run real service instances.
        System.setProperty("robolectric.bindRealServices", "true");
        server = StandInServer.start();
        // The server's base URL on its loopback port goes into this property before the
        // application is obtained and its providers are installed.
        System.setProperty("driver.server.url", server.baseUrl());
        app = (MyApplication) RuntimeEnvironment.getApplication();
        installProviders();
        settle();
    }

    /** Ends the app as its process ends: screens, then services (their Pusher connection with them). */
    public void close() {
        // Taken before the screens end, since ending them may unbind services and drop them from
        // the bound records.
        Set<Service> live = liveServices();
        // Newest screen first, as the task unwinds; a screen already ended throws and is skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                end(activities.get(i));
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        for (Service service : live) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        server.stop();
    }

    /** Presses the Home button: the screen on top stops and the app goes to the background. */
    public void pressHome() {
        ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
        // Only a resumed screen can be paused; one already paused goes straight to stop.
        if (stage(top.get()) == Stage.RESUMED) top.pause();
        top.stop();
        setForeground(false);
        settle();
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
        // One-element array so the anonymous listener can hand the response back.
        final WebRequest[] answer = new WebRequest[1];
        new WebRequestHelper(app).login(request, new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {
                // Forwarded so the app's own request bookkeeping runs as it would in
                // LoginActivity.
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
        // The login is asynchronous; the host keeps running the looper until the response has
        // arrived.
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
        // With NEW_TASK and the launcher category, a running task is brought to the front as it is
        // instead of starting a new screen.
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
        // Ends after three idle passes in a row with no request in flight, or after 20 s; it does
        // not fail on timeout, waitFor does.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = hostDuties();
            // Any host action or running request resets the count, since either can post more work
            // to the looper.
            if (acted || requestsInFlight() > 0) {
                quiet = 0;
                sleep(10);
            } else {
                quiet++;
                sleep(5);
            }
        }
    }

    /** Lets time pass on the app's clock (timers, delayed retries, polling, animations drawn frame by frame), then settles. */
    public void advance(long millis) {
        // Time moves in 500 ms steps, with a frame and a settle each; 1200 ms runs as 500, 500 and
        // 200.
        long step = 500;
        for (long done = 0; done < millis; done += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis - done)));
            drawFrame();
            settle();
        }
    }

    /** Draws the screen as the phone would for a frame, which moves scroller-driven views such as the drawer. */
    private void drawFrame() {
        // A 1x1 canvas is enough: only draw's side effects, such as scroller steps, matter.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (View root : roots()) root.draw(canvas);
    }

    /** Settles until the condition holds; fails after 20 s. */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            try {
                // Only a true result counts; null or false keeps waiting, and an exception fails
                // the test at once.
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
        // First pass: the topmost shown view, so stacked screens in one container give the one on
        // top.
        for (View root : roots()) {
            View v = topmost(root, id);
            if (v != null) return (T) v;
        }
        // Second pass: any view with the id, hidden ones included, so callers can check visibility
        // themselves.
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return (T) v;
        }
        throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on: " + text());
    }

    public void click(int id) {
        View v = view(id);
        // A hidden view would still take performClick, so clicking it fails instead.
        if (!v.isShown()) throw new AssertionError(app.getResources().getResourceEntryName(id) + " is not shown");
        v.performClick();
        settle();
    }

    /** Lets the screen draw its frames for a while, as a phone does after a tap: drawer and scroller animations run on draw. */
    public void frames(long millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // One frame per 16 ms; 100 ms draws 7 frames and idles 112 ms of app time.
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View root : roots()) root.draw(canvas);
        }
        settle();
    }

    /** Taps the shown view with exactly this text (or the row or button holding it), newest dialog first. */
    public void clickText(String text) {
        for (View root : roots()) {
            View v = find(root, text);
            if (v == null) continue;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            settle();
            return;
        }
        throw new AssertionError("no '" + text + "' on: " + text());
    }

    /** The system Back key. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Another app (gallery, camera...) answers the app's last request with this action. */
    public void answer(String action, int resultCode, Intent data) {
        // Newest request first; the intent is removed, so each request is answered once.
        for (int i = external.size() - 1; i >= 0; i--) {
            if (action.equals(external.get(i).getAction())) {
                shadowOf(current()).receiveResult(external.remove(i), resultCode, data);
                settle();
                return;
            }
        }
        throw new AssertionError("the app asked no other app for " + action);
    }

    /** In the app's image picker, chooses a picture from the gallery: a small image the host writes. */
    public void choosePhoto() {
        clickText("Choose from Gallery");
        // Uptime in the name keeps files from earlier picks apart.
        File file = new File(app.getFilesDir(), "gallery_" + SystemClock.uptimeMillis() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** Sets the shown date picker to this day and taps its OK button. */
    public void pickDate(int year, int month, int day) {
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is as DatePickerDialog takes it, 0 for January.
        dialog.updateDate(year, month, day);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    public void type(int id, String text) {
        EditText editText = view(id);
        editText.setText(text);
        settle();
    }

    /** The message of the dialog on top (a failed check, a server's refusal); closes it with its button. */
    public String error() {
        for (View root : roots()) {
            TextView message = root.findViewById(R.id.tv_message);
            if (message == null || !message.isShown()) continue;
            View ok = root.findViewById(R.id.tv_ok);
            // Dialogs close with either tv_ok or tv_dismiss_btn.
            if (ok == null) ok = root.findViewById(R.id.tv_dismiss_btn);
            ok.performClick();
            settle();
            return message.getText().toString();
        }
        throw new AssertionError("no message shown on: " + text());
    }

    /** Types a code into a row of one-character fields (the OTP view), a character each. */
    public void typeDigits(int id, String digits) {
        ViewGroup row = view(id);
        for (int i = 0; i < row.getChildCount(); i++) {
            ((EditText) row.getChildAt(i)).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
        settle();
    }

    /** Answers the permission request the app has open, as its user would on the system dialog. */
    public void answerPermissions(boolean allow) {
        ActivityController<? extends Activity> controller = activities.get(activities.size() - 1);
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric keeps returning the last request, so one already answered counts as none
        // open.
        if (request == null || request == answered) throw new AssertionError("no permission request open on: " + text());
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (allow) {
                shadowOf(app).grantPermissions(permission);
            } else {
                // After a refusal Android explains before asking again.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The system dialog covered the screen, so the result arrives between a pause and a
        // resume.
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        settle();
    }

    /** The user comes back from the outside screen the app opened last for a result (settings, camera...). */
    public void comeBack(int resultCode, Intent data) {
        ActivityController<? extends Activity> controller = activities.get(activities.size() - 1);
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("nothing was opened for a result on: " + text());
        // The screen was covered by the other app, so the result arrives between a pause and a
        // resume.
        controller.pause();
        shadowOf(controller.get()).callOnActivityResult(request.requestCode, resultCode, data);
        controller.resume();
        settle();
    }

    /** Ends the app's process, keeping what it stored, and starts its application again. */
    public void restart() {
        Set<Service> live = liveServices();
        while (!activities.isEmpty()) end(activities.remove(activities.size() - 1));
        for (Service service : live) service.onDestroy();
        services.clear();
        try {
            // Clearing the records drops bound services, so the new process starts with none
            // running.
            boundRecords().clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reports no running services to the ActivityManager before the application is created
        // again.
        syncRunningServices();
        app.onCreate();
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
        // Elapsed time is set too, since location age is often judged by it rather than wall time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first, so the app's GPS checks and listeners accept the
        // position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).simulateLocation(location);
        settle();
    }

    /** A signed-in driver with location granted, on the home map after the first GPS fix in Pune. */
    public void toHomeMap(String email, String password) {
        toHomeMap(email, password, PUNE_LAT, PUNE_LNG);
    }

    /** The same, with the first fix at this position. */
    public void toHomeMap(String email, String password, double lat, double lng) {
        signIn(email, password);
        grantLocation();
        launch();
        // The disclaimer shows only on some launches; it is dismissed when its title is on screen.
        if (text().contains(app.getString(R.string.lbl_disclaimer_title))) click(R.id.tv_ok);
        moveTo(lat, lng);
    }

    /** Goes online from the home map with the first vehicle and its first running type. */
    public void goOnline() {
        click(R.id.sw_driver_status);
        clickText("Individual");
        click(R.id.tv_go);
    }

    /** Delivers the push messages the stand-in server has sent this driver since the last call. */
    public void deliverPushes(long driverId) {
        for (Map<String, String> data : server.state().takePushes(driverId)) push(data);
    }

    /** Delivers a push message as Firebase would. */
    public void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClassName(app, "com.driver.fcm.AppNotificationMessagingService");
        ((com.google.firebase.messaging.FirebaseMessagingService) service(intent)).onMessageReceived(new RemoteMessage(data));
        settle();
    }

    /** Plays the browser's part for a WebView: fetches the page it was told to load and returns it. */
    public String browse(int webViewId) {
        android.webkit.WebView webView = view(webViewId);
        String url = shadowOf(webView).getLastLoadedUrl();
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        String page;
        // A separate client, so this fetch does not count among the app's requests that settle
        // waits for.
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
        // When the client takes over the URL itself, the WebView loads nothing and no page starts.
        if (!client.shouldOverrideUrlLoading(webView, url)) {
            client.onPageStarted(webView, url, null);
        }
        settle();
    }

    public void screenshot(File file) throws IOException {
        View root = roots().get(0).getRootView();
        // At least one pixel each way, since a bitmap cannot be created with a zero side before
        // layout.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the host's part ----

    /** The system starts the app's content providers with its process. */
    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // The package may declare no providers; the array is null then.
            if (providers == null) return;
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private boolean hostDuties() {
        // Running services are reported first, so the app sees the current list during this pass.
        syncRunningServices();
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(intent);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every start gets a higher id, as from the system; the flags are 0.
            service(intent).onStartCommand(intent, 0, ++startId);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent());
            acted = true;
        }
        // Walks from the top down so removals do not shift entries not yet visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == activities.size() - 1;
                activities.remove(i);
                end(controller);
                // Only when the top screen finishes does the one beneath come back; finishing a
                // lower screen leaves the top as it is.
                if (top && !activities.isEmpty()) {
                    ActivityController<? extends Activity> next = activities.get(activities.size() - 1);
                    if (stage(next.get()) == Stage.STOPPED) next.restart();
                    next.resume().postResume();
                } else if (activities.isEmpty()) {
                    // With no screen left the app counts as in the background.
                    setForeground(false);
                }
                acted = true;
            }
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // Intents with no component or aimed at another package are kept in external for tests to
        // inspect.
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
        setForeground(true);
        int flags = intent.getFlags();
        // CLEAR_TASK ends every screen; CLEAR_TOP ends the first screen of this class and all
        // above it, then a new instance is created.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) end(activities.remove(activities.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < activities.size(); i++) {
                if (activities.get(i).get().getClass() == type) {
                    while (activities.size() > i) end(activities.remove(activities.size() - 1));
                    break;
                }
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && !activities.isEmpty()) {
            // The launcher intent of a running task brings that task to the front as it is.
            ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
            // A stopped screen must be restarted before it can be resumed.
            if (stage(top.get()) == Stage.STOPPED) top.restart();
            if (stage(top.get()) != Stage.RESUMED) top.resume().postResume();
            return;
        }
        ActivityController<? extends Activity> previous = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        // Android pauses the shown screen before the new one is created and stops it only after
        // the new one is up.
        boolean shown = previous != null && stage(previous.get()) == Stage.RESUMED;
        if (shown) previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.setup();
        if (shown) previous.stop();
    }

    private static Stage stage(Activity activity) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }

    /** Pause, stop and destroy, skipping what the screen has already been through. */
    private static void end(ActivityController<? extends Activity> controller) {
        Stage stage = stage(controller.get());
        // A destroyed screen is left alone; a paused one skips pause, a stopped one skips pause
        // and stop.
        if (stage == Stage.DESTROYED) return;
        if (stage == Stage.RESUMED) controller.pause();
        if (stage != Stage.STOPPED) controller.stop();
        controller.destroy();
    }

    /** The app's process importance, as isAppIsInBackground reads it. */
    private void setForeground(boolean foreground) {
        // One process entry whose importance is foreground or cached.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /**
     * The running instance of a service: the one the app bound (Robolectric's real bound services)
     * or a new one, entered there too so later binds reach it.
     */
    @SuppressWarnings("unchecked")
    private Service service(Intent intent) {
        ComponentName component = intent.getComponent();
        Service service = services.get(component);
        if (service != null) return service;
        try {
            Map<ComponentName, Object> records = boundRecords();
            Object record = records.get(component);
            if (record == null) {
                // Robolectric's record type is private, so it is built by reflection.
                Constructor<?> make = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
                        .getDeclaredConstructor(ComponentName.class);
                make.setAccessible(true);
                record = make.newInstance(component);
                records.put(component, record);
            }
            // The record creates the service only once; later calls reuse it.
            if (field(record, "service") == null) {
                Method create = record.getClass().getDeclaredMethod("create");
                create.setAccessible(true);
                create.invoke(record);
            }
            ((Set<ServiceConnection>) field(record, "connections")).add(hostConnection);
            service = (Service) field(record, "service");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Cached by component, so later starts and pushes reach the same instance.
        services.put(component, service);
        syncRunningServices();
        return service;
    }

    /** stopService: the service ends unless the app still binds it. */
    private void stopService(ComponentName component) {
        // Removed from the host's list before anything else, so the running list no longer shows
        // it as started.
        Service service = services.remove(component);
        syncRunningServices();
        if (service == null) return;
        try {
            Map<ComponentName, Object> records = boundRecords();
            Object record = records.get(component);
            Set<?> connections = record == null ? null : (Set<?>) field(record, "connections");
            if (connections != null) {
                connections.remove(hostConnection);
                // Another connection still binds the service, so it stays alive.
                if (!connections.isEmpty()) return;
                records.remove(component);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        service.onDestroy();
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> boundRecords() throws ReflectiveOperationException {
        Object instrumentation = Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        // Robolectric keeps bound services in a private map reached through its instrumentation
        // shadow.
        return (Map<ComponentName, Object>) field(field(instrumentation, "realBoundServices"), "records");
    }

    /** Started and bound services both count as running. */
    private void syncRunningServices() {
        // A service both started and bound is listed once.
        Set<ComponentName> components = new LinkedHashSet<>(services.keySet());
        try {
            components.addAll(boundRecords().keySet());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName component : components) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private Set<Service> liveServices() {
        Set<Service> live = new LinkedHashSet<>(services.values());
        try {
            for (Object record : boundRecords().values()) {
                Service service = (Service) field(record, "service");
                if (service != null) live.add(service);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return live;
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        // getDeclaredField sees only one class, so superclasses are searched in turn.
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
            // Running and queued calls on the app's client both count; when the client is missing
            // or unreadable, nothing counts as in flight.
            return client == null ? 0 : client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first; a decor view is added once even when listed twice.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null && !roots.contains(dialog.getWindow().getDecorView())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        Activity activity = current();
        // The screen comes last, below every dialog.
        if (activity != null) roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** The shown view with this id drawn last, i.e. on top (screens stacked in one container). */
    private static View topmost(View view, int id) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Later children are drawn last, so they are searched first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topmost(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return view.getId() == id ? view : null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder sb) {
        // Hidden subtrees and blank texts are left out; order follows the view tree.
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
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

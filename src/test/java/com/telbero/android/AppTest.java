/*
 * Robolectric tests that drive the app's screens, push receiver and service, reporters and server
 * dialog against the app's real resources. Each test first clears the AppController and
 * CrashReporter singletons, so they are built afresh as in a new process. Push tests go through
 * deliver, which broadcasts a GCM-shaped intent, runs the service the receiver started, and checks
 * that the wake lock was released. Report tests point a reporter at a local HttpServer whose
 * request bodies arrive in the received queue.
 */
package com.telbero.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Log;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.telbero.android.app10350.R;
import com.telbero.android.lib.controller.*;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;
import com.telbero.android.push.GcmIntentService;
import com.telbero.android.view.*;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The GCM receive action, used so that the broadcasts below reach GcmBroadcastReceiver.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Filled on HttpServer threads and polled by the test thread, and the blocking queue makes
     * that handoff thread-safe.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(AppController.class, "instance", null);
        ReflectionHelpers.setStaticField(CrashReporter.class, "instance", null);
    }

    @Test
    public void launchPicksPhoneOrTabletAndFinishes() {
        // With default qualifiers the startup page is expected to start the phone screen.
        assertEquals(SGActivitySmartphone.class.getName(), launch());
        // The leading + adds large to the current qualifiers, and the startup page must then
        // choose the tablet screen.
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals(SGActivityTablet.class.getName(), launch());
    }

    @Test
    public void phoneScreenIsSetUpInReleaseBuild() {
        // recreate destroys and rebuilds the activity, so the count checked below shows that only
        // one lifecycle callback is left registered afterwards.
        SGActivitySmartphone phone = Robolectric.buildActivity(SGActivitySmartphone.class).setup().recreate().get();
        assertScreen(phone, R.id.navigationBarAndContentContainerSmartphone);
        // mActivityLifecycleCallbacks is Application's private list, read here by reflection.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(app(), "mActivityLifecycleCallbacks").size());
        // Release build, since FLAG_DEBUGGABLE is not set, so the crash reporter must be the
        // default handler, unlike in the debug test.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletScreenIsSetUp() {
        // The large qualifier makes the tablet layout, and with it the tablet root id, apply.
        assertScreen(start(SGActivityTablet.class), R.id.navigationBarAndContentContainerTablet);
    }

    @Test
    public void pushMessagePostsNotificationPerId() {
        // Three deliveries of two ids give two notifications. The repeat of 41 replaces the first,
        // because notifications are keyed by tag id and id.hashCode().
        deliver(message("41"));
        deliver(message("42"));
        deliver(message("41"));
        assertEquals(2, notifications().size());
        // android.title is the key of Notification.EXTRA_TITLE.
        assertEquals("title 41", notifications().getNotification("41", "41".hashCode()).extras.getString("android.title"));
        Intent open = opening("41");
        assertEquals(SGActivitySmartphone.class.getName(), open.getComponent().getClassName());
        // Tapping carries the id under the same telbero extra that the message used.
        assertEquals("41", open.getStringExtra("telbero"));
    }

    @Test
    public void errorsAndMessagesWithoutIdPostNothing() {
        // send_error and deleted_messages types and a message with no telbero extra must all post
        // nothing, and at least one warning must be logged.
        deliver(message("43").putExtra("message_type", "send_error"));
        deliver(message("44").putExtra("message_type", "deleted_messages"));
        deliver(new Intent(RECEIVE).putExtra("title", "no id"));
        assertEquals(0, notifications().size());
        assertTrue(ShadowLog.getLogsForTag("GcmIntentService").stream().anyMatch(log -> log.type == Log.WARN));
        // An intent with no extras at all must be handled without throwing, and nothing more is
        // asserted.
        Robolectric.buildIntentService(GcmIntentService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void pushOpensInTheScreenOncePerId() {
        deliver(message("51"));
        // Starting the screen from the tap intent, as a tap would, must show the page.
        ActivityController<SGActivitySmartphone> screen =
                Robolectric.buildActivity(SGActivitySmartphone.class, opening("51")).setup();
        SGPushOverlayContainer overlay = screen.get().getPushOverlayContainer();
        // Expected as apiServerUrl/push/appIdentifier/id, the form AppController builds.
        assertEquals("https://api.app-backend.example/push/app10350/51", shownPage(overlay));
        overlay.setVisibility(View.GONE);
        // A second tap for the same id, arriving after the overlay was hidden, must not bring it
        // back.
        screen.newIntent(opening("51"));
        assertEquals(View.GONE, overlay.getVisibility());
        deliver(message("52"));
        // A new id reopens the overlay and loads its page in the same web view.
        screen.newIntent(opening("52"));
        assertEquals("https://api.app-backend.example/push/app10350/52", shownPage(overlay));
    }

    @Test
    public void backRequestedFinishes() {
        SGActivitySmartphone phone = start(SGActivitySmartphone.class);
        // The AppEventListener request, which like Back must finish the screen.
        phone.onBackRequested();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void crashIsPostedThenPassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before the screen starts, so the CrashReporter built during start captures
        // this lambda as its previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        start(SGActivitySmartphone.class);
        // Sends reports to the local server instead of a real one.
        CrashReporter.getInstance(app()).setReportUrl(server());
        RuntimeException crash = new RuntimeException("boom");
        // Called directly so that nothing is thrown on the test thread. uncaughtException joins
        // the post, so the plain poll below already finds the body.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Fields arrive in the posted order and URL-encoded. Newlines in the trace become %0A, so
        // the regex's dots can span the whole trace.
        assertTrue(received.poll().matches("stackTrace=.*boom.*&logToken=app10350-log"
                + "&appIdentifier=app10350&clientVersion=1.1.5&appVersion=1.0.0"));
        assertEquals(List.of(crash), passedOn);
    }

    @Test
    public void errorReportsAtLeastTheLogLevel() throws Exception {
        start(SGActivitySmartphone.class);
        ErrorReporter reporter = ErrorReporter.getInstance(app());
        reporter.setReportUrl(server());
        // WARN (5) is below the default ERROR (6) threshold, so only the second report posts.
        reporter.report(Log.WARN, "below");
        reporter.report(Log.ERROR, "reached");
        assertTrue(received.poll(5, SECONDS).endsWith("message=reached"));
        // The extra one-second wait shows that no report arrived for the WARN call.
        assertNull(received.poll(1, SECONDS));
    }

    @Test
    public void debugBuildConfiguresTheServerInTheDialog() {
        // Marks the build debuggable before start, which isDebugMode reads, so the screen must
        // show the dialog and install no crash reporter.
        app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Cleared first so that the null check below shows that nothing was installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        start(SGActivitySmartphone.class);
        assertNull(Thread.getDefaultUncaughtExceptionHandler());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        EditText url = (EditText) form.getChildAt(0);
        EditText identifier = (EditText) form.getChildAt(1);
        // Prefilled from the controller, so these are the values the screen configured.
        assertEquals("https://api.app-backend.example", url.getText().toString());
        assertEquals("app10350", identifier.getText().toString());
        url.setText("https://staging.example");
        // An empty identifier must leave the configured one in place.
        identifier.setText("");
        ((CheckBox) form.getChildAt(2)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work started by the click completes.
        shadowOf(Looper.getMainLooper()).idle();
        AppController controller = AppController.getInstance(app());
        // appVersion survives, because the dialog applies only the URL and identifier.
        assertEquals("1.0.0", controller.getAppVersion());
        assertEquals("https://staging.example", controller.getApiServerUrl());
        assertEquals("app10350", controller.getAppIdentifier());

        // A second start reads the saved settings. It must show no dialog, since
        // show_server_config_dialog is 0, and must keep the saved URL.
        SGActivitySmartphone again = start(SGActivitySmartphone.class);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("SGServerConfigDialog"));
        assertEquals("https://staging.example", controller.getApiServerUrl());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private String launch() {
        SGStartupPage page = start(SGStartupPage.class);
        assertTrue(page.isFinishing());
        // The startup page must finish after starting one screen, and the class name from that
        // start intent is returned.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    private static <T extends Activity> T start(Class<T> activity) {
        // setup runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** The root holds the five other containers, the overlay hidden; the app version is reported. */
    private void assertScreen(SGActivityAbstract screen, int root) {
        // Counts only the direct children of the root.
        assertEquals(5, ((ViewGroup) screen.findViewById(root)).getChildCount());
        assertEquals(View.GONE, screen.getPushOverlayContainer().getVisibility());
        assertEquals("1.0.0", AppController.getInstance(app()).getAppVersion());
    }

    static Intent message(String id) {
        // A GCM-shaped data message: the id under telbero, plus a title and text.
        return new Intent(RECEIVE).putExtra("telbero", id).putExtra("title", "title " + id).putExtra("text", "text");
    }

    /** Sends the message as GCM does and runs the service; the wake lock ends released. */
    static void deliver(Intent message) {
        // Limiting the broadcast to the app's package lets the app's own receiver get it.
        app().sendBroadcast(message.setPackage(app().getPackageName()));
        // Idling dispatches the broadcast, whose receiver then starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so the recorded intent is
        // turned into the service and handled here.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app()).getNextStartedService())
                .create().handleIntent();
        // Passes only if handling the intent ended by releasing the receiver's wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    static Intent opening(String id) {
        // Finds the notification posted with tag id and id.hashCode(). The saved intent is the one
        // that tapping it would start.
        return shadowOf(notifications().getNotification(id, id.hashCode()).contentIntent).getSavedIntent();
    }

    private static String shownPage(SGPushOverlayContainer overlay) {
        assertEquals(View.VISIBLE, overlay.getVisibility());
        return shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl();
    }

    private String server() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // 204 with length -1 sends no response body, and the reporter only reads the status
            // code.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The / context matches every path, so /report is just the path the reporters are given.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }
}

/*
 * Shared setup and helpers for Robolectric tests that drive the app's screens end to end. Before
 * each test it ensures the ApiServer proxy is running and clears the ManagerData and ImageLoader
 * singletons. The helpers launch activities, follow the intents they start, send touches, and pump
 * the main looper while polling a condition, which is how tests wait for background loads. Fixture
 * helpers build locations, fetch farms through ManagerData, and trigger pull-to-refresh through
 * the listener a screen installed.
 */
package com.midedor.agriturist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.midedor.agriturist.Agriturismo.Agriturismo;
import com.midedor.agriturist.Data.ManagerData;
import com.nostra13.universalimageloader.core.ImageLoader;

import farmstay.ApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the API replacement once and points the JVM's HTTP proxy at it; gives each test a fresh
 * ManagerData, whose database belongs to the previous test's application otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so one server lives for the whole JVM run and later tests reuse it.
     */
    private static ApiServer server;

    @Before
    public void startApiAndResetSingletons() throws Exception {
        if (server == null)
            server = ApiServer.startAsProxy();
        // Sets the private static singleton field to null by reflection, so the next getInstance
        // builds one for the current test's application.
        Field instance = ManagerData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Destroyed only when initialised, so a screen can initialise the image loader again for
        // this test.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds of wall time. Each round sleeps 10 ms after running the
        // looper so that background threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            idle();
            Thread.sleep(10);
        }
        // One last pass runs callbacks posted by the work that made the condition true.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start, post-create and resume and makes the window visible before
        // returning the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the given one started, launched as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent also fails here, with null in the message, instead of throwing a
        // NullPointerException.
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        return launch(type, next);
    }

    /** A finger down and up on the view, as the screens' touch listeners expect. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Coordinates 1,1 lie inside any view with a positive size, and an up event 50 ms after
        // the down event reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** True while the latest dialog shows and holds the given string. */
    protected static Callable<Boolean> dialogShown(int text) {
        return () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && texts(dialog.getWindow().getDecorView()).contains(dialog.getContext().getString(text));
        };
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a newline.
     * A layout holding texts A and B gives A, newline, B, newline, and a view with no text gives
     * an empty string.
     */
    protected static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /**
     * Kept as strings so the same text feeds both Location objects and the expected query strings.
     */
    static final String SIENA_LAT = "43.318", SIENA_LNG = "11.331";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location location(String lat, String lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static AgriturismoObj farm(int id) {
        // Throws IndexOutOfBoundsException if the server returns no farm for the id.
        return ManagerData.getInstance(app()).getAgriturismiWithParams("?post_id=" + id).get(0);
    }

    static Intent detailOf(AgriturismoObj farm) {
        return new Intent(app(), Agriturismo.class).putExtra("keyPropertyClickAgri", farm);
    }

    /**
     * What the pull-to-refresh library does when the user pulls the grid's end; returns when the
     * screen has called onRefreshComplete.
     */
    static void pull(PullToRefreshGridView grid) throws Exception {
        startPull(grid);
        waitUntil(() -> !grid.isRefreshing());
    }

    @SuppressWarnings("unchecked")
    static void startPull(PullToRefreshGridView grid) throws Exception {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        // Marks the grid as refreshing without scrolling, so isRefreshing stays true until the
        // screen calls onRefreshComplete and pull can wait on it.
        grid.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<GridView>) listener.get(grid)).onRefresh(grid);
    }

    /** The stand-in map's list of marker rows. */
    static ViewGroup markerRows(SupportMapFragment map) {
        View view = map.getView();
        // Follows first children downward. A view that is not a group, met before any
        // LinearLayout, ends the walk with a ClassCastException.
        while (!(view instanceof LinearLayout))
            view = ((ViewGroup) view).getChildAt(0);
        return (ViewGroup) view;
    }

    static void tapItem(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}

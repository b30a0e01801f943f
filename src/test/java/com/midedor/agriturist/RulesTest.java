/*
 * Drives the app's screens and data layer under Robolectric, with shadowed location, connectivity
 * and dialogs, and checks the edge cases each part has to handle. Each test first sets the device
 * state: which location providers are on, the last-known or simulated fixes, and whether a network
 * is active. It then launches a screen or calls a data method and clicks through it. Results that
 * load in the background are awaited with waitUntil or idle before dialogs, started intents or
 * adapter contents are asserted. Fixes are simulated only after the activity is resumed, because
 * only listeners registered by then receive them.
 */
package com.midedor.agriturist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.Data.RestRequest;
import com.midedor.agriturist.Home.Home;
import com.midedor.agriturist.Search.ComboLabeledSeekBar;
import com.midedor.agriturist.Search.Search;
import com.midedor.agriturist.Search.SearchFiltri;
import com.midedor.agriturist.SplashScreen.SplashScreen;
import com.midedor.agriturist.Utilities.FontTextView.AlegreyaBoldFontTextView;
import com.midedor.agriturist.Utilities.FontTextView.InikaRegularFontTextView;

import it.talnelix.locationengineframework.LocationEngineActivity;
import it.talnelix.locationengineframework.proximity.LocationEngineProximityListener;
import it.talnelix.locationengineframework.proximity.LocationEngineProximityReceiver;
import it.talnelix.locationengineframework.proximity.ProximityListenerContainer;
import it.talnelix.locationengineframework.utilities.LocationEngineObj;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void managerDataParsesPricesImagesAndLanguagesOrLeavesThemEmpty() {
        // Farm 101 carries every field, so the parser's joins are visible. The first price gains a
        // euro sign, all prices are joined by newlines, and the thumbnail and full image resolve
        // to the same address.
        AgriturismoObj full = farm(101);
        assertEquals("70\u20ac", full.getPrezzoSingolo());
        assertEquals("70\n90", full.getPrezzi());
        assertEquals("http://www.farmstay.example/img/verde.png", full.getThumb());
        assertEquals("http://www.farmstay.example/img/verde.png", full.getImage());
        assertEquals("italiano\ninglese\ntedesco", full.getLingue());

        // Farms 112, 108 and 107 each lack one field; the expected result for a missing field is
        // an empty string, never null.
        AgriturismoObj noPrice = farm(112);
        assertEquals("", noPrice.getPrezzoSingolo());
        assertEquals("", noPrice.getPrezzi());
        assertEquals("", farm(108).getThumb());
        assertEquals("", farm(108).getImage());
        assertEquals("", farm(107).getLingue());
    }

    @Test
    public void managerDataPagingAnswersForEmptyPastTheEndAndErrors() {
        ManagerData data = ManagerData.getInstance(app());
        // A search with no results yields null rather than an empty page.
        assertNull(data.getAgriturismiWithParamsPaginated("?term=nowhere", 1));
        // Asking for a page beyond the results gives a two-slot array whose first slot is null.
        // The exact code in the second slot is pinned: -1 for searches and -2 for offers.
        Object[] pastSearch = data.getAgriturismiWithParamsPaginated("?term=", 4);
        assertNull(pastSearch[0]);
        assertEquals(-1, pastSearch[1]);
        Object[] pastOffers = data.getOfferteiWithParamsPaginated("?term=pasqua", 2);
        assertNull(pastOffers[0]);
        assertEquals(-2, pastOffers[1]);

        // A non-numeric parameter makes the request fail, and all three lookups then answer null
        // rather than throwing.
        assertNull(data.getAgriturismiWithParams("?post_id=abc"));
        assertNull(data.getAgriturismiWithParamsPaginated("?post_id=abc", 1));
        assertNull(data.getOfferteiWithParamsPaginated("?term=pasqua&posts_per_page=abc", 1));
    }

    @Test
    public void restRequestFailuresGiveAnEmptyObject() {
        RestRequest rest = new RestRequest();
        String local = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/api/ricerca/none/";
        // Four failure kinds are tried: an unknown path, a malformed URL, a POST to a local
        // address through the proxy port, and a POST to port 1 where nothing is expected to
        // listen. Each one must come back as a result of length zero.
        assertEquals(0, rest.restRequest(new Object[] { "http://www.farmstay.example/api/none/", RestRequest.REST_GET }).length());
        assertEquals(0, rest.restRequest(new Object[] { "not a url", RestRequest.REST_GET }).length());
        assertEquals(0, rest.restRequest(new Object[] { local, RestRequest.REST_POST, "{\"term\":\"siena\"}" }).length());
        assertEquals(0, rest.restRequest(new Object[] { "http://127.0.0.1:1/", RestRequest.REST_POST, "{}" }).length());
    }

    @Test
    public void favouritesToggleAndLeaveOutFarmsTheServiceNoLongerHas() {
        ManagerData data = ManagerData.getInstance(app());
        // saveOrDeletePreferito returns true when it adds a favourite and false when the same call
        // removes it, so calling it twice on 105 leaves that farm unmarked.
        assertTrue(data.saveOrDeletePreferito(999));
        assertTrue(data.saveOrDeletePreferito(105));
        assertFalse(data.saveOrDeletePreferito(105));
        assertFalse(data.isAgriturismoPreferito(105));
        assertTrue(data.isAgriturismoPreferito(999));
        // 999 stays marked as a favourite, yet the list is still empty, because the list only
        // holds farms the service can still return.
        assertTrue(data.getListaAgriturismiPreferiti().isEmpty());
    }

    @Test
    public void filtersRefuseEmptyOrShortTextAndAPositionWithoutFix() throws Exception {
        // With network off and GPS on but no fix simulated, position search has no coordinates to
        // send.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchFiltri filtri = launch(SearchFiltri.class, null);
        EditText text = filtri.findViewById(R.id.text_search_search);
        // Validation runs in order: empty text gives one dialog, three characters give the
        // too-short dialog, and position mode without a fix gives the no-connection dialog.
        filtri.findViewById(R.id.btn_search_invia).performClick();
        assertTrue(dialogShown(R.string.dialog_no_text_search).call());
        text.setText("abc");
        filtri.findViewById(R.id.btn_search_invia).performClick();
        assertTrue(dialogShown(R.string.dialog_short_search).call());
        filtri.findViewById(R.id.btn_search_position).performClick();
        filtri.findViewById(R.id.btn_search_invia).performClick();
        assertTrue(dialogShown(R.string.dialog_no_connection).call());
        // A refused search must not start any activity.
        assertNull(shadowOf(filtri).getNextStartedActivity());
    }

    @Test
    public void filtersPositionSearchTakesTheUpdatedFixAndPricePlusFiveAsRadius() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchFiltri filtri = launch(SearchFiltri.class, null);
        // The fix is simulated after launch so it reaches the GPS listener the screen registered;
        // idle() delivers it on the main looper.
        shadowOf(locationManager()).simulateLocation(location("43.5", "11.25"));
        idle();
        ComboLabeledSeekBar price = filtri.findViewById(R.id.seekbar_search_prezzo);
        // A price of 10 sets the label to "10 €" and gives a radius of 10 + 5 = 15 in the query
        // below. The tasting filter adds servizi[]=prodotti.
        price.setProgress(10);
        assertEquals("10 \u20ac", price.getLabel());
        filtri.findViewById(R.id.btn_filtro_degustazione).performClick();
        filtri.findViewById(R.id.btn_search_position).performClick();
        filtri.findViewById(R.id.btn_search_invia).performClick();

        Search search = follow(filtri, Search.class);
        assertEquals("?term=&lat=43.5&lng=11.25&radius=15&servizi[]=prodotti", search.getIntent().getStringExtra("keyPropertySearchParams"));
        assertEquals(43.5, search.getIntent().getDoubleExtra("keyPropertySearchLat", 0), 1e-9);
        GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.grid_search)).getRefreshableView();
        // Results load in the background, so the grid has no adapter until the first page arrives.
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals("Agriturismo Le Vigne", ((AgriturismoObj) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void filtersTextKeepsThePositionLabelWholeOrDropsIt() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchFiltri filtri = launch(SearchFiltri.class, null);
        EditText text = filtri.findViewById(R.id.text_search_search);
        String label = filtri.getString(R.string.search_posizione_corrente);
        filtri.findViewById(R.id.btn_search_position).performClick();
        // Typing after the position label removes the label as a whole, so only the new "m" is
        // left.
        text.setText(label + "m");
        assertEquals("m", text.getText().toString());
        // The position is selected again because the typing above cleared it. Deleting the label's
        // last character then empties the text and restores the plain position icon.
        filtri.findViewById(R.id.btn_search_position).performClick();
        text.setText(label.substring(0, label.length() - 1));
        assertEquals("", text.getText().toString());
        assertEquals(R.drawable.btn_search_position, shadowOf(((ImageView) filtri.findViewById(R.id.img_search_position)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withGpsOffThePositionButtonOffersTheSettingsAndComesBackToAWorkingPositionSearch() {
        // With GPS off, the position button must offer the location settings instead of waiting
        // for a fix.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SearchFiltri> controller = Robolectric.buildActivity(SearchFiltri.class).setup();
        SearchFiltri filtri = controller.get();
        filtri.findViewById(R.id.btn_search_position).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(filtri.getString(R.string.no_gps), shadowOf(alert).getMessage().toString());
        // The positive button starts the settings screen for a result, which the test captures so
        // it can send the answer back.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(filtri).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // The screen is stopped before GPS is enabled, as happens when the user leaves for
        // settings. The returned result code is 0 (RESULT_CANCELED), which shows that the screen
        // checks the provider itself rather than the code.
        controller.pause().stop();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(filtri).receiveResult(settings.intent, 0, null);
        assertEquals(filtri.getString(R.string.search_posizione_corrente),
                ((EditText) filtri.findViewById(R.id.text_search_search)).getText().toString());
        // Radius 5 here, against 15 in the earlier test where the price was set to 10.
        assertEquals("?term=&lat=43.5&lng=11.25&radius=5", comeBackMoveAndSearch(controller));
    }

    /** Brings the filters screen back, moves the device and searches; gives the query sent. */
    private static String comeBackMoveAndSearch(ActivityController<SearchFiltri> controller) {
        // Restarting and resuming runs the lifecycle again so location updates are registered anew
        // before the device moves.
        controller.restart().resume();
        shadowOf(locationManager()).simulateLocation(location("43.5", "11.25"));
        idle();
        controller.get().findViewById(R.id.btn_search_invia).performClick();
        // The query is read straight from the intent the search button started.
        return shadowOf(controller.get()).getNextStartedActivity().getStringExtra("keyPropertySearchParams");
    }

    @Test
    public void splashOfflineGoesOnWhenTheUserComesBackWithTheNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The broadcast is sticky, so a receiver registered later by the splash screen still gets
        // the no-connectivity state at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(dialogShown(R.string.dialog_no_connection).call());

        splash.pause().stop();
        // The network returns while the splash is stopped. A fresh sticky broadcast without the
        // no-connectivity extra announces it before the splash resumes.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        splash.restart().resume();
        // Recovery shows as the dialog closing and the splash finishing on its own.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitUntil(splash.get()::isFinishing);
    }

    @Test
    public void homePositionSearchWithoutAFixStaysWithTheDialog() throws Exception {
        // GPS is enabled but no fix is given, so the home screen's position search must halt on
        // the dialog, just as the filters screen does.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Home home = launch(Home.class, null);
        home.findViewById(R.id.btn_search_position).performClick();
        home.findViewById(R.id.btn_home_cerca).performClick();
        assertTrue(dialogShown(R.string.dialog_no_connection).call());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void searchMenuRestartsOnlyWhatItStoppedAndNeverRepeatsAPage() throws Exception {
        Search search = launch(Search.class, new Intent(app(), Search.class).putExtra("keyPropertySearchParams", "?term=Toscana"));
        // The map marker rows and the grid are both checked, so each round must fill both.
        ViewGroup rows = markerRows((com.google.android.gms.maps.SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.mappa_search));
        GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.grid_search)).getRefreshableView();
        // The paging task is private; reflection reads it so each round can wait until it has
        // finished.
        Field gridTask = Search.class.getDeclaredField("mTaskBackDownloadPaginated");
        gridTask.setAccessible(true);
        // Three rounds of opening the menu and going back. After each round there must still be
        // exactly 5 markers and 5 grid items, so a restart never appends a page twice.
        for (int round = 0; round < 3; round++) {
            search.findViewById(R.id.btn_search_menu).performClick();
            search.onBackPressed();
            waitUntil(() -> rows.getChildCount() == 5 && ((AsyncTask<?, ?, ?>) gridTask.get(search)).getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(5, grid.getAdapter().getCount());
        }
    }

    @Test
    public void filtersBackFromTheResultsFollowTheMovedDeviceAndAPauseStopsEveryProvider() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last-known GPS fix exists, so the first search uses it at once without waiting for an
        // update.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(SIENA_LAT, SIENA_LNG));
        ActivityController<SearchFiltri> controller = Robolectric.buildActivity(SearchFiltri.class).setup();
        SearchFiltri filtri = controller.get();
        filtri.findViewById(R.id.btn_search_position).performClick();
        filtri.findViewById(R.id.btn_search_invia).performClick();
        assertEquals("?term=&lat=" + SIENA_LAT + "&lng=" + SIENA_LNG + "&radius=5", shadowOf(filtri).getNextStartedActivity().getStringExtra("keyPropertySearchParams"));

        controller.pause().stop();
        // Pausing and stopping must unregister every location listener, network as well as GPS.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        // After the restart the search follows the newly simulated fix, not the stale last-known
        // one.
        assertEquals("?term=&lat=43.5&lng=11.25&radius=5", comeBackMoveAndSearch(controller));
    }

    @Test
    public void homeWithoutNetworkOrAfterACancelledWaitOffersARefreshThatRetries() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without a network the home screen offers the refresh dialog instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Home home = launch(Home.class, null);
        assertTrue(dialogShown(R.string.dialog_home_refresh).call());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Refresh with the network back shows the wait dialog. Cancelling that wait must bring the
        // refresh dialog back rather than leave the screen empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.container_dialog_refresh).performClick();
        assertTrue(dialogShown(R.string.dialog_wait).call());
        ShadowDialog.getLatestDialog().cancel();
        waitUntil(dialogShown(R.string.dialog_home_refresh));
        ShadowDialog.getLatestDialog().findViewById(R.id.container_dialog_refresh).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.gallery_agri)).getChildAt(0);
        // The second refresh completes, and the first gallery row then holds 7 children.
        waitUntil(() -> row.getChildCount() == 7);
    }

    @Test
    public void searchWithoutResultsShowsTheEmptyDialogThatLeaves() throws Exception {
        Search search = launch(Search.class, new Intent(app(), Search.class).putExtra("keyPropertySearchParams", "?term=nowhere"));
        // The empty-results dialog appears only after the background search answers, so it is
        // awaited.
        waitUntil(dialogShown(R.string.dialog_empty_search));
        // Cancelling the dialog finishes the search screen; idle() lets the finish run.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(search.isFinishing());
    }

    @Test
    public void locationEngineErrorCodesFollowTheProviders() {
        // Providers and fixes are varied one at a time. The exact error code is pinned for each
        // combination: 2, 3 and 1.
        LocationEngineObj networkOnly = monitor(true, false, true);
        assertEquals(2, networkOnly.getErrorCode());
        // With only the network provider on, the result also carries that provider's fix.
        assertEquals(43.318, networkOnly.getLocation().getLatitude(), 1e-9);
        assertEquals(3, monitor(false, true, true).getErrorCode());
        LocationEngineObj none = monitor(false, false, true);
        assertEquals(1, none.getErrorCode());
        assertNull(none.getLocation());
        // GPS on with no last-known fix gives no object at all, not an object holding an error
        // code.
        assertNull(monitor(false, true, false));
    }

    /**
     * Sets both providers and their last-known fixes from the flags, then starts monitoring on a
     * freshly set-up engine activity and returns its first answer.
     */
    private static LocationEngineObj monitor(boolean network, boolean gps, boolean fix) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix ? location(SIENA_LAT, SIENA_LNG) : null);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix ? location(SIENA_LAT, SIENA_LNG) : null);
        return Robolectric.buildActivity(LocationEngineActivity.class).setup().get().startMonitoringUserLocation(null);
    }

    @Test
    public void proximityWithoutTheEnteringExtraCountsAsEnteringAndNeedsAListener() {
        List<String> crossings = new ArrayList<>();
        // With no listener set, a proximity intent must be received without failing.
        ProximityListenerContainer.setListener(null);
        new LocationEngineProximityReceiver().onReceive(app(), new Intent("proximity"));
        ProximityListenerContainer.setListener(new LocationEngineProximityListener() {
            public void onEnterRegion() {
                crossings.add("enter");
            }

            public void onExitRegion() {
                crossings.add("exit");
            }
        });
        // The intent carries no entering extra, and the test expects it to be treated as an entry.
        new LocationEngineProximityReceiver().onReceive(app(), new Intent("proximity"));
        assertEquals(List.of("enter"), crossings);
    }

    @Test
    public void capitalisedTextModes() {
        AlegreyaBoldFontTextView bold = new AlegreyaBoldFontTextView(app());
        // In all mode the bold view capitalises only the first word and appends a trailing space.
        // Mode 0 sets the text unchanged with no added space.
        bold.setCapilizedText("hello big world", AlegreyaBoldFontTextView.CAPITALIZED_MODE_ALL);
        assertEquals("Hello big world ", bold.getText().toString());
        bold.setCapilizedText("hello big world", 0);
        assertEquals("hello big world", bold.getText().toString());
        InikaRegularFontTextView inika = new InikaRegularFontTextView(app());
        // In the same mode the Inika view capitalises the first word and turns the remaining words
        // fully upper case, again with a trailing space.
        inika.setCapilizedText("hello big world", InikaRegularFontTextView.CAPITALIZED_MODE_ALL);
        assertEquals("Hello BIG WORLD ", inika.getText().toString());
    }
}

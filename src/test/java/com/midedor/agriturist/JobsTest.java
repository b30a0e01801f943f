/*
 * Exercises each job end to end: splash and connectivity, the home gallery and search box, the
 * side menu, paged lists with pull-to-refresh, offer tabs, favourites, the detail screen, search
 * filters, the search map, the location engine, the data layer and custom fonts. Each test
 * launches real activities under Robolectric and fetches data through the ApiServer proxy from
 * AppTestBase. It waits with waitUntil because loads finish on background threads. Expected counts
 * and titles come from the server's fixed data: ten farms per page, seven featured farms, and
 * twenty-five farms over three pages for an empty term.
 */
package com.midedor.agriturist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.midedor.agriturist.AgriturismiSpeciali.AgriturismiSpeciali;
import com.midedor.agriturist.Agriturismo.Agriturismo;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.Data.RestRequest;
import com.midedor.agriturist.Home.Home;
import com.midedor.agriturist.Offerte.Offerte;
import com.midedor.agriturist.Preferiti.Preferiti;
import com.midedor.agriturist.Search.Search;
import com.midedor.agriturist.Search.SearchFiltri;
import com.midedor.agriturist.SplashScreen.SplashScreen;
import com.midedor.agriturist.Utilities.FontTextView.AlegreyaBlackFontTextView;
import com.midedor.agriturist.Utilities.FontTextView.AlegreyaBoldFontTextView;
import com.midedor.agriturist.Utilities.FontTextView.AlegreyaExtraBoldFontTextView;
import com.midedor.agriturist.Utilities.FontTextView.AlegreyaLightFontTextView;
import com.midedor.agriturist.Utilities.FontTextView.InikaRegularFontTextView;
import com.midedor.agriturist.Utilities.SetupHelperMenu;

import it.talnelix.locationengineframework.LocationEngineActivity;
import it.talnelix.locationengineframework.proximity.LocationEngineProximityListener;
import it.talnelix.locationengineframework.utilities.LocationEngineObj;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

/** One short test for each job the app does, driven through its own screens and classes. */
public class JobsTest extends AppTestBase {

    @Test
    public void splashWaitsForTheNetworkThenOpensHomeAfterThreeSeconds() throws Exception {
        // The current network info is saved before being cleared, so it can be restored later to
        // simulate the connection coming back.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = launch(SplashScreen.class, null);
        // No wait is needed, because the no-connection dialog is already up once launch returns.
        assertTrue(dialogShown(R.string.dialog_no_connection).call());

        // A broadcast that still reports no connectivity comes first. The network is restored only
        // afterwards, so the next broadcast is the one that finds a connection.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The clock starts when the connection returns, so the three-second check measures the
        // splash's own delay in wall time after the network is back.
        long back = System.currentTimeMillis();
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The dialog closes first, and the splash finishes itself once its delay has passed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitUntil(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - back >= 3000);
        // follow also fails if the splash started anything other than Home.
        follow(splash, Home.class);
    }

    @Test
    public void homeShowsEveryFeaturedFarmAndOpensATappedOne() throws Exception {
        // A last known GPS fix at the Siena coordinates makes each card show its distance from
        // there in the price field.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(SIENA_LAT, SIENA_LNG));
        Home home = launch(Home.class, null);
        ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.gallery_agri)).getChildAt(0);
        // The gallery fills from a background load, and its first child holds the cards.
        waitUntil(() -> row.getChildCount() > 0);

        // Seven cards, one for each farm returned for ?term=&in_evidenza, each titled in upper
        // case.
        assertEquals(7, row.getChildCount());
        assertEquals(home.getString(R.string.home_call_to_action), ((TextView) home.findViewById(R.id.text_home_agri_evidenza_luogo)).getText().toString());
        List<String> featured = new ArrayList<>();
        for (AgriturismoObj farm : ManagerData.getInstance(home).getAgriturismiWithParams("?term=&in_evidenza"))
            featured.add(farm.getTitle().toUpperCase());
        for (int i = 0; i < row.getChildCount(); i++)
            assertTrue(featured.contains(((TextView) row.getChildAt(i).findViewById(R.id.text_page_agriturmi_nome)).getText().toString()));
        // The farm behind the third card is found by matching its title rather than by position.
        String name = ((TextView) row.getChildAt(2).findViewById(R.id.text_page_agriturmi_nome)).getText().toString();
        AgriturismoObj shown = null;
        for (AgriturismoObj farm : ManagerData.getInstance(home).getAgriturismiWithParams("?term=&in_evidenza"))
            if (farm.getTitle().toUpperCase().equals(name))
                shown = farm;
        float[] metres = new float[1];
        // The expected label is whole kilometres, truncated and then printed as a float. For
        // example, 12700 m gives 12.7, truncated to 12, and the text 12.0 km.
        Location.distanceBetween(43.318, 11.331, Double.parseDouble(shown.getLat()), Double.parseDouble(shown.getLng()), metres);
        assertEquals((float) (int) (metres[0] / 1000) + " km",
                ((TextView) row.getChildAt(2).findViewById(R.id.text_page_agriturmi_prezzo)).getText().toString());

        row.getChildAt(2).performClick();
        // The detail screen opens for the clicked card's farm and shows its name in the same
        // upper-case form.
        Agriturismo detail = follow(home, Agriturismo.class);
        assertEquals(name, ((TextView) detail.findViewById(R.id.text_agriturismo_nome)).getText().toString());
    }

    @Test
    public void homeSearchSendsTheWordsOrTheCurrentPosition() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(SIENA_LAT, SIENA_LNG));
        Home home = launch(Home.class, null);
        EditText text = home.findViewById(R.id.text_search_search);
        // The text has two spaces, an ampersand and an accented letter. The spaces collapse into
        // one plus, the ampersand becomes %26 and the accented letter is percent-encoded as UTF-8.
        text.setText("casa  vacanze & più");
        home.findViewById(R.id.btn_home_cerca).performClick();
        // The query travels in the keyPropertySearchParams extra of the started activity.
        assertEquals("?term=casa+vacanze+%26+pi%C3%B9", shadowOf(home).getNextStartedActivity().getStringExtra("keyPropertySearchParams"));

        // The position toggle replaces the typed words with the current-position label and
        // switches its icon to the pressed image.
        home.findViewById(R.id.btn_search_position).performClick();
        assertEquals(home.getString(R.string.search_posizione_corrente), text.getText().toString());
        assertEquals(R.drawable.btn_search_position_pressed, shadowOf(((ImageView) home.findViewById(R.id.img_search_position)).getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.btn_home_cerca).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        // With the toggle on, the term is empty and the search carries the last known fix and a
        // radius of 15, then opens Search.
        assertEquals("?term=&lat=" + SIENA_LAT + "&lng=" + SIENA_LNG + "&radius=15", search.getStringExtra("keyPropertySearchParams"));
        assertEquals(Search.class.getName(), search.getComponent().getClassName());

        // A second press turns the toggle off and clears the field.
        home.findViewById(R.id.btn_search_position).performClick();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void menuEntrySwapsColourWhilePressedClosesAndOpensItsList() throws Exception {
        Home home = launch(Home.class, null);
        // Opens the side menu so its entries are visible.
        home.findViewById(R.id.btn_home_menu).performClick();
        View qualita = home.findViewById(R.id.btn_menu_agri);
        assertTrue(qualita.isShown());

        long now = SystemClock.uptimeMillis();
        // While the finger is down, the entry's text takes the pressed colour. Lifting the finger
        // restores the normal colour, closes the menu and opens the list.
        qualita.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Color.parseColor("#ffcf00"), ((TextView) home.findViewById(R.id.text_menu_agri)).getCurrentTextColor());
        qualita.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(Color.parseColor("#0075be"), ((TextView) home.findViewById(R.id.text_menu_agri)).getCurrentTextColor());
        assertFalse(qualita.isShown());
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals("?term=&servizi[]=qualita", list.getStringExtra("keyPropertySearchParams"));
        // The list is opened as a special list identified by KEY_AGRITURISMI_CERTIFICATI, together
        // with its own query.
        assertEquals(SetupHelperMenu.KEY_AGRITURISMI_CERTIFICATI, list.getStringExtra("keyPropertyTypeAgriturismoSpeciale"));

        AgriturismiSpeciali speciali = launch(AgriturismiSpeciali.class, list);
        speciali.findViewById(R.id.btn_agriturismi_speciali_menu).performClick();
        // Tapping the entry for the list already shown only closes the menu and starts nothing.
        tap(speciali.findViewById(R.id.btn_menu_agri));
        assertNull(shadowOf(speciali).getNextStartedActivity());
        speciali.findViewById(R.id.btn_agriturismi_speciali_menu).performClick();
        // A different entry starts its own list, with its own query.
        tap(speciali.findViewById(R.id.btn_menu_amici));
        assertEquals("?term=&cani_non_ammessi=0", shadowOf(speciali).getNextStartedActivity().getStringExtra("keyPropertySearchParams"));

        home.findViewById(R.id.btn_home_menu).performClick();
        // Back with the menu open closes the menu and keeps Home running.
        home.onBackPressed();
        assertFalse(home.findViewById(R.id.btn_menu_agri).isShown());
        assertFalse(home.isFinishing());
    }

    @Test
    public void specialListLoadsPagesOnPullAndOpensTappedFarm() throws Exception {
        AgriturismiSpeciali speciali = launch(AgriturismiSpeciali.class, new Intent(app(), AgriturismiSpeciali.class)
                .putExtra("keyPropertySearchParams", "?term=&cani_non_ammessi=0"));
        PullToRefreshGridView grid = speciali.findViewById(R.id.grid_agriturismi_speciali);
        // The adapter appears once the first page arrives, with ten farms.
        waitUntil(() -> grid.getRefreshableView().getAdapter() != null);
        assertEquals(10, grid.getRefreshableView().getAdapter().getCount());
        pull(grid);
        // A pull appends the second page, six more farms, for 16 in all.
        assertEquals(16, grid.getRefreshableView().getAdapter().getCount());

        // Position 12 lies on the second page, so this checks that appended items open the right
        // farm.
        tapItem(grid.getRefreshableView(), 12);
        Agriturismo detail = follow(speciali, Agriturismo.class);
        String name = ((TextView) detail.findViewById(R.id.text_agriturismo_nome)).getText().toString();
        assertEquals(((AgriturismoObj) grid.getRefreshableView().getAdapter().getItem(12)).getTitle().toUpperCase(), name);

        speciali.findViewById(R.id.btn_agriturismi_speciali_search).performClick();
        // The search button opens the filters screen.
        follow(speciali, SearchFiltri.class);
    }

    @Test
    public void offersShowTheTabsFarmsAndRestartOnSwitch() throws Exception {
        Offerte offerte = launch(Offerte.class, null);
        PullToRefreshGridView grid = offerte.findViewById(R.id.grid_offerte);
        // The first tab starts with ten offers, and a pull appends two more.
        waitUntil(() -> grid.getRefreshableView().getAdapter() != null && grid.getRefreshableView().getAdapter().getCount() == 10);
        pull(grid);
        assertEquals(12, grid.getRefreshableView().getAdapter().getCount());

        // a pull still loading when the tab changes brings nothing into the new tab's list
        List<Runnable> running = new ArrayList<>();
        // The pull's background task is captured instead of run, so the tab can change while it is
        // pending. Running it afterwards delivers its result after the switch, and reset restores
        // the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        startPull(grid);
        ((RadioButton) offerte.findViewById(R.id.btn_offerte_pasqua)).setChecked(true);
        running.forEach(Runnable::run);
        ShadowPausedAsyncTask.reset();
        // Eight is the count for the pasqua tab's first page alone, the same count the data layer
        // returns for ?term=pasqua page 1.
        waitUntil(() -> grid.getRefreshableView().getAdapter().getCount() == 8);
        // The checked tab's text is white, and the unchecked tab's text is the tint colour.
        assertEquals(Color.WHITE, ((RadioButton) offerte.findViewById(R.id.btn_offerte_pasqua)).getCurrentTextColor());
        assertEquals(Color.parseColor("#0075be"), ((RadioButton) offerte.findViewById(R.id.btn_offerte_natale)).getCurrentTextColor());

        tapItem(grid.getRefreshableView(), 0);
        Agriturismo detail = follow(offerte, Agriturismo.class);
        // The first item of the new tab opens its farm in the detail screen.
        assertEquals("FATTORIA LA QUERCIA", ((TextView) detail.findViewById(R.id.text_agriturismo_nome)).getText().toString());
    }

    @Test
    public void heartTogglesAFavouriteThatTheFavouritesScreenLists() throws Exception {
        // Farm 103 starts as not a favourite. The heart click stores it and switches the icon to
        // the pressed image.
        Agriturismo detail = launch(Agriturismo.class, detailOf(farm(103)));
        detail.findViewById(R.id.btn_agriturismo_preferito).performClick();
        assertEquals(R.drawable.img_agriturismo_preferito_pressed,
                shadowOf(((ImageView) detail.findViewById(R.id.img_agriturismo_preferito)).getDrawable()).getCreatedFromResId());

        // A separate favourites screen reads the stored favourite and lists exactly that farm.
        org.robolectric.android.controller.ActivityController<Preferiti> controller = Robolectric.buildActivity(Preferiti.class).setup();
        GridView grid = controller.get().findViewById(R.id.grid_preferiti);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals("Agriturismo Le Vigne", ((AgriturismoObj) grid.getAdapter().getItem(0)).getTitle());
        assertEquals(1, grid.getAdapter().getCount());

        // A second click removes the favourite. Pausing and resuming the favourites screen reloads
        // the list, which now shows the empty text and hides the grid.
        detail.findViewById(R.id.btn_agriturismo_preferito).performClick();
        controller.pause().resume();
        waitUntil(() -> controller.get().findViewById(R.id.text_grid_preferiti_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void detailBindsTheFarmAndCallsOrWritesToIt() throws Exception {
        // Farm 101 fills the screen with its upper-case name, a trimmed description, one price per
        // line and one language per line.
        Agriturismo detail = launch(Agriturismo.class, detailOf(farm(101)));
        assertEquals("PODERE IL POGGIO", ((TextView) detail.findViewById(R.id.text_agriturismo_nome)).getText().toString());
        assertEquals("Casale in pietra tra le colline senesi, con piscina panoramica e cucina di casa.",
                ((TextView) detail.findViewById(R.id.text_agriturismo_descrizione)).getText().toString().trim());
        assertEquals("70\n90", ((TextView) detail.findViewById(R.id.text_agriturismo_prezzo)).getText().toString());
        assertEquals("italiano\ninglese\ntedesco", ((TextView) detail.findViewById(R.id.text_agriturismo_lingue)).getText().toString());
        SupportMapFragment map = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map_agri);
        // The map shows one marker, and the camera sits on the farm's latitude.
        assertEquals(1, markerRows(map).getChildCount());
        assertEquals(43.336, map.getMap().getCameraPosition().target.latitude, 1e-9);
        // A farm that is not stored as a favourite shows the plain heart.
        assertEquals(R.drawable.img_agriturismo_preferito,
                shadowOf(((ImageView) detail.findViewById(R.id.img_agriturismo_preferito)).getDrawable()).getCreatedFromResId());

        // Call opens the dialer with the farm's number rather than calling directly, and book
        // sends mail to the farm's address.
        detail.findViewById(R.id.btn_agriturismo_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0570123407", call.getDataString());
        detail.findViewById(R.id.btn_agriturismo_prenota).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@podereilpoggio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // An intent with no farm extra must still launch without throwing.
        launch(Agriturismo.class, new Intent(app(), Agriturismo.class));
        // Farm 112 has no prices, so both the price text and its caption are hidden.
        Agriturismo bare = launch(Agriturismo.class, detailOf(farm(112)));
        assertEquals(View.GONE, bare.findViewById(R.id.text_agriturismo_prezzo).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.didascalia_agriturismo_prezzo).getVisibility());
    }

    @Test
    public void filtersBuildTheSearchFromTogglesAndText() throws Exception {
        SearchFiltri filtri = launch(SearchFiltri.class, null);
        // The piscina toggle is clicked twice, so it ends off while the others end on. Each
        // toggle's image stores its state as the text true or false in its content description.
        for (int toggle : new int[] { R.id.btn_filtro_agri_top, R.id.btn_filtro_wifi, R.id.btn_filtro_piscina, R.id.btn_filtro_camere,
                R.id.btn_filtro_appartamento, R.id.btn_filtro_lingua_inglese, R.id.btn_filtro_lingua_tedesco, R.id.btn_filtro_piscina })
            filtri.findViewById(toggle).performClick();
        assertEquals("true", filtri.findViewById(R.id.img_filtro_wifi).getContentDescription().toString());
        assertEquals("false", filtri.findViewById(R.id.img_filtro_piscina).getContentDescription().toString());
        ((EditText) filtri.findViewById(R.id.text_search_search)).setText("Siena  Toscana");
        filtri.findViewById(R.id.btn_search_invia).performClick();

        Search search = follow(filtri, Search.class);
        // Only the toggles that end on appear in the query. agri_top adds qualità to servizi[]
        // beside wifi, rooms and apartment become flags set to 1, and the two languages are joined
        // with a comma.
        assertEquals("?term=Siena+Toscana&servizi[]=qualità,wifi&stanza=1&appartamento=1&lingue[]=inglese,tedesco",
                search.getIntent().getStringExtra("keyPropertySearchParams"));
        GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.grid_search)).getRefreshableView();
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals("Podere Il Poggio", ((AgriturismoObj) grid.getAdapter().getItem(0)).getTitle());
        // Exactly one farm matches these filters.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void searchPutsEveryPageOnTheMapAndTheFirstInTheGrid() throws Exception {
        // The search starts from 47.0, 6.0, a position that is included in the map bounds along
        // with every result.
        Search search = launch(Search.class, new Intent(app(), Search.class).putExtra("keyPropertySearchParams", "?term=")
                .putExtra("keyPropertySearchLat", 47.0).putExtra("keyPropertySearchLng", 6.0));
        SupportMapFragment map = (SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.mappa_search);
        ViewGroup rows = markerRows(map);
        PullToRefreshGridView grid = search.findViewById(R.id.grid_search);
        // The map gets a marker for each of the 25 results, loaded over three pages, while the
        // grid shows only the first page.
        waitUntil(() -> rows.getChildCount() == 25 && grid.getRefreshableView().getAdapter() != null);
        List<String> titles = new ArrayList<>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder().include(new LatLng(47.0, 6.0));
        // The expected titles and bounds come from the same data layer, page by page.
        for (int page = 1; page <= 3; page++)
            for (AgriturismoObj farm : (ArrayList<AgriturismoObj>) ManagerData.getInstance(search).getAgriturismiWithParamsPaginated("?term=", page)[0]) {
                titles.add(farm.getTitle());
                bounds.include(new LatLng(Double.parseDouble(farm.getLat()), Double.parseDouble(farm.getLng())));
            }
        for (int i = 0; i < 25; i++)
            assertEquals(titles.get(i), ((TextView) rows.getChildAt(i)).getText().toString().split("\n")[0]);
        // The camera centres on the bounds of all results plus the starting position.
        assertEquals(bounds.build().getCenter().latitude, map.getMap().getCameraPosition().target.latitude, 1e-9);
        assertEquals(10, grid.getRefreshableView().getAdapter().getCount());
        pull(grid);
        // A pull adds the second page to the grid only, since the markers already hold every page.
        assertEquals(20, grid.getRefreshableView().getAdapter().getCount());

        // The filters button flips to the list view and the map button flips back. Each switch is
        // checked after it settles.
        tap(search.findViewById(R.id.btn_search_filtri));
        waitUntil(() -> search.findViewById(R.id.mappa_choose).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.lista_choose).getVisibility());
        tap(search.findViewById(R.id.btn_search_mappa));
        waitUntil(() -> search.findViewById(R.id.lista_choose).getVisibility() == View.GONE);

        // Marker row 4 opens the fifth result.
        rows.getChildAt(4).performClick();
        Agriturismo detail = follow(search, Agriturismo.class);
        assertEquals(titles.get(4).toUpperCase(), ((TextView) detail.findViewById(R.id.text_agriturismo_nome)).getText().toString());
    }

    @Test
    public void locationEngineReportsTheFixUpdatesAndRegionCrossings() throws Exception {
        // With both providers on, the error code is -1, and the network provider's last fix is the
        // starting location.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(SIENA_LAT, SIENA_LNG));
        ActivityController<LocationEngineActivity> controller = Robolectric.buildActivity(LocationEngineActivity.class).setup();
        LocationEngineActivity activity = controller.get();
        List<LocationEngineObj> updates = new ArrayList<>();
        // The engine is started twice with the same consumer, and the second call returns the
        // current fix synchronously.
        activity.startMonitoringUserLocation(updates::add);
        LocationEngineObj fix = activity.startMonitoringUserLocation(updates::add);
        assertEquals(-1, fix.getErrorCode());
        assertEquals(43.318, fix.getLocation().getLatitude(), 1e-9);
        Location moved = location("43.5", "11.5");
        moved.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(locationManager()).simulateLocation(moved);
        // Waiting for exactly one entry shows that a simulated network fix reaches the consumer
        // once, not once per start.
        waitUntil(() -> updates.size() == 1);
        assertEquals(-1, updates.get(0).getErrorCode());
        assertEquals(43.5, updates.get(0).getLocation().getLatitude(), 1e-9);

        List<String> crossings = new ArrayList<>();
        LocationEngineProximityListener listener = new LocationEngineProximityListener() {
            public void onEnterRegion() {
                crossings.add("enter");
            }

            public void onExitRegion() {
                crossings.add("exit");
            }
        };
        // The radius is 1000 m and the expiration is -1, which LocationManager takes as never
        // expiring. The region is registered twice.
        activity.startMonitoringProximityLocation(location(SIENA_LAT, SIENA_LNG), 1000, -1, listener);
        activity.startMonitoringProximityLocation(location(SIENA_LAT, SIENA_LNG), 1000, -1, listener);
        // what the system sends through the alert's PendingIntent when the device crosses the region
        activity.sendBroadcast(new Intent("proximity").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // The KEY_PROXIMITY_ENTERING extra picks the callback: true calls onEnterRegion and false
        // calls onExitRegion. Two crossings arrive, not four.
        activity.sendBroadcast(new Intent("proximity").putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
        waitUntil(() -> crossings.size() == 2);
        assertEquals(List.of("enter", "exit"), crossings);

        // the second start replaced the first: a pause stops every update, and destroy the region
        controller.pause();
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        controller.stop().destroy();
        app().sendBroadcast(new Intent("proximity"));
        // Delivers the broadcast to any receiver still registered before the count is checked.
        idle();
        assertEquals(2, crossings.size());
    }

    @Test
    public void dataLayerPagesSearchesAndStoresFavourites() throws Exception {
        ManagerData data = ManagerData.getInstance(app());
        // Page 3 of the empty search holds the last five of 25 farms. The second element is the
        // next page number: 4 here, and 2 for the first offers page.
        Object[] page3 = data.getAgriturismiWithParamsPaginated("?term=", 3);
        assertEquals(5, ((ArrayList<?>) page3[0]).size());
        assertEquals(4, page3[1]);
        // The first page of the pasqua offers holds eight farms.
        Object[] offers = data.getOfferteiWithParamsPaginated("?term=pasqua", 1);
        assertEquals(8, ((ArrayList<?>) offers[0]).size());
        assertEquals(2, offers[1]);
        // A request to an endpoint the server does not know yields a result of length 0 rather
        // than an exception.
        assertEquals(0, new RestRequest().restRequest(new Object[] { "http://www.farmstay.example/api/none/", RestRequest.REST_GET }).length());

        // saveOrDeletePreferito returns true each time it saves a farm that is not yet stored.
        assertFalse(data.isAgriturismoPreferito(110));
        assertTrue(data.saveOrDeletePreferito(110));
        assertTrue(data.saveOrDeletePreferito(104));
        assertTrue(data.isAgriturismoPreferito(110));
        // Favourites come back in the order they were saved, farm 110 before farm 104, not in id
        // order.
        assertEquals("Agriturismo Mare e Monti", data.getListaAgriturismiPreferiti().get(0).getTitle());
        assertEquals("Cascina dei Gelsi", data.getListaAgriturismiPreferiti().get(1).getTitle());
    }

    @Test
    public void fontTextViewsLoadTheirFontAndCapitalise() {
        Context context = app();
        TextView[] views = { new AlegreyaBlackFontTextView(context), new AlegreyaBoldFontTextView(context),
                new AlegreyaExtraBoldFontTextView(context), new AlegreyaLightFontTextView(context), new InikaRegularFontTextView(context) };
        // Each view loads a typeface other than the default one.
        for (TextView view : views) {
            assertNotNull(view.getTypeface());
            assertFalse(Typeface.DEFAULT.equals(view.getTypeface()));
        }
        AlegreyaLightFontTextView light = (AlegreyaLightFontTextView) views[3];
        // CAPITALIZED_MODE_ONLY_FIRST capitalises the first letter of each word and leaves a
        // trailing space, so hello big world becomes Hello Big World followed by a space.
        light.setCapilizedText("hello big world", AlegreyaLightFontTextView.CAPITALIZED_MODE_ONLY_FIRST);
        assertEquals("Hello Big World ", light.getText().toString());
    }
}

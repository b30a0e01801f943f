/*
 * Shows a grid of the favorite entries returned by ManagerData.getListaAgriturismiPreferiti(),
 * with a sliding menu, a search shortcut and a detail screen opened on tap. On each onResume the
 * current list is cleared and a background task reloads it behind a cancelable wait dialog. When
 * the task finishes it either builds a fresh GridPreferiti adapter over the loaded list or shows
 * the empty-state text. The field mListaPreferiti is written by the background task and read by
 * the item click listener, while the adapter reads the same list object, so grid positions and
 * list indexes match.
 */
package com.midedor.agriturist.Preferiti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.agriturist.Agriturismo.Agriturismo;
import com.midedor.agriturist.AgriturismoObj;
import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Search.SearchFiltri;
import com.midedor.agriturist.Utilities.DPIPixelCalculator;
import com.midedor.agriturist.Utilities.SetupHelperMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Locale;

public class Preferiti extends Activity{

    /**
     * Definizione variabili
     */
    private SlidingMenu mMenu;

    //Oggetti utilizzati
    private ArrayList<AgriturismoObj> mListaPreferiti = null;

    /**
     * Null until the first load finds at least one entry; after that it is replaced by a new
     * adapter on every successful reload.
     */
    private GridPreferiti mAdapter = null;

    /**
     * Singleton data source obtained in onCreate and used from the background thread in onResume.
     */
    private ManagerData mManager;

    /**
     * Inizializzazione delle variabili e delle viste
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferiti);

        //Attivo il converter
        DPIPixelCalculator.init(getResources());

        //Inizializza il menu
        mMenu = SetupHelperMenu.setupMenu(this, null);

        //Ottengo il gestore dei dati
        mManager = ManagerData.getInstance(this);

        //Associo i vari listener
        ((RelativeLayout) findViewById(R.id.btn_preferiti_menu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.showMenu(true);
            }
        });

        ((RelativeLayout) findViewById(R.id.btn_preferiti_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search filters screen with the same forward slide used for the detail
                // screen.
                startActivity(new Intent(Preferiti.this, SearchFiltri.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //Modifico specifiche della grid
        ((GridView) findViewById(R.id.grid_preferiti)).setVerticalSpacing(DPIPixelCalculator.pixelToDpi(3));
        ((GridView) findViewById(R.id.grid_preferiti)).setHorizontalSpacing(DPIPixelCalculator.pixelToDpi(3));

        // The cast assumes the grid's parent is a RelativeLayout. The margins are set on the
        // existing params and then assigned back so the new top and bottom margins of
        // pixelToDpi(3) are applied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((GridView) findViewById(R.id.grid_preferiti)).getLayoutParams();
        params.setMargins(0, DPIPixelCalculator.pixelToDpi(3), 0, DPIPixelCalculator.pixelToDpi(3));
        ((GridView) findViewById(R.id.grid_preferiti)).setLayoutParams(params);

        ((GridView) findViewById(R.id.grid_preferiti)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built on, so it selects the
                // tapped entry; null entries are ignored.
                if(mListaPreferiti.get(position) != null){
                    Intent mCaller = new Intent(Preferiti.this, Agriturismo.class);
                    // The whole object is passed as an extra, which compiles only because
                    // AgriturismoObj is Serializable or Parcelable; the detail screen reads it
                    // with this key.
                    mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL, mListaPreferiti.get(position));
                    startActivity(mCaller);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    /**
     * Operazioni da effettuare al ritorno dell'Activity
     */
    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Mostro l'avanzamento del caricamento degli agriturismi
         */
        if(mListaPreferiti != null){
            // Emptying the old list and notifying the adapter blanks the grid while the reload
            // runs, so entries removed elsewhere do not stay visible.
            mListaPreferiti.clear();
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        AsyncTask<Void, Void, Void> downloadData = new AsyncTask<Void, Void, Void>(){

            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = new Dialog(Preferiti.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_wait);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
                dialog.show();

                // Cancelling the wait dialog cancels the task and also closes this screen with the
                // backward slide, instead of leaving an empty grid.
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        Preferiti.this.finish();
                        Preferiti.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                });
            }

            @Override
            protected Void doInBackground(Void... params) {
                if(!isCancelled()) {
                    // The field gets a new list reference rather than having the cleared list
                    // refilled, so an older adapter keeps pointing at the emptied list.
                    mListaPreferiti = mManager.getListaAgriturismiPreferiti();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                //Chiudo il dialog
                dialog.dismiss();

                // A cancelled task leaves the views untouched because the activity is already
                // finishing.
                if(!isCancelled()) {
                    // A null result and an empty result both lead to the empty-state message with
                    // the grid hidden.
                    if (mListaPreferiti != null && mListaPreferiti.size() > 0) {
                        mAdapter = new GridPreferiti(mListaPreferiti);
                        ((GridView) findViewById(R.id.grid_preferiti)).setAdapter(mAdapter);
                        ((GridView) findViewById(R.id.grid_preferiti)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.text_grid_preferiti_empty)).setVisibility(View.GONE);
                    } else {
                        ((GridView) findViewById(R.id.grid_preferiti)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.text_grid_preferiti_empty)).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The thread pool executor lets this load run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial executor.
        downloadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adapter della grid view
     */
    private class GridPreferiti extends ArrayAdapter<AgriturismoObj>{

        /**
         * Variabili
         */
        private ArrayList<AgriturismoObj> values;

        //Immagine loader
        private ImageLoader mImageLoader;

        /**
         * Costruttore
         * @param values
         */
        public GridPreferiti(ArrayList<AgriturismoObj> values) {
            // ArrayAdapter takes its item count from this list, and getView reads items from the
            // same list through values.
            super(Preferiti.this, R.layout.page_gallery_agriturismi, values);
            this.values = values;

            //Inizializzo l'image loader
            mImageLoader = ImageLoader.getInstance();
            mImageLoader.init(ImageLoaderConfiguration.createDefault(Preferiti.this));
        }

        /**
         * Modifico i dati dell'adapter
         * @param values
         */
        public void setValue(ArrayList<AgriturismoObj> values){
            // Only values changes here; the item count still comes from the list given to the
            // constructor.
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New views are inflated only when no recycled view is supplied, and only then is the
            // fixed height of pixelToDpi(406) set.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.page_gallery_agriturismi, parent, false);

                //Aggiungo le dimensioni
                convertView.getLayoutParams().height = DPIPixelCalculator.pixelToDpi(406);
            }

            //Imposto la nuova immagine
            mImageLoader.displayImage(values.get(position).getThumb(), (ImageView) convertView.findViewById(R.id.img_page_agriturismi_background), new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_placeholder_loader)
                    .showImageOnFail(R.drawable.img_placeholder_loader)
                    .showImageForEmptyUri(R.drawable.img_placeholder_loader)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build());

            //Estraggo l'agriturismo dei preferiti
            AgriturismoObj agriturismo = values.get(position);

            //calcolo la distanza dall'agriturismo
            float distance = 0;
            // Any failure in the lookup, such as no last known location, no providers or an
            // unparsable latitude or longitude, is swallowed and leaves the distance shown as 0.
            try{
                //Creo un location manager
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if(lastLocation == null) {
                    // With no GPS fix, the last location of the first provider listed is used
                    // instead, which can still be null.
                    lastLocation = locationManager.getLastKnownLocation(locationManager.getAllProviders().get(0));
                }

                // The provider name is never used; only the latitude and longitude matter for
                // distanceTo.
                Location agriLocation = new Location("time");
                agriLocation.setLatitude(Double.parseDouble(agriturismo.getLat()));
                agriLocation.setLongitude(Double.parseDouble(agriturismo.getLng()));

                // distanceTo returns meters, so dividing by 1000 and casting to int truncates to
                // whole kilometers. For example, 12750 m gives 12.75, then 12, stored in the float
                // and shown as "12.0 km".
                distance = (int) (lastLocation.distanceTo(agriLocation)/1000);
            }catch(Exception e){}

            //Modifico i vari valori
            ((TextView) convertView.findViewById(R.id.text_page_agriturmi_nome)).setText(values.get(position).getTitle().toUpperCase(Locale.getDefault()));
            ((TextView) convertView.findViewById(R.id.text_page_agriturmi_prezzo)).setText(distance + " km");

            return convertView;
        }
    }

    /**
     * Gestisco il tasto back
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu; only when the menu is hidden does it finish with
        // the backward slide.
        if(mMenu.isMenuShowing()){
            mMenu.showContent(true);
        }else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}

package com.midedor.agriturist.SplashScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.midedor.agriturist.Home.Home;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Utilities.CheckConnection;

/**
 * When a connection is present it waits timeOffset ms and then opens Home. Otherwise it shows a
 * blocking dialog until a connectivity broadcast reports the network back.
 */
public class SplashScreen extends Activity {

    /**
     * Costanti dell'Activity
     */
    private static final int timeOffset = 3000;

    //Variabili
    private Dialog dialogNoConnection = null;

    //Oggetti broadcast
    private ConnectivityListener mConnectivityBroadcast;

    /**
     * Variabili
     */
    private boolean mDownStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //Inizializzo il broadcast
        mConnectivityBroadcast = new ConnectivityListener();

        //inizializzo lo scaricamento automatico dei dati
        downloadData();
    }

    // The receiver is registered on every resume and removed in onPause, so a return from the
    // network settings also gets the connectivity state delivered on registration.
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectivityBroadcast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Scarico i dati per mostrare la grafica e
     * gestire l'activity
     */
    private void downloadData(){
        if(CheckConnection.checkConnection(getApplicationContext())){
            //Chiudo il dialog se è aperto
            if(dialogNoConnection != null){
                dialogNoConnection.dismiss();
            }

            //Aspetto e vado avanti
            waitAndGoForward();
        }else{
            //Visualizzo il dialog segnalando la non connessione
            dialogNoConnection = new Dialog(this);

            //Levo il titolo
            dialogNoConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNoConnection.setContentView(R.layout.dialog_no_connection);

            //Cambio il layout del dialog
            dialogNoConnection.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);

            //Mostro il dialog
            dialogNoConnection.show();

            // Not cancelable, so only a returning connection can dismiss it.
            dialogNoConnection.setCancelable(false);
        }
    }

    private void waitAndGoForward(){
        //Eseguo l'attesa per la giusta timeOffset
        AsyncTask<Void, Void, Void> timeOffsetWaitTask = new AsyncTask<Void, Void, Void>(){

            private Long currentMilli;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                //Inizializzo il timer
                currentMilli = System.currentTimeMillis();
            }

            // Spins until more than timeOffset (3000 ms) has passed since onPreExecute recorded
            // the start time.
            @Override
            protected Void doInBackground(Void... voids) {
                while(System.currentTimeMillis() - currentMilli <= timeOffset);
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);

                //Inizializzo l'Activity
                finish();
                // finish() runs first so the splash screen does not stay in the back stack behind
                // Home.
                Intent mCaller = new Intent(getApplicationContext(), Home.class);
                startActivity(mCaller);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        timeOffsetWaitTask.execute();
    }

    /**
     * Durante la pausa unregister il receiver
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example on a second pause; that case is ignored.
        try {
            if (mConnectivityBroadcast != null) {
                unregisterReceiver(mConnectivityBroadcast);
            }
        } catch (IllegalArgumentException e) {}
    }

    /**
     * Broadcast che ricava la connessione di internet
     */
    private class ConnectivityListener extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionSwitch = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // A missing extra counts as connected. The retry happens only after a previous down
            // event and while the no-connection dialog shows, so a connectivity broadcast that
            // arrives while already online or during the wait does not start a second wait.
            if (!connectionSwitch) {
                // Connessione up
                if(mDownStop && dialogNoConnection != null && dialogNoConnection.isShowing()) {
                    Log.i("", "Connection up");

                    mDownStop = false;

                    //Prendo i dati di connessione
                    if(dialogNoConnection != null){
                        dialogNoConnection.dismiss();
                    }

                    //Riprovo a scaricare i dati
                    downloadData();
                }
            } else {
                // Connessione down
                Log.i("", "Connection down");

                mDownStop = true;
            }
        }
    }
}

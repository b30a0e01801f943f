/*
 * Fetches farm-stay records over HTTP GET through one shared RestRequest, turns each JSON reply
 * into AgriturismoObj objects, and keeps a list of favourite record ids in a local SQLite
 * database. The class is a lazily created singleton: the first getInstance call opens the database
 * and creates the REST client in static fields that every method then uses. The three fetch
 * methods parse each record with the same field-by-field rules. The paginated fetch methods also
 * add a page number to the request and tell the caller which page to ask for next. The favourite
 * methods query stored rows by agriturismo id, and getListaAgriturismiPreferiti fetches each
 * stored id again over the network through getAgriturismiWithParams.
 */
package com.midedor.agriturist.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;

import com.midedor.agriturist.AgriturismoObj;
import com.midedor.agriturist.DaoMaster;
import com.midedor.agriturist.DaoSession;
import com.midedor.agriturist.PreferitoObj;
import com.midedor.agriturist.PreferitoObjDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.midedor.agriturist.Data.RestConstant.*;

public class ManagerData {

    /**
     * These static fields are set only by initialize, so they stay null until the first
     * getInstance call, and every caller of the single instance shares them.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static DaoMaster.DevOpenHelper helper;
    private static SQLiteDatabase database;
    /**
     * This one client serves all three fetch methods. Its failures come back as an empty
     * JSONObject, so the first getString or getInt on the reply throws JSONException and the fetch
     * method returns null.
     */
    private static RestRequest mRest;

    //Singleton
    private static ManagerData instance = null;

    /**
     * Only the Context from the first call is used to open the database; later calls return the
     * existing instance and ignore their argument.
     */
    public static ManagerData getInstance(Context cnt){
        if (instance == null) {
            instance = new ManagerData(cnt);
        }
        return instance;
    }

    private ManagerData(Context cnt) {
        initialize(cnt);
    }

    /**
     * Each step needs the one before it: the helper opens the writable "DB.sqlite" database,
     * DaoMaster wraps that database, and the session it creates supplies the PreferitoObjDao used
     * by the favourite methods.
     */
    private void initialize(Context mContext) {
        mRest = new RestRequest();
        //Creo database
        helper = new DaoMaster.DevOpenHelper(mContext, "DB.sqlite", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    /**
     * return lista agriturismi with params using Rest api
     *
     * @param params @String parametri di ricerca
     * @return ArrayList<AgriturismoObj></>
     */
    public ArrayList<AgriturismoObj> getAgriturismiWithParams(String params) {
        // The method returns a list only when status is "ok". Any other status returns null, and
        // so does a JSONException from any record, such as a missing key, which also discards the
        // records already parsed.
        try {
            // params is appended to the base URL as it is, so it must already be the query text:
            // for example REST_PREFERITI + 12 asks for "?post_id=12".
            JSONObject obj = mRest.restRequest(new Object[]{URL_AGRITURISM + params, RestRequest.REST_GET});
            if (obj.getString(REST_AGRITURISMO_STATUS).equalsIgnoreCase("ok")) {
                JSONArray arrayAgri = obj.getJSONArray(REST_AGRITURISMO_POSTS);
                ArrayList<AgriturismoObj> list = new ArrayList<AgriturismoObj>();
                for (int j = 0; j < arrayAgri.length(); j++) {
                    JSONObject agriObj = arrayAgri.getJSONObject(j);
                    int id = agriObj.getInt(REST_AGRITURISMO_ID);
                    // Html.fromHtml turns markup and entities into plain text, so a title like
                    // "Casa &amp; Orto" becomes "Casa & Orto".
                    String title = Html.fromHtml(agriObj.getString(REST_AGRITURISMO_TITLE)).toString();
                    String content = Html.fromHtml(agriObj.getString(REST_AGRITURISMO_CONTENT)).toString();
                    String citta = agriObj.getString(REST_AGRITURISMO_CITTA);
                    String indirizzo = agriObj.getString(REST_AGRITURISMO_INDIRIZZO);
                    String email = agriObj.getString(REST_AGRITURISMO_EMAIL);
                    String prezzoSingolo = "", prezzi = "";
                    // A string price means no prices, and both fields stay empty. Any other type
                    // must be a JSON array, or getJSONArray throws and the call returns null. For
                    // example, ["50","70"] gives prezzoSingolo "50€", and prezzi "50\n70".
                    if (!(agriObj.get(REST_AGRITURISMO_PREZZO) instanceof String)) {
                        JSONArray priceArray = agriObj.getJSONArray(REST_AGRITURISMO_PREZZO);
                        if (priceArray != null && priceArray.length() != 0) {
                            prezzoSingolo = priceArray.get(0) + "\u20ac";
                            prezzi = priceArray.getString(0);
                            for (int i = 1; i < priceArray.length(); i++) {
                                prezzi += "\n" + priceArray.getString(i);
                            }
                        }
                    }
                    JSONArray arrayImmagini;
                    // isNull is true both for a missing key and for a JSON null, and in both cases
                    // both image URLs stay empty.
                    if(!agriObj.isNull(REST_AGRITURISMO_IMMAGINI))
                         arrayImmagini = agriObj.getJSONArray(REST_AGRITURISMO_IMMAGINI);
                    else arrayImmagini = null;
                    String imgLarge = "", imgThumb = "";
                    if (arrayImmagini != null && arrayImmagini.length() != 0) {
                        // Each entry is checked against both sizes, and a later entry of the same
                        // size overwrites an earlier one: thumbnail A, large B, thumbnail C gives
                        // imgThumb C and imgLarge B. Entries of any other size are ignored.
                        for (int i = 0; i < arrayImmagini.length(); i++) {
                            if (arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_SIZE).equalsIgnoreCase(REST_AGRITURISMO_THUMB)) {
                                imgThumb = arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_URL_IMG);
                            }
                            if (arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_SIZE).equalsIgnoreCase(REST_AGRITURISMO_LARGE)) {
                                imgLarge = arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_URL_IMG);
                            }
                        }
                    }
                    // These plain getString reads have no fallback, so a record without one of
                    // these keys aborts the whole call with null.
                    String sport = agriObj.getString(REST_AGRITURISMO_SPORT);
                    String lingue = "";
                    // Only a JSON array of languages is joined, with newlines: ["it","en"] gives
                    // "it\nen". A string or null value leaves lingue empty, but a missing key
                    // makes get throw and the call returns null.
                    if(agriObj.get(REST_AGRITURISMO_LINGUE) instanceof JSONArray) {
                        JSONArray lingueArray = agriObj.getJSONArray(REST_AGRITURISMO_LINGUE);
                        if (lingueArray.length() != 0) {
                            lingue = lingueArray.getString(0);
                            for (int i = 1; i < lingueArray.length(); i++) {
                                lingue += "\n" + lingueArray.getString(i);
                            }
                        }
                    }
                    String prodotti = agriObj.getString(REST_AGRITURISMO_PRODOTTI);
                    String riferimenti = agriObj.getString(REST_AGRITURISMO_RIFERIMENTO);
                    String lat = agriObj.getString(REST_AGRITURISMO_LAT);
                    String lng = agriObj.getString(REST_AGRITURISMO_LNG);
                    // email is parsed right after indirizzo but passed after riferimenti, so this
                    // argument order must follow the AgriturismoObj constructor, not the parsing
                    // order.
                    list.add(new AgriturismoObj(id, title, content, citta, indirizzo, prezzoSingolo, prezzi, sport,
                                                lingue, prodotti, riferimenti, email, imgLarge, imgThumb, lat, lng));
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    //la restituzione di questo metodo è rappresentata da un array contenente due oggetti:
    //la lista di agriturismi e un intero che rappresenta la pagina successiva da caricare.
    //Se la pagina richiesta supera il numero di pagine totali, la lista è null e l'intero è -1.
    //Viene restituito null se non ci sono risultati, se lo status non è "ok" o in caso di errore di JSON.
    public Object[] getAgriturismiWithParamsPaginated(String params, int page) {
        try {
            // The page goes after params as "&page=N", so params must already open a query with
            // "?". For example, params "?term=x" and page 2 end in "?term=x&page=2".
            JSONObject obj = mRest.restRequest(new Object[]{URL_AGRITURISM + params + "&page=" + page, RestRequest.REST_GET});
            Log.e("", URL_AGRITURISM + params +"&page="+page);
            // count_total is compared as the string "0" before pages or status are read, so an
            // empty search returns null on every page, even page 1.
            if(obj.getString(REST_AGRITURISMO_COUNT_TOTAL).equalsIgnoreCase("0")) return null;
            // With pages 3, requests for pages 1 to 3 are parsed and page 4 gives {null, -1}. When
            // the page is in range but status is not "ok", control falls through to the final
            // return null.
            if (page <= obj.getInt(REST_AGRITURISMO_PAGES)) {
                if (obj.getString(REST_AGRITURISMO_STATUS).equalsIgnoreCase("ok")) {
                    JSONArray arrayAgri = obj.getJSONArray(REST_AGRITURISMO_POSTS);
                    ArrayList<AgriturismoObj> mResult = new ArrayList<AgriturismoObj>();
                    for (int j = 0; j < arrayAgri.length(); j++) {
                        JSONObject agriObj = arrayAgri.getJSONObject(j);
                        int id = agriObj.getInt(REST_AGRITURISMO_ID);
                        String title = Html.fromHtml(agriObj.getString(REST_AGRITURISMO_TITLE)).toString();
                        String content = Html.fromHtml(agriObj.getString(REST_AGRITURISMO_CONTENT)).toString();
                        String citta = agriObj.getString(REST_AGRITURISMO_CITTA);
                        String indirizzo = agriObj.getString(REST_AGRITURISMO_INDIRIZZO);
                        String email = agriObj.getString(REST_AGRITURISMO_EMAIL);
                        String prezzoSingolo = "", prezzi = "";
                        if (!(agriObj.get(REST_AGRITURISMO_PREZZO) instanceof String)) {
                            JSONArray priceArray = agriObj.getJSONArray(REST_AGRITURISMO_PREZZO);
                            if (priceArray != null && priceArray.length() != 0) {
                                prezzoSingolo = priceArray.get(0) + "\u20ac";
                                prezzi = priceArray.getString(0);
                                for (int i = 1; i < priceArray.length(); i++) {
                                    prezzi += "\n" + priceArray.getString(i);
                                }
                            }
                        }
                        JSONArray arrayImmagini;
                        if(!agriObj.isNull(REST_AGRITURISMO_IMMAGINI))
                            arrayImmagini = agriObj.getJSONArray(REST_AGRITURISMO_IMMAGINI);
                        else arrayImmagini = null;
                        String imgLarge = "", imgThumb = "";
                        if (arrayImmagini != null && arrayImmagini.length() != 0) {
                            for (int i = 0; i < arrayImmagini.length(); i++) {
                                if (arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_SIZE).equalsIgnoreCase(REST_AGRITURISMO_THUMB)) {
                                    imgThumb = arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_URL_IMG);
                                }
                                if (arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_SIZE).equalsIgnoreCase(REST_AGRITURISMO_LARGE)) {
                                    imgLarge = arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_URL_IMG);
                                }
                            }
                        }
                        String sport = agriObj.getString(REST_AGRITURISMO_SPORT);
                        String lingue = "";
                        if(agriObj.get(REST_AGRITURISMO_LINGUE) instanceof JSONArray) {
                            JSONArray lingueArray = agriObj.getJSONArray(REST_AGRITURISMO_LINGUE);
                            if (lingueArray.length() != 0) {
                                lingue = lingueArray.getString(0);
                                for (int i = 1; i < lingueArray.length(); i++) {
                                    lingue += "\n" + lingueArray.getString(i);
                                }
                            }
                        }
                        String prodotti = agriObj.getString(REST_AGRITURISMO_PRODOTTI);
                        String riferimenti = agriObj.getString(REST_AGRITURISMO_RIFERIMENTO);
                        String lat = agriObj.getString(REST_AGRITURISMO_LAT);
                        String lng = agriObj.getString(REST_AGRITURISMO_LNG);
                        mResult.add(new AgriturismoObj(id, title, content, citta, indirizzo, prezzoSingolo, prezzi, sport,
                                lingue, prodotti, riferimenti, email, imgLarge, imgThumb, lat, lng));
                    }
                    // The caller passes the returned number back as the next page. Page 3 of 3
                    // returns 4, and the next call with 4 then gets {null, -1}.
                    return new Object[]{ mResult, page + 1 };
                }
            }else {
                return new Object[]{ null, -1 };
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses records with the same rules as getAgriturismiWithParamsPaginated, but against the
     * offers URL and with no count_total check. It returns {list, page + 1} on success, {null, -1}
     * when the status is not "ok", {null, -2} when the page is beyond pages, and null on any
     * JSONException, including the empty object RestRequest gives on a network failure.
     */
    public Object[] getOfferteiWithParamsPaginated(String params, int page) {
        try {
            JSONObject obj = mRest.restRequest(new Object[]{URL_AGRITURISM_OFFERTE + params + "&page=" + page, RestRequest.REST_GET});
            Log.e("", URL_AGRITURISM_OFFERTE + params +"&page="+page);
            // The page bound is checked before the status, so a reply with pages 0 makes even page
            // 1 return {null, -2}.
            if (page <= obj.getInt(REST_AGRITURISMO_PAGES)) {
                if (obj.getString(REST_AGRITURISMO_STATUS).equalsIgnoreCase("ok")) {
                    JSONArray arrayAgri = obj.getJSONArray(REST_AGRITURISMO_POSTS);
                    ArrayList<AgriturismoObj> mResult = new ArrayList<AgriturismoObj>();
                    for (int j = 0; j < arrayAgri.length(); j++) {
                        JSONObject agriObj = arrayAgri.getJSONObject(j);
                        int id = agriObj.getInt(REST_AGRITURISMO_ID);
                        String title = Html.fromHtml(agriObj.getString(REST_AGRITURISMO_TITLE)).toString();
                        String content = Html.fromHtml(agriObj.getString(REST_AGRITURISMO_CONTENT)).toString();
                        String citta = agriObj.getString(REST_AGRITURISMO_CITTA);
                        String indirizzo = agriObj.getString(REST_AGRITURISMO_INDIRIZZO);
                        String email = agriObj.getString(REST_AGRITURISMO_EMAIL);
                        String prezzoSingolo = "", prezzi = "";
                        if (!(agriObj.get(REST_AGRITURISMO_PREZZO) instanceof String)) {
                            JSONArray priceArray = agriObj.getJSONArray(REST_AGRITURISMO_PREZZO);
                            if (priceArray != null && priceArray.length() != 0) {
                                prezzoSingolo = priceArray.get(0) + "\u20ac";
                                prezzi = priceArray.getString(0);
                                for (int i = 1; i < priceArray.length(); i++) {
                                    prezzi += "\n" + priceArray.getString(i);
                                }
                            }
                        }
                        JSONArray arrayImmagini;
                        if(!agriObj.isNull(REST_AGRITURISMO_IMMAGINI))
                            arrayImmagini = agriObj.getJSONArray(REST_AGRITURISMO_IMMAGINI);
                        else arrayImmagini = null;
                        String imgLarge = "", imgThumb = "";
                        if (arrayImmagini != null && arrayImmagini.length() != 0) {
                            for (int i = 0; i < arrayImmagini.length(); i++) {
                                if (arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_SIZE).equalsIgnoreCase(REST_AGRITURISMO_THUMB)) {
                                    imgThumb = arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_URL_IMG);
                                }
                                if (arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_SIZE).equalsIgnoreCase(REST_AGRITURISMO_LARGE)) {
                                    imgLarge = arrayImmagini.getJSONObject(i).getString(REST_AGRITURISMO_URL_IMG);
                                }
                            }
                        }
                        String sport = agriObj.getString(REST_AGRITURISMO_SPORT);
                        String lingue = "";
                        if(agriObj.get(REST_AGRITURISMO_LINGUE) instanceof JSONArray) {
                            JSONArray lingueArray = agriObj.getJSONArray(REST_AGRITURISMO_LINGUE);
                            if (lingueArray.length() != 0) {
                                lingue = lingueArray.getString(0);
                                for (int i = 1; i < lingueArray.length(); i++) {
                                    lingue += "\n" + lingueArray.getString(i);
                                }
                            }
                        }
                        String prodotti = agriObj.getString(REST_AGRITURISMO_PRODOTTI);
                        String riferimenti = agriObj.getString(REST_AGRITURISMO_RIFERIMENTO);
                        String lat = agriObj.getString(REST_AGRITURISMO_LAT);
                        String lng = agriObj.getString(REST_AGRITURISMO_LNG);
                        mResult.add(new AgriturismoObj(id, title, content, citta, indirizzo, prezzoSingolo, prezzi, sport,
                                lingue, prodotti, riferimenti, email, imgLarge, imgThumb, lat, lng));
                    }
                    return new Object[]{ mResult, page + 1 };
                }else {
                    return new Object[]{ null, -1 };
                }
            }else {
                return new Object[]{ null, -2 };
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * salva o elimina agriturismo da preferiti
     *
     * @param id @int id agri
     * @return @boolean true aggiunto, false eliminato
     */
    public boolean saveOrDeletePreferito(int id) {
        // Acts as a toggle: the method deletes the row if the id is stored and inserts one if it
        // is not. If several rows carry the same id, only the first is deleted and the id still
        // counts as a favourite.
        PreferitoObjDao preferitoObjDao = daoSession.getPreferitoObjDao();
        List<PreferitoObj> listaPreferiti = preferitoObjDao.queryBuilder().where(PreferitoObjDao.Properties.IdAgriturismo.eq(id)).list();
        boolean added = false;
        if (listaPreferiti.size() > 0) {
            preferitoObjDao.delete(listaPreferiti.get(0));
        } else {
            // l'id del preferito viene impostato a null in modo autoincrement
            preferitoObjDao.insert(new PreferitoObj(null, id));
            added = true;
        }
        return added;
    }

    /**
     * lista agriturismi preferiti
     *
     * @return ArrayList<AgriturismoObj>
     */
    public ArrayList<AgriturismoObj> getListaAgriturismiPreferiti() {
        PreferitoObjDao preferitoObjDao = daoSession.getPreferitoObjDao();
        // Rows are read in ascending order of their local Id, and the result list keeps that
        // order.
        List<PreferitoObj> listaPreferiti = preferitoObjDao.queryBuilder().orderAsc(PreferitoObjDao.Properties.Id).list();
        ArrayList<AgriturismoObj> listaAgriturismiPreferiti = new ArrayList<AgriturismoObj>();
        for (PreferitoObj preferito : listaPreferiti) {
            // This makes one blocking GET per favourite on the calling thread. A favourite whose
            // fetch returns null or an empty list is skipped but stays stored, so the result can
            // be shorter than the stored list.
            ArrayList<AgriturismoObj> listaAgriturismi = getAgriturismiWithParams(REST_PREFERITI + preferito.getIdAgriturismo());
            if (listaAgriturismi != null && listaAgriturismi.size() > 0) {
                listaAgriturismiPreferiti.add(listaAgriturismi.get(0));
            }
        }
        return listaAgriturismiPreferiti;
    }

    /**
     * controlla se agriturismo è nei preferiti
     *
     * @param id @int id agri
     * @return @boolean true presente, false non presente
     */
    public boolean isAgriturismoPreferito(int id) {
        // This runs the same query as saveOrDeletePreferito, so the result matches what the next
        // toggle will do: true means the next toggle deletes.
        PreferitoObjDao preferitoObjDao = daoSession.getPreferitoObjDao();
        List<PreferitoObj> listaPreferiti = preferitoObjDao.queryBuilder().where(PreferitoObjDao.Properties.IdAgriturismo.eq(id)).list();
        return (listaPreferiti.size() > 0);
    }
}

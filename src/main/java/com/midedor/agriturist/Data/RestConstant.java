/*
 * Holds the endpoint bases, query fragments and JSON key names that ManagerData concatenates into
 * request URLs and uses to read the server's replies. Each key must match a field name in the
 * reply exactly, because ManagerData reads most of them with getString or getInt, which throw
 * JSONException on a missing key.
 */
package com.midedor.agriturist.Data;

/**
 * Constante per accedere ai servizi
 */

public class RestConstant {

    /**
     * Both bases end with "/", so a query that starts with "?" can follow directly.
     */
    public static final String URL_AGRITURISM = "http://www.farmstay.example/api/ricerca/get_full_text/";
    public static final String URL_AGRITURISM_OFFERTE = "http://www.farmstay.example/api/ricerca/get_offerte/";


    /**
     * A complete query that starts with "?", so it can be passed as params to the fetch methods;
     * the paginated ones append "&page=N" after it.
     */
    public static final String URL_AGRITURISMI_EVIDENZA = "?term=&in_evidenza&posts_per_page=-1";

    // Constante per restituire lista agriturismi
    public static final String REST_AGRITURISMO_STATUS = "status";
    public static final String REST_AGRITURISMO_POSTS  = "posts";
    public static final String REST_AGRITURISMO_ID = "post_id";
    public static final String REST_AGRITURISMO_TITLE = "nome";
    public static final String REST_AGRITURISMO_CONTENT = "descrizione";
    public static final String REST_AGRITURISMO_CITTA = "citta";
    public static final String REST_AGRITURISMO_INDIRIZZO = "indirizzo";
    public static final String REST_AGRITURISMO_EMAIL = "email";
    /**
     * This value is either a string, meaning no prices, or an array of prices.
     */
    public static final String REST_AGRITURISMO_PREZZO = "prezzo";
    public static final String REST_AGRITURISMO_COUNT = "count";
    public static final String REST_AGRITURISMO_IMMAGINI = "immagini";
    public static final String REST_AGRITURISMO_SIZE = "size";
    public static final String REST_AGRITURISMO_URL_IMG = "url";
    public static final String REST_AGRITURISMO_LARGE = "large";
    public static final String REST_AGRITURISMO_THUMB = "thumbnail";
    public static final String REST_AGRITURISMO_SPORT = "sport";
    public static final String REST_AGRITURISMO_RIFERIMENTO = "riferimento";
    public static final String REST_AGRITURISMO_PRODOTTI = "prodotti";
    public static final String REST_AGRITURISMO_LINGUE = "lingue";
    public static final String REST_AGRITURISMO_LAT = "lat";
    public static final String REST_AGRITURISMO_LNG = "lng";
    /**
     * count_total is read as a string and compared with "0", while pages is read as an int and
     * compared with the requested page.
     */
    public static final String REST_AGRITURISMO_COUNT_TOTAL = "count_total";
    public static final String REST_AGRITURISMO_PAGES = "pages";

    /**
     * With an id appended it becomes a full query, such as "?post_id=12".
     */
    public static final String REST_PREFERITI = "?post_id=";
}

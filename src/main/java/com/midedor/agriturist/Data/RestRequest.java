package com.midedor.agriturist.Data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestione richiesta a un server (metodi GET/POST)
 */

public class RestRequest {

    /**
     * Request type codes read from params[1]. Any value other than REST_POST is sent as GET.
     */
    public static int REST_GET = 0;
    public static int REST_POST = 1;

    /**
     * @param params @ Object[] array parametri
     *               @String[0] url richiesta
     *               @int[1] tipo richiesta
     *               @String[2] params jsonString (richiesta POST)
     */
    public JSONObject restRequest(Object[] params) {
        // params[1] must be an Integer for the cast to unbox. A POST also needs params[2], or
        // indexing it throws.
        if (((int) params[1]) == REST_POST) {
            return POSTRequest(new Object[]{params[0], params[2]});
        } else {
            return GETRequest(new Object[]{params[0]});
        }
    }

    /**
     * richiesta GET semplice
     *
     * @param params @ Object[] params
     * @return @JSONObject restituisce JSONObject
     */
    private JSONObject GETRequest(Object[] params) {
        // Network and parse errors are never thrown. Every failure returns an empty JSONObject, so
        // callers see missing keys instead.
        JSONObject obj;
        try {
            String url = (String) params[0];
            URL u = new URL(url);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("GET");
            // The value is in milliseconds: 36000000 ms is 10 hours per blocking read.
            con.setReadTimeout(36000000);
            con.setUseCaches(true);
            // For an HTTP error status getInputStream throws IOException, which also ends in the
            // empty object.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            String json = "";
            // readLine drops line terminators. JSON parsing is unaffected because they can only be
            // whitespace between tokens.
            while ((inputLine = in.readLine()) != null) {
                json += inputLine;
            }
            in.close();
            obj = new JSONObject(json);
        } catch (MalformedURLException e) {
            obj = new JSONObject();
        } catch (IOException e) {
            obj = new JSONObject();
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * richiesta POST
     *
     * @param params @ Object[] params
     *               @String [0] url
     *               @String [1] jsonString
     * @return @JSONObject restituisce JSONObject
     */
    private JSONObject POSTRequest(Object[] params) {
        // A new client is created per call and shut down after it. Failures map to an empty
        // JSONObject, as in GETRequest.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost requestS = new HttpPost((String) params[0]);
        JSONObject obj;
        try {
            // params[1] must be the JSON body as a String; it is sent with content type
            // application/json.
            StringEntity entity = new StringEntity((String) params[1]);
            entity.setContentType("application/json");
            requestS.setEntity(entity);
            HttpResponse responseS = httpClient.execute(requestS);
            String responseString = EntityUtils.toString(responseS.getEntity());
            obj = new JSONObject(responseString);
        } catch (UnsupportedEncodingException e) {
            obj = new JSONObject();
        } catch (ClientProtocolException e) {
            obj = new JSONObject();
        } catch (IOException e) {
            obj = new JSONObject();
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        httpClient.getConnectionManager().shutdown();
        return obj;
    }



}

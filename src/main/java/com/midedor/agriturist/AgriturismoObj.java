/*
 * Holds one farm stay's fields as the data layer returns them, so the same object is stored in the
 * AGRITURISMO_OBJ table and passed between screens. Every field but the id is kept as text,
 * including prices and coordinates, so any parsing happens where a value is used. When it reads
 * rows, AgriturismoObjDao builds instances through the full constructor. It calls the setters to
 * refresh an instance in place and reads the getters when it binds an insert or update.
 */
package com.midedor.agriturist;

import java.io.Serializable;

/**
 * A farm stay as the REST service describes it. Serializable, because every screen passes it to
 * the detail screen as an intent extra.
 */
public class AgriturismoObj implements Serializable {

    /**
     * Primary key of the stored row, taken from the service's id. The DAO uses this same value as
     * the entity key both before and after an insert.
     */
    private Integer id;
    private String title;
    private String content;
    private String citta;
    private String indirizzo;
    /**
     * Prices are kept as text, and nothing in this class parses or checks them.
     */
    private String prezzoSingolo;
    private String prezzi;
    private String sport;
    private String lingue;
    private String prodotti;
    private String riferimenti;
    private String email;
    private String image;
    private String thumb;
    /**
     * Coordinates are decimal text. The tests parse them with Double.parseDouble, which throws on
     * null or on text that is not a number, when they measure distances or map bounds.
     */
    private String lat;
    private String lng;

    /**
     * The parameter order matches the column order 0 to 15 that AgriturismoObjDao.readEntity
     * passes by position. Since almost every parameter is a String, swapping two would still
     * compile but would put values into the wrong fields.
     */
    public AgriturismoObj(Integer id, String title, String content, String citta, String indirizzo, String prezzoSingolo,
                          String prezzi, String sport, String lingue, String prodotti, String riferimenti, String email,
                          String image, String thumb, String lat, String lng) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.citta = citta;
        this.indirizzo = indirizzo;
        this.prezzoSingolo = prezzoSingolo;
        this.prezzi = prezzi;
        this.sport = sport;
        this.lingue = lingue;
        this.prodotti = prodotti;
        this.riferimenti = riferimenti;
        this.email = email;
        this.image = image;
        this.thumb = thumb;
        this.lat = lat;
        this.lng = lng;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Changing the id of an object that is already stored makes the DAO address a different row on
     * its next update or delete, because getKey reads this field.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getPrezzoSingolo() {
        return prezzoSingolo;
    }

    public void setPrezzoSingolo(String prezzoSingolo) {
        this.prezzoSingolo = prezzoSingolo;
    }

    public String getPrezzi() {
        return prezzi;
    }

    public void setPrezzi(String prezzi) {
        this.prezzi = prezzi;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getLingue() {
        return lingue;
    }

    public void setLingue(String lingue) {
        this.lingue = lingue;
    }

    public String getProdotti() {
        return prodotti;
    }

    public void setProdotti(String prodotti) {
        this.prodotti = prodotti;
    }

    public String getRiferimenti() {
        return riferimenti;
    }

    public void setRiferimenti(String riferimenti) {
        this.riferimenti = riferimenti;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

}

/*
 * Maps AgriturismoObj to the AGRITURISMO_OBJ SQLite table for greenDAO. createTable defines
 * sixteen columns, bindValues writes an entity's fields into a compiled statement, and readKey and
 * readEntity turn a cursor row back into a key or an object. All three must keep one column order,
 * the ordinal of each Properties entry, with the bind index one higher because SQLite statement
 * parameters start at 1. The key is the farm's Integer id, which comes from the service rather
 * than from SQLite, so the DAO never overwrites it with the row id. DaoMaster calls the static
 * createTable and dropTable, and greenDAO calls the overrides.
 */
package com.midedor.agriturist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table AGRITURISMO_OBJ, keyed by the farm's own id from the REST service.
 */
public class AgriturismoObjDao extends AbstractDao<AgriturismoObj, Integer> {

    /**
     * greenDAO's DaoConfig reads this constant by reflection to build its own statements, so it
     * must match the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "AGRITURISMO_OBJ";

    /**
     * Properties of entity AgriturismoObj, used in query conditions and ordering.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's cursor index relative to the offset, and only Id is
         * flagged as the primary key.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Citta = new Property(3, String.class, "citta", false, "CITTA");
        public final static Property Indirizzo = new Property(4, String.class, "indirizzo", false, "INDIRIZZO");
        public final static Property PrezzoSingolo = new Property(5, String.class, "prezzoSingolo", false, "PREZZO_SINGOLO");
        public final static Property Prezzi = new Property(6, String.class, "prezzi", false, "PREZZI");
        public final static Property Sport = new Property(7, String.class, "sport", false, "SPORT");
        public final static Property Lingue = new Property(8, String.class, "lingue", false, "LINGUE");
        public final static Property Prodotti = new Property(9, String.class, "prodotti", false, "PRODOTTI");
        public final static Property Riferimenti = new Property(10, String.class, "riferimenti", false, "RIFERIMENTI");
        public final static Property Email = new Property(11, String.class, "email", false, "EMAIL");
        public final static Property Image = new Property(12, String.class, "image", false, "IMAGE");
        public final static Property Thumb = new Property(13, String.class, "thumb", false, "THUMB");
        public final static Property Lat = new Property(14, String.class, "lat", false, "LAT");
        public final static Property Lng = new Property(15, String.class, "lng", false, "LNG");
    }

    public AgriturismoObjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true a repeated call does nothing. With false, which DaoMaster's
        // onCreate passes, an existing table makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so two farms cannot share
        // an id, and a NULL id receives a generated rowid. The other columns have no constraints,
        // so any of them may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'AGRITURISMO_OBJ' (" +
                "'ID' INTEGER PRIMARY KEY ," +
                "'TITLE' TEXT ," +
                "'CONTENT' TEXT ," +
                "'CITTA' TEXT ," +
                "'INDIRIZZO' TEXT ," +
                "'PREZZO_SINGOLO' TEXT ," +
                "'PREZZI' TEXT ," +
                "'SPORT' TEXT ," +
                "'LINGUE' TEXT ," +
                "'PRODOTTI' TEXT ," +
                "'RIFERIMENTI' TEXT ," +
                "'EMAIL' TEXT ," +
                "'IMAGE' TEXT ," +
                "'THUMB' TEXT ," +
                "'LAT' TEXT ," +
                "'LNG' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this throws when the table is missing; DevOpenHelper's upgrade
        // passes true.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AGRITURISMO_OBJ'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AgriturismoObj entity) {
        // greenDAO compiles the statement once and reuses it. Clearing first resets every
        // parameter to NULL, so a field that is null here is not bound with the previous entity's
        // value.
        stmt.clearBindings();
        Integer id = entity.getId();
        if (id != null) {
            // The Integer widens to long for bindLong. The index is 1 because Id has ordinal 0.
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        String citta = entity.getCitta();
        if (citta != null) {
            stmt.bindString(4, citta);
        }
        String indirizzo = entity.getIndirizzo();
        if (indirizzo != null) {
            stmt.bindString(5, indirizzo);
        }
        String prezzoSingolo = entity.getPrezzoSingolo();
        if (prezzoSingolo != null) {
            stmt.bindString(6, prezzoSingolo);
        }
        String prezzi = entity.getPrezzi();
        if (prezzi != null) {
            stmt.bindString(7, prezzi);
        }
        String sport = entity.getSport();
        if (sport != null) {
            stmt.bindString(8, sport);
        }
        String lingue = entity.getLingue();
        if (lingue != null) {
            stmt.bindString(9, lingue);
        }
        String prodotti = entity.getProdotti();
        if (prodotti != null) {
            stmt.bindString(10, prodotti);
        }
        String riferimenti = entity.getRiferimenti();
        if (riferimenti != null) {
            stmt.bindString(11, riferimenti);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(13, image);
        }
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(14, thumb);
        }
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(15, lat);
        }
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(16, lng);
        }
    }

    @Override
    protected Integer readKey(Cursor cursor, int offset) {
        // Without the isNull check, getInt would return 0 for a NULL key and make it look like
        // farm 0.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    @Override
    protected AgriturismoObj readEntity(Cursor cursor, int offset) {
        // Builds a new object by position, in the constructor's parameter order. The offset lets
        // greenDAO read an entity whose columns start partway along a joined row; for example,
        // offset 16 reads ID from column 16 and LNG from column 31.
        return new AgriturismoObj(
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected void readEntity(Cursor cursor, AgriturismoObj entity, int offset) {
        // Refreshes an existing instance in place, with the same column order and null handling as
        // the constructor form, so anyone holding this object sees the stored values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCitta(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIndirizzo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrezzoSingolo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrezzi(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSport(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLingue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProdotti(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRiferimenti(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThumb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLat(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLng(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Integer updateKeyAfterInsert(AgriturismoObj entity, long rowId) {
        // Returns the id the entity already carries and ignores rowId. Because ID is the rowid
        // alias, the two are equal whenever the id was non-null.
        return entity.getId();
    }

    @Override
    protected Integer getKey(AgriturismoObj entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Marks entities of this table as updatable, so greenDAO allows update and refresh calls
        // on them.
        return true;
    }

}

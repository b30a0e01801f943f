/*
 * Maps PreferitoObj, which pairs its own row id with a farm id, to the PREFERITO_OBJ table for
 * greenDAO. Unlike AgriturismoObjDao, the key is a Long that SQLite generates. bindValues leaves
 * _id unbound when the entity has none, and updateKeyAfterInsert copies the new row id back into
 * the entity. ID_AGRITURISMO refers to an AgriturismoObj id only by value, and the schema puts no
 * foreign key or unique constraint on it.
 */
package com.midedor.agriturist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PREFERITO_OBJ: one row per favourite farm stay. A row inserted with a null id
 * gets the next autoincrement id.
 */
public class PreferitoObjDao extends AbstractDao<PreferitoObj, Long> {

    public static final String TABLENAME = "PREFERITO_OBJ";

    /**
     * Properties of entity PreferitoObj, used in query conditions and ordering.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdAgriturismo = new Property(1, Integer.class, "idAgriturismo", false, "ID_AGRITURISMO");
    }

    public PreferitoObjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PREFERITO_OBJ' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'ID_AGRITURISMO' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PREFERITO_OBJ'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PreferitoObj entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer idAgriturismo = entity.getIdAgriturismo();
        if (idAgriturismo != null) {
            // The Integer widens to long. A null farm id leaves parameter 2 NULL after
            // clearBindings.
            stmt.bindLong(2, idAgriturismo);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PreferitoObj readEntity(Cursor cursor, int offset) {
        return new PreferitoObj(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
    }

    @Override
    protected void readEntity(Cursor cursor, PreferitoObj entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdAgriturismo(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(PreferitoObj entity, long rowId) {
        // Writing the row id into the entity lets a later delete or update of the same object find
        // its row, since getKey reads this field.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PreferitoObj entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

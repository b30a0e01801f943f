/*
 * Holds the greenDAO DAOs for AgriturismoObj and PreferitoObj over one SQLiteDatabase. The
 * constructor clones each DAO config from the given map, gives the clone its own identity scope of
 * the given type, builds the DAO on it and registers it by entity class. clear empties both
 * identity scopes.
 */
package com.midedor.agriturist;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig agriturismoObjDaoConfig;
    private final DaoConfig preferitoObjDaoConfig;

    private final AgriturismoObjDao agriturismoObjDao;
    private final PreferitoObjDao preferitoObjDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope; the map must hold an entry for each
        // DAO class.
        agriturismoObjDaoConfig = daoConfigMap.get(AgriturismoObjDao.class).clone();
        agriturismoObjDaoConfig.initIdentityScope(type);

        preferitoObjDaoConfig = daoConfigMap.get(PreferitoObjDao.class).clone();
        preferitoObjDaoConfig.initIdentityScope(type);

        agriturismoObjDao = new AgriturismoObjDao(agriturismoObjDaoConfig, this);
        preferitoObjDao = new PreferitoObjDao(preferitoObjDaoConfig, this);

        registerDao(AgriturismoObj.class, agriturismoObjDao);
        registerDao(PreferitoObj.class, preferitoObjDao);
    }

    /**
     * Drops only cached entity instances; database rows are untouched.
     */
    public void clear() {
        agriturismoObjDaoConfig.getIdentityScope().clear();
        preferitoObjDaoConfig.getIdentityScope().clear();
    }

    public AgriturismoObjDao getAgriturismoObjDao() {
        return agriturismoObjDao;
    }

    public PreferitoObjDao getPreferitoObjDao() {
        return preferitoObjDao;
    }

}

/*
 * Entity pairing a Long row id with the Integer id of an agriturismo, with plain getters and
 * setters. DaoSession registers it with PreferitoObjDao.
 */
package com.midedor.agriturist;

public class PreferitoObj {

    private Long id;
    private Integer idAgriturismo;

    public PreferitoObj() {
    }

    public PreferitoObj(Long id) {
        this.id = id;
    }

    public PreferitoObj(Long id, Integer idAgriturismo) {
        this.id = id;
        this.idAgriturismo = idAgriturismo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIdAgriturismo() {
        return idAgriturismo;
    }

    public void setIdAgriturismo(Integer idAgriturismo) {
        this.idAgriturismo = idAgriturismo;
    }

}

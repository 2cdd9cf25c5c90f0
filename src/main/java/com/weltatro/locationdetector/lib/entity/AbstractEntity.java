package com.weltatro.locationdetector.lib.entity;

import java.io.Serializable;

/**
 * Base of the stored entities: the row id.
 */
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

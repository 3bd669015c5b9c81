package com.dorvozo.model;

import java.io.Serializable;

/**
 * This device's sign-up: the id others add as a buddy, and the name they see.
 */
public class Installation implements Serializable {

    /**
     * A random UUID string from sign-up, also the key under installation/.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.dorvozo.model;

import java.io.Serializable;

/**
 * Someone this device can follow. Equal by id, since buddies read back from intents and
 * preferences are new instances.
 */
public class Buddy implements Serializable {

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

    @Override
    public boolean equals(Object o) {
        // A buddy with a null id equals nothing, not even itself; its hashCode is 0.
        return o instanceof Buddy && id != null && id.equals(((Buddy) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}

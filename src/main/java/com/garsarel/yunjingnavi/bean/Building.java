/*
 * Serializable building record that pairs an id with a display name, both set only through the
 * constructor.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class Building implements Serializable {
    private static final long serialVersionUID = -6888815552822212025L;


    public String bd_id;

    public String name;

    public Building(String id, String name) {
        bd_id = id;
        this.name = name;
    }
}

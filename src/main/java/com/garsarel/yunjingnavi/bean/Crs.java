/*
 * Serializable holder of a properties object and a type string; toString prints both fields in one
 * line.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class Crs implements Serializable {
    private static final long serialVersionUID = 22069755277600059L;
    public Properties properties;

    public String type;

    @Override
    public String toString() {
        return "Crs [properties=" + properties + ", type=" + type + "]";
    }

}

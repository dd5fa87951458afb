/*
 * Serializable wrapper for a single name, which toString prints in brackets.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;

public class Properties implements Serializable {

	private static final long serialVersionUID = -1186283941081679113L;
	public String name;
	
	@Override
    public String toString() {
        return "Properties [name=" + name + "]";
    }
}

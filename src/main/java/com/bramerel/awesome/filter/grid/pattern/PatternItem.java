/*
 * Holds one pattern image reference: either a drawable resource id or a file path, with fromFile
 * telling which one is set.
 */
package com.bramerel.awesome.filter.grid.pattern;

public class PatternItem {

    public int resourceId;

    public String path;

    public boolean fromFile = false;

    public PatternItem(int resourceId) {
        this.resourceId = resourceId;
        this.fromFile = false;
    }

    public PatternItem(String path) {
        this.path = path;
        this.fromFile = true;
    }

}

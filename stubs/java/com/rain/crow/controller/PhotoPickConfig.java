// Stand-in for the photo picker's PhotoPickConfig (com.rain.crow.controller): the constants this app passes.
package com.rain.crow.controller;

public final class PhotoPickConfig {
    /** Columns of the picture grid. */
    public static final int GRID_SPAN_COUNT = 3;
    /** Several pictures may be ticked, up to maxPickSize. */
    public static final int MODE_PICK_MORE = 1;

    private PhotoPickConfig() {
    }
}

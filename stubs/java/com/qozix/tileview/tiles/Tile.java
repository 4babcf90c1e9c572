// Stand-in for TileView 2.2.x (com.qozix:tileview, not served): only the members this app calls.
package com.qozix.tileview.tiles;

import android.graphics.Bitmap;

/** One 256-pixel square of a detail level: column and row count in that level's pixels. */
public class Tile {
    private final int column;
    private final int row;
    private final Object data;
    private Bitmap bitmap;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** The data object given with the detail level. */
    public Object getData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

// Stand-in for TileView 2.2.x (com.qozix:tileview, not served): only the members this app calls.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

/** Called on a worker thread; null leaves the tile blank. */
public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}

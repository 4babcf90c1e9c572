package com.calvonex.frame.tileview.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.squareup.picasso.Picasso;

/**
 * Loads a tile from the URL pattern in its data, filled with the tile's column and row. Runs on
 * TileView's worker threads, since Picasso's get() blocks.
 */
public class HttpBitmapProviderWithPicasso implements BitmapProvider {

    @Override
    public Bitmap getBitmap(Tile tile, Context context) {
        try {
            String url = String.format((String) tile.getData(), tile.getColumn(), tile.getRow());
            return Picasso.with(context).load(url).get();
        } catch (Exception e) {
            return null;
        }
    }
}

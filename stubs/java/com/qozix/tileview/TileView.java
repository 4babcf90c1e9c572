// Stand-in for TileView 2.2.x (com.qozix:tileview, not served): only the members this app calls.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Children from the bottom: the tile layer, the views given to addView, the marker layer.
 * Coordinates are pixels of the base size. Each detail level is the map drawn at its own scale and
 * cut into TILE_SIZE squares; the visible ones of the current level are fetched on worker threads
 * through the BitmapProvider and drawn once they arrive.
 */
public class TileView extends ZoomPanLayout {

    public static final int TILE_SIZE = 256;

    private static final ExecutorService TILE_EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "TileView");
        thread.setDaemon(true);
        return thread;
    });

    /** Ordered by rising scale. */
    private final List<DetailLevel> detailLevels = new ArrayList<>();
    /** The tiles asked for at shownLevel, keyed by row * columns + column. */
    private final Map<Integer, Tile> tiles = new HashMap<>();
    private DetailLevel shownLevel;
    private BitmapProvider bitmapProvider;
    private final TileLayout tileLayout;
    private final MarkerLayout markerLayout;

    public TileView(Context context) {
        super(context);
        tileLayout = new TileLayout(context);
        markerLayout = new MarkerLayout(context);
        super.addView(tileLayout, 0);
        super.addView(markerLayout, 1);
    }

    public void addDetailLevel(float scale, Object data) {
        int index = 0;
        while (index < detailLevels.size() && detailLevels.get(index).scale < scale) index++;
        detailLevels.add(index, new DetailLevel(scale, data));
        updateTiles();
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        updateTiles();
    }

    /**
     * Anchors are fractions of the marker's own size added to its position: the defaults (-0.5, -1)
     * put the middle of its bottom edge on (x, y).
     */
    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        markerLayout.addView(view, new MarkerParams(x, y,
                anchorX == null ? -0.5f : anchorX, anchorY == null ? -1f : anchorY));
        return view;
    }

    public void removeMarker(View view) {
        markerLayout.removeView(view);
    }

    public void scrollToAndCenter(double x, double y) {
        scrollTo((int) (x * getScale() - getWidth() / 2.0), (int) (y * getScale() - getHeight() / 2.0));
    }

    /** Views added here go beneath the markers; an index past the last child counts as the end. */
    @Override
    public void addView(View child, int index) {
        int markerIndex = indexOfChild(markerLayout);
        super.addView(child, index < 0 || index > markerIndex ? markerIndex : index);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateTiles();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTiles();
    }

    /** The level with the smallest scale not below the current one, else the largest. */
    private DetailLevel currentDetailLevel() {
        for (DetailLevel level : detailLevels) {
            if (level.scale >= getScale()) return level;
        }
        return detailLevels.isEmpty() ? null : detailLevels.get(detailLevels.size() - 1);
    }

    /** Asks for every visible tile of the current level not yet asked for. */
    private void updateTiles() {
        DetailLevel level = currentDetailLevel();
        if (level != shownLevel) {
            tiles.clear();
            shownLevel = level;
        }
        if (level == null || bitmapProvider == null || getWidth() == 0) return;
        float toLevel = level.scale / getScale();
        int columns = (int) Math.ceil(getBaseWidth() * level.scale / TILE_SIZE);
        int rows = (int) Math.ceil(getBaseHeight() * level.scale / TILE_SIZE);
        int lastColumn = Math.min(columns - 1, (int) ((getScrollX() + getWidth() - 1) * toLevel / TILE_SIZE));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight() - 1) * toLevel / TILE_SIZE));
        for (int row = (int) (getScrollY() * toLevel / TILE_SIZE); row <= lastRow; row++) {
            for (int column = (int) (getScrollX() * toLevel / TILE_SIZE); column <= lastColumn; column++) {
                int key = row * columns + column;
                if (tiles.containsKey(key)) continue;
                Tile tile = new Tile(column, row, level.data);
                tiles.put(key, tile);
                fetch(tile);
            }
        }
        tileLayout.invalidate();
    }

    private void fetch(Tile tile) {
        BitmapProvider provider = bitmapProvider;
        Context context = getContext();
        TILE_EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = provider.getBitmap(tile, context);
            } catch (Exception e) {
                // The tile stays blank.
            }
            Bitmap loaded = bitmap;
            post(() -> {
                tile.setBitmap(loaded);
                tileLayout.invalidate();
            });
        });
    }

    private static final class DetailLevel {
        final float scale;
        final Object data;

        DetailLevel(float scale, Object data) {
            this.scale = scale;
            this.data = data;
        }
    }

    /** Draws the loaded tiles of the shown level, stretched from level pixels to the current scale. */
    private final class TileLayout extends View {
        private final RectF destination = new RectF();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        TileLayout(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (shownLevel == null) return;
            float fromLevel = getScale() / shownLevel.scale;
            for (Tile tile : tiles.values()) {
                Bitmap bitmap = tile.getBitmap();
                if (bitmap == null) continue;
                float left = tile.getColumn() * TILE_SIZE * fromLevel;
                float top = tile.getRow() * TILE_SIZE * fromLevel;
                destination.set(left, top, left + bitmap.getWidth() * fromLevel, top + bitmap.getHeight() * fromLevel);
                canvas.drawBitmap(bitmap, null, destination, paint);
            }
        }
    }

    private static final class MarkerParams extends ViewGroup.LayoutParams {
        final double x;
        final double y;
        final float anchorX;
        final float anchorY;

        MarkerParams(double x, double y, float anchorX, float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    /** Markers keep their own size; only their positions follow the scale. */
    private final class MarkerLayout extends ViewGroup {

        MarkerLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(unspecified, unspecified);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarkerParams params = (MarkerParams) child.getLayoutParams();
                int left = (int) (params.x * getScale() + params.anchorX * child.getMeasuredWidth());
                int top = (int) (params.y * getScale() + params.anchorY * child.getMeasuredHeight());
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}

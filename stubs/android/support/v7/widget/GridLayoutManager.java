// Replacement for the Android support library's GridLayoutManager (no registry here serves it):
// RecyclerView lays its items out in spanCount columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // Accepts a span count below 1, which the library rejects by throwing.
        this.spanCount = spanCount;
    }

    @Override
    int getColumns() {
        return spanCount;
    }
}

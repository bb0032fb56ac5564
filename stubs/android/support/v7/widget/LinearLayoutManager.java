// Replacement for the Android support library's LinearLayoutManager (no registry here serves it):
// RecyclerView lays its items out in one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}

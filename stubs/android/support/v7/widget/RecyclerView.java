// Replacement for the Android support library's RecyclerView (no registry here serves it), with the
// library's signatures for the members this app calls. It makes and binds one holder per adapter
// item, without recycling or scrolling, and lays the items out in the layout manager's columns,
// each cell inset by the item decorations' offsets.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size never depends on the items here, so the hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        // Unlike the library, which creates holders lazily for visible items, recycles them and
        // asks the adapter for each item's view type, this stub creates and binds a holder for
        // every item at once and always passes view type 0.
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = layoutManager == null ? 1 : layoutManager.getColumns();
        int cellWidth = (r - l) / columns;
        int rowTop = 0;
        int rowHeight = 0;
        Rect offsets = new Rect();
        Rect more = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            if (i % columns == 0) {
                rowTop += rowHeight;
                rowHeight = 0;
            }
            View child = getChildAt(i);
            offsets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                more.setEmpty();
                decoration.getItemOffsets(more, child, this, state);
                offsets.left += more.left;
                offsets.top += more.top;
                offsets.right += more.right;
                offsets.bottom += more.bottom;
            }
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth - offsets.left - offsets.right, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int left = (i % columns) * cellWidth + offsets.left;
            int top = rowTop + offsets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, offsets.top + child.getMeasuredHeight() + offsets.bottom);
        }
    }

    public abstract static class LayoutManager {
        int getColumns() {
            return 1;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * This gives the position set at binding, which this stub never updates, whereas the
         * library's value follows pending adapter changes and can be NO_POSITION.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    /** Layout state handed to item decorations; this replacement keeps none. */
    public static class State {
    }
}

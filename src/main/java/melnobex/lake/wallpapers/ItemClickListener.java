package melnobex.lake.wallpapers;

/** Told the adapter position of the grid cell that was tapped. */
public interface ItemClickListener {
    /**
     * Called on a tap with the cell's position in adapter order.
     */
    void onItemClick(int index);
}

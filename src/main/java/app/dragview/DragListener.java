package app.dragview;

/**
 * GridView drag listener.
 */
public interface DragListener {

    /**
     * On item remove.
     *
     * @param position position
     */
    void onItemRemove(final int position);

    /**
     * On item move.
     *
     * @param oldPosition old position
     * @param newPosition new position
     */
    void onItemMove(final int oldPosition,
                    final int newPosition);

}

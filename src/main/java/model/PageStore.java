/*
 * Lazily created, process-wide single instance whose pages list is shared by reference, so edits
 * made by one screen are seen by the next.
 */
package model;

import java.util.ArrayList;

/**
 * The page list handed from one screen to the next (document editor, reorder, page list, PDF
 * viewer, page editor): the opener puts its list here and the opened screen works on that same
 * list object.
 */
public final class PageStore {

    private static PageStore instance;

    public ArrayList pages = new ArrayList();

    /**
     * synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized PageStore getInstance() {
        if (instance == null) {
            instance = new PageStore();
        }
        return instance;
    }
}

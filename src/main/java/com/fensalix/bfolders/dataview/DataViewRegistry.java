/*
 * Holds one shared instance of each predefined view, plus a per-registry list of views added at
 * runtime. getViewName maps a shared instance back to its key by identity, so a separately built
 * view, even of the same class, raises IllegalArgumentException. The lookup methods scan only the
 * added views, asking each for its root inside the caller's transaction, and getCreator defers
 * that lookup until its ItemCreator runs.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.base.ItemCreator;
import com.fensalix.bfolders.base.TaskContextView;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolderRegistry;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains helper functions for (pre-defined) data views.
 * Also contains references for all predefined data views.
 */
public final class DataViewRegistry {

    public static final String AGENDA_KEY = "agenda";
    public static final String CARD_TEMPLATES_KEY = "cardTemplates";
    public static final String FOLDERS_KEY = "folders";
    public static final String TRASH_KEY = "trash";
    public static final String TASK_CONTEXTS_KEY = "taskContexts";
    public static final String SEARCH_KEY = "search";

    public static final ItemListDataView SEARCH_VIEW = new ItemListDataView(VirtualFolderRegistry.searchFolder);
    public static final ItemListDataView AGENDA_VIEW = new ItemListDataView(VirtualFolderRegistry.agendaFolder);
    public static final FoldersDataView FOLDERS_VIEW = new FoldersDataView();
    public static final TrashDataView TRASH_VIEW = new TrashDataView();
    public static final TaskContextsDataView TASK_CONTEXTS_VIEW = new TaskContextsDataView();
    public static final TaskContextView CARD_TEMPLATES_VIEW = new TaskContextView();

    /**
     * Only views passed to addView are searched by refreshAll, findViewContaining and
     * findViewForRoot; the static views take part only if they are added here.
     */
    private List<DataView> views = new ArrayList<DataView>();

    public static String getViewName(DataView v) {
        if (v == SEARCH_VIEW) {
            return SEARCH_KEY;
        } else if (v == AGENDA_VIEW) {
            return AGENDA_KEY;
        } else if (v == FOLDERS_VIEW) {
            return FOLDERS_KEY;
        } else if (v == TRASH_VIEW) {
            return TRASH_KEY;
        } else if (v == TASK_CONTEXTS_VIEW) {
            return TASK_CONTEXTS_KEY;
        } else if (v == CARD_TEMPLATES_VIEW) {
            return CARD_TEMPLATES_KEY;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void addView(DataView view) {
        this.views.add(view);
    }

    /**
     * Calls onSessionEnded on each added view that listens to the database, the same hook it gets
     * after a non-silent logout or a finished sync; other views are skipped.
     */
    public void refreshAll() {
        for (DataView v : this.views) {
            if (v instanceof DatabaseListeningView) {
                ((DatabaseListeningView) v).onSessionEnded();
            }
        }
    }

    /**
     * Walks from the selection up through database parents to the top, testing each step against
     * the roots of the added AbstractDataView instances. The walk does not stop at a hit, so a
     * later match overwrites an earlier one: if one view is rooted at the item's parent and
     * another at its grandparent, the grandparent's view is returned. Null means neither the item
     * nor any ancestor is such a root.
     */
    public DataView findViewContaining(Object selection, Transaction t) throws DataException {
        DataView dataView = null;
        while (selection != null) {
            for (DataView v : this.views) {
                if (!(v instanceof AbstractDataView)) {
                    continue;
                }
                if (selection == v.getRoot(t)) {
                    dataView = v;
                    break;
                }
            }
            selection = t.getParentItem(selection);
        }
        return dataView;
    }

    /**
     * Unlike findViewContaining this tests every added view, not only AbstractDataView ones,
     * matches the given object itself rather than its ancestors, and throws instead of returning
     * null when no root matches.
     */
    public DataView findViewForRoot(Object root, Transaction t) throws DataException {
        for (DataView v : this.views) {
            if (v.getRoot(t) == root) {
                return v;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Gives the place for an item whose parent is gone: the root of the view that holds the item
     * now, or the folders root when no registered view holds it.
     */
    public ItemCreator getCreator(final Object item, Transaction t) {
        return new ItemCreator() {
            @Override
            public Object create(Transaction tx) throws DataException {
                // The view is looked up only when create runs, with the transaction given to
                // create; the transaction passed to getCreator is not used.
                DataView view = findViewContaining(item, tx);
                if (view == null) {
                    return FOLDERS_VIEW.getRoot(tx);
                }
                return view.getRoot(tx);
            }
        };
    }
}

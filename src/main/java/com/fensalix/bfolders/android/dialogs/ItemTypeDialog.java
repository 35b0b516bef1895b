/*
 * Lets the user pick the type of a new item. The constructor reduces each creator to its item type
 * id and stores the ids in the arguments, so only strings pass through the bundle. onCreateDialog
 * lists those ids with an ItemArrayAdapter. A tap searches AppController's enabled modules at that
 * moment for the first handler with the same id, runs it through executeHandler and then dismisses
 * the dialog.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ItemArrayAdapter;
import com.fensalix.bfolders.android.R;
import com.fensalix.bfolders.cmd.create.AbstractCreateNewItemHandler;
import com.fensalix.xwork.ObservableItem;

import java.util.List;

public class ItemTypeDialog extends DialogFragment {

    private static final String itemTypesKey = "itemTypes";

    /**
     * Used when the framework recreates the fragment; the type ids come back from the saved
     * arguments.
     */
    public ItemTypeDialog() {

    }

    /**
     * Every element must be an AbstractCreateNewItemHandler, or the cast throws
     * ClassCastException.
     */
    public ItemTypeDialog(List<ObservableItem> creators) {

        String [] typeIds = new String [creators.size()];
        for(int i=0; i<creators.size(); i++) {
            typeIds[i] = ((AbstractCreateNewItemHandler) creators.get(i)).getItemType();
        }

        Bundle args = new Bundle();
        args.putStringArray(itemTypesKey, typeIds);
        setArguments(args);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AppController.getInstance().getTopActivity());
        builder.setTitle(R.string.item_type_title);
        String [] itemTypes = getArguments().getStringArray(itemTypesKey);
        final ItemArrayAdapter adapter = new ItemArrayAdapter(getActivity(), R.layout.item_type_row, itemTypes);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into the id array given to the adapter.
                String itemType = (String) adapter.getItem(which);
                List<ObservableItem> ctorz = AppController.getInstance().getEnabledModules();
                // The first match wins; if no enabled module has the id, nothing runs but the
                // dialog still closes.
                for(ObservableItem c : ctorz) {
                    AbstractCreateNewItemHandler ctor = (AbstractCreateNewItemHandler)c;
                    if (ctor.getItemType().equals(itemType)) {
                        AppController.getInstance().executeHandler(ctor);
                        break;
                    }
                }
                ItemTypeDialog.this.dismiss();
            }
        });

        return builder.create();
    }
}

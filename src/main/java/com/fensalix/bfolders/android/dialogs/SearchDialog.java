/*
 * Lets the user type a search query and optionally pick a category, then closes the dialog and
 * posts the query and category to AppController.saveFilter. Both the search button and the Enter
 * key run performSearch; the Enter key does so at most once per dialog, through the submitted
 * flag. The keyboard is shown from a posted task after the views are built. The category spinner
 * is removed from its container when the fragment is destroyed.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ItemArrayAdapter;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.base.ItemFormatter;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends DialogFragment {

    private ViewGroup container;
    private Spinner categorySpinner;
    private ImageButton searchButton;
    private EditText queryField;

    /**
     * Set on the first Enter so later Enter events cannot search again. The search button does not
     * check this flag.
     */
    private boolean submitted;

    public static final String TAG = "searchDialog";

    private void hideKeyboard() {
        UiHelper.hideKeyboard(getActivity(), queryField);
    }

    private void setupViews(View view) {

        container = (ViewGroup) view.findViewById(ResourceIds.IdIds.container);

        categorySpinner = (Spinner) view.findViewById(ResourceIds.IdIds.categorySpinner);

        // The null first entry means no category filter; performSearch turns position 0 back into
        // null.
        List<String> categories = new ArrayList<String>();
        categories.add(null);
        for( String category : ItemFormatter.categoryNames ) {
            categories.add(category);
        }

        ItemArrayAdapter categoriesAdapter = new ItemArrayAdapter(getActivity(), ResourceIds.MenuIds.spinnerItem, categories);
        categorySpinner.setAdapter(categoriesAdapter);

        searchButton = (ImageButton) view.findViewById(ResourceIds.IdIds.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        queryField = (EditText) view.findViewById(ResourceIds.IdIds.queryField);
        queryField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // One press of Enter arrives as both a key-down and a key-up event, and the flag
                // stops the second one from searching again.
                if( i == KeyEvent.KEYCODE_ENTER ) {
                    if(!isSubmitted(SearchDialog.this) ) {
                        setSubmitted(SearchDialog.this, true);
                        performSearch();
                    }
                }
                // Returning false leaves every key event unconsumed, so the field still gets it.
                return false;
            }
        });

        // This runs from onCreateDialog, before the dialog is on screen, so the request to show
        // the keyboard is posted and aimed at the top activity rather than made at once.
        AppController.getInstance().postWithPriority(new Runnable() {
            @Override
            public void run() {
                UiHelper.showKeyboardFor(AppController.getInstance().getTopActivity(), getQueryField(SearchDialog.this));
            }
        }, 300);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceIds.RawIds.searchTitle);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(ResourceIds.MenuIds.searchDialog, null);
        builder.setView(view);

        setupViews(view);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        container.removeView(categorySpinner);
        super.onDestroy();
    }

    /**
     * Reads the query and category before dismissing. The filter is then saved through a task
     * posted after dismiss has been called.
     */
    protected void performSearch() {
        int pos = categorySpinner.getSelectedItemPosition();
        // Position 0 gives null, meaning all categories; position 2 gives the second entry of
        // categoryNames.
        final String category = (pos == 0) ? null : (String)categorySpinner.getItemAtPosition(pos);
        final String query = queryField.getText().toString();
        hideKeyboard();
        dismiss();

        AppController.getInstance().postWithPriority(new Runnable() {
            @Override
            public void run() {
                AppController.getInstance().saveFilter(query, category);
            }
        }, 300);
    }

    static boolean isSubmitted(SearchDialog searchDialog) {
        return searchDialog.submitted;
    }

    static EditText getQueryField(SearchDialog searchDialog) {
        return searchDialog.queryField;
    }

    static void setSubmitted(SearchDialog searchDialog, boolean isSubmitted) {
        searchDialog.submitted = isSubmitted;
    }
}

/*
 * Dialog fragment that lets the user pick a field type and an emphasis level for one named
 * property of the current item form. The property name travels in the fragment arguments, and
 * getPropertyEditor resolves it each time to a FieldBinding through the main activity's item
 * details fragment. onCreateDialog builds the spinner and radio group. On a fresh start,
 * onActivityCreated then loads the stored values into selectedType and selectedEmphasis and pushes
 * them into the views. Pressing OK reads the views back into those fields and applies them to the
 * binding in a transaction.
 */
package com.fensalix.bfolders.android.forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class PropertyEditDialog extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the property name and getPropName reads it back.
     */
    private final static String PROP_NAME_KEY = "propNameKey";

    LinearLayout container;
    private Spinner typeSpinner;
    RadioButton normalButton;
    RadioButton emphasizedButton;
    RadioButton strongButton;
    RadioGroup emphasisGroup;
    private ArrayAdapter<FieldType> typeAdapter;

    /**
     * Working copy of the choices: loadSelection and saveSelection fill these fields, and
     * updateViews mirrors them into the widgets.
     */
    FieldType selectedType;
    EmphasisLevel selectedEmphasis;

    /**
     * Looks the binding up afresh on each call, so it needs the hosting activity to be a
     * MainActivity; the cast throws ClassCastException if the found binding is not a FieldBinding.
     */
    private FieldBinding getPropertyEditor() {
        MainActivity activity = (MainActivity)getActivity();
        return (FieldBinding) activity.getItemDetailsFragment().getForm().getBinding().findBinding(getPropName());
    }

    private String getPropName() {
        return getArguments().getString(PROP_NAME_KEY);
    }

    /**
     * Keeping the name in the arguments bundle means it is still available when the framework
     * recreates the fragment.
     */
    public static PropertyEditDialog newInstance(String name) {
        PropertyEditDialog instance = new PropertyEditDialog();
        Bundle args = new Bundle();
        args.putString(PROP_NAME_KEY, name);
        instance.setArguments(args);
        return instance;
    }

    private void updateViews() {
        // getPosition returns -1 when selectedType is not one of the six offered types, for
        // example LONG_TEXT. selectedEmphasis must be non-null, or the switch below throws
        // NullPointerException.
        int typeSelectionIndex = typeAdapter.getPosition(selectedType);
        typeSpinner.setSelection(typeSelectionIndex);

        switch (selectedEmphasis) {
            case NORMAL:
                emphasisGroup.check(ResourceIds.IdIds.normalRadio);
                break;
            case EMPHASIZED:
                emphasisGroup.check(ResourceIds.IdIds.emphasizedRadio);
                break;
            case STRONG:
                emphasisGroup.check(ResourceIds.IdIds.strongRadio);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stored values are read only on a fresh start, not when restoring from saved state. This
        // runs after onCreateDialog, whose views updateViews fills.
        if (null == savedInstanceState) {
            loadSelection();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceIds.RawIds.propertyDialogTitle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(ResourceIds.MenuIds.propertyDialog, null);
        builder.setView(view);

        builder.setPositiveButton(ResourceIds.RawIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onPositiveClick();
            }
        });
        builder.setNegativeButton(ResourceIds.RawIds.cancel, null);

        // In this class, container is used only by onDestroyView, to take the spinner out of it.
        container = (LinearLayout) view.findViewById(ResourceIds.IdIds.typeContainer);

        typeSpinner = (Spinner) view.findViewById(ResourceIds.IdIds.typeSpinner);
        normalButton = (RadioButton) view.findViewById(ResourceIds.IdIds.normalRadio);
        normalButton.setText(EmphasisLevel.NORMAL.toString());
        emphasizedButton = (RadioButton) view.findViewById(ResourceIds.IdIds.emphasizedRadio);
        emphasizedButton.setText(EmphasisLevel.EMPHASIZED.toString());
        strongButton = (RadioButton) view.findViewById(ResourceIds.IdIds.strongRadio);
        strongButton.setText(EmphasisLevel.STRONG.toString());
        emphasisGroup = (RadioGroup) view.findViewById(ResourceIds.IdIds.emphasisGroup);
        // Radio buttons sit side by side in landscape and are stacked otherwise; this is set once,
        // when the dialog is built.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            emphasisGroup.setOrientation(RadioGroup.HORIZONTAL);
        } else {
            emphasisGroup.setOrientation(RadioGroup.VERTICAL);
        }


        // Only these six types are offered, in this order; spinner positions index this array, and
        // updateViews relies on that through getPosition.
        FieldType[] fieldTypeValues = { FieldType.AUTO, FieldType.URI_UNC, FieldType.PHONE, FieldType.EMAIL, FieldType.PASSWORD, FieldType.SECRET_NUMBER };
        typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, fieldTypeValues);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // detach the spinner from its container before the view is destroyed
        container.removeView(typeSpinner);
        super.onDestroyView();
    }

    protected void onPositiveClick() {
        saveSelection();
    }

    private void saveSelection() {
        // If no radio is checked, getCheckedRadioButtonId returns -1, no branch matches, and
        // selectedEmphasis keeps its previous value.
        selectedType = (FieldType) typeSpinner.getSelectedItem();
        int selectedEmphasisId = emphasisGroup.getCheckedRadioButtonId();

        if (selectedEmphasisId == ResourceIds.IdIds.normalRadio) {
            selectedEmphasis = EmphasisLevel.NORMAL;
        } else if (selectedEmphasisId == ResourceIds.IdIds.emphasizedRadio) {
            selectedEmphasis = EmphasisLevel.EMPHASIZED;
        } else if (selectedEmphasisId == ResourceIds.IdIds.strongRadio) {
            selectedEmphasis = EmphasisLevel.STRONG;
        }

        // The binding is looked up inside the transaction after the fields above are set, so
        // applyValues receives the choices just read.
        TransactionalOperation op = new TransactionalOperation() {
            @Override
            protected void doInTransaction(Transaction tran) throws Exception {
                FieldBinding editor = getPropertyEditor();
                editor.applyValues(selectedType, selectedEmphasis, tran);
            }
        };
        op.run();
    }

    public void loadSelection() {
        // The binding is resolved once, before the action is handed to renderOrDefer, and the
        // action captures it.
        final FieldBinding binding = getPropertyEditor();
        AppController.getInstance2().renderOrDefer(new TransactionAction() {
            @Override
            public void execute(Transaction tran) throws DataException {
                // Both fields must be set before updateViews reads them; commit supplies the type
                // and getValue supplies the emphasis.
                selectedType = binding.commit(tran);
                selectedEmphasis = binding.getValue(tran);
                updateViews();
            }
        });
    }
}

/*
 * Builds the editable widgets for each field row of a form and binds them to the data.
 * createRowView first calls bindField on the RowContext, then picks a builder:
 * createTextWithIconView for any CustomField, otherwise one chosen by rowContext.inputType. Each
 * builder adds an optional label and its widgets to row.container and returns a FieldBinding
 * around the input; createRowView registers it on the entry's binding and returns the input view.
 * Task-context and card-template spinners get a null UniqueID placeholder at index 0, which
 * FieldBinding treats as no value. The task-context "+" button refills its spinner through
 * fillSpinner.
 */
package com.fensalix.bfolders.android.forms;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalix.bfolders.android.DatePicker;
import com.fensalix.bfolders.android.DateTimePicker;
import com.fensalix.bfolders.android.ResourceIds.DrawableIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.LoginAidMode;
import com.fensalix.bfolders.app.TaskPriority;
import com.fensalix.bfolders.app.TaskRepeat;
import com.fensalix.bfolders.app.TaskStatus;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.FormBase;
import com.fensalix.bfolders.forms.FormField;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

import java.util.List;

public class FormFieldFactory extends AbstractFormView {
    public FormFieldFactory(Activity activity, Object object) {
        super(activity, object, true);
    }

    /**
     * Long text: a full-width EditText at least three lines tall, aligned top-left, with large
     * text and a transparent background.
     */
    private FieldBinding createLongTextView(RowContext row) {
        addLabel(row);
        EditText editText = createEditText(row.container);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; weight 1 gives the box any spare space
        // along its parent's orientation.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1,
                -2,
                1.0F
        );
        layoutParams.bottomMargin = -5;
        editText.setLayoutParams(layoutParams);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMinLines(3);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiHelper.getLargeTextSize());

        editText.setBackgroundColor(0);

        // No secondary view or button; mask and row.item pass through as the binding's pattern and
        // DateFormats definition, as in every builder here.
        return new FieldBinding(row.field, readOnly, editText, null,
                null, mask, row.item
        );
    }

    /**
     * Address: a full-width EditText of at least three lines; FieldBinding later sets the
     * multi-line postal-address keyboard.
     */
    private FieldBinding createAddressView(RowContext row) {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        addLabel(row);
        EditText editText = createEditText(row.container);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                -1,
                -2
        ));
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMinLines(3);
        return new FieldBinding(row.field, readOnly, editText, null, null, mask, row.item
        );
    }

    /**
     * Password: the EditText shares a horizontal row with a generator button, which the binding
     * wires to PasswordGeneratorDialog when the field type is PASSWORD.
     */
    private FieldBinding createPasswordView(RowContext row
    ) {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        addLabel(row);
        LinearLayout linearLayout = addRow(row.container, false);
        EditText editText = createEditText(linearLayout);
        // Width 0 with weight 1 lets the EditText take all the width left after the button.
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                -2,
                1.0F
        ));
        ImageButton imageButton = (ImageButton) addImageButton(
                linearLayout, this.activity
                .getResources()
                .getDrawable(DrawableIds.GENERATE_ICON)
        );
        editText.setTypeface(UiHelper.getMonospaceTypeface(editText));
        return new FieldBinding(
                simpleFormField, readOnly, editText, null, imageButton, mask,
                row.item
        );
    }

    /**
     * Adds the label to the current container, so call it before adding the input. Adds nothing
     * and returns false when the label is not shown (editable is off).
     */
    private boolean addLabel(RowContext rowContext) {
        if (!rowContext.editable) {
            return false;
        }
        TextView textView = new TextView(rowContext.container.getContext());
        textView.setText(rowContext.text);
        rowContext.container.addView(textView);
        return true;
    }

    /**
     * Task context: a spinner of task-context ids that fills the row, plus a 50 dp "+" button for
     * creating a new context.
     */
    private FieldBinding createTaskContextView(RowContext row, Transaction transaction)
            throws DataException {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        addLabel(row);
        ViewGroup container = addRow(row.container, false);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                -2,
                1.0F
        );
        Spinner spinner = new Spinner(row.container.getContext());
        spinner.setLayoutParams(layoutParams);
        container.addView(spinner);
        // The spinner is filled before the binding is built, so FieldBinding can select the stored
        // id in its adapter.
        fillSpinner(row, spinner, transaction);
        int px = UiHelper.dpToPx(this.activity, 50.0F);
        layoutParams = new LinearLayout.LayoutParams(
                px,
                -2
        );
        Button button = new Button(row.container.getContext());
        button.setText("+");
        button.setLayoutParams(layoutParams);
        container.addView(button);
        // The listener keeps this row, the spinner and the transaction used here, and reuses that
        // transaction when it refills the spinner after a new item is added.
        button.setOnClickListener(new SpinnerAddClickListener(
                this,
                row,
                spinner,
                transaction
        ));
        return new FieldBinding(
                simpleFormField,
                readOnly,
                spinner,
                null,
                null,
                mask,
                row.item
        );
    }

    /**
     * Replaces the spinner's adapter with a freshly loaded list of task-context ids;
     * package-private so SpinnerReloadObserver can refresh the list after an add.
     */
    void fillSpinner(RowContext row, Spinner spinner, Transaction transaction)
            throws DataException {
        List<UniqueID> uniqueIDList = FolderAppInitializer.listTaskContextIds(transaction);
        // Index 0 holds the null UniqueID, which FieldBinding maps to and from a null value.
        uniqueIDList.add(0, UniqueID.createNull());
        UniqueIdSpinnerAdapter adapter = new UniqueIdSpinnerAdapter(
                row.container.getContext(), uniqueIDList);
        spinner.setAdapter(adapter);
    }

    private FieldBinding createTextView(RowContext row
    ) {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        addLabel(row);
        EditText editText = createEditText(row.container);
        return new FieldBinding(
                simpleFormField,
                readOnly,
                editText,
                null,
                null,
                mask,
                row.item
        );
    }

    /**
     * CustomField row: an icon button, a fixed-width name box, a ":" label and a value box that
     * fills the rest. Unlike the other builders it adds no separate label.
     */
    private FieldBinding createTextWithIconView(RowContext row
    ) {
        LinearLayout linearLayout = addRow(
                row.container,
                false
        );
        ImageButton imageButton = (ImageButton) addImageButton(
                linearLayout, this.activity
                .getResources()
                .getDrawable(DrawableIds.ICON_PICKER));
        Configuration configuration = (row.container.getContext()
                .getResources()).getConfiguration();
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The name box is 170 dp wide in landscape and 110 dp in portrait, converted to pixels by
        // dpToPx.
        int leftWidth = UiHelper.dpToPx(this.activity, isLandscape ? 170.0F : 110.0F);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                leftWidth,
                -2
        );
        EditText leftText = createEditText(linearLayout);
        // The name box's keyboard is fixed here; the value box's keyboard comes from
        // FieldBinding.applyInputType.
        leftText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        leftText.setLayoutParams(leftParams);

        TextView textView = new TextView(this.activity);
        textView.setText(":");
        linearLayout.addView(textView);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                0,
                -2,
                1.0F
        );

        EditText editText = createEditText(linearLayout);
        editText.setLayoutParams(rightParams);
        // The value box is the primary view and the name box the secondary, so name edits are
        // saved through CustomField.setValueText; the image button becomes the format-dialog
        // button.
        return new FieldBinding(
                row.field, readOnly, editText, leftText, imageButton, mask, row.item
        );
    }

    /**
     * flag goes straight to the DatePicker constructor: START_DATE rows pass true and END_DATE
     * rows pass false.
     */
    private FieldBinding createDateView(RowContext row, boolean flag)
            throws StorageException {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        addLabel(row);
        DatePicker datePicker = new DatePicker(row.container.getContext(), flag);
        row.container.addView(datePicker);
        return new FieldBinding(simpleFormField, readOnly, datePicker, null, null, mask,
                row.item
        );
    }

    private FieldBinding createDateTimeView(RowContext row)
            throws StorageException {
        SimpleFormField field = (SimpleFormField) row.field;
        addLabel(row);
        // row.item is handed to the picker as well as to the binding.
        DateTimePicker datePicker = new DateTimePicker(row.container.getContext(), row.item);
        row.container.addView(datePicker);
        return new FieldBinding(field, readOnly, datePicker, null, null, mask,
                row.item);
    }

    /**
     * Adds the box to the group at once, so the child order follows the call order.
     */
    private EditText createEditText(ViewGroup viewGroup) {
        EditText editText = new EditText(viewGroup.getContext());
        viewGroup.addView(editText);
        return editText;
    }

    /**
     * Icon row: a horizontal layout holding the image button followed by the label.
     */
    private FieldBinding createIconView(RowContext row) {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        LinearLayout linearLayout = new LinearLayout(row.container.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        row.container.addView(linearLayout);
        // Redirects row.container so addLabel puts the label beside the button; createRowView
        // resets the container for the next row.
        row.container = linearLayout;
        // No drawable is given here; FieldBinding sets the image from the stored icon key.
        ImageButton imageButton = (ImageButton) addImageButton(
                linearLayout,
                null
        );
        addLabel(row);
        // Index 1 is the label only because the button sits at 0 and addLabel ran next. This needs
        // editable (the label shown) to be true.
        TextView textView = (TextView) ((ViewGroup) row.container).getChildAt(1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -2,
                -2
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        // The image button is both the primary view and the action button, so the binding shows
        // the current icon and attaches the icon picker to it.
        return new FieldBinding(simpleFormField, readOnly, imageButton, null, imageButton,
                mask, row.item
        );
    }

    /**
     * Spinner over spinnerValues, or over adapter when one is given, in which case spinnerValues
     * is not read; either way the drop-down layout is set.
     */
    private <T> FieldBinding createSpinnerView(RowContext row, T[] spinnerValues,
                                               ArrayAdapter<?> adapter) {
        SimpleFormField simpleFormField = (SimpleFormField) row.field;
        addLabel(row);
        Spinner spinner = new Spinner(row.container.getContext());
        row.container.addView(spinner);
        if (adapter == null) {
            adapter = new ArrayAdapter<T>(row.container.getContext(),
                    android.R.layout.simple_spinner_item,
                    spinnerValues
            );
        }
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return new FieldBinding(simpleFormField, readOnly, spinner, null, null, mask,
                row.item);
    }

    @Override
    protected View createRowView(FormBase.FieldEntry fieldEntry, ViewGroup viewGroup, RowContext rowContext, Transaction transaction) throws DataException {
        FormField formField = fieldEntry.field;
        // Each row starts from the parent group; createIconView may replace container, and this
        // reset keeps that change from reaching the next row.
        rowContext.container = viewGroup;

        // bindField is called first; the choice below then reads rowContext.inputType.
        this.bindField(rowContext, formField, transaction);
        FieldBinding fieldBinding;
        // Custom fields always use the name-and-value row, whatever their input type.
        if (formField instanceof CustomField) {
            fieldBinding = createTextWithIconView(rowContext);
        } else {
            fieldBinding = null;
            switch ( rowContext.inputType ) {
                // The single-line types share createTextView; their keyboards differ only through
                // FieldBinding.setInputTypeFor.
                case PERSON_NAME:
                    fieldBinding = createTextView(rowContext);
                    break;
                case TITLE:
                    fieldBinding = createTextView(rowContext);
                    break;
                case LONG_TEXT:
                    fieldBinding = createLongTextView(rowContext);
                    break;
                case URI_UNC:
                    fieldBinding = createTextView(rowContext);
                    break;
                case PHONE:
                    fieldBinding = createTextView(rowContext);
                    break;
                case EMAIL:
                    fieldBinding = createTextView(rowContext);
                    break;
                case TEXT:
                    fieldBinding = createTextView(rowContext);
                    break;
                case PASSWORD:
                    fieldBinding = createPasswordView(rowContext);
                    break;
                case SECRET_NUMBER:
                    fieldBinding = createTextView(rowContext);
                    break;
                case MAILING_ADDRESS:
                    fieldBinding = createAddressView(rowContext);
                    break;
                case TASK_STATUS:
                    fieldBinding = createSpinnerView(rowContext, TaskStatus.values(), null);
                    break;
                case TASK_PRIORITY:
                    fieldBinding = createSpinnerView(rowContext, TaskPriority.values(), null);
                    break;
                case TASK_CONTEXT:
                    fieldBinding = createTaskContextView(rowContext, transaction);
                    break;
                case TASK_REPEAT:
                    fieldBinding = createSpinnerView(rowContext, TaskRepeat.values(), null);
                    break;
                case CARD_TEMPLATE:
                    // Card templates list template ids with the same null placeholder at index 0;
                    // the array copy fills the values parameter, but the spinner uses the
                    // ItemSpinnerAdapter.
                    List<UniqueID> uniqueIDList = FolderAppInitializer.listCardTemplateIds(
                            transaction);
                    uniqueIDList.add(0, UniqueID.createNull());
                    ItemSpinnerAdapter cardTemplateSpinerAdapter = new ItemSpinnerAdapter(
                            rowContext.container.getContext(), uniqueIDList);
                    UniqueID[] cardTemplateIDsArray = uniqueIDList.toArray(new UniqueID[0]);
                    fieldBinding = createSpinnerView(rowContext, cardTemplateIDsArray,
                            cardTemplateSpinerAdapter);
                    break;
                case START_DATE:
                    fieldBinding = createDateView(rowContext, true);
                    break;
                case END_DATE:
                    fieldBinding = createDateView(rowContext, false);
                    break;
                case DATE_AND_TIME:
                    fieldBinding = createDateTimeView(rowContext);
                    break;
                case LOGIN_AID:
                    fieldBinding = createSpinnerView(rowContext, LoginAidMode.values(), null);
                    break;
                case ICON:
                    fieldBinding = createIconView(rowContext);
                    break;
            }
        }
        // Registers the binding with the entry so it can be applied to the object; the returned
        // view is the primary input, not the whole row.
        fieldEntry.binding.addBinding(fieldBinding);
        return fieldBinding.getView();

    }

}

/*
 * Connects one form field to an Android input widget, an optional secondary text view and an
 * optional action button. It loads the stored value into the widget and writes each user change
 * back. applyToObject runs its setup once: it attaches text watchers, sets the keyboard, fills the
 * widget and installs selection or date listeners, all while updating is true so its own fills are
 * not saved. Each listener opens a TransactionalOperation and calls saveValue, which reads the
 * widget, stores the value on the group's object and commits the group. applyValues reapplies the
 * keyboard after a new field type arrives.
 */
package com.fensalix.bfolders.android.forms;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.DatePicker;
import com.fensalix.bfolders.android.DateTimePicker;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.dialogs.PasswordGeneratorDialog;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.bfolders.binding.FormBinding;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormField;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;

import java.util.Calendar;
import java.util.regex.Pattern;

public class FieldBinding extends FormBinding {
    /**
     * True while applyToObject fills the widgets; every listener checks it and skips saving, so
     * the setText and setSelection calls made during setup do not write the value straight back.
     */
    private boolean updating;
    /**
     * Set on the first applyToObject call; later calls return at once, so watchers and listeners
     * are attached only once and the widgets are not refilled.
     */
    private boolean initialized;
    /**
     * FormFieldFactory passes an EditText, Spinner, DatePicker, DateTimePicker or ImageButton
     * here; the instanceof chains below dispatch on which one it is.
     */
    private View inputView;
    /**
     * Optional second view; when present applyToObject fills it from getText, so it must be a
     * TextView, and an EditText here gets its own watcher.
     */
    private View secondaryView;
    /**
     * Handed to formatValue by getValueText to turn the stored value into display text.
     */
    private DateFormats definition;
    /**
     * When non-null, applyInputFormat highlights its matches in a TextView input.
     */
    private Pattern pattern;
    /**
     * Optional action button; applyToObject gives it a click listener chosen by the field kind,
     * and leaves it alone when null.
     */
    private ImageButton button;


    /**
     * Only stores the views; nothing is filled or listened to until applyToObject runs.
     */
    protected FieldBinding(FormField field, boolean readOnly, View primary, View secondary,
                           ImageButton button,
                           Pattern pattern, DateFormats Jdefinition) {
        super( field );
        inputView = primary;
        secondaryView = secondary;
        this.button = button;
        form = field;
        this.pattern = pattern;
        this.definition = Jdefinition;
    }

    private void applyInputFormat() {

        Pattern pattern = this.pattern;
        // Does nothing when no pattern was supplied or when the input is a spinner, picker or
        // image button.
        if (pattern != null && this.inputView instanceof TextView) {
            UiHelper.highlightMatches(pattern, (TextView) this.inputView);
        }

    }

    /**
     * The keyboard follows the field type from commit. applyValues runs this again after a new
     * type is applied.
     */
    private void applyInputType(Transaction transaction) throws DataException {
        // Only an EditText has a keyboard; for other widgets the field type is not even read.
        if (this.inputView instanceof EditText) {
            this.setInputTypeFor((EditText) this.inputView, this.commit(transaction));
        }

    }

    /**
     * Each EditText gets a TextChangeWatcher that tells saveValue which view to read: true for
     * inputView, false for secondaryView.
     */
    private void attachWatchers() {
        if (this.inputView instanceof EditText) {
            ((EditText) this.inputView).addTextChangedListener(new TextChangeWatcher(true));
        }

        if (this.secondaryView instanceof EditText) {
            ((EditText) this.secondaryView).addTextChangedListener(new TextChangeWatcher(false));
        }

    }

    /**
     * Used for CustomField rows: a click opens PropertyEditDialog for this field's property, but
     * only when the top activity is a MainActivity, whose support fragment manager shows the
     * dialog.
     */
    private void bindFormatButton() {
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.fragment.app.FragmentActivity activity = AppController.getInstance2().getTopActivity();
                if (activity instanceof MainActivity) {
                    PropertyEditDialog.newInstance(form.getPropertyName()).show(((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager(), "formatDialog");
                }

            }
        });
    }

    /**
     * Same pattern as the format button, opening IconPickerDialog for the property; with any other
     * activity on top the click does nothing.
     */
    private void bindIconButton() {
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.fragment.app.FragmentActivity activity = AppController.getInstance2().getTopActivity();
                if (activity instanceof MainActivity) {
                    IconPickerDialog.newInstance(FieldBinding.this.form.getPropertyName()).show(((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager(), "cardIconChooseDialog");
                }

            }
        });
    }

    /**
     * Opens PasswordGeneratorDialog keyed by the property name when MainActivity is on top.
     */
    private void bindPasswordButton() {
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.fragment.app.FragmentActivity activity = AppController.getInstance2().getTopActivity();
                if (activity instanceof MainActivity) {
                    PasswordGeneratorDialog.newInstance(form.getPropertyName()).show(((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager(), "passwordGeneratorDialog");
                }

            }
        });
    }

    /**
     * Reads the chosen view and writes its value to the group's object; first selects inputView,
     * otherwise secondaryView. Nothing happens when the group has no object. The spinner branch
     * returns early without committing when the selection did not change.
     */
    private void saveValue(boolean first, Transaction transaction) throws DataException {
        View view = first ? this.inputView : this.secondaryView;
        Object object = this.group.getObjectBinding().getObject();
        if (object != null) {
            Object newValue;
            if (view instanceof EditText) {
                String text = ((EditText) view).getText().toString();

                // The secondary EditText exists only in CustomField rows built by
                // createTextWithIconView, which keeps the CustomField cast valid; its text goes
                // through setValueText instead of setValue.
                if (first) {
                    form.setValue(text, transaction, object);
                } else {
                    ((CustomField) form).setValueText(text, transaction, object);
                }
            } else if (view instanceof Spinner) {
                // A Spinner is only handled as the primary view; a secondary spinner throws Error.
                if (!first) {
                    throw new Error();
                }

                Spinner spinner = (Spinner) view;
                int pos = spinner.getSelectedItemPosition();
                newValue = spinner.getAdapter().getItem(pos);

                // The null UniqueID placeholder at index 0 of the task-context and card-template
                // lists means no selection and is stored as null.
                if (newValue instanceof UniqueID && ((UniqueID) newValue).isNull()) {
                    newValue = null;
                }

                // apply gives the value currently held, used to skip unchanged selections. For
                // example, picking the placeholder when nothing is stored yields null and null, so
                // the method returns without setValue or commit.
                Object oldValue = apply(transaction);

                if (newValue == null && oldValue == null) {
                    return;
                }

                if (newValue != null && newValue.equals(oldValue)) {
                    return;
                }
                // A chosen card template is first passed with the object to
                // AppController.applyFormValues, then the id itself is stored; clearing the
                // template (null) skips that call.
                if (form.getFieldType(transaction, object) == FieldType.CARD_TEMPLATE) {
                    if( newValue != null ) {
                        AppController.getInstance2().applyFormValues(
                                object, (UniqueID) newValue,
                                transaction
                        );
                    }
                }
                form.setValue(newValue, transaction, object);
            } else if (view instanceof DatePicker) {
                DatePicker datePicker = (DatePicker) view;
                // The Calendar given to the change listener is not used; the value is re-read from
                // the picker here.
                Calendar calendar = datePicker.getDate();
                this.form.setValue(calendar, transaction, object);
            } else if (view instanceof DateTimePicker) {
                DateTimePicker dateTimePicker = (DateTimePicker) view;
                Calendar calendar = dateTimePicker.getDateAndTime();
                this.form.setValue(calendar, transaction, object);
            }


            // Reached after any branch that stored a value, and also for a view type none of the
            // branches handle.
            group.commit(transaction);
        }
    }
    /**
     * Maps the field type to an Android keyboard configuration; types without a case, such as the
     * spinner and date types, keep whatever input type the EditText already has.
     */
    private void setInputTypeFor(EditText editText, FieldType fieldType) {
        switch(fieldType) {
            case AUTO:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case LONG_TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case MAILING_ADDRESS:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            // The visible-password variation leaves the characters unmasked, and the typeface is
            // set to monospace each time this type is applied.
            case PASSWORD:
                editText.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTypeface(UiHelper.getMonospaceTypeface(editText));
                break;
            case PERSON_NAME:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case PHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            // Secret numbers use the phone keypad, the same as PHONE, with no masking.
            case SECRET_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TITLE:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case URI_UNC:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;

            default:
                // No change
                break;

        }
    }

    @Override
    protected void applyToObject(Transaction transaction) throws DataException {
        // Setup runs only once per binding; see initialized.
        if( initialized ) {
            return;
        }

        initialized = true;
        // Watchers are attached before updating is set, so the setText calls below do reach
        // afterTextChanged; only the updating flag stops them from saving.
        attachWatchers();
        updating = true;
        try {
            applyInputType(transaction);
            Object defaultValue;
            if (this.inputView instanceof EditText) {
                ((EditText) this.inputView).setText(this.getValueText(transaction));
            } else if (this.inputView instanceof android.widget.Spinner) {
                // A missing value becomes the null UniqueID so getPosition finds the placeholder
                // entry at index 0.
                defaultValue = this.apply(transaction);
                if (defaultValue == null) {
                    defaultValue = UniqueID.createNull();
                }

                Spinner viewSpinner = (android.widget.Spinner) this.inputView;
                ArrayAdapter spinnerArrayAdapter = (ArrayAdapter) viewSpinner.getAdapter();
                // The listener is attached after setSelection, and saveValue ignores a selection
                // equal to the stored value, so reselecting the loaded entry writes nothing.
                viewSpinner.setSelection(spinnerArrayAdapter.getPosition(defaultValue));
                AdapterView.OnItemSelectedListener onItemSelectedListener = new SpinnerSelectionListener();
                viewSpinner.setOnItemSelectedListener(onItemSelectedListener);
            } else if (this.inputView instanceof DatePicker) {
                DatePicker datePicker = (DatePicker) this.inputView;
                defaultValue = this.apply(transaction);
                // apply must return a Calendar or null here; the cast fails for any other type.
                datePicker.setDate((Calendar) defaultValue);
                DatePicker.DateChangeListener dateChangeListener = new FieldBinding.CalendarChangeListener();
                datePicker.addChangeListener(dateChangeListener);
            } else if (this.inputView instanceof DateTimePicker) {
                DateTimePicker picker = (DateTimePicker) this.inputView;
                defaultValue = this.apply(transaction);
                picker.setDateAndTime((Calendar) defaultValue);
                DateTimePicker.DateTimeChangeListener dateListener = new FieldBinding.CalendarTimeChangeListener();
                picker.addChangeListener(dateListener);
            } else if (this.inputView instanceof ImageButton) {
                // For icon fields the formatted value is an icon key, which FormIcons turns into a
                // drawable.
                String sKey = this.getValueText(transaction);
                ImageButton imageButton = (ImageButton) this.inputView;
                imageButton.setImageDrawable(FormIcons.iconFor(sKey, imageButton.getContext()));
            }

            this.applyInputFormat();
            TextView textView;
            // The secondary view shows getText rather than the formatted value; a secondary that
            // is not an EditText must still be a TextView.
            if (this.secondaryView != null) {
                String secondaryViewText = this.getText(transaction);
                if (this.secondaryView instanceof EditText) {
                    ((EditText) this.secondaryView).setText(secondaryViewText);
                } else {
                    textView = (TextView) this.secondaryView;
                    textView.setText(secondaryViewText);
                }
            }

            // CustomField rows always get the format dialog. Other fields get the icon picker or
            // password generator by field type, and any other type leaves the button without a
            // click listener.
            if (this.button != null) {
                if (this.form instanceof CustomField) {
                    this.bindFormatButton();
                } else {
                    FieldType fieldType = this.commit(transaction);
                    if (fieldType == FieldType.ICON) {
                        this.bindIconButton();
                    } else if (fieldType == FieldType.PASSWORD) {
                        this.bindPasswordButton();
                    }
                }
            }
        } finally {

            // Cleared in finally so a DataException during setup does not leave every listener
            // disabled.
            updating = false;
        }
    }


    public View getView() {
        return this.inputView;
    }

    @Override
    public void applyValues(FieldType fieldType, EmphasisLevel emphasisLevel,
                            Transaction transaction)
    throws DataException {
        // super applies the new type first, so applyInputType reads the updated type through
        // commit.
        super.applyValues(fieldType, emphasisLevel, transaction);
        applyInputType(transaction);
    }

    protected String getValueText(Transaction transaction) throws DataException {
        // Formats the stored value with the binding's DateFormats definition; the same text serves
        // as the icon key for image-button fields.
        return this.formatValue(this.definition, transaction);
    }


    /**
     * Saves the picker's date through saveValue whenever it changes outside of setup.
     */
    class CalendarChangeListener implements DatePicker.DateChangeListener {
        CalendarChangeListener() {
        }

        @Override
        public void onDateChanged(final Calendar calendar) {
            if (!updating) {
                new TransactionalOperation() {
                    @Override
                    protected void doInTransaction(Transaction transaction) throws Exception {
                        saveValue(true, transaction);
                    }
                }.run();
            }
        }
    }

    /**
     * Saves the picker's date and time through saveValue whenever they change outside of setup.
     */
    class CalendarTimeChangeListener implements DateTimePicker.DateTimeChangeListener {
        CalendarTimeChangeListener() {
        }

        @Override
        public void onDateTimeChanged(final Calendar calendar) {
            if (!updating) {
                new TransactionalOperation() {
                    @Override
                    protected void doInTransaction(Transaction transaction) throws Exception {
                        saveValue(true, transaction);
                    }
                }.run();
            }
        }
    }

    /**
     * Saves each selection made outside of setup; the equality check in saveValue turns a
     * selection of the current value into a no-op.
     */
    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        SpinnerSelectionListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!updating) {
                new TransactionalOperation() {
                    @Override
                    protected void doInTransaction(Transaction transaction) throws Exception {
                        saveValue(true, transaction);
                    }
                }.run();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            throw new Error();
        }
    }

    /**
     * Saves on every text change in one view, with primary choosing inputView (true) or
     * secondaryView (false); each change runs in its own TransactionalOperation.
     */
    class TextChangeWatcher implements TextWatcher {
        private boolean primary;

        public TextChangeWatcher(boolean value) {
            this.primary = value;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if( !updating ) {
                new TransactionalOperation() {
                    @Override
                    protected void doInTransaction(Transaction transaction) throws Exception {
                        saveValue(primary, transaction);
                    }
                }.run();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
        }
    }


}

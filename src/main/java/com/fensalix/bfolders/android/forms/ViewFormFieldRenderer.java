/*
 * Builds read-only view rows for form fields and wires their touch behaviour. createRowView binds
 * the field to the row, then picks a builder by input type: long text, mailing address, or a
 * default row that adds phone, SMS, link or password handling. Each builder adds a row and a
 * vertical layout with an optional label. It adds a value view only when the text is non-empty,
 * and returns that view or null. applyTextStyle sets size, underline, italic or bold and
 * highlights matches of the inherited mask. Click, long-click and focus listeners send taps to the
 * copy, link and status tasks.
 */
package com.fensalix.bfolders.android.forms;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormBase;
import com.fensalix.bfolders.forms.FormField;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.regex.Pattern;

public class ViewFormFieldRenderer extends AbstractFormView {

    public ViewFormFieldRenderer(Activity activity, Object target) {
        super(activity, target, false);
    }

    /**
     * Taps on the target run CopyFieldTask through FieldClickListener; the masked row's show-value
     * icon uses this.
     */
    private void attachClickListener(View textTarget, RowContext row) {
        textTarget.setOnClickListener(new FieldClickListener(this, row));
    }

    /**
     * Editable only when the row shows its label and is not the header row. first=true with
     * showHeader=true gives false; first=false with editable=true gives true.
     */
    private boolean isEditable(RowContext row) {
        // This reads as (!first || !showHeader) ? editable : false, because the conditional
        // operator binds more loosely than ||.
        return !row.first || !row.showHeader ? row.editable : false;
    }

    /**
     * Zero padding keeps the value flush under the label; callers set its text and style
     * afterwards.
     */
    private TextView addEmptyTextView(ViewGroup target) {
        TextView emptyTextView = new TextView(target.getContext());
        emptyTextView.setPadding(0, 0, 0, 0);
        target.addView(emptyTextView);
        return emptyTextView;
    }

    /**
     * Adds a label only when row.editable is set, and returns null otherwise.
     */
    private TextView addLabelView(RowContext row, ViewGroup target) {
        TextView labelView = null;
        if (row.editable) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            labelView = new TextView(target.getContext());
            labelView.setText(row.text, TextView.BufferType.SPANNABLE);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiHelper.getSmallTextSize());
            labelView.setTextColor(UiHelper.getTextColorPrimary(activity));
            labelView.setLayoutParams(layoutParams);
            // The label text is set as SPANNABLE before highlighting, the same order
            // applyTextStyle uses for values.
            Pattern highlightPattern = mask;
            if (null != highlightPattern) {
                UiHelper.highlightMatches(highlightPattern, labelView);
            }
            target.addView(labelView);
        }
        return labelView;
    }

    /**
     * Long text keeps full width and automatic link detection from getAutoLinkMask. Unlike the
     * default row it gets no touch highlight, because setupFocusHighlight skips the touch listener
     * for LONG_TEXT.
     */
    private View buildLongTextRow(RowContext row, Transaction tran) throws DataException {
        boolean editable = isEditable(row);
        LinearLayout parent = addRow(row.container, editable);
        LinearLayout verticalLayout = addRowLayout(parent, row);
        addLabelView(row, verticalLayout);

        String text = row.field.getDisplayText(tran, target, row.item);
        // With empty text the row layout stays added, but no value view is made and null is
        // returned.
        if (text.length() > 0) {
            TextView valueView = addEmptyTextView(verticalLayout);
            valueView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            valueView.setAutoLinkMask(getAutoLinkMask());
            valueView.setGravity(Gravity.TOP | Gravity.LEFT);
            setupFocusHighlight(verticalLayout, row);
            applyTextStyle(valueView, row, text, tran);
            return valueView;
        }

        return null;
    }

    /**
     * Address rows add an icon button that opens the text as a MAILING_ADDRESS link; the text
     * layout itself gets no click listener.
     */
    private View buildMailingAddressRow(RowContext row, Transaction tran) throws DataException {
        boolean editable = isEditable(row);
        LinearLayout parent = addRow(row.container, editable);
        LinearLayout verticalLayout = addRowLayout(parent, row);
        addLabelView(row, verticalLayout);

        String text = row.field.getDisplayText(tran, target, row.item);
        if (text.length() > 0) {
            TextView valueView = addEmptyTextView(verticalLayout);
            valueView.setGravity(Gravity.TOP | Gravity.LEFT);

            View imageView = addImageButton(parent, activity.getResources().getDrawable(ResourceIds.DrawableIds.addressIcon));
            setLinkClickListener(imageView, row.field, BaseController.LinkType.MAILING_ADDRESS, row);
            setupFocusHighlight(verticalLayout, row);
            applyTextStyle(valueView, row, text, tran);
            return valueView;
        }

        return null;
    }

    /**
     * The masked row's show-value icon is added to the parent before any phone or SMS icon below.
     */
    private View buildDefaultRow(RowContext row, Transaction tran) throws DataException {
        boolean editable = isEditable(row);
        LinearLayout parent = addRow(row.container, editable);
        LinearLayout verticalLayout = addRowLayout(parent, row);

        if (row.masked) {
            View copyIcon = addImageButton(parent, activity.getResources().getDrawable(ResourceIds.DrawableIds.showValueIcon));
            attachClickListener(copyIcon, row);
        }

        addLabelView(row, verticalLayout);

        String text = formatValue(row, tran);
        if (text.length() > 0) {
            TextView valueView = addEmptyTextView(verticalLayout);

            // On a card template, no icons, click targets or focus highlight are set. The
            // PASSWORD monospace typeface is skipped too.
            if (!row.cardTemplate) {
                // A phone value gets two TEL targets, its icon and the text layout, plus a
                // separate SMS icon. URL and EMAIL rows use the text layout only.
                if (row.inputType == FieldType.PHONE) {
                    View linkIcon = addImageButton(parent, activity.getResources().getDrawable(ResourceIds.DrawableIds.phoneIcon));
                    setLinkClickListener(linkIcon, row.field, BaseController.LinkType.TEL, row);
                    setLinkClickListener(verticalLayout, row.field, BaseController.LinkType.TEL, row);

                    View smsIcon = addImageButton(parent, activity.getResources().getDrawable(ResourceIds.DrawableIds.smsIcon));
                    setLinkClickListener(smsIcon, row.field, BaseController.LinkType.SMS, row);

                } else if (row.inputType == FieldType.URI_UNC) {
                    setLinkClickListener(verticalLayout, row.field, BaseController.LinkType.URL, row);
                } else if (row.inputType == FieldType.EMAIL) {
                    setLinkClickListener(verticalLayout, row.field, BaseController.LinkType.EMAIL, row);
                } else if (row.inputType == FieldType.PASSWORD) {
                    valueView.setTypeface(UiHelper.getMonospaceTypeface(valueView));
                }

                // setupFocusHighlight also installs the long-press listener, so card-template rows
                // get neither highlight nor long-press.
                setupFocusHighlight(verticalLayout, row);
            }

            applyTextStyle(valueView, row, text, tran);

            return valueView;
        }

        return null;
    }

    /**
     * Every type gets the large size. EMPHASIZED adds italic and STRONG adds bold, each spanning
     * the whole text. URI_UNC, EMAIL and PHONE are underlined even on a card template.
     */
    private void applyTextStyle(TextView valueView, RowContext row, String text, Transaction tran) throws DataException {
        boolean enableUnderline =
                row.inputType == FieldType.URI_UNC ||
                row.inputType == FieldType.EMAIL ||
                row.inputType == FieldType.PHONE;

        SpannableString spannableText = new SpannableString(text);

        if (enableUnderline) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableText.setSpan(underlineSpan, 0, text.length(), 0);
        }

        // Emphasis comes from the field for this target, separate from row.textStyle, which
        // addRowLayout uses for padding. For example, STRONG on a PHONE field gives large, bold,
        // underlined text.
        EmphasisLevel emphasis = row.field.getEmphasis(tran, target);
        switch (emphasis) {
            case NORMAL:
            case EMPHASIZED:
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiHelper.getLargeTextSize());
                if (emphasis == EmphasisLevel.EMPHASIZED) {
                    StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
                    spannableText.setSpan(italicSpan, 0, text.length(), 0);
                }
                break;
            case STRONG:
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiHelper.getLargeTextSize());
                StyleSpan strongSpan = new StyleSpan(Typeface.BOLD);
                spannableText.setSpan(strongSpan, 0, text.length(), 0);
                break;
        }

        // The text is set before highlighting, so mask matches are marked on the final spannable.
        valueView.setText(spannableText, TextView.BufferType.SPANNABLE);
        Pattern highlightPattern = mask;
        if (null != highlightPattern) {
            UiHelper.highlightMatches(highlightPattern, valueView);
        }

        valueView.setTextColor(UiHelper.getTextColorPrimary(activity));
    }


    private LinearLayout addRowLayout(ViewGroup target, RowContext row) {
        // Padding applies only to non-editable rows whose textStyle is not STRONG; for example,
        // editable=false with NORMAL gives 3 dp above and below.
        boolean usePadding = !row.editable && row.textStyle != EmphasisLevel.STRONG;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0F);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout verticalLayout = new LinearLayout(activity);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setLayoutParams(layoutParams);

        if (usePadding) {
            int vPaddingPx = UiHelper.dpToPx(activity, 3.0F);
            verticalLayout.setPadding(0, vPaddingPx, 0, vPaddingPx);
        }

        target.addView(verticalLayout);
        return verticalLayout;
    }

    private int getAutoLinkMask() {
        // Phone numbers are auto-linked only when AppSettings reports paired; otherwise only web
        // URLs and email addresses are linked.
        return AppSettings.getInstance().isPaired()
                ? Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS
                : Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS;
    }

    private void setupFocusHighlight(final View finalView, RowContext row) {
        finalView.setFocusable(true);
        // LONG_TEXT views get no touch highlight, but every view still gets the focus highlight
        // and the long-press listener.
        if (row.inputType != FieldType.LONG_TEXT) {
            finalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        finalView.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.DrawableIds.highlightBackground));
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                            event.getAction() == MotionEvent.ACTION_UP) {
                        finalView.setBackgroundDrawable(null);
                    }
                    // Returning false lets the touch continue to click and long-click handling, so
                    // the highlight is only visual.
                    return false;
                }
            });
        }
        finalView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    finalView.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.DrawableIds.highlightBackground));
                } else {
                    finalView.setBackgroundDrawable(null);
                }
            }
        });
        // A long press runs FieldLongClickCopyTask, which sends the display text to the session
        // status.
        finalView.setOnLongClickListener(new FieldLongClickListener(this, row));
    }

    private void setLinkClickListener(View target, FormField field, BaseController.LinkType linkType, RowContext row) {
        target.setOnClickListener(new FieldLinkClickListener(this, field, row, linkType));
    }

    @Override
    protected View createRowView(FormBase.FieldEntry entry, ViewGroup container, RowContext row, Transaction tran) throws DataException {
        FormField field = entry.field;

        // The builders add their rows to row.container, so it must be set before they run.
        row.container = container;
        // bindField runs first; the switch and builders read the row's fields after it.
        bindField(row, field, tran);

        switch(row.inputType) {
            case ICON:
            case CARD_TEMPLATE:
                // ICON and CARD_TEMPLATE input types throw AssertionError instead of producing a
                // view.
                throw new AssertionError();
            case LONG_TEXT:
                return buildLongTextRow(row, tran);
            case MAILING_ADDRESS:
                return buildMailingAddressRow(row, tran);
            default:
                return buildDefaultRow(row, tran);
        }
    }
}

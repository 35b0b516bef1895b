/*
 * Builds the scrolling Android layout for a form bound to one target object, and leaves each entry
 * row to subclasses through createRowView. createView drives the whole build. It updates the mask
 * from the navigation state and registers the target's type group with the binding. It then looks
 * up the Android form definition of the primary type, builds and filters the field groups, and
 * adds each group's optional header and its rows into a padded vertical layout inside a ScrollView
 * before the bindings are applied. formLayout and firstView are assigned while createView runs, so
 * the section helpers and showKeyboardOnFirstField depend on it having run first.
 */
package com.fensalix.bfolders.android.forms;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.binding.TypeGroup;
import com.fensalix.bfolders.forms.FormBase;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormSection;
import com.fensalix.bfolders.forms.FormState;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.text.DateFormat;
import java.util.List;

/**
 * The class builds the main layout of form ui.
 */
public abstract class AbstractFormView extends FormBase {

    protected static final boolean DEBUG = false;

    protected Activity activity;
    /**
     * Date format built from the activity's system date settings at construction and kept for
     * subclasses.
     */
    protected DateFormat dateFormat;

    /**
     * Vertical content layout inside the scroll view, assigned by createView; section headers and
     * rows are added here.
     */
    private ViewGroup formLayout;
    /**
     * First non-null row view of the form, focused by showKeyboardOnFirstField; stays null until
     * some group yields a row.
     */
    private View firstView;

    /**
     * The binding gets the same readOnly flag as the form, and readOnly is also stored in the
     * inherited field.
     */
    public AbstractFormView(Activity activity, Object target, boolean readOnly) {
        super(
                new ObjectBinding(AppController.getInstance2(), target, readOnly),
                AppController.getInstance2(), Platform.ANDROID);

        this.readOnly = readOnly;
        this.activity = activity;
        this.dateFormat = android.text.format.DateFormat.getDateFormat(activity);
    }

    /**
     * Reports the readOnly flag passed to the constructor.
     */
    public boolean isCreating() {
        return readOnly;
    }

    /**
     * The bound object and the controller, for the row listeners of this package.
     */
    Object getTarget() {
        return target;
    }

    BaseController getSession() {
        return session;
    }

    /**
     * Must run before showKeyboardOnFirstField or the row helpers, because it assigns formLayout
     * and firstView; the caller receives the ScrollView.
     */
    public ViewGroup createView(NavigationState navState, Transaction txn) throws DataException {

        updateMask(navState);

        TypeGroup typeGroup = binding.addTypeGroup(txn);

        FormDefinition formDefinition = ItemTypeRegistry.getItemType(typeGroup.getPrimaryType())
                .getForm(Platform.ANDROID);
        List<FieldGroup> fieldGroups = buildGroups(formDefinition, typeGroup);
        filterVisible(fieldGroups, txn);

        // Root layout scroll view
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        ScrollView scroll = new ScrollView(activity);
        scroll.setLayoutParams(rootLayoutParams);
        scroll.setScrollContainer(true);
        // Stretches the content to the viewport height when the form is shorter than the visible
        // area.
        scroll.setFillViewport(true);

        // Content layout
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 3 dp converted to pixels for this display, used as padding on all four sides.
        int margin = UiHelper.dpToPx(activity, 3);
        contentLayout.setPadding(margin, margin, margin, margin);
        // Sections go into this inner layout rather than into the ScrollView, which takes only one
        // direct child.
        formLayout = contentLayout;
        scroll.addView(contentLayout);

        // Add fields
        for (int i = 0; i < fieldGroups.size(); i++) {
            // With three groups, i = 0 is the first and i = 2 is the last; a single group is both.
            boolean lastGroup = i == fieldGroups.size() - 1;
            boolean firstGroup = i == 0;
            FieldGroup group = fieldGroups.get(i);
            addSection(group, firstGroup, lastGroup, formDefinition, txn);
        }

        // Applied once, after every section has been added.
        binding.applyBindings(txn);

        // The keyboard is raised only when readOnly is set and the transaction reports the target
        // as new.
        if (readOnly && txn.isNew(target)) {
            showKeyboardOnFirstField();
        }

        return scroll;
    }

    private void addSection(
            final FieldGroup group,
            boolean isFirstGroup,
            boolean isLastGroup,
            FormDefinition form,
            Transaction txn) throws DataException {

        // In readOnly mode any group that has a header shows it; otherwise the header must also be
        // marked collapsed. For example, a group with a header that is not collapsed gets a header
        // row only when readOnly is true.
        boolean renderHeader = readOnly
                ? (group.isHeaderless() == false)
                : group.isHeaderless() == false && group.header.collapsed;

        if (renderHeader) {
            addSectionHeader(group.header, formLayout, isFirstGroup);
        }

        // Add values and buttons
        View separator = buildRows(group, formLayout, renderHeader, txn);

        // A group with no entries returns null here, so firstView is taken from the first later
        // group that has rows.
        if (firstView == null) {
            firstView = separator;
        }
    }

    /**
     * Gives each entry a fresh RowContext with its position and header flags, so one entry alone
     * is both first and last. The container is passed to createRowView as an argument rather than
     * set on the context. Returns the view made for entry 0, or null for an empty group.
     */
    private View buildRows(FieldGroup group, ViewGroup container, boolean hasHeader, Transaction txn) throws DataException {
        View firstEntryRow = null;
        for (int i = 0; i < group.entries.size(); i++) {
            RowContext rowContext = new RowContext();
            rowContext.first = i == 0;
            rowContext.last = i == group.entries.size() - 1;
            rowContext.showHeader = hasHeader;

            View entryRow = createRowView(group.entries.get(i), container, rowContext, txn);
            if (i == 0) firstEntryRow = entryRow;
        }
        return firstEntryRow;
    }

    /**
     * The icon and title share one horizontal row. The separator is added to layout below that
     * row. The first group skips the top spacing so the form starts at the padding.
     */
    private void addSectionHeader(FormSection section, ViewGroup layout, boolean isFirstGroup) {
        LinearLayout wrap = addRow(layout, !isFirstGroup);

        // Icon
        if (section.kind != null) {
            // The resolver gives null for the first kind, which leaves this view with no image
            // while it still takes its square size.
            Drawable drawable = FormIconResolver.getIconDrawable(activity, section.kind);
            ImageView iconView = new ImageView(activity);
            iconView.setImageDrawable(drawable);
            // getDimension returns pixels, rounded here to a whole pixel for both width and
            // height.
            int size = Math.round(activity.getResources().getDimension(ResourceIds.DimenIds.sectionIconSize));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            iconView.setLayoutParams(iconParams);
            wrap.addView(iconView);
        }

        // Title
        if (section.title != null) {
            TextView textView = new TextView(activity);
            textView.setText(section.title);
            wrap.addView(textView);
            // Weight 1 lets the title take the width left in the row after the icon.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.leftMargin = UiHelper.dpToPx(activity, 5);
            textView.setLayoutParams(textParams);
        }

        // Separator
        View separator = new View(activity);
        separator.setBackgroundResource(ResourceIds.MenuIds.sectionSeparator);
        // y is 3 dp in pixels and serves as both the line's height and its top and bottom margins.
        int y = UiHelper.dpToPx(activity, 3);
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, y);
        params.setMargins(0, y, 0, y);
        separator.setLayoutParams(params);
        // Added to layout rather than wrap, so the line spans the full width under the header row.
        layout.addView(separator);
    }

    /**
     * Subclasses build the view for one entry; the view returned for a group's first entry may
     * become firstView.
     */
    protected abstract View createRowView(FieldEntry entry, ViewGroup container,
                                          RowContext rowContext, Transaction txn) throws DataException;

    /**
     * Adds a square button of the imageButtonSize dimension, centred vertically, with 2 dp side
     * margins and 7 dp padding, and returns it to the caller.
     */
    protected View addImageButton(LinearLayout container, Drawable drawable) {
        int size = Math.round(activity.getResources().getDimension(ResourceIds.DimenIds.imageButtonSize));
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(size, size);
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageLayoutParams.rightMargin = imageLayoutParams.leftMargin = UiHelper.dpToPx(activity, 2);
        ImageButton imageButton = new ImageButton(activity);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setImageDrawable(drawable);
        imageButton.setBackgroundDrawable(activity.getResources().getDrawable(ResourceIds.DrawableIds.imageButtonBackground));
        imageButton.setLayoutParams(imageLayoutParams);
        int padding = UiHelper.dpToPx(activity, 7);
        imageButton.setPadding(padding, padding, padding, padding);
        container.addView(imageButton);
        return imageButton;
    }

    protected LinearLayout addRow(ViewGroup container, boolean topSpacing) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so the row fills the width
        // and wraps its height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        if (topSpacing) {
            layoutParams.topMargin = UiHelper.dpToPx(activity, 7);
        }
        layout.setLayoutParams(layoutParams);
        container.addView(layout);
        return layout;
    }

    @Override
    public void refresh() {
        // The activity and its focused view are captured now, so the delayed task hides the
        // keyboard of the view that had focus when refresh was called.
        final Activity topActivity = AppController.getInstance2().getTopActivity();
        final View focus = topActivity != null ? topActivity.getCurrentFocus() : null;

        // Hide the keyboard of the focused view after a delay
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (topActivity != null) {
                    UiHelper.hideKeyboard(topActivity, focus);
                }
            }
        };

        AppController.getInstance2().postWithPriority(task, 300);

        // super.refresh runs at once, ahead of the posted keyboard hide.
        super.refresh();
    }

    public void showKeyboardOnFirstField() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // firstView is read when the task runs, and the check covers a form that produced
                // no rows.
                if (firstView == null) return;
                UiHelper.focusAndShowKeyboard(activity, firstView);
            }
        };
        AppController.getInstance2().postWithPriority(run, 300);
    }

    // Holds state for the row being created
    static class RowContext extends FormState {
        boolean first;
        boolean last;
        boolean showHeader;
        /**
         * Not assigned by buildRows, which hands the container to createRowView directly.
         */
        ViewGroup container;
    }
}

/*
 * Base for item forms: it turns a form definition into ordered groups of fields, drops those that
 * should not be displayed, and fills a FormState for each rendered field. buildGroups walks the
 * definition, its parent type forms and its mixins through collectElements. filterVisible then
 * prunes the groups, and bindField and formatValue produce the per-field state and text. The
 * readOnly flag and the mask pattern set by updateMask are shared state that change visibility,
 * editability, type inference and masking.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.binding.BindingGroup;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.binding.TypeGroup;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class FormBase {

    /**
     * Pairs a field with the binding group its values come from: mixin fields get the group
     * returned by addMixinGroup, other fields the group passed to buildGroups.
     */
    public static class FieldEntry {
        public FormField field;
        public BindingGroup binding;

        public FieldEntry(FormField field, BindingGroup binding) {
            this.field = field;
            this.binding = binding;
        }
    }
    
    /**
     * A run of fields under an optional section header; a null header marks the group created for
     * fields that appear before any section.
     */
    public static class FieldGroup {
        public FormSection header;
        public List<FieldEntry> entries = new ArrayList<FieldEntry>(5);

        private FieldGroup() { }
        
        static FieldGroup ofHeader(FormSection header) {
            FieldGroup group = new FieldGroup();
            group.header = header;
            return group;
        }
        
        static FieldGroup ofHeaderless() {
            return new FieldGroup();
        }
        
        public boolean isHeaderless() {
            return header == null;
        }

        
    }

    protected Pattern mask;
    
    protected boolean readOnly;

    
    protected BaseController session;
    
    protected Platform settings;
    
    protected ObjectBinding binding;
    protected Object target;

    protected FormBase(ObjectBinding binding, BaseController session, Platform settings) {
        this.binding = binding;
        // The target object is captured once here, while bindField reads binding.getObject() again
        // for the field values.
        this.target = binding.getObject();
        this.session = session;
        this.settings = settings;
    }

    private void collectElements(FormDefinition form, BindingGroup maskBinding, List<FieldGroup> groups) {
        // Parent forms are collected first, so inherited fields come before this form's own fields
        // and may share the parent's last group.
        if (form.parentType != null) {
            FormDefinition parentForm = ItemTypeRegistry.getItemType(form.parentType).getForm(settings);
            if (parentForm != null) {
                collectElements(parentForm, maskBinding, groups);
            }
        }
        
        if (form.elements == null) return;
        for (int i = 0; i < form.elements.length; i++) {
            FormElement element = form.elements[i];
            if (element instanceof FormField) {
                // A field seen before any section opens a headerless group; later fields go into
                // whichever group is last, which may have been opened by a parent or mixin form.
                if (groups.size() == 0) {
                    groups.add(FieldGroup.ofHeaderless());
                }
                FieldGroup group = groups.get(groups.size() - 1);
                group.entries.add(new FieldEntry((FormField) element,maskBinding));
            }
            else if (element instanceof FormSection) {
                // start new group
                groups.add(FieldGroup.ofHeader((FormSection)element));
            } 
            else if (element instanceof TextValue) {
                String mixinName = ((TextValue) element).text;
                FormDefinition mixinForm = ItemTypeRegistry.getItemType(mixinName).getForm(settings);
                // A TextValue names a mixin type, whose form is expanded in place with its fields
                // bound to a new mixin group on the binding.
                collectElements(mixinForm, binding.addMixinGroup(mixinName), groups);
                
            }
            else {
                throw new Error(); // unknown form element
            }
        }
    }
    
    protected void filterVisible(List<FieldGroup> groups, Transaction tx) throws DataException {
        // Only editable forms drop hidden, icon and card-template fields; with readOnly set every
        // field is kept, though empty groups are still removed below.
        if (!readOnly) {
            for (FieldGroup group : groups) {
            	for (Iterator<FieldEntry> t = group.entries.iterator() ; t.hasNext();) {
            		FieldEntry entry = t.next();
            		
            		FieldType fieldType = entry.field.getFieldType(tx,target);

                    // never show pictures or card templates in the form view
                    if (!entry.field.isShown(tx,target) || fieldType == FieldType.ICON || fieldType == FieldType.CARD_TEMPLATE) {
            			t.remove();
                        continue;
                    }
            	} 
            }
        }
        // This runs in both modes, so a section whose fields were all removed disappears together
        // with its header.
        for (Iterator<FieldGroup> t = groups.iterator(); t.hasNext();) {
            if (t.next().entries.size() == 0) {
                t.remove();
            }
        }
    }

    public void refresh() {
        binding.clearObject();
    }
    
    protected List<FieldGroup> buildGroups(FormDefinition definition, TypeGroup maskBinding) {
        List<FieldGroup> groups = new ArrayList<FieldGroup>(5);
        collectElements(definition, maskBinding, groups);
        return groups;
    }

    public ObjectBinding getBinding() {
        return binding;
    }
    

    protected String formatValue(FormState state, Transaction tx) throws DataException {
        
        String cardTemplatePrefix;
        
        // Only custom fields on card templates get a prefix: the field type and emphasis in square
        // brackets, separated by a comma and followed by a space.
        if (state.cardTemplate && state.custom) {
           EmphasisLevel c =  state.field.getEmphasis(tx, target);
           cardTemplatePrefix = "[" + state.field.getFieldType(tx, target) + ", " + c + "] ";
        }
        else {
            cardTemplatePrefix = "";
        }
        
        String baseValue = state.field.getDisplayText(tx,target,state.item);

        // When masked, the real text is replaced by six bullet characters, but any card-template
        // prefix is still added.
        String s = (state.masked ? "\u2022\u2022\u2022\u2022\u2022\u2022" : baseValue);

        return cardTemplatePrefix + s;
    }


    protected void updateMask(NavigationState position) {
        // The mask is cleared first so that it holds the search pattern only while the search view
        // is shown.
        mask = null;
        if (position.getDataView() == DataViewRegistry.SEARCH_VIEW) {
            mask = BaseController.getInstance().searchFolders.getPattern();
        }
    }
    
    
    protected void bindField(FormState state, FormField field, Transaction tx) throws DataException {
        state.field = field;
        state.item = SyncManager.getInstance().getSession();
        Object item = binding.getObject();
        state.inputType = field.getFieldType(tx, item);
        state.textStyle = field.getEmphasis(tx, item);
        state.text = field.getLabel(tx, item);
        
        Visibility editable = field.getVisibility();
        
        int length = state.text.length();
        // Empty text is never editable; EDIT_MODE_ONLY fields follow readOnly, and any other
        // visibility is editable only when it is ALWAYS. For example, the text "abc" with ALWAYS
        // gives true, while "" gives false for every visibility.
        state.editable = (length <= 0 
                ? false 
                : editable == Visibility.EDIT_MODE_ONLY 
                ? readOnly 
                : editable == Visibility.ALWAYS);
        
        if (!readOnly) {
            // determine type of custom fields
            if (field instanceof CustomField) {
                // Custom fields left on AUTO get a concrete type guessed from their value. The
                // checks run in order: phone (only when paired), then email, then URL, and
                // anything else falls back to TEXT.
                if (state.inputType == FieldType.AUTO) {
                    String text = (String) field.getValue(tx, item);
                    if (SyncManager.getInstance().isPaired() 
                            && ContactPatterns.isPhoneNumber(text)) {
                        state.inputType = FieldType.PHONE;
                    }
                    else if (ContactPatterns.EMAIL_PATTERN.matcher(text).matches()) {
                        state.inputType = FieldType.EMAIL;
                    }
                    else if (ContactPatterns.URL_PATTERN.matcher(text).matches()) {
                        state.inputType = FieldType.URI_UNC;
                    }
                    else {
                        state.inputType = FieldType.TEXT;
                    }
                }
            }
        }

        // Figure out if it's a card template
        state.cardTemplate = "jla:CardTemplate".equals(tx.getPrimaryType(target));
        
        // Figure out if the field is custom
        state.custom = field instanceof CustomField;

        boolean masked;
        
        // Passwords are masked while online and secret numbers while closed; neither is masked on
        // card templates or read-only forms.
        if (!readOnly && !state.cardTemplate) {

            masked = false;
            if (state.inputType == FieldType.PASSWORD && SyncManager.getInstance().isOnline()) {
                masked = true;
            }
            if (state.inputType == FieldType.SECRET_NUMBER && SyncManager.getInstance().isClosed()) {
                masked = true;
            }

        }
        else {
            // no masking for card templates or when readOnly is set
            masked = false;
        }
        state.masked = masked;
    }

   
}

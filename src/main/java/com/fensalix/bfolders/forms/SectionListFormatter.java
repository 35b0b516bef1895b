/*
 * Plain-text counterpart of the HTML detail view: the item's title line, then each visible form
 * section as an optional header line followed by one "label: value" line per field. Virtual
 * folders give only their name, with no trailing newline. Nothing is escaped, and values are read
 * from the inherited target.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.app.ItemType;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.binding.TypeGroup;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.List;

public class SectionListFormatter extends FormBase {

    public SectionListFormatter(ObjectBinding target, BaseController controller, Platform platform) {
        super(target, controller, platform);
    }

    /**
     * Sections add no blank line after their last field, so consecutive sections run together.
     */
    private String renderSectionText(FieldGroup section, DateFormats settings, Transaction ctxt) throws DataException {

        FormSection sectionInfo = section.header;
        String text = "";

        if (sectionInfo != null) {
            text+= sectionInfo.title + ItemFormatter.NEWLINE;
        }

        for(FieldEntry entry: section.entries) {
            FormField field = entry.field;

            FormState state = new FormState();
            bindField(state, field, ctxt);

            // A label prefix appears only when the bound state marks the field editable and its
            // label text is non-empty; otherwise the line holds just the value.
            if (state.editable && state.text != null && state.text.length() > 0) {
                text+=state.text + ": ";
            }

            String value = field.getDisplayText(ctxt, target, settings);
            text += value + ItemFormatter.NEWLINE;
        }

        return text;
    }


    public String renderText(Object item, DateFormats settings, Transaction ctxt) throws DataException {

        String text = "";

        if (item instanceof VirtualFolder) {
            text+=((VirtualFolder)item).getName();
        } else {

            TypeGroup typeGroup = binding.addTypeGroup(ctxt);
            ItemType itemType = ItemTypeRegistry.getItemType(typeGroup.getPrimaryType());
            // The form comes from the primary type's ItemType using the inherited settings field,
            // whereas field values use the settings argument.
            FormDefinition form = itemType.getForm(this.settings);
            List<FieldGroup> groups = buildGroups(form, typeGroup);
            filterVisible(groups, ctxt);

            // Add title
            text+= ItemFormatter.getTitle(item, ctxt, this.settings) + ItemFormatter.NEWLINE;

            // Add each field in each section
            for (FieldGroup group : groups) {
                text+= renderSectionText(group, settings, ctxt);
            }

        }

        return text;
    }

}

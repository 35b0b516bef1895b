/*
 * Undoable command that turns the selected card into a new card template named by the caller.
 * canSaveAsTemplate gates it. doOperation gets the template list and builds a jla:CardTemplate
 * there, copying the card's custom field labels, non-default types and styles, and its icon. It
 * then navigates to the card templates view with the new template as the target item.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.CardItemType;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class SaveAsTemplateOperation extends UndoableOperation {

    private String templateName;

    public SaveAsTemplateOperation(final String templateName) {
        super(CMsg.lookup("saveAsTemplateOperation.saveAsTemplate"));
        this.templateName = templateName;
    }

    static boolean canSaveAsTemplate(final NavigationState state,
            final Transaction transaction) throws DataException {
        // A null state or transaction, no selected item, or a virtual folder each give false
        // before any type lookup.
        if ((state == null) || (transaction == null)) {
            return false;
        }
        final Object selectedItem = state.getSelectedItem();
        if (selectedItem == null) {
            return false;
        }
        if (selectedItem instanceof VirtualFolder) {
            return false;
        }
        // only cards can be saved as templates
        return "jla:Card".equals(transaction.getPrimaryType(selectedItem));
    }

    /**
     * The card's custom field labels become the template's field value text: each field's label on
     * the card is stored as that field's value on the template.
     */
    private Object buildTemplate(final Object templateList,
            final Object cardToConvert, final Transaction transaction)
            throws DataException {
        final Object result =
                transaction.addItem(templateList, "jla:CardTemplate");

        transaction.setPropertyAsString(result, "jla:title", templateName);

        // copy the custom field settings and the icon of the card
        for (final FormElement element : CardItemType.getInstance().getForm(this.app.platform).elements) {
            if (element instanceof CustomField) {
                final CustomField field = (CustomField) element;
                field.setValueText(field.getLabel(transaction, cardToConvert), transaction, result);
                final FieldType fieldType =
                        field.getFieldType(transaction, cardToConvert);
                // AUTO type and NORMAL emphasis are left unset, so the template stores only
                // settings that differ from these defaults.
                if (fieldType != FieldType.AUTO) {
                    field.setInputType(fieldType, transaction, result);
                }
                final EmphasisLevel emphasis = field.getEmphasis(transaction, cardToConvert);
                if (emphasis != EmphasisLevel.NORMAL) {
                    field.setStyle(emphasis, transaction, result);
                }
            } else if (element instanceof SimpleFormField) {
                final SimpleFormField field = (SimpleFormField) element;
                final FieldType type = field.getFieldType(transaction, cardToConvert);
                // Among simple fields only the icon is copied, and the field type is read from the
                // card.
                if (type == FieldType.ICON) {
                    field.setValue(field.getDisplayText(transaction, cardToConvert,
                            SyncManager.getInstance().getSession()), transaction, result);
                }
            }
        }
        return result;
    }

    @Override
    protected void doOperation(final Transaction transaction,
            final IProgressMonitor monitor) throws DataException, SyncException {
        final NavigationState state = rootNode.currentLocation();
        // The check is repeated against the location at run time; if it fails, no template is
        // created.
        if (canSaveAsTemplate(state, transaction)) {
            final Object templateList =
                    FolderAppInitializer.getCardTemplateList(transaction);
            final Object selectedItem = state.getSelectedItem();
            if (selectedItem != null) {
                final Object templateItem =
                        buildTemplate(templateList, selectedItem, transaction);
                // Switches to the card templates view at its root, pointing at the newly built
                // template.
                rootNode.setLocation(
                        transaction,
                        monitor,
                        DataViewRegistry.CARD_TEMPLATES_VIEW,
                        DataViewRegistry.CARD_TEMPLATES_VIEW
                                .getRoot(transaction), templateItem);
            }
        }
    }

}

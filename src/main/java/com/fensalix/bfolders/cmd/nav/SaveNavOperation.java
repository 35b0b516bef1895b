/*
 * Saves the edit of a navigation state and provides static helpers that push a card template's
 * settings onto every card using it. execute replaces the normal doOperation path: it requires an
 * edit-mode state, delegates to the navigator's saveEdit with this operation's history, and keeps
 * the returned state. The helpers walk the whole item tree from the root, matching jla:Card items
 * whose jla:tmpl property equals the template's UniqueID. applyTemplateGlobally copies template
 * settings into each match, filling values and notes only where the card's are blank.
 */
package com.fensalix.bfolders.cmd.nav;

import com.fensalix.bfolders.app.CardItemType;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.UndoableOperation;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;
import com.fensalix.xwork.Result;
import com.fensalix.xwork.ServiceLocator;
import com.fensalix.xwork.Status;

import java.util.ArrayList;
import java.util.List;

public class SaveNavOperation extends UndoableOperation {

	/**
	 * Recursively collects the Cards below the given item that have the specified template
	 */
	private static void collectTemplateCards(Object root, final UniqueID templateID,
			final Transaction transaction, final List<Object> result)
			throws StorageException {
		
		// Pre-order walk: each item is tested, then all its children are visited, including
		// children of matching cards.
		if ("jla:Card".equals(transaction.getPrimaryType(root)) &&
			templateID.equals(transaction.getPropertyAsUniqueID(root, "jla:tmpl"))) {
			result.add(root);
		}
		
		ItemIterator iter = transaction.getItems(root);
		while (iter.hasNext()) {
			collectTemplateCards(iter.nextItem(), templateID, transaction, result);
		}
	}

	/**
	 * Gets the list of Cards that have the SpecifiedTemplate
	 * 
	 * @param templateID
	 *            UniqueID of the template to find Cards that have this parent
	 * @param transaction
	 *            Transaction to use while finding the Cards
	 * @return List of Cards that have this template
	 * @throws DataException
	 *             in case of any troubles
	 */
	public static List<Object> findCardsByTemplate(final UniqueID templateID,
			final Transaction transaction) throws DataException {
		// An empty list comes back when no card matches.
		List<Object> result = new ArrayList<Object>();
		collectTemplateCards(transaction.getRootItem(), templateID, transaction, result);
		return result;
	}
	
	/**
	 * checks if it is case when we need to apply a template "globally"
	 * 
	 * 
	 * @return instance of UniqueID, null if there are nothing to do
	 */
	public static UniqueID getDirtyTemplateId(final NavigationState state,
			final Transaction transaction) throws DataException {
		// Returns the id only for a selected template that already existed and has unsaved
		// changes; a new or clean item, or any other type, yields null.
		final Object selectedItem = state.getSelectedItem();
		if (selectedItem != null && !transaction.isNew(selectedItem) &&
				transaction.isDirty(selectedItem) &&
				"jla:CardTemplate".equals(transaction.getPrimaryType(selectedItem))) {
			return transaction.getUniqueID(selectedItem);
		}
		return null;
	}

	private static void applyTemplateToCards(Object root, final UniqueID templateID, 
			final Object template, IProgressMonitor monitor, final Transaction transaction)
			throws DataException {

		if ("jla:Card".equals(transaction.getPrimaryType(root)) &&
			templateID.equals(transaction.getPropertyAsUniqueID(root, "jla:tmpl"))) {
			copyTemplateFields(root, transaction, template);
		}
		
		// Ticks once per visited item, not per matched card, in line with the item-count estimate
		// used as the task total.
		if (monitor != null) {
			monitor.worked(1);
		}
		
		ItemIterator iter = transaction.getItems(root);
		while (iter.hasNext()) {
			applyTemplateToCards(iter.nextItem(), templateID, template, monitor, transaction);
		}
	}

	/**
	 * Label, style and input type always overwrite the card's, while a field value is copied only
	 * when the template's is non-blank and the card's is blank. Example: template value "Red" with
	 * card value "  " gives "Red"; a card value "Blue" stays.
	 */
	private static void copyTemplateFields(final Object card, final Transaction transaction, final Object template) throws DataException, StorageException, ValueFormatException {
	    // copy the custom field settings, empty values and the icon from the template
        for (final FormElement element : CardItemType.getInstance().getForm(
                BaseController.getInstance().platform).elements) {
            if (element instanceof CustomField) {
                final CustomField field = (CustomField) element;
                field.setValueText(field.getLabel(transaction, template), transaction, card);
                field.setStyle(field.getEmphasis(transaction, template), transaction, card);
                field.setInputType(field.getFieldType(transaction, template), transaction, card);
                final String value = field.getDisplayText(transaction, template, SyncManager.getInstance().getSession());
                if (value.trim().length() > 0 && 
                	field.getDisplayText(transaction, card, SyncManager.getInstance().getSession()).trim().length() == 0) {
                	field.setValue(value, transaction, card);
                }
            } else if (element instanceof SimpleFormField) {
                final SimpleFormField field = (SimpleFormField) element;
                // The field type is read from the card, while the icon text comes from the
                // template.
                final FieldType type = field.getFieldType(transaction, card);
                if (type == FieldType.ICON) {
                    field.setValue(field.getDisplayText(transaction, template,
                            SyncManager.getInstance().getSession()), transaction, card);
                }
            }
        }

		// now merge notes (copy them if container is empty)
	    final String note = transaction.getPropertyAsText(template, "jlas:note");
	    // A note is copied only into a card whose note is blank, and the jla:HasNote mixin is
	    // added along with it.
	    if (note.trim().length() > 0 && transaction.getPropertyAsText(card, "jlas:note").trim().length() == 0) {
	    	transaction.setPropertyAsString(card, "jlas:note", note);
	    	transaction.addMixin(card, "jla:HasNote");
	    }
	}

	
	/**
	 * Apply any changes of template to all cards that has the same one
	 * 
	 * @throws DataException 
	 */
	public static void applyTemplateGlobally(UniqueID templateId, Transaction transaction, IProgressMonitor monitor) throws DataException {
		
		// Bulk mode starts before the lookup; an unknown template id then returns without visiting
		// any card.
		transaction.beginBulkMode();
		Object template = FolderAppInitializer.findCardTemplate(templateId, transaction);
		if (template == null) {
			return;
		}
		if (monitor != null) {
			monitor.beginTask(CMsg.lookup("op.applyTemplateGlobally.descr"), 
					transaction.getItemCountEstimate());
		}
		applyTemplateToCards(transaction.getRootItem(), templateId, template, monitor, transaction);
	}
	
	/**
	 * Taken from the BaseController singleton at construction; navigator performs the actual save.
	 */
	protected BaseController controller = BaseController.getInstance();
    protected Navigator navigator = BaseController.getInstance()
            .getNavigation();
	/**
	 * Replaced by the state saveEdit returns, so getNavState gives the saved state after a
	 * successful execute.
	 */
	private NavigationState state;
	/**
	 * keepSelection and applyToAll are passed unchanged to saveEdit.
	 */
	private boolean keepSelection;
	private boolean applyToAll;

	public SaveNavOperation(NavigationState state, boolean keepSelection,
			boolean applyToAll) {
		super(CMsg.lookup("op.save.label"));
		this.state = state;
		this.keepSelection = keepSelection;
		this.applyToAll = applyToAll;
	}


	@Override
	protected void doOperation(final Transaction transaction,
			final IProgressMonitor monitor) throws DataException, SyncException {
        // this should never be called because execute is overridden completely
	}

	public NavigationState getNavState()
	{
	    return state;
	}
	
	@Override
	public Result execute(IProgressMonitor monitor,
			ServiceLocator serviceLocator) {
		// A null state counts as nothing to save and returns OK; a state outside edit mode returns
		// FAILED without calling the navigator.
		NavigationState state2 = state;
		if (state2 == null) {
			return Status.OK;
		} else if (!state2.isEditMode()) {
			return Status.FAILED;
		}
		
		// Any exception from saveEdit becomes an error status instead of propagating, and state
		// then keeps its old value.
		try {
			state = navigator.saveEdit(state2, keepSelection, applyToAll, monitor, getHistory());
		} catch (final Exception e) {
			return toErrorStatus(e);
		}
		return Status.OK;
	}

	/**
	 * Answers true whatever the save changed.
	 */
	@Override
	public boolean isNoOp() {
		return true;
	}
}

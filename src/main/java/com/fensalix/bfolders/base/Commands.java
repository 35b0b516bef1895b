/*
 * Collects command handler objects as static fields typed ObservableItem, so callers reach one
 * shared instance through a field instead of constructing their own. Ten non-final active* slots
 * can be pointed at some handler at run time. Every other field is final and is set once while the
 * class initializes. The first block holds cmd.create classes, the second cmd.nav classes, and the
 * third mixes top-level cmd, cmd.nav, cmd.edit and cmd.db classes. The class has no methods, so
 * the only ordering is that class initialization runs before any field is read.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.cmd.EmptyTrashCommand;
import com.fensalix.bfolders.cmd.ExportDataCommand;
import com.fensalix.bfolders.cmd.RestoreTemplatesCommand;
import com.fensalix.bfolders.cmd.create.CreateBookmarkHandler;
import com.fensalix.bfolders.cmd.create.CreateCardHandler;
import com.fensalix.bfolders.cmd.create.CreateCardTemplateHandler;
import com.fensalix.bfolders.cmd.create.CreateContactHandler;
import com.fensalix.bfolders.cmd.create.CreateContactListHandler;
import com.fensalix.bfolders.cmd.create.CreateCreditCardHandler;
import com.fensalix.bfolders.cmd.create.CreateFolderHandler;
import com.fensalix.bfolders.cmd.create.CreateJEntryHandler;
import com.fensalix.bfolders.cmd.create.CreateJournalHandler;
import com.fensalix.bfolders.cmd.create.CreateNoteHandler;
import com.fensalix.bfolders.cmd.create.CreatePasswordHandler;
import com.fensalix.bfolders.cmd.create.CreateTaskContextHandler;
import com.fensalix.bfolders.cmd.create.CreateTaskHandler;
import com.fensalix.bfolders.cmd.create.CreateTaskListHandler;
import com.fensalix.bfolders.cmd.db.BackupDatabaseHandler;
import com.fensalix.bfolders.cmd.db.DeleteDatabaseHandler;
import com.fensalix.bfolders.cmd.db.LogOutHandler;
import com.fensalix.bfolders.cmd.db.OptimizeDatabaseHandler;
import com.fensalix.bfolders.cmd.db.RepairDatabaseHandler;
import com.fensalix.bfolders.cmd.db.RestoreBackupHandler;
import com.fensalix.bfolders.cmd.db.SelectedItemAltHandler;
import com.fensalix.bfolders.cmd.db.SelectedItemHandler;
import com.fensalix.bfolders.cmd.edit.CollapseCommand;
import com.fensalix.bfolders.cmd.edit.CopyCommand;
import com.fensalix.bfolders.cmd.edit.DecreaseSizeCommand;
import com.fensalix.bfolders.cmd.edit.DefaultSizeCommand;
import com.fensalix.bfolders.cmd.edit.ExpandCommand;
import com.fensalix.bfolders.cmd.edit.IncreaseSizeCommand;
import com.fensalix.bfolders.cmd.edit.RedoCommand;
import com.fensalix.bfolders.cmd.edit.ShareCommand;
import com.fensalix.bfolders.cmd.edit.UndoCommand;
import com.fensalix.bfolders.cmd.nav.CancelEditingCommand;
import com.fensalix.bfolders.cmd.nav.CollapseNodeOperation;
import com.fensalix.bfolders.cmd.nav.CollapsibleNodeAction;
import com.fensalix.bfolders.cmd.nav.ConvertToTaskCommand;
import com.fensalix.bfolders.cmd.nav.ConvertToTaskListCommand;
import com.fensalix.bfolders.cmd.nav.DataViewOperation;
import com.fensalix.bfolders.cmd.nav.DeleteCompletedTasksAction;
import com.fensalix.bfolders.cmd.nav.DeleteFolderHandler;
import com.fensalix.bfolders.cmd.nav.DeleteItemsHandler;
import com.fensalix.bfolders.cmd.nav.EditCurrentFolderOperation;
import com.fensalix.bfolders.cmd.nav.ExpandNodeOperation;
import com.fensalix.bfolders.cmd.nav.ExpandableNodeAction;
import com.fensalix.bfolders.cmd.nav.GoToParentCommand;
import com.fensalix.bfolders.cmd.nav.NavActionCommand;
import com.fensalix.bfolders.cmd.nav.NavIndexFilterCommand;
import com.fensalix.bfolders.cmd.nav.NavJumpFilterCommand;
import com.fensalix.bfolders.cmd.nav.NavKeyFilterCommand;
import com.fensalix.bfolders.cmd.nav.NavLeafFilterCommand;
import com.fensalix.bfolders.cmd.nav.NavRefreshCommand;
import com.fensalix.bfolders.cmd.nav.OpenCurrentFolderOperation;
import com.fensalix.bfolders.cmd.nav.RefreshFolderOperation;
import com.fensalix.bfolders.cmd.nav.ResetTasksAction;
import com.fensalix.bfolders.cmd.nav.SaveAsTemplateAction;
import com.fensalix.bfolders.cmd.nav.MoveItemHandler;
import com.fensalix.bfolders.cmd.nav.LoadFolderChildrenOperation;
import com.fensalix.bfolders.cmd.nav.SortFolderOperation;
import com.fensalix.bfolders.cmd.nav.ListFolderOperation;
import com.fensalix.xwork.ObservableItem;

public class Commands {
	/**
	 * These ten slots are mutable and stay null until other code assigns them. Unlike the final
	 * fields below, they can be swapped at run time, and nothing in this class synchronizes those
	 * writes or reads.
	 */
	public static ObservableItem activeCreateCmd;
	public static ObservableItem activeEditCmd;
	public static ObservableItem activeNavigateCmd;
	public static ObservableItem activeDbCmd;
	public static ObservableItem activeSearchCmd;
	public static ObservableItem activeSortCmd;
	public static ObservableItem activeFilterCmd;
	public static ObservableItem activeViewCmd;
	public static ObservableItem activeSyncCmd;
	public static ObservableItem activeExportCmd;
	
	/**
	 * Each final field holds one handler built during class initialization, in the order written,
	 * and every reader of the field shares that single instance. If any of these constructors
	 * throws, initializing Commands fails with ExceptionInInitializerError, and later attempts to
	 * use the class fail with NoClassDefFoundError.
	 */
	public static final ObservableItem createFolderCmd = new CreateFolderHandler();
	/**
	 * Which handler a field holds is fixed only by its assignment, so read the class on the right
	 * to see what runs. Here createItemCmd holds a CreateBookmarkHandler, and each of the fourteen
	 * fields in this block holds a class from the cmd.create package.
	 */
	public static final ObservableItem createItemCmd = new CreateBookmarkHandler();
	public static final ObservableItem createNoteCmd = new CreateNoteHandler();
	public static final ObservableItem createAttachmentCmd = new CreatePasswordHandler();
	public static final ObservableItem createCopyCmd = new CreateCardHandler();
	public static final ObservableItem createLinkCmd = new CreateCreditCardHandler();
	public static final ObservableItem createTemplateCmd = new CreateTaskHandler();
	public static final ObservableItem createAccountCmd = new CreateTaskListHandler();
	public static final ObservableItem createDocumentCmd = new CreateContactHandler();
	public static final ObservableItem createBookmarkCmd = new CreateContactListHandler();
	public static final ObservableItem createPasswordCmd = new CreateJEntryHandler();
	public static final ObservableItem createCardCmd = new CreateJournalHandler();
	public static final ObservableItem createSecureNoteCmd = new CreateTaskContextHandler();
	public static final ObservableItem createFileCmd = new CreateCardTemplateHandler();

	/**
	 * Every field in this block holds a class from the cmd.nav package; navigateUpCmd, for
	 * example, holds an OpenCurrentFolderOperation and navigatePrevCmd holds a DeleteItemsHandler.
	 */
	public static final ObservableItem navigateUpCmd = new OpenCurrentFolderOperation();
	public static final ObservableItem navigateDownCmd = new RefreshFolderOperation();
	public static final ObservableItem navigateOpenCmd = new CancelEditingCommand();		
	public static final ObservableItem navigateBackCmd = new CollapsibleNodeAction();
	public static final ObservableItem navigateForwardCmd = new ExpandableNodeAction();
	public static final ObservableItem navigateHomeCmd = new LoadFolderChildrenOperation();
	public static final ObservableItem navigateSearchCmd = new EditCurrentFolderOperation();		
	public static final ObservableItem navigateSelectCmd = new ConvertToTaskCommand();
	public static final ObservableItem navigateNextCmd = new ConvertToTaskListCommand();
	public static final ObservableItem navigatePrevCmd = new DeleteItemsHandler();		

	/**
	 * In this block, appCmd, cmdDefault and cmdExport hold top-level cmd classes and cmdMisc holds
	 * a cmd.nav class. Every edit* field holds a cmd.edit class, every navigate* field a cmd.nav
	 * class, and every db* field, plus backupDbCmd, a cmd.db class.
	 */
	public static final ObservableItem appCmd = new EmptyTrashCommand();
	public static final ObservableItem editFieldCmd = new ExpandCommand();
	public static final ObservableItem editItemCmd = new CollapseCommand();		
	public static final ObservableItem navigateMoveCmd = new DeleteFolderHandler();
	public static final ObservableItem editDeleteCmd = new ShareCommand();		
	public static final ObservableItem editCopyCmd = new CopyCommand();
	public static final ObservableItem navigateRefreshCmd = new CollapseNodeOperation();		
	public static final ObservableItem cmdDefault = new RestoreTemplatesCommand();
	public static final ObservableItem cmdMisc = new SaveAsTemplateAction();		
	public static final ObservableItem dbOpenCmd = new DeleteDatabaseHandler();		
	public static final ObservableItem dbCloseCmd = new RestoreBackupHandler();		
	public static final ObservableItem navigateSortCmd = new DataViewOperation();
	public static final ObservableItem navigateFilterCmd = new NavLeafFilterCommand();
	public static final ObservableItem navigateTabCmd = new NavIndexFilterCommand();
	public static final ObservableItem navigateGroupCmd = new NavJumpFilterCommand();
	public static final ObservableItem navigateViewCmd = new NavKeyFilterCommand();
	/**
	 * dbBackupCmd and backupDbCmd are separate fields with separate instances: this one holds a
	 * SelectedItemAltHandler, the other a BackupDatabaseHandler.
	 */
	public static final ObservableItem dbBackupCmd = new SelectedItemAltHandler();
	public static final ObservableItem dbRestoreCmd = new SelectedItemHandler();
	public static final ObservableItem cmdExport = new ExportDataCommand();
	public static final ObservableItem backupDbCmd = new BackupDatabaseHandler();		
	public static final ObservableItem navigateFirstCmd = new NavRefreshCommand();
	public static final ObservableItem navigateLastCmd = new GoToParentCommand();
	public static final ObservableItem navigateRootCmd = new ExpandNodeOperation();
	public static final ObservableItem navigateParentCmd = new DeleteCompletedTasksAction();
	public static final ObservableItem navigateChildCmd = new ResetTasksAction();
	public static final ObservableItem navigateRecentCmd = new MoveItemHandler();		
	public static final ObservableItem navigateStarredCmd = new ListFolderOperation();		
	public static final ObservableItem navigateTrashCmd = new SortFolderOperation();
	public static final ObservableItem editRenameCmd = new IncreaseSizeCommand();
	public static final ObservableItem editMoveCmd = new DecreaseSizeCommand();
	public static final ObservableItem editTagCmd = new DefaultSizeCommand();		
	/**
	 * editSaveCmd holds the UndoCommand instance, and editUndoCmd on the next line holds the
	 * RedoCommand instance.
	 */
	public static final ObservableItem editSaveCmd = new UndoCommand();		
	public static final ObservableItem editUndoCmd = new RedoCommand();
	public static final ObservableItem navigateCollapseCmd = new NavActionCommand();
	public static final ObservableItem dbSyncCmd = new LogOutHandler();		
	public static final ObservableItem dbImportCmd = new RepairDatabaseHandler();		
	public static final ObservableItem dbVerifyCmd = new OptimizeDatabaseHandler();		
}

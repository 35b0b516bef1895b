/*
 * Serves as the platform-independent core of the app's controller. It owns the process-wide
 * Database, the most recently built controller instance, a service container, the navigator and
 * the item list model. It turns exceptions into localized user messages and commits pending
 * navigation or edit state before logging out. It queues UI rendering actions while the database
 * refuses a read lock and replays them once the write lock is released. initDatabase must run
 * after the constructor and before anything that uses searchFolders, viewRegistry or
 * virtualFolders, because those are created there. Subclasses supply dialogs, threading (post,
 * postDelayed, enqueue) and lifecycle hooks.
 */
package com.fensalix.bfolders.base;

import app.async.ResultCallback;
import app.async.TaskExecutor;
import com.fensalix.bfolders.app.CardItemType;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.job.MonitoredJob;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.bfolders.cmd.edit.ClipboardContents;
import com.fensalix.bfolders.cmd.nav.NavTraverseOperation;
import com.fensalix.bfolders.cmd.nav.SaveNavOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.data.virtualfolder.AgendaVirtualFolders;
import com.fensalix.bfolders.data.virtualfolder.SearchFolderManager;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolderRegistry;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.forms.FormElement;
import com.fensalix.bfolders.forms.SimpleFormField;
import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.LocationSanitizer;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.NavigationSyncWatcher;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.bfolders.utils.NameFormatter;
import com.fensalix.bfolders.web.AppContextHolder;
import com.fensalix.db.Database;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.InteropException;
import com.fensalix.db.exceptions.InvalidItemStateException;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.NoDatabaseException;
import com.fensalix.db.exceptions.NotLoggedInException;
import com.fensalix.db.exceptions.PeerDatabaseException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.SyncLogicException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;
import com.fensalix.db.exceptions.ValueFormatException;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ChainedContainer;
import com.fensalix.xwork.Container;
import com.fensalix.xwork.ObservableItem;
import com.fensalix.xwork.Operation;
import com.fensalix.xwork.ProgressTask2;
import com.fensalix.xwork.PropertyListener;
import com.fensalix.xwork.ServiceLocator;
import com.fensalix.xwork.ValueHolder;
import events.EventHub;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;

public abstract class BaseController implements Container, PropertyListener, NavigationSource, TaskExecutor {

	public final static boolean ENABLED = true;
	public final static int DEFAULT_FLAGS = 0;
	public final static int RETRY_DELAY_SECONDS = 5;
	public final static int DEFAULT_TIMEOUT_SECONDS = 30;

	public final static String BACKUP_EXTENSION = ".jrb";
	public final static String EXPORT_EXTENSION = ".csv";

	public final static int RECOVERY_DELAY_MS = 2000;
	public final static int IDLE_DELAY_MS = 500;
	public final static int LOCK_RETRY_MS = 2000;
	public final static int TRANSACTION_TIMEOUT = 700;

	/**
	 * Static, so it is shared by every controller; each constructor call replaces it with a new
	 * Database, and getDatabase returns the latest one.
	 */
	protected static Database database;

	/**
	 * Set in the constructor, so getInstance returns the most recently constructed controller.
	 */
	private static BaseController instance;

	/**
	 * Has no parent container, so get2 and has see only what is put here: PropertyListener from
	 * the constructor, TaskExecutor from initDatabase, and whatever registerService adds, such as
	 * the ItemView that several methods look up and cast.
	 */
	private ChainedContainer services = new ChainedContainer(null);

	/**
	 * Rendering actions deferred because a read lock was refused; while it is non-empty,
	 * renderOrDefer appends new actions here instead of running them, so they keep their
	 * submission order.
	 */
	private List<TransactionAction> pendingActions = new ArrayList<TransactionAction>();

	protected Navigator navigator;
	protected ItemListModel itemModel;

	private AgendaVirtualFolders agendaFolders;
	public SearchFolderManager searchFolders;

	public NameFormatter nameFormatter;

	private boolean active;

	protected BaseSyncController syncController;

	private DataViewRegistry viewRegistry;

	protected AppContextHolder appContextHolder;

	protected String folderStatusKey = "com.bfolder.fensalix.folder.status";
	protected String selectionStatusKey = "com.bfolder.fensalix.selection.status";
	protected String licenseStatusKey = "com.bfolder.fensalix.license.status";

	protected long timestamp;

	/**
	 * Registered in initDatabase and handed out by getStatusHolder.
	 */
	protected ExpressionBindings bindings = new ExpressionBindings();

	private LocationSanitizer locationSanitizer;
	private NavigationSyncWatcher syncWatcher;
	private VirtualFolderRegistry virtualFolders;

	public Platform platform;

	/**
	 * Besides the fields set here, the database-dependent members stay null until initDatabase is
	 * called.
	 */
	protected BaseController(boolean active, Platform platform) {

		database = new Database(new FolderAppInitializer(), new KeyManagerProvider());

		instance = this;
		this.active = active;
		navigator = new Navigator();
		itemModel = new ItemListModel();
		this.platform = platform;

		services.put(PropertyListener.class, this);
	}

	public static Database getDatabase() {
		return database;
	}

	/**
	 * Falls back to the unknownReason text when the exception or its reason is null, or when the
	 * reason matches no case. NO_REASON yields an empty string, so callers that append the result
	 * add nothing.
	 */
	protected static String getLockingReasonMessage(DatabaseLockedException e) {

		String message = CMsg
				.lookup("baseController.unknownReason");

		if (e != null) {
			LockingReason l = e.reason;
			if (l != null) {
				switch (l) {
				case NO_REASON:
					message = "";
					break;
				case SERVING_REMOTE_SYNC_REQUEST:
					message = CMsg
							.lookup("baseController.servingRemoteSyncRequest");
					break;
				case SYNC_WITH_SERVER:
					message = CMsg
							.lookup("baseController.syncing");
					break;
				case UI_DIALOG_OPEN:
					message = CMsg
							.lookup("baseController.dialogIsOpen");
					break;
				case UI_EDIT_ITEM:
					message = CMsg
							.lookup("baseController.itemIsEdited");
					break;
				case USER_COMMAND:
					message = CMsg
							.lookup("baseController.userCommandIsExecuted");
					break;
				case UI_RENDERING:
					message = CMsg
							.lookup("baseController.updatingUI");
					break;
				case INTERNAL_OPERATION:
					message = CMsg
							.lookup("baseController.internalOperation");
					break;
				}
			}
		}

		return message;
	}

	public static BaseController getInstance() {
		return instance;
	}

	/**
	 * The order of the instanceof tests decides the text: SyncException and ImportException pass
	 * their own message through, IOException subtypes come next, and then BaseException subtypes.
	 * Any other throwable, or a BaseException subtype not listed, gives null, so callers must
	 * handle null.
	 */
	public static String getErrorMessage(Throwable e) {
		if (e instanceof SyncException) {
			return e.getLocalizedMessage();
		} else if (e instanceof IOException) {
			if (e instanceof SocketTimeoutException) {
				return CMsg
						.lookup("baseController.cannotReachPeer");
			} else if (e instanceof EOFException) {
				return CMsg
						.lookup("baseController.connectionClosed");
			} else {
				return e.getLocalizedMessage();
			}

		} else if (e instanceof ImportException) {
			return e.getLocalizedMessage();
		} else if (e instanceof BaseException) {
			if (e instanceof DatabaseLockedException) {

				// The reason is appended with no separator, so a NO_REASON lock shows only the
				// prefix text.
				String reason = getLockingReasonMessage((DatabaseLockedException) e);

				return CMsg
						.lookup("baseController.cannotExecuteCommandReason")
						+ reason;
			} else if (e instanceof NotLoggedInException) {
				NotLoggedInException e_ = (NotLoggedInException) e;
				LockingReason r = e_.lockingRequestReason;
				// Lock requests made for UI rendering or internal work return an empty message
				// rather than the locked-database text.
				if (r == LockingReason.UI_RENDERING || r == LockingReason.INTERNAL_OPERATION) {
					return "";
				}
				return CMsg.lookup("baseController.databaseLocked");
			} else if (e instanceof DataCorruptionException) {
				return CMsg.lookup("baseController.databaseCorrupted");
			} else if (e instanceof StorageIOException) {
				// When the exception carries a detail message it follows after ": ", otherwise
				// only the base text is returned.
				String base = CMsg.lookup("baseController.ioError");
				if (e.getLocalizedMessage() != null) {
					return base + ": " + e.getLocalizedMessage();
				} else {
					return base;
				}
			} else if (e instanceof InteropException) {
				return CMsg
						.lookup("baseController.applicationVersionMismatch");
			} else if (e instanceof LoginException) {
				String base = CMsg
						.lookup("baseController.incorrectPassword");
				String adding = e.getLocalizedMessage();
				if (adding != null) {
					// The detail message goes on a new line beneath the incorrect-password text.
					return base + "\n" + adding;
				} else {
					return base;
				}
			} else if (e instanceof NoDatabaseException) {
				return CMsg
						.lookup("baseController.noDatabase");
			} else if (e instanceof PeerDatabaseException) {
				// Picks the text from the cause the peer sent back. For example, a peer failing
				// with a LoginException cause yields the different-password message, while a
				// DatabaseLockedException cause gets its locking reason appended.
				Throwable cause = e.getCause();
				if (cause == null) {
					return CMsg
							.lookup("baseController.peerReported")
							+ e.getLocalizedMessage();
				} else if (cause instanceof LoginException) {
					return CMsg
							.lookup("baseController.peerHasDifferentPassword");
				} else if (cause instanceof DatabaseLockedException) {
					String reason = getLockingReasonMessage((DatabaseLockedException) cause);
					return CMsg
							.lookup("baseController.peerSyncRefuseReason")
							+ reason;
				} else {
					// Recurses on the cause, and falls back to cause.toString() when the cause
					// type is not recognized and null comes back.
					String causeMessage = getErrorMessage(cause);
					if (causeMessage == null) {
						causeMessage = cause.toString();
					}
					return CMsg
							.lookup("baseController.peerReported")
							+ causeMessage;
				}
			} else if (e instanceof DatabaseNeedsToBeUpgraded) {
				return CMsg
						.lookup("baseController.databaseNeedsUpgrade");
			} else if (e instanceof SyncLogicException) {
				// The looked-up text is a format pattern, and the exception's raw message is the
				// argument filled into it.
				return String.format(
						CMsg.lookup("baseController.cannotSyncReason"),
						e.getMessage());
			} else if (e instanceof UnsupportedDatabaseVersionException) {
				return CMsg
						.lookup("baseController.databaseFormatNotSupported");
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public abstract void showConfirmDialog(String title, String message, ObjectConsumer consumer, String tag);

	public abstract void showTextInputDialog(String title, String message, String value, ObjectConsumer consumer, String tag);

	public abstract void onStartupAlert(String title, String message, String tag);

	public abstract void onStartupEvent(String title, String message, Listener listener);


	/**
	 * Walks the card form and copies label, emphasis and input type of every CustomField from src
	 * to dst unconditionally. A field's value is copied only when src's display text is non-blank
	 * and dst's is blank, so values already present on dst are kept. SimpleFormFields are copied
	 * only when dst's field type is ICON, and then even if src's value is empty. The note follows
	 * the same rule as custom values, and copying it also adds the HasNote mixin.
	 */
	private void copyFormValues(Object dst, Transaction t, Object src)
			throws DataException, StorageException, ValueFormatException {

		for (FormElement elem : CardItemType.getInstance().getForm(platform).elements) {
			if (elem instanceof CustomField) {
				CustomField field = (CustomField) elem;
				field.setValueText(field.getLabel(t, src), t, dst);
				field.setStyle(field.getEmphasis(t, src), t, dst);
				field.setInputType(field.getFieldType(t, src), t, dst);
				String value = field.getDisplayText(t, src, SyncManager
						.getInstance().getSession());

				String trimmed = value.trim();

				if (trimmed.length() > 0) {
					String dstDisplay = field.getDisplayText(t, dst,
							SyncManager.getInstance().getSession());
					if (dstDisplay.trim().length() == 0) {
						field.setValue(value, t, dst);
					}
				}

			} else if (elem instanceof SimpleFormField) {
				SimpleFormField ff = (SimpleFormField) elem;
				if (ff.getFieldType(t, dst) == FieldType.ICON) {
					String value = ff.getDisplayText(t, src, SyncManager
							.getInstance().getSession());
					ff.setValue(value, t, dst);
				}

			}
		}

		String srcNote = t.getPropertyAsText(src, "jlas:note");

		if (srcNote.trim().length() > 0) {
			String dstNote = t.getPropertyAsText(dst, "jlas:note")
					.trim();

			if (dstNote.length() == 0) {
				t.setPropertyAsString(dst, "jlas:note", srcNote);
				t.addMixin(dst, "jla:HasNote");
			}
		}

	}

	/**
	 * A null title throws at once. An empty title returns null without adding an item. Otherwise a
	 * TaskContext item with that title is added under the task context list, and its id is read
	 * from the operation after run returns.
	 */
	public UniqueID createTaskContext(final String title) {

		if (title == null) {
			throw new IllegalArgumentException();
		}

		class CreateTaskContext extends TransactionalOperation {

			UniqueID id = null;

			@Override
			protected void doInTransaction(Transaction t) throws Exception {

				if (title.length() == 0) {
					id = null;
					return;
				}

				Object contextList = FolderAppInitializer
						.getTaskContextList(t);

				Object ctx = t.addItem(contextList, "jla:TaskContext");
				t.setPropertyAsString(ctx, "jla:title", title);
				id = t.getUniqueID(ctx);
			}

		}

		CreateTaskContext op = new CreateTaskContext();
		op.run();
		return op.id;

	}

	/**
	 * When there is no current location it returns before storing the query. If the search view is
	 * already shown, only an update is scheduled; otherwise navigation to the search view is
	 * enqueued. The navigation display is refreshed in both cases.
	 */
	public void saveFilter(String query_name, String query) {
		beforeNavigate();
		NavigationState loc = navigator.currentLocation();

		if (loc == null) {
			return;
		}

		searchFolders.setQuery(query_name, query);

		DataView view = loc.getDataView();
		if (view == DataViewRegistry.SEARCH_VIEW) {
			searchFolders.scheduleUpdate();
		} else {
			enqueue(new NavTraverseOperation(DataViewRegistry.SEARCH_VIEW, this), null);
		}

		refreshNavigation();
	}

	/**
	 * Does nothing when index equals the current sync count. Otherwise it calls sync, then stores
	 * the new count, then connects, in that order.
	 */
	public void setIndex(int index) {
		beforeNavigate();
		if (SyncManager.getInstance().getSyncCount() != index) {
			SyncManager.getInstance().sync();
			SyncManager.getInstance().setSyncCount(index);
			SyncManager.getInstance().connect();
		}
	}

	/**
	 * Needs an ItemView registered as a service; the value is handed straight to its setStatus.
	 */
	public void setStatus(String item_id) {
		beforeNavigate();
		ItemView view = (ItemView) get2(ItemView.class);
		view.setStatus(item_id);
	}

	/**
	 * The plain-text flavour goes to the clipboard through setStatus, which clears it after the
	 * clipboard timeout.
	 */
	public void copyToClipboard(ClipboardContents contents) {
		setStatus(contents.text);
	}

	/**
	 * A disabled handler is skipped silently. An ActionException goes to handleError, which
	 * reports its cause if it has one.
	 */
	public void executeHandler(ObservableItem handler) {
		Log.debug("Executing handler:" + handler.getClass());
		beforeNavigate();
		try {
			if (handler.isEnabled()) {
				handler.execute(new ValueHolder(null));
			}
		} catch (ActionException ex) {
			handleError(ex);
		}
	}

	/**
	 * Loads the named class by reflection, which must have exactly one public constructor whose
	 * parameters fit arguments. The new object is dispatched by the first matching type: a
	 * Runnable runs on the calling thread, a ProgressTask2 is enqueued without a callback, and an
	 * Operation goes to runOperation with no handler. Any other type, or any reflection failure,
	 * becomes an IllegalArgumentException.
	 */
	public void executeCommand(String name, Object... arguments) {

		try {
			Class clazz = Class.forName(name);
			Constructor[] constructors = clazz.getConstructors();
			if (constructors.length != 1) {
				throw new IllegalArgumentException();
			}

			Object cmd = constructors[0].newInstance(arguments);
			if (cmd instanceof Runnable) {
				((Runnable) cmd).run();
			} else if (cmd instanceof ProgressTask2) {
				enqueue((ProgressTask2)cmd, null);
			} else if (cmd instanceof Operation) {
				runOperation((Operation)cmd, null);
			} else {
				throw new IllegalArgumentException();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(e);
		}

	}

	public DataViewRegistry getDataView() {
		return viewRegistry;
	}

	public String getTimestamp() {
		// The kk pattern gives the hour as 1 to 24, so 14:07 ends in "14_07" and a time just after
		// midnight shows hour 24 rather than 00; it uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_kk_mm");
		return sdf.format(new Date());
	}

	public ExpressionBindings getStatusHolder() {
		return bindings;
	}

	public ItemListModel getHistory() {
		return itemModel;
	}

	public BaseSyncController getStateManager() {
		return syncController;
	}

	public VirtualFolderRegistry getFolderStore() {
		return virtualFolders;
	}

	/**
	 * Unwraps one level of InvocationTargetException or ActionException that has a cause. An
	 * unwrapped InvalidItemStateException is not shown: the navigation history is cleared after
	 * RECOVERY_DELAY_MS instead. One that arrives wrapped in those types is shown like any other
	 * error. Every other error is posted to showError.
	 */
	public void handleError(Throwable ex) {

		if (((ex instanceof InvocationTargetException) || ex instanceof ActionException)
				&& ex.getCause() != null) {
			ex = ex.getCause();
		} else if (ex instanceof InvalidItemStateException) {
			Log.warning("Disposed item in use - trying to recover");
			postWithPriority(new Runnable() {
				public void run() {
					try {
						navigator.clearHistory();
					} catch (Exception ex) {
						// If clearing the history fails, that failure is fed back through
						// handleError.
						handleError(ex);
					}
				}
			}, RECOVERY_DELAY_MS);
			return;
		}

		final Throwable error = ex;

		postDelayed(new Runnable() {
			public void run() {
				showError(error);
			}
		});
	}

	protected abstract void showError(Throwable ex);

	public abstract boolean isReady();

	/**
	 * Called by lockDatabase before logging out; it only commits pending navigation or edit state.
	 */
	protected void commitAndRun(IProgressMonitor pm, boolean clear_secondary_flags)
			throws DataException, DatabaseLockedException,
			NotLoggedInException {
		commitPending(pm, clear_secondary_flags);
	}

	/**
	 * Commits pending state and then logs out with TRANSACTION_TIMEOUT. A DatabaseLockedException
	 * passes LOCK_RETRY_MS to setProgress instead of logging out, and a NotLoggedInException means
	 * there is nothing left to lock.
	 */
	public void lockDatabase() {
		new MonitoredJob(CMsg.lookup("baseController.lockingDatabase")) {

			@Override
			protected void doExecute(IProgressMonitor pm) throws Exception {
				try {
					commitAndRun(pm, true);
					database.logOut(BaseController.TRANSACTION_TIMEOUT);
					return;
				} catch (DatabaseLockedException e) {
					// database busy - try again later
					setProgress(LOCK_RETRY_MS);
				} catch (NotLoggedInException ex) {
					// too bad - we do not need to lock it after all
				}
			}

		}.resetProgress();
	}

	protected void lock() {
		this.lockDatabase();
	}

	/**
	 * Runs through postDelayed from the database listener, and only for logins that are not
	 * silent.
	 */
	protected void onLoggedIn() {
		((ItemView) get2(ItemView.class)).refreshView();
		EventHub.getInstance().postNotification(this, "loggedInLocally");
	}

	protected void onLoggedOut() {
		((ItemView) get2(ItemView.class)).selectAll();
	}

	/**
	 * Registers itself as TaskExecutor, builds the agenda and search folders, the view and virtual
	 * folder registries, the location sanitizer, the sync watcher and the name formatter, and then
	 * hooks listeners. Silent logins and logouts are ignored. A released write lock posts
	 * retryUiOperations so deferred rendering can run, and any sync state change clears the
	 * ItemView selection.
	 */
	protected void initDatabase() {

		this.registerService(TaskExecutor.class, this);

		agendaFolders = new AgendaVirtualFolders(VirtualFolderRegistry.agendaFolder, database, navigator);
		searchFolders = new SearchFolderManager(VirtualFolderRegistry.searchFolder, navigator);

		viewRegistry = new DataViewRegistry();

		viewRegistry.addView(DataViewRegistry.SEARCH_VIEW);
		viewRegistry.addView(DataViewRegistry.AGENDA_VIEW);
		viewRegistry.addView(DataViewRegistry.FOLDERS_VIEW);
		viewRegistry.addView(DataViewRegistry.TRASH_VIEW);
		viewRegistry.addView(DataViewRegistry.TASK_CONTEXTS_VIEW);
		viewRegistry.addView(DataViewRegistry.CARD_TEMPLATES_VIEW);

		virtualFolders = new VirtualFolderRegistry();

		virtualFolders.addFolder(VirtualFolderRegistry.agendaFolder);
		virtualFolders.addFolder(VirtualFolderRegistry.searchFolder);

		locationSanitizer = new LocationSanitizer();

		locationSanitizer.setNavigator(navigator);
		locationSanitizer.setDataModel(virtualFolders);
		locationSanitizer.setDatabase(database);

		syncWatcher = new NavigationSyncWatcher(navigator, database);

		// The prefix, suffix and conjunction lists come from localized messages, but the locale
		// passed in is fixed to English.
		nameFormatter = new NameFormatter(
				CMsg.lookup("common_name_prefixes"),
				CMsg.lookup("common_last_name_prefixes"),
				CMsg.lookup("common_name_suffixes"),
				CMsg.lookup("common_name_conjunctions"),
				Locale.ENGLISH);

		bindings.register();

		database.addListener(new DatabaseListenerAdapter() {

			public void loggedIn(boolean silent) {
				if (silent) {
					return;
				}

				postDelayed(new Runnable() {
					public void run() {
						onLoggedIn();
					}
				});

			}

			public void loggedOut(boolean silent) {
				if (silent) {
					return;
				}

				postDelayed(new Runnable() {
					public void run() {
						onLoggedOut();
					}
				});

			}

			public void writeLockUnlocked() {
				postDelayed(new Runnable() {
					public void run() {
						retryUiOperations();
					}
				});
			}

			public void syncSessionStarted(boolean remoteCompareCaches)  {
			}
		});

		SyncManager.getInstance().addListener(new SyncManager.StateListener() {
			public void onStateChanged() {
				((ItemView) get2(ItemView.class)).clearSelection();
			}
		});

	}

	/**
	 * The body always runs through postDelayed. When earlier actions are still waiting, the new
	 * one is appended behind them instead of running ahead. A read transaction is requested with
	 * timeout 0, so a held write lock defers the action rather than blocking. When nobody is
	 * logged in the action is executed with a null transaction, so actions must accept null. Other
	 * BaseExceptions go to handleError.
	 */
	public void renderOrDefer(final TransactionAction action) {

		postDelayed(new Runnable() {
			public void run() {
				if (pendingActions.size() > 0) {
					pendingActions.add(action);
					return;
				}

				try {
					try {
						Transaction t = database.beginReadTransaction(
								LockingReason.UI_RENDERING, 0);
						try {
							action.execute(t);
						} finally {
							database.endReadTransaction();
						}
					} catch (NotLoggedInException ex) {
						action.execute(null);
					} catch (DatabaseLockedException ex) {
						// defer execution
						Log.debug("Postponing UI rendering operation");
						pendingActions.add(action);
					}
				} catch (BaseException e) {
					handleError(e);
				}
			}
		});
	}

	private void retryUiOperations() {
		if (pendingActions.size() == 0) {
			return;
		}

		// The list is copied and then cleared before the actions are resubmitted; renderOrDefer
		// appends to it while it is non-empty, so without clearing every replayed action would go
		// straight back into the queue.
		List<TransactionAction> copy = new ArrayList<TransactionAction>(
				pendingActions);

		pendingActions.clear();

		Log.debug("Retrying " + copy.size() + " UI rendering operations");

		for (TransactionAction action : copy) {
			renderOrDefer(action);
		}

		// Anything still in the list at this point was deferred again while being replayed.
		if (pendingActions.size() > 0) {
			Log.warning(pendingActions.size()
					+ " UI rendering operations delayed, "
					+ "because of too frequent write " + "transactions.");
		}
	}

	/**
	 * Returns when there is no current location. In edit mode the location is saved through a
	 * SaveNavOperation, and clear_secondary_flags is passed on to it. Otherwise a write
	 * transaction is opened with TRANSACTION_TIMEOUT to save the navigation state, and
	 * endTransaction runs in finally even if saving or commit fails.
	 */
	private void commitPending(IProgressMonitor pm,
			boolean clear_secondary_flags) throws DatabaseLockedException,
			NotLoggedInException, DataException, StorageException {
		NavigationState loc = navigator.currentLocation();

		if (loc == null) {
			return;
		}

		if (loc.isEditMode()) {

			SaveNavOperation saveOp = new SaveNavOperation(loc, clear_secondary_flags, true);
			executeOperation(saveOp, pm, null);
		} else {
			Transaction t = database.beginTransaction(LockingReason.INTERNAL_OPERATION, TRANSACTION_TIMEOUT);

			try {
				navigator.saveLocationToDatabase(t, pm);
				t.commit(pm, CMsg.lookup("op.commit.descr"));
			} finally {
				database.endTransaction();
			}
		}
	}
	
	public void reset() {
		// The password guessing count drops to 0 before the subclass reset hook runs.
		savePasswordGuessingCount(0);
		onReset();
	}

	/**
	 * The password guessing count drops to 0 before the backup is restored.
	 */
	protected void openFile(File fileName) {
		savePasswordGuessingCount(0);
		restoreBackup(fileName);
	}

	/**
	 * Returns the database's result. Any exception is reported through handleError, and the method
	 * then returns false.
	 */
	public boolean changePassword(String old, String password) {
		beforeNavigate();
		try {
			return database.changePassword(old, password);
		} catch (Exception e) {
			handleError(e);
		}
		return false;
	}

	public void onWarning(String message) {
	}

	public void onInfo(String message) {
	}

	public void onError(String message) {
	}

	/**
	 * A later put for the same type is what get2 then returns for it.
	 */
	public void registerService(Class type, Object service) {
		services.put(type, service);
	}

	@Override
	public <T> T get2(Class<T> type) {
		return (T) services.get2(type);
	}

	@Override
	public boolean has(Class type) {
		return services.has(type);
	}

	@Override
	public Navigator getNavigation() {
		return navigator;
	}

	/**
	 * Copies form values from the card template with the given id onto item; when no template is
	 * found, item is left unchanged.
	 */
	public void applyFormValues(Object item, UniqueID templateId, Transaction t) throws DataException { 
		Object template = FolderAppInitializer.findCardTemplate(templateId, t);
		if (template == null) {
			return;
		}
		
		copyFormValues(item, t, template);
	}

	public abstract com.fensalix.xwork.Result executeOperation(Operation operation, IProgressMonitor pm, ServiceLocator locator);

	public abstract void runOperation(Operation operation, ActionHandler handler);

	public abstract void restoreBackup(File file);

	public abstract void onValueChanged(ObservableItem handler, Object value);

	public abstract void savePasswordGuessingCount(int count);

	public abstract void post(Runnable runnable);

	public abstract void postDelayed(Runnable runnable);

	public abstract void postWithPriority(Runnable runnable, int delay);

	public abstract void beforeNavigate();

	public abstract void enqueue(ProgressTask2 task, ResultCallback postTask);

	public abstract void remove(Runnable runnable);

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onStop();

	public abstract void onClose();

	public abstract void onPause();

	protected abstract void onReset();

	public abstract void refreshNavigation();

	/**
	 * Runs at once on the main thread, else posted to it.
	 */
	public void runOnUiThread(Runnable runnable) {
		postDelayed(runnable);
	}

	public abstract void onReady();

	public abstract String getIconDataUri(Object item, DateFormats dates, Transaction t) throws DataException, IOException;

	public abstract boolean isMainThread();

	/**
	 * True on the main thread, where the open form's own changes are made; ItemDetailsFragment
	 * posts its re-render from there.
	 */
	public boolean isDispatchNeeded() {
		return isMainThread();
	}

	public abstract void showInfoMessage(String title, String message);

	public abstract void showErrorMessage(String title, String message);

	public abstract void showMessage(String message);

	public abstract void saveFiles(String[] document_ids, String title);

	public abstract void saveFilesTo(String[] document_ids, String type, String fileName);

	public abstract int getPasswordGuessingCount();

	public abstract com.fensalix.xwork.Store getStore();
	
	public abstract void showToast(String text, boolean longDuration);
	
	public enum LinkType {
		UNKNOWN, URL, EMAIL, TEL, SMS, MAILING_ADDRESS;
	}

	public abstract void openLink(String url, LinkType type);

	public static interface Listener extends EventListener {

		public void onClear();
		
		public void onChange(Object newValue);
		
	}

	/**
	 * Both callbacks do nothing; value is a public field that this class itself never reads or
	 * writes.
	 */
	public static class ListenerAdapter implements Listener {

		public Object value;
		
		@Override
		public void onClear() {
		}

		@Override
		public void onChange(Object newValue) {
		}
		
	}
	
}

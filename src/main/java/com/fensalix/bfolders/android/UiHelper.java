/*
 * Gathers static helpers that the Android screens call for dialogs, keyboard handling, theming,
 * sizing and icon lookup. Several helpers read or write the shared AppSettings and AppController
 * singletons: the two spinners push the user's choice to AppController, getFontScale parses the
 * stored label that unlockWithPassword writes, and applyTheme reads the theme flag.
 * bindNodeDetails and getItemIcon turn the selected item of a NavigationState into a title, two
 * timestamps and an icon inside an open Transaction. resortAllAdapters walks an activity's view
 * tree and re-sorts or refreshes list adapters whose dirty flag is set, clearing the flag as it
 * goes. The multiple-modal choice mode and Base64 encoding are reached through reflection and fall
 * back when absent.
 */
package com.fensalix.bfolders.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fensalix.bfolders.android.forms.FormIconResolver;
import com.fensalix.bfolders.android.forms.FormIcons;
import com.fensalix.bfolders.app.CardItemType;
import com.fensalix.bfolders.app.CardTemplateItemType;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.ItemType;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.TaskListItemType;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.Dirtyable;
import com.fensalix.bfolders.base.DisplaySettings;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SortComparator;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiHelper {

	/**
	 * Logged at debug level each time resortAdapter re-sorts or refreshes a dirty adapter.
	 */
	private static final String RECOVERING_UI_MESSAGE = "Recovering UI";
	/**
	 * Base sizes that getLargeTextSize and getSmallTextSize multiply by the zoom scale.
	 */
	public final static int LARGE_TEXT_SIZE = 18;
	public final static int SMALL_TEXT_SIZE = 12;

	/**
	 * Thirteen display names in the same order as the thirteen tags in TYPE_TAGS, for example Task
	 * with jla:Task and Login with jla:Password. The second entry is read from the Android form of
	 * the task-list type when UiHelper is first loaded, so that type must be usable by then.
	 */
	public static String[] TYPE_NAMES = {
			"Task",
			TaskListItemType.getInstance().getForm(Platform.ANDROID).name,
			"Folder",
			"Note",
			"Card",
			"Login",
			"Bookmark",
			"Contact",
			"Credit card",
			"Contact list",
			"Journal",
			"Journal entry",
			"Task context"
	};

	public static String[] TYPE_TAGS = {
			"jla:Task",
			"jla:TaskList",
			"jla:Folder",
			"jla:Note",
			"jla:Card",
			"jla:Password",
			"jla:Bookmark",
			"jla:Contact",
			"jla:CreditCard",
			"jla:ContactList",
			"jla:Journal",
			"jla:JEntry",
			"jla:TaskContext"
	};

	/**
	 * Single-method listener that receives one string value.
	 */
	public interface StringCallback extends EventListener {
		void accept(String value);
	}

	/**
	 * Choice mode that getChoiceMode returns while an action mode is active; set once by the
	 * static block below.
	 */
	protected static int choiceModeMultipleModal;

	//
	// CHOICE_MODE_MULTIPLE_MODAL is looked up reflectively; 0 if it is missing.
	//
	static {
		int temp = 0;
		try {
			Field field = ListView.class.getField("CHOICE_MODE_MULTIPLE_MODAL");
			// Field.getInt ignores its object argument for a static field, so passing the field's
			// type there just reads the constant.
			temp = field.getInt(field.getType());
		} catch(Exception e) {
		}
		choiceModeMultipleModal = temp;
	}

	//
	// Walks the view tree and refreshes every adapter view found in it
	//
	private static void resortAdaptersIn(ViewGroup parent) {
		// Only direct AdapterView children are handed to resortAdapter and their own children are
		// not searched, while other ViewGroups are descended recursively to any depth.
		for(int i=0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if(child instanceof AdapterView<?>) {
				resortAdapter((AdapterView<?>)child);
			} else if(child instanceof ViewGroup) {
				resortAdaptersIn((ViewGroup)child);
			}
		}
	}

	/**
	 * Fills the two date views, the title view and the icon view. With no state or transaction, no
	 * selection, the root or a virtual folder (an item list) selected, all four are cleared to
	 * empty text and no icon.
	 */
	public static void bindNodeDetails(NavigationState state, Transaction tx, Activity activity, View view) throws DataException, StorageException {

		Drawable iconDrawable = null;
		String title = "";
		String modificationDate = "";
		String createdDate = "";
		// The null checks come first so that getDataView and getRoot are reached only with a
		// non-null state and transaction; the short-circuit && keeps that order.
		if(state != null && tx != null && state.getSelectedItem() != null && state.getSelectedItem() != state.getDataView().getRoot(tx)
				&& !state.getDataView().isItemList(state.getSelectedItem())) {
			Object item = state.getSelectedItem();
			title = ItemFormatter.getTitle(item, tx, Platform.ANDROID);
			DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(activity);
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
			// Each timestamp is the medium date and the time, in the device's locale formats,
			// joined by one space.
			Date dateObj = new Date(tx.getModificationTime(item));
			modificationDate = dateFormat.format(dateObj) + " " + timeFormat.format(dateObj);
			dateObj = new Date(FolderAppInitializer.getCreatedTime(item, tx));
			createdDate = dateFormat.format(dateObj) + " " + timeFormat.format(dateObj);
			String prefix = "";
			// A transient state marks the title with a leading asterisk and a space, for example
			// "* Groceries".
			if(state.isTransient()) {
				prefix = "* ";
			}
			// A new item takes precedence over edit mode: the raw title is passed as the sole
			// argument of the newItemTitleFormat string, and the prefix goes in front of the
			// formatted result, so a transient new item reads "* " followed by the formatted text.
			if(tx.isNew(item)) {
				title = prefix + String.format(activity.getString(ResourceIds.StringIds.newItemTitleFormat), title);
			} else if(state.isEditMode()) {
				title = prefix + String.format(activity.getString(ResourceIds.StringIds.editItemTitleFormat), title);
			} else {
				title = prefix + title;
			}
			// The current session from AppSettings is passed as the DateFormats argument that
			// getItemIcon hands on to the item type.
			iconDrawable = getItemIcon(item, activity, AppSettings.getInstance().getSession(), tx);
		}
		((TextView)view.findViewById(ResourceIds.IdIds.modificationDate)).setText(modificationDate);
		((TextView)view.findViewById(ResourceIds.IdIds.creationDate)).setText(createdDate);
		((TextView)view.findViewById(ResourceIds.IdIds.itemTitle)).setText(title);
		((ImageView)view.findViewById(ResourceIds.IdIds.itemIcon)).setImageDrawable(iconDrawable);
	}

	public static void ensureVisible(Activity ctx, ListView listView, int scrollPos) {
		// The list moves only when scrollPos lies outside the visible range; a position already
		// between the first and last visible rows stays put, and setSelection otherwise brings it
		// into view.
		int first = listView.getFirstVisiblePosition();
		if(scrollPos > listView.getLastVisiblePosition() || scrollPos < first) {
			listView.setSelection(scrollPos);
			return;
		}
	}

	public static void setAlertIcon(AlertDialog.Builder builder) {
		try {
			// Looks up AlertDialog.Builder.setIconAttribute and android.R.attr.alertDialogIcon by
			// name and calls the method with the attribute's value, so the icon follows the theme
			// where both exist.
			Method setIconAttributeMethod = Class.forName("android.app.AlertDialog$Builder").getMethod("setIconAttribute", Integer.TYPE);
			Field attributeField = Class.forName("android.R$attr").getField("alertDialogIcon");
			setIconAttributeMethod.invoke(builder, attributeField.getInt(attributeField.getType()));
		} catch (ClassNotFoundException e) {
			setDefaultAlertIcon(builder);
		} catch (NoSuchMethodException e) {
			setDefaultAlertIcon(builder);
		} catch (NoSuchFieldException e) {
			setDefaultAlertIcon(builder);
		} catch (IllegalAccessException e) {
			setDefaultAlertIcon(builder);
		} catch (IllegalArgumentException e) {
			setDefaultAlertIcon(builder);
		} catch (InvocationTargetException e) {
			setDefaultAlertIcon(builder);
		}
	}

	private static void setDefaultAlertIcon(AlertDialog.Builder builder) {
		builder.setIcon(android.R.drawable.ic_dialog_alert);
	}

	public static void setFullScreen(Dialog dialog) {
		// Sets the fullscreen window flag and stretches the dialog window to fill its parent in
		// both directions.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Stores the given zoom level label (ZoomLevel index as text) in the settings.
	 */
	public static void unlockWithPassword(String password) {
		// The value written here is the one getFontScale reads back and parses as a zoom level
		// label.
		AppSettings settings = AppSettings.getInstance();
		// connect sits in finally, so the update is closed even when the setter throws.
		settings.sync();
		try {
			settings.setSharePath(password);
		} finally {
			settings.connect();
		}
	}

	public static void applyTheme(Context activ) {
		// Activity.setTheme affects only views inflated afterwards, so this call belongs before
		// the content view is set.
		if(AppSettings.getInstance().isAlternateTheme()) {
			activ.setTheme(ResourceIds.StyleIds.themeAlternate);
		} else {
			activ.setTheme(ResourceIds.StyleIds.themeDefault);
		}
	}

	public static void setupThemeSpinner(Spinner spinner, Context activ) {
		Resources resources = activ.getResources();

		// Create an adapter to describe the locations
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				activ,
				android.R.layout.simple_spinner_item,
				resources.getStringArray(ResourceIds.ArrayIds.dbLocationLabels));

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		//
		// Select the current database location
		//
		String currentDB = AppController.getInstance2().getDbLocation();
		// Labels and values are separate resource arrays matched by position; the current location
		// is compared by exact string equality, and with no match the first entry stays selected.
		String[] locations = resources.getStringArray(ResourceIds.ArrayIds.dbLocationValues);
		int currentIndex = 0;
		for(int i=0; i < locations.length; i++) {
			if(locations[i].equals(currentDB)) {
				currentIndex = i;
				break;
			}
		}
		spinner.setSelection(currentIndex);
		final String[] themes = locations;
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView parent, View itemView, final int position,
					long rowId) {
				try {
					// The position is read from the spinner and used as an index into the value
					// array captured above as themes, not into the labels.
					int pos = parent.getSelectedItemPosition();
					String theme = themes[pos];
					// Any failure while changing location goes to handleError instead of
					// leaving the callback.
					AppController.getInstance2().changeDbLocation(theme);
				} catch(Exception e) {
					AppController.getInstance2().handleError(e);
				}
			}

			public void onNothingSelected(AdapterView p_view) {
				throw new Error();
			}
		});
	}

	public static void setupIntervalSpinner(Spinner spinner,
			Context activ) {
		Resources resources = activ.getResources();

		// Create an adapter to describe the intervals
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				activ,
				android.R.layout.simple_spinner_item,
				resources.getStringArray(ResourceIds.ArrayIds.syncIntervalLabels));

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// The stored sync count is turned into its decimal string, for example 15 becomes "15",
		// and matched against the value array; with no equal entry index 0 is selected.
		int currentInterval = AppSettings.getInstance().getSyncCount();
		final String[] intervals = resources.getStringArray(ResourceIds.ArrayIds.syncIntervalValues);
		int currentIndex = 0;
		String intervalStr = String.valueOf(currentInterval);
		for(int i=0; i < intervals.length; i++) {
			if(intervals[i].equals(intervalStr)) {
				currentIndex = i;
				break;
			}
		}
		spinner.setSelection(currentIndex);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView parent, View itemView, final int position,
					long rowId) {
				int pos = parent.getSelectedItemPosition();
				// Each value string must parse as an int, because Integer.parseInt throws
				// NumberFormatException otherwise and nothing here catches it.
				int interval = Integer.parseInt(intervals[pos]);
				AppController.getInstance2().setIndex(interval);
			}

			public void onNothingSelected(AdapterView p_view) {
				// With no selection the spinner is put back on its first entry.
				p_view.setSelection(0);
			}
		});
	}


	public static void showMessageDialog(
			Context context,
			String title,
			String message,
			String messageButton,
			final Observer observer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if(title != null) {
			builder.setTitle(title);
		}
		// Only the positive button has a listener, so observer runs only from that button and
		// receives null for both arguments; closing the dialog any other way calls nothing.
		builder.setPositiveButton(messageButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if(observer != null) {
							observer.update(null, null);
						}
					}
				}
		);
		builder.show();
	}

	/**
	 * This and the similar wrappers below differ only in the button text resource, the optional
	 * title and whether a callback is passed on to showMessageDialog.
	 */
	public static void showMessage(Context context, String message) {
		String messageButton = context.getString(ResourceIds.StringIds.messageButton);
		showMessageDialog(context, null, message, messageButton, null);
	}

	public static void showMessageWithCallback(Context context, String message, Observer cb) {
		String messageButton = context.getString(ResourceIds.StringIds.messageButton);
		showMessageDialog(context, null, message, messageButton, cb);
	}

	public static void showInfo(Context context, String message) {
		String messageButton = context.getString(ResourceIds.StringIds.infoButton);
		showMessageDialog(context, null, message, messageButton, null);
	}

	public static void showTitledInfo(Context context, String title, String message) {
		String messageButton = context.getString(ResourceIds.StringIds.infoButton);
		showMessageDialog(context, title, message, messageButton, null);
	}

	public static void showInfoWithCallback(Context context, String message, Observer cb) {
		String messageButton = context.getString(ResourceIds.StringIds.infoButton);
		showMessageDialog(context, null, message, messageButton, cb);
	}

	public static void showMonospaceMessage(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if(title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(ResourceIds.StringIds.infoButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}
		);
		AlertDialog dialog = builder.create();
		dialog.show();
		// The message TextView exists only once show() has built the dialog's content, so this
		// lookup must come after show(); the size 20 is in scaled pixels.
		TextView textView = (TextView)dialog.findViewById(android.R.id.message);
		textView.setTypeface(getMonospaceTypeface(textView));
		textView.setTextSize(20.0f);
	}

	/**
	 * Gives the view focus and, if it is an EditText and there is no hard keyboard,
	 * shows the virtual keyboard.
	 *
	 * @return true if the virtual keyboard was requested
	 */
	public static boolean focusAndShowKeyboard(Context context, View view) {

		view.requestFocus();
		boolean retVal = true;
		if(view instanceof EditText) {
			// HARDKEYBOARDHIDDEN_YES means no hardware keyboard is exposed, so only then is the
			// soft keyboard forced up; focus is requested for every view regardless.
			if (context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput((EditText)view, InputMethodManager.SHOW_FORCED);
			} else {
				retVal = false;
			}
		} else {
			retVal = false;
		}
		return retVal;
	}

	/**
	 * The entered text goes to createTaskContext, and observer receives the resulting UniqueID as its
	 * argument. Cancel never calls observer, and observer must not be null.
	 */
	public static void promptForNewItem(Context context, final Observer observer) {

		Observer callback = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				// arg is the entered text, since showInputDialog passes the EditText contents as
				// the update argument; the new UniqueID is then forwarded as observer's argument.
				UniqueID id = AppController.getInstance2().createTaskContext((String)arg);
				observer.update(null, id);
			}
		};

		UiHelper.showInputDialog(context,
				context.getString(ResourceIds.StringIds.newItemPrompt),
				"",
				callback);
	}
	public static void applyWindowInsets(View view) {

		// The lambda runs whenever insets are dispatched to the view, so the margins and padding
		// follow each new set of system bar insets.
		ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			// Apply the top, left and right insets as margins of the view.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.topMargin = insets.top;
			mlp.leftMargin = insets.left;
			mlp.rightMargin = insets.right;
			v.setLayoutParams(mlp);

			// The bottom inset becomes bottom padding.
			v.setPaddingRelative(0,0,0,insets.bottom);
			// The insets are returned unconsumed, so child views still receive them.
			return windowInsets;
		});
	}

	public static int dpToPx(Context activity, float dps) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 16 dp at density
		// 1.5 gives 24.0 + 0.5 = 24.5, cast to 24, and 10 dp at density 2.75 gives 27.5 + 0.5 =
		// 28.
		return (int) (dps * scale + 0.5f);
	}

	public static void showConfirmDialog(Context context,
			String title,
			String message,
			DialogInterface.OnClickListener confirmCb) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		builder.setTitle(title);
		UiHelper.setAlertIcon(builder);
		// A null listener on Cancel just closes the dialog; confirmCb runs only from OK.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, confirmCb);
		builder.show();
	}

	public static void showKeyboardFor(Context com, EditText view) {
		// Focus is requested only in the same no-hardware-keyboard case in which the soft keyboard
		// is shown; otherwise the method does nothing.
		if(com.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			view.requestFocus();
			((InputMethodManager)com.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	public static void showInputDialog(
			Context context,
			String message,
			String defaultValue,
			final Observer observer) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);

		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// setWidth takes pixels, so the field is 200 px wide whatever the screen density.
		input.setWidth(200);
		if(defaultValue != null) {
			input.setText(defaultValue);
		}
		builder.setView(input);

		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The text is read before dismissing and handed to observer as the update
						// argument with a null Observable, so observer must not be null when OK is
						// pressed; Cancel has no listener and calls nothing.
						final String inputStr = input.getText().toString();
						dialog.dismiss();
						observer.update(null, inputStr);
					}
				}
		);

		builder.show();
	}

	public static void showSimpleDialog(
			Context context,
			String title,
			String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	public static void showYesNoDialog(
			Context context,
			String title,
			String message,
			DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setNegativeButton(ResourceIds.StringIds.no, no);
		builder.setPositiveButton("Yes", yes);
		builder.show();
	}

	public static void dumpFragmentManager(FragmentManager fm) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		try {
			writer.println("Fragment manager dump:");
			// Back stack entries and then the fragment list are written into one string, which
			// goes to the log in a single debug call; null slots in the fragment list print as
			// "null".
			int dumpCount = fm.getBackStackEntryCount();
			writer.printf("Backstack has %d entries:\n", dumpCount);
			for(int i=0; i < dumpCount; i++) {
				FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
				writer.printf("Entry %d: %s\n", i, entry.toString());
			}

			List<Fragment> fragments = fm.getFragments();
			writer.printf("Fragment list has %d enteries:\n", fragments.size());
			for(int i=0; i < fragments.size(); i++) {
				Fragment frag = fragments.get(i);
				if(frag == null) {
					writer.println("null");
				} else {
					writer.printf("Fragment %d: %s isInLayout=%b isVisible=%b\n", i, frag.toString(), frag.isInLayout(), frag.isVisible());
				}
			}
			Log.debug(stringWriter.toString());
		} finally {
			writer.close();
		}
	}

	//
	// Encodes the bitmap as PNG and then Base64; android.util.Base64 is looked up reflectively.
	//
	public static String encodeBitmapToBase64(Bitmap bitmap) {
		if(bitmap == null) {
			return null;
		}
		// encoded stays null unless the reflective call succeeds, so a caller gets null both for a
		// null bitmap and for a failed encoding.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String encoded = null;
		try {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] b = baos.toByteArray();
			Class<?> helperClass = Class.forName("android.util.Base64");
			Method encodeMethod = helperClass.getMethod("encodeToString", byte[].class, Integer.TYPE);
			// getInt ignores its argument for a static field; the value read is the DEFAULT flag
			// constant.
			int encodeFlag = helperClass.getField("DEFAULT").getInt(int.class);
			encoded = (String)encodeMethod.invoke(null, new Object[] { b, encodeFlag });
		} catch (ClassNotFoundException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {
		} catch (NoSuchFieldException e) {
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				// A failure while closing the byte stream goes to handleError, and the encoded
				// string, if any, is still returned.
				AppController.getInstance2().handleError(e);
			}
		}
		return encoded;

	}

	public static int getBackgroundColor(Context c) {
		TypedArray a = c.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.colorBackground
				});
		// The default 0, fully transparent, is returned when the theme does not define the
		// attribute; recycle hands the TypedArray back to the framework, so it must follow the
		// read.
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	public static int getTextColorPrimary(Context c) {
		TypedArray a = c.getTheme().obtainStyledAttributes(
				new int[] { (android.R.attr.textColorPrimary)
				});
		// When textColorPrimary is defined as a color state list, getColor returns that list's
		// default color.
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	public static float getFontScale() {
		String zoomLabel = AppSettings.getInstance().getSharePath();
		DisplaySettings.ZoomLevel zoomLevel = DisplaySettings.ZoomLevel.fromLabel(zoomLabel);
		return zoomLevel.getScale();
	}

	public static Drawable getItemIcon(Object n, Context appContext, DateFormats dateFormats, Transaction tx) throws DataException {
		// Virtual folders carry their own ItemKind; a null kind yields no icon.
		if(n instanceof VirtualFolder) {
			ItemKind kind = (((VirtualFolder)n).getType());
			if(kind == null) {
				return null;
			}
			return FormIconResolver.getIconDrawable(appContext, kind);
		}
		ItemType primaryType = ItemTypeRegistry.getItemType(tx.getPrimaryType(n));
		// Cards and card templates keep their icon spec as text in the jla:icn property, and
		// FormIcons turns that spec into a drawable.
		if(primaryType == CardItemType.getInstance()
				|| primaryType == CardTemplateItemType.getInstance()) {
			String iconSpec = tx.getPropertyAsText(n, "jla:icn");
			return FormIcons.iconFor(iconSpec, appContext);
		}
		ItemKind kind = null;
		// For any other type the kind comes from getLoginAidMode; an unregistered primary type or
		// a null kind both give null.
		if(primaryType != null) {
			kind = primaryType.getLoginAidMode(tx, n, dateFormats);
		}
		if(kind == null) {
			return null;
		}
		return FormIconResolver.getIconDrawable(appContext, kind);
	}

	public static Typeface getMonospaceTypeface(TextView textView) {
		Typeface monospace = null;
		try {
			// Opening and closing the asset first confirms it exists, and a new Typeface is then
			// created on each call; any exception from either step falls back to the view's
			// current typeface.
			AndroidApp.instance.getAssets().open("fonts/UbuntuMono-Regular.ttf").close();
			monospace = Typeface.createFromAsset(AndroidApp.instance.getAssets(), "fonts/UbuntuMono-Regular.ttf");
		} catch (Exception e) {
			monospace = textView.getTypeface();
		}
		return monospace;
	}

	public static float getLargeTextSize() {
		// With a zoom scale of 1.5, the large size is 18 × 1.5 = 27 and the small size 12 × 1.5 =
		// 18.
		return LARGE_TEXT_SIZE * getFontScale();
	}

	public static float getSmallTextSize() {
		return SMALL_TEXT_SIZE * getFontScale();
	}

	public static void hideKeyboard(Activity activity, View contentView) {
		// Null arguments make this a no-op; otherwise the keyboard attached to the content view's
		// window is hidden with no flags.
		if(activity == null || contentView == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
	}

	public static void highlightMatches(Pattern pattern, TextView view) {
		// The view's text must already be Spannable, for example set with BufferType.SPANNABLE,
		// otherwise this cast throws ClassCastException.
		Spannable text = (Spannable)view.getText();
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()) {
			// Each match gets two spans over the same range, a highlight background and white
			// text; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the highlight.
			text.setSpan(new BackgroundColorSpan(view.getResources().getColor(ResourceIds.ColorIds.highlightBackground)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(Color.WHITE), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public static boolean isSmallScreen(Context context) {
		// The mask isolates the size bits of screenLayout, so only the SMALL size class returns
		// true, not NORMAL or larger.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static int getChoiceMode(SelectionController controller) {
		int temp;
		Object actionMode = controller.getActionMode();
		// No action mode means single choice; during an action mode the reflected constant is
		// used, which is 0, CHOICE_MODE_NONE, when the platform lacks the multiple-modal mode.
		if(actionMode == null) {
			temp = ListView.CHOICE_MODE_SINGLE;
		} else {
			temp = choiceModeMultipleModal;
		}
		return temp;
	}

	public static void moveCursorToEnd(EditText liveEdit) {
		// A selection at the text length collapses to a cursor after the last character.
		liveEdit.setSelection(liveEdit.getText().length());
	}

	/**
	 * Re-sorts or refreshes the dirty list adapters in the activity's content view.
	 */
	public static void resortAllAdapters(final Activity activity) {
		if(activity != null && !activity.isFinishing()) {
			// android.R.id.content is the root of the activity's own content; a null or finishing
			// activity is skipped.
			resortAdaptersIn((ViewGroup)activity.findViewById(android.R.id.content));
		}
	}

	private static void resortAdapter(AdapterView<?> adapterView) {
		Adapter adapterObj = adapterView.getAdapter();
		// An ItemListAdapter is re-sorted only when its comparator is a SortComparator flagged
		// dirty; the flag is cleared first, so later passes skip it until it is marked dirty
		// again.
		if(adapterObj instanceof ItemListAdapter) {
			ItemListAdapter adapter = (ItemListAdapter)adapterObj;
			Comparator<?> comparator = adapter.getSortComparator();
			if(comparator instanceof SortComparator) {
				SortComparator sortComparator = (SortComparator)comparator;
				if(sortComparator.isDirty()) {
					sortComparator.setDirty(false);
					Log.debug(RECOVERING_UI_MESSAGE);
					// The unchecked cast lets the wildcard comparator be passed to sort.
					@SuppressWarnings("unchecked")
					Comparator<Object> objComparator = (Comparator<Object>)comparator;
					adapter.sort(objComparator);
				}
			}
		}
		// This check is separate from the one above, so an adapter that is both an ItemListAdapter
		// and Dirtyable can be sorted and then refreshed in one pass; a Dirtyable adapter must
		// also be an ArrayAdapter for the cast below.
		if(adapterObj instanceof Dirtyable) {
			Dirtyable dirtyableAdapter = (Dirtyable)adapterObj;
			if(dirtyableAdapter.isDirty()) {
				dirtyableAdapter.setDirty(false);
				Log.debug(RECOVERING_UI_MESSAGE);
				((ArrayAdapter<?>)adapterView.getAdapter()).notifyDataSetChanged();
			}

		}
	}
}

/*
 * Collects a database password through either a text field or an on-screen numpad, chosen by the
 * persisted AppSettings numpad mode, and submits it as a LoginRunnable on the AppController queue.
 * onCreateView inflates an outer shell, and inflateLayout fills it with the layout for the current
 * mode. setUpViews then wires the listeners and fetches the FingerprintHelper, which onStart
 * starts and onDestroyView cancels. Switching modes rewrites the setting and rebuilds the shell's
 * contents in place. A fingerprint-decrypted key is decoded as UTF-8 and enters the same
 * unlockDatabase path as typed input.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import app.async.ResultCallback;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.NumpadView;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.bfolders.android.comps.FingerprintHelper;
import com.fensalix.bfolders.cmd.db.LoginRunnable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class UnlockDatabaseDialog extends BaseDialogFragment {

    /**
     * Tag under which callers can add and find this fragment.
     */
    public static final String UNLOCK_DIALOG_TAG = "unlockDatabaseDialog";
    private static final String TITLE_ARG = "title";

    private Spinner databaseSpinner;
    private EditText passwordField;
    private ViewGroup numpadContainer;
    private ImageView visibilityToggle;
    private ImageView fingerprintIcon;

    /**
     * Set only by the Enter key listener and cleared by both login callbacks; the button and
     * numpad submits neither set nor check it.
     */
    private boolean submitted;
    private FingerprintHelper fingerprintHelper;

    /**
     * Does nothing further when no fingerprint is enrolled, the device lacks support, or no key is
     * stored. Any availability value other than the three handled cases throws AssertionError.
     * Only the OK case with a stored key starts unlocking and reveals fingerprintIcon, which
     * setUpViews must already have found.
     */
    @RequiresApi(api = 23)
    private void startFingerprintListening() {
        switch ( fingerprintHelper.getAvailability() ) {
            case NO_FINGERPRINT_ENROLLED:
            case NOT_SUPPORTED:
                return;
            case OK:

                if ( !fingerprintHelper.hasStoredKey()) {
                    return;
                }
                fingerprintHelper.unlock( fingerprintIcon, new FingerprintHelper.DecryptedKeyListener() {
                    @Override
                    public void onDecrypted( byte[] password ) {
                        // The decrypted bytes are read as UTF-8 text, the same form a typed
                        // password has when unlockDatabase receives it.
                        String pass = Charset.forName("UTF-8").decode(ByteBuffer.wrap(password)).toString();
                        unlockDatabase( pass );
                    }
                });
                break;
            default:
                throw new AssertionError();
        }
        fingerprintIcon.setImageResource(ResourceIds.DrawableIds.fingerprint);
        fingerprintIcon.setVisibility(View.VISIBLE);
    }

    private boolean isNumpadMode() {
        AppSettings settings = AppSettings.getInstance();
        return settings.isNumpadMode();
    }

    public Drawable getPasswordVisibleIcon()
    {
        // Resolves the theme attribute to a drawable resource id; the TypedArray is recycled as
        // soon as the id is read, and an unresolved attribute yields id 0.
        int[] attrs = new int[]{ ResourceIds.AttrIds.password_visible_icon };
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return getResources().getDrawable(resId);
    }

    public Drawable getPasswordHiddenIcon()
    {
        int[] attrs = new int[]{ ResourceIds.AttrIds.password_hidden_icon };
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        return getResources().getDrawable(resId);
    }

    /**
     * The setting is written only when it differs, and it is changed between sync() and connect().
     * The content pane is then emptied and refilled; inflateLayout rereads isNumpadMode, so the
     * new setting picks the layout. getView() must already exist, which holds for the button
     * clicks that call this.
     */
    private void switchInputMode( boolean numpadMode, final UnlockDatabaseDialog dialog )
    {
        AppSettings settings = AppSettings.getInstance();
        if ( numpadMode != settings.isNumpadMode())
        {
            settings.sync();
            settings.setNumpadMode(numpadMode);
            settings.connect();
        }
        final ViewGroup contentPane = (ViewGroup) getView();
        contentPane.removeAllViews();
        inflateLayout(contentPane, getLayoutInflater());
    }

    /**
     * These static accessors take the dialog explicitly and simply forward to its private members
     * and fields.
     */
    static void setInputMode( final UnlockDatabaseDialog dialog, boolean numpadMode, final UnlockDatabaseDialog dialog1 )
    {
        dialog.switchInputMode( numpadMode, dialog1 );
    }

    static boolean checkNumpadMode( final UnlockDatabaseDialog dialog )
    {
        return dialog.isNumpadMode();
    }

    static void setSubmitted( final UnlockDatabaseDialog dialog, boolean value )
    {
        dialog.submitted = value;
    }

    static boolean isSubmitted( final UnlockDatabaseDialog dialog )
    {
        return dialog.submitted;
    }

    static EditText getPasswordField( final UnlockDatabaseDialog dialog )
    {
        return dialog.passwordField;
    }

    static ImageView getVisibilityToggle( final UnlockDatabaseDialog dialog )
    {
        return dialog.visibilityToggle;
    }

    /**
     * Hides the soft keyboard for passwordField through hideKeyboard; nothing here moves focus.
     */
    static void requestPasswordFocus( final UnlockDatabaseDialog dialog )
    {
        dialog.hideKeyboard();
    }

    static void triggerSubmit( final UnlockDatabaseDialog dialog )
    {
        dialog.submitPassword();
    }

    static void triggerNumpadSubmit( final UnlockDatabaseDialog dialog )
    {
        dialog.submitPasswordFromNumpad();
    }

    private void hideKeyboard() {
        UiHelper.hideKeyboard(getActivity(), passwordField);
    }

    /**
     * inflate attaches the chosen layout to contentPane and returns contentPane itself, so
     * setUpViews searches the whole pane for its views.
     */
    private void inflateLayout( ViewGroup contentPane, LayoutInflater inflater ) {
        View root;
        if ( isNumpadMode()) {
            root = inflater.inflate( ResourceIds.MenuIds.unlock_numpad, contentPane, true );
        }
        else {
            root = inflater.inflate( ResourceIds.MenuIds.unlock_keyboard, contentPane, true );
        }
        setUpViews(root);
    }

    private void setUpViews( View root )
    {
        // Assigned here, not at construction; onDestroyView and onStart use it without a null
        // check, so they rely on this having run.
        fingerprintHelper = AppController.getInstance2().get2(FingerprintHelper.class);

        passwordField = ( EditText ) root.findViewById(ResourceIds.IdIds.password);
        passwordField.setOnKeyListener(
            new View.OnKeyListener() {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ) {
                    // submit only once on Enter
                    if ( keyCode == KeyEvent.KEYCODE_ENTER && !isSubmitted( UnlockDatabaseDialog.this )) {
                        setSubmitted( UnlockDatabaseDialog.this, true );
                        triggerSubmit( UnlockDatabaseDialog.this );
                    }
                    // Returning false lets the field handle the key normally as well.
                    return false;
                }
            } );
        passwordField.setTypeface( UiHelper.getMonospaceTypeface( passwordField ) );


        databaseSpinner = ( Spinner ) root.findViewById(ResourceIds.IdIds.database_spinner);
        // The spinner may be absent from the inflated layout, so it is set up only when found.
        if ( databaseSpinner != null )
        {
            UiHelper.setupIntervalSpinner(databaseSpinner, getActivity());
        }

        numpadContainer = ( ViewGroup ) root.findViewById(ResourceIds.IdIds.numpad_container);
        if (isNumpadMode()) {
            Button keyboardModeButton = ( Button ) root.findViewById(ResourceIds.IdIds.keyboard_mode_button);
            // Returns to keyboard entry by rewriting the setting and rebuilding the views.
            keyboardModeButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    setInputMode( UnlockDatabaseDialog.this, false, UnlockDatabaseDialog.this );
                }
            });
            NumpadView numpad = ( NumpadView ) root.findViewById(ResourceIds.IdIds.numpad);
            numpad.setNumpadListener( new NumpadView.NumpadListener() {
                @Override
                public void onKeyPressed( NumpadView.NumpadKey key ) {
                    char asciiCode = key.getChar();

                    // The numpad edits the field's text directly: '\b' removes the last character
                    // and does nothing on empty text, '\n' submits, and any other key appends its
                    // character. For example, with "12" the sequence 3, backspace, Enter submits
                    // "12".
                    if ( asciiCode == '\b' ) {
                        // backspace processing
                        Editable editable = getPasswordField( UnlockDatabaseDialog.this ).getText();
                        if ( editable.length() > 0 ) {
                            editable.delete( editable.length() - 1, editable.length() );
                        }
                    }
                    else if ( asciiCode == '\n' ) {
                        // submit on enter
                        triggerNumpadSubmit( UnlockDatabaseDialog.this );
                    }
                    else {
                        getPasswordField( UnlockDatabaseDialog.this ).getText().append( asciiCode );
                    }
                    // Runs after every key, including submit, so the cursor stays after the last
                    // character.
                    UiHelper.moveCursorToEnd( getPasswordField( UnlockDatabaseDialog.this ));
                }
            });
        }
        else {
            Button submitButton = ( Button ) root.findViewById(ResourceIds.IdIds.unlock_button);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerSubmit( UnlockDatabaseDialog.this );
                }
            });
            // The keyboard is hidden before switching, because the numpad layout replaces the
            // field it was shown for.
            Button numpadModeButton = ( Button ) root.findViewById(ResourceIds.IdIds.numpad_mode_button);
            numpadModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    requestPasswordFocus( UnlockDatabaseDialog.this );
                    setInputMode( UnlockDatabaseDialog.this, true, UnlockDatabaseDialog.this );

                }
            });

            // show the keyboard for the password field after a short delay
            AppController.getInstance2().postWithPriority(new Runnable() {
                @Override
                public void run() {
                    final FragmentActivity activity = getActivity();
                    // Skips the keyboard when getActivity() yields no activity once the 300 ms delay has
                    // passed.
                    if (activity != null) {
                            UiHelper.showKeyboardFor(activity, getPasswordField( UnlockDatabaseDialog.this ));
                    }
                }
            }, 300);
        }

        visibilityToggle = ( ImageView ) root.findViewById(ResourceIds.IdIds.password_visibility);
        visibilityToggle.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view )
            {
                // A null transformation means the text is shown in clear. In that state the toggle
                // installs PasswordTransformationMethod and the hidden icon; otherwise it sets
                // null and the visible icon. The icon always matches the state just applied.
                TransformationMethod tm = null;
                if ( getPasswordField( UnlockDatabaseDialog.this ).getTransformationMethod() == null )
                {
                    tm = new PasswordTransformationMethod();
                    getVisibilityToggle( UnlockDatabaseDialog.this ).setImageDrawable( getPasswordHiddenIcon() );
                }
                else
                {
                    getVisibilityToggle( UnlockDatabaseDialog.this ).setImageDrawable( getPasswordVisibleIcon() );
                }
                getPasswordField( UnlockDatabaseDialog.this ).setTransformationMethod( tm );
                UiHelper.moveCursorToEnd( getPasswordField( UnlockDatabaseDialog.this ));
            }
        });

        // The background color is read from the activity at each rebuild.
        root.setBackgroundColor( UiHelper.getBackgroundColor( getActivity() ) );

        // Found last; startFingerprintListening relies on it, and onStart runs after onCreateView
        // has set it.
        fingerprintIcon = (ImageView)root.findViewById(ResourceIds.IdIds.fingerprint_icon);
    }

    /**
     * The title travels in a Bundle under TITLE_ARG and is read back in onCreateDialog.
     */
    public static UnlockDatabaseDialog newInstance( String title )
    {
        UnlockDatabaseDialog dialog = new UnlockDatabaseDialog();
        Bundle args = new Bundle();
        args.putString(TITLE_ARG, title);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reads the full field text and passes it to unlockDatabase; the numpad variant below does the
     * same.
     */
    private void submitPassword() {
        String password = passwordField.getText().toString();
        unlockDatabase( password );
    }

    private void submitPasswordFromNumpad() {
        String password = passwordField.getText().toString();
        unlockDatabase( password );
    }

    /**
     * Login runs through the controller queue, and login.loggedIn is read only once it reports
     * success. The callback returns early when getActivity() is null or finishing or isStateSaved()
     * is true, so no view is touched then. A failed login clears the field in both modes; onError
     * only reports and keeps the text.
     */
    void unlockDatabase( final String password ) {
        final LoginRunnable login = new LoginRunnable( password );
        AppController.getInstance2().enqueue( login, new ResultCallback() {
            @Override
            public void onSuccess() {
                // Cleared before the early return, so Enter can submit again even when the UI is
                // not updated.
                setSubmitted( UnlockDatabaseDialog.this, false );
                if ( getActivity() == null || getActivity().isFinishing() || isStateSaved() ) {
                    return;
                }
                if ( checkNumpadMode( UnlockDatabaseDialog.this )) {
                    if ( login.loggedIn ) {
                        dismiss();
                    }
                    else {
                        getPasswordField( UnlockDatabaseDialog.this ).getText().clear();
                    }
                }
                else {
                    if ( login.loggedIn ) {
                        // In keyboard mode the soft keyboard is hidden before dismissing, so it
                        // does not stay up over the activity.
                        requestPasswordFocus(UnlockDatabaseDialog.this);
                        dismiss();
                    }
                    else {
                        passwordField.getText().clear();
                    }
                }
            }

            @Override
            public void onError( Throwable error ) {
                setSubmitted( UnlockDatabaseDialog.this, false );
                AppController.getInstance2().handleError( error );
            }
        } );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState )
    {
        // The shell is returned without being attached to container; the mode layout is added
        // inside it, and switchInputMode later empties and refills it through getView().
        final ViewGroup root = ( ViewGroup ) inflater.inflate( ResourceIds.MenuIds.unlock_dialog, container, false );
        inflateLayout( root, inflater );
        return root;
    }

    @Override
    public Dialog onCreateDialog( Bundle b )
    {
        Dialog dialog = super.onCreateDialog( b );
        // Reads the arguments set by newInstance; the title is applied only when one was given.
        if ( getArguments().getString(TITLE_ARG) != null )
        {
            String title = getArguments().getString(TITLE_ARG);
            dialog.setTitle( title );
        }

        return dialog;
    }

    /**
     * Paired with onStart: listening is cancelled here and restarted there only when a key is stored.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops any fingerprint unlock in progress once the views it updates are gone.
        fingerprintHelper.cancel();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Listening starts only with a stored key, and startFingerprintListening checks
        // hasStoredKey again in its OK case.
        if ( fingerprintHelper.hasStoredKey() ) {
            startFingerprintListening();
        }
    }
}

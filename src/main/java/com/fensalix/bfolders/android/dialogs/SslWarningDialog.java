/*
 * Shows a non-cancelable alert about an SSL error and passes the user's choice to the static
 * WebBrowserActivity.pendingSslHandler. The positive button calls proceed. The negative button
 * calls cancel and also stops the WebView from loading. The hosting WebBrowserActivity builds the
 * message once from the certificate and error. The message is then kept in the saved instance
 * state, so a recreated fragment can show it again without the original error objects.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.WebBrowserActivity;

import java.lang.reflect.Method;

public class SslWarningDialog extends DialogFragment
{
    /**
     * May be null, as after recreation through the no-argument constructor; the cancel handler
     * checks for that before stopping the load.
     */
    WebView webView;
    private static final String WARNING_MESSAGE_KEY = "WarningMessage";

    /**
     * Set either from the saved Bundle in onCreate or lazily in onCreateDialog; once non-null it
     * is reused instead of being rebuilt from certificate and sslError.
     */
    String warningMessage = null;
    SslCertificate certificate = null;
    SslError sslError = null;

    public SslWarningDialog( SslError sslError, WebView webView)
    {
        this.sslError = sslError;
        this.webView = webView;
        // the certificate is looked up reflectively
        try
        {
            // getCertificate is resolved by name at run time; any failure prints the stack trace
            // and leaves certificate null, and that null is then handed to buildCertificateInfo.
            Class<?> sslErrorClass = Class.forName("android.net.http.SslError");
            Method m = sslErrorClass.getMethod("getCertificate");
            certificate = (SslCertificate) m.invoke(sslError);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    /**
     * Used when the framework recreates the fragment. sslError, webView and certificate are then
     * null, so the message must come from the state saved in onSaveInstanceState and restored in onCreate.
     */
    public SslWarningDialog() {}

    private void setAlertIcon( AlertDialog.Builder ab )
    {
        ab.setIcon(android.R.drawable.ic_dialog_alert);
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        if ( savedInstanceState != null )
        {
            // A missing entry leaves warningMessage null, so onCreateDialog falls back to building
            // the message from the activity.
            if ( savedInstanceState.getString( WARNING_MESSAGE_KEY ) != null )
            {
                warningMessage = savedInstanceState.getString( WARNING_MESSAGE_KEY );
            }
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );

        alertDialog.setCancelable( false );
        UiHelper.setAlertIcon(alertDialog);
        alertDialog.setTitle(ResourceIds.RawIds.ssl_warning_title);
        // The host must be a WebBrowserActivity or the cast fails; after recreation certificate
        // and sslError are null, so a restored message is what keeps this from rebuilding with
        // nulls.
        if ( warningMessage == null )
            warningMessage = ( ( WebBrowserActivity ) getActivity() ).buildCertificateInfo( certificate, sslError );
        alertDialog.setMessage( warningMessage )
            .setPositiveButton(ResourceIds.RawIds.proceed, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int id )
                {
                   // The handler lives on WebBrowserActivity rather than in this dialog, so the
                   // choice reaches whatever handler the activity last stored there.
                   WebBrowserActivity.pendingSslHandler.proceed();
                }
            })
            .setNegativeButton(ResourceIds.RawIds.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int id )
                {
                    WebBrowserActivity.pendingSslHandler.cancel();
                    if ( webView != null )
                    {
                        webView.stopLoading();
                    }
                }
            });

        return alertDialog.create();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // A null message is stored as null and is skipped again by the null check in onCreate.
        outState.putString( WARNING_MESSAGE_KEY, warningMessage );
        super.onSaveInstanceState( outState );
    }
}

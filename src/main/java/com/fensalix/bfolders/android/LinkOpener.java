/*
 * Opens a piece of text as a link according to its LinkType. Web URLs go to the app's navigator
 * through autofillUrl. Email, phone, SMS, mailing-address and other URIs are sent as intents
 * through AppController.startActivitySafely. It runs as an OperationRunnable, whose execute method
 * picks the route.
 */
package com.fensalix.bfolders.android;

import android.content.Intent;
import android.net.Uri;

import com.fensalix.bfolders.base.BaseController.LinkType;
import com.fensalix.bfolders.base.op.OperationRunnable;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.NotLoggedInException;

import java.lang.reflect.InvocationTargetException;

public class LinkOpener extends OperationRunnable {

    String text; // for email, phone number or url
    LinkType linkType;

    public LinkOpener(String text, LinkType linkType) {
        this.text = text;
        this.linkType = linkType;
    }

    private void openLink(String link) throws DatabaseLockedException, NotLoggedInException, DataException, InvocationTargetException {
        if (!link.contains(":")&&!link.startsWith("\\\\")&&!link.startsWith("/")) {
            link="http://"+link;
        }
        // http and https links stay inside the app through the navigator; any other scheme or path
        // is offered to other apps as ACTION_VIEW.
        if (link.startsWith("http:")||link.startsWith("https:")) {
            AppController.getInstance2().getNavigator().autofillUrl(link);
        } else {
            // open anything else
            Intent browserIntent = new Intent();
            browserIntent.setData(Uri.parse(link));
            browserIntent.setAction(Intent.ACTION_VIEW);
            AppController.getInstance2().startActivitySafely(browserIntent);
        }
    }

    /**
     * Joins the trimmed address lines into one, adding ", " between lines unless a line already
     * ends with a comma, in which case only a space is added; e.g. "12 High St,\nTown" and "12
     * High St\nTown" both give "12 High St, Town". The last line gets no separator.
     */
    private Uri toMapUri(String mailingAddress) {
        // construct address string 
        String[] s = mailingAddress.split("\n");
        StringBuffer address = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            String a = s[i].trim();
            address.append(a);
            if (i < s.length - 1) {
                if (a.endsWith(",")) {
                    address.append(" ");
                } else {
                    address.append(", ");
                }
            }
        }

        // geo:0,0 with a q query asks map apps to search for the encoded address rather than a
        // coordinate.
        StringBuilder uri = new StringBuilder();
        uri.append("geo:0,0");
        uri.append("?q=");
        uri.append(Uri.encode(address.toString()));
        return Uri.parse(uri.toString());
    }

    @Override
    protected void execute() throws Exception {
        // URLs take the openLink path and return before any intent is built here.
        if (linkType == LinkType.URL) {
            openLink(text);
            return;
        }
        Intent i = new Intent();
        Uri uri = null;
        switch (linkType) {
            case EMAIL:
                // The text is URI-encoded before the scheme is prefixed, so spaces or reserved
                // characters in it do not break the parsed URI.
                text = Uri.encode(text);
                uri = Uri.parse("mailto:" + text);
                i.setAction(Intent.ACTION_VIEW);
                break;
            case TEL:
                text = Uri.encode(text);
                uri = Uri.parse("tel:" + text);
                i.setAction(Intent.ACTION_DIAL);
                break;
            case SMS:
                text = Uri.encode(text);
                uri = Uri.parse("sms:" + text);
                i.setAction(Intent.ACTION_SENDTO);
                break;
            case MAILING_ADDRESS:
                i.setAction(Intent.ACTION_VIEW);
                uri = toMapUri(text);
                break;
            default:
                // Any other link type throws an Error.
                throw new Error();
        }
        i.setData(uri);
        AppController.getInstance2().startActivitySafely(i);

    }

}

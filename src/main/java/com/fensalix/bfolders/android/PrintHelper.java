/*
 * Prints a WebView through the Android print framework and builds HTML for exporting the selected
 * items. printWebView finds the print service and the WebView's print adapter by reflection and
 * wraps that adapter so the web view is destroyed when printing ends; each of the caught
 * reflection failures shows a print error toast. exportItemsAsHtml renders each selected item
 * either as a table or as a detail page and wraps the joined result in one HTML page.
 */
package com.fensalix.bfolders.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.forms.HtmlDetailRenderer;
import com.fensalix.bfolders.forms.HtmlUtil;
import com.fensalix.bfolders.forms.TableRenderer;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrintHelper {
    /**
     * Platform passed to HtmlDetailRenderer for exported item details.
     */
    private final static Platform platform=Platform.ANDROID;

    @SuppressLint("NewApi")
    public static void printWebView(final WebView webView) {
        try {

            Field printServiceField = Context.class.getField("PRINT_SERVICE");
            // PRINT_SERVICE is static, so the object passed to get is ignored.
            String printServiceValue = (String) printServiceField.get(printServiceField);
            // getSystemService(Context.PRINT_SERVICE)
            PrintManager printManager = (PrintManager) AppController.getInstance2().getTopActivity().getSystemService(printServiceValue);
            Method createPrintDocumentAdapter = Class.forName("android.webkit.WebView").getMethod("createPrintDocumentAdapter");
            Class<?> printDocumentAdapterClass = Class.forName("android.print.PrintDocumentAdapter");
            PrintDocumentAdapter pda = new PrintDocumentAdapter() {

                @SuppressLint("NewApi")
                final private PrintDocumentAdapter delegate;
                {
                    // The delegate is created when the wrapper is constructed; if invoke throws,
                    // the exception leaves through the catches of printWebView.
                    delegate = (PrintDocumentAdapter)createPrintDocumentAdapter.invoke(webView);
                }



                @Override
                @SuppressLint("NewApi")
                public void onFinish() {
                    delegate.onFinish();
                    // The web view is destroyed once the print job finishes, so it must not be
                    // used again after printing.
                    webView.destroy();
                }

                @Override
                @SuppressLint({ "NewApi", "WrongCall" })
                public void onLayout(PrintAttributes oldAttributes,
                                     PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                     LayoutResultCallback callback, Bundle metadata) {
                    // Layout and writing are passed unchanged to the WebView's own adapter.
                    delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback,
                            metadata);

                }

                @Override
                @SuppressLint("NewApi")
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                    CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    delegate.onWrite(pages, destination, cancellationSignal, callback);
                }

            };

            Class<?> printManagerClass = Class.forName("android.print.PrintManager");
            Class<?> printAttributesClass = Class.forName("android.print.PrintAttributes");
            Method print = printManagerClass.getMethod("print", String.class, printDocumentAdapterClass, printAttributesClass);
            // The job is named from the print_job_name string and started with no preset print
            // attributes.
            print.invoke(printManager, AppController.getInstance2().getTopActivity().getString(ResourceIds.rawIds.print_job_name), pda, null);
        } catch (ClassNotFoundException e) {
            // Each caught failure ends the same way, with a long print error toast.
            showPrintError(webView.getContext());
        } catch (NoSuchMethodException e) {
            showPrintError(webView.getContext());
        } catch (IllegalAccessException e) {
            showPrintError(webView.getContext());
        } catch (IllegalArgumentException e) {
            showPrintError(webView.getContext());
        } catch (InvocationTargetException e) {
            showPrintError(webView.getContext());
        } catch (NoSuchFieldException e) {
            showPrintError(webView.getContext());
        }
    }


    /**
     * Items the current data view allows are rendered by TableRenderer, all others by
     * HtmlDetailRenderer; the fragments are appended in selection order, so an empty selection
     * hands HtmlUtil.page an empty string.
     */
    public static String exportItemsAsHtml(Transaction txn, BaseController bc, NavigationState nav) throws DataException, StorageException, IOException {
        DateFormats settings = SyncManager.getInstance().getSession();
        String html="";
        Object[]items = nav.getSelection();
        for (Object item : items) {
            if (nav.getDataView().isItemAllowed(item,txn)) {
                html+=new TableRenderer().renderTable(nav, item,settings,txn);
            } else {
                html+=new HtmlDetailRenderer(new ObjectBinding(bc, item, false),bc,platform).renderHtml(item,settings,txn);
            }
        }
        html = HtmlUtil.page(html);
        return html;
    }

    /**
     * The toast is queued through AppController.postDelayed and takes its message and display from
     * the given context.
     */
    static void showPrintError(final Context context) {
        AppController.getInstance2().postDelayed(new Runnable() {
            public void run() {
                String errorMessage = context.getResources().getString(ResourceIds.rawIds.print_error);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }


}

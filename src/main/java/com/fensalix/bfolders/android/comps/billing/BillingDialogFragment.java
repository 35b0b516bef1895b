/*
 * Shows a purchase dialog with a product's description, its price or status, and a buy button.
 * onCreate reads the store and installer from the BillingManager supplied by the host activity
 * through Container. onCreateDialog builds and shows the dialog, then loadProductInfo hides the
 * buy button and requests product info, which updateMessage turns into text and button visibility.
 * The buy button leads to onConfirm, which hands the purchase back to the manager. A static flag
 * shared by all instances is set in onCreate and cleared in onDestroy.
 */
package com.fensalix.bfolders.android.comps.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.xwork.Container;

import app.async.TaskExecutor;

public class BillingDialogFragment extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_SKU = "sku";
    /**
     * Static, so every instance reads one value: the most recent onCreate sets it and any
     * onDestroy clears it.
     */
    private static boolean amazonInstall;
    /**
     * Controls whether the buy button is visible and whether onConfirm buys or only dismisses.
     */
    private boolean purchasable;
    private TextView mMessageView;

    /**
     * Maps the result to one of four outcomes: billing unavailable, product info unavailable,
     * already purchased, or a price. Only the last sets purchasable, so the buy button appears
     * only for an unowned product with known info.
     */
    private void updateMessage(ProductInfo info, boolean success, AlertDialog dialog) {

        String message;

        if (!success) {
            purchasable = false;
            message = getActivity().getString(ResourceIds.RawIds.billing_unavailable);
        } else if (info == null) {
            purchasable = false;
            message = getActivity().getString(ResourceIds.RawIds.product_info_unavailable);
        } else {
            if (info.purchased) {
                purchasable = false;
                message = getActivity().getString(ResourceIds.RawIds.already_purchased);
            } else {
                purchasable = true;
                // The store's price string is inserted into the purchase_price format as returned.
                message = String.format(getActivity().getString(ResourceIds.RawIds.purchase_price), info.price);
            }
        }

        mMessageView.setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(purchasable ? View.VISIBLE : View.GONE);
    }

    /**
     * The SKU comes from the arguments stored by newInstance, so it survives fragment recreation.
     */
    private void onConfirm() {
        if (purchasable) {
            Bundle args = getArguments();
            String sku = args.getString(ARG_SKU);
            getContainer().get2(BillingManager.class).purchase(sku, getActivity());
        } else {
            getDialog().dismiss();
        }
    }

    private void scheduleRestore() {

        // Keeps refreshing every 10 seconds while an Amazon install shows this dialog.
        getContainer().get2(TaskExecutor.class).remove(new Runnable() {
            @Override
            public void run() {
                // The repost chain ends once onDestroy clears the shared flag.
                if (isAmazonInstall()) {
                    ui.View ve = getContainer().get2(ui.View.class);
                    if (ve != null)
                        ve.resetIdleTimer();
                    getContainer().get2(TaskExecutor.class).postWithPriority(this, 10 * 1000);
                }
            }
        });
    }
    
    static boolean isAmazonInstall() {
        return amazonInstall;
    }
    
    private void loadProductInfo(final AlertDialog dialog) {
        // The button starts hidden so nothing can be bought until updateMessage has decided.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        mMessageView.setText(ResourceIds.RawIds.loading_product_info);

        PurchaseCallback callback = new PurchaseCallback() {

            @Override
            public void onResult(ProductInfo info, boolean success) {
                // Drops the result when getActivity() returns null, since updateMessage needs
                // getActivity() for its strings.
                if (getActivity() == null) {
                    return;
                }
                updateMessage(info, success, dialog);
            }
        };

        Bundle args = getArguments();
        String productId = args.getString(ARG_SKU);
        // With no usable store the manager answers at once with success false.
        getContainer().get2(BillingManager.class).fetchProductInfo(callback, productId);
    }

    /**
     * The arguments go into a Bundle so a recreated fragment gets them back; onConfirm and
     * loadProductInfo read the SKU from there.
     */
    public static BillingDialogFragment newInstance(String productId, String title, String msg) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, msg);
        args.putString(ARG_SKU, productId);
        BillingDialogFragment fragment = new BillingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private AlertDialog buildDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(ARG_TITLE));

        builder.setView(view);
        builder.setPositiveButton(getActivity().getString(ResourceIds.RawIds.buy),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                });

        builder.setNegativeButton(ResourceIds.RawIds.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();

        // Back presses and outside taps don't close the dialog; only its buttons do.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The host activity must implement Container, or this cast throws ClassCastException.
     */
    private Container getContainer() {
        return (Container) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts true only on the Amazon store; updateMessage overwrites it once product info
        // arrives.
        purchasable = getContainer().get2(BillingManager.class).getStore() == BillingStore.AMAZON_APPSTORE;
        amazonInstall = getContainer().get2(BillingManager.class).isInstalledFromAmazon();
        if (amazonInstall)
            scheduleRestore();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(ResourceIds.MenuIds.billing_dialog, (ViewGroup) getView());

        TextView textView = (TextView) view.findViewById(ResourceIds.IdIds.description);
        textView.setText(getArguments().getString(ARG_DESCRIPTION));
        mMessageView = (TextView) view.findViewById(ResourceIds.IdIds.message);

        final AlertDialog dialog = buildDialog(view);
        // The dialog is shown before loadProductInfo because its buttons exist only after show,
        // and loadProductInfo hides one of them.
        dialog.show();
        loadProductInfo(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Clears the shared flag, which stops the idle-timer repost chain.
        amazonInstall = false;
        super.onDestroy();
    }
}

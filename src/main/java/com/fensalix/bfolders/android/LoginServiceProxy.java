/*
 * Turns each ItemView call into a request to the login service. Every method registers a
 * ServiceCallback with the ServiceListener2 connector, and the actual service call happens in
 * onServiceBound. The mapping follows the code, not the names: setTitle sets the password,
 * setNameListener passes the service's password to the listener, setStatus puts text on the
 * clipboard, clearSelection pushes timeouts and refreshes, selectAll logs out, and refreshView
 * starts the service and unlocks it. Only resetIdleTimer checks the login state and limits how
 * often it fires.
 */
package com.fensalix.bfolders.android;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.fensalix.bfolders.android.services.ILoginService;
import com.fensalix.bfolders.android.services.LoginService;
import com.fensalix.bfolders.base.ItemView;
import com.fensalix.bfolders.base.NameListener;
import com.fensalix.db.Database;
import com.fensalix.db.Log;

import java.util.function.Supplier;

// This class allows the UI to communicate with LoginService without ever
// interacting directly with a service object.
class LoginServiceProxy implements ItemView {

    /**
     * The time in milliseconds of the last reset that was passed to the service; starting at 0
     * lets the first call through.
     */
    long lastIdleResetMillis = 0;

    private Context context;

    private ServiceListener2 serviceConnector;

    private Supplier<Database> databaseSupplier;

    public LoginServiceProxy(ServiceListener2 serviceConnector, Supplier<Database> databaseSupplier, Context context) {
        this.serviceConnector = serviceConnector;
        this.databaseSupplier = databaseSupplier;
        this.context = context;
    }

    @Override
    public void setNameListener(final NameListener listener)
    {
        // The listener receives the service's password string as its new name.
        serviceConnector.register(new ServiceCallback() {

            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                String title = service.getPassword();
                listener.onNameChanged(title);
            }

        });
    }

    @Override
    public void setTitle(final String title)
    {
        serviceConnector.register(new ServiceCallback() {

            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                service.setPassword(title);
            }

        });
    }

    @Override
    public void setStatus(final String status)
    {
        serviceConnector.register(new ServiceCallback() {

            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                Log.debug("ILoginService.setAndSecureTextInOSClipboard()");
                service.setAndSecureTextInOSClipboard(status);
            }

        });
    }

    @Override
    public void resetIdleTimer() {
        // The supplier is read on every call, so the check uses the current database.
        if (!databaseSupplier.get().isLoggedInLocally())
            return; // We'd need to be logged in for this to have any purpose

        // Throttled to at most once per second.
        long nowMillis = System.currentTimeMillis();
        // For example, with the last reset at 10,000 ms, a call at 10,400 is dropped and a call at
        // 11,000 goes through. If the clock moves backwards, the difference is negative and calls
        // are dropped until a full second has passed.
        if (nowMillis - lastIdleResetMillis < 1000)
            return;
        // The timestamp is updated before registering, so the one-second limit applies whether or
        // not the callback ever runs.
        lastIdleResetMillis = nowMillis;

        serviceConnector.register(new ServiceCallback() {
            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                Log.debug("ILoginService.resetIdleTimer()");
                service.resetIdleTimer();
            }

        });
    }

    @Override
    public void clearSelection() {

        // Tell the service to refresh its settings.
        serviceConnector.register(new ServiceCallback() {

            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                Log.debug("ILoginService.handlePreferencesChanged()");
                // The timeouts are read from AppSettings when the callback runs, not when
                // clearSelection was called.
                service.setTimeouts(AppSettings.getInstance().getIdleTimeout(), AppSettings.getInstance().getClipboardTimeout());
                service.refresh();
            }

        });
    }

    @Override
    public void selectAll() {
        serviceConnector.register(new ServiceCallback() {

            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                Log.debug("ILoginService.handleLoggedOutLocally()");
                service.logout();
            }

        });
    }

    @Override
    public void refreshView() {
        // Start the service
        Intent serviceIntent = new Intent(context, LoginService.class);
        // The service is started before the callback is registered, so it runs as a started
        // service and not only as a bound one.
        context.startService(serviceIntent);

        serviceConnector.register(new ServiceCallback() {

            @Override
            public void onServiceBound(ILoginService service) throws RemoteException {
                Log.debug("ILoginService.handleLoggedInLocally()");
                service.setTimeouts(AppSettings.getInstance().getIdleTimeout(), AppSettings.getInstance().getClipboardTimeout());
                service.unlock();
            }

        });
    }

}

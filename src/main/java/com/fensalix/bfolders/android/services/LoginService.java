/*
 * Bound service that holds the unlocked login state. Clients bind, get the stub from onBind and
 * call it through ILoginService. Most stub methods post their work to handler, so those calls
 * reach loginManager, a ClipboardTimer, on the thread that created the service; setTimeouts and
 * getPassword run on the calling thread instead. An idle CountdownTimer and the logout call both
 * end in onLoggedOut, which runs selectAll, broadcasts LOGGED_OUT_ACTION and leaves the
 * foreground. unlock does the reverse by posting a foreground notification.
 */
package com.fensalix.bfolders.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fensalix.bfolders.android.AndroidLogProvider;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.android.NotificationId;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.base.CountdownTimer;
import com.fensalix.bfolders.base.ItemView;
import com.fensalix.bfolders.base.NameListener;
import com.fensalix.db.Log;

public class LoginService extends Service
{
    /** Tag for the LoginService class for log output. */
    private static final String LOG_TAG = "Login service";

    public static final String LOGGED_OUT_ACTION = "com.fensalix.bfolders.android.loggedOut";

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that runs the field
     * initializers, which is the thread constructing the service.
     */
    private Handler handler = new Handler();

    /**
     * Both start at 0 and change only through setTimeouts. The timers get them through getTimeout
     * and the lambda below, which read the fields at each call rather than copying them.
     */
    int idleTimeout;
    int clipboardTimeout;

    public LoginService()
    {
        // Replaces the global Log provider each time a LoginService instance is built.
        Log.setProvider(new AndroidLogProvider(LOG_TAG));
        Log.debug("Constructor - Thread " + Thread.currentThread().getName());
        CountdownTimer countdownTimer = new CountdownTimer() {
            @Override
            protected int getTimeout() {
                return idleTimeout;
            }

            @Override
            protected void onTimeout() {
                // Idle expiry takes the same path as an explicit logout.
                LoginService.this.onLoggedOut();
            }
        };

        // The context is passed as a method reference because a Service has no base context during
        // construction. The clipboard timeout lambda reads the field at each call, so later
        // setTimeouts values apply.
        loginManager = new ClipboardTimer(
                LoginService.this::getApplicationContext,
                handler,
                countdownTimer,
                () -> clipboardTimeout);
    }

    /**
     * Assigned in the constructor body, which runs after the field initializers for handler and
     * binder.
     */
    private ItemView loginManager;

    /**
     * Returned by onBind. Calls from another process arrive on Binder threads, which is why most
     * of these methods post to handler.
     */
    ILoginService.LoginServiceStub binder = new ILoginService.LoginServiceStub() {
        @Override
        public void setPassword(final String password) {
            Log.debug("Set password - Thread " + Thread.currentThread().getName());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginManager.setTitle(password);
                }
            });
        }

        @Override
        public void setTimeouts(int idleTimeout, int clipboardTimeout) {
            LoginService.this.idleTimeout = idleTimeout;
            LoginService.this.clipboardTimeout = clipboardTimeout;
        }

        @Override
        public void setAndSecureTextInOSClipboard(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginManager.setStatus(text);
                }
            });
        }

        @Override
        public void resetIdleTimer() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginManager.resetIdleTimer();
                }
            });
        }

        // Runs on the caller's thread. The result is non-null only if setNameListener calls
        // onNameChanged before it returns; a later callback updates the captor after this method
        // has already returned.
        @Override
        public String getPassword() {
            class NameCaptor implements NameListener {
                String name;

                @Override
                public void onNameChanged(String name) {
                    this.name = name;
                }
            }

            NameCaptor nameCaptor = new NameCaptor();
            loginManager.setNameListener(nameCaptor);

            return nameCaptor.name;
        }

        @Override
        public void refresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginManager.clearSelection();
                }
            });
        }

        @Override
        public void logout() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLoggedOut();
                }
            });
        }

        @Override
        public void unlock() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loginManager.refreshView();
                    // Each unlock calls startForeground again; with the same id this updates the
                    // notification already shown rather than adding a second one.
                    showUnlockedNotification();
                }
            });
        }
    };

    private void createSecurityChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(ResourceIds.RawIds.securityChannelName);
            String description = getString(ResourceIds.RawIds.securityChannelDescription);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // SECURITY_CHANNEL_ID must equal the id given to the builder in
            // showUnlockedNotification; otherwise, on API 26 and up, the notification would name a
            // channel that was never created.
            NotificationChannel channel = new NotificationChannel(SECURITY_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static final String SECURITY_CHANNEL_ID = "securityChannel";

    protected void onLoggedOut() {
        loginManager.selectAll();
        Intent intent = new Intent(LOGGED_OUT_ACTION);
        // An intent carrying a data URI matches only receivers whose filter accepts the about
        // scheme; a filter that lists the action alone does not match it.
        intent.setData(Uri.parse("about:login"));
        sendBroadcast(intent);
        // true also removes the notification posted by showUnlockedNotification.
        stopForeground(true);
    }

    protected void showUnlockedNotification() {
        Log.debug("going to foreground");

        Intent nextActivity = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished instead of
        // another copy being stacked on top.
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE means the system cannot fill in or change the wrapped intent later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nextActivity, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, SECURITY_CHANNEL_ID)
                        .setContentTitle("B-Folders")
                        .setContentText("The database is unlocked")
                        .setSmallIcon(ResourceIds.DrawableIds.unlockedNotificationIcon)
                        .setTicker("Unlocked")
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_HIGH);

        Notification notification = builder.build();

        // Stays 0 below R, so on Q the three-argument startForeground gets no service type.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flag = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The id is the enum constant's ordinal, so reordering the NotificationId constants
            // changes it.
            startForeground(NotificationId.LOGIN_NOTIFICATION_ID.ordinal(), notification, flag);
        } else {
            startForeground(NotificationId.LOGIN_NOTIFICATION_ID.ordinal(), notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.debug("onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug("onCreate()");
        // A new instance starts outside the foreground; only a later unlock moves it there.
        stopForeground(true);

        createSecurityChannel();
    }

    @Override
    public void onDestroy() {
        Log.debug("onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("onStartCommand()");
        // If the system kills the service, it is not recreated on its own unless start intents are
        // pending.
        return START_NOT_STICKY;
    }
}

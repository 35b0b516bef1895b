package com.fensalix.bfolders.android;

import android.os.RemoteException;

import com.fensalix.bfolders.android.services.ILoginService;

/** How to notify when service is available **/
public interface ServiceCallback {
  /**
   * Called with the bound login service; remote failures propagate as RemoteException.
   */
  void onServiceBound(ILoginService service) throws RemoteException;
}

/*
 * Hands the chosen peer to the application's state manager; unlike the other navigation jobs here
 * it does not navigate first, and it is built on the controller instance rather than on a given
 * navigation source.
 */
package com.fensalix.bfolders.event;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.SyncException;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.discovery.PeerInfo;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.xwork.ActionException;

public class SelectPeerJob extends NavigationJob {

    private PeerInfo peer;

    public SelectPeerJob(PeerInfo peer) {
        super(BaseController.getInstance(), CMsg.lookup("selectPeerJob.selectPeer"));
        this.peer = peer;
    }

    @Override
    protected void doExecute(IProgressMonitor pm) throws SyncException, BaseException, ActionException {
        this.app.getStateManager().setSelectedPeer(this.peer);
    }
}

/*
 * Runs as a navigation job that pastes one source object into a destination, as a move or a copy,
 * by executing a PasteItemTask through the app.
 */
package com.fensalix.bfolders.android;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.job.NavigationJob;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;

public class PasteJob extends NavigationJob {

    public Object source;
    public Object destination;
    public boolean move;

    public PasteJob(Object source, Object destination, boolean move, NavigationSource ns) {
        super(ns, AndroidApp.instance.getString(ResourceIds.rawIds.paste_item));
        this.source = source;
        this.destination = destination;
        this.move = move;
    }

    @Override
    protected void doExecute(IProgressMonitor pm) throws Exception {
        // The location is read when the job runs, not when it was created.
        NavigationState nav = navigation.currentLocation();
        app.executeOperation(new PasteItemTask(source, destination, move, nav), pm, null);
    }
}

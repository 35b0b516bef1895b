/*
 * Job base for work tied to a NavigationSource. The constructor stores the source and its
 * navigator, and navigate saves a navigation state through a SaveNavOperation run by the
 * controller. Every instance gets the same shared IdentityRule as its listener.
 */
package com.fensalix.bfolders.base.job;

import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.cmd.nav.SaveNavOperation;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.TreeNode;

public abstract class NavigationJob extends MonitoredJob {

    private static final TreeNode IDENTITY_RULE = new IdentityRule();

    protected NavigationSource session;

    protected Navigator navigation;
    
    public NavigationJob(NavigationSource source, String label) {
        super(label);
        setListener(IDENTITY_RULE);
        session = source;
        navigation = source.getNavigation();
    }
    
    /**
     * Builds the save operation from nav with flags true and false and runs it through the
     * controller. It returns the state held by the operation after the run, not nav itself.
     */
    protected NavigationState navigate(NavigationState nav, IProgressMonitor monitor) throws ActionException{
        SaveNavOperation nop = new SaveNavOperation(nav, true, false);
        app.executeOperation(nop, monitor, null);
        return nop.getNavState();
    }

    /**
     * TreeNode whose ancestor and descendant checks are true only when the other node is this same
     * instance, so the rule relates to no node but itself.
     */
    static class IdentityRule implements TreeNode{

        @Override
        public boolean isAncestorOf(TreeNode child) {
            return child == this;
        }

        @Override
        public boolean isDescendantOf(TreeNode parent) {
            return parent == this;
        }
    }
    
}

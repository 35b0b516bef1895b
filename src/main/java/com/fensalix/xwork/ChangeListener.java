package com.fensalix.xwork;

/**
 * Reaction to a change of an observable item.
 */
public interface ChangeListener
{
    /**
     * Called when the observed item changes.
     *
     * @param e Change event.
     */
    public void onChanged(ChangeEvent e);
}

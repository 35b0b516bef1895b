package com.fensalix.xwork;

/**
 * Event reporting a change of an observable item.
 */
public class ChangeEvent
{
    /**
     * The item that changed; not checked for null.
     */
    private final ObservableItem source;

    public ChangeEvent(ObservableItem source)
    {
        this.source = source;
    }

    /**
     * Returns the item that has changed.
     *
     * @return Item that has changed.
     */
    public ObservableItem getSource()
    {
        return source;
    }
}

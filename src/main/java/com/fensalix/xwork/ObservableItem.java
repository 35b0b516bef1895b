package com.fensalix.xwork;

/**
 * Item whose state can be observed and whose value can be set.
 */
public interface ObservableItem extends Refreshable {

    public void addListener(ChangeListener listener);


    /**
     * Throws ActionException when the value cannot be applied.
     */
    public void execute(ValueHolder holder) throws ActionException;


	public void removeListener(ChangeListener observerListener);


	/**
	 * MenuActionBinder calls this before reading isEnabled.
	 */
	public void refresh();


	public boolean isEnabled();

}

/*
 * Receives an observable item together with its new value.
 */
package com.fensalix.xwork;

public interface PropertyListener {
	void onValueChanged(ObservableItem property,Object newValue) ;
}

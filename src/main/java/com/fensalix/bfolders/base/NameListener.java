/*
 * Callback receiving a new name string; ItemView accepts one through setNameListener.
 */
package com.fensalix.bfolders.base;

public interface NameListener  {
    void onNameChanged(String name);
}

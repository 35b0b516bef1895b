/*
 * Holds one private constant, REQUEST_CODE, set to 11; the class has no other members.
 */
package com.fensalix.bfolders.android;

public final class RequestCodes {
    private final static int REQUEST_CODE = 11;

}

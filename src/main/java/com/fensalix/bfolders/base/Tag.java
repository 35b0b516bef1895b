/*
 * Declares no methods, so implementers gain only this supertype.
 */
package com.fensalix.bfolders.base;

public interface Tag { }

/*
 * Empty final class: it declares no fields, methods or constructors.
 */
package com.fensalix.bfolders.android.services;

public final class ServiceMarkerE {}

/*
 * Holds a BaseController in a protected field for subclasses.
 */
package com.fensalix.bfolders.web;

import com.fensalix.bfolders.base.BaseController;

public class AppContextHolder {

	protected BaseController context;
	
}

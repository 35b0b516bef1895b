/*
 * Holds one shared message provider, built by initialize from the "messages" bundle, and answers
 * lookups through it.
 */
package com.fensalix.bfolders.messages;

import com.fensalix.bfolders.base.BaseController;

import java.io.FileNotFoundException;

/**
 * Message provider
 */
public class CMsg {

	private static NlsMessageProvider provider;

	private static BaseController logger = BaseController.getInstance();

	private static String bundleName = "messages";

	private static String NLS_SUFFIX = "";

	public static String lookup(String name) {
		// Until initialize has succeeded, including after a failed load, lookups return NLS_SUFFIX
		// rather than a message.
		return provider == null ? NLS_SUFFIX : provider.getMessage(name);
	}

	public static void initialize() {
		try {
			provider = new NlsMessageProvider(bundleName);
		} catch (FileNotFoundException e) {
			logger.handleError(e);
		}
	}

}

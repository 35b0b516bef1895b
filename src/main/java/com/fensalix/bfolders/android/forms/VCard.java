/*
 * Holds vCard field names, parameter words and separators, plus formatLine, which joins them into
 * one "FIELD;PARAMS:value" line ending in a newline.
 */
package com.fensalix.bfolders.android.forms;

public class VCard {
	public enum SectionType { NONE, WORK, HOME };

	public static String NAME = "FN"; 
	public static String ORG = "ORG";
	public static String URL = "URL";
	public static String EMAIL = "EMAIL";
	public static String TEL = "TEL";
	public static String ADR = "ADR";
	public static String NOTE = "NOTE";
	public static String TITLE = "TITLE";
	
	public static String PREF = "PREF";
	public static String WORK = "WORK";
	public static String HOME = "HOME";
	public static String VOICE = "VOICE";
	public static String CELL = "CELL";
	public static String FAX = "FAX";
	public static String INTERNET = "INTERNET";
	
	public static String PARAM_SEP = ";";
	public static String VALUE_SEP = ":";
	
	public static String BEGIN = "BEGIN:VCARD";
	public static String END = "END:VCARD";
	
	/**
	 * Builds field, then ";PREF" if preferred, then ";WORK" or ";HOME" for the section, then
	 * ";kind" if kind is non-null, then ":", the value and "\n". Example: TEL, true, WORK, VOICE,
	 * "555 01" gives "TEL;PREF;WORK;VOICE:555 01\n". A null type matches none of the equals checks
	 * and ends in the IllegalArgumentException.
	 */
	public static String formatLine(
			String field, boolean preferred, SectionType type, String kind, 
			String value) {
		
		String rv = "";
		
		if (preferred) {
			field += PARAM_SEP + VCard.PREF;
		}
		
		if (SectionType.WORK.equals(type)) {			
			rv = field + PARAM_SEP + VCard.WORK;
		} else if (SectionType.HOME.equals(type)) {
			rv = field + PARAM_SEP + VCard.HOME;
		} else if (SectionType.NONE.equals(type)) {
			rv = "" + field;
		} else {
			throw new IllegalArgumentException("No such section type");
		}
		
		if (kind != null) {
			rv += PARAM_SEP + kind;
		}

		// collapse whitespace and line breaks, then trim
		value = value.replaceAll("[\\s\\r\\n]+", " ").trim();
		rv += VALUE_SEP + value + "\n";
		
		return rv;
	}
	
}

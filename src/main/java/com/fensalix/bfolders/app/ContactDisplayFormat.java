/*
 * Pairs each contact display format with a short code, used as its stored form, and a localized
 * label that toString returns. fromCode turns a code back into a constant and falls back to
 * FULLNAME_COMPANY for a null or unmatched code.
 */
package com.fensalix.bfolders.app;

import com.fensalix.bfolders.messages.CMsg;

/**
 * An enum of different ways a contact can be displayed.
 * 
 */
public enum ContactDisplayFormat
{

    /**
     * Labels are looked up once, when the enum class is initialized.
     */
    FULLNAME_COMPANY      ("DFLT", CMsg.lookup("contactDisplayFormat.fullNameCompany")),
    LAST_FIRST_MIDDLE     ("LFM",  CMsg.lookup("contactDisplayFormat.lastFirstMiddle")),
    FIRST_MIDDLE_LAST_SUFFIX ("FML",  CMsg.lookup("contactDisplayFormat.firstMiddleLast")),
    COMPANY               ("C", CMsg.lookup("contactDisplayFormat.company")),
    LAST_FRIST_MIDDLE_COMPANY("LFMC", CMsg.lookup("contactDisplayFormat.lastFirstMiddleCompany")),
    COMPANY_LAST_FIRST_MIDDLE("CLFM", CMsg.lookup("contactDisplayFormat.companyLastFirstMiddle")),;
	
	private String code;
	private String label;
	
	private ContactDisplayFormat(String code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	static public ContactDisplayFormat fromCode(String code)
	{
		// A null code returns the default at once, so the scan below never calls equals on null.
		if( code == null ) {
			return FULLNAME_COMPANY;
		}

		// The scan looks for an exact, case-sensitive match. "LFM" gives LAST_FIRST_MIDDLE, while
		// "lfm" or an unknown code falls through to FULLNAME_COMPANY.
		for (ContactDisplayFormat termFormat : ContactDisplayFormat.values() ) {
			if (code.equals(termFormat.code))
				return termFormat;
		}
		return FULLNAME_COMPANY;
	}

	public String getCode()
	{
		return code;
	}
	
	@Override
	public String toString()
	{
		return label;
	}

}

/*
 * Renders the visible fields of a form as vCard text. toVCard builds the field groups for the form
 * and type group, keeps the visible ones, and places the lines from each group between the BEGIN
 * and END lines. buildSection binds each field into a fresh FormState and gets its display text.
 * mapField then turns that text into a vCard line chosen by the field's property name. Fields with
 * empty bound text or an unlisted property name add nothing.
 */
package com.fensalix.bfolders.android.forms;

import com.fensalix.bfolders.android.forms.VCard.SectionType;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.binding.TypeGroup;
import com.fensalix.bfolders.forms.FormBase;
import com.fensalix.bfolders.forms.FormDefinition;
import com.fensalix.bfolders.forms.FormField;
import com.fensalix.bfolders.forms.FormState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.Iterator;
import java.util.List;

public class VCardBuilder extends FormBase {
	public VCardBuilder(ObjectBinding target, BaseController controller, Platform platform) {
		super(target, controller, platform);
	}
		
	/**
	 * Returns one formatted line, or "" to skip the field. Emptiness is tested on state.text, set
	 * by binding, while the line itself uses value, the display text. Example: "jlas:telwork" with
	 * value "555 01" gives "TEL;PREF;WORK;VOICE:555 01\n". It is the only mapping marked
	 * preferred, and the only one besides email and cell that carries a kind.
	 */
	private String mapField(String propName, FormState state, String value, Transaction x) throws DataException {
		// The null check comes before length, so a field with no bound text is skipped like an
		// empty one.
		if (state.text == null || state.text.length() == 0) {
			return "";
		}
		
		if ("jlas:name".equals(propName)) {
			return "" + VCard.formatLine(VCard.NAME, false, SectionType.NONE, null, value);
		}
		
		if ("jlas:jtitle".equals(propName)) {
			return "" + VCard.formatLine(VCard.TITLE, false, SectionType.NONE, null, value);
		} 
		
		if ("jlas:org".equals(propName)) {									
			return "" + VCard.formatLine(VCard.ORG, false, SectionType.NONE, null, value);
		}
		
		if ("jlas:url".equals(propName)) {
			return VCard.formatLine(VCard.URL, false, SectionType.NONE, null, value);
		}
		
		if ("jlas:email".equals(propName)) {									
			return "" + VCard.formatLine(VCard.EMAIL, false, SectionType.NONE, VCard.INTERNET, value);
		}

		if ("jlas:telcell".equals(propName)) {		
			return "" + VCard.formatLine(VCard.TEL, false, SectionType.NONE, VCard.CELL, value);			
		}
		
		if ("jlas:adrwork".equals(propName)) {			
			return "" + VCard.formatLine(VCard.ADR, false, SectionType.WORK, null, value);
		}
		
		if ("jlas:telwork".equals(propName)) {
			return "" + VCard.formatLine(VCard.TEL, true, SectionType.WORK, VCard.VOICE, value);						
		}
		
		if ("jlas:telwork2".equals(propName)) {
			return "" + VCard.formatLine(VCard.TEL, false, SectionType.WORK, VCard.VOICE, value);			
		}
		
		if ("jlas:faxwork".equals(propName)) {
			return "" + VCard.formatLine(VCard.TEL, false, SectionType.WORK, VCard.FAX, value);
		}
		
		if ("jlas:adrhome".equals(propName)) {
			return "" + VCard.formatLine(VCard.ADR, false, SectionType.HOME, null, value);
		}
		
		if ("jlas:telhome".equals(propName)) {
			return "" + VCard.formatLine(VCard.TEL, false, SectionType.HOME, VCard.VOICE, value);
		}
		
		if ("jlas:note".equals(propName)) {
			return "" + VCard.formatLine(VCard.NOTE, false, SectionType.NONE, null, value);
		}
		
		return "";	
	}
	
	private String buildSection(FieldGroup group, DateFormats dateFormats, Transaction x)
		throws DataException {
		String rv = "";
		// The order of group.entries sets the order of the lines within this group.
		for (FieldEntry e : group.entries) {
			FormField f = e.field;			
			FormState state = new FormState();
			// Binding must come first, because mapField reads state.text and state.field from this
			// fresh FormState.
			bindField(state, f, x);
			// Display text comes from target, the binding given to the constructor, formatted with
			// dateFormats.
			String formattedValue = f.getDisplayText(x, target, dateFormats);
			rv += mapField(state.field.getPropertyName(), state, formattedValue, x); 
		}
		return rv;
	}
		
	public String toVCard(FormDefinition form, TypeGroup typeGroup, Object data, DateFormats dateFormats, Transaction x)
		throws DataException {			

		List<FieldGroup> groups = buildGroups(form, typeGroup);
		// Runs before the loop, so only the groups left after visibility filtering produce lines.
		filterVisible(groups, x);
		Iterator<FormBase.FieldGroup> iGroups = groups.iterator();

		// The header and footer lines match VCard.BEGIN and VCard.END, each followed by "\n" like
		// the field lines. A form with no mapped fields yields just these lines.
		String rv = "BEGIN:VCARD\nVERSION:2.1\n";
		while (iGroups.hasNext()) {
			FormBase.FieldGroup group = iGroups.next();
			rv += buildSection(group, dateFormats, x);
		}					
		return rv + "END:VCARD\n";
	}
}

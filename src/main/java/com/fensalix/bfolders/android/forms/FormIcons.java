/*
 * Maps three-letter form codes to drawable resource ids and turns a code into a Drawable. The
 * static initializer fills the table once, and after that the table is only read. An empty code,
 * or one missing from the table, falls back to a shared default icon. FormIconResolver builds that
 * icon from the login aid mode that CardItemType reports when all three of its arguments are null.
 * A known code is loaded from the given context's resources.
 */
package com.fensalix.bfolders.android.forms;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.app.CardItemType;

import java.util.HashMap;

public class FormIcons {
	/**
	 * Static and shared by all callers; only the static block below writes it, and class
	 * initialization completes before any lookup can run.
	 */
	private static HashMap<String, Integer> iconsByCode = new HashMap<String, Integer>();
	static {
		iconsByCode.put("SFE", ResourceIds.DrawableIds.form_sfe);
		iconsByCode.put("VLT", ResourceIds.DrawableIds.form_vlt);
		iconsByCode.put("FAK", ResourceIds.DrawableIds.form_fak);
		iconsByCode.put("PLC", ResourceIds.DrawableIds.form_plc);
		iconsByCode.put("SHD", ResourceIds.DrawableIds.form_shd);
		iconsByCode.put("UMB", ResourceIds.DrawableIds.form_umb);
		iconsByCode.put("LCK", ResourceIds.DrawableIds.form_lck);
		iconsByCode.put("KYS", ResourceIds.DrawableIds.form_kys);
		iconsByCode.put("DOR", ResourceIds.DrawableIds.form_dor);
		iconsByCode.put("SMC", ResourceIds.DrawableIds.form_smc);
		iconsByCode.put("IDC", ResourceIds.DrawableIds.form_idc);
		iconsByCode.put("DCP", ResourceIds.DrawableIds.form_dcp);
		iconsByCode.put("LTP", ResourceIds.DrawableIds.form_ltp);
		iconsByCode.put("ENP", ResourceIds.DrawableIds.form_enp);
		iconsByCode.put("SWP", ResourceIds.DrawableIds.form_swp);
		iconsByCode.put("WFR", ResourceIds.DrawableIds.form_wfr);
		iconsByCode.put("DBS", ResourceIds.DrawableIds.form_dbs);
		iconsByCode.put("ICN", ResourceIds.DrawableIds.form_icn);
		iconsByCode.put("DLS", ResourceIds.DrawableIds.form_dls);
		iconsByCode.put("EUR", ResourceIds.DrawableIds.form_eur);
		iconsByCode.put("GLD", ResourceIds.DrawableIds.form_gld);
		iconsByCode.put("PRC", ResourceIds.DrawableIds.form_prc);
		iconsByCode.put("PDS", ResourceIds.DrawableIds.form_pds);
		iconsByCode.put("WLT", ResourceIds.DrawableIds.form_wlt);
		iconsByCode.put("YEN", ResourceIds.DrawableIds.form_yen);
		iconsByCode.put("CDG", ResourceIds.DrawableIds.form_cdg);
		iconsByCode.put("SMP", ResourceIds.DrawableIds.form_smp);
		iconsByCode.put("MPH", ResourceIds.DrawableIds.form_mph);
		iconsByCode.put("ARP", ResourceIds.DrawableIds.form_arp);
		iconsByCode.put("CAR", ResourceIds.DrawableIds.form_car);
	}
	
	/**
	 * Fallback icon: asks the CardItemType singleton for its login aid mode with every argument
	 * null and has FormIconResolver turn that mode into a drawable.
	 */
	private static Drawable defaultIcon(Context c) {
		CardItemType cit = CardItemType.getInstance();
		return FormIconResolver.getIconDrawable(
				c, cit.getLoginAidMode(null, null, null));
	}
	
	public static Drawable iconFor(String formCode, Context c) {
		// The empty string is the "default icon" choice that IconPickerDialog shows and stores, so
		// it is handled before the map lookup.
		if ("".equals(formCode)) {
			return defaultIcon(c);
		}
		
		Integer resource = iconsByCode.get(formCode);
		// Any code not put in the table gets the default, and so does null, because
		// "".equals(null) is false and HashMap.get(null) returns null here.
		if (resource == null) {
			return defaultIcon(c);
		}
		
		return c.getResources().getDrawable(resource);
	}
}

/*
 * Renders one item's detail view as HTML: a one-row table with the item's icon and bold title,
 * followed by each visible form section with labels and values. Field groups, their binding to a
 * FormState and the visibility filter come from inherited FormBase methods. Field values are read
 * from the inherited target rather than from the item argument. All titles, labels and values are
 * escaped before markup is added.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.app.ItemType;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.binding.ObjectBinding;
import com.fensalix.bfolders.binding.TypeGroup;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.util.List;

public class HtmlDetailRenderer extends FormBase {

    /**
     * Position, counted in escaped characters, at which wrapLines breaks a password value.
     */
    private static int MAX_LINE_LENGTH = 50;

    public HtmlDetailRenderer(ObjectBinding target, BaseController controller, Platform platform) {
        super(target, controller, platform);
    }

    private String wrapLines(String html) {
        StringBuilder buffer = new StringBuilder(html);
        // Only one break is inserted, after the first 50 characters, and only when the text is at
        // least 52 characters long. A 60-character value becomes 50 characters, a break and 10
        // more, while a 51-character value stays on one line.
        if (buffer.length() > MAX_LINE_LENGTH + 1) {
            buffer.insert(MAX_LINE_LENGTH, HtmlUtil.lineBreak());
        }
        return buffer.toString();
    }

    /**
     * When the group has a header, appends a newline, the escaped section title, a break and a
     * rule. Then adds one line per field and ends the section with an extra break.
     */
    private String renderSection(FieldGroup section, DateFormats settings, Transaction ctxt) throws DataException, IOException {
        FormSection sectionInfo = section.header;
        String html = "";

        if (sectionInfo != null) {
            html+= ItemFormatter.NEWLINE;
            html += HtmlUtil.escape(sectionInfo.title) + HtmlUtil.lineBreak();
            html+= HtmlUtil.elementNoAttrs("", HtmlUtil.TAG_HR, false);
        }


        for(FieldEntry entry: section.entries) {
            FormField field = entry.field;

            String value = field.getDisplayText(ctxt, target, settings);
            FormState state = new FormState();
            // bindField fills state with the editability, label, input type and text style that
            // the rest of the loop depends on.
            bindField(state, field, ctxt);

            html += ItemFormatter.NEWLINE;

            if (state.editable && state.text != null && state.text.length() > 0) {
                html+=HtmlUtil.escape(state.text) + ": ";
            }

            // Escaping comes before any tag is added, so the BR, EM, STRONG and FONT markup
            // inserted below is not turned into entities.
            value = HtmlUtil.escape(value);

            if (state.inputType.equals(FieldType.LONG_TEXT)) {
                value = convertNewlines(value);
            }

            // NORMAL and any other level leave the value unwrapped.
            switch (state.textStyle) {
                case EMPHASIZED:
                    value = HtmlUtil.elementNoAttrs(value,HtmlUtil.TAG_EM,true);
                    break;
                case STRONG:
                    value = HtmlUtil.elementNoAttrs(value,HtmlUtil.TAG_STRONG,true);
                    break;
            }

            if (state.inputType.equals(FieldType.PASSWORD)) {
                value = wrapLines(value);
                value = HtmlUtil.element(value, HtmlUtil.TAG_FONT, "face=\"DejaVu Sans Mono\" size=\"3\"", true) ;
            }

            html+= value;

            html+= HtmlUtil.lineBreak();
        }

        html+= HtmlUtil.lineBreak();
        return html;
    }

    private String convertNewlines(String value) {
        StringBuilder buf = new StringBuilder(value);

        int start = -1;
        while (true) {
            int i = buf.indexOf("\n", start);
            if (i <= -1) break;
            buf.replace(i, i + 1, HtmlUtil.lineBreak());
            // Resumes after the inserted break, so a newline inside the break markup is not
            // replaced again.
            start = i + HtmlUtil.lineBreak().length();
        }
        return buf.toString();
    }


    public String renderHtml(Object item, DateFormats settings, Transaction ctxt) throws DataException, IOException {

        String html = "";

        html+= HtmlUtil.elementNoAttrs(HtmlUtil.imageTag(item, settings, ctxt), HtmlUtil.TAG_TD, true);

        boolean isVirtualFolder = item instanceof VirtualFolder;

        String title;
        if (isVirtualFolder) {
            title = HtmlUtil.escape(((VirtualFolder)item).getName());
        } else {
            // Title and form use the inherited settings field, while the icon and sections use the
            // settings argument.
            title = HtmlUtil.escape(ItemFormatter.getTitle(item, ctxt, this.settings));
        }
        html+= HtmlUtil.elementNoAttrs(HtmlUtil.elementNoAttrs(title, HtmlUtil.TAG_STRONG, true), HtmlUtil.TAG_TD, true);

        html= HtmlUtil.elementNoAttrs(html, HtmlUtil.TAG_TR, true);
        html= HtmlUtil.elementNoAttrs(html, HtmlUtil.TAG_TABLE, true);

        if (!isVirtualFolder) {
            // Only non-virtual items get field sections. The binding's primary type selects the
            // ItemType whose form lists the fields, and the groups pass through filterVisible
            // before rendering.
            TypeGroup typeGroup = binding.addTypeGroup(ctxt);
            ItemType itemType = ItemTypeRegistry.getItemType(typeGroup.getPrimaryType());
            FormDefinition form = itemType.getForm(this.settings);
            List<FieldGroup> groups = buildGroups(form, typeGroup);
            filterVisible(groups, ctxt);
            for (FieldGroup group : groups) {
                html+= renderSection(group, settings, ctxt);
            }
        }

        return html;
    }
}

/*
 * Small string builders for HTML 3.2 style markup: tag names, an entity escaper, and helpers that
 * assemble elements, line breaks, icon images and a full page. All of them build on element, so
 * every generated element begins with ItemFormatter.NEWLINE.
 */
package com.fensalix.bfolders.forms;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.io.IOException;
import java.util.HashMap;

public class HtmlUtil {
    public static final String TAG_DOCTYPE = "!DOCTYPE";
    public static final String TAG_META = "META";
    public static final String TAG_HTML = "HTML";
    public static final String TAG_HEAD = "HEAD";
    public static final String TAG_BODY = "BODY";
    public static final String TAG_IMG = "IMG";
    public static final String TAG_PRE = "PRE";
    public static final String TAG_TABLE = "TABLE";
    public static final String TAG_TH = "TH";
    public static final String TAG_TR = "TR";
    public static final String TAG_TD = "TD";
    public static final String TAG_EM = "EM";
    public static final String TAG_STRONG = "STRONG";
    public static final String TAG_FONT = "FONT";
    public static final String TAG_HR = "HR";
    public static final String TAG_BR = "BR";

    public static final String IMAGE_DATA_PREFIX = "data:image/png;charset=utf-8;base64,";
    private static final int ICON_SIZE = 20;


    /**
     * Maps each of the four escaped characters to its entity; filled once in the static block and
     * only read afterwards.
     */
    private static final HashMap<Character,String> ESCAPES = new HashMap<Character, String>(4);

    static
    {
        ESCAPES.put('<',"&lt;");
        ESCAPES.put('>',"&gt;");
        ESCAPES.put('&',"&amp;");
        ESCAPES.put('"',"&quot;");
    }

    /**
     * Produces NEWLINE, the opening tag with attrs when they are non-empty, then value. When
     * entity is true, a second NEWLINE and the closing tag follow, so elementNoAttrs("x", "EM",
     * true) gives NEWLINE + "<EM>x" + NEWLINE + "</EM>". attrs must not be null.
     */
    public static String element(String value, String tag, String attrs, boolean entity) {
        String html = "";
        html+= ItemFormatter.NEWLINE;
        if (attrs.length() > 0) {
            html+= String.format("<%s %s>%s", tag, attrs, value);
        } else {
            html+= String.format("<%s>%s", tag, value);
        }
        if (entity) {
            html+= ItemFormatter.NEWLINE;
            html+= String.format("</%s>", tag);
        }
        return html;
    }

    public static String elementNoAttrs(String value, String tag, boolean entity) {
        return element(value, tag, "", entity);
    }

    public static String imageTag(Object target, DateFormats settings, Transaction ctxt) throws DataException, IOException {
        BaseController controller = BaseController.getInstance();
        String iconData = controller.getIconDataUri(target, settings, ctxt);
        // The icon is drawn at ICON_SIZE by ICON_SIZE pixels as an unclosed IMG whose source is
        // the controller's data URI.
        return HtmlUtil.element("", HtmlUtil.TAG_IMG, String.format("Src=\"%s\" Width=\"%d\" Height=\"%d\"",
                iconData, ICON_SIZE, ICON_SIZE), false);
    }

    public static String lineBreak() {
        return elementNoAttrs("", TAG_BR, false);
    }

    /**
     * Wraps content from the inside out: first BODY, then a HEAD with a UTF-8 Content-Type META
     * placed before it, then HTML. The DOCTYPE comes last and, as an unclosed element, puts the
     * whole document after itself.
     */
    public static String page(String content) {
        String html = elementNoAttrs(content, TAG_BODY, true);
        html = elementNoAttrs(element("", TAG_META, "HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=utf-8\"", false), TAG_HEAD, true) + html;
        html = elementNoAttrs(html, TAG_HTML, true) + ItemFormatter.NEWLINE;
        html = element(html, TAG_DOCTYPE, "HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\"", false);
        return html;
    }

    /**
     * Replaces <, >, & and " with entities, so "a<b" becomes "a&lt;b".
     */
    public static String escape(String input)
    {
        StringBuilder buffer = new StringBuilder(input);
        for ( int i = 0; i < buffer.length(); i++)
        {
            if (ESCAPES.containsKey(buffer.charAt(i)))
            {
                String escape = ESCAPES.get(buffer.charAt(i));
                buffer.replace(i,i+1,escape);
                // Skips over the inserted entity so its own '&' is not escaped again. "&" becomes
                // "&amp;", i moves 4 places, and the loop's increment lands after it. A null input
                // throws NullPointerException.
                i += escape.length()-1;
            }
        }
        return buffer.toString();

    }
}

package vn.galnodex.longan.util;

import android.text.Html;
import android.widget.TextView;

public class HtmlUtils {

    /**
     * Shows HTML markup (e.g. "<br/>", "<b>") as styled text; a null text clears the view.
     */
    public static void setHtmlText(String html, TextView textView) {
        // A null view makes this a no-op.
        if (textView == null) {
            return;
        }
        if (html == null) {
            textView.setText("");
            return;
        }
        // Legacy mode separates block elements such as paragraphs with blank lines.
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}

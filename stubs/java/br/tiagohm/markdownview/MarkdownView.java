// Stand-in for the MarkdownView library (br.tiagohm.markdownview), which no registry serves. The
// markdown is turned into HTML by commonmark and shown in the WebView.
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.ArrayList;
import java.util.List;

import br.tiagohm.markdownview.css.InternalStyleSheet;

/**
 * A WebView that shows markdown as HTML, styled by the style sheets added before loadMarkdown.
 */
public class MarkdownView extends WebView {

    private final List<InternalStyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView addStyleSheet(InternalStyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet))
            styleSheets.add(styleSheet);
        return this;
    }

    public void loadMarkdown(String text) {
        String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(text == null ? "" : text));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>");
        for (InternalStyleSheet styleSheet : styleSheets)
            page.append(styleSheet.toCss());
        page.append("</style></head><body>").append(body).append("</body></html>");
        loadDataWithBaseURL("file:///android_asset/", page.toString(), "text/html", "UTF-8", null);
    }
}

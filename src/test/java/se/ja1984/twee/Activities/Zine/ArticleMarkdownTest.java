package se.ja1984.twee.Activities.Zine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.tiagohm.markdownview.MarkdownView;
import br.tiagohm.markdownview.css.InternalStyleSheet;
import br.tiagohm.markdownview.css.styles.Github;
import se.ja1984.twee.R;

@RunWith(RobolectricTestRunner.class)
public class ArticleMarkdownTest {

    @Test
    public void articleMarkdownShowsAsHtml() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(activity).inflate(R.layout.activity_article, null);
        MarkdownView content = (MarkdownView) page.findViewById(R.id.content);

        // as ArticleActivity fills it
        InternalStyleSheet css = new Github();
        css.addRule("body", "padding: 0");
        content.addStyleSheet(css);
        content.loadMarkdown("# New season\n\n- one\n- two\n\nSee [the trailer](https://example.com/t).");

        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>New season</h1>"));
        assertTrue(html, html.contains("<ul>\n<li>one</li>\n<li>two</li>\n</ul>"));
        assertTrue(html, html.contains("<a href=\"https://example.com/t\">the trailer</a>"));
        assertTrue(html, html.contains("padding: 0;"));
    }
}

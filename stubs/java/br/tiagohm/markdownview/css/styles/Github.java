// Stand-in for the MarkdownView library's GitHub-like style (br.tiagohm.markdownview), which no
// registry serves.
package br.tiagohm.markdownview.css.styles;

import br.tiagohm.markdownview.css.InternalStyleSheet;

/**
 * A light page in the manner of GitHub's rendered markdown.
 */
public class Github extends InternalStyleSheet {

    public Github() {
        addRule("body", "font-family: sans-serif", "font-size: 16px", "line-height: 1.5", "color: #333", "background-color: #fff");
        addRule("a", "color: #4078c0", "text-decoration: none");
        addRule("h1, h2", "border-bottom: 1px solid #eee", "padding-bottom: 0.3em");
        addRule("code, pre", "background-color: #f7f7f7", "font-family: monospace");
        addRule("img", "max-width: 100%");
        addRule("blockquote", "color: #777", "border-left: 4px solid #ddd", "padding: 0 15px", "margin: 0");
    }
}

// Stand-in for the MarkdownView library's style sheets (br.tiagohm.markdownview), which no
// registry serves.
package br.tiagohm.markdownview.css;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CSS rules kept in the page: addRule(selector, declarations) adds declarations to a selector.
 */
public class InternalStyleSheet {

    private final Map<String, StringBuilder> rules = new LinkedHashMap<>();

    public void addRule(String selector, String... declarations) {
        StringBuilder rule = rules.get(selector);
        if (rule == null) {
            rule = new StringBuilder();
            rules.put(selector, rule);
        }
        for (String declaration : declarations)
            rule.append(declaration).append(';');
    }

    /** The style sheet as CSS text. */
    public String toCss() {
        StringBuilder css = new StringBuilder();
        for (Map.Entry<String, StringBuilder> rule : rules.entrySet())
            css.append(rule.getKey()).append('{').append(rule.getValue()).append('}');
        return css.toString();
    }
}

/*
 * Shows the FAQ as a two-line list, each question above its answer, built from two parallel string
 * arrays. The user's theme is applied before super.onCreate so that the activity's views are
 * created with it.
 */
package se.ja1984.twee.Activities.Faq;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import se.ja1984.twee.Activities.StandaloneBaseActivity;
import se.ja1984.twee.R;
import se.ja1984.twee.utils.Utils;

/**
 * The FAQ opened from the settings: each question of R.array.faq_questions with the answer at the
 * same position in R.array.faq_answers.
 */
public class FaqActivity extends StandaloneBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the theme were set after super.onCreate, the activity would keep its default theme.
        setTheme(Utils.selectedTheme);
        super.onCreate(savedInstanceState);

        ListView list = new ListView(this);
        setContentBelowSettingsToolbar(list);

        setTitle(R.string.faq_title);

        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        // The loop runs over the questions. answers must be at least as long or the loop throws
        // ArrayIndexOutOfBoundsException, and any extra answers are not shown.
        for (int i = 0; i < questions.length; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("question", questions[i]);
            item.put("answer", answers[i]);
            items.add(item);
        }

        // The map keys are matched by position to text1 and text2 of the platform two-line layout.
        list.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}

package se.ja1984.twee.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens with the navigation drawer. The drawer, its items and the fragment loading
 * are the subclass's own (MainActivity).
 */
public abstract class BaseActivity extends AppCompatActivity {
}

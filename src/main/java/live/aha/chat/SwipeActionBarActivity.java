package live.aha.chat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the plug-in's screens with an action bar (profiles, levels, ranks, points).
 */
public class SwipeActionBarActivity extends AppCompatActivity {
}

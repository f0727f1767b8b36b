/*
 * Empty abstract activity base that adds nothing to AppCompatActivity.
 */
package live.brainbattle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SoloCallingActivityInstant extends AppCompatActivity {}

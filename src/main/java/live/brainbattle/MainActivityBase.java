/*
 * Empty AppCompatActivity subclass that adds no behavior of its own.
 */
package live.brainbattle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivityBase extends AppCompatActivity
{
	
}

/*
 * Builds a toolbar made the action bar above a frame that takes the rest of the height, and adds a
 * CartographyFragment tagged "carto" into that frame only on a fresh start, so a recreated
 * activity keeps the restored fragment instead of stacking a second one.
 */
package fr.alrorex.activities.cartography;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.alrorex.R;

/**
 * Test host: hosts the Sites tab under a toolbar set as the action bar, as the main screen does.
 */
public class CartographyHostActivity extends AppCompatActivity {
	Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the toolbar and support action bar are
		// built with it.
		setTheme(R.style.Theme_AlroRex);
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mToolbar = new Toolbar(this);
		root.addView(mToolbar);
		FrameLayout content = new FrameLayout(this);
		content.setId(View.generateViewId());
		// A height of 0 with weight 1 makes the frame fill whatever height the toolbar leaves.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		setSupportActionBar(mToolbar);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(content.getId(), new CartographyFragment(), "carto").commitNow();
		}
	}
}

/*
 * Generic host screen. A caller builds the intent with intentFor, naming a fragment class and a
 * title, and onCreate instantiates that class by name into the content frame beneath the toolbar.
 * The up button finishes the activity. Activity results go to the application's billing helper
 * first, and reach the default handling only when it does not take them.
 */
package fr.alrorex.activities.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.CAApplication;
import fr.alrorex.R;

/**
 * Shows one fragment, given by its class, under a toolbar with the given title; activity results
 * go to the billing helper first, as the purchase flows started from its fragments need them.
 */
public class BasicFragmentActivity extends AppCompatActivity
{
    private static final String TAG = "BasicFragmentActivity";

    public static final String TITLE_EXTRA = "title";
    public static final String FRAGMENT_CLASS_EXTRA = "fragmentClass";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static Intent intentFor(Context context, CharSequence title, Class<? extends Fragment> fragmentClazz)
    {
        Intent intent = new Intent(context, BasicFragmentActivity.class);
        intent.putExtra(TITLE_EXTRA, title);
        // Stores the class name rather than the class, so the fragment needs a no-argument
        // constructor the fragment factory can call.
        intent.putExtra(FRAGMENT_CLASS_EXTRA, fragmentClazz.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.basic_fragment_activity);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because the toolbar was just set as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getCharSequenceExtra(TITLE_EXTRA));

        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null)
        {
            // The fragment factory creates the fragment from the class name in the intent, using
            // this activity's class loader.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), getIntent().getStringExtra(FRAGMENT_CLASS_EXTRA));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A true return means the billing helper handled the result, so the default dispatch is
        // skipped.
        if (!CAApplication.getIabHelper(getApplicationContext()).handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Builds the menu screen from the R.xml.menu preference resource and makes five of its entries
 * launch tools. Each click opens BasicFragmentActivity to host a given fragment class, using the
 * clicked preference's title as the title. The click listeners all go through
 * startBasicFragmentActivity and return true, so the click counts as handled.
 */
package fr.alrorex.activities.menu;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import fr.alrorex.R;

public class MenuFragment extends PreferenceFragmentCompat
{
    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        // The preferences must be loaded before findPreference runs. Each key below must exist in
        // the resource, or findPreference returns null.
        addPreferencesFromResource(R.xml.menu);

        this.findPreference("converter_routes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Passes the subclass that fixes its own type, because intentFor receives only a
                // class and no argument bundle.
                MenuFragment.this.startBasicFragmentActivity(preference, RoutesGradesConverterFragment.class);
                return true;
            }
        });
        this.findPreference("converter_boulders").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                MenuFragment.this.startBasicFragmentActivity(preference, BouldersGradesConverterFragment.class);
                return true;
            }
        });
        this.findPreference("translator").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                MenuFragment.this.startBasicFragmentActivity(preference, GlossaryFragment.class);
                return true;
            }
        });
        this.findPreference("unlimited").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                MenuFragment.this.startBasicFragmentActivity(preference, UnlockFragment.class);
                return true;
            }
        });
        this.findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                MenuFragment.this.startBasicFragmentActivity(preference, ApplicationDetailsFragment.class);
                return true;
            }
        });
    }

    /**
     * Starts the activity from this fragment, with an intent built from the host activity, the
     * preference title and the fragment class.
     */
    private void startBasicFragmentActivity(Preference preference, Class<? extends Fragment> fragmentClazz)
    {
        Intent intent = BasicFragmentActivity.intentFor(this.getActivity(), preference.getTitle(), fragmentClazz);
        startActivity(intent);
    }
}

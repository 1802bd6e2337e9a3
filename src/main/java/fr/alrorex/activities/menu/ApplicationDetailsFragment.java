/*
 * About screen that fills three text views from BuildConfig values and lists the names of the
 * bundled libraries. Each row's position equals the index of its Notice in NOTICES, so a tap opens
 * the licence dialog for that same entry. The screen is rebuilt each time onCreateView runs; only
 * the static list persists between runs.
 */
package fr.alrorex.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.psdev.licensesdialog.SingleLicenseDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.ICULicense;
import de.psdev.licensesdialog.licenses.SQLCipherCommunityEditionLicense;
import de.psdev.licensesdialog.model.Notice;

import fr.alrorex.BuildConfig;
import fr.alrorex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * About screen: version, build time and commit of the application, and the libraries it ships;
 * tapping a library opens its licence.
 */
public class ApplicationDetailsFragment extends Fragment
{
    private static final String TAG = ApplicationDetailsFragment.class.getName();

    /**
     * The libraries shipped with the application and their licences.
     */
    private static final List<Notice> NOTICES = Arrays.asList(
            new Notice("SQLCipher for Android", "https://www.zetetic.net/sqlcipher/", null, new SQLCipherCommunityEditionLicense()),
            new Notice("ICU", "http://site.icu-project.org/", null, new ICULicense()),
            new Notice("Butter Knife", "https://github.com/JakeWharton/butterknife", null, new ApacheSoftwareLicense20()),
            new Notice("Picasso", "https://github.com/square/picasso", null, new ApacheSoftwareLicense20()),
            new Notice("Retrofit", "https://github.com/square/retrofit", null, new ApacheSoftwareLicense20()),
            new Notice("Gson", "https://github.com/google/gson", null, new ApacheSoftwareLicense20()),
            new Notice("Apache Commons IO", "https://commons.apache.org/proper/commons-io/", null, new ApacheSoftwareLicense20()),
            new Notice("LicensesDialog", "https://github.com/PSDev/LicensesDialog", null, new ApacheSoftwareLicense20()));

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and must not be read before it.
     */
    @BindView(R.id.application_version)
    TextView mVersionView;

    @BindView(R.id.application_build_time)
    TextView mBuildTimeView;

    @BindView(R.id.application_commit)
    TextView mCommitView;

    @BindView(R.id.licence_list)
    ListView mLicenceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.application_details, container, false);
        // Binding must come before the setText calls below, which read the bound fields.
        ButterKnife.bind(this, view);

        // about_version takes the version name and then the version code as its format arguments.
        mVersionView.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        mBuildTimeView.setText(getString(R.string.about_build_time, BuildConfig.BUILD_TIME));
        mCommitView.setText(getString(R.string.about_commit, BuildConfig.GIT_SHA));

        // Names are copied in NOTICES order, which keeps list positions aligned with NOTICES
        // indexes.
        List<String> names = new ArrayList<>();
        for (Notice notice : NOTICES)
        {
            names.add(notice.getName());
        }
        // simple_list_item_1 shows each name in its single text1 view.
        mLicenceList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        mLicenceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // Opens the licence of the tapped library. For example, row 2 is Butter Knife, so
                // its Apache 2.0 licence is shown.
                new SingleLicenseDialog(getActivity(), NOTICES.get(position), false).show();
            }
        });

        return view;
    }
}

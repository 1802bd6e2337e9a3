/*
 * Shows the glossary as a two-line list, each term above its translation. onCreateView loads the
 * glossary and copies it into a map ordered by a locale-aware Collator. It then turns each entry
 * into a row map, and a SimpleAdapter puts the TERM_KEY and TRANSLATION_KEY values into text1 and
 * text2.
 */
package fr.alrorex.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.alrorex.R;
import fr.alrorex.utils.I18N;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Glossary of climbing terms with their translation in the device language, in the order of the
 * terms.
 */
public class GlossaryFragment extends Fragment
{
    private static final String TAG = GlossaryFragment.class.getName();

    private static final String TERM_KEY = "term";
    private static final String TRANSLATION_KEY = "translation";

    @BindView(R.id.glossary_list)
    ListView mGlossaryList;

    public static GlossaryFragment newInstance()
    {
        return new GlossaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.glossary, container, false);
        ButterKnife.bind(this, view);

        // The glossary must be loaded before getGlossary is read.
        I18N.loadGlossary(getActivity());
        // Collator ordering follows the default locale rather than raw character codes. Keys the
        // collator finds equal collapse into one TreeMap entry.
        Map<String, String> glossary = new TreeMap<>(Collator.getInstance());
        glossary.putAll(I18N.getGlossary());

        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, String> entry : glossary.entrySet())
        {
            Map<String, String> row = new HashMap<>();
            row.put(TERM_KEY, entry.getKey());
            row.put(TRANSLATION_KEY, entry.getValue());
            rows.add(row);
        }

        mGlossaryList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] {TERM_KEY, TRANSLATION_KEY}, new int[] {android.R.id.text1, android.R.id.text2}));

        return view;
    }
}

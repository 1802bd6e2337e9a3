package fr.alrorex.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import fr.alrorex.TestData;
import fr.alrorex.model.Site;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private DatabaseHelper mHelper;

	@Before
	public void setUp() throws Exception {
		TestData.resetDatabase();
		Context context = RuntimeEnvironment.getApplication();
		mHelper = DatabaseHelper.getInstance(context);
	}

	@Test
	public void siteUpsertFromServerJsonThenFetchById() throws Exception {
		Site site = new Site(new JSONObject("{\"id\":7,\"nom\":\"Céüse\",\"latitude\":44.5,\"longitude\":5.9,\"pays\":\"France\",\"typ_esc\":\"1\"}"));
		SiteContentProvider provider = SiteContentProvider.getInstance(mHelper);
		provider.createOrUpdateSites(mHelper.getDatabase(), Collections.singletonList(site), 0, 1, progress -> { });
		Site fetched = provider.fetchSite(7);
		assertNotNull(fetched);
		assertEquals("Céüse", fetched.getName());
	}
}

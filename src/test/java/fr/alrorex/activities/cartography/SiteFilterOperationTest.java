/*
 * Checks SiteFilterOperation.filterSites on four fixed sites built from the raw strings the map
 * query reads. No option keeps every site, a criterion keeps sites holding any one chosen value,
 * facings match through their simple directions, and set criteria combine so a site must pass each
 * of them. Expected lists keep the input order.
 */
package fr.alrorex.activities.cartography;

import static org.junit.Assert.assertEquals;

import fr.alrorex.model.Audience;
import fr.alrorex.model.ClimbingType;
import fr.alrorex.model.Exposition;
import fr.alrorex.model.MapSite;
import fr.alrorex.model.Site;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter rules of the Sites tab, on sites as the map query reads them from the database.
 */
public class SiteFilterOperationTest {
	/**
	 * Several values in one string are joined with a dash, as in site 2; the boolean says whether
	 * the site has a guidebook.
	 */
	private final MapSite mBoulderSouthBeginner = site(1, "Bloc", "SE", "debutant", false);
	private final MapSite mCragNorthConfirmedWithGuidebook = site(2, "Couenne-Grande voie", "N", "confirme-hautniveau", true);
	private final MapSite mAllFacings = site(3, "Couenne", "Toutes", null, false);
	/**
	 * Site 4 has no facing at all, the null case the facing tests turn on.
	 */
	private final MapSite mNoFacing = site(4, "Bloc", null, "debutant", true);
	private final List<MapSite> mSites = Arrays.asList(mBoulderSouthBeginner, mCragNorthConfirmedWithGuidebook, mAllFacings, mNoFacing);

	private static MapSite site(int id, String types, String facings, String audiences, boolean guidebook) {
		// Every site gets the same name pattern and the same two numbers 45 and 5, so only the
		// filter fields differ.
		return new MapSite(new Site(id, "site " + id, 45, 5, types, facings, audiences), guidebook);
	}

	private List<MapSite> filter(SiteFilterOptions options) {
		return new SiteFilterOperation().filterSites(mSites, options);
	}

	@Test
	public void noCriterionKeepsEverySite() {
		assertEquals(mSites, filter(new SiteFilterOptions()));
	}

	@Test
	public void eachCriterionKeepsSitesSharingOneSelectedValue() {
		SiteFilterOptions guidebook = new SiteFilterOptions();
		guidebook.onlyWithGuidebook = true;
		assertEquals(Arrays.asList(mCragNorthConfirmedWithGuidebook, mNoFacing), filter(guidebook));

		SiteFilterOptions types = new SiteFilterOptions();
		types.climbingTypes.addAll(Arrays.asList(ClimbingType.GRANDE_VOIE, ClimbingType.SAE));
		// No site holds SAE, and only site 2 holds GRANDE_VOIE, so one chosen value present is
		// enough to keep it.
		assertEquals(Arrays.asList(mCragNorthConfirmedWithGuidebook), filter(types));

		SiteFilterOptions audiences = new SiteFilterOptions();
		audiences.audiences.add(Audience.HIGH_LEVEL);
		assertEquals(Arrays.asList(mCragNorthConfirmedWithGuidebook), filter(audiences));
	}

	@Test
	public void facingsMatchThroughSimpleDirectionsAndAllFacings() {
		// South-east counts as south; "all facings" matches any direction; no facing matches none.
		SiteFilterOptions south = new SiteFilterOptions();
		south.expositions.add(Exposition.SOUTH);
		// Site 1's "SE" passes as south, site 3's "Toutes" passes, site 2's "N" and site 4's null
		// do not.
		assertEquals(Arrays.asList(mBoulderSouthBeginner, mAllFacings), filter(south));

		// With the four directions chosen, sites without a facing are kept too.
		SiteFilterOptions allFour = new SiteFilterOptions();
		allFour.expositions.addAll(Arrays.asList(Exposition.NORTH, Exposition.SOUTH, Exposition.EAST, Exposition.WEST));
		// Site 4, dropped by SOUTH alone, is kept here, so a null facing is only accepted once all
		// four directions are chosen.
		assertEquals(mSites, filter(allFour));
	}

	@Test
	public void criteriaCombineAndCountAsFilters() {
		SiteFilterOptions options = new SiteFilterOptions();
		options.onlyWithGuidebook = true;
		options.climbingTypes.add(ClimbingType.BLOC);
		options.audiences.add(Audience.BEGINNER);
		// Site 1 has no guidebook, site 2 is no BLOC and site 3 has neither, leaving site 4.
		assertEquals(Arrays.asList(mNoFacing), filter(options));
		options.expositions.add(Exposition.NORTH);
		// NORTH then drops site 4, whose facing is null, so nothing is left.
		assertEquals(new ArrayList<MapSite>(), filter(options));
		// The guidebook flag plus one value in each of the three sets give 4.
		assertEquals(4, options.getFilterCount());
	}
}

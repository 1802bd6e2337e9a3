/*
 * Callback through which both site fetch tasks hand back their result, which is null when loading
 * failed.
 */
package fr.alrorex.activities.site;

import fr.alrorex.model.Site;

public interface FetchSiteAsyncTaskListener {

    public void onFetchSiteComplete(Site site);

}

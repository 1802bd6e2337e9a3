/*
 * Contract for a source that turns a query string into a list of results of type T.
 */
package fr.alrorex.activities.cartography;

import java.util.List;

public interface SearchEngine<T> {
    public List<T> search(String query);

}

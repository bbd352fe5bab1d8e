/*
 * doSearch returns the matches found in data; equals tests one candidate against key.
 */
package kr.lanvalia.emateon.org.search;

public interface ISearchHandler {
	
	public Object[] doSearch(Object data, Object key);
	public boolean equals(Object object, Object key);
}

/*
 * Holds a feed's header strings, its author and entry lists, and its links. The helper methods
 * search the links by rel value to find paging and navigation targets. Each helper walks the links
 * in order and returns on the first match, so when rel values repeat, the earliest link wins. The
 * paging counts are kept as plain strings, just as they were stored.
 */
package com.nordelor.bookstore.opds.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ATOMFeed implements Serializable {
    public String id;
    public String updated;
    public String title;
    public String subtitle;
    public String iconUri;
    public String totalResults;
    public String startIndex;
    public String itemsPerPage;

    /**
     * True when any link has rel next or previous. Every link here needs a non-null rel, because
     * equals is called on it.
     */
    public boolean haveMultipaging() {
        if (links == null || links.size() == 0) return false;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("next") || link.rel.equals("previous"))
                return true;
        }
        return false;
    }


    public boolean hasNextPaging() {
        if (links == null || links.size() == 0) return false;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("next"))
                return true;
        }
        return false;
    }

    public boolean hasPreviousPaging() {
        if (links == null || links.size() == 0) return false;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("previous"))
                return true;
        }
        return false;
    }

    /**
     * These are raw lists. The methods cast links to a list of Link, so only Link objects belong
     * in it.
     */
    public ArrayList authors = new ArrayList();
    public ArrayList entrys = new ArrayList();
    public ArrayList links = new ArrayList();

    /**
     * Returns the first link with rel previous. It returns null for a null or empty list, or when
     * nothing matches.
     */
    public Link getPreviousPageUrl() {
        if (links == null || links.size() == 0) return null;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("previous")) return link;
        }
        return null;
    }

    public Link getNextPageUrl() {
        if (links == null || links.size() == 0) return null;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("next")) return link;
        }
        return null;
    }

    /**
     * Same search as the other getters, but for rel start.
     */
    public Link getHomePageUrl() {
        if (links == null || links.size() == 0) return null;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("start")) return link;
        }
        return null;
    }

    public Link getSelfPageUrl() {
        if (links == null || links.size() == 0) return null;
        for (Link link : (ArrayList<Link>) links) {
            if (link.rel.equals("self")) return link;
        }
        return null;
    }
}

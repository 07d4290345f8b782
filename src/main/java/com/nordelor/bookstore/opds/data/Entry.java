/*
 * Holds one feed entry's text fields and its author, category and link lists, and picks particular
 * links out of that list. The getters scan links in order and return the first match, with rel
 * strings and Link type codes deciding the choice. A null or empty link list yields null, or false
 * for the boolean check.
 */
package com.nordelor.bookstore.opds.data;

import java.util.ArrayList;

public class Entry {
    public String id;
    public String title;
    public String published;
    public String updated;
    public String summary;
    public String content;
    public String rights;
    public String language;
    public String series;
    public String seriesIndex;
    public String publisher;
    public String contributor;
    public String issued;
    public String extent;
    public ArrayList authors = new ArrayList();
    public ArrayList categories = new ArrayList();
    public ArrayList links = new ArrayList();

    /**
     * Returns the first link whose rel is one of the two thumbnail relation names and whose type
     * is 3. Links with a null rel are skipped.
     */
    public Link getThumbnailLink() {
        if (links == null || links.size() == 0)
            return null;
        for (Link l : (ArrayList<Link>) links) {
            if (l.rel == null)
                continue;
            if ((l.rel.equals("http://opds-spec.org/image/thumbnail") || l.rel.equals("http://opds-spec.org/thumbnail")) && l.type == 3) {
                return l;
            }
        }
        return null;
    }

    /**
     * Same scan as the thumbnail getter, but for the two cover image relation names, again
     * requiring type 3.
     */
    public Link getCoverLink() {
        if (links == null || links.size() == 0)
            return null;
        for (Link l : (ArrayList<Link>) links) {
            if (l.rel == null)
                continue;
            if ((l.rel.equals("http://opds-spec.org/image") || l.rel.equals("http://opds-spec.org/cover")) && l.type == 3) {
                return l;
            }
        }
        return null;
    }

    public Link getSubsectionLink() {
        if (links == null || links.size() == 0)
            return null;
        for (Link l : (ArrayList<Link>) links) {
            if (l.type == 2)
                return l;
        }
        return null;
    }

    /**
     * Collects every type 2 link in order. Unlike the single getter, it returns an empty list
     * rather than null when the list has links but none match.
     */
    public ArrayList getSubsectionLinks() {
        if (links == null || links.size() == 0) return null;
        ArrayList results = new ArrayList();
        for (Link l : (ArrayList<Link>) links) {
            if (l.type == 2)
                results.add(l);
        }
        return results;
    }

    /**
     * A link counts when its rel starts with the acquisition prefix, or, when rel is null, when
     * its type is 4, 5 or 6. A type 1 link never counts in either case.
     */
    public boolean hasAcquisitionLink() {
        if (links == null || links.size() == 0)
            return false;

        for (Link link : (ArrayList<Link>) links) {
            if (link.rel == null) {
                if (isAcquisitionType(link.type) && link.type != 1) {
                    return true;
                }
            } else {
                if (link.rel.startsWith("http://opds-spec.org/acquisition")
                        && link.type != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAcquisitionType(int type) {
        return type == 4 || type == 5 || type == 6;
    }

}

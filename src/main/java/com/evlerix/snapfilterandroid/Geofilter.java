/*
 * Holds one geofilter record as plain strings, exactly as supplied, with no parsing or validation.
 * Implementing Serializable lets instances travel in an Intent extra or a Bundle.
 * GeofilterListview reads the title, filter, status and startDate from it.
 */
package com.evlerix.snapfilterandroid;

import java.io.Serializable;

public class Geofilter implements Serializable {

    String id;
    String title;
    String status;
    String filter;
    String msg_reject_ar;
    String is_resend;
    String startDate;
    String endDate;
    String durationGeo;
    String swipes;
    String uses;
    String views;
    String filterLocation;

    /**
     * Arguments are assigned in declaration order, so callers must pass all thirteen strings in
     * that same order.
     */
    Geofilter(String id, String title, String status, String filter, String msg_reject_ar, String is_resend, String startDate, String endDate, String durationGeo, String swipes, String uses, String views, String filterLocation) {

        this.id = id;
        this.title = title;
        this.status = status;
        this.filter = filter;
        this.msg_reject_ar = msg_reject_ar;
        this.is_resend = is_resend;
        this.startDate = startDate;
        this.endDate = endDate;
        this.durationGeo = durationGeo;
        this.swipes = swipes;
        this.uses = uses;
        this.views = views;
        this.filterLocation = filterLocation;

    }
}

/*
 * Holds the link, icon file name and title of one lens in the all-users grid.
 */
package com.evlerix.snapfilterandroid;

public class LensUser {
    public String linkLens;
    public String icon;
    public String titleLens;
    public LensUser(String linkLens,String icon,String titleLens)
    {
        this.linkLens=linkLens;
        this.icon=icon;
        this.titleLens=titleLens;
    }
}

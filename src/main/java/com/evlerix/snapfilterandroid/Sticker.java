/*
 * Holds one sticker's id and image file name as read from the sticker list response.
 */
package com.evlerix.snapfilterandroid;

public class Sticker{
    String id;
    String image;

    Sticker(String id, String image){
        this.id=id;
        this.image=image;
    }
}

/*
 * Serializable record of one lens, passed to LensViewActivity as an intent extra; a status of "0",
 * "1" or "2" is read as processing, live or rejected.
 */
package com.evlerix.snapfilterandroid;

import java.io.Serializable;

public class Lens implements Serializable {
    String icon;
    String id;
    String status;
    String title;
    String url;
    String msg_reject_ar;
    String is_resend;

    Lens(String id,String title,String icon,String status,String url,String msg_reject_ar,String is_resend)
    {
        this.id=id;
        this.title=title;
        this.icon=icon;
        this.status=status;
        this.url=url;
        this.msg_reject_ar=msg_reject_ar;
        this.is_resend=is_resend;
    }
}

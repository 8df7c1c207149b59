// Stand-in for the Play billing library: a finished purchase of one product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the real class, carries no order id, signature or acknowledgement flag.
 */
public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int state;
    private final String token;

    Purchase(String sku, int state, String token) {
        this.sku = sku;
        this.state = state;
        this.token = token;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }
}

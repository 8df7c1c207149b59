// Stand-in for the Play store's purchase records: TEST HOOK ONLY. Nothing is paid unless a test calls markPaid;
// the app never calls this class.
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

public final class StubPlayStore {
    private static final Set<String> paid = new HashSet<>();

    private StubPlayStore() {
    }

    public static synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    public static synchronized void reset() {
        paid.clear();
    }

    static synchronized boolean isPaid(String sku) {
        return paid.contains(sku);
    }
}

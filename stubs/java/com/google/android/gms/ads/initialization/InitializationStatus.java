// Stand-in for the ads SDK: the status handed to the initialization listener (no adapters here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

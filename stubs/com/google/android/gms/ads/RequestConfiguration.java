// Stand-in for com.google.android.gms.ads.RequestConfiguration (play-services-ads), which the
// registry does not serve.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps only test device IDs, while the real class also carries the max ad content
 * rating and the child-directed and under-age tags.
 */
public class RequestConfiguration {
    private final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(testDeviceIds);
    }

    public static class Builder {
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = new ArrayList<>(testDeviceIds);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}

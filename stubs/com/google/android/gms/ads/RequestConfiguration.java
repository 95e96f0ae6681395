/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: only the members that AdManager
 * calls. It shows no ads and uses no network.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    /**
     * Only test device IDs are kept, with no getter to read them.
     */
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {

        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}

// Stand-in for the ads SDK's AdRequest, which no registry here serves: a request that asks for
// nothing, since the AdView stand-in loads no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The SDK's builder records this id; here it is ignored.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

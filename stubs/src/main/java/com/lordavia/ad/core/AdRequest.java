package com.lordavia.ad.core;

/**
 * Stand-in for the ad layer, which is not rebuilt here: an ad request, which is never sent.
 */
public class AdRequest {

    public static class Builder {

        /**
         * Nothing is sent, so there is nothing to time out.
         */
        public Builder setTimeout(long timeoutMs) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

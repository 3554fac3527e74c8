/*
 * Stand-in for the Google Mobile Ads consent SDK (ConsentStatus): the user's ad consent.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

/*
 * Stand-in for Google Mobile Ads (InitializationStatus): the outcome of MobileAds.initialize.
 * The stand-in has no ad adapters to report on.
 */
package com.google.android.gms.ads.initialization;

/**
 * This interface is empty here, while the real one has getAdapterStatusMap.
 */
public interface InitializationStatus {
}

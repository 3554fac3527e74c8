/*
 * Holds one AWS region constant, US East 1, for use as the default.
 */
package app.model;

import com.amazonaws.regions.Regions;

public final class AwsRegions {

    public static final Regions defaultRegion = Regions.US_EAST_1;

}

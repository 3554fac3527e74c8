package app.sdk;

/**
 * The default parts, each made on first use.
 */
public final class SdkComponents extends AbstractSdkComponents {
}

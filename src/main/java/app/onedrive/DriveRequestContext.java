package app.onedrive;

import http.BaseRequest;
import options.Option;

import java.util.List;

/**
 * Class to contain information about a request.
 */
public final class DriveRequestContext extends BaseRequest {

    /**
     * Constructs a new DriveRequestContext
     *
     * @param kind    of request to be made
     * @param parent  the parent of this request context
     * @param options options for this request
     */
    public DriveRequestContext(final String kind,
                               final ClientProvider parent,
                               final List<Option> options) {
        // All request state lives in the base request; this class only ties the parent to
        // ClientProvider.
        super(kind, parent, options);
    }
}

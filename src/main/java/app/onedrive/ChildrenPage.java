/*
 * List page type built from a BaseResponse by keeping only its items; OneDriveItem uses it to hold
 * a folder's children.
 */
package app.onedrive;

import base.BaseResponse;
import app.net.api.ListResponse;

public final class ChildrenPage extends
        ListResponse {


    /**
     * Constructs an instance from the items of the given response
     *
     * @param response the response whose items are used
     */
    public ChildrenPage(final BaseResponse response) {
        // Only the response's items are kept; nothing else from the response is passed on.
        super(response.items);
    }
}

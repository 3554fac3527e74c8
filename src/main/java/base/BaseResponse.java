/*
 * Plain holder for one listing page; items is a raw, untyped List.
 */
package base;

import java.util.List;

/**
 * A page of items from a OneDrive listing.
 */
public class BaseResponse {
    public List items;
}

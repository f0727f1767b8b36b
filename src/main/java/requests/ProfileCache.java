/*
 * A ListRequest of Gift items that holds a shared static profiles list; getUrl throws
 * AbstractMethodError.
 */
package requests;

import java.util.ArrayList;

import app.buddy.Gift;

import check.ListRequest;

public final class ProfileCache extends ListRequest<Gift> {
    public static ArrayList<Gift> profiles = new ArrayList<>();

    protected String getUrl() {
        throw new AbstractMethodError();
    }
}

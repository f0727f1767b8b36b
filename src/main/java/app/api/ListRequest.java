/*
 * Gift-typed ListRequestBase with a static list of gifts shared across the whole process.
 */
package app.api;

import java.util.ArrayList;

import app.model.Gift;

import check.ListRequestBase;

public final class ListRequest extends ListRequestBase<Gift> {
    public static ArrayList<Gift> list = new ArrayList<>();


    protected String getUrl() {
        throw new AbstractMethodError();
    }
}

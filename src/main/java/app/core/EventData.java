/*
 * Wraps a JSON event object and exposes typed reads that fall back to defaults instead of
 * throwing. Equality and hashing use a hash of the JSON text taken once when the object is
 * wrapped.
 */
package app.core;

import util.AppUtils;

import org.json.JSONObject;

public final class EventData {

    private final int hash;

    private EventData(JSONObject json) {
        this.json = json;
        // The hash is fixed here, so later edits made through getJson do not change equals or
        // hashCode.
        this.hash = json.toString().hashCode();
    }

    private JSONObject json;

    public final String getString(final String name) {
        // A missing or non-string field is logged and returns the empty string.
        String value = "";
        try {
            value = json.getString(name);
        } catch (final Exception e) {
            AppUtils.logErrorMessage("Event", "ERROR in getString() no field found:" + name, e);
        }
        return value;
    }

    public final long getTimestamp() {
        // If "ts" is absent or not a number, the current wall-clock time is returned.
        long timestamp = System.currentTimeMillis();
        try {
            if (json.has("ts")) {
                timestamp = json.getLong("ts");
            }

        } catch (final Exception e) {
        }
        return timestamp;
    }

    public final String getType() {
        // The type comes from field "d"; if that field cannot be read, the result is the empty
        // string without logging.
        String type = "";
        try {
            type = json.getString("d");

        } catch (final Exception e) {
        }
        return type;
    }

    public static EventData wrap(final JSONObject json) {
        return new EventData(json);
    }

    public final JSONObject getJson() {
        return this.json;
    }

    @Override
    public final boolean equals(final Object o) {
        // Only the cached text hashes are compared, not the JSON contents.
        return ((EventData) o).hash == this.hash;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return json.toString();
    }
}

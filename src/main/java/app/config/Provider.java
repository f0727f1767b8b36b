/*
 * Supplies the AppUtils instance that an implementer exposes as its source.
 */
package app.config;

import util.AppUtils;

public interface Provider
{
    AppUtils getSource();
}

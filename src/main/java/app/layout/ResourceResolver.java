/*
 * Maps a resource name to an integer id, with a variant for default icons.
 */
package app.layout;

import android.content.Context;

public interface ResourceResolver {

    int resolveId(Context ctx, String name);

    int resolveIdWithFlag(Context ctx, String name, boolean isDefaultIcon);
}

package app.crypto;

import android.content.Context;

/**
 * Gives the id that a resource name has in the app itself, and the id found for it elsewhere.
 */
public interface ResourceSource {
   int getResourceId(Context context, String name);

   int findResourceId(Context context, String name, boolean remote);
}

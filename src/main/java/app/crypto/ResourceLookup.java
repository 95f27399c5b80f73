package app.crypto;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds resource ids by name ("type/entry", or "package:type/entry" for another package).
 */
public final class ResourceLookup {
   private ResourceLookup() {
   }

   // The id in the app's own resources, 0 when it has none.
   public static int getResourceId(Context context, String name) {
      return context.getResources().getIdentifier(name, null, context.getPackageName());
   }

   // Remote looks in the installed package the name gives; otherwise only the app itself is asked.
   public static int findResourceId(Context context, String name, boolean remote) {
      if (!remote) {
         return getResourceId(context, name);
      }
      int colon = name.indexOf(':');
      if (colon <= 0) {
         return 0;
      }
      try {
         return context.getPackageManager().getResourcesForApplication(name.substring(0, colon)).getIdentifier(name, null, null);
      } catch (PackageManager.NameNotFoundException e) {
         return 0;
      }
   }
}

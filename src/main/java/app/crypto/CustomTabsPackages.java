package app.crypto;

import java.util.List;

import kotlin.collections.EmptyList;

/** The preferred Custom Tabs/TWA provider packages: none, so the user's default browser is taken. */
public final class CustomTabsPackages {
   @SuppressWarnings("unchecked")
   public static final List<String> PREFERRED = EmptyList.INSTANCE;

   private CustomTabsPackages() {
   }
}

package app.crypto;

import android.content.Context;

public interface ResourceComparator {
   ResourceComparison compareResources(Context context, String name, ResourceSource source);
}

package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.Supplier;

/**
 * Binds the flag store of a context; the flag classes read their values from the store bound last.
 */
public final class ContextBinding {
   public static final String STORE = "app.crypto.flags";
   static volatile SharedPreferences store;

   public ContextBinding(Context context, int kind) {
      store = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
   }

   // A supplier that makes its value on the first get() and then keeps it.
   @SuppressWarnings("unchecked")
   static <T> Supplier<T> lazy(Supplier<T> make) {
      Object[] box = new Object[1];
      return () -> {
         synchronized (box) {
            if (box[0] == null) {
               box[0] = make.get();
            }
            return (T) box[0];
         }
      };
   }

   /**
    * One typed flag: the stored value under its key, or its default when none is stored.
    */
   public static final class Flag {
      final String key;
      final Object defaultValue;

      Flag(String key, Object defaultValue) {
         this.key = key;
         this.defaultValue = defaultValue;
      }

      public Object value() {
         SharedPreferences prefs = store;
         Object stored = prefs == null ? null : prefs.getAll().get(key);
         return stored != null && stored.getClass() == defaultValue.getClass() ? stored : defaultValue;
      }
   }
}

package app.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A no-argument callback; c() runs it and ignores the result. */
public interface jq extends Function0<Unit> {
   default void c() {
      invoke();
   }
}

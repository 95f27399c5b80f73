package app.crypto;

import java.lang.annotation.Annotation;

public final class q4 implements pD {
   private final int tag;

   public q4(int tag) {
      this.tag = tag;
   }

   @Override
   public int tag() {
      return this.tag;
   }

   @Override
   public Class<? extends Annotation> annotationType() {
      return pD.class;
   }
}

package app.crypto;

/** Builder of KeyData: writes go to instance, which is copied first once it has been built. */
public final class KeyDataBuilder {
   public KeyData instance = new KeyData();
   private boolean built;

   public void ensureMutable() {
      if (this.built) {
         KeyData copy = new KeyData();
         copy.proto = this.instance.proto;
         this.instance = copy;
         this.built = false;
      }
   }

   public KeyData build() {
      this.built = true;
      return this.instance;
   }
}

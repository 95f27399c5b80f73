package app.crypto;

/**
 * The ids a comparison saw and its choice: 1 the found id, -1 the local id, 0 neither.
 */
public final class ResourceComparison {
   public int foundResourceId;
   public int resourceId;
   public int selection;
}

package app.crypto;

/**
 * The protobuf tag of a field.
 */
public @interface pD {
   int tag();
}

// Stand-in for ML Kit (com.google.mlkit.common.sdkinternal.MlKitContext): hands out the barcode component.
package app.crypto;

public final class ComponentContext {
    private static final ComponentContext INSTANCE = new ComponentContext();

    private final BarcodeScannerFactory barcodeScannerFactory = new BarcodeScannerFactory();

    /**
     * Needs no initialisation here; ML Kit's getInstance throws until MlKitContext is initialised.
     */
    public static ComponentContext getInstance() {
        return INSTANCE;
    }

    public Object get(Class<?> component) {
        if (component == BarcodeScannerFactory.class) {
            return barcodeScannerFactory;
        }
        throw new IllegalArgumentException("No ML Kit component " + component.getName());
    }
}

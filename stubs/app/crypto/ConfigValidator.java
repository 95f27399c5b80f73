// Stand-in for CameraX (ImageOutputConfig.validateConfig): every option value must have its option's type (the
// library's typed options guarantee this at compile time; the code here inserts untyped values).
package app.crypto;

import java.util.Map;

public final class ConfigValidator {
    private ConfigValidator() {}

    public static void validate(ConfigSnapshot config) {
        for (Map.Entry<OptionKey, Object> option : config.options.entrySet()) {
            OptionKey key = option.getKey();
            Checks.checkArgument("Option " + key.id + " needs a " + key.valueType.getSimpleName(),
                    key.valueType.isInstance(option.getValue()));
        }
    }
}

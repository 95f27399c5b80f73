package app.crypto;

public interface SettingSupplier {
   Object getSetting();
}

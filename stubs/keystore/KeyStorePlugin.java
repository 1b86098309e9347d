package keystore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * STAND-IN, test only: installs {@link FakeAndroidKeyStore} in every Robolectric sandbox before the
 * Application is created (registered in src/test/resources/META-INF/services).
 */
public final class KeyStorePlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        FakeAndroidKeyStore.install();
    }
}

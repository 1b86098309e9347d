/*
 * Persists settings selections in encrypted SharedPreferences as JSON under string keys, and on
 * reading keeps only the item id, which is resolved against the SettingItems catalog or the sound
 * and theme defaults. The master key and the preferences are built lazily on first access, and
 * building the preferences forces the master key first. The sound and theme getters write the
 * default back when nothing is stored, and loadSettings persists catalog items that had no stored
 * entry. recordError sets a boolean flag and bumps an error counter, and the next
 * consumeNotificationFlag call reads and clears that flag.
 */
package app.settings3;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import app.settings.SettingItem;
import app.settings.SettingItems;
import app.sound.SoundDefaults;
import app.theme.ThemeRepository;

public final class PrefSettingsStore implements SettingsStore {
    public static final Companion companion = new Companion(null);
    private final Context context;
    /**
     * Both lazies use Kotlin's default synchronized mode, so each object is created at most once
     * per store even when first accessed concurrently.
     */
    private final Lazy masterKey;
    private final Lazy privateSharedPreferences;

    public PrefSettingsStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.masterKey = LazyKt.lazy(new MasterKeyFactory());
        this.privateSharedPreferences = LazyKt.lazy(new PrefsFactory());
    }

    /**
     * Appends the id to a fixed prefix, e.g. id 7 gives s_i7, so distinct ids never share a key.
     */
    private final String itemKey(int i) {
        return "s_i" + i;
    }

    private final MasterKey getMasterKey() {
        return (MasterKey) this.masterKey.getValue();
    }

    private final SharedPreferences getPrivateSharedPreferences() {
        return (SharedPreferences) this.privateSharedPreferences.getValue();
    }

    /**
     * Only the itemId property of the stored JSON is used, and fallback is returned when the
     * catalog does not resolve that id; the non-null check throws if Gson yields null, as it does
     * for empty input.
     */
    private final SettingItem decodeSettingOr(String str, SettingItem settingItem) {
        Object obj = new Gson().fromJson(str, SettingId.class);
        Intrinsics.checkNotNullExpressionValue(obj, "fromJson(...)");
        return SettingItems.INSTANCE.findItemOrDefault(((SettingId) obj).getItemId(), settingItem);
    }

    /**
     * Same decoding without a fallback, so an unknown id gives whatever findItem returns, which
     * loadSettings treats as possibly null.
     */
    private final SettingItem decodeSetting(String str) {
        Object obj = new Gson().fromJson(str, SettingId.class);
        Intrinsics.checkNotNullExpressionValue(obj, "fromJson(...)");
        return SettingItems.INSTANCE.findItem(((SettingId) obj).getItemId());
    }

    public void saveSettingItem(SettingItem settingItem) {
        Intrinsics.checkNotNullParameter(settingItem, "settingItem");
        SharedPreferences privateSharedPreferences = getPrivateSharedPreferences();
        Intrinsics.checkNotNullExpressionValue(privateSharedPreferences, "<get-privateSharedPreferences>(...)");
        SharedPreferences.Editor editEdit = privateSharedPreferences.edit();
        // The whole item is written as JSON, but reads go through decodeSetting, which keeps only
        // itemId and takes the rest from the catalog.
        editEdit.putString(itemKey(settingItem.getItemId()), new Gson().toJson(settingItem));
        // apply updates the in-memory map at once and writes to disk asynchronously, so a
        // following read on this store sees the new value.
        editEdit.apply();
    }

    /**
     * Returns null when no entry exists under the item's key, otherwise the catalog item for the
     * stored id.
     */
    public SettingItem getSettingItem(int i) {
        String string = getPrivateSharedPreferences().getString(itemKey(i), null);
        if (string != null) {
            return decodeSetting(string);
        }
        return null;
    }

    @Override
    public void saveSoundSetting(SettingItem soundSetting) {
        Intrinsics.checkNotNullParameter(soundSetting, "soundSetting");
        SharedPreferences privateSharedPreferences = getPrivateSharedPreferences();
        Intrinsics.checkNotNullExpressionValue(privateSharedPreferences, "<get-privateSharedPreferences>(...)");
        SharedPreferences.Editor editEdit = privateSharedPreferences.edit();
        // The sound selection has its own fixed key, apart from the per-item keys, and is stored
        // as the full item JSON.
        editEdit.putString("s_s", new Gson().toJson(soundSetting));
        editEdit.apply();
    }

    @Override
    public List loadSettings(List settingsIds) {
        Intrinsics.checkNotNullParameter(settingsIds, "settingsIds");
        ArrayList arrayList = new ArrayList();
        for (Object obj : settingsIds) {
            int id = ((Number) obj).intValue();
            SettingItem settingItem = getSettingItem(id);
            if (settingItem != null) {
                arrayList.add(settingItem);
            } else {
                // No stored entry, so the catalog item is persisted here and the next load finds
                // it in storage.
                SettingItem item = SettingItems.INSTANCE.findItem(id);
                if (item != null) {
                    saveSettingItem(item);
                    arrayList.add(item);
                }
            }
        }
        return arrayList;
    }

    @Override
    public SettingItem getSoundSetting() {
        String string = getPrivateSharedPreferences().getString("s_s", null);
        if (string != null) {
            return decodeSettingOr(string, SoundDefaults.INSTANCE.getDefaultSound());
        }
        SettingItem defaultSound = SoundDefaults.INSTANCE.getDefaultSound();
        saveSoundSetting(defaultSound);
        return defaultSound;
    }

    @Override
    public SettingItem getThemeSetting() {
        // Same pattern as getSoundSetting, using the theme key and the ThemeRepository default.
        String string = getPrivateSharedPreferences().getString("s_t", null);
        if (string != null) {
            return decodeSettingOr(string, ThemeRepository.INSTANCE.getDefaultTheme());
        }
        SettingItem defaultTheme = ThemeRepository.INSTANCE.getDefaultTheme();
        saveThemeSetting(defaultTheme);
        return defaultTheme;
    }

    @Override
    public boolean consumeNotificationFlag() {
        boolean flag = getPrivateSharedPreferences().getBoolean("n_s_s", false);
        SharedPreferences privateSharedPreferences = getPrivateSharedPreferences();
        Intrinsics.checkNotNullExpressionValue(privateSharedPreferences, "<get-privateSharedPreferences>(...)");
        SharedPreferences.Editor editEdit = privateSharedPreferences.edit();
        editEdit.remove("n_s_s");
        editEdit.apply();
        return flag;
    }

    @Override
    public void recordError(Throwable throwable) {
        // The throwable is only null-checked; nothing from it is stored.
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        int errorCount = getPrivateSharedPreferences().getInt("s_e", 0);
        SharedPreferences privateSharedPreferences = getPrivateSharedPreferences();
        Intrinsics.checkNotNullExpressionValue(privateSharedPreferences, "<get-privateSharedPreferences>(...)");
        SharedPreferences.Editor editEdit = privateSharedPreferences.edit();
        // The counter starts from 0 when absent, so the first error stores 1.
        editEdit.putInt("s_e", errorCount + 1);
        editEdit.putBoolean("n_s_s", true);
        editEdit.apply();
    }

    @Override
    public void saveThemeSetting(SettingItem themeSetting) {
        Intrinsics.checkNotNullParameter(themeSetting, "themeSetting");
        SharedPreferences privateSharedPreferences = getPrivateSharedPreferences();
        Intrinsics.checkNotNullExpressionValue(privateSharedPreferences, "<get-privateSharedPreferences>(...)");
        SharedPreferences.Editor editEdit = privateSharedPreferences.edit();
        // Only a SettingId wrapper is serialized here, e.g. id 4 gives {"itemId":4}; unbox returns
        // its argument unchanged.
        editEdit.putString("s_t", new Gson().toJson(SettingId.of(SettingId.unbox(themeSetting.getItemId()))));
        editEdit.apply();
    }

    /**
     * Static accessors let the nested factory classes reach the enclosing store's context and
     * master key.
     */
    public static final Context contextOf(PrefSettingsStore prefSettingsStore) {
        return prefSettingsStore.context;
    }

    public static final MasterKey masterKeyOf(PrefSettingsStore prefSettingsStore) {
        return prefSettingsStore.getMasterKey();
    }

    // Passes checked exceptions through unchanged from a lambda body.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Never returns normally; the RuntimeException return type only lets callers write throw,
        // so the compiler treats the catch branch as ending.
        throw (T) throwable;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Builds an AES-256-GCM master key under the alias p2; a failure surfaces unchecked, and
     * because Lazy caches only successful results, the next access tries again.
     */
    private final class MasterKeyFactory extends Lambda implements Function0 {
        MasterKeyFactory() {
            super(0);
        }

        @Override
        public final MasterKey invoke() {
            try {
                return new MasterKey.Builder(PrefSettingsStore.contextOf(PrefSettingsStore.this), "p2").setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            } catch (GeneralSecurityException | IOException e) {
                throw PrefSettingsStore.<RuntimeException>rethrow(e);
            }
        }
    }

    /**
     * Opens the encrypted file pu with AES-256-SIV for keys, which is deterministic so a key name
     * always maps to the same stored entry, and AES-256-GCM for values.
     */
    private final class PrefsFactory extends Lambda implements Function0 {
        PrefsFactory() {
            super(0);
        }

        @Override
        public final SharedPreferences invoke() {
            try {
                return EncryptedSharedPreferences.create(PrefSettingsStore.contextOf(PrefSettingsStore.this), "pu", PrefSettingsStore.masterKeyOf(PrefSettingsStore.this), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException | IOException e) {
                throw PrefSettingsStore.<RuntimeException>rethrow(e);
            }
        }
    }

    /**
     * Gson maps the private itemId field to the JSON property itemId that both decode methods
     * read, so renaming the field makes existing entries unreadable.
     */
    public static final class SettingId {
        private final int itemId;

        private SettingId(int i) {
            this.itemId = i;
        }

        public static final SettingId of(int i) {
            return new SettingId(i);
        }

        public static int unbox(int i) {
            return i;
        }

        @Override
        public boolean equals(Object obj) {
            return equalsId(this.itemId, obj);
        }

        public final int getItemId() {
            return this.itemId;
        }

        @Override
        public int hashCode() {
            return hashCodeOf(this.itemId);
        }

        @Override
        public String toString() {
            return toStringOf(this.itemId);
        }

        /**
         * Equal only to another SettingId with the same id, consistent with hashCodeOf hashing
         * that id alone.
         */
        public static boolean equalsId(int i, Object obj) {
            return (obj instanceof SettingId) && i == ((SettingId) obj).getItemId();
        }

        public static int hashCodeOf(int i) {
            return Integer.hashCode(i);
        }

        public static String toStringOf(int i) {
            return "SettingId(itemId=" + i + ")";
        }
    }
}

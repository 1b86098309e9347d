package app.settings2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.e_2;
import androidx.fragment.app.j0_2;
import androidx.fragment.app.j_2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.t_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.binding.OuterBinding;
import ui.binding.SettingsBinding;

import com.google.android.flexbox.FlexboxLayoutManager;

import dialog.DialogController;

import extraadapter.ReportAdapter;

import extras.ExtraItem;

import h7.a_2;
import h7.l_2;
import h7.q_2;

import host.SettingsHost;

import i7.b0_2;
import i7.g_2;
import i7.m_2;
import i7.n_2;
import i7.p_2;

import app.delegate.d_2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.CrashLogger;

import app.settings.adapter.ThemeSettingAdapter;

import app.settings.SettingGroup;
import options.SettingItem;

import popup.PopupController;

import ru.cyridex.hike_walkie_talkie.presentation.dialogs.DialogManager;

import util.ThemeUtils;

import v6.w_2;

import app.soundboard.SettingsStore;
import app.soundboard.SoundboardViewModel;

/**
 * Settings screen with theme and sound choices in two flex grids plus an extras list. Picking a
 * theme re-inflates the content in place.
 */
public final class SettingsFragment extends e_2 implements SettingsHost {
    public static final Companion Companion = new Companion(null);
    static final n7.i_2[] bindingProperties = {b0_2.d(new p_2(SettingsFragment.class, "binding", "getBinding()Lru/cyridex/hike_walkie_talkie/databinding/FragmentSettingsBinding;", 0))};
    private final d_2 bindingDelegate;
    private final l_2 itemClickListener;
    /**
     * Saved view states, filled just before a rebuild and emptied right after it. Insertion order
     * is kept.
     */
    private final Map pendingViews;
    private PopupController popupController;
    private final v6.h_2 themeAdapter = v6.i_2.a(new ThemeAdapterSupplier());
    private final v6.h_2 soundAdapter = v6.i_2.a(new SoundAdapterSupplier());
    private final v6.h_2 reportAdapter = v6.i_2.a(new ReportAdapterSupplier());
    private final v6.h_2 dialogManager = v6.i_2.a(new DialogManagerSupplier());
    private final v6.h_2 contentWidth = v6.i_2.a(new ContentWidthSupplier());
    private final v6.h_2 halfPadding = v6.i_2.a(new HalfPaddingSupplier());
    private final v6.h_2 viewModel;

    public static final class Companion {
        public Companion(g_2 marker) {
            this();
        }

        private Companion() {
        }

        /**
         * The inset value is read back by getTopInsets and added to the top padding of the
         * settings content.
         */
        public final e_2 newInstance(int topInsets) {
            SettingsFragment settingsFragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_TOP_INSETS", topInsets);
            settingsFragment.w1(bundle);
            return settingsFragment;
        }
    }

    /**
     * Screen width minus the default padding on both sides. For example, 1080 px wide with 16 px
     * padding gives 1048 px. Both grid adapters receive it.
     */
    final class ContentWidthSupplier extends n_2 implements a_2 {
        ContentWidthSupplier() {
            super(0);
        }

        @Override
        public final Integer f() {
            return Integer.valueOf(SettingsFragment.this.q1().getResources().getDisplayMetrics().widthPixels - ((int) (SettingsFragment.this.q1().getResources().getDimension(ru.cyridex.hike_walkie_talkie.R.dimen.default_padding) * 2)));
        }
    }

    final class DialogManagerSupplier extends n_2 implements a_2 {
        DialogManagerSupplier() {
            super(0);
        }

        @Override
        public final DialogManager f() {
            Context context = SettingsFragment.this.q1();
            m_2.e(context, "requireContext(...)");
            return new DialogManager(context, null, 2, null);
        }
    }

    final class HalfPaddingSupplier extends n_2 implements a_2 {
        HalfPaddingSupplier() {
            super(0);
        }

        @Override
        public final Integer f() {
            return Integer.valueOf((int) SettingsFragment.this.q1().getResources().getDimension(ru.cyridex.hike_walkie_talkie.R.dimen.default_padding_half));
        }
    }

    /**
     * The fixed item list is set when the adapter is built and is not replaced anywhere in this
     * class.
     */
    final class ReportAdapterSupplier extends n_2 implements a_2 {
        ReportAdapterSupplier() {
            super(0);
        }

        @Override
        public final ReportAdapter f() {
            ReportAdapter adapter = new ReportAdapter(SettingsFragment.this.itemClickListener);
            adapter.setItems(SettingsFragment.this.createReportItems());
            return adapter;
        }
    }

    /**
     * The sound and theme adapters share width, half padding and click handling, and differ only
     * in their group.
     */
    final class SoundAdapterSupplier extends n_2 implements a_2 {
        SoundAdapterSupplier() {
            super(0);
        }

        @Override
        public final ThemeSettingAdapter f() {
            return new ThemeSettingAdapter(SettingGroup.SOUND, SettingsFragment.this.getContentWidth(), SettingsFragment.this.getHalfPadding(), SettingsFragment.this.createItemClickHandler());
        }
    }

    final class ThemeAdapterSupplier extends n_2 implements a_2 {
        ThemeAdapterSupplier() {
            super(0);
        }

        @Override
        public final ThemeSettingAdapter f() {
            return new ThemeSettingAdapter(SettingGroup.THEME, SettingsFragment.this.getContentWidth(), SettingsFragment.this.getHalfPadding(), SettingsFragment.this.createItemClickHandler());
        }
    }

    public SettingsFragment() {
        super(ru.cyridex.hike_walkie_talkie.R.layout.fragment_settings);
        d_2 delegate = j7.a_2.a.a();
        this.bindingDelegate = delegate;
        this.pendingViews = new LinkedHashMap();
        a_2 factoryProducer = DefaultFactorySupplier.INSTANCE;
        FragmentSupplier fragmentSupplier = new FragmentSupplier(this);
        v6.h_2 owner = v6.i_2.b(v6.l_2.NONE, new OwnerSupplier(fragmentSupplier));
        // factoryProducer is never null here, so the view model always comes from the
        // SoundboardViewModel factory and ViewModelFactorySupplier is not chosen.
        this.viewModel = j0_2.b(this, b0_2.b(SoundboardViewModel.class), new ViewModelStoreSupplier(owner), new CreationExtrasSupplier(null, owner), factoryProducer == null ? new ViewModelFactorySupplier(this, owner) : factoryProducer);
        this.itemClickListener = new ItemClickHandler();
    }

    /**
     * Array order is display order: the report entry first, build info second.
     */
    private final List createReportItems() {
        ExtraItem[] extraItems = new ExtraItem[2];
        String string = q1().getString(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_send_report_dialog_title);
        m_2.e(string, "getString(...)");
        extraItems[0] = new ExtraItem.Report(string, false, true, false, 10, null);
        String string2 = q1().getString(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_build_info_title, "1.0.9");
        m_2.e(string2, "getString(...)");
        extraItems[1] = new ExtraItem.BuildInfo(string2, false, false, false, 14, null);
        return w6.l_2.f(extraItems);
    }

    private final q_2 createItemClickHandler() {
        return new SettingsItemClickHandler();
    }

    private final com.google.android.flexbox.e_2 createDivider() {
        com.google.android.flexbox.e_2 divider = new com.google.android.flexbox.e_2(q1());
        divider.r(1);
        divider.o(androidx.core.content.a_2.e(q1(), ru.cyridex.hike_walkie_talkie.R.drawable.setting_items_horizontal_divider));
        return divider;
    }

    private final FlexboxLayoutManager createLayoutManager() {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(q1(), 0, 1);
        flexboxLayoutManager.f3(2);
        flexboxLayoutManager.i3(5);
        return flexboxLayoutManager;
    }

    private final SettingsBinding getBinding() {
        return (SettingsBinding) this.bindingDelegate.a(this, bindingProperties[0]);
    }

    private final int getContentWidth() {
        return ((Number) this.contentWidth.getValue()).intValue();
    }

    private final ViewGroup getContentContainer() {
        View root = W();
        if (root != null) {
            View container = root.findViewById(ru.cyridex.hike_walkie_talkie.R.id.content_container);
            if (container != null) {
                return (ViewGroup) container;
            }
        }
        m_2.c(null);
        return (ViewGroup) null;
    }

    private final DialogController getDialogManager() {
        return (DialogController) this.dialogManager.getValue();
    }

    private final int getHalfPadding() {
        return ((Number) this.halfPadding.getValue()).intValue();
    }

    private final ReportAdapter getReportAdapter() {
        return (ReportAdapter) this.reportAdapter.getValue();
    }

    private final int getThemeResId() {
        Context context = q1();
        m_2.e(context, "requireContext(...)");
        return ThemeUtils.resolveAttribute(context, ru.cyridex.hike_walkie_talkie.R.attr.settings_theme);
    }

    private final ThemeSettingAdapter getSoundAdapter() {
        return (ThemeSettingAdapter) this.soundAdapter.getValue();
    }

    private final ThemeSettingAdapter getThemeAdapter() {
        return (ThemeSettingAdapter) this.themeAdapter.getValue();
    }

    /**
     * With no argument under the key, this yields 0, so no extra top padding is added.
     */
    private final int getTopInsets() {
        Integer num;
        Bundle arguments = p();
        if (arguments != null) {
            num = Integer.valueOf(arguments.getInt("ARG_TOP_INSETS", 0));
        } else {
            num = null;
        }
        m_2.c(num);
        return num.intValue();
    }

    private final SettingsStore getViewModel() {
        return (SettingsStore) this.viewModel.getValue();
    }

    final class ItemClickHandler extends n_2 implements l_2 {
        ItemClickHandler() {
            super(1);
        }

        public final void onItemSelected(ExtraItem item) {
            m_2.f(item, "selectedItem");
            SettingsFragment.this.onReportItemClicked(item);
        }

        @Override
        public Object k(Object obj) {
            onItemSelected((ExtraItem) obj);
            return w_2.a;
        }
    }

    /**
     * Items with a target lock go to onSettingsItemClicked. All others go to onItemClicked.
     */
    public final class SettingsItemClickHandler extends n_2 implements q_2 {
        SettingsItemClickHandler() {
            super(3);
        }

        public final void handle(SettingItem settingItem, SettingGroup settingGroup, View view) {
            m_2.f(settingItem, "selectedItem");
            m_2.f(settingGroup, "settingsType");
            m_2.f(view, "selectedView");
            if (settingItem.hasTargetLock()) {
                SettingsFragment.this.onSettingsItemClicked(settingItem, settingGroup);
            } else {
                SettingsFragment.this.onItemClicked(settingItem, settingGroup, view);
            }
        }

        @Override
        public Object h(Object obj, Object obj2, Object obj3) {
            handle((SettingItem) obj, (SettingGroup) obj2, (View) obj3);
            return w_2.a;
        }
    }

    final class ThemeObserver extends n_2 implements l_2 {
        ThemeObserver() {
            super(1);
        }

        public final void onChanged(List list) {
            SettingsFragment.this.getThemeAdapter().B(list);
        }

        @Override
        public Object k(Object obj) {
            onChanged((List) obj);
            return w_2.a;
        }
    }

    final class SoundObserver extends n_2 implements l_2 {
        SoundObserver() {
            super(1);
        }

        public final void onChanged(List list) {
            SettingsFragment.this.getSoundAdapter().B(list);
        }

        @Override
        public Object k(Object obj) {
            onChanged((List) obj);
            return w_2.a;
        }
    }

    final class DialogMessageObserver extends n_2 implements l_2 {
        DialogMessageObserver() {
            super(1);
        }

        public final void onChanged(String message) {
            SettingsFragment.this.getDialogManager().showMessage(message);
        }

        @Override
        public Object k(Object obj) {
            onChanged((String) obj);
            return w_2.a;
        }
    }

    // Applies the chosen item's style once the popup is done
    final class DismissHandler extends n_2 implements a_2 {
        private final SettingItem settingItem;

        DismissHandler(SettingItem settingItem) {
            super(0);
            this.settingItem = settingItem;
        }

        @Override
        public Object f() {
            SettingsFragment.this.onThemeChanged(this.settingItem.getStyleResId());
            return w_2.a;
        }
    }

    final class SettingsContainerSupplier extends n_2 implements a_2 {
        SettingsContainerSupplier() {
            super(0);
        }

        @Override
        public final View f() {
            ConstraintLayout container = SettingsFragment.this.getBinding().settingsContainer;
            m_2.e(container, "settingsContainer");
            return container;
        }
    }

    private final void onSettingsItemClicked(SettingItem settingItem, SettingGroup settingGroup) {
    }

    // Re-inflates the settings content with the given context, carrying saved view states over
    private final void rebuildContent(Context context) {
        // States must be saved from the old root before its views are removed, or there is nothing
        // left to copy.
        Map map = this.pendingViews;
        SettingsBinding binding = getBinding();
        NestedScrollView root = binding.getRoot();
        m_2.e(root, "getRoot(...)");
        SettingsHost.Defaults.saveViewStates$default(this, map, root, null, 2, null);
        getBinding().getRoot().removeAllViews();
        getContentContainer().removeAllViews();
        // A cloned inflater makes the new views resolve attributes from the passed context instead
        // of the original one.
        LayoutInflater cloneInContext = D().cloneInContext(context);
        m_2.e(cloneInContext, "cloneInContext(...)");
        SettingsBinding settingsBinding = inflateSettings(cloneInContext);
        getContentContainer().addView(settingsBinding.getRoot());
        // setupViews reads the binding, so the new binding must be set first. Otherwise the
        // adapters would attach to the discarded views.
        setBinding(settingsBinding);
        setupViews();
        Map map2 = this.pendingViews;
        SettingsBinding binding2 = getBinding();
        NestedScrollView root2 = binding2.getRoot();
        m_2.e(root2, "getRoot(...)");
        restoreViewStates(map2, root2);
        // Cleared so states saved for this rebuild cannot reach the next one.
        this.pendingViews.clear();
    }

    /**
     * Runs on first view setup and after every rebuild, each time on fresh views. Each recycler
     * therefore gets a new layout manager and divider.
     */
    private final void setupViews() {
        SettingsBinding binding = getBinding();
        bindCloseButton(binding);
        setupThemeRecycler(binding);
        setupSoundRecycler(binding);
        setupListRecycler(binding);
    }

    private final void setBinding(SettingsBinding settingsBinding) {
        this.bindingDelegate.b(this, bindingProperties[0], settingsBinding);
    }

    private final void bindCloseButton(SettingsBinding settingsBinding) {
        SettingsFragment fragment = this;
        settingsBinding.closeButton.setOnClickListener(view -> onCloseClick(fragment, view));
    }

    private static final void onCloseClick(SettingsFragment settingsFragment, View view) {
        settingsFragment.G1();
    }

    private final void setupListRecycler(SettingsBinding settingsBinding) {
        RecyclerView recyclerView = settingsBinding.extrasRecycler;
        recyclerView.setAdapter(getReportAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(q1()));
    }

    private final void setupSoundRecycler(SettingsBinding settingsBinding) {
        RecyclerView recyclerView = settingsBinding.soundRecycler;
        recyclerView.setAdapter(getSoundAdapter());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.h(createDivider());
    }

    private final void setupThemeRecycler(SettingsBinding settingsBinding) {
        RecyclerView recyclerView = settingsBinding.themeRecycler;
        recyclerView.setAdapter(getThemeAdapter());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.h(createDivider());
    }

    /**
     * All three observers are tied to the given owner. Theme and sound lists refill their
     * adapters, and messages open a dialog.
     */
    private final void observeViewModel(t_2 lifecycleOwner) {
        LiveData themeSettings = getViewModel().getThemeSettings();
        final ThemeObserver themeObserver = new ThemeObserver();
        themeSettings.g(lifecycleOwner, new FunctionObserver(themeObserver));
        LiveData soundSettings = getViewModel().getSoundSettings();
        final SoundObserver soundObserver = new SoundObserver();
        soundSettings.g(lifecycleOwner, new FunctionObserver(soundObserver));
        LiveData messages = getViewModel().getMessages();
        final DialogMessageObserver dialogMessageObserver = new DialogMessageObserver();
        messages.g(lifecycleOwner, new FunctionObserver(dialogMessageObserver));
    }

    /**
     * Development items only show a dialog and log the group name. Other items dispatch by group,
     * and groups other than THEME and SOUND are ignored. Any throwable is rethrown unchanged.
     */
    private final void onItemClicked(SettingItem settingItem, SettingGroup settingGroup, View view) {
        try {
            if (settingItem.hasTargetLock() && settingItem.getTargetLockValue() != null) {
                throw new Exception("Ну ты и бандит...");
            } else if (settingItem.isDevelopment()) {
                getDialogManager().showInDevelopmentDialog();
                CrashLogger crashLogger = CrashLogger.INSTANCE;
                Context context = q1();
                m_2.e(context, "requireContext(...)");
                crashLogger.log(context, settingGroup.toString());
            } else {
                switch (settingGroup) {
                    case THEME:
                        onThemeClicked(settingItem, view);
                        break;
                    case SOUND:
                        onSoundClicked(settingItem);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private final void onReportItemClicked(ExtraItem extraItem) {
        if (extraItem instanceof ExtraItem.Report) {
            DialogController dialogController = getDialogManager();
            String string = q1().getString(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_send_report_dialog_description, "reports@mailbox.example");
            m_2.e(string, "getString(...)");
            dialogController.showInfoDialog(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_send_report_dialog_title, string);
        } else if (extraItem instanceof ExtraItem.BuildInfo) {
        }
    }

    private final void onSoundClicked(SettingItem settingItem) {
        getViewModel().selectSound(settingItem);
    }

    /**
     * Taps are ignored while no popup controller exists, or while it is showing or animating. The
     * view model learns the selection at once, but the style is applied only through
     * DismissHandler.
     */
    private final void onThemeClicked(final SettingItem settingItem, View view) {
        PopupController controller = this.popupController;
        if (controller != null && !controller.isShowing() && !controller.isAnimating()) {
            getViewModel().selectTheme(settingItem);
            controller.show(view, new DismissHandler(settingItem));
        }
    }

    /**
     * Default padding goes on every side, and the top also gets the insets. For example, 16 px
     * padding with 48 px insets gives 64 px on top.
     */
    public SettingsBinding inflateSettings(LayoutInflater layoutInflater) {
        m_2.f(layoutInflater, "themedInflater");
        SettingsBinding settingsBinding = SettingsBinding.inflate(layoutInflater);
        m_2.e(settingsBinding, "inflate(...)");
        int dimensionPixelSize = O().getDimensionPixelSize(ru.cyridex.hike_walkie_talkie.R.dimen.default_padding);
        settingsBinding.getRoot().setPadding(dimensionPixelSize, dimensionPixelSize + getTopInsets(), dimensionPixelSize, dimensionPixelSize);
        return settingsBinding;
    }

    @Override
    public void O0(View view, Bundle bundle) {
        m_2.f(view, "view");
        Dialog dialog = I1();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(512, 512);
            }
        }
        super.O0(view, bundle);
        // The popup controller needs the content container and the backdrop image from this view,
        // so it is built only once the view exists.
        ViewGroup contentContainer = getContentContainer();
        View fakeBehind = view.findViewById(ru.cyridex.hike_walkie_talkie.R.id.img_fake_behind);
        m_2.c(fakeBehind);
        final ImageView imageView = (ImageView) fakeBehind;
        final SettingsContainerSupplier settingsContainerSupplier = new SettingsContainerSupplier();
        this.popupController = new PopupController(contentContainer, imageView, settingsContainerSupplier);
        t_2 lifecycleOwner = X();
        m_2.e(lifecycleOwner, "getViewLifecycleOwner(...)");
        observeViewModel(lifecycleOwner);
        setupViews();
    }

    @Override
    public void saveViewStates(Map map, ViewGroup viewGroup, List list) {
        SettingsHost.Defaults.saveViewStates(this, map, viewGroup, list);
    }

    @Override
    public void onThemeChanged(int themeResId) {
        // The activity is told only if it implements SettingsHost. The rebuild happens either way.
        j_2 activity = h();
        SettingsHost host = activity instanceof SettingsHost ? (SettingsHost) activity : null;
        if (host != null) {
            host.onThemeChanged(themeResId);
        }
        // This context layers themeResId over the current one, so the rebuilt views pick up the
        // chosen style.
        Context themedContext = new androidx.appcompat.view.d_2(p1(), themeResId);
        rebuildContent(themedContext);
    }

    @Override
    public void p0(Bundle bundle) {
        super.p0(bundle);
        // The theme here comes from the settings_theme attribute, resolved from the context's
        // theme.
        P1(0, getThemeResId());
    }

    @Override
    public View t0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        m_2.f(layoutInflater, "inflater");
        // The outer layout wraps the settings content, which sits inside its content container.
        // rebuildContent later swaps only that inner part.
        OuterBinding outerBinding = OuterBinding.inflate(layoutInflater);
        ViewGroup contentContainer = outerBinding.contentContainer;
        SettingsBinding settingsBinding = inflateSettings(layoutInflater);
        setBinding(settingsBinding);
        contentContainer.addView(settingsBinding.getRoot());
        FrameLayout root = outerBinding.getRoot();
        m_2.e(root, "getRoot(...)");
        return root;
    }

    @Override
    public void w0() {
        super.w0();
        // With the controller gone, theme taps do nothing until a new view sets one up again.
        PopupController controller = this.popupController;
        if (controller != null) {
            controller.destroy();
        }
        this.popupController = null;
    }

    @Override
    public void restoreViewStates(Map map, ViewGroup viewGroup) {
        SettingsHost.Defaults.restoreViewStates(this, map, viewGroup);
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at run time, so the throwable passes through as it is. The
        // return type exists only so callers can write throw.
        throw (T) thrown;
    }
}

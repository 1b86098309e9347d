/*
 * Shows the settings screen as a full-window dialog. An outer frame holds a content container, and
 * the settings layout inside it has three lists: theme choices, sound choices and extra entries.
 * The theme and sound lists are fed by LiveData from a view model kept in this fragment's own
 * store, while the extras list is built once from fixed items. Clicks go through handler objects
 * to the view model, a popup or dialogs. Picking a theme opens a popup. When the popup is
 * dismissed, the activity is told the new style and the settings layout is re-inflated in a themed
 * context, with view states carried across the swap.
 */
package app.settings2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.binding.OuterBinding;
import ui.binding.SettingsBinding;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import dialogs.DialogController;

import extraadapter.ReportAdapter;

import extras.ExtraItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import theming.SettingsHost;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

import app.delegate.ReadWriteProperty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logging.CrashLogger;

import app.settings.adapter.ThemeSettingAdapter;

import app.settings.SettingGroup;
import app.settings.SettingItem;

import popup.PopupController;

import ru.cyridex.hike_walkie_talkie.presentation.dialogs.DialogManager;

import util.ThemeUtils;

import kotlin.Unit;

import app.soundboard.SettingsStore;
import app.soundboard.SoundboardViewModel;

public final class SettingsFragment extends DialogFragment implements SettingsHost {
    public static final Companion Companion = new Companion(null);
    /**
     * Property metadata handed to bindingDelegate on every read and write of the binding; index 0
     * is its only entry.
     */
    static final kotlin.reflect.KProperty[] bindingProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(SettingsFragment.class, "binding", "getBinding()Lru/cyridex/hike_walkie_talkie/databinding/FragmentSettingsBinding;", 0))};
    private final ReadWriteProperty bindingDelegate;
    private final Function1 itemClickListener;
    /**
     * Scratch map for view states during rebuildContent. It is filled before the old views are
     * removed, read once the new ones exist, then cleared, so it is empty between rebuilds.
     */
    private final Map pendingViews;
    /**
     * Set in onViewCreated and cleared in onDestroyView; while it is null, theme clicks do
     * nothing.
     */
    private PopupController popupController;
    /**
     * Each adapter is created on first access and kept for the fragment's life, so after a rebuild
     * the same instances, with their current lists, are attached to the new recyclers. First
     * access needs an attached context.
     */
    private final kotlin.Lazy themeAdapter = kotlin.LazyKt.lazy(new ThemeAdapterSupplier());
    private final kotlin.Lazy soundAdapter = kotlin.LazyKt.lazy(new SoundAdapterSupplier());
    private final kotlin.Lazy reportAdapter = kotlin.LazyKt.lazy(new ReportAdapterSupplier());
    private final kotlin.Lazy dialogManager = kotlin.LazyKt.lazy(new DialogManagerSupplier());
    /**
     * Width and half padding are read once and cached, so every adapter made later gets the same
     * values.
     */
    private final kotlin.Lazy contentWidth = kotlin.LazyKt.lazy(new ContentWidthSupplier());
    private final kotlin.Lazy halfPadding = kotlin.LazyKt.lazy(new HalfPaddingSupplier());
    private final kotlin.Lazy viewModel;

    public static DialogFragment newInstance(int topInsets) {
        return Companion.newInstance(topInsets);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * This is the only place the arguments are set, and getTopInsets throws when the fragment
         * has no arguments at all.
         */
        public final DialogFragment newInstance(int topInsets) {
            SettingsFragment settingsFragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_TOP_INSETS", topInsets);
            settingsFragment.setArguments(bundle);
            return settingsFragment;
        }
    }

    final class ContentWidthSupplier extends Lambda implements Function0 {
        ContentWidthSupplier() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            // Screen width minus the default padding on both sides. The float dimension is doubled
            // before truncation, so a 1080 px screen with 16.5 px padding gives 1080 - 33 = 1047.
            return Integer.valueOf(SettingsFragment.this.requireContext().getResources().getDisplayMetrics().widthPixels - ((int) (SettingsFragment.this.requireContext().getResources().getDimension(ru.cyridex.hike_walkie_talkie.R.dimen.default_padding) * 2)));
        }
    }

    final class DialogManagerSupplier extends Lambda implements Function0 {
        DialogManagerSupplier() {
            super(0);
        }

        @Override
        public final DialogManager invoke() {
            Context context = SettingsFragment.this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            return new DialogManager(context);
        }
    }

    final class HalfPaddingSupplier extends Lambda implements Function0 {
        HalfPaddingSupplier() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            // The float dimension is truncated, so 8.75 px becomes 8.
            return Integer.valueOf((int) SettingsFragment.this.requireContext().getResources().getDimension(ru.cyridex.hike_walkie_talkie.R.dimen.default_padding_half));
        }
    }

    final class ReportAdapterSupplier extends Lambda implements Function0 {
        ReportAdapterSupplier() {
            super(0);
        }

        @Override
        public final ReportAdapter invoke() {
            ReportAdapter adapter = new ReportAdapter(SettingsFragment.this.itemClickListener);
            // Report items are set once, when the adapter is first built, and are not refreshed
            // afterwards.
            adapter.setItems(SettingsFragment.this.createReportItems());
            return adapter;
        }
    }

    final class SoundAdapterSupplier extends Lambda implements Function0 {
        SoundAdapterSupplier() {
            super(0);
        }

        @Override
        public final ThemeSettingAdapter invoke() {
            // The sound and theme adapters differ only in the group passed in; each gets its own
            // click handler instance.
            return new ThemeSettingAdapter(SettingGroup.SOUND, SettingsFragment.this.getContentWidth(), SettingsFragment.this.getHalfPadding(), SettingsFragment.this.createItemClickHandler());
        }
    }

    final class ThemeAdapterSupplier extends Lambda implements Function0 {
        ThemeAdapterSupplier() {
            super(0);
        }

        @Override
        public final ThemeSettingAdapter invoke() {
            return new ThemeSettingAdapter(SettingGroup.THEME, SettingsFragment.this.getContentWidth(), SettingsFragment.this.getHalfPadding(), SettingsFragment.this.createItemClickHandler());
        }
    }

    public SettingsFragment() {
        super(ru.cyridex.hike_walkie_talkie.R.layout.fragment_settings);
        ReadWriteProperty delegate = app.delegate.NotNullDelegates.INSTANCE.createProperty();
        this.bindingDelegate = delegate;
        this.pendingViews = new LinkedHashMap();
        Function0 factoryProducer = DefaultFactorySupplier.INSTANCE;
        FragmentSupplier fragmentSupplier = new FragmentSupplier(this);
        // Resolves lazily to this fragment itself through FragmentSupplier and OwnerSupplier. NONE
        // mode takes no lock, so it must be read from one thread only.
        kotlin.Lazy owner = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.NONE, new OwnerSupplier(fragmentSupplier));
        // The view model comes from this fragment's own store, so it lives as long as the fragment
        // rather than the activity. factoryProducer is never null here, so the ternary always
        // picks DefaultFactorySupplier.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SoundboardViewModel.class), new ViewModelStoreSupplier(owner), new CreationExtrasSupplier(null, owner), factoryProducer == null ? new ViewModelFactorySupplier(this, owner) : factoryProducer);
        // Field initialisers run before this line, but ReportAdapterSupplier reads this listener
        // only when the report adapter is first requested, and by then it is set.
        this.itemClickListener = new ItemClickHandler();
    }

    private final List createReportItems() {
        // Two fixed entries in this order: a report entry, then a build info entry whose title is
        // formatted with the version text.
        ExtraItem[] extraItems = new ExtraItem[2];
        String string = requireContext().getString(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_send_report_dialog_title);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        extraItems[0] = new ExtraItem.Report(string, false, true, false, 10, null);
        String string2 = requireContext().getString(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_build_info_title, "1.0.9");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        extraItems[1] = new ExtraItem.BuildInfo(string2, false, false, false, 14, null);
        return kotlin.collections.CollectionsKt.listOf(extraItems);
    }

    private final Function3 createItemClickHandler() {
        return new SettingsItemClickHandler();
    }

    private final FlexboxItemDecoration createDivider() {
        // Each call builds a new divider, so every recycler gets its own decoration object.
        FlexboxItemDecoration divider = new FlexboxItemDecoration(requireContext());
        divider.setOrientation(FlexboxItemDecoration.HORIZONTAL);
        divider.setDrawable(androidx.core.content.ContextCompat.getDrawable(requireContext(), ru.cyridex.hike_walkie_talkie.R.drawable.setting_items_horizontal_divider));
        return divider;
    }

    private final FlexboxLayoutManager createLayoutManager() {
        // Items run in rows and wrap to new lines, centred across each line and spread with even
        // space between them.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(requireContext(), FlexDirection.ROW, FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);
        return flexboxLayoutManager;
    }

    private final SettingsBinding getBinding() {
        // Reads through the delegate on every call, so after setBinding in rebuildContent it
        // returns the new binding.
        return (SettingsBinding) this.bindingDelegate.getValue(this, bindingProperties[0]);
    }

    private final int getContentWidth() {
        return ((Number) this.contentWidth.getValue()).intValue();
    }

    /**
     * Looks the container up under the root view on every call. With no view, or no such child, it
     * reaches checkNotNull(null), which throws, so it may only be called while the view exists.
     */
    private final ViewGroup getContentContainer() {
        View root = getView();
        if (root != null) {
            View container = root.findViewById(ru.cyridex.hike_walkie_talkie.R.id.content_container);
            if (container != null) {
                return (ViewGroup) container;
            }
        }
        Intrinsics.checkNotNull(null);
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
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // Style resource resolved from the settings_theme attribute of the current context's
        // theme; onCreate uses it as the dialog style.
        return ThemeUtils.resolveAttribute(context, ru.cyridex.hike_walkie_talkie.R.attr.settings_theme);
    }

    private final ThemeSettingAdapter getSoundAdapter() {
        return (ThemeSettingAdapter) this.soundAdapter.getValue();
    }

    private final ThemeSettingAdapter getThemeAdapter() {
        return (ThemeSettingAdapter) this.themeAdapter.getValue();
    }

    private final int getTopInsets() {
        Integer num;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key gives 0, while missing arguments leave num null and make checkNotNull
            // throw.
            num = Integer.valueOf(arguments.getInt("ARG_TOP_INSETS", 0));
        } else {
            num = null;
        }
        Intrinsics.checkNotNull(num);
        return num.intValue();
    }

    private final SettingsStore getViewModel() {
        return (SettingsStore) this.viewModel.getValue();
    }

    /**
     * Click callback for the extras list; it hands the tapped ExtraItem to onReportItemClicked.
     */
    final class ItemClickHandler extends Lambda implements Function1 {
        ItemClickHandler() {
            super(1);
        }

        public final void onItemSelected(ExtraItem item) {
            Intrinsics.checkNotNullParameter(item, "selectedItem");
            SettingsFragment.this.onReportItemClicked(item);
        }

        @Override
        public Object invoke(Object obj) {
            onItemSelected((ExtraItem) obj);
            return Unit.INSTANCE;
        }
    }

    /**
     * Click callback for the theme and sound lists; it receives the item, its group and the view
     * that was tapped.
     */
    public final class SettingsItemClickHandler extends Lambda implements Function3 {
        SettingsItemClickHandler() {
            super(3);
        }

        public final void handle(SettingItem settingItem, SettingGroup settingGroup, View view) {
            Intrinsics.checkNotNullParameter(settingItem, "selectedItem");
            Intrinsics.checkNotNullParameter(settingGroup, "settingsType");
            Intrinsics.checkNotNullParameter(view, "selectedView");
            // Items with a target lock go to onSettingsItemClicked. All other items go to
            // onItemClicked, together with the view the popup anchors to.
            if (settingItem.hasTargetLock()) {
                SettingsFragment.this.onSettingsItemClicked(settingItem, settingGroup);
            } else {
                SettingsFragment.this.onItemClicked(settingItem, settingGroup, view);
            }
        }

        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            handle((SettingItem) obj, (SettingGroup) obj2, (View) obj3);
            return Unit.INSTANCE;
        }
    }

    final class ThemeObserver extends Lambda implements Function1 {
        ThemeObserver() {
            super(1);
        }

        /**
         * Each list emitted for themes replaces the theme adapter's list; the sound and message
         * observers below follow the same pattern for their targets.
         */
        public final void onChanged(List list) {
            SettingsFragment.this.getThemeAdapter().submitList(list);
        }

        @Override
        public Object invoke(Object obj) {
            onChanged((List) obj);
            return Unit.INSTANCE;
        }
    }

    final class SoundObserver extends Lambda implements Function1 {
        SoundObserver() {
            super(1);
        }

        public final void onChanged(List list) {
            SettingsFragment.this.getSoundAdapter().submitList(list);
        }

        @Override
        public Object invoke(Object obj) {
            onChanged((List) obj);
            return Unit.INSTANCE;
        }
    }

    final class DialogMessageObserver extends Lambda implements Function1 {
        DialogMessageObserver() {
            super(1);
        }

        /**
         * Each message value is shown through the dialog manager as it arrives.
         */
        public final void onChanged(String message) {
            SettingsFragment.this.getDialogManager().showMessage(message);
        }

        @Override
        public Object invoke(Object obj) {
            onChanged((String) obj);
            return Unit.INSTANCE;
        }
    }

    // Applies the chosen item's style once the popup is done
    final class DismissHandler extends Lambda implements Function0 {
        private final SettingItem settingItem;

        DismissHandler(SettingItem settingItem) {
            super(0);
            this.settingItem = settingItem;
        }

        @Override
        public Object invoke() {
            // Passes the item's resource id to onThemeChanged, which tells the activity and
            // re-inflates the content.
            SettingsFragment.this.onThemeChanged(this.settingItem.getResId());
            return Unit.INSTANCE;
        }
    }

    final class SettingsContainerSupplier extends Lambda implements Function0 {
        SettingsContainerSupplier() {
            super(0);
        }

        @Override
        public final View invoke() {
            // The container is read from the current binding at call time rather than captured, so
            // after a rebuild the popup sees the new settings container.
            ConstraintLayout container = SettingsFragment.this.getBinding().settingsContainer;
            Intrinsics.checkNotNullExpressionValue(container, "settingsContainer");
            return container;
        }
    }

    private final void onSettingsItemClicked(SettingItem settingItem, SettingGroup settingGroup) {
    }

    // Re-inflates the settings content with the given context, carrying saved view states over
    private final void rebuildContent(Context context) {
        // The order of steps matters here. States are saved from the old root before its views are
        // dropped, and the binding is replaced before setupViews, which reads it.
        Map map = this.pendingViews;
        SettingsBinding binding = getBinding();
        NestedScrollView root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        // Saves the states of the views under the old root into pendingViews, using the default
        // value for the list argument.
        SettingsHost.Defaults.saveViewStatesWithDefaults(this, map, root, null, 2, null);
        getBinding().getRoot().removeAllViews();
        // Clearing the container leaves room for exactly one settings root, the one added below.
        getContentContainer().removeAllViews();
        // The cloned inflater carries the themed context, so the new views take the newly chosen
        // style.
        LayoutInflater cloneInContext = getLayoutInflater().cloneInContext(context);
        Intrinsics.checkNotNullExpressionValue(cloneInContext, "cloneInContext(...)");
        SettingsBinding settingsBinding = inflateSettings(cloneInContext);
        getContentContainer().addView(settingsBinding.getRoot());
        setBinding(settingsBinding);
        setupViews();
        Map map2 = this.pendingViews;
        SettingsBinding binding2 = getBinding();
        NestedScrollView root2 = binding2.getRoot();
        Intrinsics.checkNotNullExpressionValue(root2, "getRoot(...)");
        // Restoring happens after setupViews, so the new recyclers already have their adapters.
        restoreViewStates(map2, root2);
        // Clearing the map keeps states from one rebuild out of the next one.
        this.pendingViews.clear();
    }

    /**
     * Called from onViewCreated and after every rebuild, each time against a fresh binding, so
     * item decorations never pile up on one recycler.
     */
    private final void setupViews() {
        SettingsBinding binding = getBinding();
        bindCloseButton(binding);
        setupThemeRecycler(binding);
        setupSoundRecycler(binding);
        setupListRecycler(binding);
    }

    private final void setBinding(SettingsBinding settingsBinding) {
        this.bindingDelegate.setValue(this, bindingProperties[0], settingsBinding);
    }

    private final void bindCloseButton(SettingsBinding settingsBinding) {
        SettingsFragment fragment = this;
        // Tapping close dismisses the whole settings dialog.
        settingsBinding.closeButton.setOnClickListener(view -> onCloseClick(fragment, view));
    }

    private static final void onCloseClick(SettingsFragment settingsFragment, View view) {
        settingsFragment.dismiss();
    }

    private final void setupListRecycler(SettingsBinding settingsBinding) {
        RecyclerView recyclerView = settingsBinding.extrasRecycler;
        // The extras form a plain vertical list, unlike the wrapping grids used for themes and
        // sounds.
        recyclerView.setAdapter(getReportAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    }

    private final void setupSoundRecycler(SettingsBinding settingsBinding) {
        RecyclerView recyclerView = settingsBinding.soundRecycler;
        recyclerView.setAdapter(getSoundAdapter());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createDivider());
    }

    private final void setupThemeRecycler(SettingsBinding settingsBinding) {
        RecyclerView recyclerView = settingsBinding.themeRecycler;
        recyclerView.setAdapter(getThemeAdapter());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(createDivider());
    }

    /**
     * Observers are tied to the view lifecycle, so they stop when the view is destroyed and each
     * new view registers its own. Each Kotlin callback is wrapped in a FunctionObserver.
     */
    private final void observeViewModel(LifecycleOwner lifecycleOwner) {
        LiveData themeSettings = getViewModel().getThemeSettings();
        final ThemeObserver themeObserver = new ThemeObserver();
        themeSettings.observe(lifecycleOwner, new FunctionObserver(themeObserver));
        LiveData soundSettings = getViewModel().getSoundSettings();
        final SoundObserver soundObserver = new SoundObserver();
        soundSettings.observe(lifecycleOwner, new FunctionObserver(soundObserver));
        LiveData messages = getViewModel().getMessages();
        final DialogMessageObserver dialogMessageObserver = new DialogMessageObserver();
        messages.observe(lifecycleOwner, new FunctionObserver(dialogMessageObserver));
    }

    /**
     * Development items show a notice and log the group name. Other items are sent by group to the
     * theme popup or the view model, and groups other than THEME and SOUND are ignored.
     */
    private final void onItemClicked(SettingItem settingItem, SettingGroup settingGroup, View view) {
        try {
            if (settingItem.hasTargetLock() && settingItem.getTargetLockValue() != null) {
                throw new Exception("Ну ты и бандит...");
            } else if (settingItem.isDevelopment()) {
                getDialogManager().showInDevelopmentDialog();
                CrashLogger crashLogger = CrashLogger.INSTANCE;
                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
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
            // Rethrows any throwable unchanged, whether checked or not, through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    private final void onReportItemClicked(ExtraItem extraItem) {
        // A report entry shows an info dialog whose text is formatted with a contact address.
        if (extraItem instanceof ExtraItem.Report) {
            DialogController dialogController = getDialogManager();
            String string = requireContext().getString(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_send_report_dialog_description, "reports@mailbox.example");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            dialogController.showInfoDialog(ru.cyridex.hike_walkie_talkie.R.string.settings_extra_send_report_dialog_title, string);
        } else if (extraItem instanceof ExtraItem.BuildInfo) {
        }
    }

    private final void onSoundClicked(SettingItem settingItem) {
        // The sound selection goes straight to the view model, and the sound list updates through
        // its LiveData.
        getViewModel().selectSound(settingItem);
    }

    private final void onThemeClicked(final SettingItem settingItem, View view) {
        PopupController controller = this.popupController;
        // Clicks are ignored while the popup is showing or animating, or when there is no view.
        // Otherwise the theme is selected at once and applied only when the popup is dismissed.
        if (controller != null && !controller.isShowing() && !controller.isAnimating()) {
            getViewModel().selectTheme(settingItem);
            controller.show(view, new DismissHandler(settingItem));
        }
    }

    public SettingsBinding inflateSettings(LayoutInflater layoutInflater) {
        Intrinsics.checkNotNullParameter(layoutInflater, "themedInflater");
        SettingsBinding settingsBinding = SettingsBinding.inflate(layoutInflater);
        Intrinsics.checkNotNullExpressionValue(settingsBinding, "inflate(...)");
        // With 16 px padding and 24 px top insets, the root gets 16 px on the left, right and
        // bottom and 40 px on top.
        int dimensionPixelSize = getResources().getDimensionPixelSize(ru.cyridex.hike_walkie_talkie.R.dimen.default_padding);
        // The extra top space matches the insets, because onViewCreated lets the window draw under
        // the system bars.
        settingsBinding.getRoot().setPadding(dimensionPixelSize, dimensionPixelSize + getTopInsets(), dimensionPixelSize, dimensionPixelSize);
        return settingsBinding;
    }

    @Override
    public SettingsBinding inflateLayout(LayoutInflater themedInflater) {
        // Interface entry point that inflates the settings layout with the themed inflater it is
        // given.
        return inflateSettings(themedInflater);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Lets the dialog window extend past the screen decor limits; inflateSettings
                // makes up for this with top padding.
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
        super.onViewCreated(view, bundle);
        ViewGroup contentContainer = getContentContainer();
        View fakeBehind = view.findViewById(ru.cyridex.hike_walkie_talkie.R.id.img_fake_behind);
        Intrinsics.checkNotNull(fakeBehind);
        final ImageView imageView = (ImageView) fakeBehind;
        final SettingsContainerSupplier settingsContainerSupplier = new SettingsContainerSupplier();
        // The popup gets the content container, the image drawn behind it, and a supplier that
        // returns the current settings container.
        this.popupController = new PopupController(contentContainer, imageView, settingsContainerSupplier);
        // View lifecycle rather than fragment lifecycle, so observers end with this view instance.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "getViewLifecycleOwner(...)");
        observeViewModel(lifecycleOwner);
        setupViews();
    }

    @Override
    public void saveViewStates(Map map, ViewGroup viewGroup, List list) {
        SettingsHost.Defaults.saveViewStates(this, map, viewGroup, list);
    }

    @Override
    public void onThemeChanged(int themeResId) {
        FragmentActivity activity = getActivity();
        // The activity is told of the new theme only if it implements SettingsHost, but the
        // content is rebuilt either way.
        SettingsHost host = activity instanceof SettingsHost ? (SettingsHost) activity : null;
        if (host != null) {
            host.onThemeChanged(themeResId);
        }
        // The themed wrapper sits on the activity, so the rebuilt views use themeResId.
        Context themedContext = new androidx.appcompat.view.ContextThemeWrapper(requireActivity(), themeResId);
        rebuildContent(themedContext);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the resolved settings style to the dialog before any view is created.
        setStyle(STYLE_NORMAL, getThemeResId());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        OuterBinding outerBinding = OuterBinding.inflate(layoutInflater);
        ViewGroup contentContainer = outerBinding.contentContainer;
        // The settings layout is inflated with the plain inflater and placed into the outer
        // container. The binding is set here so onViewCreated and setupViews can read it.
        SettingsBinding settingsBinding = inflateSettings(layoutInflater);
        setBinding(settingsBinding);
        contentContainer.addView(settingsBinding.getRoot());
        FrameLayout root = outerBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PopupController controller = this.popupController;
        if (controller != null) {
            // The popup is destroyed and the field cleared, so no popup outlives the view and
            // later theme clicks are ignored.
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
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}

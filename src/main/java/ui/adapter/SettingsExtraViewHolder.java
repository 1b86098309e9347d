/*
 * Displays one ExtraItem in a settings list row backed by SettingsExtraBinding. bindItem sets the
 * row's enabled state, background, click handling, title, alignment and text size from the item's
 * flags. Clicks report the bound item to the caller's function.
 */
package ui.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

import extras.ExtraItem;

import ui.binding.SettingsExtraBinding;

import ru.cyridex.hike_walkie_talkie.R;

public final class SettingsExtraViewHolder extends RecyclerView.ViewHolder {
    private final SettingsExtraBinding binding;

    public SettingsExtraViewHolder(final SettingsExtraBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bindItem(final ExtraItem settingsExtra, final Function1 onItemClickListener) {
        binding.getRoot().setEnabled(!settingsExtra.isDisabled());
        binding.getRoot().setBackground(settingsExtra.isDisabled()
                ? null
                : ContextCompat.getDrawable(binding.getRoot().getContext(), R.drawable.background_overlay)
        );
        // A new listener is set on each bind, so a recycled holder reports the item it was last
        // bound to, not an earlier one.
        binding.getRoot().setOnClickListener(v -> handleClick(onItemClickListener, settingsExtra, v));
        binding.text.setText(settingsExtra.getTitle());
        // Centered items are centered both ways; the others are only vertically centered.
        binding.text.setGravity(settingsExtra.isCentered() ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        Resources resources = binding.getRoot().getContext().getResources();
        // getDimensionPixelSize already returns pixels, so the size is applied in COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        binding.text.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                settingsExtra.isSmallText()
                        ? resources.getDimensionPixelSize(R.dimen.small_text_size_scale_on)
                        : resources.getDimensionPixelSize(R.dimen.medium_text_size_scale_on)
        );
    }

    private static void handleClick(
            Function1 onItemClickListener,
            ExtraItem settingsExtra,
            View v
    ) {
        onItemClickListener.invoke(settingsExtra);
    }
}

/*
 * A FrameLayout that inflates its binding into itself and sets up the embedded shape view as a
 * coming-soon placeholder. The placeholder hides the main text, lock icon and lock title, shows
 * the overlay and spoiler, and shows a tinted coming-soon icon with its margins cleared. Setup
 * runs once from init. The coroutine scope is cancelled when the view leaves the window.
 */
package ru.cyridex.hike_walkie_talkie.presentation.custom_views.development_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view.ShapeView
import ui.binding.DevelopmentViewBinding

@Suppress("MagicNumber")
internal class DevelopmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes)
{
    companion object
    {
        private val defaultDuration: Duration = 200.milliseconds
    }

    private var state: Job? = null
    /**
     * Main-thread scope. Once cancelled on detach, it stays cancelled.
     */
    private val scope = MainScope()

    /**
     * Inflated on first access and attached to this view. Because only setup reads it, a view that
     * skips setup never inflates its layout.
     */
    private val binding by lazy {
        DevelopmentViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private var spoilerShown = false
    
    private val rangeL by lazy { IntRange(0, 50) }
    private val rangeM by lazy { IntRange(51, 80) }
    private val rangeS by lazy { IntRange(81, 100) }

    init
    {
        setupComingSoonView()
    }

    private fun setupComingSoonView() {
        // The id comes from the XML attributes during construction, so a view built in code
        // without an id stays empty.
        if (id == View.NO_ID) return
        binding.shapeView.configure {
            ShapeView.Config.copyWithDefaults(it, false, 0, 0, 0, null, 0f, 0, 0f, 0, 0, 0f, 0,
                context.resources.getDimension(R.dimen.default_padding), null, 12287, null
            )
        }
        binding.shapeView.binding.apply {
            mainText.visibility = View.GONE
            lockIcon.visibility = View.GONE
            lockTitleText.visibility = View.GONE
            overlay.visibility = View.VISIBLE
            spoilerView.visibility = View.VISIBLE
            lockMainIcon.run {
                // The cast requires the icon's layout params to support margins; all four margins
                // are set to 0.
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(0, 0, 0, 0)
                }
                visibility = View.VISIBLE
                // If the drawable cannot be loaded, null is set and no tint is applied.
                setImageDrawable(
                    AppCompatResources.getDrawable(context, R.drawable.ic_coming_soon)?.let { icon ->
                        DrawableCompat.wrap(icon).also {
                            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.material_palette_blue_grey_100))
                        }
                    }
                )
            }
        }
    }


    override fun onDetachedFromWindow() {
        // Cancels the scope before the base class detaches.
        scope.cancel()
        super.onDetachedFromWindow()
    }
}

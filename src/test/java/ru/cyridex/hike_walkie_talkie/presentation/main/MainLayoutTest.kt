package ru.cyridex.hike_walkie_talkie.presentation.main

import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import blob.Blob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.databinding.ActivityMainBinding
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.noise_level.NoiseLevelView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainLayoutTest {

    private fun inflate(): ActivityMainBinding {
        val themed = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ApplicationBaseTheme_GreyTheme)
        return ActivityMainBinding.inflate(LayoutInflater.from(themed))
    }

    @Test
    fun mainScreenInflatesWithItsCustomViewsAndSorryStub() {
        val binding = inflate()

        // NoiseLevelView reads its attributes by index: nlv_speed (index 3) is 0.5 in the layout.
        assertEquals(0.5f, binding.noiseLevel.speed)
        // A wide arc is kept as read (unmeasured, the wanted size is the arc width plus padding).
        val wide = Robolectric.buildAttributeSet().addAttribute(R.attr.nlv_arc_width, "20px").build()
        assertEquals(20, NoiseLevelView(binding.root.context, wide).apply { measure(0, 0) }.measuredWidth)
        assertFalse(binding.talkButton.isEnabled)

        // The stub inflates the sorry layout under the id MainActivity saves on a theme change.
        val sorry = binding.soSorryStub.inflate()
        assertTrue(sorry is ConstraintLayout)
        assertEquals(R.id.so_sorry_stub_view, sorry.id)
        assertTrue(sorry.findViewById<TextView>(R.id.btn_run_app) is Button)
        assertTrue(sorry.findViewById<ImageView>(R.id.img_so_sorry).drawable != null)
        assertTrue(sorry.findViewById<TextView>(R.id.txt_sorry_description).text.isNotEmpty())
    }

    @Test
    fun haloBlobRedrawsItsViewOnEachAnimationFrame() {
        val view = inflate().blobRenderView
        var frames = 0
        view.setOnViewUpdateListener { frames++ }
        view.addBlobs(Blob.Config(10, 50f, 10f, Color.RED, center = PointF(60f, 60f)))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        // Each frame of the blob's animation reaches the view's update listener.
        assertTrue(frames > 1)
    }
}

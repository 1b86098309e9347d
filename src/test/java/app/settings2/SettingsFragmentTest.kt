/*
 * Robolectric tests for the settings dialog. Each test opens a fresh activity themed with the
 * saved theme, shows the dialog fragment and idles the main looper. The tests read the theme,
 * sound and extras grids through their adapters' current lists and click tiles. They wait for
 * saves that run off the main thread. They check that choosing a theme rebuilds the content in the
 * new theme and that recycled tiles keep their own item's theme. They also read the alert dialogs
 * opened from the extras list and the coming-soon tile.
 */
package app.settings2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.settings.SettingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.cyridex.hike_walkie_talkie.R
import ru.cyridex.hike_walkie_talkie.application.AppDelegate
import ru.cyridex.hike_walkie_talkie.presentation.custom_views.shape_view.ShapeView
import java.time.Duration

/** The settings dialog in an activity, with the real AppDelegate (started from the manifest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class SettingsFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var fragment: DialogFragment

    @Before
    fun open() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, so the activity's views are created with the saved theme.
        controller.get().setTheme(AppDelegate.getSelectedTheme().resId)
        activity = controller.setup().get()
        fragment = SettingsFragment.newInstance(0)
        fragment.show(activity.supportFragmentManager, null)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the check holds (the saves run on the IO dispatcher). */
    private fun waitFor(check: () -> Boolean) {
        // Up to 200 rounds of 10 ms, about 2 seconds, idling the main looper each round so results
        // posted after a background save are applied.
        repeat(200) { idle(); if (check()) return; Thread.sleep(10) }
        throw AssertionError("condition not reached")
    }

    private fun recycler(id: Int) = fragment.requireView().findViewById<RecyclerView>(id)

    /**
     * Selected flags in adapter list order, taken from the adapter's current list rather than from
     * the bound views.
     */
    private fun selected(id: Int) = (recycler(id).adapter as ListAdapter<*, *>).currentList.map { (it as SettingItem).isSelected }

    private fun latestDialogTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Title first, then message, so callers can destructure the pair.
        return listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message).map { dialog.findViewById<TextView>(it)!!.text.toString() }
    }

    @Test
    fun opensWithBothGridsTheSavedChoicesAndTheExtrasThenCloses() {
        // Four tiles in each grid, with the first tile of each grid expected to be selected at
        // start.
        assertEquals(4, recycler(R.id.theme_recycler).childCount)
        assertEquals(4, recycler(R.id.sound_recycler).childCount)
        assertEquals(listOf(true, false, false, false), selected(R.id.theme_recycler))
        assertEquals(listOf(true, false, false, false), selected(R.id.sound_recycler))
        assertEquals(2, recycler(R.id.extras_recycler).childCount)
        // Only the settings dialog is up: the view model's initial null message shows nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // A tile paints its fill (onDraw runs) and keeps its pixel text size as read.
        val tile = recycler(R.id.theme_recycler).getChildAt(0).findViewById<ShapeView>(R.id.setting_shape_view)
        assertFalse(tile.willNotDraw())
        val size = activity.resources.getDimensionPixelSize(R.dimen.settings_tile_text_size).toFloat()
        assertEquals(size, tile.findViewById<TextView>(R.id.txt_main_text).textSize, 0f)
        // A new fill colour is painted on the next draw (mask: every field but the fill is kept).
        val fills = mutableListOf<Int>()
        // Records the paint colour of each path drawn; the first recorded colour is taken as the
        // tile's fill.
        val canvas = object : Canvas(Bitmap.createBitmap(tile.width, tile.height, Bitmap.Config.ARGB_8888)) {
            override fun drawPath(path: Path, paint: Paint) { fills += paint.color; super.drawPath(path, paint) }
        }
        tile.draw(canvas)
        tile.configure { ShapeView.Config.copyWithDefaults(it, false, Color.RED, 0, 0, null, 0f, 0, 0f, 0, 0, 0f, 0, 0f, null, 0x3FFD, null) }
        // Colours from the draw before configure are dropped, so the assertion sees only the
        // redraw.
        fills.clear()
        tile.draw(canvas)
        assertEquals(Color.RED, fills.first())

        val dialog = fragment.requireDialog()
        fragment.requireView().findViewById<View>(R.id.close_button).performClick()
        idle()
        assertFalse(fragment.isAdded)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun choosingAThemeSavesItAndReThemesTheDialog() {
        // Captured before the click: a different instance afterwards shows the content was
        // rebuilt, not merely recoloured.
        val oldContainer = fragment.requireView().findViewById<View>(R.id.settings_container)
        recycler(R.id.theme_recycler).getChildAt(2).performClick()
        waitFor { selected(R.id.theme_recycler) == listOf(false, false, true, false) }
        assertEquals(R.style.ApplicationBaseTheme_CyanTheme, AppDelegate.getSettingsStore().themeSetting.resId)
        val newContainer = fragment.requireView().findViewById<View>(R.id.settings_container)
        assertNotSame(oldContainer, newContainer)
        // Resolved through the new container's context, so it reflects the theme the rebuilt views
        // were inflated with; the expected value is the palette colour of the chosen theme.
        val colour = TypedValue().also { newContainer.context.theme.resolveAttribute(R.attr.material_palette_500, it, true) }
        assertEquals(0xFF00BCD4.toInt(), colour.data)
    }

    @Test
    fun changedThemeTilesKeepTheirItemsTheme() {
        val grid = recycler(R.id.theme_recycler)
        // A changed row gets a fresh holder; the old ones go to the pool and serve the next change.
        listOf(listOf(0, 3), listOf(1, 2)).forEach { rows ->
            rows.forEach { grid.adapter!!.notifyItemChanged(it) }
            // One second of looper time lets the change animations end, so the old holders return
            // to the pool before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val items = (grid.adapter as ListAdapter<*, *>).currentList.map { (it as SettingItem).resId }
        val themes = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) }
            .sortedBy { it.bindingAdapterPosition }.map { (it.itemView.context as ContextThemeWrapper).themeResId }
        assertEquals(items, themes)
    }

    @Test
    fun choosingASoundMarksAndSavesIt() {
        recycler(R.id.sound_recycler).getChildAt(1).performClick()
        waitFor { selected(R.id.sound_recycler) == listOf(false, true, false, false) }
        // The second sound tile is expected to map to sound_2.
        assertEquals(R.raw.sound_2, AppDelegate.getSettingsStore().soundSetting.resId)
    }

    @Test
    fun sendReportOpensTheInfoDialogAndTheBuildRowShowsTheVersion() {
        val extras = recycler(R.id.extras_recycler)
        // The second extras row is the build row; the first opens the send-report dialog.
        assertTrue((extras.getChildAt(1) as TextView).text.contains("1.0.9"))
        extras.getChildAt(0).performClick()
        idle()
        val (title, message) = latestDialogTexts()
        assertEquals(activity.getString(R.string.settings_extra_send_report_dialog_title), title)
        assertTrue(message, message.contains("reports@mailbox.example"))
    }

    @Test
    fun comingSoonTileOpensTheInDevelopmentDialog() {
        // The fourth sound tile is the coming-soon tile.
        recycler(R.id.sound_recycler).getChildAt(3).performClick()
        idle()
        assertEquals(activity.getString(R.string.dialog_in_development_title), latestDialogTexts()[0])
    }
}

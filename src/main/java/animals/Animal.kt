package animals

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ru.cyridex.hike_walkie_talkie.R

/**
 * The animals shown above the search sheet; each has a picture and what it says.
 */
enum class Animal(@DrawableRes val imageRes: Int, @StringRes val text: Int) {
    BEAR(R.drawable.animal_bear, R.string.animal_bear_says),
    FOX(R.drawable.animal_fox, R.string.animal_fox_says),
    OWL(R.drawable.animal_owl, R.string.animal_owl_says),
    HARE(R.drawable.animal_hare, R.string.animal_hare_says),
    WOLF(R.drawable.animal_wolf, R.string.animal_wolf_says)
}

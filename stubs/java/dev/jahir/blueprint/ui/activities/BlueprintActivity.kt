// Stand-in for the Blueprint dashboard library (not served by any registry): the dashboard's base activity.
package dev.jahir.blueprint.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.color.MaterialColors
import dev.jahir.blueprint.R
import dev.jahir.blueprint.ui.fragments.HomeFragment
import dev.jahir.blueprint.ui.fragments.IconsCategoriesFragment
import dev.jahir.blueprint.ui.fragments.RequestFragment

/** A toolbar in an app bar over the current screen, with a bottom navigation: home, icons, request. */
abstract class BlueprintActivity : AppCompatActivity() {
    lateinit var bottomNavigation: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = Toolbar(this).apply { id = R.id.toolbar }
        // A light surface (dark in night mode), so the theme's text colours read on it.
        val appBar = AppBarLayout(this).apply {
            setBackgroundColor(MaterialColors.getColor(this, R.attr.colorSurface))
            addView(toolbar)
        }
        val container = FrameLayout(this).apply { id = R.id.fragments_container }
        bottomNavigation = BottomNavigationView(this).apply {
            SCREENS.forEachIndexed { index, title -> menu.add(0, index, index, title) }
            setOnItemSelectedListener { showScreen(it.itemId); true }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(appBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(container, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bottomNavigation, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        })
        setSupportActionBar(toolbar)
        if (savedInstanceState == null) showScreen(0)
    }

    /** Shows screen [index] of [SCREENS]. */
    fun showScreen(index: Int) {
        val fragment = when (index) {
            1 -> IconsCategoriesFragment()
            2 -> RequestFragment()
            else -> HomeFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragments_container, fragment).commit()
    }

    /** Hands an icon request to the e-mail app; throws ActivityNotFoundException when there is none. */
    open fun onRequestEmailIntent(intent: Intent) = startActivity(intent)

    companion object {
        val SCREENS = listOf("Home", "Icons", "Request")
    }
}

/*
 * An abstract base for activities that gives each one a Koin scope tied to its retained lifecycle,
 * draws content edge to edge behind dark system bars, and installs split-install support on its
 * context. The scope is created on the first read of scope. The override methods send Koin lookups
 * and scope-close callbacks to a chosen interface default.
 */
package fm.here.uicore

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.toArgb
import com.google.android.play.core.splitcompat.SplitCompat
import fm.here.design.theme.ColorPalette
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityRetainedScope
import org.koin.core.Koin
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope

abstract class BaseActivity : ComponentActivity(),
    AndroidScopeComponent, KoinScopeComponent {
    /**
     * Created on the first access of scope and kept for the retained lifecycle, so the same scope
     * outlives configuration changes.
     */
    private val scopeLazy = activityRetainedScope()

    @Deprecated("not used internaly anymore")
    override fun closeScope() {
        super<KoinScopeComponent>.closeScope()

    }

    /**
     * Both interfaces supply this member, so Kotlin requires an override that names which default
     * to use.
     */
    override fun getKoin(): Koin {
        return super<KoinScopeComponent>.getKoin()
    }

    override fun onCloseScope() {
        super<AndroidScopeComponent>.onCloseScope()
    }

    override val scope: Scope
        get() = scopeLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        // A dark style gives light bar icons, and one shared style means the status and navigation
        // bars get the same scrim.
        var style: SystemBarStyle = SystemBarStyle.dark(
            scrim = ColorPalette.faintPurple.toArgb(),
        )
        enableEdgeToEdge(
            statusBarStyle = style,
            navigationBarStyle = style,
        )
        super.onCreate(savedInstanceState)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Runs after the base context is attached so that code and resources from installed
        // on-demand modules are reachable from this activity.
        SplitCompat.installActivity(this)
    }
}

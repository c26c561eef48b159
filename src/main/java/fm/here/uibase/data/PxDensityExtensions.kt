package fm.here.uibase.data

import androidx.compose.ui.unit.Density

/** [PxDensity]を取得する */
inline val Density.pxDensity: PxDensity; get() = PxDensity(this.density)

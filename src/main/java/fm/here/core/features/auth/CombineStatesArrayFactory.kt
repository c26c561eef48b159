/*
 * Gives combine a null-filled array with one slot per combined flow.
 */
package fm.here.core.features.auth

import kotlinx.coroutines.flow.Flow

internal class CombineStatesArrayFactory(private val flowArray: Array<Flow<Boolean>>) : () -> Array<Boolean?> {

    override fun invoke(): Array<Boolean?> = arrayOfNulls<Boolean?>(flowArray.size)

}

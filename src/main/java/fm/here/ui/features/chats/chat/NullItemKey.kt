/*
 * Key function that ignores its argument and always returns null.
 */
package fm.here.ui.features.chats.chat

object NullItemKey : Function1<Any?, Any?> {
  public override fun invoke(it: Any?): Nothing? = null
}

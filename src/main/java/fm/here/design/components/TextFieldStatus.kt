/*
 * Hidden and Default carry no data, while Error and Success each carry a message.
 */
package fm.here.design.components

/** The status of a [TextField] */
sealed class TextFieldStatus {
  data object Hidden : TextFieldStatus()

  data object Default : TextFieldStatus()

  data class Error(val message: String) : TextFieldStatus()

  data class Success(val message: String) : TextFieldStatus()
}

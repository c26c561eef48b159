/*
 * Lists the three flash settings that takePhoto accepts.
 */
package fm.here.ui.shared.camera

enum class FlashMode { Auto, On, Off }

/*
 * Declares an empty marker annotation with no members or meta-annotations.
 */
package fm.here.design.util

annotation class BottomSheetPreview

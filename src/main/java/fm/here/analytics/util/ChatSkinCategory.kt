/*
 * Maps chat skin categories to hyphenated lowercase analytics labels.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.ChatSkinCategory.serialName
    get() = when (this) {
        Analytics.ChatSkinCategory.Theme -> "theme"
        Analytics.ChatSkinCategory.Background -> "background"
        Analytics.ChatSkinCategory.Decorator -> "decorator"
        Analytics.ChatSkinCategory.Frame -> "frame"
        Analytics.ChatSkinCategory.Particle -> "particle"
        // The three font categories put "font" first, so SectionFont becomes "font-section" and
        // all of them share a "font-" prefix.
        Analytics.ChatSkinCategory.SectionFont -> "font-section"
        Analytics.ChatSkinCategory.SystemFont -> "font-system"
        Analytics.ChatSkinCategory.TitleFont -> "font-title"
    }

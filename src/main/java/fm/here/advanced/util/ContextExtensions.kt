/*
 * Opens an email composer prefilled with recipient, subject, body and optional attachments.
 * launchEmailComposer builds one share intent, then uses the mailto probe intent to ask the
 * package manager first for a default handler and then for every handler, and the private helpers
 * feed that choice and build the chooser.
 */
package fm.here.advanced.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.net.toUri
import fm.here.uicore.util.queryIntentActivities
import timber.log.Timber

/**
 * Used only to ask which apps handle mailto links; it is never launched itself.
 */
private val exampleEmailIntent: Intent by lazy {
  Intent(Intent.ACTION_SENDTO, "mailto:user@example.com".toUri())
}

/// In order:
///  - If a default app handles mailto: links, open it with the provided message prefilled.
///  - Otherwise, if other apps handle mailto: links, let the user choose between them.
///  - Otherwise, log an error.
fun Context.launchEmailComposer(
  toEmail: String,
  subject: String,
  message: String,
  attachmentUris: List<Uri> = emptyList()
) {
  // ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry a list of attachments, and NEW_TASK is needed
  // because the receiver may be a non-Activity Context.
  val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))
    putExtra(Intent.EXTRA_SUBJECT, subject)
    putExtra(Intent.EXTRA_TEXT, message)
    type = "text/plain"
    if (attachmentUris.isNotEmpty()) {
      putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(attachmentUris))
    }
  }

  getDefaultEmailPackage()?.let {
    shareIntent.setPackage(it)
    try {
      startActivity(shareIntent)
    } catch (e: ActivityNotFoundException) {
      log.e("Failed to launch email composer.")
    }
    // Returns even when the launch failed, so the chooser fallback is not tried in that case.
    return
  }

  getPossibleEmailPackages()?.let {
    launchEmailChooser(it, shareIntent)
    return
  }

  log.e("Unable to find an email app.")
}

// The resolved "android" package is the system resolver, not an actual default app.
private fun Context.getDefaultEmailPackage(): String? {
  return packageManager.resolveActivity(
    exampleEmailIntent,
    PackageManager.MATCH_DEFAULT_ONLY
  )?.activityInfo?.takeIf {
    it.enabled && it.exported
  }?.packageName?.takeIf {
    it != "android"
  }
}

private fun Context.getPossibleEmailPackages(): List<String>? {
  val packages = queryIntentActivities(exampleEmailIntent)
    .map { it.activityInfo }
    .map { it.packageName }
  return if (packages.isEmpty()) {
    null
  } else {
    packages
  }
}

/**
 * The first package is set on shareIntent itself, and each other package gets its own copy in
 * EXTRA_INITIAL_INTENTS; with packages A, B and C the chooser targets A and lists B and C as extra
 * choices.
 */
private fun Context.launchEmailChooser(packages: List<String>, shareIntent: Intent) {
  val chooserIntent = Intent.createChooser(
    shareIntent.setPackage(packages.first()),
    "Choose Email App"
  )
    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

  if (packages.size > 1) {
    chooserIntent.putExtra(
      Intent.EXTRA_INITIAL_INTENTS,
      packages.drop(1).map { Intent(shareIntent).setPackage(it) }.toTypedArray()
    )
  }

  startActivity(chooserIntent)
}

private val log: Timber.Tree
  get() = Timber.tag("ContextExtensions")

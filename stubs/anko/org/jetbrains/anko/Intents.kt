// Stand-in for Anko's startActivity (Anko is not served): only the call SplashActivity makes
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Unlike Anko, this takes no extra pairs.
 */
inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

/*
 * Shows a toast through the app Context; show uses the short duration and showError the long one.
 */
package com.app.ui.toast

import android.widget.Toast
import com.app.base.utils.getAppContext

object ToastUtils {

    fun show(msg: String?) = Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show()

    fun showError(msg: String?) = Toast.makeText(getAppContext(), msg, Toast.LENGTH_LONG).show()
}

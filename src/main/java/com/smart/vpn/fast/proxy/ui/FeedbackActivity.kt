/*
 * Collects a feedback message and an email, checks them, and hands a string map to
 * FeedbackViewModel, which uploads it on the IO dispatcher. The outcome comes back as an integer
 * code through the view model's feedbackResult LiveData. The observer registered in onCreate hides
 * the loading dialog and shows a toast for each code, closing the screen only on success. When
 * there is no network, code 3 is written into that LiveData directly and nothing is uploaded.
 */
package com.smart.vpn.fast.proxy.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.config.remote.AppConfigRepository
import app.config.remote.dialog.LoadingDialog
import ads.util.DeviceInfo
import app.ads.loading.FeedbackViewModel
import com.google.gson.JsonObject
import com.smart.vpn.fast.proxy.App
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID

class FeedbackActivity : BaseActivity() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    private var loadingDialog: LoadingDialog? = null
    // Kept by the activity's view model store, so an upload's result outlives a rotation.
    private val viewModel: FeedbackViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(App.instance))
            .get(FeedbackViewModel::class.java)
    }

    private lateinit var contentEt: EditText
    private lateinit var emailEt: EditText

    /**
     * Only the back icon and the send button are handled by view id; any other id falls through
     * the when and does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_feedback_back -> {
                finish()
            }

            R.id.tv_feedback_send -> {
                val content = contentEt.text.toString().trim()
                val email = emailEt.text.toString().trim()
                // Both fields are trimmed first, so input made only of whitespace counts as empty.
                if (content.isEmpty() || email.isEmpty()) {
                    Toast.makeText(this, R.string.feedback_tips, Toast.LENGTH_SHORT).show()
                    return
                }
                val reg = "^[\\w-\\.+]+@([\\w-]+\\.)+[\\w-]{2,}$".toRegex()
                if (!reg.containsMatchIn(email)) {
                    Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show()
                    return
                }

                // The dialog is shown before the network check, so the no-network path also
                // reaches the observer, which dismisses it.
                showLoading(true)
                val connectivityManager = App.instance.applicationContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager?
                if (connectivityManager?.activeNetwork == null) {
                    // Setting value from the click handler delivers code 3 to the observer at
                    // once, which hides the dialog and shows the no-network toast.
                    viewModel.feedbackResult.value = 3
                    return
                }
                // The short keys are sent as they stand; tx is a new random id for each send and
                // lts is the send time in epoch milliseconds.
                val feedBackInfo = HashMap<String, String>()
                feedBackInfo["fbe"] = email
                feedBackInfo["fbc"] = content
                feedBackInfo["fbo"] = "android"
                feedBackInfo["tx"] = UUID.randomUUID().toString()
                feedBackInfo["lts"] = System.currentTimeMillis().toString() + ""

                // Device details travel as one JSON string nested under the ei key of the flat
                // map.
                val extraJson = JsonObject()
                DeviceInfo.getDeviceBrand()
                extraJson.addProperty("brand", Build.BRAND)
                extraJson.addProperty("deviceId", DeviceInfo.getAndroidId())
                val locale = Locale.getDefault()
                extraJson.addProperty("locale", locale.language)
                DeviceInfo.getOsVersion()
                extraJson.addProperty("osVersion", Build.VERSION.RELEASE)
                extraJson.addProperty("country", AppConfigRepository.getSavedCountry())
                extraJson.addProperty("version", "1.2.5")
                feedBackInfo["ei"] = extraJson.toString()
                feedBackInfo["ut"] = "free"

                // The upload runs in the view model's scope, so recreating the activity does not
                // cancel it; clearing the view model does.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.submitFeedback(feedBackInfo)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // A loading dialog restored after a rotation is the one the upload's result hides.
        loadingDialog = supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog?

        contentEt = findViewById(R.id.et_feedback_content)
        emailEt = findViewById(R.id.et_feedback_email)

        // Code 0 shows a success toast and closes the screen, while 1 and 3 show failure toasts
        // and leave the form open for a retry. Any other code, or null, only hides the dialog.
        val feedBackObserver: Observer<Int?> = object : Observer<Int?> {
            override fun onChanged(resultCode: Int?) {
                showLoading(false)
                if (resultCode == 0) {
                    Toast.makeText(
                        this@FeedbackActivity, "Send succeed", Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }

                if (resultCode == 1) {
                    Toast.makeText(
                        this@FeedbackActivity,
                        "Send failed, please check your network and try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                if (resultCode == 3) {
                    Toast.makeText(
                        this@FeedbackActivity, "Send failed, no available network", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // LiveData replays its latest value to a new observer, so a result set while the activity
        // was being recreated still reaches this one.
        viewModel.feedbackResult.observe(this, feedBackObserver)
    }

    /**
     * Each show creates a new dialog and overwrites the field, so a later hide dismisses only the
     * most recent one.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            loadingDialog = LoadingDialog()
            loadingDialog?.show(supportFragmentManager, "LoadingDialog")
        } else {
            loadingDialog?.dismiss()
        }
    }
}

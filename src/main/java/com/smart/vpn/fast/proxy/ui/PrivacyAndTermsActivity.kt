/*
 * Shows either the privacy policy or the terms of service, chosen by the "isPrivacy" boolean
 * extra. The choice falls back to privacy when that key or the whole extras bundle is missing. The
 * same choice sets both titles and picks which asset, "Privacy" or "Terms", AssetReader loads into
 * the content view.
 */
package com.smart.vpn.fast.proxy.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import ads.util.AssetReader
import com.smart.vpn.fast.proxy.BaseActivity
import com.smart.vpn.fast.proxy.R

class PrivacyAndTermsActivity : BaseActivity() {
    private var isPrivacy = true

    /**
     * Only the title bar's back icon is handled, and it closes the screen.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_title_bar_left_icon -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_and_terms)

        val data = intent.extras

        isPrivacy = data?.getBoolean("isPrivacy", true) ?: true

        val titleBar_title = findViewById<TextView>(R.id.tv_title_bar_title)
        titleBar_title.text = if (isPrivacy) getString(R.string.privacy_policy) else getString(
            R.string.terms_of_service
        )

        val title = findViewById<TextView>(R.id.tv_privacy_and_terms_title)
        title.text = if (isPrivacy) getString(R.string.privacy_policy) else getString(
            R.string.terms_of_service)
        val content = findViewById<TextView>(R.id.tv_privacy_and_terms_content)
        content.text = AssetReader.readAsset(this, if (isPrivacy) "Privacy" else "Terms")
    }
}

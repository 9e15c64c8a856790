/*
 * Builds a settings row as a horizontal layout with a light button background. It holds a label,
 * taken from the first styled attribute, and a fixed 24dp arrow icon at the end.
 */
package com.smart.vpn.fast.proxy.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.remote.ThemeAttrs
import app.util.AdUtils
import com.smart.vpn.fast.proxy.R

class SettingItemView(context: Context, attributeSet: AttributeSet?): LinearLayout(context, attributeSet) {
    var textView: TextView
    var text: String?=null
    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, ThemeAttrs.themeAttrs)
        // Reads index 0 of the ThemeAttrs.themeAttrs array. If the layout leaves that attribute
        // unset, this is null and the label stays blank.
        text = typedArray.getString(0)
        typedArray.recycle()
        setBackgroundResource(R.drawable.bg_btn_light)
        gravity = Gravity.CENTER_VERTICAL
        // The child is added before its params are touched, because addView gives it the default
        // LinearLayout params that the casts below change.
        textView = TextView(context).also {
            addView(it)
        }
        (textView.layoutParams as LayoutParams).marginStart = AdUtils.dpToPx(20).toInt()
        (textView.layoutParams as LayoutParams).weight = 1f
        // Weight 1 makes the label take the leftover width, which pushes the arrow to the end
        // edge.
        textView.textSize = 14f
        textView.setTextColor(context.getColor(R.color.primary_text_color))
        textView.text = text

        ImageView(context).also {
            addView(it)
            it.layoutParams.width = AdUtils.dpToPx(24).toInt()
            it.layoutParams.height = AdUtils.dpToPx(24).toInt()
            (it.layoutParams as LayoutParams).marginEnd = AdUtils.dpToPx(8).toInt()
            it.setImageResource(R.drawable.ic_arrow_location)
        }
    }

}

/*
 * Holds one server row's name, icon and latency views, looked up once when the row is inflated so
 * every later bind can reuse them.
 */
package app.servicelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.smart.vpn.fast.proxy.R

class ServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nameView: TextView = itemView.findViewById(R.id.tv_item_service_name)
    val iconView: ImageView = itemView.findViewById(R.id.iv_item_service)
    val delayView: TextView= itemView.findViewById(R.id.tv_item_service_delay)
}

/*
 * Binds the server picker list. Row 0 is a fixed smart-location entry, and every later row shows
 * AppConfigRepository.freeServices[position - 1] with its name, icon and measured latency. The
 * first time a server row is bound, the IPs of its first city are pinged on a background
 * coroutine. The lowest enabled result is stored in the server's delayTime, and the row is rebound
 * from the main thread. Clicks go to SmartLocationClickListener or ServiceClickListener, which
 * update the selected service and report through listener.
 */
package app.servicelist

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.config.remote.AppConfigRepository
import ads.util.DisplayState
import com.smart.vpn.fast.proxy.R
import com.smart.vpn.fast.proxy.model.City
import app.util.AdUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ServiceAdapter : RecyclerView.Adapter<ServiceViewHolder>() {

    /**
     * Receives the changed-selection flag from both click listeners.
     */
    var listener: BooleanCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service, parent, false)
        return ServiceViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        if(position == 0) {
            holder.nameView.setText(R.string.smart_location)
            holder.iconView.setImageResource(R.drawable.ic_smart_location)
            holder.itemView.setOnClickListener(SmartLocationClickListener(this))
            holder.delayView.setText("")
        }else {
            AppConfigRepository.freeServices?.get(position -1)?.also {
                // alreadyPing is set only after all pings finish, so a server whose pings have
                // completed is not measured again on later binds.
                if(!it.alreadyPing) {
                    //自动去检测节点延迟
                    val ipaddr = (it.cities.get(0) as City).ip
                    val pingStates: Array<DisplayState?> = arrayOfNulls<DisplayState>(ipaddr.size)
                    GlobalScope.launch(Dispatchers.IO) {
                        for(i in ipaddr.indices) {
                            pingStates.set(i, AdUtils.pingIp(ipaddr[i]))
                        }
                        it.alreadyPing = true
                        var index = -1
                        try {
                            // Finds the index of the smallest value among enabled results,
                            // skipping disabled or null ones. For example, enabled 120 and 80 plus
                            // a disabled 40 pick the 80.
                            for (i in pingStates.indices) {
                                pingStates[i]?.let { ping ->
                                    if (ping.enabled) {
                                        if (index == -1 || ping.value < pingStates[index]!!.value) {
                                            index = i
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // If no ping was enabled, delayTime keeps its previous value and no
                        // refresh is posted.
                        if (index > -1) {
                            it.delayTime = pingStates[index]!!.value
                            //如果有数据，再去通知界面刷新
                            holder.delayView.post{
                                notifyItemRangeChanged(position, 1)
                            }
                        }
                    }
                }
            }
            AppConfigRepository.freeServices?.get(position -1)?.also {
                holder.nameView.setText(it.name)
                val iconDrawableResId: Int = AdUtils.iconResId(it.name)
                holder.iconView.setImageResource(iconDrawableResId)
                val delay = it.delayTime
                // Latency bands: 1–300 ms takes the first colour, and 300 itself matches here
                // first. 301–600 takes the second, and 601 up to just below Int.MAX_VALUE takes
                // the third. Zero, negative values or Int.MAX_VALUE show N/A.
                if (1 <= delay && 300 >= delay) {
                    holder.delayView.setTextColor(Color.parseColor("#05a91c"))
                    holder.delayView.setText("$delay MS")
                } else if (300 <= delay && 600 >= delay) {
                    holder.delayView.setTextColor(Color.parseColor("#ff9430"))
                    holder.delayView.setText("$delay MS")
                }else if (600 <= delay && Int.MAX_VALUE > delay) {
                    holder.delayView.setTextColor(Color.parseColor("#f6271b"))
                    holder.delayView.setText("$delay MS")
                }else{
                    holder.delayView.setTextColor(Color.parseColor("#9b9b9b"))
                    holder.delayView.setText("N/A")
                }
            }
            // The listener keeps the adapter position and maps it back to freeServices[position -
            // 1] itself.
            holder.itemView.setOnClickListener(ServiceClickListener(this,position))
        }
    }

    override fun getItemCount(): Int {
        // Adds one row for the smart-location entry. With no service list the adapter is empty,
        // including the smart row.
        return AppConfigRepository.freeServices?.let {
            it.size+1
        }?:0
    }
}

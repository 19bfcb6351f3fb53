/*
 * Feeds a RecyclerView with one row per host, showing the host's platform icon, name and status
 * read from HostModel. onCreateViewHolder inflates a row and caches its four child views in the
 * holder, and onBindViewHolder fills them from the host at that position. Item count and binding
 * read only visibleHosts, which filter rebuilds from allHosts before redrawing.
 */
package app.hosts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.polaris.main.MainActivityStateHandler
import app.settings.ClickDispatcher
import com.rallaro.R

class HostAdapter (val listener: MainActivityStateHandler) : RecyclerView.Adapter<HostViewHolder>() {

    var allHosts: List<HostModel> = emptyList()
    /**
     * Starts as the empty list allHosts holds at construction, and picks up a newly assigned
     * allHosts only when filter runs, e.g. filter("").
     */
    var visibleHosts : List<HostModel> = allHosts

    override fun getItemCount(): Int {
        return visibleHosts.size
    }

    override fun onBindViewHolder(holder: HostViewHolder, position: Int) {
        // Positions index visibleHosts, so they refer to the filtered list, not allHosts.
        val hostModel: HostModel = visibleHosts.get(position)

        // Matching is exact and case-sensitive, so "win" or a null platform gives UNKNOWN.
        val platformType = when (hostModel.platform) {
           "Win" -> PlatformType.WIN
           "Mac" -> PlatformType.MAC
           else -> PlatformType.UNKNOWN
       }

        // This should toggle between the mac and window icon
        var image: Int = when (platformType) {
            // UNKNOWN shares the Windows icon, so only "Mac" shows the Mac icon.
            PlatformType.MAC -> R.drawable.device_mac_icon
            else -> R.drawable.device_win_icon
        }

        // Set the platform icon
        holder.hostImageView.setImageResource(image)

        // Set the device name
        holder.hostNameTextView.text = hostModel.deviceName

        // Figure out the host status icon
        val hostStatusImage = when(hostModel.getHostStatus()) {
            HostStatus.ONLINE -> R.drawable.ic_polaris_online
            HostStatus.OFFLINE -> R.drawable.ic_polaris_offline
            HostStatus.INSESSION -> R.drawable.ic_polaris_in_session
            else -> R.drawable.ic_polaris_unsupported
        }
        holder.hostStatusImageView.setImageResource(hostStatusImage)

        // Set the status text
        val hostStatusText = when(hostModel.getHostStatus()) {
            HostStatus.ONLINE -> "Online"
            HostStatus.OFFLINE -> "Offline"
            HostStatus.INSESSION -> "In Session"
            else -> "Unknown"
        }
        holder.hostStatusTextView.text = hostStatusText

        // Build the click listener
        holder.itemView.setOnClickListener(ClickDispatcher(3, this, hostModel))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HostViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.polaris_host_row, parent, false)

        val hostViewHolder = HostViewHolder(rowView)
        // Views are looked up once per holder, not on each bind; the casts throw if the layout's
        // views have other types.
        hostViewHolder.hostImageView = rowView.findViewById<View>(R.id.hostImageView) as ImageView
        hostViewHolder.hostNameTextView = rowView.findViewById<View>(R.id.hostNameTextView) as TextView
        hostViewHolder.hostStatusImageView = rowView.findViewById<View>(R.id.hostStatusImageView) as ImageView
        hostViewHolder.hostStatusTextView = rowView.findViewById<View>(R.id.hostStatusTextView) as TextView

        return hostViewHolder
    }

    /**
     * Case-insensitive substring match on deviceName, so "mac" matches "Office MacBook"; an empty
     * query restores the full list.
     */
    fun filter(text: String) {
        if (text.isEmpty()) {
            visibleHosts = allHosts
        } else {
            visibleHosts = allHosts.filter { hostModel ->
                hostModel.deviceName.contains(text, ignoreCase = true)
            }
        }

        notifyDataSetChanged()
    }

}

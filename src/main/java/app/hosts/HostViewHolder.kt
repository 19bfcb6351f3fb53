/*
 * Caches the icon, name, status icon and status text views of one device row; reading any lateinit
 * field before it is assigned throws UninitializedPropertyAccessException.
 */
package app.hosts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One polaris_host_row; HostAdapter.onCreateViewHolder fills in its views. */
class HostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var hostImageView: ImageView
    lateinit var hostNameTextView: TextView
    lateinit var hostStatusImageView: ImageView
    lateinit var hostStatusTextView: TextView
}

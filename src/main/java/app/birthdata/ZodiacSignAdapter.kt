/*
 * Shows zodiac signs in a RecyclerView, with each row holding the sign's name and an icon that the
 * injected Glide request builder loads from the sign's icon string, parsed as a Uri. Callers fill
 * the backing list through items and then notify the adapter. A click looks up the row's current
 * adapter position and passes that sign to onSignClick, which onItemClick reads and writes under
 * another name.
 */
package app.birthdata

import net.zennorel.R
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import app.horoscope.model.ZodiacSign

internal class ZodiacSignAdapter(private val requestBuilder: RequestBuilder<PictureDrawable>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val signs = ArrayList<ZodiacSign>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_zodiac_sign, parent, false)
        return SignViewHolder(view).apply {
            // getOrNull makes a click on a row with no valid position, such as -1 or a removed
            // index, do nothing.
            itemView.setOnClickListener { signs.getOrNull(adapterPosition)?.let { onSignClick?.invoke(it) } }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only SignViewHolder instances.
        val viewHolder = holder as SignViewHolder
        val sign = signs[position]
        viewHolder.nameView.text = sign.name
        requestBuilder.load(Uri.parse(sign.icon)).into(viewHolder.iconView)
    }

    override fun getItemCount() = signs.size

    var onSignClick: ((ZodiacSign) -> Unit)? = null

    inner class SignViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val iconView = view.findViewById<ImageView>(R.id.iconView)
        val nameView = view.findViewById<TextView>(R.id.nameView)

    }

    companion object {

        const val DEFAULT_VIEW_TYPE = 0

    }

    /**
     * The shown signs, which the sign sheet fills before notifying the adapter.
     */
    val items: ArrayList<ZodiacSign>
        get() = signs
    // The sign callback under the name the shared click dispatcher uses.
    var onItemClick
        get() = onSignClick
        set(value) { onSignClick = value }
}

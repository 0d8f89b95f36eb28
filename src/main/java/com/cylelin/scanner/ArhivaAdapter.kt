/*
 * Shows ArhivaItem records in a RecyclerView. submit swaps in a whole new list and redraws every
 * row, onCreateViewHolder inflates one row binding, and VH.bind fills in each row. A row with a
 * non-blank url loads that url as its thumbnail and opens it in a viewer on tap.
 */
package com.cylelin.scanner

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import com.cylelin.scanner.api.ArhivaItem
import com.cylelin.scanner.databinding.ItemArhivaBinding

class ArhivaAdapter(
    private var items: List<ArhivaItem> = emptyList()
) : RecyclerView.Adapter<ArhivaAdapter.VH>() {

    fun submit(list: List<ArhivaItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemArhivaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    class VH(private val b: ItemArhivaBinding) : RecyclerView.ViewHolder(b.root) {

        fun bind(item: ArhivaItem) {
            // A blank oznaka falls back to the id, so id 42 shows as "#42".
            b.metaTitle.text = item.oznaka.ifBlank { "#${item.id}" }

            val sub = buildString {
                append(item.datum)

                val dob = item.dobavljac
                val spib = item.sellerPib

                // The second line is added only if dobavljac or sellerPib has text, and the bullet
                // only if both do. Example: "Dob • ПИБ 123", or just "ПИБ 123".
                if (dob.isNotBlank() || spib.isNotBlank()) {
                    append('\n')
                    append(dob)

                    if (spib.isNotBlank()) {
                        if (dob.isNotBlank()) append(" • ")
                        append("ПИБ $spib")
                    }
                }
            }
            b.metaDate.text = sub

            if (item.url.isNotBlank()) {
                b.thumb.load(item.url) {
                    crossfade(true)
                }
                b.root.setOnClickListener {
                    b.root.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                }
            } else {
                // Recycled rows can still hold a pending image load, a picture or a click listener
                // from an earlier item, so all three are cleared.
                b.thumb.dispose()
                b.thumb.setImageDrawable(null)
                b.root.setOnClickListener(null)
            }
        }
    }
}

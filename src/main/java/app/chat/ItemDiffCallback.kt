package app.chat

import androidx.recyclerview.widget.DiffUtil
import app.chat.model.Chat

class ItemDiffCallback(
    private val newList: ArrayList<Chat>,
    private val oldList: ArrayList<Chat>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newEntry = newList[newItemPosition]
        val oldEntry = oldList[oldItemPosition]
        return oldEntry.uuid == newEntry.uuid
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}

/*
 * Compares two Chat lists for DiffUtil, matching rows by uuid and counting any other difference as
 * a content change.
 */
package app.chat

import androidx.recyclerview.widget.DiffUtil
import app.chat.model.Chat

class ItemDiffCallback(
    private val newList: ArrayList<Chat>,
    private val oldList: ArrayList<Chat>
) : DiffUtil.Callback() {
    // The chats tab diffs a freshly mapped list against the adapter's own.
    constructor(newList: List<Chat>, oldList: ArrayList<Chat>) : this(ArrayList(newList), oldList)

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newEntry = newList[newItemPosition]
        val oldEntry = oldList[oldItemPosition]
        // Equal uuids mean the same row, so an edited chat is reported as a change rather than a
        // removal plus an insert.
        return oldEntry.uuid == newEntry.uuid
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}

/*
 * Tells DiffUtil how an old and a new Message2 list relate, so the list can be updated with the
 * fewest inserts, removals, moves and changes.
 */
package app.chat

import androidx.recyclerview.widget.DiffUtil
import app.chat2.Message2

class EntryDiffCallback(
    private val newList: ArrayList<Message2>,
    private val oldList: ArrayList<Message2>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newEntry = newList[newItemPosition]
        val oldEntry = oldList[oldItemPosition]

        // The new entry picks the key: if its uuid is null, mids are compared, even when the old
        // entry has a uuid.
        return if (newEntry.message.uuid == null) {
            oldEntry.message.mid == newEntry.message.mid
        } else {
            oldEntry.message.uuid == newEntry.message.uuid
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Full equality of the entries, so any field change is reported as a content change.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}

// Stand-in for the swipe layout's SwipeMenuRecyclerView (com.aitsuki.swipe, not served by any
// registry): the chats list is a plain RecyclerView, with only the members the app calls.
package com.aitsuki.swipe;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

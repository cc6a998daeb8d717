/*
 * Shows one UserViewHolder row per entry in users, binding by position. Callers change users
 * directly and must notify the adapter afterwards.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.telbenex.main.common.dtos.UserInfo
import java.util.ArrayList

class UserListAdapter : RecyclerView.Adapter<UserViewHolder>() {

    val users = ArrayList<UserInfo>()

    override fun onBindViewHolder(holder: UserViewHolder?, position: Int) {
        if (holder != null) {
            // Positions come from getItemCount, so they stay inside users only while every change
            // is notified.
            val user = users[position]
            holder.bind(user)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): UserViewHolder {
        val view = View.inflate(parent?.context, UserViewHolder.getLayoutId(), null)
        return UserViewHolder(view)
    }

    override fun getItemCount(): Int {
        return users.size
    }
}

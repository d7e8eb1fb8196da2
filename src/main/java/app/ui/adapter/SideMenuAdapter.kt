/*
 * Renders the side menu from SideMenuModel entries and reports taps through
 * SideMenuSelectionListener. menuIcon and menuName are resource ids resolved against the row's
 * context, and isSelected is copied onto the row view, so the row's selected state follows the
 * model.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.SideMenuModel
import kotlinx.android.synthetic.main.raw_item_side_menu.view.*
import java.util.ArrayList

class SideMenuAdapter(private val listOfMenus: ArrayList<SideMenuModel>,
                      private val itemClickListener: SideMenuSelectionListener) : RecyclerView.Adapter<SideMenuAdapter.SideMenuViewHolder>() {

    override fun getItemCount(): Int = listOfMenus.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SideMenuViewHolder {
        val i = LayoutInflater.from(viewGroup.context).
            inflate(R.layout.raw_item_side_menu, null)
        return SideMenuViewHolder(i)
    }

    override fun onBindViewHolder(myViewHolder: SideMenuViewHolder, position: Int) {
        myViewHolder.apply {
                itemView.imgMenu.setImageDrawable(ContextCompat.getDrawable(itemView.context, listOfMenus[position].menuIcon))
                itemView.txtMenuName.text = itemView.context.getString(listOfMenus[position].menuName)
                // Selection lives in the models; to move the highlight, change isSelected there
                // and rebind, since this line reads nothing else.
                itemView.isSelected = listOfMenus[position].isSelected
        }
    }


    inner class SideMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            // The listener is attached once per holder, not on each bind, so the position is read
            // only when the row is tapped.
            itemView.setOnClickListener(SideMenuClickListener(this@SideMenuAdapter,this))
        }

        //=========== Click Listener ============//
        inner class SideMenuClickListener(private val adapter: SideMenuAdapter,private val holder: SideMenuViewHolder) : View.OnClickListener {
            override fun onClick(v: View) {
                // layoutPosition gives the row this reused holder shows now, matching what
                // onBindViewHolder last drew.
                adapter.itemClickListener.onMenuSelected(adapter.listOfMenus[holder.layoutPosition])
            }
        }
    }

    interface SideMenuSelectionListener {
        fun onMenuSelected(menu: SideMenuModel)
    }
}

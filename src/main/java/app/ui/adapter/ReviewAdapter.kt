/*
 * Displays rider reviews with a name, a round profile photo, a star rating and optional written
 * feedback. Glide loads each photo into imgRiderProfile, shows ic_dummy_user until the load
 * finishes, and crops the result to a circle.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.ReviewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.raw_item_reviews.view.*
import java.util.ArrayList

class ReviewAdapter(private val listOfReviews: ArrayList<ReviewModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = listOfReviews.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val i = LayoutInflater.from(viewGroup.context).
            inflate(R.layout.raw_item_reviews, null)
        return ReviewViewHolder(i)
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, position: Int) {
        myViewHolder.itemView.txtUserName.text = listOfReviews[position].vRiderName
        // Loading into the same ImageView again makes Glide drop the previous request, so a
        // recycled row does not end up with another rider's photo.
        Glide.with(myViewHolder.itemView)
            .load(listOfReviews[position].vRiderImage)
            .placeholder(R.drawable.ic_dummy_user)
            .apply(RequestOptions().transform(CircleCrop()))
            .into(myViewHolder.itemView.imgRiderProfile)
        // nRate is converted to Float because RatingBar.rating takes a Float.
        myViewHolder.itemView.ratingBarRider.rating = listOfReviews[position].nRate.toFloat()
        // Both branches set visibility because holders are reused: a row without text must hide
        // views that an earlier row made visible.
        if (listOfReviews[position].vReview.isEmpty()) {
            myViewHolder.itemView.viewSeparator.visibility = View.GONE
            myViewHolder.itemView.txtFeedback.visibility = View.GONE
        } else {
            myViewHolder.itemView.viewSeparator.visibility = View.VISIBLE
            myViewHolder.itemView.txtFeedback.visibility = View.VISIBLE
            myViewHolder.itemView.txtFeedback.text = listOfReviews[position].vReview
        }
    }

    inner class ReviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

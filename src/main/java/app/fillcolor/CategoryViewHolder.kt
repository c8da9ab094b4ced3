/*
 * Bare row holder for the category strip; TemplateStoreFragment inflates, binds and wires it.
 */
package app.fillcolor

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

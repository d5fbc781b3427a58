/*
 * Routes clicks from the favourites list and the favourites and lessons screens through one
 * listener: each public constructor stores a kind code with its target, and onClick casts the
 * target back by that code. Code 0 opens a list item, while codes 1 and 2 trigger back navigation
 * on the host activity.
 */
package app.adapters

import android.view.View
import app.onboard.MyLessonsFragment
import app.onboard.FavouritesFragment

class NavigationClickListener : View.OnClickListener {

    private val kind: Int
    private val target: Any

    private constructor(
        kind: Int,
        target: Any,
    ) {
        this.kind = kind
        this.target = target
    }

    /** Open favorite lesson */
    constructor(adapter: FavouritesAdapter) : this(
        0,
        adapter,
    )

    /** Back from the favourites screen */
    constructor(fragment: FavouritesFragment) : this(
        1,
        fragment,
    )

    /** Back from the lessons screen */
    constructor(fragment: MyLessonsFragment) : this(
        2,
        fragment,
    )

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val adapter = target as FavouritesAdapter
                // The clicked view's tag must be an Int index into adapter.items; a tag of 3 picks
                // the fourth item, which goes to onItemClick.
                adapter.onItemClick.invoke(adapter.items[view.tag as Int])
            }

            1 -> {
                val fragment = target as FavouritesFragment
                fragment.activity?.onBackPressed()
            }

            2 -> {
                val fragment = target as MyLessonsFragment
                fragment.activityRef.get()!!.onBackPressed()
            }
        }
    }
}

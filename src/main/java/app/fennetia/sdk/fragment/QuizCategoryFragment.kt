/*
 * Shows the levels of one quiz category as a four-column grid, with the category name as the
 * title. newInstance stores the category index in the arguments, and onCreate looks that index up
 * in the home fragment's category list. The view callbacks read the chosen category afterwards, so
 * the lookup has to happen before the view is built. Without arguments, the fragment keeps the
 * default LevelCategory().
 */
package app.fennetia.sdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.decoration.SpacingDecoration
import app.fennetia.sdk.level.LevelCategory

class QuizCategoryFragment: Fragment() {

    val mActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }
    private lateinit var mLevelAdapter: LevelAdapter
    /**
     * Replaced in onCreate; onViewCreated and onActivityCreated read it later, so both see the
     * looked-up category.
     */
    private var category = LevelCategory()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //set up level list
        mLevelAdapter = LevelAdapter(mActivity, this.category.levels)

        requireView().findViewById<RecyclerView>(ViewIds.levelList)?.apply {
            adapter = mLevelAdapter
            layoutManager = GridLayoutManager(mActivity, 4)
            setHasFixedSize(true)
            // The decoration receives the same 4 as the grid's span count.
            addItemDecoration(SpacingDecoration(10, 4))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt returns 0 when arguments exist but lack the key, so such a fragment shows the
        // first category; an index past the end of categoryList throws.
        arguments?.getInt("categoryIndex")?.let {
            this.category = mActivity.homeFragment.categoryList()[it]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.fragmentQuizCategory, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.categoryTitle)?.text =
            this.category.categoryName

        requireView().findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            mActivity.popFragment()
        }
    }

    companion object {
        fun newInstance(categoryIndex: Int): QuizCategoryFragment {
            val f = QuizCategoryFragment()
            val args = Bundle()
            args.putInt("categoryIndex", categoryIndex)
            f.arguments = args
            return f
        }
    }
}

package za.ui.recycler

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * The itemDecoration responsible for drawing sticky headers.
 *
 * @param stickyAdapter The adapter you should pass in is the StickyHeaderAdapter associated with
 * this RecyclerView.
 * @param specMaker Builds a measure spec from the parent size, the measure mode, the parent's padding
 * and the header's layout dimension.
 */
class StickHeaderItemDecoration(private val stickyAdapter: StickyHeaderAdapter, private val specMaker: (Int, Int, Int, Int) -> Int) :
    RecyclerView.ItemDecoration() {

    /**
     * Measured height of the header from the last draw. getObscuredChild reads it as its
     * tolerance.
     */
    private var stickyHeaderHeight = 0

    /**
     * The header is created, bound, measured and laid out on every draw pass.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val topChildPosition = parent.getChildAt(0)?.let {
            parent.getChildAdapterPosition(it)
        } ?: -1

        // An empty list, or a first child with no adapter position, draws no header.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }
        val currentHeader = stickyAdapter.onCreateHeader(parent)
        val headerPosition: Int = stickyAdapter.headerPositionFor(topChildPosition)
        stickyAdapter.onBindHeader(currentHeader, headerPosition)
        measureStickyHeader(parent, currentHeader)
        c.save()
        // Finds the child that crosses the header's bottom edge.
        val childInContact: View? = getObscuredChild(parent, currentHeader.bottom, headerPosition)
        // Is there another header closeby? Adjust the drawing of the top sticky header to match
        // the location of the next header.
        if (childInContact != null && stickyAdapter.isHeader(parent.getChildAdapterPosition(childInContact))) {
            // Pushes the header up so its bottom meets the next header's top. For example, a next
            // header at top 30 with a 48 px header gives -18.
            c.translate(0f, childInContact.top.toFloat() - currentHeader.height)
        } else {
            // No push, so the header is drawn at the top of the list.
            c.translate(0f, 0f)
        }
        currentHeader.draw(c)
        c.restore()
    }

    @Suppress("SameParameterValue")
    fun getObscuredChild(parent: RecyclerView, currentHeaderBottom: Int, stickyHeaderPosition: Int): View? {
        var child: View
        val count = parent.childCount
        for (i in 0 until count) {
            child = parent.getChildAt(i)
            //find the next view below the sticky header
            var tolerance = 0
            // if the next view below is a header, compensate for it being pushed upwards.
            if (child.top > 0 && stickyHeaderPosition != i && stickyAdapter.isHeader(parent.getChildAdapterPosition(child))) {
                // Widens the overlap test by the size difference. For example, a 48 px sticky
                // header over a 40 px header row adds 8.
                tolerance = stickyHeaderHeight - child.height
            }
            // The child's top is at or above the header's bottom edge, and its bottom plus
            // tolerance is below it.
            if (child.bottom + tolerance > currentHeaderBottom && child.top <= currentHeaderBottom) {
                return child
            }
        }
        return null
    }

    /**
     * Measures the header using the recyclerView's height and width. This will make sure the width
     * of the header matches the width of the recyclerView
     * @param parent - the recyclerView
     * @param currentHeader - the currently pinned sticky header
     */
    fun measureStickyHeader(parent: ViewGroup, currentHeader: View) {
        // we need a width measurespec, which is typically exact.
        val widthSpec: Int = specMaker(parent.width, View.MeasureSpec.EXACTLY,
            parent.paddingLeft + parent.paddingRight, currentHeader.layoutParams.width)
        // Same for height, except we want the header to take up the most it can.
        val heightSpec: Int = specMaker(parent.height, View.MeasureSpec.UNSPECIFIED,
            parent.paddingTop + parent.paddingBottom, currentHeader.layoutParams.height)
        // The header is never attached to the view tree, so it must be measured and laid out here
        // before it can draw. Layout at 0,0 makes its bottom equal its measured height.
        currentHeader.measure(widthSpec, heightSpec)
        // Lay out the header at its measured size.
        currentHeader.layout(0, 0, currentHeader.measuredWidth, currentHeader.measuredHeight)
        // note the height of the sticky header, so we can translate the one currently being pushed
        // up to a new position.
        stickyHeaderHeight = currentHeader.measuredHeight
    }
}

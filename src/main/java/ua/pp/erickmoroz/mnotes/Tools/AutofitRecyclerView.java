/*
 * Starts as a one-column grid. On each measure it resets the span count to how many columns of the
 * styled width fit the measured width.
 */
package ua.pp.erickmoroz.mnotes.Tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView on a GridLayoutManager with as many columns of android:columnWidth as fit its width.
 */
public class AutofitRecyclerView extends RecyclerView {

    private final GridLayoutManager manager;
    private int columnWidth;

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        // Without android:columnWidth in the layout this stays 0, and the grid keeps its single
        // column.
        columnWidth = array.getDimensionPixelSize(0, 0);
        array.recycle();

        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division floors: 1080 pixels over 300-pixel columns gives 3. The max keeps
            // one column when the view is narrower than a column.
            manager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
        }
    }
}

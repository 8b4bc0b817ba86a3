/*
 * Feeds a grid a fixed palette of colour swatches. getItem returns a swatch's hex string and
 * getView paints a plain View in that colour. Recycled views arrive through convertView, so each
 * call sets the size and background again instead of trusting what the view held before.
 */
package ua.pp.erickmoroz.mnotes.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The colour swatches of the note colour picker; each item is the colour's text for Color.parseColor.
 */
public class ColorPickerGridViewAdapter extends BaseAdapter {

    /**
     * Array order sets each swatch's grid position and item id. The first entry is the colour
     * DBHelperTest expects for a note stored without one.
     */
    private static final String[] COLORS = {
            "#607d8b", "#f44336", "#e91e63", "#9c27b0", "#3f51b5", "#2196f3",
            "#009688", "#4caf50", "#cddc39", "#ffc107", "#ff5722", "#795548"};

    private Context context;

    public ColorPickerGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return COLORS.length;
    }

    @Override
    public Object getItem(int position) {
        return COLORS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : new View(context);
        // 48 dp converted to pixels, e.g. density 2.0 gives a swatch 96 pixels tall. The width
        // fills the grid cell.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        swatch.setBackgroundColor(Color.parseColor(COLORS[position]));
        return swatch;
    }
}

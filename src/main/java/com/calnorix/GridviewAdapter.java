package com.calnorix;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridviewAdapter extends BaseAdapter {

    /**
     * The adapter holds the caller's list and array without copying, so changes to them show on
     * the next redraw.
     */
    private ArrayList<String> listCountry;
    private TypedArray listFlag;
    private Activity activity;

    public GridviewAdapter(Activity activity, ArrayList<String> listCountry, TypedArray listFlag) {
        this.listCountry = listCountry;
        this.listFlag = listFlag;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return listCountry.size();
    }

    @Override
    public String getItem(int position) {
        return listCountry.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so callers must rely on position, not id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater in = activity.getLayoutInflater();
        View rowView = convertView;

        ViewHolder viewHolder;

        if (null == rowView) {

            viewHolder = new ViewHolder();

            rowView = in.inflate(R.layout.gridview_row, null);

            // Sets the viewHolder from its corresponding XML
            viewHolder.txtViewTitle = (TextView) rowView.findViewById(R.id.textView1);
            viewHolder.imgViewFlag = (ImageView) rowView.findViewById(R.id.imageView1);

            rowView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Fill the recycled or new row from the holder

        viewHolder.txtViewTitle.setText(listCountry.get(position));
        // Assumes the icon array has at least as many entries as the country list; a missing entry
        // yields -1, which setImageResource cannot resolve.
        viewHolder.imgViewFlag.setImageResource(listFlag.getResourceId(position, -1));

        // Size each cell to a third of the grid's height and half of its width
        int test = (parent.getHeight() / 3)-15;
        int test2 = (parent.getWidth() / 2)-10;

        if (test > 0 )
        rowView.setLayoutParams(new AbsListView.LayoutParams(test2, test));
        return rowView;
    }

    public static class ViewHolder {

        public ImageView imgViewFlag;
        public TextView txtViewTitle;
    }

}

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
    private ArrayList<String> listTitles;
    private TypedArray listIcons;
    private Activity activity;

    public GridviewAdapter(Activity activity, ArrayList<String> listTitles, TypedArray listIcons) {
        this.listTitles = listTitles;
        this.listIcons = listIcons;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return listTitles.size();
    }

    @Override
    public String getItem(int position) {
        return listTitles.get(position);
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
            viewHolder.imgViewIcon = (ImageView) rowView.findViewById(R.id.imageView1);

            rowView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Fill the recycled or new row from the holder

        viewHolder.txtViewTitle.setText(listTitles.get(position));
        // Assumes the icon array has at least as many entries as the title list; a missing entry
        // yields -1, which setImageResource cannot resolve.
        viewHolder.imgViewIcon.setImageResource(listIcons.getResourceId(position, -1));

        // Size each cell to a third of the grid's height and half of its width
        int cellHeight = (parent.getHeight() / 3)-15;
        int cellWidth = (parent.getWidth() / 2)-10;

        if (cellHeight > 0 )
        rowView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        return rowView;
    }

    public static class ViewHolder {

        public ImageView imgViewIcon;
        public TextView txtViewTitle;
    }

}

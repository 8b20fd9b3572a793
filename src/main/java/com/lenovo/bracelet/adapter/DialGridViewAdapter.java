/*
 * Supplies the dial grid with one cell per drawable in the icon TypedArray, pairing each drawable
 * with the title at the same index. getCount uses the TypedArray length, so titles must have at
 * least that many entries. getView inflates a cell only when no recycled view is passed in, and
 * keeps the looked-up child views in a holder stored as the view's tag so later binds skip
 * findViewById.
 */
package com.lenovo.bracelet.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.bracelet.R;

/**
 * Class Name: DialGridViewAdapter
 * Description: 表盘适配器
 */
public class DialGridViewAdapter extends BaseAdapter {

    private Context context;
    private String[] titles;
    /**
     * Its length sets the item count, and its index is also the index into titles.
     */
    private TypedArray mNavMenuIconsTypeArray;

    public DialGridViewAdapter(Context context, TypedArray navMenuIcons, String[] titles) {
        this.context = context;
        this.mNavMenuIconsTypeArray = navMenuIcons;
        this.titles = titles;

    }

    @Override
    public int getCount() {
        return mNavMenuIconsTypeArray.length();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers identify a cell only by its position, which getItemId
        // returns unchanged.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // holder is attached as the tag; otherwise the holder from that earlier inflate is reused.
        if (convertView == null)
        {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.dial_item, null);
            holderView.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            holderView.textView = (TextView) convertView.findViewById(R.id.textview);
            holderView.dialChecked = (ImageView) convertView.findViewById(R.id.dial_checked);
            convertView.setTag(holderView);
        }
        else
        {
            holderView = (HolderView) convertView.getTag();
        }
        // The drawable is fetched from the TypedArray on every bind rather than cached.
        Drawable drawable = mNavMenuIconsTypeArray.getDrawable(position);
        holderView.imageView.setBackgroundDrawable(drawable);
        holderView.textView.setText(titles[position]);
        return convertView;
    }

    class HolderView {
        ImageView imageView;
        TextView textView;
        ImageView dialChecked;
    }
}

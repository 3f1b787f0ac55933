/*
 * Shows one image per string in an array. Each string and the row's ImageView are passed to
 * Common.Imageloders, which loads the image. Rows are recycled through a ViewHolder stored in the
 * view tag, so each inflated row looks up its ImageView only once.
 */
package com.zalvaro.nijsolsmp.pgs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.R;

public class PhotogalaryAdapter extends BaseAdapter {
    private String[] aimglist;
    private LayoutInflater layoutinflater;
    private Context context;

    public PhotogalaryAdapter(Context context, String[] imgurl) {
        this.context = context;
        this.layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.aimglist=imgurl;

        if (ConstantData.log_enable)
        {Log.e("", "menutext.size();::" + aimglist.length);}
    }

    @Override
    public int getCount() {
        // One row per string; an empty array gives an empty list.
        return aimglist.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder listViewHolder;
        // A new row is inflated only when no recycled view is offered; otherwise its holder comes
        // back from the tag.
        if(convertView == null){
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.photogalaryrow, parent, false);
            listViewHolder.gimg = (ImageView)convertView.findViewById(R.id.galaryimageView);
            convertView.setTag(listViewHolder);
        }else{
            listViewHolder = (ViewHolder)convertView.getTag();
        }
        // Runs on every bind, recycled rows included, so a reused ImageView is pointed at the
        // image for its new position.
        Common.Imageloders(context,aimglist[position],listViewHolder.gimg);

        return  convertView;
    }
    static class ViewHolder {
        ImageView gimg;
    }

}

/*
 * Builds the home menu tiles from four parallel arrays: icon text, label, icon colour and a drawer
 * position. getView inflates a new tile or reuses a recycled one, then fills it from the four
 * arrays at the same index. Each tile gets a click listener that moves MainActivity.result to the
 * matching position. getCount uses the label array alone, so the other three arrays need at least
 * as many entries.
 */
package com.zalvaro.nijsolsmp.pgs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsTextView;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.MainActivity;
import com.zalvaro.nijsolsmp.pgs.R;

public class HomemenuAdapter extends BaseAdapter {
    /**
     * Parallel arrays indexed by list position, so index i of each array describes the same tile.
     */
    private String[] miconid, mmenunamelist,mmenunamecolor;
    /**
     * Values handed to MainActivity.result.setSelection when the tile at that index is clicked.
     */
    private Integer[] mmenuposition;
    private LayoutInflater layoutinflater;
    private Context context;

    public HomemenuAdapter(Context context,String[] menuicon,String[] menutext,String[] menutextcolor, Integer[] menunumber) {
        this.context = context;
        this.layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.miconid=menuicon;
        this.mmenunamelist=menutext;
        this.mmenunamecolor=menutextcolor;
        this.mmenuposition= menunumber;
        if (ConstantData.log_enable)
        {Log.e("", "menutext.size();::" + menutext.length);}
    }
    @Override
    public int getCount() {
        // The row count follows the label array, so each index below this count must also exist in
        // the icon, colour and position arrays.
        return mmenunamelist.length;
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

        // The two child views are looked up only when a row is first inflated; a recycled row
        // brings its ViewHolder back through the tag.
        if(convertView == null){
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.home_menu, parent, false);
            listViewHolder.hmicon =(IconicsTextView)convertView.findViewById(R.id.hmicon);
            listViewHolder.hmtext =(TextView)convertView.findViewById(R.id.hmtext);

            convertView.setTag(listViewHolder);

        }else{

            listViewHolder = (ViewHolder)convertView.getTag();
        }


        listViewHolder.hmicon.setText(miconid[position].toString());
        listViewHolder.hmtext.setText(mmenunamelist[position].toString());
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for text it cannot parse.
        listViewHolder.hmicon.setTextColor(Color.parseColor(mmenunamecolor[position].toString()));


        // The listener is replaced on every bind, so a recycled row selects the position it shows
        // now, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.result.setSelection(mmenuposition[position].intValue(), true);
            }
        });

        return  convertView;
    }
    static class ViewHolder {

        IconicsTextView hmicon;
        TextView hmtext;

    }
}

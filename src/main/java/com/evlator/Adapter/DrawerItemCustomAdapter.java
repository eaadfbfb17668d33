/*
 * Builds list rows, each showing an icon resource and a name, from a fixed array of DataModel
 * entries given to the constructor.
 */
package com.evlator.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlator.Model.DataModel;
import com.evlator.R;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {

    private Context mContext;
    private int layoutResourceId;
    /**
     * getView reads entries from this array by position.
     */
    private DataModel data[] = null;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DataModel[] data)
    {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // mContext is cast to Activity, so the adapter must be built with an Activity context or
        // this throws ClassCastException. A new row is inflated on each call, and convertView is
        // not reused.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);
        ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = listItem.findViewById(R.id.textViewName);

        DataModel dataModel = data[position];

        imageViewIcon.setImageResource(dataModel.icon);
        textViewName.setText(dataModel.name);
        return listItem;
    }
}

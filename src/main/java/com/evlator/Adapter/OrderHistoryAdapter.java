/*
 * Shows one row per past order with its id, status and total, and colours the status text by its
 * value. Rows use the holder pattern: views are found once per inflated row, stored in the tag and
 * reused when the list recycles the row, which is why every bind sets a colour.
 */
package com.evlator.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlator.Model.OrderHistoryModel;
import com.evlator.R;

import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter
{
    public Context context;
    private ArrayList<OrderHistoryModel> orderHistoryModelArrayList;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistoryModel> orderHistoryModelArrayList)
    {
        this.context = context;
        this.orderHistoryModelArrayList = orderHistoryModelArrayList;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return orderHistoryModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {

        return orderHistoryModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position serves as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OrderHistoryHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row already carries its
        // holder.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.list_order_history, parent, false);

            holder = new OrderHistoryHolder();

            holder.txtOrderId = convertView.findViewById(R.id.txtOrderId);
            holder.txtStatus = convertView.findViewById(R.id.txtStatus);
            holder.txtTotal = convertView.findViewById(R.id.txtTotal);
            convertView.setTag(holder);
        }
        else
        {
            holder = (OrderHistoryHolder) convertView.getTag();
        }

        // Each value is shown after a single leading space.
        holder.txtOrderId.setText(" "+orderHistoryModelArrayList.get(position).getOrderId());
        holder.txtStatus.setText(" "+orderHistoryModelArrayList.get(position).getStatus());

        // Status colours are on-hold blue, processing green, and completed and cancelled red.
        // getStatus must not be null. Any other status gets the row's plain text colour, so a
        // recycled row doesn't keep the colour of the status it showed before.
        if (orderHistoryModelArrayList.get(position).getStatus().equals("on-hold"))
        {
            holder.txtStatus.setTextColor(Color.parseColor("#2035AD"));
        }
        else if (orderHistoryModelArrayList.get(position).getStatus().equals("processing"))
        {
            // Matching is exact and case-sensitive, so "Processing" or "processing " do not equal
            // "processing" and fall through to the default colour.
            holder.txtStatus.setTextColor(Color.parseColor("#39B31B"));
        }
        else if (orderHistoryModelArrayList.get(position).getStatus().equals("completed"))
        {
            holder.txtStatus.setTextColor(Color.parseColor("#ff0000"));
        }
        else if (orderHistoryModelArrayList.get(position).getStatus().equals("cancelled"))
        {
            holder.txtStatus.setTextColor(Color.parseColor("#ff0000"));
        }
        else
        {
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.textPrimary));
        }

        // getTotal is shown as returned after the rupee sign, so a total of 850 gives " ₹850".
        holder.txtTotal.setText(" ₹"+orderHistoryModelArrayList.get(position).getTotal());

        return convertView;
    }

    /**
     * Stored in each row view's tag; holds the three TextViews that getView fills on every bind.
     */
    public class OrderHistoryHolder
    {
        TextView txtOrderId, txtStatus, txtTotal;
    }
}

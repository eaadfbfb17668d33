/*
 * Lists the products inside one past order, each row showing an OrderHistoryItemModel's image,
 * name and quantity. Rows use the holder pattern: views are found once per inflated row, stored in
 * its tag and reused when the list recycles the row.
 */
package com.evlator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlator.Model.OrderHistoryItemModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderHistoryItemAdapter extends BaseAdapter
{
    public Context context;
    private ArrayList<OrderHistoryItemModel> orderHistoryItemModelArrayList;

    public OrderHistoryItemAdapter(Context context, ArrayList<OrderHistoryItemModel> orderHistoryItemModelArrayList)
    {
        this.context = context;
        this.orderHistoryItemModelArrayList = orderHistoryItemModelArrayList;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return orderHistoryItemModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {

        return orderHistoryItemModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Positions serve as ids, so an item's id shifts if items before it are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OrderHistoryItemHolder holder;
        // Only a new row is inflated and searched for views; a recycled row carries its holder in
        // the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_order_history_item,
                    parent, false);
            holder = new OrderHistoryItemHolder();
            holder.imgProduct = convertView.findViewById(R.id.imgProduct);
            holder.txtProductName = convertView.findViewById(R.id.txtProductName);
            holder.txtProductQuantity = convertView.findViewById(R.id.txtProductQuantity);
            convertView.setTag(holder);
        }
        else
        {
            holder = (OrderHistoryItemHolder) convertView.getTag();
        }

        // The same drawable covers both loading and failure, so an item with a missing or broken
        // image path still shows a picture. Rebinding a recycled row replaces its earlier Picasso
        // request. An empty path loads nothing (Picasso refuses it), so the placeholder stays.
        String image = orderHistoryItemModelArrayList.get(position).getImage();
        // getImage must not return null, since isEmpty is called on it before the path reaches
        // Picasso.
        Picasso.get().load(image.isEmpty() ? null : image)
                .placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available)
                .into(holder.imgProduct);

        // Labels are built by concatenation, so a null product name would read "Product Name:
        // null".
        holder.txtProductName.setText("Product Name: "+orderHistoryItemModelArrayList.get(position).getProduct());

        // The quantity is shown as returned, so 3 gives "Quantity: 3".
        holder.txtProductQuantity.setText("Quantity: "+orderHistoryItemModelArrayList.get(position).getQuantity());

        return convertView;
    }

    /**
     * Holds one row's views for reuse; getView fills only the image, name and quantity views.
     */
    public class OrderHistoryItemHolder
    {
        ImageView imgProduct;
        TextView txtProductName, txtProductTotal, txtProductQuantity;
    }
}

/*
 * Lists cart items for order confirmation, one row per UserCartModel with its image, name,
 * quantity and total price. Rows use the holder pattern: views are looked up once per inflated
 * row, kept in the view's tag and reused when the list recycles the row.
 */
package com.evlator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlator.Model.UserCartModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderConfirmAdapter extends BaseAdapter
{
    public Context context;
    private ArrayList<UserCartModel> userCartModelArrayList;

    public OrderConfirmAdapter(Context context, ArrayList<UserCartModel> userCartModelArrayList)
    {
        this.context = context;
        this.userCartModelArrayList = userCartModelArrayList;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return userCartModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {

        return userCartModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OrderConfirmHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.list_order_confirm, parent, false);

            holder = new OrderConfirmHolder();

            holder.imgProduct = convertView.findViewById(R.id.imgProduct);
            holder.txtProductName = convertView.findViewById(R.id.txtProductName);
            holder.txtProductQuantity = convertView.findViewById(R.id.txtProductQuantity);
            holder.txtProductTotal = convertView.findViewById(R.id.txtProductTotal);
            holder.txtShippingCharge = convertView.findViewById(R.id.txtShipping);
            convertView.setTag(holder);
        }
        else
        {
            holder = (OrderConfirmHolder) convertView.getTag();
        }

        // Every bind reloads the image into a possibly recycled ImageView. Picasso drops the
        // earlier request for that view, so a stale image does not land in the wrong row. An empty
        // path loads nothing (Picasso refuses it), so the placeholder stays.
        String image = userCartModelArrayList.get(position).getProductImage();
        // getProductImage must not return null, since isEmpty is called on it before Picasso sees
        // the path.
        Picasso.get().load(image.isEmpty() ? null : image)
                .placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available)
                .into(holder.imgProduct);

        // Each value is joined to its label by concatenation, so a null name shows as "Product:
        // null".
        holder.txtProductName.setText("Product: "+userCartModelArrayList.get(position).getProductName());

        holder.txtProductQuantity.setText("Quantity: "+userCartModelArrayList.get(position).getQuantity());

        // getTotal is printed as returned after the rupee sign, so a total of 1200.5 shows as
        // "Price: ₹ 1200.5", with no rounding or formatting.
        holder.txtProductTotal.setText("Price: ₹ "+userCartModelArrayList.get(position).getTotal());

        return convertView;
    }

    /**
     * Caches one row's views so recycled rows skip findViewById; it lives in the row view's tag.
     */
    public class OrderConfirmHolder
    {
        ImageView imgProduct;
        TextView txtProductName, txtProductTotal, txtProductQuantity, txtShippingCharge;
    }
}

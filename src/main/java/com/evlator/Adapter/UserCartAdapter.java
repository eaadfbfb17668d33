/*
 * Lists a user's cart entries in a ListView, showing the image, name, quantity and total, with a
 * remove button on each row. Views are reused through a holder stored in the row's tag. A remove
 * tap posts the product and user ids to the remove endpoint. On success it asks CartActivity to
 * reload the cart, and on failure it shows the error in a toast. The Utils instance created in the
 * constructor handles the network check, the progress dialog and the no-connection dialog.
 */
package com.evlator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evlator.Activity.CartActivity;
import com.evlator.Extra.PreferenceHelper;
import com.evlator.Extra.Utils;
import com.evlator.Extra.WSConstant;
import com.evlator.Model.UserCartModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCartAdapter extends BaseAdapter {
    public  Context context;
    private ArrayList<UserCartModel> userCartModelArrayList;
    Utils utils;

    public UserCartAdapter(Context context, ArrayList<UserCartModel> userCartModelArrayList) {
        this.context = context;
        utils = new Utils(context);
        this.userCartModelArrayList = userCartModelArrayList;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the BaseAdapter refresh.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userCartModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return userCartModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserCartHolder viewHolder;
        // Rows are inflated only when no convertView is recycled. Otherwise the holder comes back
        // from the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_user_cart, parent, false);
            viewHolder = new UserCartHolder();
            viewHolder.imgProduct = convertView.findViewById(R.id.imgProduct);
            viewHolder.txtProductName = convertView.findViewById(R.id.txtProductName);
            viewHolder.txtProductQuantity = convertView.findViewById(R.id.txtProductQuantity);
            viewHolder.txtProductTotal = convertView.findViewById(R.id.txtProductTotal);
            viewHolder.imgProductRemove = convertView.findViewById(R.id.imgProductRemove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserCartHolder) convertView.getTag();
        }

        // An empty path loads nothing (Picasso refuses it), so the placeholder stays
        String image = userCartModelArrayList.get(position).getProductImage();
        // The same drawable is used for placeholder and error, so a failed download looks the same
        // as a missing image.
        Picasso.get().load(image.isEmpty() ? null : image).placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available).into(viewHolder.imgProduct);
        viewHolder.txtProductName.setText("Product: " + userCartModelArrayList.get(position).getProductName());
        viewHolder.txtProductQuantity.setText("Quantity: " + userCartModelArrayList.get(position).getQuantity());
        viewHolder.txtProductTotal.setText("Price: ₹ " + userCartModelArrayList.get(position).getTotal());

        // A fresh listener is set on every getView, so a recycled row removes the product now at
        // its current position.
        viewHolder.imgProductRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCartProduct(userCartModelArrayList.get(position).getProductId());
            }
        });
        return convertView;
    }

    public class UserCartHolder {
        ImageView imgProduct, imgProductRemove;
        TextView txtProductName, txtProductQuantity, txtProductTotal;
    }

    private void removeCartProduct(final String productId) {
        if (utils.isNetworkConnected(context)) {
            // The dialog is dismissed in both the success and the error callback, so it closes
            // whatever the outcome.
            utils.showProgressDialog(context, context.getString(R.string.please_wait));
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WSConstant.RemoveCartProduct, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    utils.dismissProgressDialog();
                    // On success the response body is not read; the whole cart is fetched again so
                    // the list reflects the server.
                    CartActivity.getCartProduct(context);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utils.dismissProgressDialog();
                    // Concatenating with an empty string makes a null error message show as the
                    // text "null" instead of throwing.
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("product_id", productId);
                    // The user id comes from preferences under "UserId", with an empty string if
                    // none is stored.
                    params.put("user_id", PreferenceHelper.getValue(context, "UserId", ""));
                    return params;
                }
            };
            // Sets a 10000 ms timeout, 1 retry and a backoff multiplier of 1.0, so the retry also
            // waits 10000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            // Each removal creates its own request queue from the context.
            Volley.newRequestQueue(context).add(stringRequest);
        } else {
            // Without a connection no request is sent; a dialog is shown instead.
            utils.showNoInternetConnectionDialog(context);
        }
    }
}

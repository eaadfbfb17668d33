/*
 * Binds a product list into a RecyclerView. Each row shows the name, HTML-rendered description,
 * brand, a quantity/price tier table built at bind time from a JSON object, an image, regular and
 * offer prices, and a discount badge. Tapping a row opens a detail fragment with the product's
 * fields. The filter searches a saved copy of the full list and swaps the displayed list
 * reference. It also toggles static views on ProductFragment depending on whether anything
 * matched. The shared state is productModelArrayList, which holds the displayed rows, and orig,
 * which holds the full list captured on the first filter.
 */
package com.evlator.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlator.Fragment.ProductDetailFragment;
import com.evlator.Fragment.ProductFragment;
import com.evlator.Model.ProductModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {
    /**
     * Serves as the Context for the table views created in code and for loading the border
     * drawable.
     */
    private Activity context;
    /**
     * Runs the transaction that swaps in the detail fragment when a row is tapped.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds the list currently shown. publishResults replaces this reference, so bind positions
     * always index into the filtered set.
     */
    private ArrayList<ProductModel> productModelArrayList;
    /**
     * Holds the full list, taken from productModelArrayList the first time a filter runs. Later
     * queries search this copy rather than the current subset, so a query can widen the results
     * again as well as narrow them.
     */
    private ArrayList<ProductModel> orig;

    public ProductAdapter(Activity context, FragmentManager fragmentManager, ArrayList<ProductModel> productModelArrayList) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.productModelArrayList = productModelArrayList;
        // The ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, because RecyclerView attaches it to the
        // parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.txtProductName.setText(productModelArrayList.get(position).getProductName());
        // The content is parsed as HTML, so markup shows as formatted text rather than as literal
        // tags.
        holder.txtProductDesc.setText(Html.fromHtml(productModelArrayList.get(position).getProductContent()));

        // A brand that is the literal text "null" or is empty hides the brand line. The other
        // branch sets VISIBLE again, because the same holder may have been hidden on an earlier
        // bind.
        if (productModelArrayList.get(position).getBrand().equals("null") || productModelArrayList.get(position).getBrand().equals("")) {
            holder.txtProductBrand.setVisibility(View.GONE);
        } else {
            holder.txtProductBrand.setVisibility(View.VISIBLE);
            holder.txtProductBrand.setText(productModelArrayList.get(position).getBrand());
        }

        holder.stk.setTag(position);
        // Cleared first, so neither repeated binds nor a product without tiers keep the rows of
        // the product this holder showed before.
        holder.stk.removeAllViews();
        //*************** Create table dynamically *************
        try {
            // Only the literal text "null" skips the table; an empty or malformed value throws
            // JSONException, which is logged and leaves the table empty.
            if (!productModelArrayList.get(position).getTierdPrice().equals("null")) {
                // Keys are read as quantities and values as prices, and both are shown as text
                // unchanged.
                JSONObject jsonObject = new JSONObject(productModelArrayList.get(position).getTierdPrice());

                Iterator<String> keysItr = jsonObject.keys();

                // The header row comes first, then one row per key. For example,
                // {"10":"95","50":"90"} gives a header plus rows 10|95 and 50|90.
                TableRow rH = new TableRow(context);

                TextView qtyLbl = new TextView(context);
                qtyLbl.setText(" Qty ");
                qtyLbl.setTextColor(Color.BLACK);
                // Every cell gets the same bordered background, so header and body cells together
                // draw a grid.
                qtyLbl.setBackground(context.getDrawable(R.drawable.table_border));
                qtyLbl.setPadding(10, 0, 10, 0);
                rH.addView(qtyLbl);

                TextView priceLbl = new TextView(context);
                priceLbl.setText(" Price ");
                priceLbl.setTextColor(Color.BLACK);
                priceLbl.setBackground(context.getDrawable(R.drawable.table_border));
                priceLbl.setPadding(10, 0, 10, 0);
                rH.addView(priceLbl);

                holder.stk.addView(rH);

                // Adds one body row per key, under the single header row.
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    TableRow row = new TableRow(context);

                    TextView qtyValue = new TextView(context);
                    qtyValue.setText(key);
                    qtyValue.setTextColor(Color.BLACK);
                    qtyValue.setGravity(Gravity.CENTER);
                    qtyValue.setBackground(context.getDrawable(R.drawable.table_border));
                    qtyValue.setPadding(10, 0, 10, 0);
                    row.addView(qtyValue);

                    TextView priceValue = new TextView(context);
                    priceValue.setText(jsonObject.getString(key));
                    priceValue.setTextColor(Color.BLACK);
                    priceValue.setGravity(Gravity.CENTER);
                    priceValue.setBackground(context.getDrawable(R.drawable.table_border));
                    priceValue.setPadding(10, 0, 10, 0);
                    row.addView(priceValue);

                    holder.stk.addView(row);
                }
            }

        } catch (JSONException e) {
            // After a parse failure the rest of the bind still runs, so the image and prices are
            // set regardless.
            e.printStackTrace();
        }

        //************* Set Product Image **************
        // An empty path loads nothing (Picasso refuses it), so the placeholder stays
        String image = productModelArrayList.get(position).getProductImage();
        // The same drawable is used for both placeholder and error, so a failed download looks the
        // same as a product with no image.
        Picasso.get().load(image.isEmpty() ? null : image).placeholder(R.drawable.no_image_available).error(R.drawable.no_image_available).into(holder.imgProduct);

        // Equal prices show only the offer price and hide the regular one.
        if (productModelArrayList.get(position).getProductRegularPrice().equals(productModelArrayList.get(position).getProductOfferPrice())) {
            holder.txtRegularProductPrice.setText("₹ " + productModelArrayList.get(position).getProductRegularPrice(), TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.txtRegularProductPrice.getText();
            spannable.setSpan(new StrikethroughSpan(), 0, productModelArrayList.get(position).getProductRegularPrice().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.txtProductPrice.setText("₹ " + productModelArrayList.get(position).getProductOfferPrice() + " /pcs");
            holder.txtRegularProductPrice.setVisibility(View.GONE);
        } else {
            // OR-ing in the strike-through flag keeps the view's other paint flags. The line
            // crosses the whole text, including the currency sign.
            holder.txtRegularProductPrice.setPaintFlags(holder.txtRegularProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtRegularProductPrice.setText("₹ " + productModelArrayList.get(position).getProductRegularPrice(), TextView.BufferType.SPANNABLE);
            holder.txtRegularProductPrice.setVisibility(View.VISIBLE);
            holder.txtProductPrice.setText("₹ " + productModelArrayList.get(position).getProductOfferPrice() + " /pcs");
        }

        // Only the literal "null" hides the badge. Any other string, even an empty one, is shown
        // as it is.
        if (productModelArrayList.get(position).getPercentageOff().equals("null")) {
            holder.txtPercentageOff.setVisibility(View.GONE);
        } else {
            holder.txtPercentageOff.setVisibility(View.VISIBLE);
            holder.txtPercentageOff.setText(productModelArrayList.get(position).getPercentageOff());
        }

        //************* Product Details ****************
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the product's fields as Bundle strings, with minQty
                // passed as an int.
                Fragment fragment = new ProductDetailFragment();
                Bundle args = new Bundle();
                args.putString("productId", productModelArrayList.get(position).getProductId());
                args.putString("productName", productModelArrayList.get(position).getProductName());
                args.putString("productRegularPrice", productModelArrayList.get(position).getProductRegularPrice());
                args.putString("productOfferPrice", productModelArrayList.get(position).getProductOfferPrice());
                args.putString("productImage", productModelArrayList.get(position).getProductImage());
                args.putString("productContent", productModelArrayList.get(position).getProductContent());
                args.putString("productModel", productModelArrayList.get(position).getProductModel());
                args.putString("tierdPrice", productModelArrayList.get(position).getTierdPrice());
                args.putInt("minQty", productModelArrayList.get(position).getMinQty());
                fragment.setArguments(args);
                // replace swaps out whatever fragment fills content_frame, and addToBackStack lets
                // Back return to this list.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(fragment.toString())
                        .commit();
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts the current list, which is the filtered one after a search.
        return productModelArrayList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, but all of them share orig and the displayed list
        // through the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this method on a worker thread and publishResults on the main
                // thread, so view changes are made only in publishResults.
                FilterResults filterResults = new FilterResults();
                final ArrayList<ProductModel> results = new ArrayList<ProductModel>();

                if (orig == null) {
                    orig = productModelArrayList;
                }

                if (charSequence != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final ProductModel g : orig) {
                            // Matches case-insensitively if the query is a substring of the name,
                            // the content or the brand; one match is enough. An empty query is
                            // contained in every string, so it yields a new list holding every
                            // product. For example, the query "led" matches a product whose brand
                            // is "LEDco".
                            if (g.getProductName().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || g.getProductContent().toLowerCase().contains(charSequence.toString().toLowerCase())
                                    || g.getBrand().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                results.add(g);
                            }
                        }
                    }
                    filterResults.values = results;
                } else {
                    // No query: the full list
                    filterResults.values = orig;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence request, FilterResults filterResults) {
                // The list reference is swapped and the whole list is refreshed, with no per-item
                // change events.
                productModelArrayList = (ArrayList<ProductModel>) filterResults.values;
                notifyDataSetChanged();
                // btnReset and rvProducts are static fields of ProductFragment, so they must
                // already be assigned when results are published. No match shows the reset button
                // and hides the list.
                if (productModelArrayList.size() == 0) {
                    ProductFragment.btnReset.setVisibility(View.VISIBLE);
                    ProductFragment.rvProducts.setVisibility(View.GONE);
                } else {
                    ProductFragment.btnReset.setVisibility(View.GONE);
                    ProductFragment.rvProducts.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so when filtering moves an item to a new position its id
        // changes too.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    /**
     * Looks up every view of the product_list layout once per holder, so binds do no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl;
        TableLayout stk;
        ImageView imgProduct;
        TextView txtProductName, txtProductDesc, txtProductBrand, txtRegularProductPrice, txtProductPrice, txtPercentageOff;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtProductName = itemView.findViewById(R.id.txtProductName);
            txtProductDesc = itemView.findViewById(R.id.txtProductDesc);
            txtProductBrand = itemView.findViewById(R.id.txtProductBrand);
            txtRegularProductPrice = itemView.findViewById(R.id.txtRegularProductPrice);
            txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
            txtPercentageOff = itemView.findViewById(R.id.txtPercentageOff);
            // The tier table goes into table_main and is rebuilt on each bind.
            stk = itemView.findViewById(R.id.table_main);
        }
    }
}

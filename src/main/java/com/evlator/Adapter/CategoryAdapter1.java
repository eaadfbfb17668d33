/*
 * Shows category cards and opens a ProductFragment for the tapped one, first resetting several
 * saved preference values. It also narrows the cards by a case-insensitive substring match on
 * category name. categoryModelArrayList is what is displayed, while orig holds the full list. The
 * first filter run captures orig, every later run searches it, and publishResults swaps in the
 * result and redraws.
 */
package com.evlator.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evlator.Extra.PreferenceHelper;
import com.evlator.Fragment.ProductFragment;
import com.evlator.Model.CategoryModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter1 extends RecyclerView.Adapter<CategoryAdapter1.ViewHolder> implements Filterable
{
    private ArrayList<CategoryModel> categoryModelArrayList;
    /**
     * Null until the first filter run; from then on every search reads this list rather than the
     * displayed one.
     */
    private ArrayList<CategoryModel> orig;

    private Activity context;
    private FragmentManager fragmentManager;

    public CategoryAdapter1(Activity activity, FragmentManager fragmentManager, ArrayList<CategoryModel> categoryModelArrayList)
    {
        this.context = activity;
        this.fragmentManager = fragmentManager;
        this.categoryModelArrayList = categoryModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        // position indexes the displayed list, which after filtering is the filtered one, so the
        // name, the image and the id sent on tap all come from the same filtered entry.
        holder.txtCategoryName.setText(categoryModelArrayList.get(position).getCategoryName());

        Picasso.get()
                .load(categoryModelArrayList.get(position).getImagePath())
                .placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available)
                .into(holder.imgCategory);

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //By this, Categories always will with Default values
                PreferenceHelper.setIntValue(context, "scrollPosition", 0);
                PreferenceHelper.setIntValue(context, "Company", 0);
                PreferenceHelper.setIntValue(context, "Model", 0);
                PreferenceHelper.setIntValue(context, "Brand", 0);

                //By this, Categories always will with Default values
                PreferenceHelper.setValue(context, "CompanyName", "");
                PreferenceHelper.setValue(context, "ModelName", "");
                PreferenceHelper.setValue(context, "BrandName", "");

                // The preference writes above happen before the transaction is built, so they are
                // already stored by the time ProductFragment is created.
                ProductFragment productFragment = new ProductFragment();
                Bundle bundle = new Bundle();
                bundle.putString("CategoryId", categoryModelArrayList.get(position).getCategoryId());

                productFragment.setArguments(bundle);

                FragmentTransaction tx = fragmentManager.beginTransaction();
                // The new fragment replaces the contents of content_frame and the change goes on
                // the back stack, so Back returns to the category list.
                tx.replace(R.id.content_frame, productFragment).addToBackStack(productFragment.toString()).commit();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return categoryModelArrayList.size();
    }

    @Override
    public Filter getFilter()
    {
        // A new Filter is built on each call, but orig is an adapter field, so all of them share
        // the captured full list.
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();           // Holds the results of a filtering operation in values
                ArrayList<CategoryModel> filteredArrayNames = new ArrayList<>();

                // Example: the full list is [Bikes, Cars, Bike Parts]. Filtering "bike" shows
                // [Bikes, Bike Parts]. Filtering "car" next still searches all three entries in
                // orig and shows [Cars], not an empty list.
                if (orig == null)
                {
                    orig = categoryModelArrayList;
                }

                // A null constraint gives the full list back. results.count is never set, and
                // publishResults reads only values.
                if (constraint != null)
                {
                    // With an empty orig the loop is skipped and an empty list is published.
                    if (orig != null && orig.size() > 0)
                    {
                        for (final CategoryModel s : orig)
                        {
                            // Both sides are lower-cased, so case is ignored. An empty constraint
                            // is contained in every name and returns all entries. getCategoryName
                            // must not be null.
                            if (s.getCategoryName().toLowerCase().contains(constraint.toString().toLowerCase()))
                            {
                                filteredArrayNames.add(s);
                            }
                        }
                    }
                    results.values = filteredArrayNames;
                }
                else
                {
                    results.values = orig;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // performFiltering runs on a worker thread and this method runs on the main
                // thread, so the displayed list is replaced only here, just before the redraw.
                categoryModelArrayList = (ArrayList<CategoryModel>) results.values;

                notifyDataSetChanged();
            }
        };
        return filter;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imgCategory;
        TextView txtCategoryName;
        LinearLayout ll;

        ViewHolder(View categoryView)
        {
            super(categoryView);

            imgCategory = categoryView.findViewById(R.id.imgCategory);
            txtCategoryName = categoryView.findViewById(R.id.txtCategoryName);
            ll = categoryView.findViewById(R.id.ll);
        }
    }
}

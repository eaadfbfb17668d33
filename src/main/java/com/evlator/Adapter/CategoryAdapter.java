/*
 * Binds categories into RecyclerView cards that show an image and a name, and opens a
 * ProductFragment for a category when its card is tapped. Picasso loads each image, with the same
 * drawable shown while loading and on failure. Navigation goes through the FragmentManager passed
 * in: the new fragment replaces the contents of R.id.content_frame and the change is pushed onto
 * the back stack, so Back returns to the list.
 */
package com.evlator.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evlator.Fragment.ProductFragment;
import com.evlator.Model.CategoryModel;
import com.evlator.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>
{
    private ArrayList<CategoryModel> categoryModelArrayList;
    private Activity context;
    /**
     * Its host layout is expected to contain R.id.content_frame, the container used on tap.
     */
    private FragmentManager fragmentManager;

    public CategoryAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<CategoryModel> categoryModelArrayList)
    {
        this.context = activity;
        this.fragmentManager = fragmentManager;
        this.categoryModelArrayList = categoryModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        holder.txtCategoryName.setText(categoryModelArrayList.get(position).getCategoryName());

        Picasso.get()
                .load(categoryModelArrayList.get(position).getImagePath())
                .placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available)
                .into(holder.imgCategory);

        // The listener is set again on every bind, replacing the one from the holder's earlier
        // use, and it captures this bind's position.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ProductFragment productFragment = new ProductFragment();
                Bundle bundle = new Bundle();
                // The category reaches the fragment only as the "CategoryId" string argument.
                bundle.putString("CategoryId", categoryModelArrayList.get(position).getCategoryId());
                productFragment.setArguments(bundle);

                FragmentTransaction tx = fragmentManager.beginTransaction();
                // replace removes whatever fragment is in content_frame. The back-stack entry is
                // named by the new fragment's toString, and popping it restores the previous
                // fragment.
                tx.replace(R.id.content_frame, productFragment).addToBackStack(productFragment.toString()).commit();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return categoryModelArrayList.size();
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

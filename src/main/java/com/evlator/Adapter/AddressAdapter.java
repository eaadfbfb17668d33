/*
 * Shows saved addresses as single-choice radio buttons and reports the chosen one through the
 * static SetOrderAddressActivity.address field. One selectedPosition governs the whole list.
 * Binding the row at that index checks it and writes its raw address string to the shared field,
 * and a tap moves the index and redraws all rows.
 */
package com.evlator.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.evlator.Activity.SetOrderAddressActivity;
import com.evlator.Model.AddressModel;
import com.evlator.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter
{
    public Context context;
    private ArrayList<AddressModel> addressModelArrayList;
    /**
     * Starts at 0, so the first address is checked and reported as soon as it is drawn, before any
     * tap.
     */
    private int selectedPosition = 0;

    public AddressAdapter(Context context, ArrayList<AddressModel> addressModelArrayList)
    {
        this.context = context;
        this.addressModelArrayList = addressModelArrayList;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return addressModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {

        return addressModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        AddressHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.list_address, parent, false);

            holder = new AddressHolder();

            holder.rbAddress = convertView.findViewById(R.id.rbAddress);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AddressHolder) convertView.getTag();
        }

        // Both branches set the checked state because a recycled RadioButton would otherwise keep
        // the state of the row it last showed.
        if (selectedPosition == position)
        {
            holder.rbAddress.setChecked(true);
            SetOrderAddressActivity.address = addressModelArrayList.get(position).getAddress();
        }
        else
        {
            holder.rbAddress.setChecked(false);
        }

        holder.rbAddress.setTag(position);

        String address = addressModelArrayList.get(position).getAddress();

        JSONObject jsonObject;
        String addressStr = null;
        // Example: address1 "12 Main St", address2 "Flat 4", city "Pune", zip "411001", state "MH"
        // and country "IN" give "12 Main St, Flat 4, Pune - 411001, MH, IN". Invalid JSON or a
        // missing key makes getString throw, and addressStr stays null.
        try
        {
            jsonObject = new JSONObject(address);
            Log.e("ADDRESS FIELD-->",jsonObject.getString("address1"));
            addressStr = jsonObject.getString("address1") +", "+ jsonObject.getString("address2") +", "
                    + jsonObject.getString("city") + " - "+ jsonObject.getString("zip") +", "+ jsonObject.getString("state")+
                    ", "+jsonObject.getString("country");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        holder.rbAddress.setText(addressStr);

        holder.rbAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reading the index from the tag and then calling notifyDataSetChanged lets the
                // redraw uncheck the old row and check this one.
                selectedPosition = (Integer) view.getTag();
                SetOrderAddressActivity.address = addressModelArrayList.get(position).getAddress();

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class AddressHolder
    {
        RadioButton rbAddress;
    }
}

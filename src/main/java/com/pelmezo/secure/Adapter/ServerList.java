/*
 * Backs the server list RecyclerView: row 0 is a single automatic-connection row, and each later
 * row is a country group whose servers are inflated as child rows inside it. Each bind rebuilds
 * the group's children from its DataModel, marks the group and server that match Main's current
 * server, and shows the group's lowest ping time. Clicks on row 0 or on a child go to the
 * ServerCallBack. A click on a group header flips its expand flag and rebinds that row. The list
 * passed in is shared with the caller, and add() appends to it.
 */
package com.pelmezo.secure.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.secure.Activity.Main;
import com.pelmezo.secure.Extra.DataModel;
import com.pelmezo.secure.Extra.FlagImageView;
import com.pelmezo.secure.Extra.ServerModel;
import com.pelmezo.secure.Interface.ServerCallBack;
import com.pelmezo.secure.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServerList extends RecyclerView.Adapter<ServerList.MyViewHolder> {

    List<DataModel> _adapterDataModelList;
    Context _adapterContext;

    ServerCallBack adapterServerCallBack;

    Map<String, String> _adapterCountries;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView _holderLocation;
        public TextView _holderTime;

        public FlagImageView _holderFlagImageView;
        public ImageView _holderMark;

        public LinearLayout _holderSubItem;
        public LinearLayout _holderLayoutSub;

        public MyViewHolder(View view) {

            super(view);

            _holderLocation = view.findViewById(R.id.textCountry);
            _holderTime = view.findViewById(R.id.textTime);

            _holderFlagImageView = view.findViewById(R.id.imageFlag);
            _holderMark = view.findViewById(R.id.mark);

            _holderSubItem = view.findViewById(R.id.subItem);
            _holderLayoutSub = view.findViewById(R.id.layoutSub);

        }

    }

    public ServerList(Context c, List<DataModel> serverList, ServerCallBack serverCallBack, Map<String, String> countries) {
        _adapterContext = c;
        adapterServerCallBack = serverCallBack;
        this._adapterDataModelList = serverList;

        _adapterCountries = countries;
        setHasStableIds(true);
    }

    /**
     * Ids equal positions, which holds only while rows are appended and never removed or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // getItemViewType returns the position, so viewType 0 means position 0 only. That row uses
        // auto_row; every other position gets its own view type and uses row.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.auto_row, parent, false);

        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Position 0 reads nothing from the list, which holds null there, and reports a click with
        // a null server.
        if (position == 0) {

            holder.itemView.setOnClickListener(view -> {
                adapterServerCallBack.onServerClick(position, null);
            });

        } else {

            final DataModel dataModel = _adapterDataModelList.get(position);

            holder._holderFlagImageView.setCountryCode(dataModel.getCountryCode());
            final boolean isExpanded = dataModel.isExpand();

            // Children are cleared on every bind, so a rebind after toggling does not pile up
            // duplicate child rows.
            holder._holderSubItem.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            holder._holderSubItem.removeAllViews();

            holder._holderLayoutSub.setVisibility(View.GONE);

            // The group's mark is filled when the current server's country name equals this
            // group's.
            if (Main.getInstance()._mainCurrentServer != null) {
                if (Main.getInstance()._mainCurrentServer.getCountryName().equals(dataModel.getCountryName())) {
                    holder._holderMark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark_fill, null));
                } else {
                    holder._holderMark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
                }
            } else {
                holder._holderMark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
            }

            List<Integer> childTime = new ArrayList<>();

            for (int i = 0; i < dataModel.getArrayList().size(); i++) {

                final LayoutInflater layoutInflater = (LayoutInflater) _adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.child_row, null);

                TextView textViewName = view.findViewWithTag("text");
                TextView textViewTime = view.findViewWithTag("time");
                LinearLayout layout = view.findViewById(R.id.layoutSub);
                FlagImageView flag = view.findViewWithTag("flag");
                ImageView mark = view.findViewById(R.id.mark);

                flag.setCountryCode(dataModel.getCountryCode());
                textViewName.setText(dataModel.getArrayList().get(i).getCityName() + "");

                // A time of 0 or below means no ping result yet, so the delay text is left blank.
                if (dataModel.getArrayList().get(i).getTime() > 0) {
                    textViewTime.setText(_adapterContext.getString(R.string.time_delay_text) + dataModel.getArrayList().get(i).getTime() + "ms");
                } else {
                    textViewTime.setText("");
                }

                layout.setVisibility(View.GONE);

                //select
                if (Main.getInstance()._mainCurrentServer != null) {
                    // Servers are matched by id, so only the current server's child row gets the
                    // filled mark.
                    if (Main.getInstance()._mainCurrentServer.getId().equals(dataModel.getArrayList().get(i).getId())) {
                        mark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark_fill, null));
                    } else {
                        mark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
                    }
                } else {
                    mark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
                }

                final int finalI = i;
                // finalI is the server's index within this group, not the adapter position.
                view.setOnClickListener(view1 -> {
                    adapterServerCallBack.onServerClick(finalI, dataModel.getArrayList().get(finalI));
                });
                // Inserting at index 0 reverses the order: servers A, B, C in the list appear as
                // C, B, A.
                holder._holderSubItem.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                childTime.add(dataModel.getArrayList().get(i).getTime());
            }

            holder._holderLocation.setText(dataModel.getCountryName() + "");

            // The header shows the smallest child time, so any child still at 0 leaves it blank.
            // For example, times 0, 45, 30 give 0 and a blank header, while 45, 30 give "Time
            // delay: 30ms".
            if (findMin(childTime) > 0) {
                holder._holderTime.setText("Time delay: " + findMin(childTime) + "ms");
            } else {
                holder._holderTime.setText("");
            }

            holder.itemView.setOnClickListener(view -> {
                // isExpanded was captured at bind time. notifyItemChanged rebinds this row, which
                // reads the new flag and shows or hides the child container.
                _adapterDataModelList.get(position).setExpand(!isExpanded);
                notifyItemChanged(position);
            });
        }
    }

    /**
     * Appends to the shared list and refreshes all rows.
     */
    public void add(DataModel dataModel) {
        _adapterDataModelList.add(dataModel);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return _adapterDataModelList.size();
    }

    /**
     * Sorts a copy, so the caller's list keeps its order; null or empty input gives
     * Integer.MAX_VALUE.
     */
    public static Integer findMin(List<Integer> numbers) {
        if (numbers == null || numbers.size() == 0) {
            return Integer.MAX_VALUE;
        }
        List<Integer> sorted = new ArrayList<>(numbers);
        Collections.sort(sorted);
        return sorted.get(0);
    }

}

/*
 * Backs an ExpandableListView of search facets: each Facet is a group row and each of its
 * FacetItems a check box. The checked state is kept on the FacetItem objects themselves, which the
 * boxes write through their listeners. getFilter therefore only has to scan those objects.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.FacetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The facets as groups and their items as check boxes; getFilter gives the items checked.
 */
public class FacetAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Facet> facets;

    public FacetAdapter(Context context, List<Facet> facets) {
        this.context = context;
        this.facets = facets;
    }

    /**
     * Collects the checked items across all facets, in facet order and then item order; an empty
     * list means nothing is checked.
     */
    public List<FacetItem> getFilter() {
        List<FacetItem> checked = new ArrayList<>();
        for (Facet facet : facets) {
            for (FacetItem item : facet.getFacetItems()) {
                if (item.isChecked()) {
                    checked.add(item);
                }
            }
        }
        return checked;
    }

    @Override
    public int getGroupCount() {
        return facets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return facets.get(groupPosition).getFacetItems().size();
    }

    @Override
    public Facet getGroup(int groupPosition) {
        return facets.get(groupPosition);
    }

    @Override
    public FacetItem getChild(int groupPosition, int childPosition) {
        return facets.get(groupPosition).getFacetItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The inflated layout's root must be a TextView, since both new and recycled views are
        // cast to it.
        TextView name = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_facet_group, parent, false));
        name.setText(getGroup(groupPosition).getName());
        return name;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckBox check = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_facet_item, parent, false));
        final FacetItem item = getChild(groupPosition, childPosition);
        // The old listener is removed before setChecked; otherwise a recycled box would write this
        // item's state into the item it showed before.
        check.setOnCheckedChangeListener(null);
        check.setText(item.getName());
        check.setChecked(item.isChecked());
        // Each toggle changes the FacetItem directly, and getFilter later reads that state.
        check.setOnCheckedChangeListener((button, checked) -> item.setChecked(checked));
        return check;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

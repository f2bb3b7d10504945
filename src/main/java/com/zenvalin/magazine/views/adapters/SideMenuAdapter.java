/*
 * Renders SideMenu entries as plain TextViews, using each entry's type field as the view type.
 * Type 4 becomes a title showing the app name, and type 3 a thin grey divider. The other types get
 * text, a left icon and a click that hands the entry to the callback. Category entries (type 1)
 * also show their colour, plus bold text on dark grey when menuSelected is set.
 */
package com.zenvalin.magazine.views.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvalin.magazine.models.Settings;
import com.zenvalin.magazine.models.SideMenu;

import java.util.List;

/**
 * The side menu's rows: header (4), item (0), category (1), custom page (2) and footer (3).
 */
public class SideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SideMenuAdapterCallback {
        void onSideMenuSelected(SideMenu menuItem);
    }

    private final List<SideMenu> menus;
    private SideMenuAdapterCallback callback;

    public SideMenuAdapter(List<SideMenu> menus) {
        this.menus = menus;
    }

    public void setMenuAdapterCallback(SideMenuAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * This only clears the flags; rows keep their look until the caller notifies the adapter.
     */
    public void clearSelectedCategory() {
        for (SideMenu menu : menus) {
            menu.menuSelected = false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return menus.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(24, 20, 24, 20);
        view.setCompoundDrawablePadding(24);
        view.setTextColor(Color.WHITE);
        // Header and divider are set up once, at creation, because binding returns early for them.
        if (viewType == 4) {
            view.setTextSize(20);
            view.setText(Settings.getInstance().getAppName());
        } else if (viewType == 3) {
            // The divider is 2 pixels high with no padding.
            view.setHeight(2);
            view.setPadding(0, 0, 0, 0);
            view.setBackgroundColor(Color.GRAY);
        }
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SideMenu menu = menus.get(position);
        TextView view = (TextView) holder.itemView;
        if (menu.type == 3 || menu.type == 4) {
            return;
        }
        view.setText(menu.menuName);
        view.setCompoundDrawablesWithIntrinsicBounds(menu.icon, 0, 0, 0);
        // View types keep separate holder pools, so category holders are reused only for type 1
        // rows and this colour never reaches other rows. The selected look still has to be set on
        // every bind in both directions, because a holder may show a different category next time.
        if (menu.type == 1) {
            view.setTextColor(menu.menuColor);
            view.setTypeface(null, menu.menuSelected ? Typeface.BOLD : Typeface.NORMAL);
            view.setBackgroundColor(menu.menuSelected ? Color.DKGRAY : Color.TRANSPARENT);
        }
        // callback is read when the row is tapped, so setMenuAdapterCallback must have run first.
        // Header and divider rows get no listener.
        view.setOnClickListener(clicked -> callback.onSideMenuSelected(menu));
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }
}

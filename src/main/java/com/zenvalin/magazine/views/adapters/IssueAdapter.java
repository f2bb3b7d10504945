/*
 * Holds the list of issues the shelf shows and binds each one to an IssueCellView. The list is
 * rebuilt either from IssueCollection filtered by category or from a list the caller passes in.
 * Every rebuild replaces the list object and redraws all cells. While attached to a RecyclerView,
 * the adapter subscribes to EventBus and redraws the cells of issues that were updated.
 */
package com.zenvalin.magazine.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvalin.magazine.R;
import com.zenvalin.magazine.managers.ApplicationManager;
import com.zenvalin.magazine.models.Issue;
import com.zenvalin.magazine.models.IssueCollection;
import com.zenvalin.magazine.utils.events.IssueUpdatedEvent;
import com.zenvalin.magazine.views.IssueCellView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's issues (all, one category, or a filtered list); redraws updated cells.
 */
public class IssueAdapter extends RecyclerView.Adapter<IssueCellView> {

    private List<Issue> issues = new ArrayList<>();
    private String category;

    public IssueAdapter(int flag) {
    }

    public void updateIssues() {
        String allCategories = ApplicationManager.getInstance().getContext().getString(R.string.ALL_CATEGORIES_TITLE);
        issues = new ArrayList<>();
        for (Issue issue : IssueCollection.getInstance().getIssues()) {
            // A null category or the localized all-categories title keeps every issue. Otherwise
            // only exact matches stay: category Sports keeps the issues whose getCategory returns
            // Sports and drops the rest.
            if (category == null || category.equals(allCategories) || category.equals(issue.getCategory())) {
                issues.add(issue);
            }
        }
        notifyDataSetChanged();
    }

    public void setCategory(String category) {
        this.category = category;
        updateIssues();
    }

    public void filterIssue(List<Issue> filtered) {
        // The list is copied, so later changes to the caller's list do not reach the adapter; the
        // category is not applied here.
        issues = new ArrayList<>(filtered);
        notifyDataSetChanged();
    }

    @Override
    public IssueCellView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IssueCellView(parent);
    }

    @Override
    public void onBindViewHolder(IssueCellView holder, int position) {
        holder.bind(issues.get(position));
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    /**
     * Registration follows attach and detach, so updates arrive only while a RecyclerView shows
     * this adapter.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. Matching is by name, not identity, so a cell is
     * redrawn even when the event carries a different Issue object. Every position with that name
     * is refreshed, and notifyItemChanged rebinds it, so bind reads the status again.
     */
    public void onEventMainThread(IssueUpdatedEvent event) {
        for (int position = 0; position < issues.size(); position++) {
            if (issues.get(position).getName().equals(event.getIssue().getName())) {
                notifyItemChanged(position);
            }
        }
    }
}

/*
 * Builds the side menu's list from the login details and binds it through the expandable-recycler
 * library. newInstance fixes the order: avatar, home, optional search, category groups between
 * separators, then the fixed links and, when signed in, sign-out. Separator entries get their own
 * view type and layout and ignore taps. A heading tap either expands its group through the
 * library's ParentViewHolder click or reports a string to the single listener given to
 * setClickListener. A child tap reports its category id.
 */
package com.fenlelix.news.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.fenlelix.news.R;
import com.fenlelix.news.api.models.Category;
import com.fenlelix.news.api.models.HeadingCat;
import com.fenlelix.news.api.models.LoginDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The side menu: a HeadingCat row per entry, the site's top-level categories among them with
 * their child categories below. A tap on a row that has no children reports its action, the
 * label of a label-only heading or the id of a category; a row with children expands instead.
 */
public class SideNavAdapter extends ExpandableRecyclerAdapter<HeadingCat, Category, SideNavAdapter.HeadingHolder, SideNavAdapter.ChildHolder> {
    /**
     * Uses the first view type the library leaves free for apps, so it cannot clash with
     * TYPE_PARENT or TYPE_CHILD.
     */
    private static final int TYPE_DIVIDER = TYPE_FIRST_USER;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    private SideNavAdapter(Context context, List<HeadingCat> headings) {
        super(headings);
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * signedIn decides both the name line and whether sign-out appears, and isSearch drops the
     * search entry. details must not be null.
     */
    public static SideNavAdapter newInstance(Context context, boolean signedIn, LoginDetails details, boolean isSearch) {
        List<HeadingCat> headings = new ArrayList<>();
        // A null first gives an empty name. trim removes the joining space when last is empty, so
        // "Ann" and "" give "Ann".
        String name = details.getFirst() == null ? "" : (details.getFirst() + " " + details.getLast()).trim();
        // When the user is signed out, or the name is empty, the sign-in prompt is shown instead.
        headings.add(new HeadingCat("avatar", signedIn && name.length() > 0 ? name : context.getString(R.string.sign_in_prompt), android.R.drawable.ic_menu_myplaces));
        headings.add(new HeadingCat("home", context.getString(R.string.home), R.drawable.home));
        if (!isSearch) {
            headings.add(new HeadingCat("search", context.getString(R.string.search), android.R.drawable.ic_menu_search));
        }
        if (details.getCategory() != null) {
            // This separator entry has an empty id and label and sits above the category groups.
            headings.add(new HeadingCat("", "", true));
            // Top-level categories have no parent; HeadingCat takes only those that have one.
            List<Category> children = new ArrayList<>();
            for (Category category : details.getCategory()) {
                // An empty parent counts as present here but as top-level below. A category such
                // as Business with parent "" therefore becomes a heading and is also offered as a
                // child to every HeadingCat.
                if (category.getParent() != null) {
                    children.add(category);
                }
            }
            for (Category category : details.getCategory()) {
                // Each category with a null or empty parent becomes one heading, in the reply's
                // order.
                if (category.getParent() == null || category.getParent().isEmpty()) {
                    headings.add(new HeadingCat(category, children));
                }
            }
        }
        // This separator is added even when there are no categories, so home is always set apart
        // from the fixed links.
        headings.add(new HeadingCat("", "", true));
        headings.add(new HeadingCat("notifications", context.getString(R.string.notifications)));
        headings.add(new HeadingCat("terms", context.getString(R.string.terms)));
        headings.add(new HeadingCat("privacy", context.getString(R.string.privacy)));
        headings.add(new HeadingCat("cookie", context.getString(R.string.cookie)));
        headings.add(new HeadingCat("settings", context.getString(R.string.settings)));
        if (signedIn) {
            headings.add(new HeadingCat("logout", context.getString(R.string.sign_out)));
        }
        return new SideNavAdapter(context, headings);
    }

    @Override
    public int getParentViewType(int parentPosition) {
        // Only separators get TYPE_DIVIDER; every other heading uses the library's parent type.
        return getParentList().get(parentPosition).isSeperator() ? TYPE_DIVIDER : TYPE_PARENT;
    }

    @Override
    public boolean isParentViewType(int viewType) {
        // This override is needed because TYPE_DIVIDER is also a parent type. Without it, the
        // library would treat divider rows as children.
        return viewType != TYPE_CHILD;
    }

    @Override
    public HeadingHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        // Divider rows use a layout without the heading views, so the holder's text, icon and
        // chevron are null. That is why binding returns early for separators.
        int layout = viewType == TYPE_DIVIDER ? R.layout.side_nav_divider : R.layout.side_nav_heading;
        return new HeadingHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public ChildHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildHolder(mInflater.inflate(R.layout.side_nav_child, parent, false));
    }

    @Override
    public void onBindParentViewHolder(HeadingHolder holder, int parentPosition, HeadingCat heading) {
        if (heading.isSeperator()) {
            // Clearing the listener keeps taps on a divider from reaching HeadingHolder.onClick.
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Category labels come URL-encoded; getLabel decodes them.
        holder.text.setText(heading.chev ? heading.getLabel() : heading.getDisplayText());
        // An icon of -1 means the heading has no icon. Below, the view is hidden rather than left
        // showing a recycled image.
        if (heading.getIcon() != -1) {
            holder.icon.setImageResource(heading.getIcon());
        }
        holder.icon.setVisibility(heading.getIcon() != -1 ? View.VISIBLE : View.GONE);
        // The chevron shows only for category headings that have children.
        holder.chevron.setVisibility(heading.chev && !heading.getChildList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindChildViewHolder(ChildHolder holder, int parentPosition, int childPosition, Category category) {
        try {
            ((TextView) holder.itemView).setText(URLDecoder.decode(category.getLabel(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ((TextView) holder.itemView).setText(category.getLabel());
        }
    }

    /**
     * There is only one listener. A later call replaces it, and null stops all reports.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        /**
         * action is the heading's id, or the label of a heading with an empty id, or a child
         * category's id.
         */
        void onSideItemClick(View view, int position, String action);
    }

    class HeadingHolder extends ParentViewHolder<HeadingCat, Category> {
        TextView text;
        ImageView icon;
        ImageView chevron;

        HeadingHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.side_text);
            icon = itemView.findViewById(R.id.side_icon);
            chevron = itemView.findViewById(R.id.side_chevron);
        }

        @Override
        public void onClick(View view) {
            HeadingCat heading = getParent();
            // Rows with children toggle their expansion through the library and never report to
            // the listener.
            if (!heading.getChildList().isEmpty()) {
                super.onClick(view);
            } else if (mClickListener != null) {
                mClickListener.onSideItemClick(view, getAdapterPosition(), heading.getId().isEmpty() ? heading.getLabel() : heading.getId());
            }
        }
    }

    class ChildHolder extends ChildViewHolder<Category> {

        ChildHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null) {
                        // Reports the id of the Category bound to this row.
                        mClickListener.onSideItemClick(view, getAdapterPosition(), getChild().getId());
                    }
                }
            });
        }
    }
}
